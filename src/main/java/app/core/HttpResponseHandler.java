/*
 * Handles the HTTP response of one media download. On success it hands the body and media type to
 * the owner's save task. For media types equal to any of three decoded strings, it also records a
 * status for the message through reflection and starts the next fetch. On failure, for the same
 * three types, it records a different status and broadcasts a display update for the chat. Each
 * instance holds the data of one request and of the fetch that follows it.
 */
package app.core;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telsavik.telsavik.MainActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

class HttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * Byte table read by decodeString; entry 7 and the negated entry 11 also serve as its
	 * arguments.
	 */
	private static final byte[] ENCODED = { 86, -39, -47, 77, -6, 10, -8, 0, -10, 6, -16, -2, 16, -8, 0, 5, 4, 4, -4, -10, 6,
			-16, -2, 16, -8, 0, 11, 3, -3, -12, 0, 6, -16, -2, 16, -8, 0 };
	private static int seed = 70;
	final MediaDownloader owner;
	private final String mediaType;
	private final String messageId;
	private final String detail;
	private final String extra;
	private final String chatId;
	private final String nextSource;
	private final String nextTarget;

	HttpResponseHandler(MediaDownloader owner, String mediaType, String messageId, String detail, String extra, String chatId, String nextSource, String nextTarget)
	{
		this.owner = owner;
		this.mediaType = mediaType;
		this.messageId = messageId;
		this.detail = detail;
		this.extra = extra;
		this.chatId = chatId;
		this.nextSource = nextSource;
		this.nextTarget = nextTarget;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			byte[] typeBytes = null;
			try {
				// UTF-8 is a standard charset Java always supports, so this catch is not expected
				// to run; if it did, typeBytes would stay null.
				typeBytes = mediaType.getBytes("UTF-8");
			}
			catch (UnsupportedEncodingException e) {
			}

			// Saving and the status update run only when lengthCheck returns more than 10.
			if (BytesUtilityHolder.lengthCheck() > 10L) {
				// Body and type bytes are passed together as a two-element array to a FileSaveTask
				// created on the owner.
				owner.new FileSaveTask(messageId, detail, extra).execute(new byte[][] { responseBody, typeBytes });

				// The three type names are decoded and interned on every call; equals compares
				// content, so the intern does not change the result.
				if (mediaType.equals(decodeString(ENCODED[7] + 1, ENCODED[7], -ENCODED[11]).intern()) || mediaType.equals(decodeString(ENCODED[7], ENCODED[7], ENCODED[7]).intern()) || mediaType.equals(decodeString(ENCODED[7], ENCODED[7], ENCODED[7] + 1).intern())) {
					Object target = owner.database;
					// trim allows whitespace around the message id; a non-numeric id throws
					// NumberFormatException, which the outer catch rethrows.
					long id = Long.parseLong(messageId.trim());
					String chat = chatId;
					// The status value is read from a static field of a class loaded by name.
					Object status = ReflectiveLoader.loadClass("o.\u0269").getField("\u05d9").get(null);
					try {
						// Arguments are filled to match the method's (long, String, String)
						// parameters: id, chat id, status.
						Object[] arguments = new Object[3];
						arguments[2] = status;
						arguments[1] = chat;
						arguments[0] = id;
						ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", long.class, String.class, String.class)
								.invoke(target, arguments);
					}
					catch (Throwable invokeError) {
						// For an InvocationTargetException, this rethrows the invoked method's own
						// exception instead of the reflective wrapper.
						throw invokeError.getCause();
					}
				}
			}

			// For these types the next fetch starts whether or not the save branch above ran.
			if (mediaType.equals(decodeString(ENCODED[7] + 1, ENCODED[7], -ENCODED[11]).intern()) || mediaType.equals(decodeString(ENCODED[7], ENCODED[7], ENCODED[7]).intern()) || mediaType.equals(decodeString(ENCODED[7], ENCODED[7], ENCODED[7] + 1).intern())) {
				owner.startFetch(nextSource, nextTarget);
			}
		}
		catch (Throwable thrown) {
			// sneakyThrow hides the checked type from the compiler, so any throwable propagates
			// without onSuccess declaring it.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public void onProgress(long progressInBytes, long totalInBytes) {

	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
		try {
			// Only the three matched media types are handled; failures for other types do nothing.
			if (mediaType.equals(decodeString(ENCODED[7] + 1, ENCODED[7], -ENCODED[11]).intern()) || mediaType.equals(decodeString(ENCODED[7], ENCODED[7], ENCODED[7]).intern()) || mediaType.equals(decodeString(ENCODED[7], ENCODED[7], ENCODED[7] + 1).intern())) {
				Object target = owner.database;
				long id = Long.parseLong(messageId.trim());
				String chat = chatId;
				// This path reads a different status field than the success path.
				Object status = ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get(null);
				try {
					Object[] arguments = new Object[3];
					arguments[2] = status;
					arguments[1] = chat;
					arguments[0] = id;
					ReflectiveLoader.loadClass("o.\ufef3").getMethod("\u02ca", long.class, String.class, String.class)
							.invoke(target, arguments);
				}
				catch (Throwable invokeError) {
					throw invokeError.getCause();
				}
				// The broadcast goes through the main activity instance, with the failure status
				// and a second value from the same class.
				ChatBroadcasts.broadcastDisplayMessage(MainActivity.getInstance(), chatId,
						(String) ReflectiveLoader.loadClass("o.\u0269").getField("\u0559").get(null),
						(String) ReflectiveLoader.loadClass("o.\u0269").getField("\u1d35").get(null), messageId, detail, extra);
			}
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Decodes a string from the ENCODED table.
	private static String decodeString(int first, int second, int third) {
		// The arguments map linearly: each unit of third moves the start index back by 11, each
		// unit of first lowers the first byte by 13, and each unit of second shortens the output
		// by 3.
		int index = 26 - third * 11;
		int value = 118 - first * 13;
		int length = 12 - second * 3;
		byte[] table = ENCODED;
		int position = 0;
		byte[] out = new byte[length];
		int last = length - 1;
		if (table == null) {
			int previous = index;
			index++;
			value = previous + -last - 2;
		}
		while (true) {
			// Each later byte is the previous one minus its table delta minus 2; the loop stops
			// once length bytes are written.
			out[position] = (byte) value;
			if (position == last) {
				// The String(byte[], int hibyte) constructor with high byte 0 turns each byte into
				// a char from 0 to 255.
				return new String(out, 0);
			}
			position++;
			byte delta = table[index];
			index++;
			value = value + -delta - 2;
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown unchanged; the
		// return type lets callers write throw sneakyThrow(x).
		throw (T) thrown;
	}
}
