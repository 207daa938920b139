/*
 * Exposes the content behind a SourceHolder as a ChainedInputStream, made new on each openStream
 * call, or reads that stream fully into an OctetStringSequence. getBytesUnchecked rethrows read
 * failures as a WrappedIOException2 with a prefixed message and the cause.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public class StreamContentSource implements ContentSource
{
    private SourceHolder source;

    StreamContentSource(SourceHolder source)
    {
        this.source = source;
    }

    @Override
    public Asn1Object readBytes() throws IOException
    {
        InputStream in = openStream();

        byte[] object = StreamUtil.toByteArray(in);

        return new OctetStringSequence(object);
    }

    @Override
    public InputStream openStream()
    {
        InputStream stream = new ChainedInputStream(source);
        return stream;
    }

    @Override
    public Asn1Object getBytesUnchecked()
    {
        try
        {
            return readBytes();
        }
        catch (IOException e)
        {
            throw new WrappedIOException2("IOException converting stream to byte array: " + e.getMessage(),
                    e);
        }
    }

}
