/*
 * Stand-in for the Crashlytics kit (com.crashlytics.sdk.android), which no Maven registry serves.
 * It keeps only what this app calls, new Crashlytics(), handed to Fabric.with, which logs it.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
