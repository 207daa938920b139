/*
 * Reacts to the outcome of sending a chat message. On success or failure it records a status for
 * the message in the activity's chat database through a reflectively loaded method, sets the
 * status on the ChatMessageItem passed as param, hides that item's content view and refreshes the
 * adapter. On success it also asks ChatMessageHandler to show a notification, schedule a delayed
 * notify and store message text, using strings built at run time by decodeText. Checked exceptions
 * from reflection leave both methods through rethrow with their original type.
 */
package app.core;

import android.view.View;

import java.lang.reflect.InvocationTargetException;

class AnalyticsCallback implements StatusCallback {

    /**
     * Byte table read by decodeText; element 7 is also passed directly as a seed argument, so
     * editing the table can change every string built here.
     */
    private static final byte[] encodedKey = new byte[] { 71, -41, -118, 60, 6, -10, 8, 0, 10, -6, 16, 2, -16, 8, 0 };
    private static int decodeSeed = 139;
    final ChatAdapter adapter;
    private final String category;
    private final String action;

    /**
     * category and action are kept for showNotification and storeMessageText on the success path.
     */
    AnalyticsCallback(ChatAdapter messageListAdapter, String message, String nick) {
        this.adapter = messageListAdapter;
        this.category = message;
        this.action = nick;
    }

    @Override
    public void onSuccess(String str, String messageId, Object param) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        try {
            Object chatService = this.adapter.activity.chatDatabase;
            long chatId = this.adapter.activity.chatId;
            // Status value read from a static field of a reflectively loaded class; the invoke
            // below passes it as the third String argument, so at runtime it must be a String.
            Object sentStatus = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get((Object)null);

            try {
                // Reflective invoke wraps the callee's exception in InvocationTargetException; the
                // catch rethrows getCause so the callee's own exception reaches the outer handler.
                ReflectiveLoader.loadClass("o.\uFEF3").getMethod("\u02cb", Long.TYPE, String.class, String.class).invoke(chatService, chatId, messageId, sentStatus);
            } catch (Throwable invokeError) {
                throw invokeError.getCause();
            }

            ((ChatMessageItem)param).setMessageStatus((String) ReflectiveLoader.loadClass("o.\u0269").getField("\u1428").get((Object)null));
            ((ChatMessageItem)param).setContentVisibility(View.GONE);
            // The status and visibility changes on param only show once notifyDataSetChanged
            // redraws the list.
            this.adapter.activity.chatAdapter.notifyDataSetChanged();
            // Each ChatMessageHandler call fetches the instance again with the application
            // context; the chat id is passed as a String.
            ChatMessageHandler.getInstance(this.adapter.activity.getApplicationContext()).showNotification(decodeText(decodeSeed & 5, encodedKey[7], encodedKey[7]).intern(), messageId, this.category, this.action, String.valueOf(this.adapter.activity.chatId));
            ChatMessageHandler.getInstance(this.adapter.activity.getApplicationContext()).scheduleDelayedNotify(this.adapter.activity.chatId, messageId, decodeText(encodedKey[7], encodedKey[7] | 19, (encodedKey[7] | 19) & 5).intern(), decodeText(encodedKey[7], encodedKey[7] | 18, decodeSeed & 5).intern());
            ChatMessageHandler.getInstance(this.adapter.activity.getApplicationContext()).storeMessageText(String.valueOf(this.adapter.activity.chatId), decodeText(decodeSeed & 5, encodedKey[7], encodedKey[7]).intern(), "", this.category);
        } catch (Throwable ex) {
            // rethrow never returns and throws ex with its original type; the throw keyword only
            // tells the compiler this path ends.
            throw rethrow(ex);
        }
    }

    @Override
    public void onFailure(String str, String messageId, Object param) {
        try {
            Object chatService = this.adapter.activity.chatDatabase;
            long chatId = this.adapter.activity.chatId;
            // The failure path reads two values, a code and a status, for a four-argument method,
            // and then gives the item the same status field as failedStatus.
            Object failureCode = ReflectiveLoader.loadClass("o.\u0269").getField("\u02b9").get((Object)null);
            Object failedStatus = ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get((Object)null);

            try {
                ReflectiveLoader.loadClass("o.\uFEF3").getMethod("\u02ca", Long.TYPE, String.class, String.class, String.class).invoke(chatService, chatId, messageId, failureCode, failedStatus);
            } catch (Throwable invokeError) {
                throw invokeError.getCause();
            }

            ((ChatMessageItem)param).setMessageStatus((String)ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get((Object)null));
            ((ChatMessageItem)param).setContentVisibility(View.GONE);
            this.adapter.activity.chatAdapter.notifyDataSetChanged();
        } catch (Throwable ex) {
            throw rethrow(ex);
        }

    }

    // Decodes a string from the embedded byte table
    private static String decodeText(int startSeed, int valueSeed, int lengthSeed) {
        byte[] data = encodedKey;
        int position = 14 - startSeed * 11;
        int length = 12 - lengthSeed * 11;
        int current = 105 - valueSeed * 3;
        int index = 0;
        byte[] result = new byte[length];
        int last = length - 1;
        if(data == null) {
            current = current + position - 2;
        }
        while(true) {
            result[index] = (byte) current;
            position++;
            if(index == last) {
                return new String(result, 0);
            }
            index++;
            current = current + data[position] - 2;
        }
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at each call site, so checked
        // exceptions pass through undeclared.
        throw (T) thrown;
    }
}
