/*
 * Opens a local file in another app with an ACTION_VIEW intent, taking the MIME type from the
 * file's extension. A toast is shown instead when the file is missing or no app can take the
 * intent.
 */
package com.lanmeto.anysharecloud.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * 用第三方应用打开文件
 */
public class FileThirdAppOpenManager {

	private Context mContext;

	public FileThirdAppOpenManager(Context context) {
		mContext = context;
	}

	/**
	 * ACTION_VIEW，MIME类型由扩展名决定，未知扩展名用通配类型；文件不存在或没有应用可打开时提示
	 */
	public void openFile(File file) {
		if (file == null || !file.exists()) {
			Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		String name = file.getName();
		// A name with no dot gives lastIndexOf -1, so the whole name is used as the extension;
		// "Report.PDF" gives "pdf".
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		// Checking first avoids the ActivityNotFoundException that startActivity throws when no
		// app matches.
		if (intent.resolveActivity(mContext.getPackageManager()) == null) {
			Toast.makeText(mContext, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
			return;
		}
		mContext.startActivity(intent);
	}
}
