/*
 * Handles chat broadcasts for an open ChatActivity. When the category extra equals a static field
 * value read by reflection, it reads the message, chat, owner, sender and accept extras. A
 * matching accept value only refreshes the list. Otherwise, for the activity's own chat, it
 * fetches the message row from the chat database by reflection and builds a ChatMessageItem from
 * it. Extra keys and the accept value come from decode over the shared ENCODED table, and any
 * Exception is logged rather than thrown.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.telsavik.telsavik.ChatActivity;

public class ChatMessageReceiver extends BroadcastReceiver {
    // Encoded data for the obfuscated extra keys
    private static final byte[] ENCODED = {98, 68, -119, -70, 6, -12, 13, 5, -9, -11, 2, 17, -11, 6, -1, -8, 14, 0, -18, 6,
            -2, -6, 10, -5, -8, 14, 0, -18, 6, -2, 6, -12, -3, -3, 19, -15, 12, -9, -4, 9, -10, 5, -5};
    private static int seed = 68;
    /**
     * Activity whose chatId, chatAdapter and chatDatabase the handler reads; it is set once in the
     * constructor.
     */
    final ChatActivity activity;
    public ChatMessageReceiver(ChatActivity a) {
        activity = a;

    }
    @Override
    public void onReceive(Context context, Intent intent)
    {
      try{
        // Only this extra is null-checked; a missing bundle or a null accept or chatId throws
        // below, and the outer catch logs it.
        if(intent.getExtras().getString(decode(33,-ENCODED[38],48))!=null){
            String category = intent.getExtras().getString(decode(33,-ENCODED[38],48));
            if (category != null && category.equals(ReflectiveLoader.loadClass("o.\u0269").getField("\u1d35").get(null))) {

                final String messageId = intent.getExtras().getString(decode(28,ENCODED[17],60));


                String chatId = intent.getExtras().getString(decode(ENCODED[4] + 1,ENCODED[10],53));
                final String owner = intent.getExtras().getString(decode(ENCODED[6],-ENCODED[32],60));
                String senderid = intent.getExtras().getString(decode(39,-ENCODED[32],60));

                String accept = intent.getExtras().getString(decode(ENCODED[34],-ENCODED[32],60));
                if(accept.equals(decode(ENCODED[17],ENCODED[39],ENCODED[17]))){
                    activity.chatAdapter.notifyDataSetChanged();
                }


                else if(chatId.equals(String.valueOf(activity.chatId))){
                    Cursor res;
                    try {
                        // Invokes a method that takes the long chat id and the message id on
                        // activity.chatDatabase, and casts its result to a Cursor over that
                        // message's row.
                        res = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", long.class, String.class).invoke(activity.chatDatabase, activity.chatId, messageId);
                    } catch (Throwable e) {
                        // Unwraps the failure of the reflective call
                        throw ChatMessageReceiver.<RuntimeException>rethrow(e.getCause());
                    }

                    if (res != null) {
                        if (res.getCount() != 0) {

                            // A cursor starts before its first row, so it must be moved before
                            // reading; only the first row is used.
                            res.moveToFirst();
                            String fileName = res.getString(res.getColumnIndex("content_value"));
                            String senderId = res.getString(res.getColumnIndex("sender_id"));
                            String receiverId = res.getString(res.getColumnIndex("receiver_id"));
                            String contentTypeId = res.getString(res.getColumnIndex("content_type_id"));
                            String isDelivered = res.getString(res.getColumnIndex("isdelivered"));
                            String dateTime = res.getString(res.getColumnIndex("message_date_time"));
                            String customId = res.getString(res.getColumnIndex("custom_message_id"));
                            String isFailed = res.getString(res.getColumnIndex("isfailed"));
                            String isEdited = res.getString(res.getColumnIndex("isedited"));
                            String isDeleted = res.getString(res.getColumnIndex("isdeleted"));
                            // Both date strings come from the same raw message_date_time value,
                            // and customId is also applied as the caption on the next line.
                            ChatMessageItem smv = new ChatMessageItem(activity, messageId, fileName, DeviceInfo.formatInZone(dateTime), true, DeviceInfo.formatLocal(dateTime), contentTypeId, senderId, receiverId, isEdited, isDeleted, isDelivered, customId, activity.chatId);
                            smv.setCaption(customId);
                            activity.chatAdapter.notifyDataSetChanged();
                        }res.close();
                    }

                }
                // This runs for every matched category, so the list refreshes even when the chat
                // id differs or no row was found.
                activity.chatAdapter.notifyDataSetChanged();
            }
        }
      }catch(Exception e){
          Log.e("ChatMessageReceiver", "Failed to handle chat message broadcast", e);
      }
    }

    // Decodes an obfuscated string from ENCODED
    private static String decode(int offsetArg, int lengthArg, int valueArg) {
        // Builds 10 - lengthArg bytes: the first is valueArg + 49, and each later byte adds the
        // next ENCODED byte, read from index 43 - offsetArg onward, truncated to a byte. For
        // example, lengthArg 0 yields 10 characters. new String(bytes, 0) maps each byte to a char
        // with high byte 0, and the result is interned.
        int index = 0;
        int value = valueArg + 49;
        byte[] data = ENCODED;
        int length = 10 - lengthArg;
        int pos = 42 - offsetArg;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = last + value;
        }
        while (true) {
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0).intern();
            }
            pos++;
            byte b = data[pos];
            index++;
            value += b;
        }
    }

    /**
     * The unchecked cast is erased, so the Throwable is thrown as is, checked or not, without
     * wrapping; the RuntimeException return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
