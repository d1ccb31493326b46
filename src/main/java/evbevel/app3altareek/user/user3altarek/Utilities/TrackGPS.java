/*
 * Takes a location snapshot when constructed. It checks the GPS and network providers, asks each
 * enabled one for a single fresh update, and reads their last known positions, preferring the GPS
 * one. The fresh updates arrive later through onLocationChanged and overwrite latitude and
 * longitude, so the getters can return newer values than right after construction. When neither
 * provider is enabled, canGetLocation stays false and the position stays 0,0, and
 * showSettingsAlert lets the caller send the user to the location settings.
 */
package evbevel.app3altareek.user.user3altarek.Utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import evbevel.app3altareek.user.user3altarek.R;

/**
 * Reads the device position from the GPS or network provider. canGetLocation() tells whether
 * location is switched on; without the location permission the position stays 0,0.
 */
public class TrackGPS implements LocationListener {

    private final Context mContext;

    /**
     * Set to true as soon as one provider is enabled, before any position is read, so it can be
     * true while the position is still 0,0.
     */
    boolean canGetLocation = false;
    double latitude;
    double longitude;

    public TrackGPS(Context mContext) {
        this.mContext = mContext;
        // Runs in the constructor, so a new instance must be created to start a new lookup.
        getLocation();
    }

    private void getLocation() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean checkGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean checkNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Returns with canGetLocation false and latitude and longitude at their 0 defaults.
        if (!checkGPS && !checkNetwork) {
            // GPS or Network is not enabled, ask user to enable it in settings
            return;
        }
        canGetLocation = true;

        try {
            Location loc = null;
            if (checkNetwork) {
                // With a null Looper, the update is delivered on the calling thread's Looper, so
                // the constructor needs a thread that has one, such as the main thread.
                locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this, null);
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (checkGPS) {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
                // Read after the network position, so a GPS fix replaces it whenever one exists;
                // with only a network fix, that one is kept.
                Location gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsLoc != null) {
                    loc = gpsLoc;
                }
            }
            // When neither provider has a last known position, the fields stay at 0 until an
            // update arrives.
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }
        } catch (SecurityException e) {
            // A missing location permission ends up here, after canGetLocation has already been
            // set to true.
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Asks the user to turn location on, opening the location settings screen.
     */
    public void showSettingsAlert() {
        // The builder needs a Context that can show a dialog, such as an Activity with an
        // AppCompat theme.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle(R.string.gps_settings_title);
        alertDialog.setMessage(R.string.gps_settings_message);
        alertDialog.setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings; the position is not refreshed when the user
                // returns.
                mContext.startActivity(intent);
            }
        });
        alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Whichever provider reports last sets the position, so a later network update can replace
        // a GPS one.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
