/*
 * Keeps the service's last known location current. The first fix is stored unconditionally, and a
 * later fix replaces it only when AppUtils.isBetterLocation prefers it over the stored one. Every
 * accepted fix is also passed to MainService.updateLocation. Provider and status callbacks do
 * nothing.
 */
package app.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.telsavik.telsavik.MainService;

public class LocationUpdateListener implements LocationListener {

    final MainService service;

    public LocationUpdateListener(MainService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (this.service.lastLocation == null) {
            this.service.lastLocation = location;
            MainService.updateLocation(this.service, location);
        } else if(AppUtils.isBetterLocation(location, this.service.lastLocation)) {
            this.service.lastLocation = location;
            MainService.updateLocation(this.service, location);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
