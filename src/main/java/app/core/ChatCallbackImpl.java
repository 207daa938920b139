package app.core;

import android.view.View;

import o.ɩ;
import o.ﻳ;

import com.telsavik.telsavik.ChatActivity;

/**
 * Applies an upload's outcome to the stored status, the list item and notifications. The item must
 * be a ChatMessageItem.
 */
public class ChatCallbackImpl implements StatusCallback {
	final ChatActivity activity;
	private final String chatKey;
	private final String chatName;

	public ChatCallbackImpl(ChatActivity a, String chatKey, String chatName) {
		this.activity = a;
		this.chatKey = chatKey;
		this.chatName = chatName;
	}

	public void onSuccess(String messageKey, String messageName, Object item) {

		// The database records success while the list item shows sent.
		((ﻳ) activity.chatDatabase).ˋ(activity.chatId, messageName, ɩ.י);
		((ChatMessageItem) item).setMessageStatus(ɩ.ᐨ);
		((ChatMessageItem) item).setContentVisibility(View.GONE);
		// Refreshes the list after the item changes so it redraws with the new status.
		activity.chatAdapter.notifyDataSetChanged();
		// All three handler calls use the same chat id, as a string, and the same message name.
		ChatMessageHandler.getInstance(activity.getApplicationContext()).showNotification(decodeKey(0, 1, -1).intern(), messageName, chatKey, chatName, String.valueOf(activity.chatId));
		ChatMessageHandler.getInstance(activity.getApplicationContext()).scheduleDelayedNotify(activity.chatId, messageName, decodeKey(70, 0, 10).intern(), decodeKey(67, 0, 10).intern());
		ChatMessageHandler.getInstance(activity.getApplicationContext()).storeMessageText(String.valueOf(activity.chatId), decodeKey(0, 1, -1).intern(), "", chatKey);
	}

	public void onFailure(String messageKey, String messageName, Object item) {
		// The database update is given both queued and failed. The list item is set to failed.
		((ﻳ) activity.chatDatabase).ˊ(activity.chatId, messageName, ɩ.ʹ, ɩ.ՙ);
		((ChatMessageItem) item).setMessageStatus(ɩ.ՙ);
		((ChatMessageItem) item).setContentVisibility(View.GONE);
		activity.chatAdapter.notifyDataSetChanged();
	}

	private static byte[] decodeBytes = { 116, -98, 103, 63, -5, -4, -4, 4, 10,
			-6, 16, 2, -16, 8, 0 };
	private static int decodeSeed = 256 - 33;
	/**
	 * The result is s * 11 + 1 characters long.
	 */
	private static String decodeKey(int i, int s, int v) {
		int seedK = 118 - i;
		byte[] key = decodeBytes;
		int idx = 0;
		int offset = v + 4;
		int mx = s * 11 + 1;
		byte[] chars = new byte[mx];
		if (key == null) {
			seedK = seedK + offset - 2;
		}

		while (true) {
			chars[idx++] = (byte) seedK;

			if (idx == mx) {
				break;
			}

			seedK = (seedK + key[++offset] - 2);
		}

		return new String(chars, 0);
	}
}
