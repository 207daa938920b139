/*
 * Handles taps on a chat row's video control. When the tapped view's tag equals a string rebuilt
 * from the class's byte table, it asks the owning ChatView to play the current item's message text
 * as video, passing the owner's context and whether that item is outgoing.
 */
package app.core;

import android.view.View;

class ChatViewVideoClickListener implements View.OnClickListener {

    private static final byte[] encodedKey = {112, 64, 14, 117, -11, -3, 3, 12, 0, -6, 16, 2, -16, 8, 0};
    private static int decodeSeed = 126;
    final ChatView owner;

    ChatViewVideoClickListener(ChatView owner) {
        this.owner = owner;
    }

    // Rebuilds a string from the byte table.
    private static String decode(int lengthArg, int indexArg, int valueArg) {
        // The output length is lengthArg*4+12. The first byte comes from valueArg, and each later
        // byte adds the next table entry minus 2 to the previous one, starting at index
        // 4-indexArg*2.
        int value = valueArg * 4 + 118;
        int pos = 0;
        int index = 4 - indexArg * 2;
        byte[] table = encodedKey;
        byte[] out = new byte[lengthArg * 4 + 12];
        int last = out.length - 1;

        if (table == null) {
            value = last + index++ - 2;
        }
        do {
            out[pos] = ((byte) value);
            if (pos++ == last) {
                return new String(out, 0);
            }
            value = value + table[index] - 2;
            ++index;
        } while (true);
    }

    @Override
    public void onClick(View v) {
        Object view = v.getTag();
        byte seedByte = encodedKey[8];
        if(view.equals(decode(seedByte, seedByte, seedByte).intern())) {
            this.owner.playVideo(this.owner.context, this.owner.currentItem.getMessageText(), this.owner.currentItem.isOutgoing());
        }
    }
}
