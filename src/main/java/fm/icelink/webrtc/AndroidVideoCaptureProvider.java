package fm.icelink.webrtc;

import android.content.Context;
import android.hardware.Camera;
import android.view.TextureView;

import fm.SingleFunction;
import fm.video.AndroidCapturer;
import fm.video.Buffer;

import app.core.MediaEventListener;
import app.core.ByteBufferSlice;
import app.core.ScaleMode;
import app.core.AppLog;

/**
 * Provides video capture/processing using the Android API.
 */
public class AndroidVideoCaptureProvider extends VideoCaptureProvider implements MediaEventListener
{
	public Camera getCamera()
	{
		return capturer.getCamera();
	}

    /**
     * Stays null if construction on the UI thread failed; only the mute methods check for that.
     */
    private AndroidCapturer capturer;

    /**
     * Static -- Gets the callback used to create the default preview control.
     */
    public static SingleFunction<Context, TextureView> getCreateCameraView()
    {
        return _createCameraView;
    }

    /**
     * Static -- Sets the callback used to create the default preview control.
     */
    public static void setCreatePreview(SingleFunction<Context, TextureView> value)
    {
        _createCameraView = value;
    }
    /**
     * Shared by all instances; used only when no per-instance callback is given or it returns
     * null.
     */
    private static SingleFunction<Context, TextureView> _createCameraView = null;

    /**
     * Attempts to create the default preview.
     */
    public AndroidVideoCaptureProvider()
    {
        this(DefaultAndroidProviders.getAndroidContext());
    }

    /**
     * Attempts to create the default preview.
     * @param previewScale The scale used to layout the preview.
     */
    public AndroidVideoCaptureProvider(LayoutScale previewScale)
    {
        this(DefaultAndroidProviders.getAndroidContext(), previewScale);
    }

    /**
     * Attempts to create the default preview.
     * @param previewScale The scale used to layout the preview.
     * @param createCameraView A function used to initialize the default preview.
     */
    public AndroidVideoCaptureProvider(LayoutScale previewScale, SingleFunction<Context, TextureView> createCameraView)
    {
        this(DefaultAndroidProviders.getAndroidContext(), previewScale, createCameraView);
    }

    /**
     * Attempts to create the default preview.
     * @param context A context.
     */
    public AndroidVideoCaptureProvider(Context context)
    {
        this(context, LayoutScale.Contain);
    }

    /**
     * Attempts to create the default preview.
     * @param previewScale The scale used to layout the preview.
     * @param context A context.
     */
    public AndroidVideoCaptureProvider(Context context, LayoutScale previewScale)
    {
        this(context, previewScale, null);
    }

    /**
     * Creates a new instance of the <see cref="AndroidVideoCaptureProvider"/> class.
     * @param context An Android context.
     * @param previewScale Preview layout scaling mode.
     * @param createCameraView A callback function whereby the calling code is responsible for creating the platform-specific camera view.
     */
    public AndroidVideoCaptureProvider(final Context context, final LayoutScale previewScale, final SingleFunction<Context, TextureView> createCameraView)
    {
        super();

		 final Context fContext = context;
		 final LayoutScale fPreviewScale = previewScale;
		 final SingleFunction<Context, TextureView> fCreateCameraView = createCameraView;

        // Do camera preview construction on the UI thread.
        Runnable init = new Runnable() {
            @Override
            public void run() {
				    TextureView cameraView = null;

                try
                {
					     // The view comes from the per-instance callback first, then the static
					     // one, then a plain TextureView on the application context.
					     if (cameraView == null && fCreateCameraView != null)
					     {
						      cameraView = fCreateCameraView.invoke(fContext);
					     }
					     if (cameraView == null && getCreateCameraView() != null)
					     {
						      cameraView = getCreateCameraView().invoke(fContext);
					     }
					     if (cameraView == null)
					     {
							// Default.
						      cameraView = new TextureView(fContext.getApplicationContext());
					     }
					     // The preview scale is mapped to ScaleMode by its assigned value.
					     capturer = new AndroidCapturer(fContext, ScaleMode.fromValue(fPreviewScale.getAssignedValue()), cameraView);
                }
                catch (Exception ex)
                {
                    AppLog.error("Could not create Android video capturer.", ex);
                }
            }
        };

        try
        {
            // Camera view construction runs on the UI thread; failures are logged, not rethrown.
            DefaultAndroidProviders.runOnUIThread(true, init);
        }
        catch (Exception ex)
        {
            AppLog.error("Could not create Android video capturer.", ex);
        }
    }

