/*
 * Holds a Date element whose contents are a timestamp string built by ASN1Any.serializeTimestamp
 * with a trailing Z, converted to bytes through the shared CryptoProvider.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.IntegerHolder;

import java.util.Date;

import app.core.CryptoProvider;
import app.core.StringUtils;
import app.core.ArrayUtil;

class ASN1UtcTime extends ASN1Any
{
    private Date _value;

    public Date getValue()
    {
        return _value;
    }

    public void setValue(Date value)
    {
        _value = value;
    }

    public static ASN1UtcTime parseContents(byte[] bytes)
    {
        return new ASN1UtcTime(ASN1Any.deserializeTimestamp(CryptoProvider.getInstance().getString(bytes, 0, ArrayUtil.lengthOf(bytes))));
    }

    @Override
    public byte[] getContents()
    {
        // Passes 2 for each of the six timestamp arguments, then appends Z; parseContents hands
        // the entire decoded string, Z included, to deserializeTimestamp.
        return CryptoProvider.getInstance().getBytes(StringUtils.concat(ASN1Any.serializeTimestamp(getValue(), 2, 2, 2, 2, 2, 2), "Z"));
    }

    @Override
    public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder isEncoded, BooleanHolder isInlined)
    {
        tag.setValue(23);
        tagClass.setValue(0);
        isEncoded.setValue(false);
        isInlined.setValue(false);
    }

    public ASN1UtcTime()
    {
        // Defaults to the moment of construction, so a fresh element starts with a non-null value.
        super();

        _value = new Date();
    }

    public ASN1UtcTime(Date value)
    {
        super();

        setValue(value);
    }
}
