package fm.icelink.webrtc;

/**
 * Arguments for the audio capture provider device number changed event: the number in use before and after the switch.
 */
public class AudioDeviceNumberChangedArgs
{
	private AudioCaptureProvider _captureProvider;
	private int _lastDeviceNumber;
	private int _deviceNumber;

	public AudioCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}

	public void setCaptureProvider(AudioCaptureProvider value)
	{
		_captureProvider = value;
	}

	public int getLastDeviceNumber()
	{
		return _lastDeviceNumber;
	}

	public void setLastDeviceNumber(int value)
	{
		_lastDeviceNumber = value;
	}

	public int getDeviceNumber()
	{
		return _deviceNumber;
	}

	public void setDeviceNumber(int value)
	{
		_deviceNumber = value;
	}
}
