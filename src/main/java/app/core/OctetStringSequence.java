/*
 * Constructed ASN.1 octet string using indefinite-length encoding. It holds the joined bytes in
 * octets, plus either the original parts or, when built from raw bytes, null elements. In that
 * case getElements splits the bytes into 1000-byte OctetStringValue chunks. encode and
 * encodedLength both walk getElements, so the two stay consistent.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class OctetStringSequence extends ElementsSource {

    ElementsSource[] elements;

    /**
     * Leaves elements null, so getElements will chunk the bytes on demand.
     */
    public OctetStringSequence(byte[] octets) {
        super(octets);
    }

    public OctetStringSequence(ElementsSource[] contents) {
        super(concatenate(contents));

        this.elements = contents;
    }

    private Vector toOctetStringVector() {
        Vector v = new Vector();
        byte[] chunk = null;
        for (int index = 0; index < octets.length; index += 1000) {
            // The last chunk takes the remainder: 2500 bytes give chunks of 1000, 1000 and 500.
            chunk = new byte[(index + 1000 > octets.length ? octets.length - index : 1000)];
            System.arraycopy(octets, index, chunk, 0, chunk.length);
            v.addElement(new OctetStringValue(chunk));
        }
        return v;
    }

    private static byte[] concatenate(ElementsSource[] contents) {
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        int index = 0;
        try {
            while (index != contents.length) {
                // Every part must be an OctetStringValue; any other type raises
                // IllegalArgumentException naming its class.
                bOut.write(((OctetStringValue) contents[index]).getOctets());
                index += 1;
            }
        } catch (ClassCastException e) {
            throw new IllegalArgumentException(contents[index].getClass().getName() + " found in input should only contain DEROctetString");
        } catch (IOException e) {
            throw new IllegalArgumentException("exception converting octets " + e.toString());
        }
        return bOut.toByteArray();
    }

    @Override
    public void encode(Asn1OutputStream out) throws IOException {
        int constructed = 32;
        // 32 | 4 is 0x24, a constructed OCTET STRING tag, and 128 (0x80) marks indefinite length.
        out.write(constructed | 4);
        out.write(128);
        Enumeration e = getElements();
        while (e.hasMoreElements()) {
            out.writeObject((Asn1Value) e.nextElement());
        }
        // The two zero bytes are the end-of-contents marker that closes the indefinite length.
        out.write(0);
        out.write(0);
    }

    @Override
    boolean isConstructed() {
        boolean isConstructed = true;
        return isConstructed;
    }

    @Override
    int encodedLength() throws IOException {
        int sum = 0;
        Enumeration enumeration = getElements();
        while (enumeration.hasMoreElements()) {
            Asn1Value value = (Asn1Value) enumeration.nextElement();
            int length = value.getContext().encodedLength();
            sum = sum + length;
        }
        // Adds 2 for the tag and length bytes, then 2 for the end-of-contents bytes: parts of 10
        // and 6 encoded bytes give 20.
        int sum2 = sum + 2;
        int sum3 = sum2 + 2;
        return sum3;
    }

    @Override
    public byte[] getOctets() {
        return octets;
    }

    public Enumeration getElements() {
        ElementsSource[] val = elements;
        Vector<OctetStringValue> octetStringValueVector = null;
        if (val == null) {
            octetStringValueVector = toOctetStringVector();
            return octetStringValueVector.elements();
        }
        Enumeration elementsEnumeration = new OctetStringEnumeration(this);
        return elementsEnumeration;
    }
}
