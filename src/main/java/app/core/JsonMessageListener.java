/*
 * Callback that turns a result map into JSON with Gson and passes it to the service's
 * sendRoomUsers, together with a second string built from the class's byte table. Only the Object
 * overload of onResult does any work; the error and failure callbacks do nothing. Any exception
 * during conversion or sending is swallowed, so nothing is sent and nothing is reported.
 */
package app.core;

import com.google.gson.Gson;
import com.telsavik.telsavik.MainService;

import java.util.HashMap;

public class JsonMessageListener implements ResultCallback {

    final MainService service;

    public JsonMessageListener(MainService service) {
        this.service = service;
    }

    @Override
    public void onResult(Object result) {

        try {

            // Unchecked cast: a result that is not a HashMap throws ClassCastException here, which
            // the empty catch absorbs.
            HashMap<String, Object> values = (HashMap<String, Object>)result;
            Gson g = new Gson();
            String json = g.toJson(values);
            // start and next come from the byte table and are passed straight through as the
            // decoder's position, first-character and length arguments.
            int start = -ENCODED_BYTES[4];
            int next = start + 1;
            service.sendRoomUsers(json, decodeString(start, next, next).intern());

        } catch (Exception e) { }

    }

    @Override
    public void onResult(String error) {

    }

    @Override
    public void onFailure() {

    }

    private static final byte[] ENCODED_BYTES = {
            32, -66, -108, -120, 1, -11, 16, 4, -17, 13, 8, -5, 12
    };

    private static int retryCount = 10;

    /**
     * Decodes a string from the encoded table.
     * @param start Determines the position in the table.
     * @param end Determines the first character.
     * @param key Determines the length of the result.
     * @return Returns the decoded string.
     */
    private static String decodeString(int start, int end, int key) {

        // The output length is 10 - 4*key and the first byte is 117 - 2*end. Each following byte
        // adds the table entry at the next position, minus 3, starting from index 4 + start + 1.
        int resultSize = (10 - (key * 4));
        int c = (117 - (end * 2));
        byte[] data = ENCODED_BYTES;
        int position = 4 + start;
        byte[] output = new byte[resultSize];

        int i = 0;
        if (data == null) {
            c = position + resultSize - 3;
        }

        while (true) {
            output[i++] = (byte) c;
            position++;
            if (i == resultSize) {
                // The two-argument String constructor with hibyte 0 maps each byte to a char whose
                // high 8 bits are zero.
                return new String(output, 0);
            }

            c += data[position] - 3;
        }
    }

}
