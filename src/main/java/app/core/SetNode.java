/*
 * Encodes a list of ASN.1 values as a BER SET of indefinite length: tag 0x31 (49), length byte
 * 0x80, each child's encoding, then two zero end-of-contents bytes.
 */
package app.core;

import java.io.IOException;
import java.util.Enumeration;

public class SetNode extends Asn1Primitive
{

    public SetNode()
    {
        super();
    }

    public SetNode(ItemList2 v)
    {
        super(v, false);
    }

    @Override
    void encodeTo(Asn1OutputStream out) throws IOException
    {
        out.write(49);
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
        // For example, two children of 4 bytes each give 12: the 8 content bytes plus the tag, the
        // 0x80 byte and two zero bytes.
        return length + 2 + 2;
    }
}
