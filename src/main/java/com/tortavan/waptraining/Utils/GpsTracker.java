/*
 * Wraps the platform LocationManager to keep the latest latitude and longitude for an activity. A
 * caller starts updates with currentPositionByGps, polls isCoordGpsFetch and currentPosition, and
 * calls stop to release the listener. In between, the platform pushes fixes into
 * onLocationChanged, which overwrites the shared position fields.
 */
package com.tortavan.waptraining.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Position GPS partagée par MainActivity et AddPepiniereActivity.
 * {1.0, 1.0} veut dire "pas encore de position".
 */
public class GpsTracker implements LocationListener {

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 127;
    private static final long UPDATE_INTERVAL = 2000;//2s

    private Activity activity;
    private LocationManager locationManager;
    private boolean isUpdatesStarted = false;
    private boolean isCoordFetch = false;
    /**
     * Placeholder until the first fix; isCoordFetch, not these values, shows whether a real
     * position has arrived.
     */
    private double posLat = 1, posLong = 1;

    public GpsTracker(Activity activity) {
        this.activity = activity;
    }

    //Démarre la localisation une seule fois, demande la permission si elle manque
    public void currentPositionByGps() {
        if (isUpdatesStarted) {
            return;
        }
        // Without the permission it only asks for it and returns with isUpdatesStarted still
        // false, so the caller must call again once permission is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            return;
        }
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A minimum distance of 0 lets a fix arrive every two seconds even if the device has not
        // moved; the network provider, when enabled, feeds the same listener, so the latest fix
        // from either provider wins.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, this);
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_INTERVAL, 0, this);
        }
        isUpdatesStarted = true;
    }

    public boolean isCoordGpsFetch() {
        return isCoordFetch;
    }

    public double[] currentPosition() {
        return new double[]{posLat, posLong};
    }

    //Arrêt de la localisation
    public void stop() {
        // Skipped when never started, because locationManager is only set once permission was
        // granted; the last position is kept after stopping.
        if (isUpdatesStarted) {
            locationManager.removeUpdates(this);
            isUpdatesStarted = false;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        posLat = location.getLatitude();
        posLong = location.getLongitude();
        isCoordFetch = true;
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
