package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receiver owned by a FriendsFragment. When the intent carries the expected extra with the
 * expected value, it reloads the lists from the store and redraws them.
 */
class SessionStopReceiver extends BroadcastReceiver {

    private static int seed = 75;
    private static final byte[] encodedBytes = new byte[] {33, -125, -62, -39, 1, -14, 14, -3, 4, 8, 15, 6, -16, 18, -23, 16, 16, 5, 1, -6, -3, 4, -9, 14, 22, 2, -7, 10};

    // Decodes a string from the encoded byte table.
    private static String decodeString(int lengthKey, int indexKey, int valueKey) {
        // Each output byte is a running value: every step subtracts the next table byte and adds
        // 3, starting at 4 + 5*indexKey. The table must hold length-1 bytes past that start.
        int value = valueKey * 12 + 85;
        int length = lengthKey * 14 + 6;
        int index = indexKey * 5 + 4;
        int pos = 0;
        byte[] encodedBytes = SessionStopReceiver.encodedBytes;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (encodedBytes == null) {
            value = last + -value + 3;
            index++;
        }
        while (true) {
            decoded[pos] = (byte) value;
            if (pos == last) {
                return new String(decoded, 0);
            }
            byte b = encodedBytes[index];
            pos++;
            value = value + -b + 3;
            index++;
        }
    }

    final FriendsFragment owner;

    SessionStopReceiver(FriendsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // The same extra is read twice. A missing extras bundle or value throws, and the empty
            // catch below swallows it, so nothing happens.
            if(bundle.getString(decodeString(encodedBytes[4] - 1, encodedBytes[4] - 1, encodedBytes[4]).intern()) != null) {
                Bundle b
                        = intent.getExtras();
                String action = b.getString(decodeString(encodedBytes[4] - 1, encodedBytes[4] - 1, encodedBytes[4]).intern());
                if(action.equals(decodeString(encodedBytes[4], encodedBytes[4], encodedBytes[4] - 1).intern())) {
                    // The lists are reloaded from the store before they are redrawn.
                    owner.activity.initServiceHelper();
                    owner.refreshLists();
                }
            }
        } catch (Exception ex) {

        }
    }
}
