/*
 * Cuts captured PCM audio into fixed-size packets and passes them to a subclass's encode, and
 * wraps the subclass's decode. Packet size comes from the packet time and the fixed 48000 Hz
 * stereo capture format. Leftover bytes are carried between encodeInternal calls in an overflow
 * array. encodeInternal2 resamples and converts channels before encoding. Both wrappers set the
 * __decoding/__encoding flags while they run, and return null while __destroying is set or when
 * the subclass throws.
 */
package fm.icelink.webrtc;

import fm.icelink.Conference;
import fm.icelink.Link;
import fm.icelink.RTPPacket;

import app.core.ArrayUtil;
import app.core.AppLog;
import app.core.ByteUtils;
import app.core.IntegerFormatter;
import app.core.RandomUtil;
import app.core.StringUtils;

public abstract class AudioCodec extends Codec
{
	private static int _millisecondsPerSecond = 1000;
	/**
	 * Every captured buffer is taken to be at this rate and channel count, so packet sizes and
	 * resampling come from these values rather than from the codec's own rate.
	 */
	private static int __captureClockRate = 48000;
	private static int __captureChannels = 2;

	/**
	 * Example: ("opus", 48000, 2) gives "OPUS:48000:2"; the upper-cased name lets keys match
	 * regardless of case.
	 */
	public static String createKey(String encodingName, int clockRate, int channels)
	{
		return StringUtils.format("{0}:{1}:{2}", StringUtils.toUpper(encodingName), IntegerFormatter.integerToString(clockRate), IntegerFormatter.integerToString(channels));
	}

	private int _bytesPerSample;
	private int _channels;

	/**
	 * Only the first _packetOverflowLength bytes are valid. The array exists only when
	 * packetization is on.
	 */
	private byte[] _packetOverflow = null;
	private int _packetOverflowLength = 0;
	private int _packetSize;
	private int _packetTime;
	private Resampler __resampler;

	public AudioCodec(int packetTime)
	{
		this(packetTime, 2);
	}

	public AudioCodec(int packetTime, int bytesPerSample)
	{
		setPacketTime(packetTime);
		setBytesPerSample(bytesPerSample);

		// With packetTime 20 and 2 bytes per sample, the size is 48000 * 2 * 2 * 20 / 1000 = 3840
		// bytes. A packet time or sample width of zero or less turns packetization off: packetSize
		// is 0 and there is no overflow array.
		if (getPacketTime() > 0 && getBytesPerSample() > 0)
		{
			setPacketSize(getCaptureClockRate() * getCaptureChannels() * getBytesPerSample() * getPacketTime() / _millisecondsPerSecond);
			_packetOverflow = new byte[getPacketSize()];
		}
		else
		{
			setPacketSize(0);
		}
	}

	/**
	 * Decodes an audio buffer.
	 * @param buffer The buffer.
	 * @return An audio buffer.
	 */
	public abstract AudioBuffer decode(byte[] buffer);

	/**
	 * De-packetizes an RTP packet.
	 * @param packet The packet.
	 * @return The information bytes.
	 */
	public abstract byte[] depacketize(RTPPacket packet);

	/**
	 * Encodes an audio buffer.
	 * @param buffer The buffer.
	 * @return The encoded buffer.
	 */
	public abstract byte[] encode(AudioBuffer buffer);

	/**
	 * Packetizes encoded information bytes.
	 * @param bytes The information bytes.
	 * @return The RTP packets.
	 */
	public abstract RTPPacket[] packetize(byte[] bytes);

	/**
	 * The decoding flag is cleared in finally on every path, including the destroying and
	 * exception returns.
	 */
	AudioBuffer decodeInternal(byte[] buffer)
	{
		try
		{
			__decoding = true;
			AudioBuffer audioBuffer;

			if (!__destroying)
			{
				try
				{
					audioBuffer = decode(buffer);
				}
				catch (Exception ex)
				{
					AppLog.error(StringUtils.format("Could not decode audio frame ({0}).", getKey()), ex);
					return null;
				}
			}
			else
			{
				return null;
			}
			return audioBuffer;
		}
		finally
		{
			__decoding = false;
		}
	}

