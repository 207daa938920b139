package app.core;

/**
 * A no-op default; subclasses override onDeserialized or deserialize, which it calls.
 */
public class CallbackBase<T> {
    public void onDeserialized(T obj, String json, String callback) { deserialize(obj, json, callback); }
    public void deserialize(T obj, String json, String callback) { return; }
}
