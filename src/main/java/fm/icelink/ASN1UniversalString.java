/*
 * Holds a string element whose contents are the bytes produced by the shared CryptoProvider's
 * getBytes and read back by its getString, with tag 28 reported in getProperties.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.IntegerHolder;

import app.core.CryptoProvider;
import app.core.ArrayUtil;

class ASN1UniversalString extends ASN1Any
{
    private String _value;

    public String getValue()
    {
        return _value;
    }

    public void setValue(String value)
    {
        _value = value;
    }

    /**
     * Decodes the whole array, from offset 0 to its full length, into the new element's value;
     * getContents performs the reverse conversion.
     */
    public static ASN1UniversalString parseContents(byte[] bytes)
    {
        return new ASN1UniversalString(CryptoProvider.getInstance().getString(bytes, 0, ArrayUtil.lengthOf(bytes)));
    }

    @Override
    public byte[] getContents()
    {
        return CryptoProvider.getInstance().getBytes(getValue());
    }

    @Override
    public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder isEncoded, BooleanHolder isInlined)
    {
        tag.setValue(28);
        tagClass.setValue(0);
        isEncoded.setValue(false);
        isInlined.setValue(false);
    }

    public ASN1UniversalString()
    {
        super();
    }

    public ASN1UniversalString(String utf32)
    {
        super();

        setValue(utf32);
    }
}
