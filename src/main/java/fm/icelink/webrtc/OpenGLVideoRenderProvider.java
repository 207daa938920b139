package fm.icelink.webrtc;

import android.content.Context;

import fm.video.AndroidOpenGLRenderer;
import fm.video.Buffer;

import app.core.AppLog;
import app.core.ByteBufferSlice;
import app.core.ErrorLogListener;
import app.core.ScaleMode;

/**
 * Bridge to route inbound video traffic to an Android OpenGL view for rendering.
 */
public class OpenGLVideoRenderProvider extends VideoRenderProvider implements ErrorLogListener
{
	private AndroidOpenGLRenderer renderer;
	
	/**
	 * Creates an Android OpenGL video render provider.
	 */
	public OpenGLVideoRenderProvider()
	{
		this(DefaultAndroidProviders.getAndroidContext());
	}
	
	/**
	 * Creates an Android OpenGL video render provider with Contain layout scale.
	 * @param context
	 */
	public OpenGLVideoRenderProvider(final Context context)
	{
		// Contain is the default layout scale.
		this(context, LayoutScale.Contain);
	}
	
	/**
	 * Creates an Android OpenGL video render provider with specified layout scale.
	 * @param context
	 * @param scale
	 */
	public OpenGLVideoRenderProvider(final Context context, final LayoutScale scale)
	{
		try
		{
			// The renderer is built on the UI thread. A failure there is logged and leaves
			// renderer null, which the constructor then reports by throwing
			// IllegalStateException.
			DefaultAndroidProviders.runOnUIThread(
				true, 
				new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// The scale mode is looked up by the LayoutScale's assigned value, so
							// the two enums must keep matching values.
							renderer = new AndroidOpenGLRenderer(context, ScaleMode.fromValue(scale.getAssignedValue()));
						}
						catch (Exception ex)
						{
							AppLog.error2("Could not create Android OpenGL video renderer.", ex);
						}
					}
				}
			);
		}
		catch(Exception ex)
		{
			AppLog.error2("Could not create Android OpenGL video renderer on UI thread.", ex);
		}
		if (renderer == null)
		{
			throw new IllegalStateException("Could not create Android OpenGL video renderer.");
		}
	}
	
	@Override
	public void initialize(VideoRenderInitializeArgs args)
	{
		// Routes the renderer's log output through the listener methods below to AppLog.
		renderer.setLogger(this);
	}
	
	/**
	 * Releases the resources used by the this Video render provider.
	 */
	@Override
	public void destroy()
	{
		renderer.onReset();
	}
	
	/**
	 * Called when an input video buffer needs to be rendered to an output.
	 * @param buffer
	 */
	@Override
	public void render(VideoBuffer buffer)
	{
		// Copies frame size, rotation and plane layout into the renderer's own types. Each plane's
		// index becomes the slice offset and its stride becomes the slice capacity.
		Buffer renderBuffer = new Buffer();
		renderBuffer.setWidth(buffer.getWidth());
		renderBuffer.setHeight(buffer.getHeight());
		renderBuffer.setRotation(buffer.getRotate());
		ByteBufferSlice[] planes = new ByteBufferSlice[buffer.getPlanes().length];
		for (int i = 0; i < buffer.getPlanes().length; i++)
		{
			VideoPlane plane = buffer.getPlanes()[i];
			ByteBufferSlice renderPlane = new ByteBufferSlice();
			renderPlane.setOffset(plane.getIndex());
			renderPlane.setLength(plane.getLength());
			renderPlane.setCapacity(plane.getStride());
			renderPlane.setData(plane.getData());
			planes[i] = renderPlane;
		}
		renderBuffer.setPlanes(planes);
		renderer.drawFrame(renderBuffer);
	}
	
	/**
	 * The control into which output video frames are rendered.
	 * @return
	 */
	@Override
	public Object getControl()
	{
		// Returns the renderer's view, which is only available if construction succeeded.
		return renderer.getView();
	}
	
	public void onDebugMessageLogged(String message)
	{
		AppLog.debug3(message);
	}
	
	public void onInfoMessageLogged(String message)
	{
		AppLog.info2(message);
	}
	
	public void onWarnMessageLogged(String message)
	{
		AppLog.warn2(message);
	}
	
	@Override
	public void onErrorMessageLogged(String message)
	{
		AppLog.error3(message);
	}
	
	public void onFatalMessageLogged(String message)
	{
		AppLog.fatal3(message);
	}
}