	/**
	 * Returns one encoded payload per whole packet, or null when the bytes so far do not fill a
	 * packet, while destroying, or when any step throws. A throw drops payloads already encoded in
	 * this call.
	 */
	byte[][] encodeInternal(AudioBuffer buffer)
	{
		try
		{
			__encoding = true;
			byte[][] packetBuffers;

			if (!__destroying)
			{
				try
				{
					// Get packet size.
					int packetSize = getPacketSize();
					// With packetization off, each buffer is encoded whole as one payload,
					// whatever its length.
					if (packetSize == 0)
					{
						/* No packetization. */
						packetBuffers = new byte[][] { encodeInternal2(buffer) };
					}
					else
					{
						// Get buffer info.
						var bytes = buffer.getData();
						var offset = buffer.getIndex();
						var length = buffer.getLength();

						// Example with 3840-byte packets: 1000 bytes held plus 2000 arriving make
						// 3000, so all 2000 bytes are appended to the overflow and nothing is
						// returned.
						if (_packetOverflowLength + length < packetSize)
						{
							// Not enough for a packet.
							// Store buffer for next go around.
							ByteUtils.copyBytes(bytes, offset, _packetOverflow, _packetOverflowLength, length);
							_packetOverflowLength += length;
							packetBuffers = null;
						}
						else
						{
							// Enough for at least one packet.
							int lengthRemaining = length;

							// Predict packet frames.
							packetBuffers = new byte[(_packetOverflowLength + length) / getPacketSize()][];
							int packetBuffersIndex = 0;

							if (_packetOverflowLength > 0)
							{
								// Fill previous overflow to create a packet.
								lengthRemaining = packetSize - _packetOverflowLength;
								byte[] newPacketBuffer = new byte[getPacketSize()];
								ByteUtils.copyBytes(_packetOverflow, 0, newPacketBuffer, 0, _packetOverflowLength);
								ByteUtils.copyBytes(bytes, offset, newPacketBuffer, _packetOverflowLength, lengthRemaining);
								packetBuffers[packetBuffersIndex++] = encodeInternal2(buffer.clone(newPacketBuffer, 0, ArrayUtil.lengthOf(newPacketBuffer)));
								offset += lengthRemaining;
								lengthRemaining = length - lengthRemaining;
								_packetOverflowLength = 0;
							}

							// Create another packet from space remaining in buffer (if any).
							while (lengthRemaining >= packetSize)
							{
								packetBuffers[packetBuffersIndex++] = encodeInternal2(buffer.clone(bytes, offset, packetSize));
								offset += packetSize;
								lengthRemaining -= packetSize;
							}

							// Fewer than a packet's worth remain here, so they always fit the
							// overflow array; in the example 2160 bytes are kept.
							if (lengthRemaining > 0)
							{
								// Buffer remaining overflow for next packet.
								// We'll pad this overflow with the next buffer(s) we receive.
								ByteUtils.copyBytes(bytes, offset, _packetOverflow, 0, lengthRemaining);
								_packetOverflowLength = lengthRemaining;
							}
						}
					}
				}
				catch (Exception ex)
				{
					AppLog.error(StringUtils.format("Could not encode audio frame ({0}).", getKey()), ex);
					return null;
				}
			}
			else
			{
				return null;
			}
			return packetBuffers;
		}
		finally
		{
			__encoding = false;
		}
	}

	/**
	 * The resampler is built on first use, and only when the codec's rate differs from 48000 Hz;
	 * otherwise null is passed. A false result becomes an exception, which encodeInternal logs.
	 */
	byte[] encodeInternal2(AudioBuffer buffer) throws Exception
	{
		// If a resampler is required, create one.
		if (get_Resampler() == null && super.getClockRate() != getCaptureClockRate())
		{
			AppLog.info(StringUtils.format("Captured audio will be resampled from {0}Hz to {1}Hz for {2}.", IntegerFormatter.integerToString(getCaptureClockRate()), IntegerFormatter.integerToString(super.getClockRate()), getKey()));
			set_Resampler(new Resampler(getCaptureClockRate(), super.getClockRate()));
		}

		// Resample (if required) and convert (if required).
		if (!Resampler.resampleAndConvert(buffer, get_Resampler(), getCaptureChannels(), getChannels()))
		{
			throw new Exception("Could not resample/convert captured audio.");
		}

		// Regardless of the resampling and conversion, encode "buffer" and return.
		return encode(buffer);
	}

	Resampler get_Resampler()
	{
		return __resampler;
	}

	public int getBytesPerSample()
	{
		return _bytesPerSample;
	}

	public static int getCaptureChannels()
	{
		return __captureChannels;
	}

	public static int getCaptureClockRate()
	{
		return __captureClockRate;
	}

	public int getChannels()
	{
		return _channels;
	}

	public String getKey()
	{
		// Uses the codec's own rate and channels from initialize, not the capture format. Before
		// initialize the channel count is 0.
		return createKey(super.getEncodingName(), super.getClockRate(), getChannels());
	}

	public int getPacketSize()
	{
		return _packetSize;
	}

	public int getPacketTime()
	{
		return _packetTime;
	}

	/**
	 * Returns false without setting channels when base initialization returns false. After a
	 * successful base call, a channel count of zero or less throws.
	 */
	public boolean initialize(CodecUsage usage, Conference conference, Link link, String encodingName, Object configuration, String encodingParameters, int clockRate, int channels) throws Exception
	{
		if (super.initializeBase(usage, conference, link, encodingName, configuration, encodingParameters, clockRate))
		{
			if (channels <= 0)
			{
				throw new Exception("Invalid channel count.");
			}
			setChannels(channels);
			return true;
		}
		return false;
	}

	private void set_Resampler(Resampler value)
	{
		__resampler = value;
	}

	private void setBytesPerSample(int value)
	{
		_bytesPerSample = value;
	}

	private void setChannels(int value)
	{
		_channels = value;
	}

	private void setPacketSize(int value)
	{
		_packetSize = value;
	}

	private void setPacketTime(int value)
	{
		_packetTime = value;
	}

	@Override
	public String toString()
	{
		return StringUtils.format("{0}, {1}Hz, {2}-channel", super.getEncodingName(), IntegerFormatter.integerToString(super.getClockRate()), IntegerFormatter.integerToString(getChannels()));
	}
}
