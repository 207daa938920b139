/*
 * Receives chat payloads that are base64-encoded and then URL-encoded JSON arrays, and routes each
 * one by the message type in its first element. Media, edit, delete, status, call, call-control
 * and image-download types each take their own path. Most paths first ask the reflected
 * serviceProxy object whether the sender is known and then consult isBlocked. They then pass the
 * message on through further reflected calls, update the shared maps and unread counts on
 * MainActivity via storeMessageText and incrementUnread, and refresh any open ChatActivity.
 * getInstance must run first, since it sets the static prefs, lastSyncId and serviceProxy that the
 * other methods read; background work runs in ServerRequestTask, ImageDownloadTask and a
 * single-thread scheduler.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telsavik.telsavik.ChatActivity;
import com.telsavik.telsavik.MainActivity;
import com.telsavik.telsavik.R;
import com.telsavik.telsavik.VideoActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single instance is kept in the static field instance. The state below mixes per-instance
 * fields with static ones that every instance shares, such as prefs, lastSyncId and serviceProxy.
 */
public class ChatMessageHandler {

	/**
	 * Holds the body decoded by the second-type and edit branches of handleIncomingMessage. It is
	 * overwritten per message, so its value only holds for the call that set it.
	 */
	String mediaUrl;
	/**
	 * Set by getInstance on its first call and returned after that; the Context passed on later
	 * calls is ignored.
	 */
	static ChatMessageHandler instance=null;
	/**
	 * Assigned only in getInstance. sendChatRequest reads it directly, so calling sendChatRequest
	 * before getInstance leaves it null.
	 */
	static SharedPreferences prefs;
	/**
	 * Sync marker, -1 when absent from preferences. It is loaded by getInstance, reloaded by
	 * startServerSync, and sent as a string in reflected records, chat items, ServerRequestTask
	 * and PostRequest.
	 */
	static long lastSyncId=-1;
	/**
	 * Sent as form values by ServerRequestTask; startServerSync resets both to 0 before each
	 * request.
	 */
	double latitude=0.0,longitude=0.0;
	/**
	 * Read from preferences by startServerSync and posted by ServerRequestTask.
	 */
	String authToken;
	/**
	 * Captured by startServerSync. ServerRequestTask uses it for its toasts, and ImageDownloadTask
	 * uses it for its refresh broadcast, which it skips while this is null.
	 */
	MainActivity activity;
	/**
	 * Contact id posted by ServerRequestTask; startServerSync sets it just before the task starts.
	 */
	private String senderId;
	/**
	 * Object returned by the reflected static factory in getInstance. Every later reflected
	 * instance call in this class uses it as the receiver, so it must be set before
	 * handleIncomingMessage and the other lookups run.
	 */
	static Object serviceProxy;
	String tag = ChatMessageHandler.class.getSimpleName();
	/**
	 * Compared against the sender id to choose between two argument sets for the reflected record
	 * call; with the initial -1, no parsed id from a real sender matches.
	 */
	long activePeerId = -1L;
	Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Byte table read by decodeString. The constants used for preference names, message types and
     * intent extras come out of it through decodeString calls with fixed arguments.
     */
    private static final byte[] encodedBytes = new byte[]{108,43,-83,29,10,-2,-6,1,-59,-13,-2,70,-2,-2,-75,74,-27,11,-9,6,-2,-14,-4,9,-2,-64,51,10,-4,-53,-8,-2,-2,-7,67,-13,11,-70,-5,31,1,-13,-27,34,-5,-32,-5,-4,-16,11,11,-19,-7,-8,6,1,-15,10,-10,-4,-16,11,-11,-7,10,-26,0,-2,2,-14,4,-4,6,-10,12,-2,-20,4,-4,10,-25,17,-4,4,10,-8,-1,-7,-1,-4,-16,11,-38,17,10,-10,9,-5,4,-7,-9,-7,8,-50,42,-4,-6,3,-9,13,-10,-1,-7,-1,5,8,-9,-8,-8,0,6,-10,12,-2,-20,4,-4,3,-9,17,-23,8,2,-14,4,-4,12,3,-9,17,-23,21,-15,-7,-1,8,2,10,-9,-15,3,6,-1,10,-2,-6,1,-59,-13,-2,73,-27,11,-9,6,-2,-14,3,-9,17,-72,51,10,-4,-64,48,15,0,-13,-4,0,11,-70,-5,21,-25,22,-4,13,-6,0,-5,-11,1,2,-8,-26,14,32,0,15,-13,4,-3,-2,-51,40,-4,13,-13,2,-14,4,-4,-65,73,-17,17,-4,-16,11,-11,-7,-41,-26,76,-3,7,-15,-7,-1,8,-4,-10,12,-2,-20,4,-4,76,-70,-12,76,-71,58,4,-11,42,-56,35,-9,17,-16,12,-2,-12,4,-3,-39,-7,-9,16,-13,1,-8,18,-11,19,-23,-53,60,-13,11,-9,-59,35,31,-4,-11,3,-9,3,-9,17,-23,21,-9,-8,-8,0,3,-9,17,-9,-10,12,-2,-20,4,-4};
    /**
     * Fixed value mixed into several decodeString arguments, for example keyOffset | 0x2c.
     */
    private static int keyOffset = 19;

    // Decodes a string from the encoded byte table
    private static String decodeString(int j, int n, int n2) {
        int i = 0;
        byte[] array = encodedBytes;
        // Output length is 74 - j and the first character is 118 - n. Each following character
        // adds the next table byte plus 2, reading from index n2 + 5 upward. For example, j = 70
        // would yield four characters, using table bytes n2 + 5 through n2 + 7.
        int length = 74 - j;
        int index = n2 + 4;
        int key = 118 - n;
        byte[] ret = new byte[length];
        int last = length - 1;
        if (array == null) {
            key = last + index + 2;
        }
        while (true) {
            ret[i] = (byte) key;
            // The post-increment compares the old value of i, so the loop stores exactly length
            // bytes before returning.
            if (i++ == last) {
                // The String(byte[], int hibyte) constructor maps each byte to a char whose high
                // byte is 0, so negative bytes become values from 128 to 255. intern returns the
                // pooled instance for repeated calls.
                return new String(ret, 0).intern();
            }
            index++;
            key = key + array[index] + 2;
        }
    }
    /**
     * Declared to return RuntimeException so callers can write throw sneakyThrow(t). The unchecked
     * cast to T lets any Throwable, checked or not, leave a method that does not declare it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
	public static ChatMessageHandler getInstance(Context context) {
		try {
			// Only the first call builds the instance and loads prefs, lastSyncId and
			// serviceProxy; later calls return the stored instance directly.
			if(instance==null){
				instance=new ChatMessageHandler(context);
				prefs=context.getSharedPreferences(decodeString(encodedBytes[34]+1,-encodedBytes[223],242), Context.MODE_PRIVATE);
				// Defaults to -1 when the preference key is missing.
				lastSyncId=prefs.getLong(decodeString(encodedBytes[11]-1,-encodedBytes[29],104),-1);

	            Object[] args = new Object[]{context};
	            try {
	                // Loads a class through ReflectiveLoader and invokes its static method with
	                // the Context; the returned object becomes serviceProxy.
	                Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                Method method = cls.getMethod("\u02ca",Context.class);
	                serviceProxy=  method.invoke(null,args);
	            } catch (Throwable e) {
	               // Unwraps InvocationTargetException so the callee's own exception surfaces. For
	               // exceptions that carry no cause, such as a missing method, getCause is null,
	               // and throw null raises NullPointerException instead.
	               throw e.getCause();
	            }
			}

			return instance;
		} catch (Throwable t) {
			// Rethrows whatever reached here unchanged, without wrapping it.
			throw sneakyThrow(t);
		}
	}
   Context context;
	/**
	 * Only stores the context; the static state is filled in by getInstance.
	 */
	public ChatMessageHandler (Context context) {
		this.context = context;
	}

