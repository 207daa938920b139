package fm.icelink;

import fm.BooleanHolder;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.ArrayList;

/**
 * A SEQUENCE OF: the members' encodings in order. ASN1SetOf sorts them instead.
 */
abstract class ASN1ArrayOf<T extends ASN1Any> extends ASN1Any
{
    private ArrayList<T> _values = new ArrayList<T>();

    public ArrayList<T> getValues()
    {
        return _values;
    }

    @Override
    public byte[] getContents()
    {
        ByteCollection bytes = new ByteCollection();
        for (T value : _values)
        {
            bytes.addRange(value.getBytes());
        }
        return bytes.toArray();
    }

    @Override
    public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder isEncoded, BooleanHolder isInlined)
    {
        // Universal class 0, tag 16 is the ASN.1 SEQUENCE type.
        tag.setValue(16);
        tagClass.setValue(0);
        isEncoded.setValue(true);
        isInlined.setValue(false);
    }

    public ASN1ArrayOf()
    {
        super();
    }
}
