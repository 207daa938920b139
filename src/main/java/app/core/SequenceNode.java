/*
 * Encodes a list of ASN.1 values as a BER SEQUENCE of indefinite length: tag 0x30 (48), length
 * byte 0x80, each child's own encoding, then two zero end-of-contents bytes.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;

public class SequenceNode extends CollectionSource
{

    public SequenceNode()
    {
        super();
    }

    public SequenceNode(ItemList2 v)
    {
        super(v);
    }

    public SequenceNode(Asn1Value obj)
    {
        super(obj);
    }

    @Override
    void encodeTo(Asn1OutputStream out) throws IOException
    {
        out.write(48);
        out.write(0x80);

        Enumeration index = getObjects();
        while (index.hasMoreElements())
        {
            out.writeObject((Asn1Value) index.nextElement());
        }

        out.write(0x00);
        out.write(0x00);
    }

    @Override
    int getEncodedLength() throws IOException
    {
        int length = 0;
        Enumeration index = getObjects();
        while (index.hasMoreElements())
        {
            Object item = index.nextElement();
            ASN1Encode encode = ((Asn1Value) item).getContext();
            int encodedLength = encode.getEncodedLength();
            length = length + encodedLength;
        }
        // The 4 extra bytes are the tag, the length byte and the two-byte end marker. For example,
        // children of 3 and 5 bytes give 12.
        return length + 2 + 2;
    }

}
