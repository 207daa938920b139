/*
 * Mutable holder for the layout of a frame inside a byte array: width, height, stride, length,
 * offset into the array, and a flipped flag. Each setter stores its value as given and does not
 * check it against the other values.
 */
package app.core;

public class FrameBuffer
{
	
	public int getWidth() {
		return width;
	}
	
	public void setWidth(int value) {
		width = value;
	}
	private int width;
	
	public boolean isFlipped() {
		return flipped;
	}
	
	public void setFlipped(boolean value) {
		flipped = value;
	}
	private boolean flipped;
	
	public void setHeight(int value) {
		height = value;
	}
	private int height;
	
	public int getStride() {
		return stride;
	}
	
	public void setStride(int value) {
		stride = value;
	}
	private int stride;
	
	public int getLength() {
		return length;
	}
	
	public void setLength(int value) {
		length = value;
	}
	private int length;
	
	public int getOffset() {
		return offset;
	}
	
	public void setOffset(int value) {
		offset = value;
	}
	private int offset;
	
	public void setData(byte[] value) {
		data = value;
	}
	private byte[] data;

}
