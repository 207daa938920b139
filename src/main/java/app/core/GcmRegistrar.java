/*
 * Registers the device for cloud messaging as soon as it is constructed. It first checks that
 * Google Play services are available. If they are, it gets a GoogleCloudMessaging client and
 * starts GcmRegisterTask, passing itself so the task can read the activity, listener and client
 * fields. If services are missing, it shows an alert for errors the user can fix, or finishes the
 * activity for others, and skips registration in both cases.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsavik.telsavik.R;

public class GcmRegistrar {
    private final static byte stringData[] = { 85, 111, 86, -65, 0 };
    private static int stringSeed = 90;

    // Rebuilds an obfuscated string from the byte table above.
    private static String getString(final int key, int offset, int start)
    {
        // The result has 2 - 2*key bytes. The first byte is 79 - 3*start, and each later byte adds
        // the next table entry minus 4, reading from position offset*3 + 4.
        int index = offset * 3 + 4;
        int value = 79 - start * 3;
        final int length = 2 - key * 2;
        final byte[] data = stringData;
        int n = 0;
        final byte[] array = new byte[length];
        final int last = length - 1;
        if (data == null)
        {
            final int previous = index;
            index++;
            value = previous + value - 4;
        }
        while (true)
        {
            array[n] = (byte)value;
            if (n == last)
            {
                break;
            }
            final byte b = data[index];
            ++n;
            ++index;
            value = value + b - 4;
        }
        return new String(array, 0);
    }
    
	Activity activity;
	StringCallback listener;
	GoogleCloudMessaging gcmClient;
	String registrationId;


	public GcmRegistrar(Activity activity, StringCallback s) {
		this.activity = activity;
		listener = s;
		initialize();
	}

	private void initialize() {
		if (checkPlayServices()) {
			gcmClient = GoogleCloudMessaging.getInstance(activity);
			// registrationId is set to empty just before the check, so every construction that
			// passes the services check starts a background registration.
			registrationId = "";
			if (registrationId.isEmpty()) {
				registerInBackground();
			}
		}

	}

	/**
	 * Returns true only when the availability code equals SUCCESS. Any other code returns false
	 * after showing a dialog or finishing the activity, so callers must not assume the activity is
	 * still running.
	 */
	public boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(R.string.google_play);
				builder.setMessage(R.string.google_play_error_msg);
				// A null click listener means the neutral button only dismisses the dialog.
				builder.setNeutralButton(
						getString(stringData[4], stringData[4], stringData[4]).intern(),
						null);
				builder.show();
			} else {
				activity.finish();
			}
			return false;
		}
		return true;
	}

	private void registerInBackground() {
		// The three nulls fill the varargs of execute.
		new GcmRegisterTask(this).execute(null, null, null);
	}
}
