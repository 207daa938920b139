package fm.icelink;

import fm.ByteCollection;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteUtils;

class DTLSMessageParser
{
    /**
     * Record header layout: content type, two version bytes, epoch, sequence number, then a
     * two-byte record length at offset 11.
     */
    private static int _headerLength = 13;

    public DTLSMessageParser()
    {
    }

    /**
     * Only the first byte is tested, and the same array is returned. An empty array throws.
     */
    public static byte[] getChangeCipherSpecData(byte[] messageBytes)
    {
        // change cipher spec content type
        if (messageBytes[0] == 20)
        {
            return messageBytes;
        }

        return null;
    }

    /**
     * Only the record content type is checked; the handshake message type inside is not read.
     */
    public static byte[] getFinishedData(byte[] messageBytes)
    {
        // handshake content type
        if (messageBytes[0] == 22)
        {
            return messageBytes;
        }

        return null;
    }

    public static boolean isDTLS(byte[] messageBytes, int offset)
    {
        // DTLS messages start with a minimum 13 byte header.

        if (ArrayUtil.lengthOf(messageBytes) < _headerLength + offset)
        {
            // byte array is too small
            return false;
        }

        if (!DTLSMessageContentType.isDTLSMessageContentType(messageBytes[offset]))
        {
            // ContentType is not a valid DTLS ContentType
            return false;
        }
        if (!isValidDTLSVersion(messageBytes[offset + 1], messageBytes[offset + 2]))
        {
            // DTLS Version is not expected
            return false;
        }

        // record length field (bytes 11-12 of the header) plus the header length
        int recordContentLength = ByteUtils.nativeBytesToUnsignedShort(messageBytes, offset + 11) + _headerLength;

        // A length field of 16 means a 29-byte record. Records must fill the array exactly, or the
        // result is false.
        if(ArrayUtil.lengthOf(messageBytes) == (offset + recordContentLength))
        {
            // exact length match found.  Possible single record.
            return true;
        }
        // Each following record is checked by recursion, so the depth grows with the record count.
        // Fewer than 13 trailing bytes fail the first test.
        if(ArrayUtil.lengthOf(messageBytes) > (offset + recordContentLength))
        {
            // more data exists after this record.  Test to see if next set of data is a valid dtls Record
            return isDTLS(messageBytes, (offset + recordContentLength)); 
        }
        else
        {
            return false;
        }
    }

    public static boolean isDTLS(byte[] messageBytes)
    {
        return DTLSMessageParser.isDTLS(messageBytes, 0);
    }

    private static boolean isValidDTLSVersion(byte major, byte minor)
    {
        try
        {
            if (254 == ByteUtils.unsignedValue(major))
            {
                if (255 == ByteUtils.unsignedValue(minor) || 253 == ByteUtils.unsignedValue(minor))
                {
                    // major version 254 with minor version 255 or 253 is accepted
                    return true;
                }
            }
            // unexpected version
            return false;
        }
        catch (Exception e)
        {
            // any failure means it is not a DTLS message
            return false;
        }

    }

    public static ArrayList<byte[]> splitBytesIntoDTLSMessages(byte[] data)
    {
        ByteCollection pendingData = new ByteCollection(data);
        int messageLength;
        ArrayList<byte[]> parsedData = new ArrayList<byte[]>();

        // Empty input gives an empty list. Content type and version are not validated here.
        while(pendingData.getCount() >= _headerLength)
        {
            messageLength = ByteUtils.nativeBytesToUnsignedShort(pendingData.getRange(11, 2), 0) + _headerLength;
            // A trailing partial record is dropped without notice.
            if (messageLength > pendingData.getCount())
            {
                // record length exceeds the remaining data
                break;
            }
            parsedData.add(pendingData.getRange(0, messageLength));
            pendingData = new ByteCollection(pendingData.getRange(messageLength, pendingData.getCount() - messageLength));
        }

        return parsedData;
    }
}
