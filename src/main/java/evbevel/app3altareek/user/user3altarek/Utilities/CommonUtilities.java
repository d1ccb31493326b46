/*
 * Static helpers for activities. One reports whether the device lacks a working network
 * connection, and the other shows a titled message with a single OK button.
 */
package evbevel.app3altareek.user.user3altarek.Utilities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

/**
 * Connectivity check and a simple message popup.
 */
public class CommonUtilities {

    /**
     * Returns true when there is NO network connection.
     */
    public static boolean showInternetConnectionIfNeeded(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means no network at all; a network that is present but not
        // connected also counts as no connection.
        return activeNetwork == null || !activeNetwork.isConnected();
    }

    public static void showPopupMessage(Activity activity, String title, String message) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
