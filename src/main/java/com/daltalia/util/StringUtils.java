package com.daltalia.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtils {

	/**
	 * A price with two decimals, rounded half up, e.g. "12.5000" gives "12.50" and "0" gives
	 * "0.00". Text that is not a number comes back as it is.
	 */
	public static String getPrice(String price) {
		try {
			return new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Parses "yyyy-MM-dd"; null when the text does not parse.
	 */
	public static Date toDate2(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Formats as "yyyy-MM-dd"; a null date gives "".
	 */
	public static String getDateString2(Date date) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * Whole days from the "yyyy-MM-dd" date to today: 0 today, 1 yesterday, negative for a day
	 * still to come. Text that does not parse gives -1.
	 */
	public static int getDifferDays(String s) {
		Date date = toDate2(s);
		if (date == null) {
			return -1;
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Rounded, because a day across a daylight-saving change is not 24 hours long.
		return (int) Math.round((today.getTimeInMillis() - date.getTime()) / (24 * 3600 * 1000.0));
	}
}
