package fm.icelink.webrtc;

/**
 * An audio capture provider that captures audio using a push model.
 */
public class OutgoingAudioCaptureProvider extends AudioCaptureProvider
{
	/**
	 * Releases the resources used by the this audio capture provider.
	 */
	@Override
	public void destroy()
	{
		
	}
	
	/**
	 * A list of audio device names.
	 */
	@Override
	public String[] getDeviceNames()
	{
		// Pushed audio has no device list, so callers get null rather than an empty array.
		return null;
	}
	
	/**
	 * The human-readable label of the required hardware.
	 * @return
	 */
	@Override
	public String getLabel()
	{
		return "Outgoing Audio Capture";
	}
	
	/**
	 * Called when an audio capture provider is initialized.
	 * @param args
	 */
	@Override
	public void initialize(AudioCaptureInitializeArgs args)
	{
		
	}
	
	/**
	 * Pushes a frame of audio to the capture provider.
	 * @param buffer
	 */
	public void pushFrame(AudioBuffer buffer)
	{
		// Frames reach consumers only through this call. This class does not check whether start
		// was called.
		super.raiseFrame(buffer);
	}
	
	/**
	 * Starts capturing audio from the audio device.
	 * @return
	 */
	@Override
	public boolean start()
	{
		return true;
	}
	
	/**
	 * Stops capturing audio from the audio device.
	 */
	@Override
	public void stop()
	{
		
	}
}
