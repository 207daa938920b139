/*
 * Runnable that looks up one chat message by id and room, then for each matching row either
 * restarts the service or sends a chat notification request. The lookup goes through
 * ChatMessageHandler's service proxy, using a method resolved by reflection. Status values,
 * content types and a preference key are compared against decodeString results. The notification
 * text depends on the content type: truncated text, or an image, voice or video label from
 * resources. Exceptions are swallowed, and other throwables are rethrown unchecked.
 */
package app.core;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;

class MessageNotifyTask implements Runnable
{
	private final long messageId;
	private final String roomId;
	/**
	 * Passed as the third argument of sendChatRequest. The local senderName in run is a different
	 * variable that holds the notification text.
	 */
	private final String senderName;
	private final String body;
	
	MessageNotifyTask(final long messageId, final String roomId, final String senderName, final String body)
	{
		this.messageId = messageId;
		this.roomId = roomId;
		this.senderName = senderName;
		this.body = body;
	}
	
	/**
	 * Source for decodeString. Its entries also serve as numeric seed arguments in run, so editing
	 * one byte can change both.
	 */
	private static final byte[] ENCODED = new byte[] 
	{
        102, -98, 116, 26, -4, -16, 11, 11,
        -19, -7, -8, 6, 1, -15, 10, -10,
        2, -14, 4, -4, 6, -10, 12, -2,
        -20, 4, -4, -16, 7, 4, -1, 3,
        -23, 15, 3, -4, -13, -9, -8, -8,
        0, 6, -10, 12, -2, -20, 4, -4,
        -15, -7, -1, 8, -4, -10, 12, -2,
        -20, 4, -4, -11, 19, -23, -53, 60,
        -13, 11, -9, -59, 35, 31, -4, -11,
        3, -9, 3, -9, 17, -9, -10, 12,
        -2, -20, 4, -4
    };
    /**
     * Used as decodeSeed >>> 2, which is 44 (176 >>> 2), when matching the video content type.
     */
    private static int decodeSeed = 176;
    
