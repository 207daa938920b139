/*
 * Base for HTTP transports, where subclasses supply the actual send methods for ConnectionHandler
 * requests. send and sendAsync first invoke the static listener held in onTransferEnd. They then
 * choose a send method by whether the request carries byte data, and turn a thrown exception into
 * a DownloadResult with its error set. For async sends, the caller's callback is parked on the
 * request under a dynamic key. dispatchAsyncResult, reached through DeliverCallback, takes it back
 * and also fires the onTransferStart listener. Static helpers build query strings and one-letter
 * random tokens.
 */
package app.core;

import fm.Randomizer;
import fm.SingleAction;

import java.io.IOException;
import java.lang.reflect.Array;

public abstract class HttpTransportBase {
	
	private static String alphabet = "abcdefghijklmnopqrstuvwxyz";
	private String dynamicValueKey = "fm.httpTransfer.callback";

	/**
	 * Static, so it is shared by every transport. notifyCompleted invokes it once a result exists.
	 */
	private static SingleAction<ResponseData> onTransferStart;

	/**
	 * Static and shared; notifyRequest invokes it before a request is sent.
	 */
	private static SingleAction<DataHolder> onTransferEnd;

	private static int seed = 77;
	private static final byte[] encodedKeys = new byte[] {6, 102, 64, -96, -11, 19, -23, -53, 60, -13, 11, -9, -59, 35, 31, -4, -11, 3, -9};

	// Decodes a string from the encoded byte table.
	private static String decodeString(int indexKey, int valueKey, int lengthKey) {
		// Produces 16 + 4*lengthKey characters. Each one is the previous value plus the next table
		// byte plus 2, starting from a value set by valueKey and a table position set by indexKey.
		int pos = 0;
		int value = 106 - valueKey * 3;
		int length = lengthKey * 4 + 16;
		int index = 3 - indexKey * 2;
		byte[] encodedBytes = HttpTransportBase.encodedKeys;
		byte[] decoded = new byte[length];
		if (encodedBytes == null) {
			value = value + index + 2;
		}
		while (true) {
			int current = pos;
			pos++;
			decoded[current] = (byte) value;
			index++;
			if (pos == length) {
				return new String(decoded, 0);
			}
			value = value + encodedBytes[index] + 2;
		}
	}
	
	protected HttpTransportBase() {
		
	}
	
	private void complete(DownloadResult result) {
		notifyCompleted(result);	
	}
	
	void dispatchAsyncResult(DownloadResult result) {
		
		// The callback must have been stored by sendAsync. It is removed before use, so the
		// request no longer holds it afterwards.
		SingleAction<DownloadResult> action = (SingleAction<DownloadResult>)result.getRequest().getDynamicValue(dynamicValueKey);
		result.getRequest().unsetDynamicValue(dynamicValueKey);	
		// The completion listener runs before the caller's callback sees the result.
		complete(result);
		action.invoke(result);
	}
	
	private void fireRequest(ConnectionHandler request) {
		
		notifyRequest(request);		
	}	
	
	public abstract DownloadResult doSend(ConnectionHandler request) throws IOException;	
	public abstract DownloadResult doSendSync(ConnectionHandler request) throws IOException;	
	public abstract void doSendAsync(ConnectionHandler request, SingleAction<DownloadResult> callback);	
	public abstract void doSendWithCallback(ConnectionHandler request, SingleAction<DownloadResult> callback);	
	public abstract void close();
	
	private void notifyCompleted(DownloadResult result) {
		
		SingleAction<ResponseData> eventDelegate = onTransferStart;
		if (eventDelegate != null)
		{
			ResponseData args = new ResponseData();
			args.setName(result.getRequest().getPlainBody());
			args.setKeyBytes(result.getRequest().getData());
			args.setPayload(result.getRequest().getPayload());
			args.setHashBytes(result.getData());
			args.setToken(result.getKey());
			args.setHeaders(result.getHeaders());
			eventDelegate.invoke(args);
		}		
	}	
	
	private void notifyRequest(ConnectionHandler request) {
		
		SingleAction<DataHolder> eventDelegate = onTransferEnd;
		if (eventDelegate != null)
		{
			DataHolder args = new DataHolder();
			args.setText(request.getPlainBody());
			args.setData(request.getData());
			args.setValue(request.getPayload());
			eventDelegate.invoke(args);
		}
	}
		
	public DownloadResult send(ConnectionHandler request) {			
		
		DownloadResult result;
		
		fireRequest(request);			
		
		try {
			// Requests with byte data go through doSend and others through doSendSync; sendAsync
			// makes the same split.
			if (request.getData() != null)
			{
				result = doSend(request);
			}
			else
			{
				result = doSendSync(request);
				
			}
		}
		catch (Exception ex) {
			
			// Exceptions from the subclass send methods become a result with the error set, so the
			// completion listener still runs and the caller gets a result instead of a throw.
			result = new DownloadResult(request);
			result.setError(ex);
		}
		
		complete(result);
		return result;
	}	
	
	public void sendAsync(ConnectionHandler request, SingleAction<DownloadResult> callback) {
		
		fireRequest(request);
		
		// Stored before dispatch so DeliverCallback can find it even if the subclass completes at
		// once.
		request.setDynamicValue(dynamicValueKey, callback);
		try {
			if (request.getData() != null)
			{
				doSendAsync(request, new DeliverCallback(this, this));
			}
			else
			{
				doSendWithCallback(request, new DeliverCallback(this, this));
			}
		} catch (Exception ex) {
			// If starting the send throws, the caller's callback is invoked directly. The
			// completion listener does not run, and the stored dynamic value stays on the request.
			DownloadResult result = new DownloadResult(request);
			result.setError(ex);
			callback.invoke(result);
		}
	}
	
	public static String appendQuery(String value, String key, String data) {
		try {
			// A null or empty key returns the URL unchanged; a null value is replaced by
			// StringUtils.defaultText.
			if (StringUtils.isNullOrEmpty(key))
			{
				return value;
			}
			String join = data == null ? StringUtils.defaultText : data;
			String left = UrlEncoder.encode(key);
			String right = UrlEncoder.encode(join);
			// The array's element type is looked up from a class name built by decodeString. Its
			// five slots hold the URL, separator, encoded key, "=" and encoded value, in that
			// order.
			Object[] parts = (Object[]) Array.newInstance(Class.forName(decodeString(0, 0, 0).intern()), 5);
			parts[0] = value;
			// "/a" gets "?" while "/a?k=v" gets "&", so repeated calls keep extending one query
			// string.
			parts[1] = StringUtils.indexOf3(value, "?", StringComparison.OrdinalIgnoreCase) == -1 ? "?" : "&";
			parts[2] = left;
			parts[3] = "=";
			parts[4] = right;
			return StringUtils.join(parts);
		}
		catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}
	
	public static String replaceWildcard(String path) {
		String token = newRandomToken();
		
		// Every "*" receives the same token, because only one token is drawn per call.
		return path.replace("*", token);
	}
	
	public static String newRandomToken() {	
		String a = getAlphabet();
		// The index is drawn below the alphabet's length of 26, using a new Randomizer on each
		// call.
		String random = StringUtils.substring(a, (new Randomizer()).nextIntBelow(StringUtils.length(a)), 1);
		return random;
	}
	
	public static String getAlphabet() {
		return HttpTransportBase.alphabet;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}
}
