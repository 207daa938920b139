package fm.icelink.webrtc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import fm.icelink.RTCPPacket;
import fm.icelink.RTPPacket;

import java.io.ByteArrayOutputStream;

import app.core.AppLog;
import app.core.ArrayUtil;

/**
 * Motion JPEG: each frame is compressed on its own with Android's JPEG encoder (YuvImage) and
 * decoded with BitmapFactory to I420. Frames travel in RTP packets of at most 1100 payload bytes,
 * each led by the 8-byte main JPEG header of RFC 2435 (fragment offset, type 1 = 4:2:0, Q 255,
 * size in 8-pixel blocks); the fragments carry the whole JFIF file rather than only its scan data,
 * so only this codec reads them back. The marker bit ends a frame.
 */
public class JpegCodec extends VideoCodec
{
	private static final int Quality = 75;

	private JpegPadep _padep = new JpegPadep();

	@Override
	public byte[] encode(VideoBuffer buffer)
	{
		int width = buffer.getWidth();
		int height = buffer.getHeight();
		VideoPlane[] planes = buffer.getPlanes();
		int lumaSize = width * height;
		int chromaSize = lumaSize / 4;
		// YuvImage takes NV21: Y, then interleaved V and U.
		byte[] nv21 = new byte[lumaSize + 2 * chromaSize];
		copyPlane(planes[0], width, height, nv21, 0);
		if (ArrayUtil.lengthOf(planes) == 2)
		{
			copyPlane(planes[1], width, height / 2, nv21, lumaSize);
		}
		else if (ArrayUtil.lengthOf(planes) == 3)
		{
			byte[] u = new byte[chromaSize];
			byte[] v = new byte[chromaSize];
			copyPlane(planes[1], width / 2, height / 2, u, 0);
			copyPlane(planes[2], width / 2, height / 2, v, 0);
			for (int i = 0; i < chromaSize; i++)
			{
				nv21[lumaSize + 2 * i] = v[i];
				nv21[lumaSize + 2 * i + 1] = u[i];
			}
		}
		else
		{
			throw new IllegalArgumentException("JPEG encodes NV21 (2 planes) or I420 (3 planes) frames.");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), Quality, out))
		{
			return null;
		}
		return out.toByteArray();
	}

	private static void copyPlane(VideoPlane plane, int rowLength, int rows, byte[] target, int offset)
	{
		int stride = plane.getStride() > 0 ? plane.getStride() : rowLength;
		for (int row = 0; row < rows; row++)
		{
			System.arraycopy(plane.getData(), plane.getIndex() + row * stride, target, offset + row * rowLength, rowLength);
		}
	}

	/**
	 * Decodes a JPEG to I420 (BT.601 studio range), cut to even width and height.
	 */
	@Override
	public VideoBuffer decode(byte[] encoded)
	{
		Bitmap bitmap = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
		if (bitmap == null)
		{
			return null;
		}
		int width = bitmap.getWidth() & ~1;
		int height = bitmap.getHeight() & ~1;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();

		int lumaSize = width * height;
		int chromaWidth = width / 2;
		int chromaSize = lumaSize / 4;
		byte[] frame = new byte[lumaSize + 2 * chromaSize];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				int p = pixels[y * width + x];
				int r = (p >> 16) & 0xFF, g = (p >> 8) & 0xFF, b = p & 0xFF;
				frame[y * width + x] = (byte)(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				if ((x & 1) == 0 && (y & 1) == 0)
				{
					int c = (y / 2) * chromaWidth + x / 2;
					frame[lumaSize + c] = (byte)(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					frame[lumaSize + chromaSize + c] = (byte)(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		return new VideoBuffer(width, height, new VideoPlane[] {
			new VideoPlane(frame, width, 0, lumaSize),
			new VideoPlane(frame, chromaWidth, lumaSize, chromaSize),
			new VideoPlane(frame, chromaWidth, lumaSize + chromaSize, chromaSize)
		});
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

	/** Every frame stands alone. */
	@Override
	public boolean decoderNeedsKeyFrame()
	{
		return false;
	}

	@Override
	public void processRTCP(RTCPPacket[] packets)
	{
	}

	@Override
	public void destroy()
	{
	}

	/** Splits frames into RTP packets and joins them again by fragment offset and timestamp. */
	private static class JpegPadep extends VideoPadep
	{
		private static final int MaxPayloadSize = 1100;
		private static final int HeaderSize = 8;

		private long _frameTimestamp = -1;
		private byte[] _frame = new byte[0];
		private int _received;
		private boolean _marked;

		@Override
		public RTPPacket[] packetize(byte[] data, int clockRate)
		{
			try
			{
				long timestamp = super.getNextTimestamp(clockRate);
				int maxData = MaxPayloadSize - HeaderSize;
				int count = Math.max(1, (data.length + maxData - 1) / maxData);
				RTPPacket[] packets = new RTPPacket[count];
				for (int i = 0; i < count; i++)
				{
					int offset = i * maxData;
					int length = Math.min(maxData, data.length - offset);
					byte[] payload = new byte[HeaderSize + length];
					payload[1] = (byte)(offset >> 16);
					payload[2] = (byte)(offset >> 8);
					payload[3] = (byte)offset;
					payload[4] = 1;
					payload[5] = (byte)255;
					System.arraycopy(data, offset, payload, HeaderSize, length);
					RTPPacket packet = new RTPPacket(payload);
					packet.setMarker(i == count - 1);
					packet.setTimestamp(timestamp);
					packets[i] = packet;
				}
				return packets;
			}
			catch (Exception ex)
			{
				AppLog.error("Could not packetize JPEG frame.", ex);
				return null;
			}
		}

		/**
		 * Returns the frame once its marked (last) packet and every byte before it have come; a
		 * packet of a new timestamp drops an unfinished frame.
		 */
		@Override
		public byte[] depacketize(RTPPacket packet)
		{
			byte[] payload = packet.getPayload();
			if (payload == null || payload.length < HeaderSize)
			{
				return null;
			}
			if (packet.getTimestamp() != _frameTimestamp)
			{
				_frameTimestamp = packet.getTimestamp();
				_frame = new byte[0];
				_received = 0;
				_marked = false;
			}
			int offset = ((payload[1] & 0xFF) << 16) | ((payload[2] & 0xFF) << 8) | (payload[3] & 0xFF);
			int length = payload.length - HeaderSize;
			if (offset + length > _frame.length)
			{
				byte[] grown = new byte[offset + length];
				System.arraycopy(_frame, 0, grown, 0, _frame.length);
				_frame = grown;
			}
			System.arraycopy(payload, HeaderSize, _frame, offset, length);
			_received += length;
			_marked |= packet.getMarker();
			if (_marked && _received == _frame.length)
			{
				byte[] frame = _frame;
				_frameTimestamp = -1;
				_frame = new byte[0];
				_received = 0;
				_marked = false;
				return frame;
			}
			return null;
		}
	}
}