    /**
     * Initializes the capture provider.
     * @param args Arguments.
     */
    @Override
    public void initialize(VideoCaptureInitializeArgs args)
    {
        // -1 is passed when no camera number was requested.
        capturer.setPreferredCameraId(getDesiredDeviceNumber().hasValue() ? getDesiredDeviceNumber().getValue() : -1);
        capturer.setWidth(getDesiredWidth());
        capturer.setHeight(getDesiredHeight());
        capturer.setFrameRate(getDesiredFrameRate());
        capturer.startOrientationTracking(this);
    }

    /**
     * Destroys the capture provider.
     */
    @Override
    public void destroy()
    {
        // The camera itself is released in stop(); destroy only ends orientation tracking.
        capturer.stopOrientationTracking();
    }

    /**
     * Starts the capture provider.
     * @return True if started successfully.
     */
    @Override
    public boolean start()
    {
        // Re-applied here so a camera number requested after initialize still takes effect, then
        // the opened camera's id is published.
        capturer.setPreferredCameraId(getDesiredDeviceNumber().hasValue() ? getDesiredDeviceNumber().getValue() : -1);
        boolean started = capturer.openCamera();
        this.setDeviceNumber(capturer.getCameraId());
        return started;
    }

    /**
     * Stops the capture provider.
     */
    @Override
    public void stop()
    {
        capturer.stopCamera();
    }

    /**
     * Allows the underlying provider to handle the mute request.
     * @return False if not handled.
     */
    @Override
    public boolean mutePreview()
    {
        // The base class updates the preview mute state first; the capturer then copies it.
        boolean handled = super.mutePreview();
        if (capturer != null)
            capturer.setMuted(this.getIsPreviewMuted());
        return handled;
    }

    /**
     * Allows the underlying provider to handle the unmute request.
     * @return False if not handled.
     */
    @Override
    public boolean unmutePreview()
    {
        boolean handled = super.unmutePreview();
        if (capturer != null)
            capturer.setMuted(this.getIsPreviewMuted());
        return handled;
    }

    /**
     * Raised when a video buffer is captured.
     * @param buffer Video buffer.
     */
    @Override
    public void onBufferCaptured(Buffer buffer)
    {
        try
        {
            // The horizontal flip follows getIsMuted and the capturer mute follows the preview
            // mute; each is set only when it differs.
            if (capturer.isHorizontalFlip() != this.getIsMuted())
                capturer.setHorizontalFlip(this.getIsMuted());
            if (capturer.isMuted() != this.getIsPreviewMuted())
                capturer.setMuted(this.getIsPreviewMuted());

            // Each plane slice is wrapped with its data, capacity, offset and length, in the same
            // order as the source planes.
            VideoPlane[] planes = new VideoPlane[buffer.getPlanes().length];
            for (int i = 0; i < buffer.getPlanes().length; i++)
            {
                ByteBufferSlice p = buffer.getPlanes()[i];
                planes[i] = new VideoPlane(p.getData(), p.getCapacity(), p.getOffset(), p.getLength());
            }
            this.raiseFrame(new VideoBuffer(buffer.getWidth(), buffer.getHeight(), buffer.getRotation(), planes));
        }
        catch (Exception ex)
        {
            AppLog.error("Could not process captured Android video.", ex);
        }
    }

    /**
     * The capture device names.
     */
    @Override
    public String[] getDeviceNames() throws java.lang.ClassNotFoundException
    {
        return capturer.getCameraNames();
    }

    /**
     * The capture device label.
     */
    @Override
    public String getLabel()
    {
        return capturer.getCameraDescription();
    }

    /**
     * The local preview control.
     */
    @Override
    public Object getPreviewControl()
    {
        return capturer.getPreviewView();
    }

    /**
     * The front device number.
     */
    @Override
    public int getFrontDeviceNumber()
    {
        int front = capturer.findFrontCameraId();
        return front;
    }

    /**
     * The rear device number.
     */
    @Override
    public int getRearDeviceNumber()
    {
		  int rear = capturer.findBackCameraId();
		  return rear;
    }

    public void onDebugMessageLogged(String message)
    {
        AppLog.debug(message);
    }

    @Override
    public void onInfoMessageLogged(String message)
    {
        AppLog.info(message);
    }

    public void onWarnMessageLogged(String message)
    {
        AppLog.warn(message);
    }

    @Override
    public void onErrorMessageLogged(String message)
    {
        AppLog.error(message);
    }

    public void onFatalMessageLogged(String message)
    {
        AppLog.fatal(message);
    }
}
