/*
 * Converts one source description item to and from bytes: a type byte, a one byte text length,
 * then the text bytes as produced by CryptoProvider. The length byte limits text to 255 bytes, and
 * parseBytes reports through endIndex how far it read.
 */
package fm.icelink;

import fm.ByteCollection;
import fm.IntegerHolder;

import app.core.ArrayUtil;
import app.core.CryptoProvider;
import app.core.StringUtils;

public class RTCPSourceDescriptionItem
{
    private byte _type;
    private String _text;

    public static byte[] getBytes(RTCPSourceDescriptionItem sourceDescriptionItem) throws Exception
    {
        if (sourceDescriptionItem == null)
        {
            return new byte[0];
        }

        ByteCollection bytes = new ByteCollection();

        // Serialize the type.
        bytes.add(sourceDescriptionItem.getType());

        // Serialize the text.
        if (StringUtils.isNullOrEmpty(sourceDescriptionItem.getText()))
        {
            // Null and empty text both become a zero length with no text bytes, so the item is
            // just two bytes.
            bytes.add((byte)0);
        }
        else
        {
            byte[] textBytes = CryptoProvider.getInstance().getBytes(sourceDescriptionItem.getText());

            // The length must fit in one unsigned byte; for example, 300 text bytes would be cut
            // to 44 by the cast below, so that case is rejected.
            if (ArrayUtil.lengthOf(textBytes) > 255)
            {
                throw new Exception("Cannot serialize an RTCP SDES chunk item with more than 255 bytes of text.");
            }

            bytes.add((byte)ArrayUtil.lengthOf(textBytes));
            bytes.addRange(textBytes);
        }

        return bytes.toArray();
    }

    public byte[] getBytes() throws Exception
    {
        return RTCPSourceDescriptionItem.getBytes(this);
    }

    public String getText()
    {
        return _text;
    }

    public byte getType()
    {
        return _type;
    }

    public static RTCPSourceDescriptionItem parseBytes(
        byte[] bytes,
        int startIndex,
        IntegerHolder endIndex)
    {
        // The type and length bytes must both be present; otherwise endIndex stays at startIndex
        // and nothing is consumed.
        if (bytes == null || ArrayUtil.lengthOf(bytes) < startIndex + 2)
        {
            endIndex.setValue(startIndex);
            return null;
        }

        RTCPSourceDescriptionItem returnValue = new RTCPSourceDescriptionItem();
        int nextIndex = startIndex;

        // Parse the type.
        returnValue.setType(bytes[nextIndex]);
        ++nextIndex;

        // Parse the text (the length byte is unsigned).
        int textLength = bytes[nextIndex] & 0xFF;
        ++nextIndex;

        // A length that runs past the array fails, for example length 10 with only 6 bytes left;
        // endIndex then points just after the length byte.
        if (nextIndex + textLength > ArrayUtil.lengthOf(bytes))
        {
            endIndex.setValue(nextIndex);
            return null;
        }

        returnValue.setText(CryptoProvider.getInstance().getString(bytes, nextIndex, textLength));
        nextIndex += textLength;

        endIndex.setValue(nextIndex);

        return returnValue;
    }

    public void setText(String value)
    {
        _text = value;
    }

    public void setType(byte value)
    {
        _type = value;
    }
}
