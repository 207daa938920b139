package app.core;

/**
 * Result of a background task: onResult(Object) or onResult(String) with the result, onFailure() on failure.
 */
public interface ResultCallback {
    void onFailure();

    void onResult(String result);

    void onResult(Object result);
}
