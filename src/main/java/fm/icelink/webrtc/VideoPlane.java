/*
 * Holds one plane of image bytes: the array, a start index into it, a length and a stride. Every
 * constructor chains to the four-argument one.
 */
package fm.icelink.webrtc;

import app.core.ArrayUtil;
import app.core.StateBase;

/**
 * Plane of video data.
 *
 */
public class VideoPlane extends StateBase
{
    /**
    * Index.
    *
    */
    private int _index;
    public int getIndex()
    {
        return this._index;
    }
    public void setIndex(int value)
    {
        this._index = value;
    }
    
    
    /**
    * Length.
    *
    */
    private int _length;
    public int getLength()
    {
        return this._length;
    }
    public void setLength(int value)
    {
        this._length = value;
    }
    
    
    /**
    * Data.
    *
    */
    private byte[] _data;
    public byte[] getData()
    {
        return this._data;
    }
    public void setData(byte[] value)
    {
        this._data = value;
    }
    
    
    /**
    * Stride.
    *
    */
    private int _stride;
    public int getStride()
    {
        return this._stride;
    }
    public void setStride(int value)
    {
        this._stride = value;
    }
    
    
    /**
     * Covers the whole array: index 0 and a length equal to the array length.
     */
    public VideoPlane(byte[] data, int stride)
    {
        this(data, stride, 0, ArrayUtil.lengthOf(data));
    }
    
    public VideoPlane(byte[] data, int stride, int index, int length)
    {
        this.setData(data);
        this.setIndex(index);
        this.setStride(stride);
        this.setLength(length);
    }
    
    /**
     * Leaves out the stride, which becomes 0, and covers the whole array.
     */
    public VideoPlane(byte[] data)
    {
        this(data, 0, ArrayUtil.lengthOf(data));
    }
    
    /**
     * Takes a sub-range with the stride set to 0.
     */
    public VideoPlane(byte[] data, int index, int length)
    {
        this(data, 0, index, length);
    }
}
