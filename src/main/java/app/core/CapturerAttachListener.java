/*
 * When the watched view is attached to a window, this listener hands the capturer's active camera
 * to its preview again. Detaching does nothing.
 */
package app.core;

import android.view.View;

import fm.video.AndroidCapturer;

public class CapturerAttachListener implements View.OnAttachStateChangeListener {

    final AndroidCapturer capturer;

    public CapturerAttachListener(AndroidCapturer capturer) {
        this.capturer = capturer;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Both the preview and the active camera must be present. If either is still null,
        // attaching leaves the preview untouched.
        if (AndroidCapturer.getPreview(capturer) != null && AndroidCapturer.getActiveCamera(capturer) != null)
            AndroidCapturer.getPreview(capturer).setCamera(AndroidCapturer.getActiveCamera(capturer));
    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }
}
