/*
 * Models an ASN.1 value that has empty contents and reports tag number 5 in class 0 as primitive.
 * parse builds an instance only from input of length zero.
 */
package app.core;

import fm.BooleanHolder;
import fm.IntegerHolder;
import fm.icelink.ASN1Any;

public class Asn1NullAny extends ASN1Any
{
    @Override
    public byte[] getContents(){
        return new byte[0];
    }
    
    @Override
    public void getProperties(final IntegerHolder typeNumber, final IntegerHolder typeClass, final BooleanHolder ok, final BooleanHolder constructed){
        typeNumber.setValue(5);
        typeClass.setValue(0);
        ok.setValue(false);
        constructed.setValue(false);
    }
    
    public static Asn1NullAny parse(final byte[] data){
        // A non-empty input returns null rather than an instance.
        if(ArrayUtil.lengthOf(data) != 0){
            return null;
        }
        return new Asn1NullAny();
    }
}
