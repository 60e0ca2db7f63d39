package com.lanmeto.anysharecloud.common;

/**
 * 常量（int值，用==比较）
 */
public class AnyContentEnum {

	/** 加载类型：首次加载 */
	public static final int LOAD_BEGIN = 0;
	/** 加载类型：刷新 */
	public static final int REFRESH = 1;

	/** 语言：简体中文 */
	public static final int LANGUAGE_CHINA = 0;
	/** 语言：繁体中文 */
	public static final int LANGUAGE_CHINA_ZW = 1;
	/** 语言：英文 */
	public static final int LANGUAGE_ENGLISH = 2;
}
