/*
 * Fits the video's aspect ratio into the space the parent offers. Once both video dimensions are
 * positive, onMeasure takes the default size on each axis and then shrinks one axis. The setters
 * only store values and do not request a layout.
 */
package com.lanmeto.anysharecloud.appwidght.videoplay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * 视频画面：知道视频宽高后按视频比例在父控件给出的空间内测量，宽高未知（0）时与普通SurfaceView相同
 */
public class VideoSurfaceView extends SurfaceView {
	private int mVideoWidth;
	private int mVideoHeight;

	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoWidth(int videoWidth) {
		mVideoWidth = videoWidth;
	}

	public void setVideoHeight(int videoHeight) {
		mVideoHeight = videoHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mVideoWidth <= 0 || mVideoHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// getDefaultSize returns the spec size for AT_MOST and EXACTLY, and the video size for
		// UNSPECIFIED.
		int w = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int h = getDefaultSize(mVideoHeight, heightMeasureSpec);
		// Shrinks whichever side is too long for the video's aspect ratio.
		if (mVideoWidth * h > w * mVideoHeight) {
			// For example, a 1920x1080 video in 1080x1920 gives 1920*1920 > 1080*1080, so h =
			// 1080*1080/1920 = 607.
			h = w * mVideoHeight / mVideoWidth;
		} else {
			w = h * mVideoWidth / mVideoHeight;
		}
		setMeasuredDimension(w, h);
	}
}
