package com.evbedor.PrintService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Locale-independent conversions between numbers, flags, choices and text.
 */
public class FormattingHelper
{
	public static String NumericToString(long value)
	{
		return Long.toString(value);
	}

	/**
	 * Plain decimal text with '.' as the separator and no trailing zeros: 72.0 gives "72".
	 */
	public static String NumericToString(double value)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return Double.toString(value);
		}
		return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
	}

	/**
	 * At most the given number of decimals, rounded half up: 12.345 with 2 gives "12.35" and 10.0
	 * gives "10".
	 */
	public static String NumericToString(double value, int decimals)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return Double.toString(value);
		}
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/**
	 * The default is returned for null, blank or non-numeric text.
	 */
	public static int StringToInt(String text, int defaultValue)
	{
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Reads true/false, yes/no and 1/0 in any case; anything else gives the default.
	 */
	public static boolean StringToBoolean(String text, boolean defaultValue)
	{
		if (text == null)
		{
			return defaultValue;
		}
		String t = text.trim().toLowerCase();
		if (t.equals("true") || t.equals("yes") || t.equals("1"))
		{
			return true;
		}
		if (t.equals("false") || t.equals("no") || t.equals("0"))
		{
			return false;
		}
		return defaultValue;
	}

	/**
	 * The choice whose name equals the text, ignoring case, or the default when none does.
	 */
	public static Enum<?> ChoiceFromString(String text, Enum<?>[] choices, Enum<?> defaultValue)
	{
		if (text != null)
		{
			for (Enum<?> choice : choices)
			{
				if (choice.name().equalsIgnoreCase(text.trim()))
				{
					return choice;
				}
			}
		}
		return defaultValue;
	}

	public static String urlEncode(String text, String charset)
	{
		return URLEncoder.encode(text, Charset.forName(charset));
	}

	public static String urlDecode(String text, String charset)
	{
		return URLDecoder.decode(text, Charset.forName(charset));
	}

	/**
	 * Compares after rounding both values to the given number of decimals: -1, 0 or 1.
	 */
	public static int Compare(double a, double b, int decimals)
	{
		BigDecimal x = BigDecimal.valueOf(a).setScale(decimals, RoundingMode.HALF_UP);
		BigDecimal y = BigDecimal.valueOf(b).setScale(decimals, RoundingMode.HALF_UP);
		return Integer.signum(x.compareTo(y));
	}

	/**
	 * Two lowercase hex digits: -1 gives "ff" and 5 gives "05".
	 */
	public static String formatAsHex(byte b)
	{
		return String.format("%02x", b & 0xFF);
	}

	/**
	 * Nothing in this project encrypts a password, so the configured text is returned unchanged.
	 */
	public static String decryptPassword(String text)
	{
		return text;
	}
}
