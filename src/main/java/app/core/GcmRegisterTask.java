/*
 * Registers the device with Google Cloud Messaging off the UI thread. doInBackground creates the
 * owner's client once, registers with a sender id array, stores the registration id on the owner,
 * and posts a RegistrationCallback to the main looper so the listener is notified there. It
 * returns a status text, which onPostExecute hands to the empty onRegisterResult hook. An
 * IOException becomes an error text and skips the callback; any other throwable propagates through
 * rethrow.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.lang.reflect.Array;

class GcmRegisterTask extends AsyncTask<Void, Void, String> {

    // FIELDS /////////////////////////////////////////////////////////////////////////////////////////////////////////

    final GcmRegistrar owner;

    // CONSTRUCTORS ///////////////////////////////////////////////////////////////////////////////////////////////////

    GcmRegisterTask(GcmRegistrar owner) {
        super();
        this.owner = owner;
    }

    // METHODS ////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected String doInBackground(Void... params) {
        try {
            String msg;
            try {
                // The client is cached on the owner, so later tasks reuse it.
                if (owner.gcmClient == null) {
                    owner.gcmClient = GoogleCloudMessaging.getInstance(owner.activity);
                }

                // The element class comes from decodeText; the array is cast to String[] and
                // filled with one sender id.
                String[] senderIds = (String[]) Array.newInstance(Class.forName(decodeText(0, 0, 0).intern()), 1);
                senderIds[0] = "YOUR_GCM_SENDER_ID";
                owner.registrationId = owner.gcmClient.register(senderIds);
                msg = "Device registered, registration ID=" + owner.registrationId;

                new Handler(owner.activity.getMainLooper()) // ensure UI thread execution
                        .post(new RegistrationCallback(this));

            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        onRegisterResult(result);
    }

    protected void onRegisterResult(String message) {
    }


    // STATIC FIELDS //////////////////////////////////////////////////////////////////////////////////////////////////

    private final static byte[] encodedText = new byte[] {
        108, 92, -88, 64, -11, 19, -23, -53, 60, -13,
        11, -9, -59, 35, 31, -4, -11, 3, -9
        };
    private static int decodeKey = 239;

    // STATIC METHODS /////////////////////////////////////////////////////////////////////////////////////////////////

    private static String decodeText(int num1, int num2, int num3) {
        // Uses the same scheme as the DnsResolver decoder, except that each next character adds
        // buffer[index] plus 2. num1 sets the length, num2 the first character and num3 the start
        // index.
        int step = (106 - (num2 * 2));
        int length = (16 - (num1 * 2));
        int index = ((num3 * 2) + 4);
        int textIndex = 0;
        byte[] buffer = encodedText;

        byte[] textData = new byte[length];
        int last = length - 1;
        if (buffer == null) { index++; step = last + step + 2; }
        while (true) {
            textData[textIndex] = (byte) step;
            if (textIndex == last) {
                return new String(textData, 0);
            }
            textIndex++;
            byte delta = buffer[index];
            index++;
            step = step + delta + 2;
        }
    }

    /**
     * Lets any throwable leave doInBackground unwrapped, the same way as in BayeuxMessage.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
        throw (T) exception;
    }
}
