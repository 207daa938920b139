/*
 * Sends the text typed in the chat room's input box. Blank or whitespace-only input is ignored,
 * and a fresh ConnectionChecker decides whether the device is online. Only then is the input
 * cleared and sendMessage called with the room id, a decoded constant, the current time and a
 * sender taken from the view's tag or a new short UUID. All exceptions are swallowed.
 */
package app.core;

import android.view.View;

import com.telsavik.telsavik.ChatRoomActivity;

public class SendMessageTask implements Runnable {

    private static final byte[] encodedKey = {(byte) 34, (byte) 225, (byte) 61, (byte) 199};
    private static int decodeSeed = 220;

    // Rebuilds a string from the byte table.
    private static String decode(int indexArg, int valueArg, int lengthArg) {
        int index = (3 - (indexArg * 2));
        int value = 48 - (valueArg * 3);
        byte[] table = encodedKey;
        int pos = 0;
        // The output length is 1 - lengthArg*4, so lengthArg must be zero or negative. Each later
        // byte adds the next table entry to the previous value.
        byte[] out = new byte[(1 - (lengthArg * 4))];
        int last = out.length - 1;

        if (table == null) {
            value = last + value;
        }
        do {
            out[pos] = ((byte) value);
            index++;
            if (pos ++ == last) {
                return new String(out, 0);
            }
            value += table[index];
        } while (true);
    }

    final ChatRoomActivity activity;
    private final View view;

    public SendMessageTask(ChatRoomActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            String fromRoom;
            // txt is captured before the input is cleared, so clearing the box does not empty the
            // message being sent.
            String txt = this.activity.messageInput.getText().toString();
            if(this.activity.messageInput.getText().toString().trim().length() == 0) {
                return;
            }
            this.activity.connectionChecker = new ConnectionChecker(this.activity);
            this.activity.connected = this.activity.connectionChecker.isOnline();
            if (this.activity.connected) {
                this.activity.messageInput.setText("");
                if (this.view.getTag() != null) {
                    fromRoom = this.view.getTag().toString();
                } else {
                    fromRoom = AppUtils.shortUuid();
                }
                this.activity.sendMessage(txt, String.valueOf(ChatRoomActivity.roomId), decode(0,0,0).intern(), fromRoom, DeviceInfo.formatNow(), false);
            }
        } catch(Exception e) {

        }
    }
}
