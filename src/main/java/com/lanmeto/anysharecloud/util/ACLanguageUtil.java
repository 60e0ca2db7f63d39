/*
 * Maps the device's default locale to one of the AnyContentEnum language constants, returning
 * LANGUAGE_CHINA for any language it does not recognise.
 */
package com.lanmeto.anysharecloud.util;

import android.annotation.SuppressLint;

import com.lanmeto.anysharecloud.common.AnyContentEnum;

import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ACLanguageUtil {

	/**
	 * 获取系统语言
	 */
	public static int getLanguageEnv() {
		Locale l = Locale.getDefault();
		String language = l.getLanguage();
		int languageType = AnyContentEnum.LANGUAGE_CHINA;
		// Locale country codes are normally upper case, so they are lowered before matching; a zh
		// locale with any other country, such as zh-HK, keeps the LANGUAGE_CHINA default.
		String country = l.getCountry().toLowerCase();
		if ("zh".equals(language)) {
			if ("cn".equals(country)) {
				languageType = AnyContentEnum.LANGUAGE_CHINA;
			} else if ("tw".equals(country)) {
				languageType = AnyContentEnum.LANGUAGE_CHINA_ZW;
			}
		} else if ("en".equals(language)) {
			languageType = AnyContentEnum.LANGUAGE_ENGLISH;
		}
		return languageType;
	}
}
