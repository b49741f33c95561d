package com.daltalia.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

/**
 * Each helper styles the whole of str, from 0 to its length, and a null str throws.
 */
public class TxtUtil {
	
	/**
	 * return SpannableString with different text size
	 * @param sz relative text size
	 * @param str target text string
	 */
	public static SpannableString addSizeSpan(int sz, String str){
		// RelativeSizeSpan scales the surrounding text size, so sz 2 doubles it. An int allows
		// only whole multiples.
		SpannableString spanString = new SpannableString(str); 
		RelativeSizeSpan span = new RelativeSizeSpan(sz);
		spanString.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
	
	/**
	 * return SpannableString with different text color
	 * @param color text's color
	 * @param str target text string
	 */
	public static SpannableString addColorSpan(int color, String str){
		SpannableString spanString = new SpannableString(str);
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		spanString.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * return SpannableString with strike span
	 *
	 * @param str target text string
	 */
	public static SpannableString addStrikeSpan(String str){
		SpannableString spanString = new SpannableString(str);
		StrikethroughSpan span = new StrikethroughSpan();
		spanString.setSpan(span, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}
}
