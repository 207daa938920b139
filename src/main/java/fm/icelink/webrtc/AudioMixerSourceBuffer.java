/*
 * Single-frame handoff: get returns the stored array and clears the slot, so each array is
 * returned at most once; put overwrites.
 */
package fm.icelink.webrtc;

class AudioMixerSourceBuffer
{
	private Object __lock = new Object();
	private byte[] __buffer = null;

	public AudioMixerSourceBuffer()
	{
	}

	public byte[] get()
	{
		synchronized (__lock)
		{
			var result = __buffer;
			__buffer = null;
			return result;
		}
	}

	public void put(byte[] buffer)
	{
		synchronized (__lock)
		{
			__buffer = buffer;
		}
	}
}
