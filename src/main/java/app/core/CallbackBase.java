package app.core;

/**
 * A no-op default; subclasses override onDeserialized.
 */
public class CallbackBase<T> {
    public void onDeserialized(T obj, String json, String callback) { return; }
}
