package app.core;

import android.content.Context;
import android.view.View;

import com.telsavik.telsavik.ProfileActivity;

/**
 * Click listener that opens the image viewer for the profile's contact.
 */
public class ProfileClickListener implements View.OnClickListener {

    private static final byte[] ENCODED_BYTES = {
            106, -110, 102, -68, -6, 10, -8, 0, -10, 6, -16, -2, 16, -8, 0
    };

    private static int retryDelay = 90;

    final ProfileActivity activity;

    public ProfileClickListener(ProfileActivity activity) {
        this.activity = activity;
    }

    /**
     * Opens the image viewer for the activity's current contactId, using the application context.
     */
    @Override
    public void onClick(View v) {

        activity.openImageViewer(activity.getApplicationContext(), activity.contactId, decodeString(ENCODED_BYTES[7], -1 + (int)ENCODED_BYTES[7],
                ENCODED_BYTES[7]).intern(), "test");
    }

    /**
     * Decodes a string from the encoded table.
     * @param start Determines the length of the result.
     * @param end Determines the position in the table.
     * @param key Determines the first character.
     * @return Returns the decoded string.
     */
    private static String decodeString(int start, int end, int key) {

        // The length is 12 + 3 * start. The first byte read is at index 5 + end, because position
        // advances before each read.
        int resultSize = (12 + (start * 3));
        int c = (105 - (key * 3));
        byte[] data = ENCODED_BYTES;
        int position = 4 + end;
        byte[] output = new byte[resultSize];

        int i = 0;
        if (data == null) {
            c = resultSize + -c - 2;
        }

        while (true) {
            position++;
            output[i++] = (byte) c;
            if (i == resultSize) {
                return new String(output, 0);
            }

            c += -data[position] - 2;
        }
    }
}
