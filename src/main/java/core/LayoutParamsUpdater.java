package core;

import android.view.ViewGroup;

import fm.video.AndroidOpenGLRenderer;

/**
 * Applies new layout parameters to a renderer's OpenGL view (on the main thread).
 */
public class LayoutParamsUpdater implements Runnable
{
    final AndroidOpenGLRenderer renderer;
    final ViewGroup.LayoutParams layoutParams;

    public LayoutParamsUpdater(AndroidOpenGLRenderer renderer, ViewGroup.LayoutParams layoutParams)
    {
        this.renderer = renderer;
        this.layoutParams = layoutParams;
    }

    @Override
    public void run()
    {
        AndroidOpenGLRenderer.getGlView(renderer).setLayoutParams(layoutParams);
    }
}
