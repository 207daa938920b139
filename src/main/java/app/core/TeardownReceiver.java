/*
 * Broadcast receiver owned by a FriendsFragment. It unregisters the fragment's chat and status
 * receivers when an incoming intent carries a particular string extra with a particular value.
 * Both the extra key and the expected value come from decodeString, with arguments taken from the
 * byte table. Any exception, including one from a missing extras bundle, is swallowed, so such a
 * broadcast does nothing.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class TeardownReceiver extends BroadcastReceiver {
    private static int seed = 53;
    private static final byte[] encodedKeys = new byte[] {102, -98, 116, 26, -2, -8, -2, 12, -13, -8, -15, -6, 16, -18, 23, -16, -16, -5, -1, 6, 3, -4, 9, -14, -22, -2, 7, -10, -1, 14, -14, 3, -4};

    // Decodes a string from the encoded byte table.
    private static String decodeString(int lengthKey, int indexKey, int valueKey) {
        // The length is 25 - 19*lengthKey and the start index is 4 + 24*indexKey, so the keys
        // choose both size and table slice. Each next character is the previous value plus the
        // table byte plus 3.
        int index = indexKey * 24 + 4;
        int value = 97 - valueKey * 14;
        int length = 25 - lengthKey * 19;
        byte[] encodedBytes = TeardownReceiver.encodedKeys;
        int pos = 0;
        byte[] decoded = new byte[length];
        int last = length - 1;
        if (encodedBytes == null) {
            value = last + value + 3;
            index++;
        }
        while (true) {
            decoded[pos] = (byte) value;
            if (pos++ == last) {
                return new String(decoded, 0);
            }
            value = value + encodedBytes[index] + 3;
            index++;
        }
    }

    final FriendsFragment owner;

    TeardownReceiver(FriendsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // The arguments are read from encodedKeys at call time, so editing the table changes
            // both the extra key and the expected value.
            if(bundle.getString(decodeString(-encodedKeys[18], -encodedKeys[18], -encodedKeys[18] - 1).intern()) != null) {
                Bundle b
                        = intent.getExtras();
                String action = b.getString(decodeString(-encodedKeys[18], -encodedKeys[18], -encodedKeys[18] - 1).intern());
                if(action.equals(decodeString(encodedKeys[18] + 1, encodedKeys[18] + 1, -encodedKeys[18]).intern())) {
                    // Both receivers must still be registered, because Android's
                    // unregisterReceiver throws for one that is not. If the first call throws, the
                    // catch below hides it and statusReceiver stays registered.
                    owner.getActivity().unregisterReceiver(owner.chatReceiver);
                    owner.getActivity().unregisterReceiver(owner.statusReceiver);
                }
            }
        } catch (Exception ex) {

        }
    }
}
