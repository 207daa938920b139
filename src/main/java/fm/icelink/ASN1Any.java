package fm.icelink;

import fm.BooleanHolder;
import fm.ByteCollection;
import fm.IntegerHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An ASN.1 value in DER. A subclass gives its content octets and its identifier: the tag number,
 * the tag class (0 universal, 1 application, 2 context-specific, 3 private), whether it is
 * constructed (isEncoded) and whether it is inlined, that is written as bare content octets
 * inside its parent without an identifier and length of its own.
 */
public abstract class ASN1Any
{
    public abstract byte[] getContents();

    public abstract void getProperties(IntegerHolder tag, IntegerHolder tagClass, BooleanHolder isEncoded, BooleanHolder isInlined);

    /**
     * The identifier octets, the definite length octets and the contents.
     */
    public byte[] getBytes()
    {
        IntegerHolder tag = new IntegerHolder(0);
        IntegerHolder tagClass = new IntegerHolder(0);
        BooleanHolder isEncoded = new BooleanHolder(false);
        BooleanHolder isInlined = new BooleanHolder(false);
        getProperties(tag, tagClass, isEncoded, isInlined);

        byte[] contents = getContents();
        if (contents == null)
        {
            contents = new byte[0];
        }
        if (isInlined.getValue())
        {
            return contents;
        }

        ByteCollection bytes = new ByteCollection();
        int identifier = ((tagClass.getValue() & 0x03) << 6) | (isEncoded.getValue() ? 0x20 : 0);
        if (tag.getValue() < 31)
        {
            bytes.add((byte)(identifier | tag.getValue()));
        }
        else
        {
            // High tag numbers follow in base 128, most significant group first, with the top
            // bit set on every octet but the last.
            bytes.add((byte)(identifier | 0x1F));
            int number = tag.getValue();
            int shift = 28;
            while (shift > 0 && (number >>> shift) == 0)
            {
                shift -= 7;
            }
            for (; shift > 0; shift -= 7)
            {
                bytes.add((byte)(0x80 | ((number >>> shift) & 0x7F)));
            }
            bytes.add((byte)(number & 0x7F));
        }

        int length = contents.length;
        if (length < 128)
        {
            bytes.add((byte)length);
        }
        else
        {
            // Long form: 0x80 plus the count of length octets, then the length big-endian.
            int count = 0;
            for (int l = length; l > 0; l >>>= 8)
            {
                count++;
            }
            bytes.add((byte)(0x80 | count));
            for (int i = count - 1; i >= 0; i--)
            {
                bytes.add((byte)(length >>> (i * 8)));
            }
        }
        bytes.addRange(contents);

        return bytes.toArray();
    }

    /**
     * Writes the UTC date and time as digits, each field zero-padded to the given width. A year
     * width of 2 keeps the last two digits (UTCTime); 4 writes the whole year (GeneralizedTime).
     */
    static String serializeTimestamp(Date value, int yearWidth, int monthWidth, int dayWidth, int hourWidth, int minuteWidth, int secondWidth)
    {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(value);
        int year = calendar.get(Calendar.YEAR);
        if (yearWidth == 2)
        {
            year = year % 100;
        }

        StringBuilder builder = new StringBuilder();
        appendPadded(builder, year, yearWidth);
        appendPadded(builder, calendar.get(Calendar.MONTH) + 1, monthWidth);
        appendPadded(builder, calendar.get(Calendar.DAY_OF_MONTH), dayWidth);
        appendPadded(builder, calendar.get(Calendar.HOUR_OF_DAY), hourWidth);
        appendPadded(builder, calendar.get(Calendar.MINUTE), minuteWidth);
        appendPadded(builder, calendar.get(Calendar.SECOND), secondWidth);
        return builder.toString();
    }

    private static void appendPadded(StringBuilder builder, int value, int width)
    {
        String text = Integer.toString(value);
        for (int i = text.length(); i < width; i++)
        {
            builder.append('0');
        }
        builder.append(text);
    }

    /**
     * Reads a UTC timestamp YYMMDDhhmm[ss]Z (UTCTime, where years 50 to 99 are 1950 to 1999 as in
     * RFC 5280) or YYYYMMDDhhmm[ss]Z (GeneralizedTime). Returns null for any other text.
     */
    static Date deserializeTimestamp(String value)
    {
        if (value == null)
        {
            return null;
        }
        String digits = value.endsWith("Z") ? value.substring(0, value.length() - 1) : value;
        for (int i = 0; i < digits.length(); i++)
        {
            if (!Character.isDigit(digits.charAt(i)))
            {
                return null;
            }
        }

        int yearWidth;
        if (digits.length() == 10 || digits.length() == 12)
        {
            yearWidth = 2;
        }
        else if (digits.length() == 14)
        {
            yearWidth = 4;
        }
        else
        {
            return null;
        }

        int year = Integer.parseInt(digits.substring(0, yearWidth));
        if (yearWidth == 2)
        {
            year += (year >= 50 ? 1900 : 2000);
        }
        int index = yearWidth;
        int month = Integer.parseInt(digits.substring(index, index + 2));
        int day = Integer.parseInt(digits.substring(index + 2, index + 4));
        int hour = Integer.parseInt(digits.substring(index + 4, index + 6));
        int minute = Integer.parseInt(digits.substring(index + 6, index + 8));
        int second = (digits.length() - index == 10 ? Integer.parseInt(digits.substring(index + 8, index + 10)) : 0);

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }
}