    public void handleIncomingMessage(String presenceId, String time, String encodedMessage) {
		try {
			// Both ids must be present. time is only checked for null, while the timestamp used
			// below comes from the payload.
			if(presenceId == null || time == null ) {
				return;
			}
			try {

	            // The payload is base64 text that, once decoded, is URL-encoded JSON. The same
	            // two-step decode applies to the second array element in the branches below.
	            String rawMessageString = Uri.decode(RequestHelper.decodeBase64(encodedMessage));
				JSONArray chatData = new JSONArray(rawMessageString);
				// Element 0 holds the metadata and element 1 the body; shorter arrays are ignored
				// without any notice.
				if(chatData.length() >= 2) {
					// The metadata has the form type__hash__time with an optional fourth part. For
					// example, a header of a__b__c gives type a, hash b and time c.
					String[] metaData = ((String)chatData.get(0)).split("__");
					if(metaData.length >= 3) {

						String messageType = metaData[0];
						String messageIdHash = metaData[1];
						String messageTime = metaData[2];
						// These three content types are the ones that storeMessageText and
						// showNewMessage label with the video, voice and image resources, and that
						// buildMediaPath files into separate directories.
						if(messageType.equals(decodeString(62,encodedBytes[66],encodedBytes[66]|0xDF)) || messageType.equals(decodeString(62,encodedBytes[66],encodedBytes[66]|0x6F))  || messageType.equals(decodeString(62,encodedBytes[109],encodedBytes[109]|0x32))) {

							if(metaData.length>= 3) {
	                            String encodedMessagePart = (String) chatData.get(1);
	                            String mediaText =  Uri.decode(RequestHelper.decodeBase64(encodedMessagePart));
	                            // presenceId must parse as a long. A NumberFormatException here is
	                            // caught by the outer catch, and the message is dropped.
	                            Object[] args = new Object[]{Long.parseLong(presenceId),messageIdHash};

	                            Cursor messageTableCursor=null;
	                            try {
	                                Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                                Method method = cls.getMethod("\u02ca", long.class, String.class);
	                                // Lookup keyed by sender and hash; its row count decides below
	                                // whether this message was already handled.
	                                messageTableCursor = (Cursor) method.invoke(serviceProxy,args);
	                            } catch (Throwable e) {
	                                throw e.getCause();
	                            }

	                            if(messageTableCursor != null) {
	                                boolean contactIsInChatTable = false;
	                                try {
	                                    Object[] args2 = new Object[]{presenceId};
	                                    Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                                    Method method = cls.getMethod("\u02ca", String.class);
	                                    // The Boolean result gates every later step of this
	                                    // branch.
	                                    contactIsInChatTable = (Boolean) method.invoke(serviceProxy,args2);
	                                } catch (Throwable e) {
	                                    throw e.getCause();
	                                }

	                                // Only messages not stored yet are handled
	                                if (contactIsInChatTable && !isBlocked(presenceId) && messageTableCursor.getCount() == 0) {

	                                    // The notification is raised before the record call, so a
	                                    // failure in a later step still leaves the user notified.
	                                    showNewMessage(presenceId, messageType, "");

	                                    // The two arms differ only in the seventh argument: one
	                                    // constant when the sender's chat is the active peer,
	                                    // another otherwise.
	                                    if(activePeerId == Long.parseLong(presenceId)) {
	                                        Object[] args3 = new Object[]{messageIdHash, presenceId, String.valueOf(lastSyncId), mediaText, messageType,
	                                                ReflectiveLoader.loadClass("o.\u0269").getField("\u0674").get(null), decodeString(encodedBytes[160], encodedBytes[11], 122),
	                                                Long.parseLong(presenceId), messageTime, mediaText, ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null),
	                                                decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[11], 122)};
	                                        try {
	                                            Class<?> cls2 = ReflectiveLoader.loadClass("o.\ufef3");
	                                            // Fourteen-parameter overload. The argument order
	                                            // must match this type list exactly, with the sender
	                                            // id as the only long.
	                                            Method method2 = cls2.getMethod("\u02ca",String.class, String.class,String.class, String.class, String.class, String.class, String.class,long.class, String.class, String.class, String.class, String.class, String.class, String.class);
	                                            method2.invoke(serviceProxy,args3);
	                                        } catch (Throwable e) {
	                                            throw e.getCause();
	                                        }
	                                    } else {
	                                        Object[] args3 = new Object[]{messageIdHash, presenceId, String.valueOf(lastSyncId), mediaText, messageType,
	                                                ReflectiveLoader.loadClass("o.\u0269").getField("\u0674").get(null), decodeString(encodedBytes[160], encodedBytes[160] - 4, 122),
	                                                Long.parseLong(presenceId), messageTime, mediaText, ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null),
	                                                decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[11], 122)};
	                                        try {
	                                            Class<?> cls2 = ReflectiveLoader.loadClass("o.\ufef3");
	                                            Method method2 = cls2.getMethod("\u02ca",String.class, String.class,String.class, String.class, String.class, String.class, String.class,long.class, String.class, String.class, String.class, String.class, String.class, String.class);
	                                            method2.invoke(serviceProxy,args3);
	                                        } catch (Throwable e) {
	                                            throw e.getCause();
	                                        }
	                                    }

	                                    // Passes the still-encoded body part. storeMessageText
	                                    // replaces it with a localized label for these three
	                                    // types, so the raw value never reaches the maps.
	                                    storeMessageText(presenceId, messageType, encodedMessagePart, messageTime);
	                                    incrementUnread(presenceId);

	                                    // Re-reads the same preference file that getInstance
	                                    // opened, rather than using the static prefs.
	                                    SharedPreferences sharedPreferences = context.getSharedPreferences(decodeString(encodedBytes[34]+1,-encodedBytes[223],242), Context.MODE_PRIVATE);
	                                    String authKey;
	                                    try {
	                                        Object[] args4 = new Object[]{decodeString(encodedBytes[34],46,255), null};
	                                        Class<?> prefsClass = Class.forName("android.content.SharedPreferences");
	                                        Method getString = prefsClass.getMethod("getString", Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)), Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)));
	                                        // getString is reached through reflection with a key
	                                        // and a null default, so authKey is null when the key
	                                        // is absent.
	                                        authKey = (String) getString.invoke(sharedPreferences, args4);
	                                    } catch (Throwable e) {
	                                        throw e.getCause();
	                                    }
	                                    // The stored id as a string, "-1" when absent.
	                                    String userId = String.valueOf(sharedPreferences.getLong(decodeString(encodedBytes[11]-1,-encodedBytes[29],104),-1L));

	                                    // Receives the decoded body twice, as the first two
	                                    // arguments, and the type twice; its constructor is the
	                                    // only call made here.
	                                    new MediaDownloader(mediaText, mediaText, userId, presenceId, messageIdHash,
	                                            messageType, authKey, messageTime, messageType);

	                                    // The UI item is added only while a ChatActivity instance
	                                    // exists; getInstance is re-read for each use rather than
	                                    // cached.
	                                    if (ChatActivity.getInstance() != null) {

	                                        ChatMessageItem chatMsgItem = new ChatMessageItem(ChatActivity.getInstance(), messageIdHash, mediaText, DeviceInfo.formatInZone(messageTime),
	                                                true, DeviceInfo.formatLocal(messageTime), messageType, presenceId, String.valueOf(ChatMessageHandler.lastSyncId),
	                                                decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[11], 122), mediaText, Long.parseLong(presenceId));
	                                        ChatActivity.getInstance().addMessageItem(chatMsgItem, "", "");
	                                    }

