/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which no Maven registry serves.
 * It keeps only what this app uses: the type of the kits handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
