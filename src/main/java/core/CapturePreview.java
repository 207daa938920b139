package core;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import app.core.ScaleMode;

/**
 * Shows the camera preview in a TextureView inside a FrameLayout. The camera draws into the view's
 * SurfaceTexture once both exist; in Contain mode the view is sized and centred to the preview's
 * aspect ratio (after display rotation). Muting hides the view.
 */
public class CapturePreview implements TextureView.SurfaceTextureListener
{
    private final ScaleMode scaleMode;
    private final TextureView textureView;
    private final FrameLayout container;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    private boolean previewing;
    private boolean muted;
    private int displayOrientation;
    private int previewWidth;
    private int previewHeight;

    public CapturePreview(Context context, ScaleMode scaleMode, TextureView textureView)
    {
        this.scaleMode = scaleMode;
        this.textureView = textureView;
        this.container = new FrameLayout(context);
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom)
            {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                {
                    updateLayout();
                }
            }
        });
        if (textureView.isAvailable())
        {
            surfaceTexture = textureView.getSurfaceTexture();
        }
    }

    public Object getView()
    {
        return container;
    }

    /**
     * Starts the preview on this camera once the view's surface exists. Null stops the preview
     * of the current camera.
     */
    public synchronized void setCamera(Camera camera)
    {
        if (this.camera != null && this.camera != camera)
        {
            stopPreview();
        }
        this.camera = camera;
        if (camera != null)
        {
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (size != null)
            {
                previewWidth = size.width;
                previewHeight = size.height;
            }
            startPreview();
            postLayout();
        }
    }

    public void setMuted(boolean muted)
    {
        this.muted = muted;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                textureView.setVisibility(CapturePreview.this.muted ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    /**
     * The clockwise rotation, in degrees, at which the camera image is shown.
     */
    public void setDisplayOrientation(int degrees)
    {
        displayOrientation = degrees;
        postLayout();
    }

    @Override
    public synchronized void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        surfaceTexture = surface;
        try
        {
            startPreview();
        }
        catch (RuntimeException e)
        {
            // The preview stays off until the camera is set again.
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
    }

    @Override
    public synchronized boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        stopPreview();
        surfaceTexture = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
    }

    private void startPreview()
    {
        if (camera == null || surfaceTexture == null || previewing)
        {
            return;
        }
        try
        {
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
            previewing = true;
        }
        catch (IOException e)
        {
            throw new RuntimeException("Could not start camera preview. " + e.getMessage(), e);
        }
    }

    private void stopPreview()
    {
        if (camera != null && previewing)
        {
            camera.stopPreview();
        }
        previewing = false;
    }

    private void postLayout()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateLayout();
            }
        });
    }

    /**
     * Places the texture view in the container for the current scale mode. Only Contain changes
     * the view's bounds; the other modes fill the container.
     */
    private void updateLayout()
    {
        int viewWidth = container.getWidth();
        int viewHeight = container.getHeight();
        boolean turned = displayOrientation == 90 || displayOrientation == 270;
        int frameWidth = turned ? previewHeight : previewWidth;
        int frameHeight = turned ? previewWidth : previewHeight;
        if (scaleMode != ScaleMode.Contain || viewWidth <= 0 || viewHeight <= 0 || frameWidth <= 0 || frameHeight <= 0)
        {
            return;
        }

        Rect bounds = ScaleMode.computeBounds(scaleMode, viewWidth, viewHeight, frameWidth, frameHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
        layoutParams.leftMargin = bounds.left;
        layoutParams.topMargin = bounds.top;
        textureView.setLayoutParams(layoutParams);
    }
}
