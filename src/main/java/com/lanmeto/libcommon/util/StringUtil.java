/*
 * Checks phone numbers, emails and image URLs against precompiled patterns. It also measures and
 * cuts strings by their GBK byte length, where an ASCII character counts 1 byte and a Chinese
 * character 2.
 */
package com.lanmeto.libcommon.util;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * 字符串校验与按字节截取（中文按GBK计2个字节）
 */
public class StringUtil {

	private static final String ENCODING = "GBK";
	/**
	 * Eleven digits: a 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * The extension must end the whole string, so a URL with a query after ".png" does not match.
	 */
	private static final Pattern IMAGE_URL = Pattern.compile(".*\\.(jpg|jpeg|png|gif|bmp|webp)$", Pattern.CASE_INSENSITIVE);

	/** 是否为大陆手机号 */
	public static boolean isPhoneNumber(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/** 是否为邮箱 */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	/** 以图片后缀结尾的地址 */
	public static boolean isSuffixImageUrl(String url) {
		return url != null && IMAGE_URL.matcher(url).matches();
	}

	/**
	 * 字节长度，中文计2个字节；null为0
	 */
	public static int getStrBytes(String str) {
		return str == null ? 0 : str.getBytes(Charset.forName(ENCODING)).length;
	}

	/**
	 * 截取字节长度不超过byteLength的最长前缀，不拆分字符
	 */
	public static String subStr(String str, int byteLength) throws UnsupportedEncodingException {
		int bytes = 0;
		int end = 0;
		while (end < str.length()) {
			int next = str.offsetByCodePoints(end, 1);
			// Each code point is encoded on its own, so a surrogate pair is never split. For "中a文"
			// with byteLength 3, the sum is 2, then 3, then 5 at "文", which is over the limit, so
			// "中a" is returned. A byteLength of 0 or less gives "".
			bytes += str.substring(end, next).getBytes(ENCODING).length;
			if (bytes > byteLength) {
				break;
			}
			end = next;
		}
		return str.substring(0, end);
	}
}
