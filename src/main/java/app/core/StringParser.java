/*
 * Parses strings into numbers, decimals, booleans and tokens in two styles. The parse methods
 * return the value and let the standard library's exceptions propagate. Each try method calls the
 * matching parse method, stores the result in a holder and returns true, or returns false if
 * anything throws; on failure the holder is left unchanged.
 */
package app.core;

import fm.BooleanHolder;
import fm.DoubleHolder;
import fm.Holder;
import fm.IntegerHolder;
import fm.LongHolder;

import java.math.BigDecimal;

public class StringParser
{
	
	public static byte parseByte(String value)
	{
		return Byte.parseByte(value);
	}
	
	public static short parseShort(String value)
	{
		return Short.parseShort(value);
	}
	
	public static int parseInt(String value)
	{
		return Integer.parseInt(value);
	}
	
	public static long parseLong(String value)
	{
		return Long.parseLong(value);
	}
	
	public static double parseDouble(String value)
	{
		return Double.parseDouble(value);
	}
	
	public static java.math.BigDecimal parseDecimal(String value)
	{
		return new BigDecimal(value);
	}
	
	/**
	 * Boolean.parseBoolean never throws: any text other than a case-insensitive "true", including
	 * null, gives false. So tryParseBoolean returns true for every input unless the holder call
	 * throws.
	 */
	public static boolean parseBoolean(String value)
	{
		return Boolean.parseBoolean(value);
	}
	
	public static ParsedToken parseToken(String value)
	{
		return new ParsedToken(value);
	}
	
	/**
	 * A null holder makes setValue throw inside the try, so the method returns false instead of
	 * throwing.
	 */
	public static boolean tryParseInt(String value, IntegerHolder result)
	{
		try {
			result.setValue(parseInt(value));
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean tryParseLong(String value, LongHolder result)
	{
		try {
			result.setValue(parseLong(value));
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean tryParseDouble(String value, DoubleHolder result)
	{
		try {
			result.setValue(parseDouble(value));
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean tryParseDecimal(String value, Holder<java.math.BigDecimal> result)
	{
		try {
			result.setValue(parseDecimal(value));
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean tryParseBoolean(String value, BooleanHolder result)
	{
		try {
			result.setValue(parseBoolean(value));
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}
	
	public static boolean tryParseToken(String value, Holder<ParsedToken> result)
	{
		try {
			result.setValue(parseToken(value));
			return true;
		}
		catch (Exception ex) {
			return false;
		}
	}

}
