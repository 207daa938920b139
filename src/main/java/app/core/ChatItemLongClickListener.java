/*
 * Long-press handler for chat rows. It counts the current chat's rows through a database method
 * invoked by reflection, then inspects the adapter item at the pressed position, shifted back one
 * when there are more than ten rows. If that item is not a section header and its key equals a
 * fixed decoded string, it delegates to ChatActivity.handleItemSelected. It always returns true,
 * and any failure is rethrown unchecked.
 */
package app.core;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.telsavik.telsavik.ChatActivity;

public class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private static final byte[] decodeKey = new byte[]{23, 82, -27, 113};
    private static int decodeOffset = 14;
    final ChatActivity activity;

    public ChatItemLongClickListener(ChatActivity paramChatActivity) {
        this.activity = paramChatActivity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        try {
            Object database = this.activity.chatDatabase;
            long chatId = this.activity.chatId;
            Cursor cursor;
            // Queries a cursor for the current chat via reflection.
            try {
                Object[] arrayOfObject = new Object[1];
                arrayOfObject[0] = chatId;
                cursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cf", new Class[]{Long.TYPE}).invoke(database, arrayOfObject);
            } catch (Throwable target) {
                // Rethrowing the cause unwraps the exception from the reflective invocation, so
                // the queried method's own exception propagates.
                throw target.getCause();
            }
            // The count is read before the cursor is closed. With more than ten rows the adapter
            // index shifts back by one, so a press at position 5 inspects item 4.
            boolean manyRows = cursor != null && cursor.getCount() > 10;
            if (cursor != null) {
                cursor.close();
            }
            if (manyRows) {
                if (!(this.activity.chatAdapter.getItem(paramInt - 1).getAction() == ChatMessageAdapter.ItemType.SECTION_HEADER)
                        && this.activity.chatAdapter.getItem(paramInt - 1).getKey().equals(decodeString(0, 0, 0).intern())) {
                    ChatActivity.handleItemSelected(this.activity, paramInt - 1);
                    return true;
                }
            } else if (!(this.activity.chatAdapter.getItem(paramInt).getAction() == ChatMessageAdapter.ItemType.SECTION_HEADER)
                    && this.activity.chatAdapter.getItem(paramInt).getKey().equals(decodeString(0, 0, 0).intern())) {
                ChatActivity.handleItemSelected(this.activity, paramInt);
                return true;
            }
            return true;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * The result has 1 - 4 * paramInt3 bytes. The first byte is 48 + 3 * paramInt1, and each later
     * byte adds the next decodeKey entry.
     */
    private static String decodeString(int paramInt1, int paramInt2, int paramInt3) {
        byte[] array = decodeKey;
        int offset = paramInt2 * 2 + 4;
        int length = 1 - (paramInt3 * 4);
        byte[] bytes = new byte[length];
        int index = 0;
        int codePoint = paramInt1 * 3 + 48;
        int pos = length - 1;
        if (array == null) {
            codePoint += offset;
            offset += 1;
        }
        while (true) {
            bytes[index] = (byte) codePoint;
            if (index++ == pos) {
                return new String(bytes, 0);
            }
            codePoint += array[offset];
            offset += 1;
        }
    }

    /**
     * The cast to the erased type parameter is unchecked, so any Throwable escapes without a
     * throws clause. The RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable target) throws T {
        throw (T) target;
    }
}
