package app.core;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

import fm.Holder;
import fm.IntegerHolder;
import fm.NullableInteger;

/**
 * The text and byte codecs that the library's messages rest on.
 */
public class CoreCodecsTest
{
    @Test
    public void jsonStringsRoundTripThroughEscapes()
    {
        String text = "say \"hi\"\n\ttab/slash\\ \u00e9";
        String json = JsonUtil.toJsonString(text);
        assertEquals("\"say \\\"hi\\\"\\n\\ttab\\/slash\\\\ \\u00e9\"", json);
        assertEquals(text, JsonUtil.parseString(json));
        assertEquals("A", JsonUtil.parseString("\"\\x41\""));
        assertNull(JsonUtil.parseString("null"));
        assertEquals("null", JsonUtil.toJsonString(null));
    }

    @Test
    public void jsonListsAndNullables() throws Exception
    {
        ArrayList<String> items = JsonUtil.parseStringList("[{\"a\":\"}\"},{\"b\":[1,{\"c\":2}]}, 3]");
        assertEquals(2, items.size());
        assertEquals("{\"a\":\"}\"}", items.get(0));
        assertEquals("{\"b\":[1,{\"c\":2}]}", items.get(1));
        assertArrayEquals(new String[] { "x", "y" }, JsonUtil.parseStringArray("[\"x\", \"y\"]"));
        assertEquals("[\"x\",null]", JsonUtil.toJsonStringArray(new String[] { "x", null }));
        String[] entries = { "/a,b", "say \"c, d\"" };
        assertArrayEquals(entries, JsonUtil.parseStringArray(JsonUtil.toJsonStringArray(entries)));

        NullableInteger number = JsonUtil.parseNullableInteger("42");
        assertTrue(number.hasValue());
        assertEquals(42, (int) number.getValue());
        assertFalse(JsonUtil.parseNullableInteger("null").hasValue());
        assertEquals("42", JsonUtil.toJsonInteger(number));

        ParsedToken token = ParsedToken.generate();
        OptionalValue id = JsonUtil.parseNullableObject(JsonUtil.toJsonNullableObject(new OptionalValue(token)));
        assertEquals(token, id.getStored());
    }

    @Test
    public void jsonValidation() throws Exception
    {
        assertTrue(JsonUtil.parseJson("{\"a\": [1, -2.5e3, true, null, \"\\u0041\"]}"));
        assertTrue(JsonUtil.parseJson(" \"text\" "));
        assertFalse(JsonUtil.parseJson("{\"a\": }"));
        assertFalse(JsonUtil.parseJson("[1, 2"));
        assertFalse(JsonUtil.parseJson("01"));
        assertFalse(JsonUtil.parseJson("{} {}"));
    }

    @Test
    public void base64MatchesRfc4648()
    {
        String[][] vectors = { { "", "" }, { "f", "Zg==" }, { "fo", "Zm8=" }, { "foo", "Zm9v" }, { "foob", "Zm9vYg==" }, { "fooba", "Zm9vYmE=" }, { "foobar", "Zm9vYmFy" } };
        for (String[] v : vectors)
        {
            assertEquals(v[1], Base64Codec.encode(v[0].getBytes()));
            assertEquals(v[0], new String(Base64Codec.decode(v[1])));
        }
        byte[] high = { (byte) 0xff, (byte) 0xfe, (byte) 0x80 };
        assertArrayEquals(high, Base64Codec.decode(Base64Codec.encode(high)));
    }

    @Test
    public void bytesAreBigEndianAndUnsigned()
    {
        byte[] data = { (byte) 0xff, (byte) 0xfe, 0x01, 0x02 };
        assertEquals(65534, ByteUtils.bytesToUnsignedShort(data, 0));
        assertEquals(-2, ByteUtils.bytesToShort(data, 0));
        assertEquals(0xfffe0102L, ByteUtils.bytesToLongFromInt(data, 0));
        assertArrayEquals(data, ByteUtils.longToIntNativeBytes(0xfffe0102L));
        assertEquals(0xfffe0102L, ByteUtils.nativeBytesToLongFromInt(data, 0));
        assertArrayEquals(new byte[] { 0x12, 0x34 }, ByteUtils.intToShortNativeBytes(0x1234));
        assertEquals("fffe0102", ByteUtils.toHex(data));
        assertArrayEquals(data, ByteUtils.fromHex("fffe0102"));
        assertArrayEquals(new byte[] { (byte) 0xfe, 0x01 }, ByteUtils.copyRange(data, 1, 2));
        assertTrue(ByteUtils.equalArrays(data, data.clone()));
        assertFalse(ByteUtils.equalArrays(data, new byte[] { 1 }));
    }

    @Test
    public void parsersReportFailureAndKeepTheOldValue()
    {
        IntegerHolder holder = new IntegerHolder(7);
        assertTrue(StringParser.tryParseInt("-12", holder));
        assertEquals(-12, (int) holder.getValue());
        assertFalse(StringParser.tryParseInt("12x", holder));
        assertFalse(StringParser.tryParseInt("99999999999", holder));
        assertEquals(-12, (int) holder.getValue());

        Holder<ParsedToken> token = new Holder<>(ParsedToken.EMPTY);
        assertFalse(StringParser.tryParseToken("not-a-token", token));
        assertSame(ParsedToken.EMPTY, token.getValue());
        assertTrue(StringParser.tryParseToken("00000000-0000-0000-0000-00000000002a", token));
        assertEquals("00000000-0000-0000-0000-00000000002a", token.getValue().toString());
    }
}
