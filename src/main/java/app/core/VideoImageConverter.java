/*
 * Converts between AWT images and single-plane video buffers of 3-byte pixels. toVideoBuffer wraps
 * the byte array of the image's data buffer, with its offset and size. toBufferedImageOrdered
 * builds a 3-byte BGR image whose raster reads the plane's bytes from its index, in one of two
 * band orders chosen by the rgb flag.
 */
package app.core;

import fm.icelink.webrtc.VideoBuffer;
import fm.icelink.webrtc.VideoPlane;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;

public class VideoImageConverter
{
	
	public static VideoBuffer toVideoBuffer(BufferedImage image)
	{
		int width = image.getWidth();
		int height = image.getHeight();
		// The cast requires a byte-backed raster; an image backed by any other buffer type throws
		// ClassCastException here.
		DataBufferByte buffer = (DataBufferByte)image.getData().getDataBuffer();
		byte[] data = buffer.getData();
		int index = buffer.getOffset();
		int s = buffer.getSize();
		return new VideoBuffer(width, height, new VideoPlane(data, index, s));
	}
	
	public static BufferedImage toBufferedImage(VideoBuffer videoBuffer)
	{
		return toBufferedImageOrdered(videoBuffer, false);
	}
	
	public static BufferedImage toBufferedImageOrdered(VideoBuffer videoBuffer, boolean rgb)
	{
		int width = videoBuffer.getWidth();
		int height = videoBuffer.getHeight();
		VideoPlane videoPlane = videoBuffer.getPlane();
		byte[] data = videoPlane.getData();
		int index = videoPlane.getIndex();
		int s = videoPlane.getLength();
		int stride = videoPlane.getStride();
		
		// A zero stride is treated as tightly packed rows of 3 bytes per pixel; for a width of
		// 640, this gives 1920 bytes per row.
		if (stride == 0)
			stride = width * 3;
		
		int[] bandOffsets;
		
		if (rgb)
			bandOffsets = new int[] { 0, 1, 2 };
		else
			bandOffsets = new int[] { 2, 1, 0 };
		
		BufferedImage result = new BufferedImage(
			width,
			height,
			BufferedImage.TYPE_3BYTE_BGR);
		
		result.setData(Raster.createRaster(
			new ComponentSampleModel(
				DataBuffer.TYPE_BYTE,
				width,
				height,
				3,
				stride,
				bandOffsets),
			new DataBufferByte(data, s, index),
			null));
		
		return result;
	}

}
