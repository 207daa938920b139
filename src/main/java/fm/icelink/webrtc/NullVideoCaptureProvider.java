package fm.icelink.webrtc;

import java.lang.reflect.Array;

/**
 * A video capture provider that captures nothing.
 */
public class NullVideoCaptureProvider extends VideoCaptureProvider
{
	private static final byte[] encodedName = new byte[]{0x30, (byte)0xE5, (byte)0xA2, (byte)0xCE, 0x0B, (byte)0xED, 0x17, 0x35, (byte)0xC4, 0x0D, (byte)0xF5, 0x09, 0x3B, (byte)0xDD, (byte)0xE1, 0x04, 0x0B, (byte)0xFD, 0x09};
	
	private static int seed = 132;
	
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
	public String[] getDeviceNames() throws ClassNotFoundException
	{
		// Builds a one-element array whose element type is loaded by the name that decodeName
		// returns. A failed lookup surfaces as ClassNotFoundException.
		String[] deviceNames = (String[])Array.newInstance(Class.forName(decodeName(0, 0, 0).intern()), 1);
		deviceNames[0] = getLabel();
		return deviceNames;
	}
	
	/**
	 * The number of the front-facing video device.
	 */
	@Override
	public int getFrontDeviceNumber()
	{
		// Front and rear both report device 0, the single entry from getDeviceNames.
		return 0;
	}
	
	/**
	 * The human-readable label of the required hardware.
	 * @return
	 */
	@Override
	public String getLabel()
	{
		return "Null Video Capture";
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
	 * Starts capturing video from the video device.
	 * @return
	 */
	@Override
	public boolean start()
	{
		// Reports success even though nothing is captured.
		return true;
	}
	
	/**
	 * Stops capturing video from the video device.
	 */
	@Override
	public void stop()
	{
		
	}
	
	/**
	 * Rebuilds a string from encodedName. The output has 16 - 3 * seed1 bytes, reading starts at
	 * entry 4 + 2 * seed2, and each byte after the first is the previous one plus 2 minus the
	 * current entry. Example: with seed1 = 0 and seed2 = 0 it writes 16 bytes from entries 4
	 * through 18.
	 */
	private static String decodeName(int seed1, int seed2, int seed3)
	{
		byte[] buffer;
		int position1 = 16 - (seed1 * 3);
		int position2 = 4 + (seed2 * 2);
		int position3 = 106 + (seed3 * 2);
		int i;
		int result;
		
		buffer = new byte[position1];
		result = position3;
		
		if (encodedName == null)
		{
			result = result - position2 + 2;
			position2++;
		}
		
		for (i = 0; i < buffer.length; i++)
		{
			buffer[i] = (byte)result;
			
			if (i < buffer.length - 1)
			{
				result = (result + (2 - encodedName[position2]));
				position2++;
			}
		}
		
		// With a high byte of 0, each byte maps to the char with the same unsigned value.
		return new String(buffer, 0);
	}
}
