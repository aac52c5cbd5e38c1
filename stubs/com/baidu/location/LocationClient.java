// Stand-in for the Baidu location SDK's LocationClient, which cannot be had here: own code written
// from what the app calls. start() locates once, on the calling thread, from Android's last known
// location and Geocoder; there is no repeat scan.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.geocoder = new Geocoder(this.context);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Hands the newest last known fix of the enabled providers, with its city, to each listener.
     * Without a known fix nothing is delivered.
     */
    public void start() {
        started = true;
        Location location = lastKnownLocation();
        if (location == null) {
            return;
        }
        // The coordinates pass through as Android reports them. The Baidu SDK converts them to the
        // option's coorType, which this stub never reads.
        BDLocation result = new BDLocation(location.getLatitude(), location.getLongitude(),
                cityOf(location));
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    public void stop() {
        started = false;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) {
            return null;
        }
        try {
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // no location permission
        }
        return best;
    }

    private String cityOf(Location location) {
        try {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address a = found.get(0);
            // a municipality may have no locality: then the prefecture, then the province
            if (a.getLocality() != null) {
                return a.getLocality();
            }
            return a.getSubAdminArea() != null ? a.getSubAdminArea() : a.getAdminArea();
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
