package fm.icelink.webrtc;

/**
 * Arguments for the video capture provider device number changed event: the number in use before and after the switch.
 */
public class VideoDeviceNumberChangedArgs
{
	private VideoCaptureProvider _captureProvider;
	private int _lastDeviceNumber;
	private int _deviceNumber;

	public VideoCaptureProvider getCaptureProvider()
	{
		return _captureProvider;
	}

	public void setCaptureProvider(VideoCaptureProvider value)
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
