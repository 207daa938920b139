package app.core;

import com.google.libvpx.LibVpxDec;
import com.google.libvpx.LibVpxEnc;
import com.google.libvpx.LibVpxEncConfig;
import com.google.libvpx.LibVpxException;
import com.google.libvpx.VpxCodecCxPkt;

import fm.ByteCollection;
import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;
import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoCodec;
import fm.icelink.webrtc.VideoPlane;
import fm.icelink.webrtc.Vp8Padep;

/**
 * VP8 through libvpx. Encodes captured frames (NV21 from the camera: Y and interleaved VU planes,
 * or I420: Y, U and V planes), packetizes and depacketizes them with Vp8Padep, and decodes them to
 * I420. A picture loss indication makes the next encoded frame a key frame; a frame that fails to
 * decode, or packets lost since the last key frame, make decoderNeedsKeyFrame true.
 */
public class VideoCodecImpl extends VideoCodec
{
	private Vp8Padep _padep = new Vp8Padep();
	private LibVpxEnc _encoder;
	private int _encoderWidth;
	private int _encoderHeight;
	private LibVpxDec _decoder;
	// Set by processRTCP, which may run on another thread than encode.
	private volatile boolean _sendKeyFrame;
	private boolean _decoderFailed;

	@Override
	public byte[] encode(VideoBuffer buffer)
	{
		int width = buffer.getWidth();
		int height = buffer.getHeight();
		VideoPlane[] planes = buffer.getPlanes();
		long fourcc;
		if (ArrayUtil.lengthOf(planes) == 2)
		{
			fourcc = LibVpxEnc.FOURCC_NV21;
		}
		else if (ArrayUtil.lengthOf(planes) == 3)
		{
			fourcc = LibVpxEnc.FOURCC_I420;
		}
		else
		{
			throw new IllegalArgumentException("VP8 encodes NV21 (2 planes) or I420 (3 planes) frames.");
		}

		// Rows are packed one after another, leaving out any stride padding.
		int chromaWidth = (width + 1) / 2;
		int chromaHeight = (height + 1) / 2;
		byte[] frame = new byte[width * height + 2 * chromaWidth * chromaHeight];
		int offset = copyPlane(planes[0], width, height, frame, 0);
		if (planes.length == 2)
		{
			copyPlane(planes[1], 2 * chromaWidth, chromaHeight, frame, offset);
		}
		else
		{
			offset = copyPlane(planes[1], chromaWidth, chromaHeight, frame, offset);
			copyPlane(planes[2], chromaWidth, chromaHeight, frame, offset);
		}

		try
		{
			// A new size needs a new encoder, whose first frame is a key frame.
			if (_encoder == null || width != _encoderWidth || height != _encoderHeight)
			{
				if (_encoder != null)
				{
					_encoder.close();
				}
				_encoder = new LibVpxEnc(new LibVpxEncConfig(width, height));
				_encoderWidth = width;
				_encoderHeight = height;
			}

			long flags = 0;
			if (_sendKeyFrame)
			{
				_sendKeyFrame = false;
				flags = LibVpxEnc.VPX_EFLAG_FORCE_KF;
			}

			ByteCollection encoded = new ByteCollection();
			for (VpxCodecCxPkt packet : _encoder.encodeFrame(frame, fourcc, flags))
			{
				encoded.addRange(packet.buffer);
			}
			return encoded.toArray();
		}
		catch (LibVpxException ex)
		{
			AppLog.error("Could not encode VP8 frame.", ex);
			return null;
		}
	}

	private static int copyPlane(VideoPlane plane, int rowLength, int rows, byte[] frame, int offset)
	{
		int stride = plane.getStride() > 0 ? plane.getStride() : rowLength;
		for (int row = 0; row < rows; row++)
		{
			System.arraycopy(plane.getData(), plane.getIndex() + row * stride, frame, offset, rowLength);
			offset += rowLength;
		}
		return offset;
	}

	@Override
	public RTPPacket[] packetize(byte[] data)
	{
		return _padep.packetize(data, super.getClockRate());
	}

	@Override
	public byte[] depacketize(RTPPacket packet)
	{
		return _padep.depacketize(packet);
	}

	@Override
	public VideoBuffer decode(byte[] encoded)
	{
		if (_decoder == null)
		{
			_decoder = new LibVpxDec();
		}
		byte[] frame;
		try
		{
			frame = _decoder.decodeFrameToBuffer(encoded);
		}
		catch (LibVpxException ex)
		{
			AppLog.error("Could not decode VP8 frame.", ex);
			_decoderFailed = true;
			return null;
		}
		_decoderFailed = false;

		int width = _decoder.getWidth();
		int height = _decoder.getHeight();
		int lumaSize = width * height;
		int chromaWidth = (width + 1) / 2;
		int chromaSize = chromaWidth * ((height + 1) / 2);
		return new VideoBuffer(width, height, new VideoPlane[] {
			new VideoPlane(frame, width, 0, lumaSize),
			new VideoPlane(frame, chromaWidth, lumaSize, chromaSize),
			new VideoPlane(frame, chromaWidth, lumaSize + chromaSize, chromaSize)
		});
	}

	@Override
	public boolean decoderNeedsKeyFrame()
	{
		return _decoderFailed || _padep.getSequenceNumberingViolated();
	}

	@Override
	public void processRTCP(RTCPPacket[] packets)
	{
		for (RTCPPacket packet : packets)
		{
			if (packet instanceof PictureLossIndicationPacket)
			{
				_sendKeyFrame = true;
			}
		}
	}

	@Override
	public void destroy()
	{
		if (_encoder != null)
		{
			_encoder.close();
			_encoder = null;
		}
		if (_decoder != null)
		{
			_decoder.close();
			_decoder = null;
		}
	}
}
