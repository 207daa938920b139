/*
 * Handles the send button of a chat dialog. It hides the keyboard and stores the typed message by
 * calling a reflectively loaded database method. It then relabels the sender's view item and, when
 * that item is not enabled, forwards the message to the main activity's service. decode builds the
 * stored and displayed arguments from a static byte table. The order is fixed: store, relabel,
 * optional forward, record state, refresh the adapter, then dismiss the popup and dialog. Any
 * throwable, checked or not, leaves onClick unchanged through rethrow.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.telsavik.telsavik.ChatActivity;
import com.telsavik.telsavik.MainActivity;

public class ChatSendClickListener implements DialogInterface.OnClickListener {
    /**
     * Byte table read by decode; index 10 also serves as the key byte for each of the five decode
     * calls in onClick.
     */
    private static final byte[] encodedBytes = new byte[] { 76, 44, 41, -54, -5, 7, -19, 7, 8, -14, 0, 18, -6, 2 };
    /**
     * decodeSeed - 4 is the lengthKey for every decode call except the first, which passes the key
     * byte itself.
     */
    private static int decodeSeed = 5;
    final ChatActivity activity;
    private final EmojiconEditText input;
    /**
     * Its subtitle is used as the contact id, and formatLabel rewrites it with the sent text.
     */
    private final ViewItem sender;

    public ChatSendClickListener(ChatActivity chatActivity, EmojiconEditText appCompatEditText, ViewItem textView) {
        this.activity = chatActivity;
        this.input = appCompatEditText;
        this.sender = textView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            try {
                final InputMethodManager inputManager = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hiding the soft keyboard is best effort; a failure here must not stop the
                // message from being stored.
                inputManager.hideSoftInputFromWindow(this.input.getWindowToken(), 0);
            } catch (Exception ignored) {}
            // Inputs for the store: the typed text, the contact id from the sender's subtitle, and
            // the activity's database object and chat id.
            String entered = this.input.getText().toString();
            String contactId = sender.getSubtitle();
            Object database = activity.chatDatabase;
            long chatId = activity.chatId;
            // Three values are decoded and interned; together with the entered text they form the
            // six store arguments.
            byte key = encodedBytes[10];
            // key | 0x33 sets those bits on the key byte, so the third decode argument differs
            // from the first two.
            String firstValue = decode(key, key, key | 0x33).intern();
            int offset = decodeSeed - 4;
            byte secondKey = encodedBytes[10];
            String secondValue = decode(offset, secondKey, secondKey + 1).intern();
            int thirdOffset = decodeSeed - 4;
            byte thirdKey = encodedBytes[10];
            String thirdValue = decode(thirdOffset, thirdKey, thirdKey).intern();
            try {
                Object[] args = new Object[] { chatId, contactId, firstValue, entered, secondValue, thirdValue };
                // The stored arguments are, in order: chatId, contactId, the first decoded value,
                // the entered text and the other two, in the store's order (type, then content) that
                // the chat screen's delete passes too.
                ReflectiveLoader.loadClass("o.\ufef3")
                        .getMethod("\u02ca", long.class, String.class, String.class, String.class, String.class,
                                String.class).invoke(database, args);
            } catch (Throwable e) {
                // Method.invoke wraps exceptions thrown by the store in InvocationTargetException;
                // rethrowing its cause surfaces the store's own exception.
                throw e.getCause();
            }
            int labelOffset = decodeSeed - 4;
            byte labelKey = encodedBytes[10];
            // Repeats the decode arguments of the second and third stored values to rebuild the
            // label and type text passed to formatLabel.
            String label = decode(labelOffset, labelKey, labelKey + 1).intern();
            int typeOffset = decodeSeed - 4;
            byte typeKey = encodedBytes[10];
            this.sender.formatLabel(entered, label, decode(typeOffset, typeKey, typeKey).intern());
            // Only when the sender item is not enabled does the message also go to the service, as
            // message code 1 with a query of contact, current time, text and chat id.
            if (!this.sender.isEnabled()) {
                final MainActivity mainActivity = MainActivity.getInstance();
                String query = RequestHelper.buildUrlWithFields(
                        contactId,
                        DeviceInfo.formatNow(),
                        entered,
                        String.valueOf(activity.chatId));
                mainActivity.sendMessageToService(1, query);
            }

            // Records value 3 for this chat id in the handler's map, then refreshes the list so
            // the new message shows.
            ChatMessageHandler.getInstance(activity.getApplicationContext()).updateMessageMap(String.valueOf(activity.chatId), 3);
            activity.chatAdapter.notifyDataSetChanged();
            activity.actionPopup.dismiss();
            dialog.dismiss();
        } catch (Throwable tr) {
            // Throwables from storing, relabeling or forwarding all pass out unchanged, checked
            // ones included, because rethrow hides them from the compiler.
            throw rethrow(tr);
        }
    }

    // Decodes an obfuscated string from encodedBytes.
    private static String decode(int lengthKey, int indexKey, int valueKey) {
        // index starts at 3 - indexKey * 4 and is incremented before each read, so the first table
        // byte read is at index + 1.
        int index = 3 - indexKey * 4;
        // The first output byte is valueKey + 48; each later byte is the previous one minus the
        // next table byte.
        int value = valueKey + 48;
        byte[] dataBytes = encodedBytes;
        int position = 0;
        // Output length is 11 - lengthKey * 10, so lengthKey 0 gives 11 bytes and lengthKey 1
        // gives a single byte.
        int length = 11 - lengthKey * 10;
        byte[] result = new byte[length];
        int last = length - 1;
        if (dataBytes == null) {
            value = index - last;
        }
        // position is compared before it is incremented, so exactly length bytes are written and
        // the table is read length - 1 times.
        while (true) {
            result[position] = (byte) value;
            if (position++ == last) {
                // The hibyte constructor takes each byte as a char's low eight bits, with 0 as the
                // high bits.
                return new String(result, 0);
            }
            index++;
            value -= dataBytes[index];
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure makes the cast to T unchecked, so any throwable passes through; the
        // RuntimeException return type lets callers write throw rethrow(tr).
        throw (T) thrown;
    }
}
