/*
 * On click, opens the chat activity's image pager for its current chat id with the application
 * context, a string from decode, and the literal "test".
 */
package app.core;

import android.content.Context;
import android.view.View;

import com.telsavik.telsavik.ChatActivity;

public class ShareTestClickListener implements View.OnClickListener{
    // Encoded data for the obfuscated pager argument
    private static final byte[] ENCODED = {118, 48, 10, -41, -6, 10, -8, 0, -10, 6, -16, -2, 16, -8, 0};
    private static int seed = 193;
    final ChatActivity activity;

    public ShareTestClickListener(ChatActivity o){
        activity = o;
    }
    @Override
    public void onClick(View v) {
        Context applicationContext = activity.getApplicationContext();
        activity.openImagePager(applicationContext,activity.chatId,decode(ENCODED[7],ENCODED[7],ENCODED[7]).intern(),"test");
    }

    // Decodes an obfuscated string from ENCODED
    private static String decode(int valueArg, int lengthArg, int offsetArg) {
        // Yields 2*lengthArg + 12 chars. The first is 105 - 2*valueArg, and each later one is the
        // previous minus the next ENCODED byte minus 2, read from index 4 - 2*offsetArg since pos
        // rises before the read.
        int length = lengthArg * 2 + 12;
        int index = 0;
        int value = 105 - valueArg * 2;
        byte[] data = ENCODED;
        int pos = 3 - offsetArg * 2;
        byte[] out = new byte[length];
        if (data == null) {
            value = length + -value - 2;
        }
        while (true) {
            int current = index;
            index++;
            out[current] = (byte) value;
            pos++;
            // The loop ends once index reaches length, after the final char is written, so no
            // table byte is read past the last char.
            if (index == length) {
                return new String(out, 0);
            }
            value = value + -data[pos] - 2;
        }
    }
}
