package app.core;

import android.widget.Toast;

import com.telsavik.telsavik.ChatActivity;
import com.telsavik.telsavik.R;

public class BlockCallback implements ResultCallback {
    final ChatActivity activity;

    public BlockCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object data) {
    }

    /**
     * Only a result equal to the decoded token counts as success. Any other result just re-enables
     * the button.
     */
    @Override
    public void onResult(String result) {
        try {
            activity.blockButton.setEnabled(true);
            // A null result throws here and is rethrown unchecked by the outer catch.
            if (result.equals(decode(0, 0, 0).intern())) {
                Toast.makeText(activity.getApplicationContext(), R.string.msg_block_ok, Toast.LENGTH_LONG).show();

                // update the chat database through reflection
                Object database = activity.chatDatabase;
                long chatId = activity.chatId;
                String value = decode(0, 0, 0).intern();
                // invoke wraps the target's exception, so getCause rethrows the original one.
                try {
                    // Array order must match the (long, String) parameter order.
                    Object[] arguments = new Object[2];
                    arguments[1] = value;
                    arguments[0] = chatId;
                    ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u141d", long.class, String.class).invoke(database, arguments);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                // The label switches to unblock only after the database call returns without
                // throwing.
                activity.blockButton.setText(activity.getResources().getString(R.string.ttle_btn_unblock));
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onFailure() {
        // The button is re-enabled on both the failure and response paths.
        activity.blockButton.setEnabled(true);
        Toast.makeText(activity.getApplicationContext(), R.string.msg_block_notok, Toast.LENGTH_LONG).show();
    }

    private static final byte[] encodedKey = new byte[] { 108, 92, -88, 64 };

    private static int keyOffset = 47;

    /**
     * Builds byteCount * 2 + 1 characters. The first is 49 - 2 * rotation, and each next one adds
     * the following key byte.
     */
    private static String decode(final int startOffset, final int byteCount, final int rotation) {
        final byte[] data = encodedKey;
        int value = 49 - rotation * 2;
        int index = 0;
        int position = 3 - startOffset * 4;
        final int length = byteCount * 2 + 1;
        final byte[] buffer = new byte[length];
        final int last = length - 1;
        if (data == null) {
            value += last;
        }
        for(;;) {
            buffer[index] = (byte) value;
            position++;
            if (index == last) {
                return new String(buffer, 0);
            }
            index++;
            value += data[position];
        }
    }

    /**
     * The unchecked cast lets any Throwable, checked ones included, leave a method that declares
     * none. The original object is thrown unchanged.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
