/*
 * Tracks the service's best location fix and records a provider state string. Location changes
 * follow one rule: the first fix is kept, later ones only when AppUtils.isBetterLocation prefers
 * them, and each accepted fix goes to MainService.updateLocation. Enabling or disabling a provider
 * sets service.provider to one of two strings rebuilt by decode from the class's byte table, while
 * status changes are ignored.
 */
package app.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.telsavik.telsavik.MainService;

public class ServiceLocationListener
        implements LocationListener {

    private static final byte[] encodedKey = {
            (byte) 93, (byte) 147, (byte) 147, (byte) 47, (byte) 6, (byte) 0, (byte) 244,
            (byte) 12, (byte) 0, (byte) 245, (byte) 0, (byte) 246 };

    private static int decodeSeed = 121;

    // Rebuilds a string from the byte table.
    private static String decode(int indexArg, int lengthArg, int valueArg) {
        // The output length is 7 - lengthArg*4 and the first byte is 110 - valueArg*7. Each later
        // byte adds table[index] + 3 after index steps forward from indexArg + 4.
        int value = 110 - valueArg * 7;
        int pos = -1;
        int index = indexArg + 4;
        int length = 7 - lengthArg * 4;
        byte[] table = encodedKey;
        byte[] out = new byte[length];
        int last = length - 1;

        if (table == null) {
            value = value + index + 3;
        }
        while (true) {
            // pos starts at -1 and is pre-incremented, so the first write lands at index 0.
            out[++pos] = ((byte) value);
            if (pos == last) {
                break;
            }
            else {
                ++index;
                value += table[index] + 3;
            }
        }

        return new String(out, 0);
    }

    final MainService service;

    public ServiceLocationListener(MainService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix is always taken. Later ones replace it only if AppUtils.isBetterLocation
        // prefers them.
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
        // The provider argument is ignored, and the stored value depends only on fixed arguments
        // drawn from decodeSeed and the table.
        this.service.provider = decode(7 & decodeSeed, encodedKey[5], encodedKey[5]).intern();
    }

    @Override
    public void onProviderEnabled(String provider) {
        int offset = encodedKey[5] - 1;
        int negated = -offset;
        this.service.provider = decode(offset, negated, negated).intern();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
