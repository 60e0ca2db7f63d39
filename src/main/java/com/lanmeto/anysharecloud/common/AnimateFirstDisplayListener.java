/*
 * One shared ImageLoader listener that fades an image in only the first time its URI finishes
 * loading into an ImageView during the process's life. Later loads of the same URI appear without
 * animation.
 */
package com.lanmeto.anysharecloud.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 图片第一次显示时淡入
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	private static final AnimateFirstDisplayListener mInstance = new AnimateFirstDisplayListener();
	/**
	 * Wrapped so that concurrent callbacks cannot corrupt the set.
	 */
	private final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	public static AnimateFirstDisplayListener getInstance() {
		return mInstance;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// add returns false for a URI already seen, which skips the fade. Entries are never
		// removed.
		if (loadedImage != null && view instanceof ImageView && displayedImages.add(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
		}
	}
}
