package app.core;

/**
 * Result of a background task: ˊ(Object) or ˊ(String) with the result, ˊ() on failure.
 */
public interface ResultCallback {
    void ˊ();

    void ˊ(String result);

    void ˊ(Object result);
}
