package com.sellalio.util;

public class StringUtil {
	/**
	 * Length in Chinese characters: each Chinese character counts one, anything else half.
	 */
	public static int chineseLength(String s) {
		int halves = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			halves += (c >= '\u4e00' && c <= '\u9fa5') ? 2 : 1;
		}
		return (halves + 1) / 2;
	}

	/**
	 * The text of an HTML fragment: tags dropped, the common entities turned back into characters.
	 */
	public static String html2Text(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	/**
	 * Drops every img tag, for reading without pictures.
	 */
	public static String replaceImgTag(String html) {
		if (html == null) {
			return "";
		}
		return html.replaceAll("(?i)<img[^>]*>", "");
	}

	/**
	 * The first length characters of s followed by more, or s itself when it is not longer.
	 */
	public static String subString(String s, int length, String more) {
		if (s == null || s.length() <= length) {
			return s;
		}
		return s.substring(0, length) + more;
	}

	public static String subTitle(String s, int length) {
		return subString(s, length, "");
	}
}
