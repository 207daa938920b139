/*
 * Reads an item list from the SourceHolder and wraps it in a SequenceNode. The unchecked variant
 * turns an IOException into an IllegalStateException that carries only its message, not the
 * original exception.
 */
package app.core;

import java.io.IOException;

public class SequenceNodeFactory implements SequenceNodeSource
{
    private SourceHolder source;

    SequenceNodeFactory(SourceHolder source)
    {
        this.source = source;
    }

    @Override
    public Asn1Object createSequence() throws IOException
    {
        ItemList2 v = source.readItems();
        Asn1Object object = new SequenceNode(v);
        return object;
    }

    @Override
    public Asn1Object createSequenceUnchecked()
    {
        try
        {
            return createSequence();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e.getMessage());
        }
    }

}
