/*
 * Sends URL-encoded form posts and returns the response body as text. postForm takes the shared
 * client from getClient, which builds one thread-safe Apache HttpClient on first use and keeps it
 * in the static client field for later calls. readText reads the body, and decodeString supplies
 * the header name and the two scheme names that the client registers.
 */
package app.core;

import android.content.Context;
import android.net.SSLCertificateSocketFactory;
import android.net.SSLSessionCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpHelper {

    private static int defaultLimit = 200;
    public static HttpClient client = null;

    private static final byte[] encodedBytes = new byte[] {
            124,
            113,
            29,
            46,
            4,
            16,
            20,
            (byte)228,
            17,
            16,
            25,
            18,
            (byte)255,
            27,
            10,
            17,
            4,
            16,
            20,
            13

    };

    // Builds a string of (10 - count1) characters from the deltas in encodedBytes.
    private static String decodeString(int count1, int count2, int offset) {
        // The first character is 104 - offset * 37. Each next one subtracts data[encodedOffset]
        // and adds 16, reading encodedBytes from index count2 + 5 onward, because encodedOffset is
        // raised before each read.
        int encodedOffset = count2 + 4;
        int currentOffset = 0;
        byte[] data = encodedBytes;
        int byteOffset = 104 - (offset * 37);
        int size = 10 - count1;
        byte[] bytes = new byte[size];
        int dataLength = size - 1;
        if (data == null) {
            byteOffset = encodedOffset - byteOffset + 16;
        }
        while (true) {
            encodedOffset++;
            bytes[currentOffset] = (byte)byteOffset;
            if (currentOffset == dataLength) {
                return new String(bytes, 0);
            }
            currentOffset++;
            byteOffset = byteOffset - data[encodedOffset] + 16;
        }
    }

    public static String postForm(Context context, String url, List<NameValuePair> nameValuePairs) throws IOException {

        // These timeouts take effect only when this call creates the client; once a client exists,
        // getClient returns it and ignores them.
        HttpClient client = getClient(context, 15000, 15000);
        HttpPost postRequest = new HttpPost(HostSetting.rewrite(url));

        HttpResponse response = null;
        String json = "";

        try {
            // If UTF-8 were unsupported, the exception is ignored and the post goes out with no
            // body.
            postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }

        int headerIndex = encodedBytes[12] + 1;
        // Adds a header whose name is built by decodeString, with the value close.
        postRequest.addHeader(decodeString(headerIndex, headerIndex + 2, -encodedBytes[12]).intern(), "close");

        try {
            // A ClientProtocolException leaves response null, so the method returns an empty
            // string; any other IOException reaches the caller.
            response = client.execute(postRequest);
        } catch (ClientProtocolException cpe) {

        } catch (IOException e) {
            throw e;
        }

        if (response != null) {
            InputStream is = null;
            try {
                is = response.getEntity().getContent();
            } catch (IllegalStateException | IOException e1) {
            }
            // If getContent failed, is stays null. readText then returns an empty string, because
            // building the reader on a null stream throws and its catch takes over.
            json = HttpHelper.readText(is);
        }

        return json;
    }

    /**
     * Reads the whole stream as UTF-8 and appends "\n" after every line. This adds a final newline
     * and turns "\r\n" into "\n". Any Exception or OutOfMemoryError returns "".
     * The stream is closed only when reading succeeds.
     */
    public static String readText(InputStream is) {

        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
        } catch (OutOfMemoryError oom) {
            return "";
        } catch (Exception ex) {
            return "";
        }
        return sb.toString();
    }

    public synchronized static HttpClient getClient(
            Context context, int connectionTimeout, int socketTimeout) {

        // The method is synchronized, so concurrent first calls still build a single client.
        if (client != null)
            return client;

        SSLSessionCache sessionCache = null;
        // With a null context, no SSL session cache is used.
        if (context != null)
            sessionCache = new SSLSessionCache(context);

        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");

        int timeoutConnection = connectionTimeout;
        HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
        int timeoutSocket = socketTimeout;
        HttpConnectionParams.setSoTimeout(params, timeoutSocket);
        // Turns off the Expect: 100-continue handshake, so the form body follows the headers at
        // once.
        params.setBooleanParameter("http.protocol.expect-continue", false);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain sockets serve port 80 and the SSL factory serves port 443, each under a scheme
        // name built by decodeString.
        schemeRegistry.register(new Scheme(decodeString(6, encodedBytes[12], encodedBytes[12] + 1).intern(),
                PlainSocketFactory.getSocketFactory(), 80));

        // The socket timeout is also used as the SSL handshake timeout.
        org.apache.http.conn.ssl.SSLSocketFactory sf = SSLCertificateSocketFactory.getHttpSocketFactory(socketTimeout, sessionCache);
        // Hostnames are matched with Apache's browser-compatible verifier.
        sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        schemeRegistry.register(new Scheme(decodeString(encodedBytes[4] + 1, encodedBytes[14] + 1, encodedBytes[12] + 1).intern(), sf, 443));

        // The pooled, thread-safe connection manager lets several threads share the one cached
        // client.
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        client = new DefaultHttpClient(manager, params);

        return client;
    }
}
