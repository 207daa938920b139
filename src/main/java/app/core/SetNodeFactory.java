/*
 * Reads an item list from the SourceHolder into a SetNode. createSetUnchecked rethrows an
 * IOException as a WrappedIOException2 with the same message and the original exception attached.
 */
package app.core;

import java.io.IOException;

public class SetNodeFactory implements SetNodeSource
{
    private SourceHolder source;

    SetNodeFactory(SourceHolder source)
    {
        this.source = source;
    }

    @Override
    public Asn1Object createSet() throws IOException
    {
        ItemList2 v = source.readItems();
        Asn1Object object = new SetNode(v);
        return object;
    }

    @Override
    public Asn1Object createSetUnchecked()
    {
        try
        {
            return createSet();
        }
        catch (IOException e)
        {
            throw new WrappedIOException2(e.getMessage(),
                    e);
        }
    }
}
