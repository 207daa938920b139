/*
 * Handles the outcome of a chat request for the message item passed as user data, which must be a
 * ChatMessageItem or the cast throws. Both callbacks fetch status constants and a database method
 * reflectively and call that method on the activity's chat database with the activity's current
 * chat id. They then set the item's status, set its content visibility to 8 and refresh the
 * adapter. Only onSuccess also shows a notification and schedules a delayed one through the shared
 * ChatMessageHandler. Any throwable leaves through sneakyThrow.
 */
package app.core;

import com.telsavik.telsavik.ChatActivity;

import java.lang.reflect.InvocationTargetException;

public class ChatInviteCallback implements StatusCallback
{
	final ChatActivity activity;

	private final String chatId;
	private final String peerName;
	private final String peerId;

	public ChatInviteCallback(ChatActivity activity, String chatId, String peerName, String peerId)
	{
		this.activity = activity;
		this.chatId = chatId;
		this.peerName = peerName;
		this.peerId = peerId;
	}

	@Override
	public void onSuccess(String origin, String requestId, Object userData) throws IllegalAccessException, NoSuchFieldException,
			NoSuchMethodException, InvocationTargetException
	{
		try
		{
			Object database = activity.chatDatabase;
			long activeChatId = activity.chatId;
			Object status = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
			try
			{
				// Slots must match the looked-up (long, String, String) signature: chat id,
				// request id, status; invoke unboxes the boxed long.
				Object[] arguments = new Object[3];
				arguments[2] = status;
				arguments[1] = requestId;
				arguments[0] = activeChatId;
				ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02cb", long.class, String.class, String.class).invoke(database, arguments);
			}
			catch (Throwable e)
			{
				// Unwraps the reflective wrapper so the outer catch sees the database method's own
				// exception.
				throw e.getCause();
			}
			((ChatMessageItem)userData).setMessageStatus((String)ReflectiveLoader.loadClass("o.\u0269").getField("\u1428").get(null));
			((ChatMessageItem)userData).setContentVisibility(8);
			activity.chatAdapter.notifyDataSetChanged();
			// Passes the constructor's chatId string and, separately, the activity's numeric chat
			// id converted to a string.
			ChatMessageHandler.getInstance(activity.getApplicationContext()).showNotification(chatId, requestId, peerName, peerId, String.valueOf(activity.chatId));
			ChatMessageHandler.getInstance(activity.getApplicationContext()).scheduleDelayedNotify(
					activity.chatId,
					requestId,
					decode(0, 0, 0).intern(),
					decode(0, 1, 0).intern());
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void onFailure(String instanceId, String ownerId, Object sessionHandle)
	{
		try
		{
			Object database = activity.chatDatabase;
			long activeChatId = activity.chatId;
			Object firstStatus = ReflectiveLoader.loadClass("o.\u0269").getField("\u02b9").get(null);
			Object secondStatus = ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get(null);
			try
			{
				// Four slots for the (long, String, String, String) signature: chat id, ownerId,
				// then the two status values in that order.
				Object[] arguments = new Object[4];
				arguments[3] = secondStatus;
				arguments[2] = firstStatus;
				arguments[1] = ownerId;
				arguments[0] = activeChatId;
				ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", long.class, String.class, String.class, String.class)
						.invoke(database, arguments);
			}
			catch (Throwable e)
			{
				throw e.getCause();
			}
			((ChatMessageItem)sessionHandle).setMessageStatus((String)ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get(null));
			((ChatMessageItem)sessionHandle).setContentVisibility(8);
			activity.chatAdapter.notifyDataSetChanged();
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}

	private static int seed = 104;

	private static final byte[] key = {76, -11, 85, -63};

	// Decodes an obfuscated string constant from the key table.
	private static String decode(int lengthIndex, int startIndex, int offsetIndex)
	{
		int current = startIndex * 3 + 48;
		int length = lengthIndex * 4 + 1;
		int keyIndex = 4 - offsetIndex * 3;
		int position = 0;
		byte[] keyBytes = key;
		byte[] output = new byte[length];
		int last = length - 1;
		if (keyBytes == null)
		{
			current = last + -keyIndex++;
		}
		while (true)
		{
			output[position] = (byte)current;
			if (position == last)
			{
				// String(byte[], int hibyte) builds one char per byte, with the given high byte of
				// zero.
				return new String(output, 0);
			}
			position++;
			byte delta = keyBytes[keyIndex];
			keyIndex++;
			current += -delta;
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the throwable itself propagates; the RuntimeException return
		// type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
