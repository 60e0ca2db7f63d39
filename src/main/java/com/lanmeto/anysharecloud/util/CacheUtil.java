/*
 * Manages locally cached copies of cloud documents under the SdcardFileUtil root. Paths take the
 * form account/(doctype or "search")/fileid/(otag or "history")/docname, where fileid is docid
 * without its first six characters. All per-file methods build that path through createFilePath,
 * which throws if the path resolves outside the account directory. deleteHistoryCache removes the
 * whole fileid directory, taking every version folder with it.
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;

import com.lanmeto.anysharecloud.bean.ANObjectItem;

import java.io.File;
import java.io.IOException;

public class CacheUtil {
	
	private Context mContext;
	private SdcardFileUtil sdFileUtil;
	
	public CacheUtil(Context mContext) {
		this.mContext = mContext;
		sdFileUtil = new SdcardFileUtil(mContext);
	}
	
	/**
	 * Unlike the audio cache, an IOException from file creation is passed on to the caller.
	 */
	public File createCacheFile(ANObjectItem fileInfo) throws IOException {
		String filepath = createFilePath(fileInfo);
		return sdFileUtil.creatSDFile(filepath);
	}
	
	public boolean deleteCacheUtil(ANObjectItem fileInfo) {
		String filepath = createFilePath(fileInfo);
		return sdFileUtil.delFile(filepath);
	}
	
	public boolean deleteHistoryCache(ANObjectItem fileInfo) {
		String account = SharedPreference.getString("account", "defualt", mContext);
		// substring(6) throws StringIndexOutOfBoundsException when docid has fewer than six
		// characters.
		String fileid = fileInfo.docid.substring(6);
		String dirPath=fileInfo.doctype==null?account + "/" + "search" + "/" + fileid:account + "/" + fileInfo.doctype + "/" + fileid;
		// Both paths here are relative, so they are canonicalized against the same working
		// directory and the prefix test still compares them consistently.
		checkWithin(account, dirPath);
        File fileDir = sdFileUtil.getFile(dirPath);
        return sdFileUtil.delDir(fileDir);
	}
	
	public boolean isCacheFileExist(ANObjectItem fileInfo) {
		String filepath = createFilePath(fileInfo);

		boolean isDirectory = sdFileUtil.isDirectory(filepath);
		if (isDirectory) {
			return false;
		} else
			return sdFileUtil.exitsSDFile(filepath);
	}
	
	public File getCacheFile(ANObjectItem fileInfo) {
		String filepath = createFilePath(fileInfo);
		return sdFileUtil.getFile(filepath);
	}
	
	public String getCacheFilePath(ANObjectItem fileInfo){
		return sdFileUtil.getRootPath() + createFilePath(fileInfo);
	}
	
	/**
	 * docname is changed on fileInfo before the file is checked, so it stays renamed even when
	 * nothing was on disk.
	 */
	public boolean renameCacheFile(ANObjectItem fileInfo, String newname) throws IOException {
		boolean result = false;
		File file = getCacheFile(fileInfo);
		fileInfo.docname = newname;
		if (file.exists()) {
			 result = file.renameTo(createCacheFile(fileInfo));
		}
		return result;
	}
	
	/**
	 * 文件命名
	 *
	 * @param fileInfo
	 * @return
	 */
	public  String createFilePath(ANObjectItem fileInfo) {
		String filepath;
		String account = SharedPreference.getString("account", "defualt", mContext);
		String fileid = fileInfo.docid.substring(6);
		// Example: account "defualt", docid "abcdefXYZ", doctype null and otag "v2" give
		// "defualt/search/XYZ/v2/" followed by docname.
		String dirPath = fileInfo.doctype == null ? account + "/" + "search" + "/" + fileid : account + "/" + fileInfo.doctype + "/" + fileid;
		filepath = fileInfo.otag==null?
				dirPath + "/" + "history" + "/" + fileInfo.docname : dirPath  + "/" + fileInfo.otag + "/" +fileInfo.docname;
		String root = String.valueOf(sdFileUtil.getRootPath());
		// The base root+account has no trailing separator; checkWithin adds one so that a sibling
		// account directory sharing the same prefix is rejected.
		checkWithin(root + account, root + filepath);
		return filepath;
	}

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
