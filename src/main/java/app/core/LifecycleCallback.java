/*
 * Callback pair for start and stop notifications.
 */
package app.core;

public interface LifecycleCallback {
    void onStart();
    void onStop();
}
