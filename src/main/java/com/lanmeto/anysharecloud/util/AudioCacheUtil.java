/*
 * Manages cached audio files for text marks under the SdcardFileUtil root. Each file lives at
 * account/audio/markid/id/audioName, where account is read from SharedPreference and defaults to
 * "defualt". Every per-mark method builds its path through createFilePath, which throws
 * IllegalArgumentException if the result would resolve outside the account's audio directory.
 * deleteAllCache removes that whole directory.
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;

import com.lanmeto.anysharecloud.function.clouddisk.mark.bean.TextMarkInfo;

import java.io.File;
import java.io.IOException;

public class AudioCacheUtil {

	private Context mContext;
	private SdcardFileUtil sdFileUtil;
	
	public AudioCacheUtil(Context mContext) {
		this.mContext = mContext;
		sdFileUtil = new SdcardFileUtil(mContext);
	}
	
	/**
	 * Returns null when creating the file throws IOException, so callers must check the result.
	 */
	public File createCacheFile(TextMarkInfo markInfo) {
		String filepath = createFilePath(markInfo);
		File cacheFile = null;
		
		try {
			cacheFile = sdFileUtil.creatSDFile(filepath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return cacheFile;
	}
	
	public boolean deleteCache(TextMarkInfo markInfo) {
		String filepath = createFilePath(markInfo);
		return sdFileUtil.delFile(filepath);
	}
	
	public boolean deleteAllCache() {
		String account = SharedPreference.getString("account", "defualt", mContext);
		StringBuilder filepath = new StringBuilder();
		filepath.append(account).append("/audio/");
		File file = sdFileUtil.getFile(filepath.toString());
		return sdFileUtil.delDir(file);
	}
	
	
	public boolean isCacheFileExist(TextMarkInfo markInfo) {
		String filepath = createFilePath(markInfo);

	    // A directory at the cache path counts as no cached file.
	    boolean isDirectory = sdFileUtil.isDirectory(filepath);
	    if (isDirectory) {
	    		return false;
	    }
	    else 	return sdFileUtil.exitsSDFile(filepath);
	}
	
	public File getCacheFile(TextMarkInfo markInfo) {
		String filepath = createFilePath(markInfo);
		return sdFileUtil.getFile(filepath);
	}
	
	public String getCacheFilePath(TextMarkInfo markInfo){
		return sdFileUtil.getRootPath() + createFilePath(markInfo);
	}
	
	/**
	 * audioName on markInfo is replaced before the existence check, so the object keeps the new
	 * name even when the file is missing and false is returned. The target file is created first
	 * and then used as the rename destination.
	 */
	public boolean renameCacheFile(TextMarkInfo markInfo, String newname) {
		boolean result = false;
		File file = getCacheFile(markInfo);
		markInfo.audioName=newname;
		if (file.exists()) {
			 result = file.renameTo(createCacheFile(markInfo));
		}
		return result;
	}
	
	/**
	 * 文件命名
	 *
	 * @return
	 */
	public  String createFilePath(TextMarkInfo markInfo) {
		String account = SharedPreference.getString("account", "defualt", mContext);
		StringBuilder filepath = new StringBuilder();
		filepath.append(account).append("/audio/").append(markInfo.markid).append("/").append(markInfo.id).append("/").append(markInfo.audioName);
		String root = String.valueOf(sdFileUtil.getRootPath());
		// Example: markid "m", id "1" and audioName "../../../x" resolve to root/account/x, which
		// is outside root/account/audio/ and is rejected.
		checkWithin(root + account + "/audio/", root + filepath.toString());
		return filepath.toString();
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. The trailing
	 * separator added to the prefix stops a sibling such as "audio2" from passing as inside
	 * "audio". An IOException from canonicalization is rethrown as IllegalArgumentException.
	 */
	private static void checkWithin(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!targetPath.startsWith(prefix)) {
				throw new IllegalArgumentException("Path outside of " + base + ": " + path);
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
}
