/*
 * Encodes a collection of ASN.1 elements as one contents block in which the elements' full
 * encodings appear sorted byte by byte. getContents gathers each element's bytes from the base
 * array, orders them with compareBytes and joins them end to end. getProperties reports the fixed
 * tag values for this type.
 */
package fm.icelink;

import fm.BooleanHolder;
import fm.ByteCollection;
import fm.DoubleFunction;
import fm.IntegerHolder;

import java.util.ArrayList;

import app.core.RandomUtil;
import app.core.SortUtils;
import app.core.ArrayUtil;

class ASN1SetOf<T extends ASN1Any> extends ASN1ArrayOf<T>
{
    /**
     * Compares as unsigned bytes up to the shorter length, then puts the shorter array first.
     * Masking with 0xFF makes 0xFF count as 255, not -1: {01, FF} against {01, 02} is Positive at
     * index 1, while {01, 02} against {01, 02, 00} ties on the prefix and is Negative. A null x is
     * Negative even when y is also null.
     */
    private CompareResult compareBytes(byte[] x, byte[] y)
    {
        if (x == null)
        {
            return CompareResult.Negative;
        }

        if (y == null)
        {
            return CompareResult.Positive;
        }

        for (int i = 0; i < RandomUtil.min(ArrayUtil.lengthOf(x), ArrayUtil.lengthOf(y)); i++)
        {
            if ((x[i] & 0xFF) < (y[i] & 0xFF))
            {
                return CompareResult.Negative;
            }
            else if((x[i] & 0xFF) > (y[i] & 0xFF))
            {
                return CompareResult.Positive;
            }
        }

        if (ArrayUtil.lengthOf(x) < ArrayUtil.lengthOf(y))
        {
            return CompareResult.Negative;
        }
        else if (ArrayUtil.lengthOf(x) > ArrayUtil.lengthOf(y))
        {
            return CompareResult.Positive;
        }
        else
        {
            return CompareResult.Equal;
        }
    }

    @Override
    public byte[] getContents()
    {
        ArrayList<byte[]> bytesArray = new ArrayList<byte[]>();
        for (ASN1Any item : super.getValues())
        {
            bytesArray.add(item.getBytes());
        }
        // The anonymous comparator keeps this reference so it can call the private compareBytes.
        final ASN1SetOf outer = this;
        SortUtils.<byte[]>sort(bytesArray, new DoubleFunction<byte[], byte[], CompareResult>()
        {
            public CompareResult invoke(byte[] a, byte[] b)
            {
                try
                {
                    return outer.compareBytes(a, b);
                }
                catch (Exception ex)
                {
                    return null;
                }
            }
        });

        ByteCollection bytes = new ByteCollection();
        for (byte[] bs : bytesArray)
        {
            bytes.addRange(bs);
        }

        return bytes.toArray();
    }

    @Override
    public void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder isEncoded, BooleanHolder isInlined)
    {
        tag.setValue(17);
        tagClass.setValue(0);
        isEncoded.setValue(true);
        isInlined.setValue(false);
    }

    public ASN1SetOf()
    {
        super();
    }
}
