package app.core;

/**
 * Receives the text a step produced (the GCM registration id).
 */
public interface StringCallback {
    void onDone(String result);
}
