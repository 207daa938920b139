package app.core;

import android.view.View;

import com.telsavik.telsavik.ChatActivity;

public class SendMessageRunnable implements Runnable {
	final ChatActivity activity;
	private final View view;

	public SendMessageRunnable(ChatActivity a, View v) {
		this.activity = a;
		this.view = v;
	}

	public void run() {
		try {
			String message = activity.editMessage.getText().toString();

			// Whitespace-only text is not sent and stays in the field as typed.
			if (activity.editMessage.getText().toString().trim().length() == 0) {
				return;
			}

			activity.networkChecker = new ConnectionChecker(activity);
			activity.isOnline = activity.networkChecker.isOnline();

			// The field is cleared only when online. Offline, the text stays but uploadMessage is
			// still called.
			if (activity.isOnline) {
				activity.editMessage.setText("");
			}

			// A tag on the view supplies an existing message id. Without a tag, a new short id is
			// generated. The branches also differ in the fifth argument.
			if (view.getTag() != null) {
				String messageId = view.getTag().toString();
				activity.uploadMessage(message, activity.chatId, messageId, DeviceInfo.formatNow(), decodeKey(1, 0, 0).intern(), decodeKey(0, 0, 0).intern());
			} else {
				String messageId = AppUtils.shortUuid();
				activity.uploadMessage(message, activity.chatId, messageId, DeviceInfo.formatNow(), decodeKey(0, 0, 0).intern(), decodeKey(0, 0, 0).intern());
			}

		} catch (Exception ex) {
			//tolerate
		}
	}

	private static byte[] decodeBytes = { 23, 82, -27, 113};
	private static int decodeSeed = 170;
	private static String decodeKey(int m, int r, int t) {
		int key = m + 48;
		byte[] array = decodeBytes;
		int p = 3 - r * 2;
		int length = 1 - t * 4;
		byte[] result = new byte[length];
		int index = 0;
		int end = length - 1;
		if (array == null) {
			key = p - end;
		}
		
		while (true) {
			result[index] = (byte) key;
			
			if (index == end) {
				break;
			}
			
			index++;
			p++;
			key += -array[p];
		}

		return new String(result, 0);
	}
}