	                                    // Sent last, after the message has been recorded, counted
	                                    // and shown.
	                                    showStatusNotice(presenceId, messageIdHash);
	                                }
	                                // Reached on both outcomes of the gate above.
	                                messageTableCursor.close();
	                            }
	                        }
						} else if(messageType.equals(decodeString(keyOffset | 0x2c, keyOffset, 285))) {
							// The body is kept in the shared mediaUrl field and decoded in place,
							// base64 first and then URL decoding.
							mediaUrl = (String) chatData.get(1);
							mediaUrl = RequestHelper.decodeBase64(mediaUrl);
							mediaUrl = Uri.decode(mediaUrl);

	                        boolean contactIsInChatTable = false;
	                        try {
	                            Object[] paramArr = new Object[]{presenceId};
	                            Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                            Method method = cls.getMethod("\u02ca", String.class);
	                            contactIsInChatTable = (Boolean) method.invoke(serviceProxy, paramArr);
	                        } catch (Throwable e) {
	                            throw e.getCause();
	                        }

							if(contactIsInChatTable && !isBlocked(presenceId)) {
								// The looked-up cursor is only closed again
								try {
									// Any failure of this lookup is swallowed by the surrounding
									// catch, so processing of the message continues.
									Object[] args = new Object[]{Long.parseLong(presenceId),messageIdHash};
									Cursor cursor = null;
									try {
			                            Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
			                            Method method = cls.getMethod("\u02ca",long.class,String.class);
			                            cursor = (Cursor) method.invoke(serviceProxy,args);
			                        } catch (Throwable e) {
			                            throw e.getCause();
			                        }
									if(cursor != null) {
										cursor.close();
									}
								} catch (Exception e) {
								}

								try {
									showNewMessage(presenceId, messageType, mediaUrl);

									// Same active-peer choice as the media branch, but the
									// constants used for the seventh argument are swapped between
									// the two arms.
									if(activePeerId == Long.parseLong(presenceId)) {
	                                    // The tenth argument is null here, where the media branch
	                                    // passes the body text; the last argument also differs
	                                    // from the media branch.
	                                    Object[] args3 = new Object[]{messageIdHash, presenceId, String.valueOf(lastSyncId), mediaUrl, decodeString(keyOffset | 0x2c, keyOffset, 285),
	                                            ReflectiveLoader.loadClass("o.\u0269").getField("\u0674").get(null), decodeString(encodedBytes[160], encodedBytes[160] - 4, 122),
	                                            Long.parseLong(presenceId), messageTime, null, ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null),
	                                            decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[160] - 4, 122)};
	                                    try {
	                                        Class<?> cls2 = ReflectiveLoader.loadClass("o.\ufef3");
	                                        Method method2 = cls2.getMethod("\u02ca",String.class, String.class,String.class, String.class, String.class, String.class, String.class,long.class, String.class, String.class, String.class, String.class, String.class, String.class);
	                                        method2.invoke(serviceProxy,args3);
	                                    } catch (Throwable e) {
	                                        throw e.getCause();
	                                    }
									} else {
	                                    Object[] args3 = new Object[]{messageIdHash, presenceId, String.valueOf(lastSyncId), mediaUrl, decodeString(keyOffset | 0x2c, keyOffset, 285),
	                                            ReflectiveLoader.loadClass("o.\u0269").getField("\u0674").get(null), decodeString(encodedBytes[160], encodedBytes[11], 122),
	                                            Long.parseLong(presenceId), messageTime, null, ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null),
	                                            decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[11], 122), decodeString(encodedBytes[160], encodedBytes[160] - 4, 122)};
	                                    try {
	                                        Class<?> cls2 = ReflectiveLoader.loadClass("o.\ufef3");
	                                        Method method2 = cls2.getMethod("\u02ca",String.class, String.class,String.class, String.class, String.class, String.class, String.class,long.class, String.class, String.class, String.class, String.class, String.class, String.class);
	                                        method2.invoke(serviceProxy,args3);
	                                    } catch (Throwable e) {
	                                        throw e.getCause();
	                                    }
									}
									// The decoded text goes to the maps as it is, since
									// storeMessageText only relabels other types.
									storeMessageText(presenceId,messageType,mediaUrl,messageTime);
									incrementUnread(presenceId);
									if(ChatActivity.getInstance() != null) {
	                                    ChatMessageItem chatMsgItem = new ChatMessageItem(ChatActivity.getInstance(),messageIdHash,mediaUrl,DeviceInfo.formatInZone(messageTime),
	                                            true,DeviceInfo.formatLocal(messageTime),decodeString(keyOffset | 0x2c, keyOffset, 285),
	                                            presenceId,String.valueOf(lastSyncId),decodeString(encodedBytes[160],encodedBytes[11],122),decodeString(encodedBytes[160],encodedBytes[11],122),decodeString(encodedBytes[160],encodedBytes[11],122),decodeString(encodedBytes[160],encodedBytes[11],122),Long.parseLong(presenceId));
	                                    ChatActivity.getInstance().addMessageItem(chatMsgItem,"","");
									}

	                                // Runs inside the try, so the status notice is skipped if any
	                                // earlier step throws.
	                                showStatusNotice(presenceId,messageIdHash);
								} catch (Exception e) {
								}
							}
						} else if(messageType.equals(decodeString(-encodedBytes[243],encodedBytes[81],encodedBytes[81]|0xCC))) {
	                        boolean contactIsInChatTable = false;
	                        try {
	                            Object[] paramArr = new Object[]{presenceId};
	                            Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                            Method method = cls.getMethod("\u02ca", String.class);
	                            contactIsInChatTable = (Boolean) method.invoke(serviceProxy, paramArr);
	                        } catch (Throwable e) {
	                            throw e.getCause();
	                        }
							// Same gate as in the other branches; an unknown or blocked sender
							// leaves the edit unapplied.
							if(contactIsInChatTable && !isBlocked(presenceId)) {
								mediaUrl = (String)chatData.get(1);
		                        mediaUrl = RequestHelper.decodeBase64(mediaUrl);
		                        mediaUrl = Uri.decode(mediaUrl);
		                        String messageText = mediaUrl;
		                        // Passes the new text as conType. The two trailing constants
		                        // appear in the opposite order in the delete branch.
		                        // notifyChatMessage deletes a stored media file only when its last
		                        // argument equals the constant passed here as sendTag.
		                        notifyChatMessage(presenceId, messageIdHash,messageText, decodeString(encodedBytes[160],encodedBytes[160] - 4,122),
	                                    decodeString(encodedBytes[160], encodedBytes[11], 122));
								storeMessageText(presenceId,messageType,mediaUrl,messageTime);
							}
						} else if(messageType.equals(decodeString(-encodedBytes[243],encodedBytes[265],encodedBytes[265]|0x80))) {
	                        boolean contactIsInChatTable = false;
	                        try {
	                            Object[] paramArr = new Object[]{presenceId};
	                            Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                            Method method = cls.getMethod("\u02ca", String.class);
	                            contactIsInChatTable = (Boolean) method.invoke(serviceProxy, paramArr);
	                        } catch (Throwable e) {
	                            throw e.getCause();
	                        }
							if(contactIsInChatTable && !isBlocked(presenceId)) {
								// A fourth metadata part makes the branch return before notifying
								// or storing, so only three-part deletes are applied.
								if(metaData.length >= 4) {
									String messageText = metaData[3];
									return;
								}
								// Here the last argument is the constant that notifyChatMessage
								// checks, so a deleted media message also loses its local file,
								// except for the type excluded there.
								notifyChatMessage(presenceId, messageIdHash, "", decodeString(encodedBytes[160],encodedBytes[11],122),
	                                    decodeString(encodedBytes[160], encodedBytes[160] - 4, 122));
								// Stores an empty string, which storeMessageText replaces with the
								// deleted-message label.
								storeMessageText(presenceId,messageType,"",messageTime);
							}
						} else if (messageType.equals(decodeString(encodedBytes[11],encodedBytes[265],encodedBytes[0]))) {
							// The status value comes from a static field of a reflectively loaded
							// class and is passed as the status of the referenced message.
							forwardToChatActivity(presenceId,messageIdHash,(String) ReflectiveLoader.loadClass("o.\u0269").getField("\ufe73").get(null));
						} else if (messageType != null && (messageType.equals("mycall") || messageType.equals("myvidcall")))  {
							// For call messages, element 1 is the caller's peer string, used raw
							// without the base64 step.
							String myPeerIdStr = (String) chatData.get(1);

	                        Object[] paramArr = new Object[]{presenceId};
	                        boolean contactIsInChatTable = false;
	                        try {
	                            Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                            Method method = cls.getMethod("\u02ca",String.class);
	                            contactIsInChatTable = (Boolean) method.invoke(serviceProxy,paramArr);
	                        } catch (Throwable e) {
	                            throw e.getCause();
	                        }
							if(contactIsInChatTable) {
								if(!isBlocked(presenceId)) {
									// Calls are only handled while MainActivity.showBadges is
									// true. MainActivity.getInstance must be non-null here, or the
									// outer catch drops the message.
									if(MainActivity.getInstance().showBadges) {
										// An already running VideoActivity gets the request passed
										// through the service instead of a second activity being
										// started.
										if(VideoActivity.getInstance() != null && VideoActivity.getInstance().started) {
											MainActivity.getInstance().sendMessageToService(1,RequestHelper.buildDeviceUrl(myPeerIdStr,presenceId));
											return;
										}
										Intent videoCallIntent = new Intent(context,VideoActivity.class);
										// FLAG_ACTIVITY_NEW_TASK is required when starting an
										// activity from a context that is not an Activity.
										videoCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										videoCallIntent.putExtra(decodeString(-encodedBytes[214],encodedBytes[107],encodedBytes[107]|0xF4),myPeerIdStr);
										videoCallIntent.putExtra(decodeString(encodedBytes[34]-1,encodedBytes[109],97),true);
	                                    videoCallIntent.putExtra(decodeString(encodedBytes[34]+1,encodedBytes[7],54),presenceId);
	                                    String userNameKey = decodeString(encodedBytes[34]-1,encodedBytes[7],84);
	                                    String userName;
	                                    try {
	                                        Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                                        Method method = cls.getMethod("\u02cb",String.class);
	                                        // The name comes from a different reflected method
	                                        // than the contact check, but it uses the same
	                                        // single-argument array.
	                                        userName = (String) method.invoke(serviceProxy,paramArr);
	                                    } catch (Throwable e) {
	                                        throw e.getCause();
	                                    }
	                                    videoCallIntent.putExtra(userNameKey, userName);
										videoCallIntent.putExtra(decodeString(encodedBytes[34],encodedBytes[176],keyOffset|0x48),decodeString(encodedBytes[160],encodedBytes[11],122));
										context.startActivity(videoCallIntent);
									}
								}
							}

						} else if(messageType != null && messageType.equals(decodeString(encodedBytes[11]-1,encodedBytes[23],-encodedBytes[8]))) {
							// When VideoActivity.getInstance returns null, the
							// NullPointerException is swallowed by the outer catch and the message
							// has no effect.
							VideoActivity.getInstance().enableControls();
						} else if(messageType != null && messageType.equals(decodeString(encodedBytes[11]-1,encodedBytes[23],142))) {
							// The three end types all close the call; the last one also shows a
							// busy notice.
							VideoActivity.getInstance().endCall(true);
						} else if(messageType != null && messageType.equals(decodeString(encodedBytes[34]+1,encodedBytes[23],encodedBytes[23]|0x46))) {
							VideoActivity.getInstance().endCall(true);
	                    } else if(messageType != null && messageType.equals(decodeString(encodedBytes[34]+1,encodedBytes[23],encodedBytes[15]))) {
							VideoActivity.getInstance().endCall(true);
							Toast.makeText(context,R.string.msg_busycall,Toast.LENGTH_SHORT).show();
						}   else if(messageType != null && messageType.equals("fq")) {
	                        // The URL and local path templates both take the sender id; the path
	                        // template also gets a static directory field from a reflected class.
	                        String imageUrl = String.format(decodeString(encodedBytes[66],encodedBytes[197],148),presenceId);
	                        String imagePath = String.format(decodeString(-encodedBytes[214],-encodedBytes[214]|0x10,234),ReflectiveLoader.loadClass("o.\u0269").getField("\u02cf").get(null),presenceId);
	                        ImageDownloadTask imageDownloadTask = new ImageDownloadTask();
	                        // A two-element argument array is created through Array.newInstance
	                        // and cast to String[]. Index 0 is the source URL and index 1 the
	                        // target file.
	                        String[] taskArgs = (String[]) Array.newInstance(Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)), 2);
	                        taskArgs[0] = imageUrl;
	                        taskArgs[1] = imagePath;
	                        imageDownloadTask.execute(taskArgs);
	                        // startServerSync also sets activity, which
	                        // ImageDownloadTask.onPostExecute checks before broadcasting.
	                        startServerSync(presenceId);
	                    }
					}
				}
			} catch(Exception ex) {

	         }
		} catch (Throwable t) {
			// Inner Exceptions are swallowed by the catch above. Only Errors and other
			// non-Exception throwables, including those unwrapped from reflected calls, reach this
			// rethrow.
			throw sneakyThrow(t);
		}

	}

    /**
     * Answers from the row returned by a reflected lookup keyed by the parsed contact id, and
     * answers false when that lookup returns no rows.
     */
    public boolean isBlocked(String contact) throws Throwable{
		try{
            Object[] paramArr = new Object[]{Long.parseLong(contact)};
            Cursor cursor = null;  try {
                Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
                Method method = cls.getMethod("\u02bd",long.class);
                cursor = (Cursor)method.invoke(serviceProxy,paramArr);
            } catch (Throwable e) {
                throw e.getCause();
            }
			// Zero rows returns false directly; otherwise only the first row is read.
			if(cursor.getCount() == 0) {
				return false;
			}
			cursor.moveToFirst();
			String isBlocked = cursor.getString(cursor.getColumnIndex("isblocked"));
            cursor.close();

            // The contact counts as blocked only when the column equals this one constant, and any
            // other value means not blocked. A null column value makes equals throw and lands in
            // the catch.
            if(isBlocked.equals(decodeString(encodedBytes[160],encodedBytes[160] - 4,122))) {
				return true;
			}
			return false;

		}catch(Exception e) {
			// Lookup failures are treated as blocked
			return true;
		}
	}
	/**
	 * Builds a nested URL from the five values and hands it to the service as message code 1.
	 * Failures, including a missing MainActivity, are ignored.
	 */
	public void showNotification(String peerId,String key,String messageString,String refreshMsgs,String sdDate) {
		try {
			String url = RequestHelper.buildNestedUrl(peerId,key,messageString,refreshMsgs,sdDate);
			MainActivity.getInstance().sendMessageToService(1,url);


		} catch(Exception ex) {

		}
	}
	/**
	 * Same delivery as showNotification, with a URL built from the sender and the message hash. It
	 * is called last in the media and second-type branches of handleIncomingMessage.
	 */
	public void showStatusNotice(String presenceId,String messageId) {
		try {
			String url = RequestHelper.buildTagUrl(presenceId,messageId);
			MainActivity.getInstance().sendMessageToService(1, url);

		} catch(Exception ex) {

		}
	}

	/**
	 * Fills the fields that ServerRequestTask reads from the enclosing instance, then starts it.
	 * The assignments must come before execute because doInBackground reads them on another
	 * thread.
	 */
	private void startServerSync(String peerId) throws Throwable{
		senderId = peerId;
		activity = MainActivity.getInstance();

		SharedPreferences sharedPreferences = context.getSharedPreferences(decodeString(encodedBytes[34]+1,-encodedBytes[223],242), Context.MODE_PRIVATE);
		latitude=longitude=0;
		// Reloads the marker so the request carries the latest stored value, not the one cached by
		// getInstance.
		lastSyncId = sharedPreferences.getLong(decodeString(encodedBytes[11]-1,-encodedBytes[29],104),-1);
		String authKeyName = decodeString(encodedBytes[34],46,255);
		try {
			Object[] args = new Object[]{authKeyName, null};
			Class<?> prefsClass = Class.forName("android.content.SharedPreferences");
			Method getString = prefsClass.getMethod("getString", Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)), Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)));
			authToken = (String) getString.invoke(sharedPreferences, args);
		} catch (Throwable e) {
			throw e.getCause();
		}

		// AsyncTask requires execute to be called from the main thread; onPostExecute then runs
		// there.
		new ServerRequestTask().execute(new Void[0]);
	}
	/**
	 * Applies an edit or delete to a message that is already known. The arguments are contact,
	 * message hash and new text (conType), then two constants passed on unchanged to the reflected
	 * update and to ChatActivity.updateMessageFields.
	 */
	public void notifyChatMessage(String contact,String msgRef,String conType,String sendTag,String content) throws Throwable {
		try {
	        Object[] paramArr = new Object[]{contact};

	        boolean contactIsInChatTable = false;
	        try {
	            Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	            Method method = cls.getMethod("\u02ca",String.class);
	            contactIsInChatTable = (Boolean) method.invoke(serviceProxy,paramArr);
	        } catch (Throwable e) {
	            throw e.getCause();
	        }
			if(contactIsInChatTable) {
				if(!isBlocked(contact)) {
	                // Trims the contact before parsing here.
	                Object[] args = new Object[]{Long.parseLong(contact.trim()),msgRef};
					Cursor cursor = null;  try {
	                    Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                    Method method = cls.getMethod("\u02ca",long.class,String.class);
	                    cursor = (Cursor) method.invoke(serviceProxy,args);
	                } catch (Throwable e) {
	                    throw e.getCause();
	                }
	                // Nothing is updated unless the message already exists; the stored file name
	                // and content type come from its first row.
	                if (cursor != null && cursor.getCount() != 0) {
						cursor.moveToFirst();
						String fn = cursor.getString(cursor.getColumnIndex("custom_message_id"));
						String cId = cursor.getString(cursor.getColumnIndex("content_type_id"));

	                    Object[] args2 = new Object[]{Long.parseLong(contact), msgRef, conType, cId, sendTag, content};
	                    try {
	                        Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                        // Six-parameter update that takes the stored content type alongside
	                        // the new values.
	                        Method method = cls.getMethod("\u02ca",long.class,String.class,String.class,String.class,String.class,String.class);
	                        method.invoke(serviceProxy,args2);
	                    } catch (Throwable e) {
	                        throw e.getCause();
	                    }

						// Deletes the local media file only when content matches the constant that
						// the delete branch of handleIncomingMessage passes, and never for the
						// type excluded here. buildMediaPath maps the stored type and file name to
						// the path.
						if (content.equals(decodeString(encodedBytes[160],encodedBytes[160] - 4,122)) && !cId.equals(decodeString(keyOffset | 0x2c, keyOffset, 285))) {
							File del = new File(buildMediaPath(null,fn,cId));
							del.delete();
						}
					}
					cursor.close();
					// The open chat screen is updated even when the lookup returned zero rows, as
					// long as the sender passed both checks.
					if(ChatActivity.getInstance() != null) {
						ChatActivity.getInstance().updateMessageFields(contact, msgRef, conType, sendTag, content);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Maps a content type to a file path under a hidden .Mychat directory on external storage,
	 * creating directories as needed. The three media types each get their own subdirectory, and
	 * any other type returns null.
	 */
	public String buildMediaPath(File absPath,String fileName,String cId) {

		File mychatDir = new File(Environment.getExternalStorageDirectory(),".Mychat");
		if(!mychatDir.exists()) {
			mychatDir.mkdirs();
		}

		// A null cId throws here, and the method has no catch for it.
		if(cId.equals(decodeString(62,encodedBytes[109],encodedBytes[109]|0x32))) {
			File imgDir = new File(mychatDir.getPath(),decodeString(keyOffset | 0x2c, keyOffset, 122));
			if(!imgDir.exists()) {
				imgDir.mkdirs();
			}

			return imgDir.getAbsolutePath()+"/"+fileName;
		} else if(cId.equals(decodeString(62,encodedBytes[66],encodedBytes[66]|0xDF))) {
			File vidDir = new File(mychatDir.getPath(),decodeString(keyOffset | 0x2c, keyOffset, 132));
			if(!vidDir.exists()) {
				vidDir.mkdirs();
			}

			String mediaPath = vidDir.getAbsolutePath()+"/"+fileName;
			File video = new File(mediaPath);

			// For the video type only, an existing source file is copied to the target path before
			// returning. Copy errors are ignored, and the path is still returned.
			if(absPath != null) {
                if(absPath.exists()) {
                    try {
                        FileChannel src = new FileInputStream(absPath).getChannel();
                        FileChannel dst = new FileOutputStream(video).getChannel();
                        // transferFrom copies up to src.size() bytes in one call, starting at
                        // position 0.
                        dst.transferFrom(src, 0, src.size());
                        src.close();
                        dst.close();
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }
                }
			}
			return mediaPath;
		} else if(cId.equals(decodeString(62,encodedBytes[66],encodedBytes[66]|0x6F))) {

			File voiceDir = new File(mychatDir.getPath(),decodeString(-encodedBytes[25],keyOffset,276));
			if(!voiceDir.exists()) {
				voiceDir.mkdirs();
			}
			return voiceDir.getAbsolutePath()+"/"+fileName;
		}
		return null;
	}
	/**
	 * timeLocal is used as the contact id. It is checked the same way as in notifyChatMessage
	 * before ChatActivity.updateMessageText receives the status.
	 */
	public void forwardToChatActivity(String timeLocal,String msgRef,String status) {
		try {
			try {
	            Object[] paramArr = new Object[]{timeLocal};
	            boolean contactIsInChatTable = false;
	            try {
	                Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                Method method = cls.getMethod("\u02ca",String.class);
	                contactIsInChatTable = (Boolean) method.invoke(serviceProxy,paramArr);
	            } catch (Throwable e) {
	                throw e.getCause();
	            }
				if(contactIsInChatTable) {
					if(!isBlocked(timeLocal)) {
						if(ChatActivity.getInstance() != null) {
							ChatActivity.getInstance().updateMessageText(timeLocal, msgRef, status);
						}
					}
				}
			} catch(Exception ex) {

			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	/**
	 * One worker thread shared by all instances, so delayed notifications run one at a time in
	 * schedule order.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

	 /**
	  * Runs a PushNotifyTask built with this handler after a fixed 5-second delay; nothing here
	  * cancels it.
	  */
	 public void scheduleDelayedNotify(long localTime,String refMsg,String notifyUrl, String timeSent) {
        PushNotifyTask pushNotifyTask = new PushNotifyTask(this,localTime,refMsg,notifyUrl, timeSent);
		scheduler.schedule(pushNotifyTask, 5, TimeUnit.SECONDS);
	}

	/**
	 * Posts a MessageNotifyTask to the UI thread. If MainActivity has no instance, the exception
	 * is ignored and nothing is posted.
	 */
	public static void postToMainThread(long localTime,String refMsg,String notifyUrl,String timeSent) {
		try {
			MainActivity.getInstance().runOnUiThread(new MessageNotifyTask(localTime,refMsg,notifyUrl, timeSent));
		}catch(Exception ex) {
		}
	}

	/**
	 * Non-static inner task. It reads senderId, authToken, latitude, longitude, lastSyncId,
	 * context and activity from the enclosing handler while it runs, so startServerSync sets them
	 * before executing it.
	 */
	class ServerRequestTask extends AsyncTask<Void,Void,Void> {
        /**
         * A separate byte table that shadows the outer one inside this class; only
         * decodeStringRequest reads it.
         */
        private static final byte[] encodedBytes = new byte[]{106, -110, 102, -68, 11, -1, -5, 2, -58, -12, -1, 71, -1, -1, -74, 75, -26, 12, -8, 7, -1, -13, -3, 10, -1, -63, 52, 11, -3, -52, -7, -1, -1, -6, 68, -12, 12, -69, -4, 35, -2, -36, 35, -6, -14, 7, -6, -22, 2, -2, -8, 12, -19, 9, -1, 3, 5, -7, 19, -12, 18, -1, 14, -8, -1, -6, -3, 14, -9, 2, -13, 9, -4, -16, 11, -1, 2, -15, 4, 4, -14, 18, -16, 13, -3, -15, 12, 0, -19, 1, 16, -12, 5, -2, -1};
        /**
         * Evaluates to 121 and is masked into several decodeStringRequest arguments; for example,
         * keyShift & 0xB4 gives 48.
         */
        private static int keyShift = 7 + 114;

        // Decodes a string from this task's encoded byte table
        private static String decodeStringRequest(int j, int n, int n2) {

            byte[] array = encodedBytes;
            int i = 0;
            int index = n2 + 4;
            // Produces n + 1 characters starting from j + 49. Each following character adds the
            // byte at index n2 + 4 onward, plus 1, so reading begins one index earlier than in the
            // outer decodeString. For n = 3 the loop reads three table bytes.
            int length = n + 1;
            int key = j + 49;
            byte[] ret = new byte[length];
            int last = length - 1;
            if (array == null) {
                index++;
                key = key + last + 1;
            }
            while (true) {
                ret[i] = (byte) key;
                // Unlike the outer decoder, the check comes before the increment, which still
                // yields exactly length characters.
                if (i == last) {
                    return new String(ret, 0).intern();
                }
                i++;
                byte b = array[index];
                index++;
                key = key + b + 1;
            }

        }
		/**
		 * Set by doInBackground on any Exception and read by onPostExecute on the main thread.
		 */
		boolean failed = false;
		String responseBody;
		List<NameValuePair> params;

		private ServerRequestTask() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The list is created here on the main thread before doInBackground fills it.
			params = new ArrayList<NameValuePair>();
			failed=false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			try {


				// Seven form fields: two constant values, the coordinates, the sync marker, the
				// sender id and the auth token, posted with AppUtils.postForm to a fixed endpoint
				// constant.
				params.add(new BasicNameValuePair(decodeStringRequest(keyShift&0xB4,-encodedBytes[33],85),decodeStringRequest(54,encodedBytes[56],62)));
				params.add(new BasicNameValuePair(decodeStringRequest(59,encodedBytes[78],encodedBytes[78]|0x28),String.valueOf(latitude)));
				params.add(new BasicNameValuePair(decodeStringRequest(59,encodedBytes[55],encodedBytes[55]|0x34),String.valueOf(longitude)));
				params.add(new BasicNameValuePair(decodeStringRequest(keyShift&0xB4,encodedBytes[78],-encodedBytes[8]),String.valueOf(lastSyncId)));
				params.add(new BasicNameValuePair(decodeStringRequest(keyShift&0xBE,encodedBytes[55],encodedBytes[55]|0x40),decodeStringRequest(encodedBytes[87],encodedBytes[87],-encodedBytes[8])));
				params.add(new BasicNameValuePair(decodeStringRequest(encodedBytes[34],encodedBytes[56],keyShift&0x1D4),senderId));
				params.add(new BasicNameValuePair(decodeStringRequest(66,encodedBytes[56],keyShift&0xB4),authToken));
				responseBody = AppUtils.postForm(context,decodeStringRequest(55,44,encodedBytes[87]), params);

			} catch (Exception e) {
				// Any Exception only sets the flag; its cause is discarded.
				failed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			try {
				super.onPostExecute(res);
				// A failed request shows a connectivity message through activity, which
				// startServerSync set.
				if(failed) {
					Toast.makeText(activity, R.string.msg_check_int, Toast.LENGTH_SHORT).show();
				} else {
					JSONObject response = null;
					try {
						response = new JSONObject(responseBody);
						// Proceeds only when the response's status number is exactly 1; other
						// values end with no toast and no update.
						if(response.getLong(decodeStringRequest(-encodedBytes[8],encodedBytes[7],encodedBytes[26 ]+1)) == 1) {
							// Only the first object of the response array is used.
							JSONObject contacts = response.getJSONArray(decodeStringRequest(50,encodedBytes[23],encodedBytes[11]-1)).getJSONObject(0);


	                        UserProfile userProfile = new UserProfile(contacts);
	                        long lResult = 0;

	                        try {
	                            Object[] args = new Object[]{userProfile,0};
	                            Class<?> cls = ReflectiveLoader.loadClass("o.\ufef3");
	                            Method method = cls.getMethod("\u02ca",UserProfile.class,int.class);
	                            // The reflected call receives the profile and 0 and returns a
	                            // Long. Only a positive result plays a sound and broadcasts a
	                            // refresh.
	                            lResult = (Long) method.invoke(serviceProxy,args);
	                        } catch (Throwable e) {
	                            throw e.getCause();
	                        }

							if(lResult > 0) {
								MainActivity.getInstance().playSound(1);
								ChatBroadcasts.broadcastRefresh(context);
							}
						}

					} catch (Exception e) {
						// Any parse or lookup failure, including a null responseBody or a missing
						// key, shows the response-error toast.
						Toast.makeText(activity,R.string.msg_err_response,Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Throwable t) {
				throw sneakyThrow(t);
			}
		}
	}

    /**
     * Reads two values from the static prefs, so getInstance must have run first. The image URL
     * and the account are URL-encoded before being passed, with constants, to a PostRequest.
     */
    public void sendChatRequest(String imgUrl, long localTime,String sendTag,String file_name) {
		try {
			String bAuthKey;
			try {
				Object[] args = new Object[]{decodeString(encodedBytes[34],46,255), null};
				Class<?> prefsClass = Class.forName("android.content.SharedPreferences");
				Method getString = prefsClass.getMethod("getString", Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)), Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)));
				bAuthKey = (String) getString.invoke(prefs, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			String bAccount;
			try {
				Object[] args = new Object[]{decodeString(encodedBytes[270]+1,(encodedBytes[270]+1)&0xE3,encodedBytes[104]), null};
				Class<?> prefsClass = Class.forName("android.content.SharedPreferences");
				Method getString = prefsClass.getMethod("getString", Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)), Class.forName(decodeString(encodedBytes[244],encodedBytes[74],261)));
				bAccount = (String) getString.invoke(prefs, args);
			} catch (Throwable e) {
				throw e.getCause();
			}
			// The PostRequest gets this handler wrapped in a NullLogSink; its constructor is the
			// only call made here.
			new PostRequest(String.valueOf(lastSyncId),String.valueOf(localTime),file_name,Uri.encode(imgUrl),sendTag,decodeString(encodedBytes[160],encodedBytes[11],122),decodeString(encodedBytes[39]-1,encodedBytes[197],encodedBytes[86]),bAuthKey,Uri.encode(bAccount),decodeString(encodedBytes[160],encodedBytes[11],122),new NullLogSink(this));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
    /**
     * refTime is the map key (the sender id when called from handleIncomingMessage) and sendTags
     * is the message time. The three media types, the edit type and the delete type get a
     * localized label instead of the given text.
     */
    public void storeMessageText(String refTime,String type,String messageText,String sendTags) {
		try {
            if(type.equals(decodeString(62,encodedBytes[66],encodedBytes[66]|0xDF))) {
                messageText = (MainActivity.getInstance().getString(R.string.key_video_msg));
            } else if (type.equals(decodeString(62,encodedBytes[66],encodedBytes[66]|0x6F))) {
                messageText = (MainActivity.getInstance().getString(R.string.key_voice_msg));
            } else if (type.equals(decodeString(62,encodedBytes[109],encodedBytes[109]|0x32))) {
                messageText = (MainActivity.getInstance().getString(R.string.key_image_msg));
            } else if (type.equals(decodeString(-encodedBytes[243],encodedBytes[81],encodedBytes[81]|0xCC))) {
                messageText = (MainActivity.getInstance().getString(R.string.key_edited_msg));
            } else if (type.equals(decodeString(-encodedBytes[243],encodedBytes[265],encodedBytes[265]|0x80))) {
                messageText = (MainActivity.getInstance().getString(R.string.key_deleted_msg));
            }

			// Each map is copied, changed and handed back through its setter rather than modified
			// in place.
			HashMap<String,String> roomMap = new HashMap<>(MainActivity.getInstance().roomMap);
			roomMap.put(refTime, messageText);
			MainActivity.getInstance().setRoomMap(roomMap);
			HashMap<String,String> userMap = new HashMap<>(MainActivity.getInstance().userMap);
			try {
				// Falls back to the raw time string when reformatting throws.
				userMap.put(refTime, DeviceInfo.reformatToTime(sendTags));
			}catch(Exception ex){
				userMap.put(refTime,sendTags);
			}

			MainActivity.getInstance().setUserMap(userMap);
			// A single broadcast, sent after both setters have run.
			ChatBroadcasts.broadcastRefresh(MainActivity.getInstance().getApplicationContext());


		} catch(Exception ex) {}
	}
    /**
     * Unread counts are stored as decimal strings keyed by sender. An existing "4" becomes "5",
     * and an absent key is seeded with a constant.
     */
    public void incrementUnread(String userTime) {
		try {
			HashMap<String,String> profileMap = new HashMap<>(MainActivity.getInstance().profileMap);
			if (profileMap.containsKey(userTime)) {
				// A non-numeric stored count throws NumberFormatException, which the catch
				// swallows, so neither the setter nor the broadcast runs.
				profileMap.put(userTime, String.valueOf((Integer.parseInt(profileMap.get(userTime)) + 1)));
			} else {
				profileMap.put(userTime, decodeString(encodedBytes[160],encodedBytes[160] - 4,122));
			}
			MainActivity.getInstance().setProfileMap(profileMap);
			ChatBroadcasts.broadcastRefresh(MainActivity.getInstance().getApplicationContext());

		} catch(Exception ex) {
		}

	}
    /**
     * Only an existing entry triggers the setter and the refresh broadcast; an absent key does
     * nothing.
     */
    public void clearUnread(String presenceId) {
		try {
			HashMap<String,String> profileMap = new HashMap<>(MainActivity.getInstance().profileMap);
			if(profileMap.containsKey(presenceId)) {
				profileMap.remove(presenceId);
				MainActivity.getInstance().setProfileMap(profileMap);
				ChatBroadcasts.broadcastRefresh(MainActivity.getInstance().getApplicationContext());

			}
		}catch(Exception ex) {

		}

	}
    /**
     * type 1 removes the contact from both maps, while 2 and 3 set the deleted or edited label in
     * roomMap. Any other type rewrites both maps unchanged and still broadcasts.
     */
    public void updateMessageMap(String presenceId,int type) {
		try {
			HashMap<String,String> roomMap = new HashMap<>(MainActivity.getInstance().roomMap);
			HashMap<String,String> userMap = new HashMap<>(MainActivity.getInstance().userMap);
			if(type == 1) {
				if(roomMap.containsKey(presenceId)) {
					roomMap.remove(presenceId);
				}
				if(userMap.containsKey(presenceId)) {
					userMap.remove(presenceId);
				}
			} else if (type == 2) {
				roomMap.put(presenceId, MainActivity.getInstance().getString(R.string.key_deleted_msg));
			} else if (type == 3) {
				roomMap.put(presenceId,MainActivity.getInstance().getString(R.string.key_edited_msg));
			}
			MainActivity.getInstance().setRoomMap(roomMap);
			MainActivity.getInstance().setUserMap(userMap);
			ChatBroadcasts.broadcastRefresh(MainActivity.getInstance().getApplicationContext());

		}catch(Exception e) {

		}


	}
    /**
     * Shows a system notification unless ChatActivity is open on this contact, in which case only
     * a sound plays.
     */
    public void showNewMessage(String userTime,String typeIf,String contentIf) throws Throwable{
		try {
			boolean showNotice = true;

			if(ChatActivity.getInstance() != null) {
				// Requires userTime to parse as a long; a failure drops to the catch, which plays
				// the sound.
				if(ChatActivity.getInstance().chatId == Long.parseLong(userTime)) {
					showNotice = false;
				}

			}

			if(showNotice) {
				Random random = new Random();
				// nextInt(90) gives 0 to 89, so the notification id falls between 10 and 99.
				int m = random.nextInt(100-10) + 10;
				// Media types replace the given content with a localized label. Other types keep
				// contentIf, which handleIncomingMessage passes as empty for media and as the body
				// for the second type.
				if(typeIf.equals(decodeString(62,encodedBytes[66],encodedBytes[66]|0xDF))) {
					contentIf = (MainActivity.getInstance().getString(R.string.key_video_msg));
				} else if (typeIf.equals(decodeString(62,encodedBytes[66],encodedBytes[66]|0x6F))) {
					contentIf = (MainActivity.getInstance().getString(R.string.key_voice_msg));
				} else if (typeIf.equals(decodeString(62,encodedBytes[109],encodedBytes[109]|0x32))) {
					contentIf =  (MainActivity.getInstance().getString(R.string.key_image_msg));
				}

				NotificationHelper mHelper = new NotificationHelper(MainActivity.getInstance().getApplicationContext());
				// Arguments are the contact, the text, the random id, the channel tag "chat",
				// true, and this handler's context.
				mHelper.showChatNotification(userTime, contentIf, m, "chat", true,context);
			} else {
				MainActivity.getInstance().playSound(1);
			}
		}catch(Exception ex) {
			// Any failure still gives audible feedback.
			MainActivity.getInstance().playSound(1);
		}
	}

    /**
     * Downloads an image, rounds it via AppUtils.toCircle and saves it as PNG. The background
     * result is a one-character marker string that onPostExecute compares to decide whether to
     * save.
     */
    class ImageDownloadTask extends AsyncTask<String,Bitmap,String> {
        private static final byte[] decodeKeys = new byte[]{6, 15, -121, 50};
        private static int decodeSeed = 231;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step completes.
         */
        Bitmap bitmap;
        String fileName;

        // Decodes the task's result markers from the key table
        private static String decodeStringImage(int j, int n, int j2 ) {
            // Length is j * 2 + 1 and the first character is n + 48. With j = 0, as in every call
            // here, the table is never read and the result depends only on n, so n = 0 and n = 1
            // give two distinct markers.
            int length = j * 2 + 1;
            int i = -1;
            int index = j2 + 4;
            byte[] array = decodeKeys;
            int key = n + 48;
            byte[] ret = new byte[length];
            int last = length - 1;
            if (array == null) {
                key = last + index;
            }
            while (true) {
                i++;
                index++;
                ret[i] = (byte) key;
                if (i == last) {
                    return new String(ret, 0);
                }
                key += array[index];
            }

        }

        @Override
        protected String doInBackground(String ... params) {
            try {
                String imageUrl = params[0];
                String newFileName = params[1];
                Bitmap mBitmap;
                BitmapFactory.Options options= new BitmapFactory.Options();
                // BitmapFactory treats sample sizes below 1 as 1, so the image is decoded at full
                // size.
                options.inSampleSize= 0;
                // The URL passes through HostSetting.rewrite before the connection opens; the
                // connection is only cast and read.
                InputStream isImageCall = ((HttpURLConnection) new URL(HostSetting.rewrite(imageUrl)).openConnection()).getInputStream();
                if(isImageCall == null) {
                    // Failure marker (n = 0); the success marker at the end uses n = 1.
                    return decodeStringImage(0,0,-1).intern();
                }
                mBitmap = BitmapFactory.decodeStream(isImageCall, null, options);
                if(mBitmap != null) {
                    bitmap = AppUtils.toCircle(mBitmap);
                }
                // bitmap stays null when decoding failed, which also yields the failure marker.
                if(bitmap == null) {
                    return decodeStringImage(0,0,-1).intern();
                }
                fileName = newFileName;
            } catch(Exception ex) {
                return decodeStringImage(0,0,-1).intern();
            }
            return decodeStringImage(0,1,-1).intern();
        }
        @Override
        protected void onPostExecute(String retVal) {

            try {
                // Only the success marker triggers saving. retVal is never null, because every
                // path of doInBackground returns a marker.
                if ((retVal.equals(decodeStringImage(0, 1, -1).intern()))) {

                    // fileName is the path built from the template in the fq branch of
                    // handleIncomingMessage.
                    AppUtils.saveBitmap(bitmap, fileName, Bitmap.CompressFormat.PNG);
                    // activity is the outer field set by startServerSync.
                    if (activity != null) {
                        ChatBroadcasts.broadcastRefresh(activity.getApplicationContext());
                    }
                }
            }catch (Exception e) {

            }

        }

    }
}
