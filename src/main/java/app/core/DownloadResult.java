/*
 * Holds the outcome of a download for one ConnectionHandler request: the received bytes, any
 * exception, the response headers, a status code and a key. Everything except the headers map is
 * filled through setters after construction.
 */
package app.core;

import java.util.HashMap;

public class DownloadResult {
    private byte[] data;
    private Exception error;
    private HashMap<String, String> headers;
    private ConnectionHandler request;
    private int statusCode;

    public byte[] getData() {
        return data;
    }

    public Exception getError() {
        return error;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public ConnectionHandler getRequest() {
        return request;
    }

    private String key;

    public String getKey() {
        return key;
    }

    /**
     * Headers start as an empty map and their setter is private, so getHeaders never returns null
     * for any instance built here.
     */
    public DownloadResult(final ConnectionHandler request) {
        setRequest(request);
        setHeaders(new HashMap<String, String>());
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    private void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setRequest(ConnectionHandler request) {
        this.request = request;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
