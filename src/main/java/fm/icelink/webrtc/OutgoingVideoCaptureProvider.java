package fm.icelink.webrtc;

/**
 * A video capture provider that captures video using a push model.
 */
public class OutgoingVideoCaptureProvider extends VideoCaptureProvider
{
	/**
	 * Releases the resources used by the this video capture provider.
	 */
	@Override
	public void destroy()
	{
		
	}
	
	/**
	 * A list of video device names.
	 */
	@Override
	public String[] getDeviceNames()
	{
		// Pushed video has no device list, so callers get null rather than an empty array.
		return null;
	}
	
	/**
	 * The number of the front-facing video device.
	 */
	@Override
	public int getFrontDeviceNumber()
	{
		// Front and rear both report device 0.
		return 0;
	}
	
	/**
	 * The human-readable label of the required hardware.
	 * @return
	 */
	@Override
	public String getLabel()
	{
		return "Outgoing Video Capture";
	}
	
	/**
	 * A preview control for previewing video input on the user\'s console.
	 * @return
	 */
	@Override
	public Object getPreviewControl()
	{
		// There is no preview, so callers must accept a null control.
		return null;
	}
	
	/**
	 * The number of the rear-facing video device.
	 */
	@Override
	public int getRearDeviceNumber()
	{
		return 0;
	}
	
	/**
	 * Called when a video capture provider is initialized.
	 * @param args
	 */
	@Override
	public void initialize(VideoCaptureInitializeArgs args)
	{
		
	}
	
	/**
	 * Pushes a frame of video to the capture provider.
	 * @param buffer
	 */
	public void pushFrame(VideoBuffer buffer)
	{
		// Frames reach consumers only through this call. This class does not check whether start
		// or stop was called.
		super.raiseFrame(buffer);
	}
	
	/**
	 * Starts capturing video from the video device.
	 * @return
	 */
	@Override
	public boolean start()
	{
		return true;
	}
	
	/**
	 * Stops capturing video from the video device.
	 */
	@Override
	public void stop()
	{
		
	}
}
