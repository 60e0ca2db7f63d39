/*
 * Abstract Parcelable base holding title, path, size and an isUploading flag that starts false.
 */
package com.lanmeto.anysharecloud.bean.upload;

import android.os.Parcelable;

public abstract class UploadFileInfo implements Parcelable {
	public String mTitle;
	public String mFilePath;
	public long mSize;
	public boolean isUploading = false;
}
