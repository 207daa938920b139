package app.core;

import fm.icelink.RTCPPacket;
import fm.icelink.RTCPReportBlock;
import fm.icelink.RTCPReportPacket;
import fm.icelink.RTPPacket;
import fm.icelink.webrtc.AudioBuffer;
import fm.icelink.webrtc.AudioCodec;
import fm.icelink.webrtc.BasicAudioPadep;

import renteria.OpusLibrary;

/**
 * Opus through renteria.OpusLibrary, 20 ms frames of 16-bit PCM at the registered clock rate and
 * channel count, one frame per RTP packet (BasicAudioPadep). When receiver reports tell of packet
 * loss, the encoder adds in-band FEC for that loss rate, and drops it again when the loss is gone.
 */
public class AudioCodecImpl extends AudioCodec
{
	/** OPUS_APPLICATION_VOIP. */
	private static final int Application = 2048;
	/** Largest encoded frame (the most one Opus packet holds). */
	private static final int MaxEncodedBytes = 1275;

	private BasicAudioPadep _padep;
	private long _encoder;
	private long _decoder;
	private int _lossPercentage;

	public AudioCodecImpl()
	{
		super(20);
		_padep = new BasicAudioPadep();
	}

	@Override
	public byte[] encode(AudioBuffer buffer)
	{
		if (_encoder == 0)
		{
			_encoder = OpusLibrary.encoderCreate(super.getClockRate(), super.getChannels(), Application);
			if (_encoder == 0)
			{
				throw new IllegalStateException("Could not create Opus encoder.");
			}
			if (_lossPercentage > 0)
			{
				OpusLibrary.encoderActivateFEC(_encoder, _lossPercentage);
			}
		}
		byte[] pcm = buffer.getData();
		if (buffer.getIndex() != 0)
		{
			pcm = ByteUtils.copyRange(pcm, buffer.getIndex(), buffer.getLength());
		}
		return OpusLibrary.encoderEncode(_encoder, pcm, buffer.getLength(), MaxEncodedBytes);
	}

	@Override
	public AudioBuffer decode(byte[] encoded)
	{
		if (_decoder == 0)
		{
			_decoder = OpusLibrary.decoderCreate(super.getClockRate(), super.getChannels(), Application);
			if (_decoder == 0)
			{
				throw new IllegalStateException("Could not create Opus decoder.");
			}
		}
		byte[] pcm = OpusLibrary.decoderDecode2(_decoder, encoded, false);
		return pcm == null ? null : new AudioBuffer(pcm);
	}

	@Override
	public RTPPacket[] packetize(byte[] encoded)
	{
		return _padep.packetize(encoded, super.getClockRate(), super.getPacketTime());
	}

	@Override
	public byte[] depacketize(RTPPacket packet)
	{
		return _padep.depacketize(packet);
	}

	/**
	 * Takes the highest loss that the reports' blocks give, in whole percent, and hands it to the
	 * encoder when it changed (0 turns FEC off).
	 */
	@Override
	public void processRTCP(RTCPPacket[] packets)
	{
		int lossPercentage = -1;
		for (RTCPPacket packet : packets)
		{
			if (packet instanceof RTCPReportPacket)
			{
				for (RTCPReportBlock block : ((RTCPReportPacket)packet).getReportBlocks())
				{
					lossPercentage = Math.max(lossPercentage, (int)Math.round(block.getPercentLost() * 100.0));
				}
			}
		}
		if (lossPercentage >= 0 && lossPercentage != _lossPercentage)
		{
			_lossPercentage = lossPercentage;
			if (_encoder != 0)
			{
				OpusLibrary.encoderActivateFEC(_encoder, lossPercentage);
			}
		}
	}

	@Override
	public void destroy()
	{
		if (_encoder != 0)
		{
			OpusLibrary.encoderDestroy(_encoder);
			_encoder = 0;
		}
		if (_decoder != 0)
		{
			OpusLibrary.decoderDestroy(_decoder);
			_decoder = 0;
		}
	}
}
