/*
 * getLocation tries the GPS provider and then the network provider. The first enabled one with a
 * last known location is delivered at once. Otherwise each enabled provider is asked for updates
 * on the main looper, with no minimum time or distance. Every path ends in deliver, and the shared
 * delivered flag lets only one location through, so the listener is called at most once per
 * instance.
 */
package com.lge.refsvc.item;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lge.refsvc.debuger.DebugLog;

/**
 * Asks the phone's LocationManager for one location and delivers it once to the listener.
 */
public class CLocation {

    public interface LocationResultLinstenr {
        void gotLocation(Location location);
    }

    private LocationManager locationManager;
    private LocationResultLinstenr listener;
    /**
     * Set by the first delivery and not cleared anywhere in this class, so a reused instance no
     * longer reports.
     */
    private boolean delivered = false;

    private final LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            deliver(location);
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        public void onProviderEnabled(String provider) {
        }
        public void onProviderDisabled(String provider) {
        }
    };

    public boolean getLocation(Context context, LocationResultLinstenr result) {
        try {
            listener = result;
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!locationManager.isProviderEnabled(provider)) continue;
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last);
                    return true;
                }
                // Registering does not stop the loop. With GPS enabled but empty, a last known
                // network fix is still delivered, and deliver then removes the GPS registration as
                // well, since both use locationListener.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
            // True only means no exception was thrown; with neither provider enabled, nothing is
            // registered and the listener is never called.
            return true;
        } catch (Exception e) {
            DebugLog.e(e);
            // A failure such as a missing location permission is logged and reported as false.
            return false;
        }
    }

    private void deliver(Location location) {
        try {
            if (delivered || location == null) return;
            delivered = true;
            // Removes every registration of locationListener, whichever provider supplied the fix.
            locationManager.removeUpdates(locationListener);
            listener.gotLocation(location);
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }
}
