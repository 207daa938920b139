/*
 * Positive-button handler of the rating dialog. It marks the hint as shown, stores a true flag in
 * the host's SharedPreferences under a decoded key, and opens the app's store page. It tries a
 * market URI first, and only if no activity can handle that does it fall back to the web store
 * URL, ignoring any error from that second attempt.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

class RateClickListener implements DialogInterface.OnClickListener {
    final RateDialogRunnable parent;

    RateClickListener(RateDialogRunnable rateDialogRunnable) {
        parent = rateDialogRunnable;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Set before anything else, so RateDialogRunnable will not show the prompt again for this
        // host even if opening the store fails.
        parent.host.hintShown = true;
        SharedPreferences.Editor edit = parent.host.prefs.edit();
        edit.putBoolean(decode(0, 0, 0).intern(), true);
        // commit writes synchronously, so the flag is stored before the store page is opened.
        edit.commit();
        String str = parent.host.activity.getPackageName();
        try {
            parent.host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + str)));
        } catch (ActivityNotFoundException e) {
            try {
                parent.host.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + str)));
            } catch (Exception ignored) {}
        }
    }

    // Rebuilds an encoded string from the key bytes.
    private static String decode(int i, int i2, int i3) {
        byte[] bArr = keyBytes;
        // With the zero arguments passed from onClick, the output has 5 bytes and reads keyBytes
        // indices 4 to 7, because i7 starts at 3 and is incremented before each store.
        int i5 = 114 - (i * 2);
        int i6 = 0;
        int i7 = 3 - (i3 * 2);
        byte[] bArr2 = new byte[i2 * 2 + 5];
        if (bArr == null) {
            i5 = i7 - bArr2.length + 1;
        }
        while (true) {
            i7++;
            bArr2[i6++] = (byte) i5;
            if (i6 == bArr2.length) {
                return new String(bArr2, 0);
            }
            // Each next byte is the previous value minus the key byte plus 1.
            i5 = i5 - bArr[i7] + 1;
        }
    }

    private static final byte[] keyBytes = {78, -42, 7, -27, 18, -18, 16, 2};
    private static int seed = 234;
}
