package core;

import android.content.Context;
import android.view.OrientationEventListener;

import fm.video.AndroidCapturer;

/**
 * Re-applies the camera orientation when the device turns.
 */
public class DisplayOrientationListener extends OrientationEventListener
{
    final AndroidCapturer capturer;

    public DisplayOrientationListener(AndroidCapturer capturer, Context context, int rate)
    {
        super(context, rate);
        this.capturer = capturer;
    }

    @Override
    public void onOrientationChanged(int orientation)
    {
        capturer.updateDisplayOrientation(AndroidCapturer.getDisplay(capturer));
    }
}
