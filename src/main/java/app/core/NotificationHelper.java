/*
 * Posts custom-layout Android notifications for chat messages and incoming calls, each opening
 * MainActivity on a back stack built by TaskStackBuilder. The constructor loads shared
 * preferences, a helper object obtained through ReflectiveLoader, a LayoutInflater and an inflated
 * custom_notification_view. Exceptions there are dropped and leave later fields null. Each show
 * method builds a RemoteViews with title and text and attaches a one-shot pending intent, lights,
 * vibration and the raw receive sound. It posts the notification and then asks Picasso to load the
 * contact photo file into the same notification's image slot, falling back to default_photo.
 */
package app.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;

import java.io.File;
import java.util.Random;

public class NotificationHelper {

	String lookupKey = decodeString(stringData[1] - 1, 0, 1).intern();
	Context context;
	SharedPreferences preferences;
	Object reflectedHelper;
	LayoutInflater inflater;
	View view3;

	public NotificationHelper(Context context) {
		try {
			this.context = context;
			try {
				preferences = context.getSharedPreferences(
						decodeString(0, 5, 0).intern(), Context.MODE_PRIVATE);
				Object helper;
				// Method.invoke wraps a failure of the called factory in
				// InvocationTargetException, so throwing getCause brings out the factory's own
				// exception. A caught throwable with no cause makes this throw a
				// NullPointerException instead.
				try {
					// resolves the helper class by name and calls its static factory
					helper = ReflectiveLoader.loadClass("o.\ufef3")
							.getMethod("\u02ca", Context.class)
							.invoke(null, new Object[] { context });
				} catch (Throwable e) {
					throw e.getCause();
				}
				reflectedHelper = helper;
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated once and reused.
				view3 = inflater.inflate(R.layout.custom_notification_view, null);
			} catch (Exception e) {
			}
		} catch (Throwable t) {
			// Throwables that are not Exceptions, such as Errors, reach this catch and are
			// rethrown unchecked, so the constructor declares no throws clause.
			throw rethrow(t);
		}

	}

	@SuppressWarnings("deprecation")
	public void showChatNotification(String number, String msg, int id,
			String type, boolean isMine, Context ctx) throws Throwable {
		// Any exception in the body is caught and dropped, so nothing is posted if, for example,
		// type is null or the reflective field read fails. Errors still propagate.
		try {
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification_view);
			contentView.setImageViewResource(R.id.image,
					R.drawable.ic_launcher);
			ImageView view = (ImageView) view3.findViewById(R.id.image);
			String notificationMsg = msg;
			// Only the type "chat" gets a sender prefix: the number is resolved through
			// RequestHelper.getCursorValue, giving name + ": " + msg. Any other type shows msg
			// alone.
			if (type.equals("chat")) {
				String number2 = RequestHelper.getCursorValue(number, context);
				notificationMsg = number2 + ": " + msg;
			}

			Notification notification = new Notification(R.drawable.ic_launcher,
					notificationMsg, when);
			byte key = stringData[12];
			// The photo path comes from a format string filled with a static field read by
			// reflection and the phone number. If no readable file is there, Picasso shows
			// default_photo.
			String toFind = String.format(
					decodeString(key, key & 0x1e, seed & 5).intern(),
					ReflectiveLoader.loadClass("o.\u0269").getField("\u02cf")
							.get(null), number);
			File file = new File(toFind);

			contentView.setTextViewText(R.id.title,
					context.getText(R.string.app_name));

			contentView.setTextViewText(R.id.text, notificationMsg);
			notification.contentView = contentView;
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("Notification", true);
			notificationIntent.putExtra("Notification_type", type);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(notificationIntent);
			// Request code id with FLAG_ONE_SHOT gives each notification its own pending intent,
			// which can be sent only once.
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(id,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;

			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/raw/receive");
			// The notification is posted before the image loads, and Picasso then updates the
			// posted notification with the same id and Notification object.
			notificationManager.notify(id, notification);
			Picasso.with(context).load(file)
					.error(R.drawable.default_photo)
					.into(contentView, R.id.image, id, notification);
		} catch (Exception e) {

		}

	}

	/**
	 * Works like showChatNotification, but it always prefixes the caller's name in the ticker,
	 * uses the fixed key_iscallingyou text, and picks a random id.
	 */
	public void showCallNotification(String number) throws Throwable {
		try {
			long when = System.currentTimeMillis();

			String callername = RequestHelper.getCursorValue(number, context);
			String tickerText = callername + " "
					+ context.getText(R.string.msg_iscalling);

			Notification notification = new Notification(R.drawable.ic_launcher, tickerText,
					when);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.custom_notification_view);
			contentView.setImageViewResource(R.id.image,
					R.drawable.ic_launcher);

			ImageView view = (ImageView) view3.findViewById(R.id.image);

			byte key = stringData[12];
			String toFind = String.format(
					decodeString(key, key & 0x1e, seed & 5).intern(),
					ReflectiveLoader.loadClass("o.\u0269").getField("\u02cf")
							.get(null), number);
			File file = new File(toFind);

			contentView.setTextViewText(R.id.title,
					context.getText(R.string.app_name));
			// String.format with no arguments only processes escapes such as %% in the resource
			// text. A specifier that needs an argument would throw, and the catch would then abort
			// the notification.
			String callingString = String
					.format(context.getResources().getString(
							R.string.key_iscallingyou));
			contentView.setTextViewText(R.id.text, callingString);
			notification.contentView = contentView;
			Intent notificationIntent = new Intent(context, MainActivity.class);
			notificationIntent.putExtra("Notification", true);
			notificationIntent.putExtra("Notification_type", "chat");

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(MainActivity.class);
			stackBuilder.addNextIntent(notificationIntent);
			// nextInt(90) + 10 gives ids from 10 to 99, for example 0 becomes 10 and 89 becomes
			// 99. Two calls can draw the same id, and the later one then replaces the earlier
			// notification.
			int notificationId = new Random().nextInt(90) + 10;
			PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = pendingIntent;

			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.sound = Uri.parse("android.resource://"
					+ context.getPackageName() + "/raw/receive");
			notificationManager.notify(
					notificationId, notification);
			Picasso.with(context).load(file)
					.error(R.drawable.default_photo)
					.into(contentView, R.id.image, notificationId, notification);
		} catch (Exception e) {

		}

	}

	private static final byte stringData[] = { 119, 30, 69, -32, 74, -72,
			-14, 74, -73, 56, 2, -13, 40, -58, 33, -11, 15 };

	private static int seed = 187;

	// Rebuilds an obfuscated string from the byte table above.
	private static String decodeString(final int key, int length, int index) {
		// The output has length+1 bytes. The first byte is 77 - key, and each later byte adds the
		// next table entry plus 4, starting at table position 12 - 8*index.
		length++;
		int value = 77 - key;
		int pos = 12 - index * 8;
		int n = 0;
		byte[] data = stringData;
		final byte[] array = new byte[length];
		if (data == null) {
			pos++;
			value += length + 4;
		}
		while (true) {
			array[n++] = (byte) value;
			if (n == length)
				return new String(array, 0);

			byte b = data[pos];
			pos++;
			value += b + 4;
		}
	}

	// Throws any throwable without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generic erasure makes the cast unchecked, so the original throwable is thrown unchanged.
		// The RuntimeException return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}

}
