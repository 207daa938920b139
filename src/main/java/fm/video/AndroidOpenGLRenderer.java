/*
 * Renders video Buffers into an OpenGLView hosted in a FrameLayout, which is the view returned by
 * getView. In Contain mode the GL view starts at zero size, and drawFrame resizes and offsets it
 * to bounds computed from the container and frame sizes, pushing the new layout to the main
 * thread. Other modes make the GL view fill the container. runOnMainThread runs a Runnable on the
 * main looper, inline if already there, and can block until it finishes and then rethrow its
 * error.
 */
package fm.video;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.Locale;

import app.core.ErrorLogListener;
import core.LayoutParamsUpdater;
import core.MainThreadRunnable;
import core.OpenGLView;
import app.core.ScaleMode;

public class AndroidOpenGLRenderer {

    private ScaleMode scaleMode;
    private OpenGLView glView;
    private FrameLayout container;

    // Accessor used by the layout updater.
    public static OpenGLView getGlView(AndroidOpenGLRenderer renderer) {
        return renderer.glView;
    }

    public AndroidOpenGLRenderer(Context context, ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
        this.glView = new OpenGLView(context.getApplicationContext(), scaleMode);
        this.container = new FrameLayout(context.getApplicationContext());
        // Contain starts at 0x0 because its real size is only known once both the container and a
        // frame have dimensions.
        this.container.addView(this.glView, (scaleMode == ScaleMode.Contain)
                ? new FrameLayout.LayoutParams(0, 0) : new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private ErrorLogListener logger;

    public void setLogger(ErrorLogListener value) {
        logger = value;
    }

    public void onReset() {

    }

    /**
     * Sizes from the last layout pass, starting at 0. Since the check below requires all four
     * current values to be above 0, the first fully sized frame always triggers a layout.
     */
    int lastViewWidth = 0;
    int lastViewHeight = 0;
    int lastBufferWidth = 0;
    int lastBufferHeight = 0;

    public void drawFrame(Buffer frame) {

        if(scaleMode == ScaleMode.Contain) {

            int viewWidth = container.getWidth();
            int viewHeight = container.getHeight();

            int bufferWidth = frame.getWidth();
            int bufferHeight = frame.getHeight();

            // Layout is recomputed only when all sizes are positive and at least one differs from
            // the last pass, so a stream of same-size frames skips the main-thread round trip.
            if(viewWidth > 0 &&
                    viewHeight > 0 &&
                    bufferWidth > 0 &&
                    bufferHeight > 0 &&
                    (viewWidth != lastViewWidth ||
                            viewHeight != lastViewHeight ||
                            bufferWidth != lastBufferWidth ||
                            bufferHeight != lastBufferHeight)) {

                lastViewWidth = viewWidth;
                lastViewHeight = viewHeight;
                lastBufferWidth = bufferWidth;
                lastBufferHeight = bufferHeight;

                Rect bounds = ScaleMode.computeBounds(scaleMode, viewWidth, viewHeight,
                        bufferWidth, bufferHeight);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)glView.getLayoutParams();

                layoutParams.width = bounds.width();
                layoutParams.height = bounds.height();
                layoutParams.leftMargin = bounds.left;
                layoutParams.topMargin = bounds.top;

                try {
                    // This call blocks, so the calling thread waits for the main thread to run the
                    // layout update. Any error it raised is rethrown here, caught and logged.
                    runOnMainThread(true, new LayoutParamsUpdater(this, layoutParams));
                }
                catch (Exception e) {
                    if (logger != null) {
                        logger.onErrorMessageLogged(String.format(Locale.getDefault(), "Could not " +
                                "update OpenGL layout parameters. %s", e.getMessage()));
                    }
                }

            }

        }

        // The frame is rendered in every scale mode, even when the layout update failed.
        glView.render(frame);

    }

    public Object getView() {
        return container;
    }

    public interface ExceptionRunnable extends Runnable {
        Exception getError();
    }

    /**
     * When called off the main thread with blocking false, the post returns at once and the
     * runnable's error is never checked. An interrupt during the wait restores the thread's
     * interrupt flag before rethrowing.
     */
    public static void runOnMainThread(boolean blocking, Runnable runnable) {

        try {

            final Object wait = new Object();
            ExceptionRunnable runnableAction = new MainThreadRunnable(runnable, blocking, wait);

            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper.getThread() == Thread.currentThread()) {

                runnableAction.run();
                // Ran inline, so its error can be reported right away
                blocking = true;

            }
            else {

                synchronized(wait) {

                    final Handler mainHandler = new Handler(mainLooper);
                    mainHandler.post(runnableAction);

                    if (blocking) {

                        try {
                            wait.wait();
                        }
                        catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw e;
                        }
                    }

                }

            }

            if (blocking) {

                Exception error = runnableAction.getError();
                if (error != null) {
                    throw error;
                }

            }

        }
        catch (Throwable e) {
            // Every Throwable, checked or unchecked, passes through sneakyThrow unchanged, so
            // callers get the original exception even though the method declares none.
            throw sneakyThrow(e);
        }

    }

    // Rethrows the original exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
