package app.core;

import android.os.Handler;
import android.os.Message;

import com.telsavik.telsavik.ChatActivity;

public class ChatActivityHandler extends Handler
{
	final ChatActivity activity;

	public ChatActivityHandler(ChatActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		// Every message reloads, whatever its content, using the loaded count as offset and an
		// empty string.
		ChatActivity.reloadMessages(activity, String.valueOf(activity.loadedCount), "");
	}
}
