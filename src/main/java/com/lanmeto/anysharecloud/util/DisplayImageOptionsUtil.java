/*
 * Builds Universal Image Loader display options for images cached in memory and on disk. The
 * loading placeholder is also shown for empty URIs, and emptyImage is shown on failure. The
 * rounded variant adds a corner-radius displayer.
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanmeto.libcommon.util.SystemUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class DisplayImageOptionsUtil {

	// 只是一个单图设置的Options  
	public static DisplayImageOptions getSimpleBitmapOptions(int loadingImage, int emptyImage) {
		return new DisplayImageOptions.Builder()
		.showImageOnLoading(loadingImage)
		.showImageForEmptyUri(loadingImage)
		.showImageOnFail(emptyImage)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.cacheInMemory(true)  
		.cacheOnDisk(true)  
		.build(); 
	}

	//圆角
	public static DisplayImageOptions getRoundedBitmapOptions(Context context, int px, int loadingImage, int emptyImage) {
		// The px argument is passed to DisplayUtil.dip2px together with this scale, and the result
		// becomes the corner radius.
		float scale = SystemUtil.getScale(context);
		
		return new DisplayImageOptions.Builder()  
		.showImageOnLoading(loadingImage)  
		.showImageForEmptyUri(loadingImage)  
		.showImageOnFail(emptyImage)  
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)  
		.bitmapConfig(Bitmap.Config.RGB_565)  
		.cacheInMemory(true)  
		.cacheOnDisk(true)  
		.displayer(new RoundedBitmapDisplayer(DisplayUtil.dip2px(px, scale))) // 设置为圆角
		.build(); 
	}
}
