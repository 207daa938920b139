package fm.icelink;

import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

import app.core.ArrayUtil;

/**
 * RTCP source description (packet type 202): one chunk per source, the count in the first byte.
 */
public class RTCPSdesPacket extends RTCPPacket
{
    private RTCPSourceDescriptionChunk[] _sourceDescriptionChunks = new RTCPSourceDescriptionChunk[0];

    public RTCPSdesPacket()
    {
    }

    public RTCPSourceDescriptionChunk[] getSourceDescriptionChunks()
    {
        return _sourceDescriptionChunks;
    }

    public void setSourceDescriptionChunks(RTCPSourceDescriptionChunk[] value)
    {
        _sourceDescriptionChunks = value;
    }

    @Override
    protected void deserialize()
    {
        byte[] payload = super.getPayload();
        ArrayList<RTCPSourceDescriptionChunk> chunks = new ArrayList<RTCPSourceDescriptionChunk>();
        int index = 0;
        for (int i = 0; i < super.getFirstByte() && index + 4 <= ArrayUtil.lengthOf(payload); i++)
        {
            IntegerHolder endIndex = new IntegerHolder(index);
            RTCPSourceDescriptionChunk chunk = RTCPSourceDescriptionChunk.parseBytes(payload, index, endIndex);
            if (chunk == null)
            {
                break;
            }
            chunks.add(chunk);
            index = endIndex.getValue();
        }
        _sourceDescriptionChunks = chunks.toArray(new RTCPSourceDescriptionChunk[0]);
    }

    @Override
    protected void serialize() throws Exception
    {
        ByteCollection payload = new ByteCollection();
        int count = 0;
        if (_sourceDescriptionChunks != null)
        {
            for (RTCPSourceDescriptionChunk chunk : _sourceDescriptionChunks)
            {
                payload.addRange(chunk.getBytes());
                count++;
            }
        }
        super.setFirstByte((byte)count);
        super.setPayload(payload.toArray());
    }
}
