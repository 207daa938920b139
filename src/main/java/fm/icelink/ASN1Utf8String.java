/*
 * Holds a string element whose contents are its value converted by the shared CryptoProvider, with
 * tag 12 reported by getProperties; only the tag sets it apart from the sibling string elements.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.IntegerHolder;

import app.core.CryptoProvider;
import app.core.ArrayUtil;

class ASN1Utf8String extends ASN1Any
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
     * Converts every byte of the array, starting at offset 0, into the value; getContents runs the
     * opposite conversion through getBytes.
     */
    public static ASN1Utf8String parseContents(byte[] bytes)
    {
        return new ASN1Utf8String(CryptoProvider.getInstance().getString(bytes, 0, ArrayUtil.lengthOf(bytes)));
    }

    @Override
    public byte[] getContents()
    {
        return CryptoProvider.getInstance().getBytes(getValue());
    }

    @Override
    public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder isEncoded, BooleanHolder isInlined)
    {
        tag.setValue(12);
        tagClass.setValue(0);
        isEncoded.setValue(false);
        isInlined.setValue(false);
    }

    public ASN1Utf8String()
    {
        super();
    }

    public ASN1Utf8String(String utf8)
    {
        super();

        setValue(utf8);
    }
}