	@Override
	public void run() 
	{
		try
		{
			try 
			{
				// getInstance is called here only for its effect; its return value is not kept,
				// and serviceProxy is read again afterwards.
				if(ChatMessageHandler.serviceProxy == null)
				{
					ChatMessageHandler.getInstance(MainActivity.getInstance().getApplicationContext());
				}
				final Object proxy = ChatMessageHandler.serviceProxy;
				final Cursor chatCursor;
				try
				{
					// the query method is resolved and invoked by name
					chatCursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", long.class, String.class)
							.invoke(proxy, new Object[] { this.messageId, this.roomId });
				}
				catch (Throwable t)
				{
					// Rethrows the cause of the reflective failure, so the exception raised inside
					// the invoked method surfaces instead of the InvocationTargetException
					// wrapper.
					throw t.getCause();
				}
				
				if(chatCursor != null) 
				{
					if (chatCursor.getCount() != 0) 
					{
			            // moveToFirst before the do-while makes sure the first row is processed;
			            // an empty cursor skips the loop.
			            chatCursor.moveToFirst();
			            do
			            {
			                final String isDelIndex = chatCursor.getString(chatCursor.getColumnIndex("isdelivered"));
			                chatCursor.getString(chatCursor.getColumnIndex("issent"));
			                final String contentValue = chatCursor.getString(chatCursor.getColumnIndex("content_value"));
			                final String contentTypeId = chatCursor.getString(chatCursor.getColumnIndex("content_type_id"));
			                final SharedPreferences preferences = ChatMessageHandler.prefs;
			                final String key = decodeString(ENCODED[40], ENCODED[31], 33);
			                try
			                {
			                	// The preference string is fetched reflectively, using the decoded
			                	// key and a null default.
			                	Class.forName("android.content.SharedPreferences")
			                			.getMethod("getString", Class.forName(decodeString(55, ENCODED[40], ENCODED[22])),
			                			Class.forName(decodeString(55, ENCODED[40], ENCODED[22])))
			                			.invoke(preferences, new Object[] { key, null });
			                }
			                catch (Throwable t)
			                {
			                	// As above, the reflective wrapper is replaced by its cause.
			                	throw t.getCause();
			                }
			                // A null isdelivered value throws NullPointerException here. The catch
			                // below swallows it, which ends processing of the remaining rows.
			                if(isDelIndex.equals(decodeString(ENCODED[3], ENCODED[51], ENCODED[51])) == true)
			                {
			                	// One status value restarts the service instead of notifying.
			                	MainActivity.getInstance().restartService();
			                }
			                else if(isDelIndex != null)
			                {
			                    if(isDelIndex.equals(decodeString(-1 * ENCODED[32], ENCODED[22], ENCODED[31])) == true)
			                    {
			                        //write notification
			                    	String senderName = "";
			                    	if(contentTypeId.equals(decodeString(70, ENCODED[11] - 1, ENCODED[60])) == true)
			                    	{
			                    		// Text content is capped at 69 characters: a 100-character
			                    		// message keeps only its first 69.
			                    		if(contentValue.length() >= 69)
			                    		{
			                    			senderName = contentValue.substring(0, 69);
			                    		}
			                    		else
			                    		{
			                    			senderName = contentValue;
			                    		}
			                    	}
			                    	else if(contentTypeId.equals(decodeString(ENCODED[22], ENCODED[18], ENCODED[36] * -1)) == true)
			                    	{
			                    		// Image, voice and video types use localized labels; any
			                    		// other type leaves the text empty.
			                    		senderName = MainActivity.getInstance().getString(R.string.key_image_msg);
			                    	}
			                    	else if(contentTypeId.equals(decodeString(33, ENCODED[18], ENCODED[40])) == true)
			                    	{
			                    		senderName = MainActivity.getInstance().getString(R.string.key_voice_msg);
			                    	}
			                    	else if(contentTypeId.equals(decodeString(decodeSeed >>> 2, ENCODED[18], ENCODED[40])) == true)
			                    	{
			                    		senderName = MainActivity.getInstance().getString(R.string.key_video_msg);
			                    	}
			                    	final ChatMessageHandler cmh = ChatMessageHandler.getInstance(MainActivity.getInstance().getApplicationContext());
			                    	// Hands the text, message id, the task's sender name and body
			                    	// to ChatMessageHandler for the notification request.
			                    	cmh.sendChatRequest(senderName, this.messageId, this.senderName, this.body);
			                    }	                	
			                }
			            }
			            while (chatCursor.moveToNext());
			        }
			        chatCursor.close();				
				}
			} 
			catch (Exception e)
			{
				
			}
		}
		catch (Throwable t)
		{
			// Non-Exception throwables, such as Errors, reach here and are rethrown without
			// wrapping.
			throw sneakyThrow(t);
		}
	}
	
	// decodes a string from the encoded byte table
	private static String decodeString(final int startSeed, final int lengthSeed, final int valueSeed) 
    {
        // len starts at -1 because it is incremented before each write.
        int len = -1;
        // Output length is 16 - lengthSeed, e.g. 15 gives one byte. A lengthSeed above 16 throws
        // NegativeArraySizeException.
        final byte[] dst = new byte[16 - lengthSeed]; 
        int index = startSeed + 4;
        final byte[] src = MessageNotifyTask.ENCODED;
        // The first byte is 118 - valueSeed. Each later byte adds the next table byte plus 2,
        // reading from index startSeed + 4 onward.
        int value = 118 - valueSeed;
        final int last = dst.length - 1;
        if(src == null) 
        {
            final int previous = index;
            index++;
            value = previous + value + 2;
        }
        while(true)
        {
            ++len;
            dst[len] = (byte)value;
            if(len == last) 
            {
                // intern makes equal results share one instance, though run still compares them
                // with equals.
                return new String(dst, 0).intern();
            }
            final byte step = src[index];
            index++;
            value = value + step + 2;
        }
    }
	
	// rethrows a throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		// The unchecked cast to T is erased, so the original throwable propagates unchanged. The
		// return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
