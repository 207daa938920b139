package fm.icelink;

import fm.ByteCollection;
import fm.IntegerHolder;

import app.core.ArrayHelper;
import app.core.CryptoProvider;
import app.core.StringHelper;

/**
 * One SDES item: a type byte, a length byte and up to 255 bytes of text.
 */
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
        if (StringHelper.isNullOrEmpty(sourceDescriptionItem.getText()))
        {
            bytes.add((byte)0);
        }
        else
        {
            byte[] textBytes = CryptoProvider.getInstance().getBytes(sourceDescriptionItem.getText());

            // The length must fit in the single unsigned length byte.
            if (ArrayHelper.lengthOf(textBytes) > 255)
            {
                throw new Exception("Cannot serialize an RTCP SDES chunk item with more than 255 bytes of text.");
            }

            bytes.add((byte)ArrayHelper.lengthOf(textBytes));
            bytes.add(textBytes);
        }

        return bytes.toByteArray();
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
        // The type and length bytes must both be present at startIndex.
        if (bytes == null || ArrayHelper.lengthOf(bytes) < startIndex + 2)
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

        // Text that runs past the array fails the item, and endIndex is left just after the length
        // byte.
        if (nextIndex + textLength > ArrayHelper.lengthOf(bytes))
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
