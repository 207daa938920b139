package app.core;

import fm.SingleAction;

import java.util.HashMap;

/**
 * One HTTP request: URL, method, headers, timeout and content (text or binary), the sender it is
 * made for, and hooks run when the connection is made and when the response has been read.
 */
public class ConnectionHandler extends StateBase {

    public enum HttpMethod {
        Get,
        Head,
        Post,
        Put,
        Patch,
        Delete
    }

    private String url;
    private HttpMethod method = HttpMethod.Post;
    private HashMap<String, String> headers = new HashMap<String, String>();
    private int timeout = 15000;
    private byte[] body;
    private String plainBody;
    private byte[] data;
    private Object payload;
    private SingleAction<RelayMessage> requestCallback;
    private SingleAction<RelayEvent> responseCallback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        url = value;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public void setMethod(HttpMethod value) {
        method = value;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> value) {
        headers = value;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int value) {
        timeout = value;
    }

    /**
     * The bytes written as the request body.
     */
    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] value) {
        body = value;
    }

    /**
     * The text content.
     */
    public String getPlainBody() {
        return plainBody;
    }

    public void setPlainBody(String value) {
        plainBody = value;
    }

    /**
     * The binary content; when set, the request goes out as binary.
     */
    public byte[] getData() {
        return data;
    }

    public void setData(byte[] value) {
        data = value;
    }

    /**
     * The object the request is made for.
     */
    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object value) {
        payload = value;
    }

    public SingleAction<RelayMessage> getRequestCallback() {
        return requestCallback;
    }

    public void setRequestCallback(SingleAction<RelayMessage> value) {
        requestCallback = value;
    }

    public SingleAction<RelayEvent> getResponseCallback() {
        return responseCallback;
    }

    public void setResponseCallback(SingleAction<RelayEvent> value) {
        responseCallback = value;
    }
}
