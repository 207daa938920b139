/*
 * Handles push intents on the IntentService worker thread and turns each into a status-bar
 * notification. At construction it calls a static method of a reflectively loaded class, passing
 * the MainActivity instance, and keeps the result in reflectedService. onHandleIntent classifies
 * the intent with GoogleCloudMessaging, builds a message from a decodeString prefix plus the
 * extras, and passes it to showNotification. That notification opens MainActivity with the message
 * as an extra. Every string literal the class needs comes from decodeString reading the byte
 * table.
 */
package com.telsavik.telsavik.receiver;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;

import app.core.ReflectiveLoader;

public class GCMIntentService extends IntentService {
	
	private static final String TAG = GCMIntentService.class.getSimpleName();
	private NotificationManager notificationManager;
	/**
	 * decodeString reads this table as a run of signed deltas, and some calls also pass single
	 * entries of it as their arguments, so changing any value changes the text those calls
	 * produce.
	 */
	private final static byte[] encodedStrings = new byte[]
{ 64, -25, 2, -95, 33, 7, -7, 15, -15, -1, -68, 77, -8, 14, 0, -18, 6, -2,
14, -83, 79, -1, -78, 83, -14, 13, 4, -17, 13, -56, -26, 18, 9, -10, -68,
69, 13, 0, -3, 3, -56, -26, -4, 10, -45, 46, 33, 5, -11, -3, 3, -6, -2, 19,
-11, 6, -1, -8, 14, 0, -18, 6, -2, 19, -2, 2, 4, 13, -17, -1, -42, -26, 28,
10, -36, 37, 6, -15, 9, 6, -33, 18, 13, 4, -13, -6, 2 };
private static int key = 35;
	Object reflectedService;

public GCMIntentService() throws Throwable {
		// The worker-thread name given to IntentService is built by decodeString from values taken
		// out of the table itself.
		super(GCMIntentService.decodeString(GCMIntentService.encodedStrings[25] - 1 , GCMIntentService.encodedStrings[14], GCMIntentService.encodedStrings[39]));
		
		
		MainActivity activity = MainActivity.getInstance();
		Object _result;

		
		try {
			Object obj[] = {activity};
					// invoke with a null target means the looked-up method, which takes a Context,
					// is static; the catch rethrows the wrapped cause so an exception raised
					// inside that method surfaces unwrapped from the constructor.
					_result = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", new Class[]{Context.class}).invoke(null, obj);
			} catch (Throwable t) {
				throw t.getCause();
			}

		reflectedService = _result;
			
		
		
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
	
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// getMessageType sorts the intent into send-error, deleted or message, and only those
		// three cases lead to a notification.
		String messageType = gcm.getMessageType(intent);
		
		if (!extras.isEmpty()) {
			// has effect of unparcelling Bundle
			if(GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)){
				// Each of the three branches prepends its own decodeString prefix to
				// extras.toString(), so the notification text tells the cases apart.
				showNotification(new StringBuilder(GCMIntentService.decodeString(GCMIntentService.encodedStrings[7] + 1, 41, GCMIntentService.encodedStrings[7])).append(extras.toString()).toString());
			}else if(GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)){
				showNotification(new StringBuilder(GCMIntentService.decodeString(GCMIntentService.encodedStrings[14], -GCMIntentService.encodedStrings[10], GCMIntentService.encodedStrings[14])).append(extras.toString()).toString());
			}else if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
				showNotification(new StringBuilder(GCMIntentService.decodeString(GCMIntentService.encodedStrings[31], GCMIntentService.encodedStrings[32], GCMIntentService.encodedStrings[13])).append(extras.toString()).toString());
			}
		}
		// This runs after every branch, including the empty-extras case, so any wake lock the
		// wakeful receiver tied to this intent is released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
		
	}
	
	private void showNotification(String message) {
		// The manager is fetched again on each call and stored in the field, replacing the
		// previous reference.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent _i = new Intent(this, MainActivity.class);
		// The extra key is built by decodeString, so the receiving activity must read the message
		// under that same text.
		_i.putExtra(GCMIntentService.decodeString(21, GCMIntentService.encodedStrings[7], 41), message);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent and replaces its
		// extras with the newest message.
		PendingIntent _pendingIntent = PendingIntent.getActivity(this, 0, _i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder _builder = new NotificationCompat.Builder(this)
			.setSmallIcon(R.drawable.default_photo)
			.setContentTitle(GCMIntentService.decodeString(GCMIntentService.encodedStrings[25] - 1 , 18 | (GCMIntentService.encodedStrings[25] - 1 ), GCMIntentService.encodedStrings[39]))
			.setStyle(
				new NotificationCompat.BigTextStyle().bigText(message)
			)
			.setContentText(message);
		
		_builder.setContentIntent(_pendingIntent);
		// The fixed id 1 makes each new notification replace the one already shown instead of
		// stacking.
		notificationManager.notify(1, _builder.build());
	}
// Decodes a string from a run of deltas in encodedStrings
private static String decodeString(int _length, int _offset, int _seed) {
// The output has 28 - _length bytes. The first is _seed + 68, and each later byte adds the next
// table entry, starting at index 72 - _offset. For example, _length 26 yields two bytes: _seed +
// 68, then that plus encodedStrings[72 - _offset]. The null branch cannot run because the table is
// a non-null static final. new String(bytes, 0) maps each byte to a char with a zero high byte,
// and intern returns the shared pooled instance.
byte _bytes[] = GCMIntentService.encodedStrings;
int _count = 28 - _length;
int _resultindex = 0;
int _value = _seed + 68;
int _byteindex = 72 - _offset;
byte _result[] = new byte[_count];
int _last = _count - 1;
if(_bytes == null){
_value = _byteindex + _value;
_byteindex++;
}
while(true){
_result[_resultindex] = (byte) _value;
if(_resultindex == _last)
return new String(_result, 0).intern();
byte _delta = _bytes[_byteindex];
_resultindex++;
_value += _delta;
_byteindex++;
}
}

}
