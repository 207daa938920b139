/*
 * Deserialization callback that passes a StreamFormat, name and data to
 * Serializer.deserializeStreamFormatCallback, ignoring any exception it throws.
 */
package app.core;

import fm.icelink.Serializer;
import fm.icelink.StreamFormat;

public final class StreamFormatDeserializer extends CallbackBase<StreamFormat>
{
    @Override
    public void onDeserialized(StreamFormat value,
            String name,
            String data)
    {
        try
        {
            Serializer.deserializeStreamFormatCallback(value,
                    name,
                    data);
        }
        catch (Exception e) {
        }
    }
}
