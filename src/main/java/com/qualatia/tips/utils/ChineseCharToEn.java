/*
 * Maps characters to uppercase initial letters: Latin letters are uppercased as they are, and any
 * other character is encoded in GBK so its two-byte code can be looked up in the ascending start
 * table. Both public methods go through getLetter.
 */
package com.qualatia.tips.utils;

import java.io.UnsupportedEncodingException;

/**
 * 取汉字拼音首字母：GB2312 一级汉字按拼音排序，由区位码所在区间得到首字母
 */
public class ChineseCharToEn {

	/**
	 * 各首字母在 GB2312 中的起始区位码，最后一项为一级汉字的结束位置
	 */
	private static final int[] LETTER_START = {
			0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
			0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
	/**
	 * Holds one entry fewer than LETTER_START, so LETTERS[i] covers codes from LETTER_START[i] up
	 * to but not including LETTER_START[i + 1], and the loop never reads past the start table.
	 */
	private static final char[] LETTERS = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
			'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

	/**
	 * 第一个字的大写首字母（A–Z）；取不到时返回 "#"
	 */
	public String getFirstLetter(String str) {
		if (str == null || str.trim().length() == 0) {
			return "#";
		}
		return String.valueOf(getLetter(str.trim().charAt(0)));
	}

	/**
	 * 每个字的大写首字母，例如 “北京” 得到 “BJ”；取不到的字为 '#'
	 */
	public String getAllFirstLetter(String str) {
		// There is no trim here, so each space becomes '#' and the result is exactly as long as
		// the input.
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(getLetter(str.charAt(i)));
		}
		return sb.toString();
	}

	private char getLetter(char c) {
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return Character.toUpperCase(c);
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			return '#';
		}
		if (bytes.length != 2) {
			return '#';
		}
		// The 0xff masks undo Java's signed bytes, with the first byte as the high byte.
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		for (int i = 0; i < LETTERS.length; i++) {
			if (code >= LETTER_START[i] && code < LETTER_START[i + 1]) {
				return LETTERS[i];
			}
		}
		return '#';
	}
}
