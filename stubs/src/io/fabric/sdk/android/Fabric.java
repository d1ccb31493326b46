/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which no Maven registry serves.
 * It keeps only the member this app calls, Fabric.with(Context, Kit...), and only logs what it is given.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final Fabric singleton = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "with " + context.getClass().getSimpleName() + ": " + kit.getClass().getName());
        }
        return singleton;
    }
}
