/*
 * Broadcast receiver for a chat room screen. Each broadcast plays a sound. When the broadcast's
 * type extra equals UPDATE_ROOMCHAT_MESSAGES, the receiver unpacks a Base64, URI-encoded JSON
 * array into a NotificationMessage and a ChatView, adds both to the activity and refreshes the
 * chat adapter. The extra key and several ChatView arguments come from decodeString over the
 * ENCODED table. Any exception is printed and otherwise ignored.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.telsavik.telsavik.ChatRoomActivity;
import com.telsavik.telsavik.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoomMessageReceiver extends BroadcastReceiver
{
	final ChatRoomActivity activity;
	
	/**
	 * Its entries also serve as seed arguments in onReceive, so changing one byte changes both the
	 * decoded text and the seeds.
	 */
	public static final byte[] ENCODED = new byte[] {
		5, -119, -107, -35, -2, -17, 11, -6, 
		1, -5, 7, -19, 7, 8, -14, 0, 
		18, -6, 2
	};
	/**
	 * Masked with 29 in onReceive, giving start seed 4 (198 & 29).
	 */
	public static int decodeSeed = 198;
	// decodes a string from the encoded byte table
	public static String decodeString(final int startSeed, final int lengthSeed, final int valueSeed)
	{
		// The first output byte is 99 - valueSeed, and each later byte is the previous one minus
		// the next table byte.
		int value = 99 - valueSeed;
		final byte[] src = ENCODED;
		int len = 0;
		// Output length is 11 - 5 * lengthSeed: 11 for 0, 6 for 1, 1 for 2. A lengthSeed of 3 or
		// more gives a negative size and throws NegativeArraySizeException.
		final byte[] dst = new byte[11 - lengthSeed * 5]; 
		// index is incremented before each write, so the first table byte subtracted is at
		// startSeed + 5.
		int index = startSeed + 4;
		final int last = dst.length - 1;
		if(src == null)
		{
			value = index + (-last);
		}
		while(true)
		{
			++index;
			dst[len] = (byte)value;
			if(len++ == last) 
			{
				// String(byte[], int) maps each byte to a char whose high byte is 0.
				return new String(dst, 0);
			}
			value = value + (-src[index]);
		}
	}
	
	public ChatRoomMessageReceiver(final ChatRoomActivity activity)
	{
		super();
		this.activity = activity;
	}
		
	 @Override
	public void onReceive(final Context context, final Intent intent) 
	 {
		 try
		 {
	            // Plays sound 4 on every broadcast, before the type check, including broadcasts
	            // that are then ignored.
	            MainActivity.getInstance().playSound(4);	            
	            // If getExtras() returns null, this throws NullPointerException, which the catch
	            // below handles.
	            if(intent.getExtras().getString(decodeString(ENCODED[8] * -1, ENCODED[8], ENCODED[18]).intern()) != null)
	            {
		            String type = intent.getExtras().getString(decodeString(ENCODED[8] * -1, ENCODED[8], ENCODED[18]).intern());	            	
		            if(type != null && type.equals("UPDATE_ROOMCHAT_MESSAGES"))
		            {
		            	decodeString(decodeSeed & 29, ENCODED[15], ENCODED[15]).intern();
		            	String senderId = intent.getExtras().getString("fromuser");
		                intent.getExtras().getString("fromroom");
		                String incomingTxt = intent.getExtras().getString("msgtext");
		                // msgtext is Base64-decoded and then URI-decoded before being parsed as a
		                // JSON array.
		                String _text = RequestHelper.decodeBase64(incomingTxt);                    
		                final String msg = Uri.decode(_text);
		                JSONArray oAr = new JSONArray(msg);
		                // The array needs at least two elements: a header string and the Base64
		                // message text.
		                if(oAr.length() > 1)
		                {
		                	String msgDetails = (String)oAr.get(0);
		                	// Header fields are separated by two underscores. Index 1 becomes the
		                	// message id, 2 the timestamp and 3 the Base64 nick; index 0 is not
		                	// used. Fewer than four fields throws ArrayIndexOutOfBoundsException,
		                	// which is caught below.
		                	String[] details = msgDetails.split("__");
		                	String _datesent = details[1]; 
		                	String _timestamp = details[2];
		                	String _nick = details[3];                    	
		            		String dateSent = DeviceInfo.reformatToDate(_timestamp);
		            		String timeStamp =  DeviceInfo.reformatToDisplay(_timestamp);	   	
		            		String msgText = (String)oAr.get(1);
		            		String uriText = Uri.decode(RequestHelper.decodeBase64(msgText));
		            		String nick = Uri.decode(RequestHelper.decodeBase64(_nick));
		            		final JSONObject jobj = new JSONObject();
		            		jobj.put("n_messageId", _datesent);
		            		jobj.put("n_messgeText", uriText);
		            		jobj.put("n_senderId", senderId);
		            		jobj.put("n_datesent", _timestamp);
		            		jobj.put("n_msgNick", nick);		            		
		                	NotificationMessage nm = new NotificationMessage(jobj);
		            		this.activity.addNotification(nm);
		            		// Registers the notification through addNotification and also appends
		            		// it directly to the activity's notifications list.
		            		this.activity.notifications.add(nm);	                    		                    		
		            		final ChatView cv = new ChatView(this.activity, _datesent, uriText, dateSent, true, timeStamp, decodeString(decodeSeed & 29, ENCODED[15], ENCODED[15]).intern(), senderId, decodeString(decodeSeed & 29, ENCODED[18], ENCODED[18] | 49).intern(), decodeString(decodeSeed & 29, ENCODED[18], ENCODED[18] | 49).intern(), decodeString(decodeSeed & 29, ENCODED[18], ENCODED[18] | 49).intern(), decodeString(decodeSeed & 29, ENCODED[18], ENCODED[18] | 48).intern(), decodeString(decodeSeed & 29, ENCODED[18], ENCODED[18] | 49).intern(), 0, nick);
		            		this.activity.addChatView(cv, decodeString(decodeSeed & 29, ENCODED[18], ENCODED[18] | 49).intern(), "");
		                }
	            		// Runs for every matching broadcast, even when the array had fewer than
	            		// two elements.
	            		this.activity.chatAdapter.notifyDataSetChanged();
		            }
	            }
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
	 }
}
