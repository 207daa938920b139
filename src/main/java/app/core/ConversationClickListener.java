/*
 * Handles a tap on a conversation row in the friends list by opening ChatActivity for that
 * conversation. Before it navigates, it schedules a refresh of the host fragment, and uses the
 * host's refreshPending flag so it does not schedule another while one is pending. It then copies
 * the tapped record's fields into the Intent as extras, whose keys decode rebuilds at run time
 * from a static byte table.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.telsavik.telsavik.ChatActivity;

class ConversationClickListener implements AdapterView.OnItemClickListener {
    /**
     * decode reads this table as a run of deltas, starting at an offset the caller picks, and
     * onItemClick also reads single entries from it as decode arguments.
     */
    private static final byte[] encodedTable = {1, 20, -50, 62, -3, 23, -23, 23, 4, -16, 22, 4, 1, -17, 17, 9, -9, -3, 23, -23, 5,
            9, 1, -3, 13, 8, -7, 4, 22, -3, 23, -23, 13, 13, -3, -9, 14, -4, -3, 23, -23, 7, 15, 9, -4, 9, 1, 10, -23,
            13, 8, -7, 4, 22, -3, 23, -23, 13, 7, -9, 9, 1, -3, 20, -12, 22, -9, -3, 23, -23, 7, 1, 14, 3, -10, 9, 12,
            -10, 4, 13, -4, 2, -3, 23, -23, 18, -2, -3, 11, 6, -10, 15, -5, -3, 23, -23, 5, 18, -4, 3, -2};
    private static int decodeKey = 90;
    final FriendsFragment host;

    ConversationClickListener(FriendsFragment friendsFragment) {
        host = friendsFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long j) {
        // Only a tap made while no refresh is pending schedules one; the flag is set after
        // scheduling and is not cleared here.
        if(!host.refreshPending) {
            host.scheduleRefresh();
            host.refreshPending = true;
        }
        // The position indexes allRooms directly, so that list must stay in the adapter's
        // order.
        ChatRecord record = host.activity.allRooms.get(position);
        Intent intent = new Intent(host.activity, ChatActivity.class);
        // Each key comes from a fixed first argument, a length argument and a start offset, so
        // changing a table entry used here changes both the arguments and the bytes that decode
        // reads.
        intent.putExtra(decode(encodedTable[0] - 1, encodedTable[73], 82 - 4), record.nickname);
        intent.putExtra(decode(encodedTable[0] - 1, encodedTable[41], encodedTable[41] | 0x38), record.muted);
        intent.putExtra(decode(encodedTable[0] - 1, encodedTable[8], encodedTable[24]), record.count);
        intent.putExtra(decode(encodedTable[0] - 1, encodedTable[25], 39 - 5), record.status);
        intent.putExtra(decode(encodedTable[0] - 1, encodedTable[0], encodedTable[0] | 0x18), record.pinned);
        // recordId goes in twice: once through formatPrefixed, and once unchanged as the last
        // extra.
        intent.putExtra(decode(encodedTable[0] - 1, encodedTable[20], -encodedTable[2]), record.formatPrefixed(record.recordId));
        intent.putExtra(decode(encodedTable[0] - 1, encodedTable[20], encodedTable[20] - 5), record.message);
        intent.putExtra(decode(encodedTable[0] - 1, encodedTable[0] - 1, (encodedTable[0] - 1) | 0x59), record.recordId);
        host.startActivity(intent);
    }

    // Rebuilds an encoded string from the table.
    private static String decode(int i, int i2, int i3) {
        byte[] bArr = encodedTable;
        // Deltas are read from the third argument plus 4 onward, and the first output byte is 107
        // minus twice the first argument.
        int i4 = i3 + 4;
        int i5 = 51 + 56 - (i * 2);
        int i6 = 0;

        // The output length is the second argument plus 9, so a second argument of 1 gives a
        // 10-character string.
        byte[] ans = new byte[i2 + 9];
        if (bArr == null) {
            i5 = (i5 + i4) - 3;
            i4++;
        }

        // Each pass stores the current value and then adds the next table byte minus 3, so every
        // output byte depends on all the deltas before it.
        do {
            ans[i6++] = (byte) i5;
            if (i6 == ans.length)
                return new String(ans, 0).intern();
            i5 = ((i5 + bArr[i4]) - 5) + 2;
            i4++;
        } while (true);
    }
}
