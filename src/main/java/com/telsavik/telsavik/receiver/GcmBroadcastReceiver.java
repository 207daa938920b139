/*
 * Handles incoming push intents on the receiver's thread and may post a call or chat notification.
 * It first reads a flag and a session token from private preferences and drops the message when
 * receiving is off or the token is 0. It then dispatches on the "type" extra. The call branch
 * posts a notification when the send time is recent, MainService is not running and the sender is
 * not blocked. The other two branches post a chat notification when sender checks pass. The sender
 * checks go through RequestHelper or through the object returned by a static method of a
 * reflectively loaded class. Ordinary exceptions are logged and swallowed, and any other Throwable
 * is rethrown unchecked through sneakyThrow.
 */
package com.telsavik.telsavik.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.telsavik.telsavik.MainService;

import java.util.Random;

import app.core.ReflectiveLoader;
import app.core.DeviceInfo;
import app.core.NotificationHelper;
import app.core.RequestHelper;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * The helper is rebuilt on every onReceive, so it is bound to the Context of the current
	 * broadcast.
	 */
	NotificationHelper notifier;
	SharedPreferences preferences; 
	Context context;
	/**
	 * decodeString reads this table as deltas, and several calls also pass single entries of it as
	 * arguments, so its values must not be edited independently.
	 */
	private final static byte[] encodedStrings = new byte[]
{ 95, -72, -70, -60, 10, 3, -6, 17, 10, -4, -6, 3, -9, 18, 18, -12, 6, 10,
-6, 27, -21, 14, -8, 6, 15, -2, 4, 16, 2, 11, 0, -2, 0, 20, -3, 6, 0, 49,
-49, 42, -2, 24, -9, 19, 5, -5, 11, 4, 0, 0, -3, 19, 5, -13, 11, 3 };
private static int key = 61;

	@Override
	public void onReceive(Context context, Intent intent) {

		notifier = new NotificationHelper(context);
		this.context = context;

		intent.getStringExtra("registration_id");

		// Extract the payload from the message
		Bundle extras = intent.getExtras();
		// The payload is handled synchronously before onReceive returns.
		handleMessage(extras, intent,  context);
		// This is reached only if handleMessage returns normally; the result code matters only for
		// ordered broadcasts.
		setResultCode(Activity.RESULT_OK);
		
	}
	
	public void handleMessage(Bundle extras, Intent intent, Context context) {
	try {
		try {
			
			preferences = context.getSharedPreferences(GcmBroadcastReceiver.decodeString(-GcmBroadcastReceiver.encodedStrings[53], GcmBroadcastReceiver.key & 0x5e, GcmBroadcastReceiver.encodedStrings[44]), Context.MODE_PRIVATE);
			// A missing key defaults to true, so messages are accepted until the flag is
			// explicitly stored as false.
			boolean receiveMAsages = preferences.getBoolean(GcmBroadcastReceiver.decodeString(39, 36, GcmBroadcastReceiver.encodedStrings[27]), true);
			// The default is -1, and only a stored 0 suppresses handling, so a missing token does
			// not block messages.
			long sessionToken = preferences.getLong(GcmBroadcastReceiver.decodeString(GcmBroadcastReceiver.encodedStrings[7], GcmBroadcastReceiver.encodedStrings[27], GcmBroadcastReceiver.encodedStrings[26]), -1);
			
			Object o = null;
			
		try {
			Object obj[] = {context};
					// The static method's result o becomes the target for the later instance calls
					// that take a String.
					o = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", new Class[]{Context.class}).invoke(null, obj);
			} catch (Throwable t) {
				throw t.getCause();
			}

				String datesent = extras.getString("datesent");
				datesent = Uri.decode(datesent);
				String callerqbid = extras.getString("callerqbid");
				extras.getString(GcmBroadcastReceiver.decodeString(46, 63, 7));
				extras.getString(GcmBroadcastReceiver.decodeString(-GcmBroadcastReceiver.encodedStrings[22], GcmBroadcastReceiver.key + 5, -GcmBroadcastReceiver.encodedStrings[22]));
				extras.getString(GcmBroadcastReceiver.decodeString(GcmBroadcastReceiver.encodedStrings[41] - 1, 54, GcmBroadcastReceiver.encodedStrings[16]));
				
				// Both gates are checked after the extras are read but before any notification
				// branch, so a suppressed message posts nothing.
				if(receiveMAsages == false || sessionToken == 0)
					return;
				
			/**
			 * Call notification
			 */
			if(extras != null && extras.getString("type") != null && (extras.getString("type").equals(GcmBroadcastReceiver.decodeString(-GcmBroadcastReceiver.encodedStrings[53], GcmBroadcastReceiver.encodedStrings[30], GcmBroadcastReceiver.encodedStrings[30])) || extras.getString("type").equals("5"))){
				int randnumber = 10+new Random().nextInt(90);
				// A call notification is posted only on API 16 or later, and only if fewer than 10
				// minutes passed between datesent and the current UTC time.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
					&& DeviceInfo.minutesBetween(datesent, DeviceInfo.formatUtcNow()) < 10){
					// The empty branches are deliberate: a running MainService or a blocked sender
					// means the call notification is skipped.
					if(isServiceRunning(MainService.class, context)){
					}else if(isSenderBlocked(context, callerqbid)){
					}else{
						notifier.showCallNotification(callerqbid);
					}
				}
				// This return ends handling for call types even when no notification was posted.
				return;
			}
		
			
			if(extras != null && extras.getString("type") != null && (extras.getString("type").equals(GcmBroadcastReceiver.decodeString(-GcmBroadcastReceiver.encodedStrings[53], -GcmBroadcastReceiver.encodedStrings[53] & 3, GcmBroadcastReceiver.encodedStrings[30])) || extras.getString("type").equals(GcmBroadcastReceiver.decodeString(-GcmBroadcastReceiver.encodedStrings[53], GcmBroadcastReceiver.encodedStrings[5], GcmBroadcastReceiver.encodedStrings[30])))){
	
				// Two independent checks apply here, and the message is dropped if either
				// RequestHelper reports the sender blocked or the reflective String method returns
				// true.
				boolean isBlocked = RequestHelper.isBlocked(callerqbid, context);
				boolean selfPost = false;
	
				try {
					Object obj[] = {callerqbid};
						selfPost = (Boolean) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", new Class[]{String.class}).invoke(o, obj);
			} catch (Throwable t) {
				throw t.getCause();
			}
				
				if(isBlocked || selfPost){
					return;
				}
			
				// nextInt(90) yields 0 to 89, so randnumber falls between 10 and 99; for example a
				// draw of 47 gives 57.
				int randnumber = 10+new Random().nextInt(90);
				Uri.decode(extras.getString(GcmBroadcastReceiver.decodeString(GcmBroadcastReceiver.encodedStrings[30], -GcmBroadcastReceiver.encodedStrings[3], GcmBroadcastReceiver.encodedStrings[16])));
				 
				// Unlike the chat branch below, this branch passes the raw extra without
				// Uri.decode.
				notifier.showChatNotification(callerqbid, extras.getString(GcmBroadcastReceiver.decodeString(GcmBroadcastReceiver.encodedStrings[30], -GcmBroadcastReceiver.encodedStrings[3], GcmBroadcastReceiver.encodedStrings[16])), randnumber, "friendrequest", true, context);
				 
				return;
			}
			
			// The third type uses isSenderBlocked rather than RequestHelper for its check.
			if(extras != null && extras.getString("type") != null && (extras.getString("type").equals(GcmBroadcastReceiver.decodeString(-GcmBroadcastReceiver.encodedStrings[53], GcmBroadcastReceiver.encodedStrings[28], GcmBroadcastReceiver.encodedStrings[30])))){
	
				boolean isBlocked = isSenderBlocked(context, callerqbid);
				
				if(isBlocked){
					return;
				}
				
				int randnumber = 10+new Random().nextInt(90);
				String thumb = Uri.decode(extras.getString(GcmBroadcastReceiver.decodeString(GcmBroadcastReceiver.encodedStrings[30], -GcmBroadcastReceiver.encodedStrings[3], GcmBroadcastReceiver.encodedStrings[16])));
				
				notifier.showChatNotification(callerqbid, thumb, randnumber, "chat", true, context);
			}
		} catch (Exception e) {
			// Only Exception subclasses are logged here, and processing simply stops.
			Log.e("GcmBroadcastReceiver", "Failed to handle push message", e);
		}
	} catch (Throwable t) {
		// Inner Exceptions are logged and not rethrown. Only other Throwables reach this point, and they are
		// rethrown unchecked because onReceive cannot declare them.
		throw GcmBroadcastReceiver.<RuntimeException>sneakyThrow(t);
	}
	}
	

	private boolean isServiceRunning(Class<?> serviceClass, Context context) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE requests every running service, which is then matched by fully
	    // qualified class name.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * The method answers true on most failure paths. A reflective failure whose cause is an
	 * Exception returns true at once, and any Exception thrown later lands in the empty catch and
	 * falls through to return true. When the cursor has no rows, the result is the negation of the
	 * reflective String check. Otherwise the result depends on the isblocked column.
	 */
	public boolean isSenderBlocked(Context context, String senderid) throws Throwable {
		

		Object o = null;
		
		try {
			Object obj[] = {context};
					o = ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", new Class[]{Context.class}).invoke(null, obj);
			} catch (Throwable t) {
				try {
					throw t.getCause();
				} catch (Exception e) {
					return true;
				}
			}
		
		try {
			
			Cursor personCursor = null;
			
			try {
				// A null or non-numeric senderid makes parseInt fail, which ends in the outer
				// catch and yields true.
				long id = Integer.parseInt(senderid);
				Object obj[] = {id};
						personCursor = (Cursor) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02bd", new Class[]{long.class}).invoke(o, obj);
				} catch (Throwable t) {
					throw t.getCause();
				}
	
			try {
			if(personCursor.getCount() == 0){
				
				boolean personCursor2 = true;
				
				try {
					Object obj[] = {senderid};
							personCursor2 = (Boolean) ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", new Class[]{String.class}).invoke(o, obj);
					} catch (Throwable t) {
						throw t.getCause();
					}
				
				
				// An unknown sender counts as blocked only when the reflective check returns
				// false.
				return !personCursor2;
			}
			else{
				personCursor.moveToFirst();
				String blocked = personCursor.getString(personCursor.getColumnIndex("isblocked"));
				personCursor.close();
				// This uses the same decodeString arguments as the first call-type comparison
				// above, so both compare against the same text.
				if(blocked.equals(GcmBroadcastReceiver.decodeString(-GcmBroadcastReceiver.encodedStrings[53], GcmBroadcastReceiver.encodedStrings[30], GcmBroadcastReceiver.encodedStrings[30])))
					return true;
				else
					return false;
			}
			} finally {
				personCursor.close();
			}
		
		} 
		catch (Exception e) {
		}
		// Only the swallowed-exception path reaches here, so errors are treated as a blocked
		// sender.
		return true;
	}
// Decodes a string from a run of deltas in encodedStrings
private static String decodeString(int _offset, int _seed, int _length) {
// The output has _length + 1 bytes. The first is _seed + 49, and each later byte adds
// encodedStrings[50 - _offset + i] - 5 for i = 0, 1, and so on. For example, _length 0 yields one
// byte equal to _seed + 49. The null branch never runs because the table is a non-null static
// final.
byte _bytes[] = GcmBroadcastReceiver.encodedStrings;
int _byteindex = 49 - _offset;
int _count = _length + 1;
int _resultindex = 0;
int _value = _seed + 49;
byte _result[] = new byte[_count];
int _last = _count - 1;
if(_bytes == null)
_value = _value + _byteindex - 5;
while(true){
_result[_resultindex] = (byte) _value;
if(_resultindex == _last)
return new String(_result, 0).intern();
_byteindex++;
_resultindex++;
_value = _value + _bytes[_byteindex] - 5;
}
}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Type erasure makes this cast unchecked, so any Throwable is thrown without being
		// declared. The RuntimeException return type only lets callers write "throw".
		throw (T) thrown;
	}
}
