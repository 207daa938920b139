/*
 * Package-private setters fill a response record with key and hash bytes, a name, a token, a
 * header map and any payload. The given array and map references are stored as passed, without
 * copying.
 */
package app.core;

import java.util.HashMap;

public class ResponseData {

    private byte[] keyBytes;

    void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    private String name;

    void setName(String name) {
        this.name = name;
    }

    private byte[] hashBytes;

    void setHashBytes(byte[] hashBytes) {
        this.hashBytes = hashBytes;
    }

    private HashMap<String, String> headers;

    void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    private String token;

    void setToken(String token) {
        this.token = token;
    }

    private Object payload;

    void setPayload(Object payload) {
        this.payload = payload;
    }
}
