// Stand-in for the Adobe AIR native extension API (com.adobe.fre), which only the AIR runtime
// supplies and no repository serves. It keeps the values in memory, with just the members that
// fm.icelink.AdobeUtil calls.
package com.adobe.fre;

import java.nio.ByteBuffer;

/**
 * An ActionScript ByteArray. Its bytes can be read or written only between acquire and release;
 * setting its "length" property resizes it, keeping the bytes that still fit.
 */
public class FREByteArray extends FREObject
{
    private byte[] bytes = new byte[0];
    private ByteBuffer acquiredBuffer;

    private FREByteArray()
    {
        super(null);
    }

    public static FREByteArray newByteArray()
    {
        return new FREByteArray();
    }

    @Override
    public void setProperty(String propertyName, FREObject propertyValue)
    {
        if ("length".equals(propertyName)) {
            if (acquiredBuffer != null) {
                throw new IllegalStateException("The byte array is acquired.");
            }
            byte[] resized = new byte[propertyValue.getAsInt()];
            System.arraycopy(bytes, 0, resized, 0, Math.min(bytes.length, resized.length));
            bytes = resized;
        } else {
            super.setProperty(propertyName, propertyValue);
        }
    }

    public void acquire()
    {
        if (acquiredBuffer != null) {
            throw new IllegalStateException("The byte array is already acquired.");
        }
        acquiredBuffer = ByteBuffer.wrap(bytes);
    }

    /**
     * Gets a buffer over the array's bytes; valid only while the array is acquired.
     */
    public ByteBuffer getBytes()
    {
        if (acquiredBuffer == null) {
            throw new IllegalStateException("The byte array is not acquired.");
        }
        return acquiredBuffer;
    }

    public long getLength()
    {
        return bytes.length;
    }

    public void release()
    {
        if (acquiredBuffer == null) {
            throw new IllegalStateException("The byte array is not acquired.");
        }
        acquiredBuffer = null;
    }
}
