package fm.icelink.webrtc;

import java.lang.reflect.Array;

/**
 * An audio capture provider that captures nothing.
 */
public class NullAudioCaptureProvider extends AudioCaptureProvider
{
	private static final byte[] encodedName = new byte[]{0x62, 0x44, (byte)0x89, (byte)0xBA, 0x0B, (byte)0xED, 0x17, 0x35, (byte)0xC4, 0x0D, (byte)0xF5, 0x09, 0x3B, (byte)0xDD, (byte)0xE1, 0x04, 0x0B, (byte)0xFD, 0x09};
	
	private static int seed = 188;
	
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
	public String[] getDeviceNames() throws ClassNotFoundException
	{
		// Builds a one-element array whose element type is loaded by the name that decodeName
		// returns. If that lookup fails, the ClassNotFoundException propagates to the caller.
		String[] deviceNames = (String[])Array.newInstance(Class.forName(decodeName(0, 0, 0).intern()), 1);
		// The only entry is this provider's label.
		deviceNames[0] = getLabel();
		return deviceNames;
	}
	
	/**
	 * The human-readable label of the required hardware.
	 * @return
	 */
	@Override
	public String getLabel()
	{
		return "Null Audio Capture";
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
	
	/**
	 * Rebuilds a string from encodedName. The output has 16 - 4 * seed3 bytes, and each byte after
	 * the first is the previous one plus 2 minus the next encodedName entry. Example: with seed1 =
	 * 0 and seed3 = 0 it writes 16 bytes and reads entries 4 through 18.
	 */
	private static String decodeName(int seed1, int seed2, int seed3)
	{
		byte[] buffer;
		int position1 = 3 - (seed1 * 4);
		int position2 = 106 - (seed2 * 4);
		int position3 = 16 - (seed3 * 4);
		int i;
		int result;
		
		buffer = new byte[position3];
		result = position2;
		
		if (encodedName == null)
		{
			result = (position3 - 1) - position1 + 2;
		}
		
		for (i = 0; i < buffer.length; i++)
		{
			position1++;
			buffer[i] = (byte)result;
			
			if (i < buffer.length - 1)
			{
				result = (result + (2 - encodedName[position1]));
			}
		}
		
		// With a high byte of 0, each byte maps to the char with the same unsigned value, whatever
		// the platform charset.
		return new String(buffer, 0);
	}
}
