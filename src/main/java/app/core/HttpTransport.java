/*
 * Sends HTTP requests described by ConnectionHandler with HttpURLConnection, collecting status,
 * headers and the decompressed body into a DownloadResult. doSend is the blocking core, and
 * doSendAsync runs it on a thread pool through AsyncSendTask. doSendSync and doSendWithCallback
 * encrypt a plain body with CryptoProvider before sending and decrypt any response not typed
 * application/octet-stream. The callback path stores the caller's callback on the request under
 * callbackKey, and ResponseHandler later calls handleResponse, which reads it back. After close,
 * submissions to the pool are rejected.
 */
package app.core;

import fm.SingleAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class HttpTransport extends HttpTransportBase {

    /**
     * Cached pool: threads are created as needed and reused, so concurrent async sends do not
     * queue behind each other.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * doSendWithCallback stores the caller's callback under this key, and handleResponse must read
     * the same key.
     */
    private String callbackKey = "fm.httpWebRequestTransfer.sendTextAsync.callback";

    public static String getPlatformName() {
        return "java";
    }

    public HttpTransport() {
    }

    private static HttpURLConnection notifyRequest(ConnectionHandler request) throws IOException {
        // Proxy.NO_PROXY bypasses any system proxy settings.
        HttpURLConnection conn = (HttpURLConnection)(new URL(request.getUrl())).openConnection(Proxy.NO_PROXY);
        // POST remains the method when getMethod matches none of the cases below.
        conn.setRequestMethod("POST");

        switch(request.getMethod()) {
            case Get:
                conn.setRequestMethod("GET");
                break;
            case Head:
                conn.setRequestMethod("HEAD");
                break;
            case Post:
                conn.setRequestMethod("POST");
                break;
            case Put:
                conn.setRequestMethod("PUT");
                break;
            case Patch:
                conn.setRequestMethod("PATCH");
                break;
            case Delete:
                conn.setRequestMethod("DELETE");
                break;
        }

        // Caller headers are set first, so the Accept-Encoding set below replaces any caller value
        // for that header.
        Iterator headerIterator = request.getHeaders().entrySet().iterator();

        while(headerIterator.hasNext()) {
            Map.Entry header = (Map.Entry)headerIterator.next();
            conn.setRequestProperty((String)header.getKey(), (String)header.getValue());
        }

        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
        // The same timeout, in milliseconds, limits both connecting and reading.
        conn.setConnectTimeout(request.getTimeout());
        conn.setReadTimeout(request.getTimeout());
        conn.setUseCaches(false);
        conn.setDoInput(true);
        // Output is enabled only when there is a body; doSend writes it after this method returns.
        if (request.getBody() != null) {
            conn.setDoOutput(true);
        }

        // The request callback gets the connection before any stream is opened, so it can still
        // set request properties.
        if (request.getRequestCallback() != null) {
            RelayMessage relayMessage = new RelayMessage();
            relayMessage.setPayload(request.getPayload());
            relayMessage.setConnection(conn);
            relayMessage.setListener(request);
            request.getRequestCallback().invoke(relayMessage);
        }

        return conn;
    }

    @Override
    public void close() {
        this.executor.shutdown();
    }

    @Override
    public DownloadResult doSend(ConnectionHandler request) throws IOException {
        DownloadResult download_result = new DownloadResult(request);
        HttpURLConnection conn = notifyRequest(request);
        if (request.getBody() != null) {
            OutputStream out = conn.getOutputStream();
            out.write(request.getBody());
            out.flush();
        }

        InputStream inStream = null;

        String contentEncoding;
        try {
            try {
                // getInputStream throws for error statuses such as 4xx, so the error stream is
                // used instead; if that is null too, the body stays empty.
                inStream = conn.getInputStream();
            } catch (IOException exIn) {
                inStream = conn.getErrorStream();
            }
        } catch (Exception ex) {
        }

        try {
        if (inStream != null) {
            contentEncoding = conn.getContentEncoding();
            // gzip and deflate responses are wrapped for decompression; Inflater(true) expects raw
            // deflate data with no zlib header.
            if (!"gzip".equalsIgnoreCase(contentEncoding)) {
                if ("deflate".equalsIgnoreCase(contentEncoding)) {
                    Inflater inflater = new Inflater(true);
                    inStream = new InflaterInputStream(inStream, inflater);
                }
            } else {
                inStream = new GZIPInputStream(inStream);
            }
        }

        download_result.setStatusCode(conn.getResponseCode());

        // HttpURLConnection gives the status line at index 0 with a null key, so the header map
        // can get a null-key entry; the loop stops at the first index where both key and value are
        // null.
        for(int i = 0; true; ++i) {
            String headerKey = conn.getHeaderFieldKey(i);
            contentEncoding = conn.getHeaderField(i);
            if (headerKey == null && contentEncoding == null) {
                break;
            }

            download_result.getHeaders().put(headerKey, contentEncoding);
        }

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        if (inStream != null) {
            // Reads the whole body in 16 KB chunks into memory until the stream ends.
            byte[] bytes = new byte[16384];

            int length;
            while((length = inStream.read(bytes, 0, bytes.length)) != -1) {
                byteOut.write(bytes, 0, length);
            }

            byteOut.flush();
        }

        download_result.setData(byteOut.toByteArray());
        // The response callback runs after the data is set, but before the finally block closes
        // the stream and disconnects.
        if (request.getResponseCallback() != null) {
            RelayEvent relay_event = new RelayEvent();
            relay_event.setAttachment(request.getPayload());
            relay_event.setConnection(conn);
            relay_event.setHandler(request);
            request.getResponseCallback().invoke(relay_event);
        }

        return download_result;
        } finally {
            if (inStream != null) {
                inStream.close();
            }
            conn.disconnect();
        }
    }

    @Override
    public void doSendAsync(ConnectionHandler request, fm.SingleAction<DownloadResult> callback) {
        executor.submit(new AsyncSendTask(this, this, request, callback));
    }

    @Override
    public DownloadResult doSendSync(ConnectionHandler request) throws IOException {

        // A plain body replaces any existing body with its encrypted form.
        if (request.getPlainBody() != null) {
            request.setBody(CryptoProvider.getInstance().encrypt(request.getPlainBody()));
        }

        DownloadResult downloadResult = doSend(request);

        // Only a Content-Type exactly equal to application/octet-stream skips decryption; if
        // decryption fails, the data is left as received.
        if (downloadResult.getData() != null)
            if (!"application/octet-stream".equals(downloadResult.getHeaders().get("Content-Type"))) {
                try {

                    downloadResult.setData(CryptoProvider.getInstance().decrypt(downloadResult.getData(), 0, downloadResult.getData().length));
                } catch (Exception ex) {
                }
            }

        return downloadResult;
    }

    @Override
    public void doSendWithCallback(ConnectionHandler request, SingleAction<DownloadResult> callback) {

        if (request.getPlainBody() != null) {
            request.setBody(CryptoProvider.getInstance().encrypt(request.getPlainBody()));
        }

        // The callback travels on the request, so handleResponse can find it without extra state
        // in this transport.
        request.setDynamicValue(this.callbackKey, callback);

        // Send asynchronously; the response is decrypted and passed to the stored callback
        this.doSendAsync(request, new ResponseHandler(this, this));
    }

    /**
     * Reached on the pool thread through ResponseHandler; it applies the same decrypt rule as
     * doSendSync, then runs the stored callback on that thread.
     */
    void handleResponse(DownloadResult result) {

        fm.SingleAction callback = (SingleAction) result.getRequest().getDynamicValue(this.callbackKey);

        if (result.getData() != null)
            if (!"application/octet-stream".equals(result.getHeaders().get("Content-Type"))) {
                try {

                    result.setData(CryptoProvider.getInstance().decrypt(result.getData(), 0, result.getData().length));
                } catch (Exception ex) {
                }
            }

        callback.invoke(result);
    }

}
