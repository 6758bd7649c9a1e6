package com.ralleren.xmlrpc;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.DateField;

/**
 * Formats and parses local dates in the ISO 8601 form of XML-RPC's dateTime.iso8601, such as
 * 20261217T22:09:13. The style is a DateField mode: DATE is the date part, TIME the time part,
 * DATE_TIME both.
 */
public class DateFormatter
{
	private static final int[] TIME_FIELDS = {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

	public static String format(Date date, int style)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		StringBuffer s = new StringBuffer();

		if((style & DateField.DATE) != 0)
		{
			append(s, c.get(Calendar.YEAR), 4);
			append(s, c.get(Calendar.MONTH) + 1, 2);
			append(s, c.get(Calendar.DAY_OF_MONTH), 2);
		}
		if(style == DateField.DATE_TIME)
		{
			s.append('T');
		}
		if((style & DateField.TIME) != 0)
		{
			append(s, c.get(Calendar.HOUR_OF_DAY), 2);
			s.append(':');
			append(s, c.get(Calendar.MINUTE), 2);
			s.append(':');
			append(s, c.get(Calendar.SECOND), 2);
		}
		return s.toString();
	}

	/**
	 * Reads the digits of text alone, so 2026-12-17T22:09:13 is read as well.
	 */
	public static Date parse(String text, int style)
	{
		StringBuffer digits = new StringBuffer();
		for(int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			if(ch >= '0' && ch <= '9')
			{
				digits.append(ch);
			}
		}
		String d = digits.toString();

		Calendar c = Calendar.getInstance();
		int pos = 0;
		if((style & DateField.DATE) != 0)
		{
			c.set(Calendar.YEAR, Integer.parseInt(d.substring(0, 4)));
			c.set(Calendar.MONTH, Integer.parseInt(d.substring(4, 6)) - 1);
			c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d.substring(6, 8)));
			pos = 8;
		}
		for(int i = 0; i < TIME_FIELDS.length; i++)
		{
			int value = 0;
			if((style & DateField.TIME) != 0)
			{
				value = Integer.parseInt(d.substring(pos + 2 * i, pos + 2 * i + 2));
			}
			c.set(TIME_FIELDS[i], value);
		}
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static void append(StringBuffer s, int value, int width)
	{
		String v = String.valueOf(value);
		for(int i = v.length(); i < width; i++)
		{
			s.append('0');
		}
		s.append(v);
	}
}
