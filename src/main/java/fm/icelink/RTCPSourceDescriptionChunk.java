/*
 * Converts one RTCP source description chunk to and from bytes: a four byte synchronization
 * source, a list of items, a zero terminator, then zero padding to a four byte boundary. Each
 * item's bytes come from RTCPSourceDescriptionItem, and parseBytes reports through endIndex where
 * the following chunk starts.
 */
package fm.icelink;

import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

import app.core.ArrayUtil;
import app.core.ByteUtils;

public class RTCPSourceDescriptionChunk
{
    private long _synchronizationSource;
    private RTCPSourceDescriptionItem[] _sourceDescriptionItems;

    public static byte[] getBytes(RTCPSourceDescriptionChunk sourceDescriptionChunk) throws Exception
    {
        if (sourceDescriptionChunk == null)
        {
            return new byte[0];
        }

        ByteCollection bytes = new ByteCollection();
        bytes.addRange(ByteUtils.longToIntNativeBytes(sourceDescriptionChunk.getSynchronizationSource()));
        // A null item array still yields a valid chunk of eight bytes: four source bytes, the
        // terminator and three padding bytes.
        if (sourceDescriptionChunk.getSourceDescriptionItems() != null)
        {
            for (RTCPSourceDescriptionItem sourceDescriptionItem : sourceDescriptionChunk.getSourceDescriptionItems())
            {
                bytes.addRange(sourceDescriptionItem.getBytes());
            }
        }
        // Terminate the item list and pad to a four byte boundary.
        bytes.add((byte)0);
        // For example, a source plus one item with three text bytes is 4 + 5 = 9 bytes; the
        // terminator makes 10, and two padding bytes bring it to 12.
        while (bytes.getCount() % 4 != 0)
        {
            bytes.add((byte)0);
        }

        return bytes.toArray();
    }

    public byte[] getBytes() throws Exception
    {
        return RTCPSourceDescriptionChunk.getBytes(this);
    }

    public RTCPSourceDescriptionItem[] getSourceDescriptionItems()
    {
        return _sourceDescriptionItems;
    }

    public long getSynchronizationSource()
    {
        return _synchronizationSource;
    }

    public static RTCPSourceDescriptionChunk parseBytes(
        byte[] bytes,
        int startIndex,
        IntegerHolder endIndex)
    {
        // Four bytes are needed for the synchronization source; endIndex is left at startIndex so
        // the caller sees that nothing was consumed.
        if (bytes == null || ArrayUtil.lengthOf(bytes) - startIndex < 4)
        {
            endIndex.setValue(startIndex);
            return null;
        }

        RTCPSourceDescriptionChunk returnValue = new RTCPSourceDescriptionChunk();
        int nextIndex = 0;

        // Parse the Synchronization Source.
        returnValue.setSynchronizationSource(ByteUtils.nativeBytesToLongFromInt(bytes, startIndex));
        nextIndex = startIndex + 4;

        // Parse the Source Description items.
        {
            ArrayList<RTCPSourceDescriptionItem> sourceDescriptionItems = new ArrayList<RTCPSourceDescriptionItem>();

            // If the data ends before a zero byte, the loop stops and the items read so far are
            // kept.
            while (nextIndex < ArrayUtil.lengthOf(bytes))
            {
                // A zero byte ends the item list. The chunk ends after the padding, so the bytes that
                // follow belong to the next chunk.
                if (bytes[nextIndex] == 0)
                {
                    // Skip a null byte.
                    ++nextIndex;

                    // Skip padding up to the next four byte boundary.
                    while (nextIndex % 4 != 0)
                    {
                        ++nextIndex;
                    }
                    // The boundary is measured from the start of the array, so this matches the
                    // padding written by getBytes only when the chunk began at a multiple of four.
                    break;
                }

                // Parse an item.
                IntegerHolder itemEndIndex = new IntegerHolder(nextIndex);
                RTCPSourceDescriptionItem sourceDescriptionItem = RTCPSourceDescriptionItem.parseBytes(bytes, nextIndex, itemEndIndex);
                nextIndex = itemEndIndex.getValue();

                // Bail out if we got an error.
                if (sourceDescriptionItem == null)
                {
                    // A failed item ends the list; earlier items are kept, and nextIndex stays
                    // where that item's parse stopped.
                    break;
                }

                sourceDescriptionItems.add(sourceDescriptionItem);
            }

            returnValue.setSourceDescriptionItems(sourceDescriptionItems.toArray(new RTCPSourceDescriptionItem[0]));
        }

        endIndex.setValue(nextIndex);

        return returnValue;
    }

    public void setSourceDescriptionItems(RTCPSourceDescriptionItem[] value)
    {
        _sourceDescriptionItems = value;
    }

    public void setSynchronizationSource(long value)
    {
        _synchronizationSource = value;
    }
}
