/*
 * Handles clicks by comparing the clicked view's tag with a string built by decodeString. On a
 * match it asks the owning ChatView to open its image pager on its context, passing the current
 * item's timestamp and title and that same string.
 */
package app.core;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {

    private static final byte[] encodedBytes = new byte[] {
            73,
            66,
            (byte)238,
            (byte)241,
            6,
            (byte)246,
            8,
            0,
            10,
            (byte)250,
            16,
            2,
            (byte)240,
            8,
            0
    };

    private static int offset = 77;

    final ChatView owner;

    ButtonClickListener(ChatView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        byte index = encodedBytes[7];
        // getTag() must be non-null, or equals throws a NullPointerException. All three arguments
        // come from encodedBytes[7], so both decodeString calls build the same string.
        if(view.getTag().equals(decodeString(index, index, index).intern()))
            owner.openImagePager(owner.context, owner.currentItem.getTimestamp(), decodeString(index, index, index).intern(), owner.currentItem.getTitle());
    }

    // Builds a string of (count3 * 2 + 12) characters from the deltas in encodedBytes.
    private static String decodeString(int count1, int count2, int count3) {
        // The first character is 105 - count2 * 3, and each later one adds data[encodedOffset] - 2
        // to the previous one, reading encodedBytes from index 4 - count1 * 2 onward.
        byte[] data = encodedBytes;
        int size = (count3 * 2) + 12;
        int encodedOffset = 4 - (count1 * 2);
        int byteOffset = 105 - (count2 * 3);
        int currentOffset = 0;
        byte[] bytes = new byte[size];
        int lastIndex = size - 1;
        if (data == null)
            byteOffset = lastIndex + encodedOffset++ - 2;
        while (true) {
            bytes[currentOffset] = (byte)byteOffset;
            if (currentOffset++ == lastIndex)
                return new String(bytes, 0);
            byte b = data[encodedOffset];
            encodedOffset++;
            byteOffset = byteOffset + b - 2;
        }
    }
}
