/*
 * Makes random identifiers from UUID.randomUUID: a 32-character boundary without hyphens, and a
 * 36-character task id that keeps them.
 */
package com.lanmeto.libcommon.util;

import java.util.UUID;

/**
 * 随机标识
 */
public class UUIDUtils {

	/** multipart分隔符：去掉'-'的UUID，32位 */
	public static String getRandomBundary() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** 上传任务id，同一毫秒内多次调用也不重复 */
	public static String getUploadTaskId() {
		return UUID.randomUUID().toString();
	}
}
