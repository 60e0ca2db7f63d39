/*
 * onDown snapshots the playback position and the music volume. Each later onScroll measures the
 * total finger travel from the down event against those snapshots, so each update replaces the
 * previous one rather than adding to it. The first scroll fixes the gesture type in the static
 * field type, which all instances share; the caller must reset it to -1. This class shows the
 * overlay views but never hides them.
 */
package com.lanmeto.anysharecloud.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.manager.VieoPlayManager;
import com.lanmeto.libcommon.util.TimeUtil;

/**
 * 视频画面上的手势：横向滑动快进/快退（显示目标时间，边滑边通过VideoSeekPosListner报告目标位置，
 * 松手时由调用方seekTo），纵向滑动调节音量。一次触摸的手势类型由第一次滑动决定。
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int TYPE_SEEK = 1;
	private static final int TYPE_VOLUME = 2;
	/** 满屏宽滑动对应的最长时间（ms） */
	private static final int SEEK_RANGE = 120000;

	/** 当前触摸的手势类型，-1表示尚未确定；调用方在手指抬起时置为-1 */
	public static int type = -1;

	private Context mContext;
	private VieoPlayManager mPlayer;
	private AudioManager mAudioManager;
	private LinearLayout mFlingLine;
	private ImageView mFlingImg;
	private TextView mFlingText;
	private VideoSeekPosListner mSeekPosListner;
	/** 滑动得到的目标播放位置（ms） */
	private int mDragPos;
	/** 本次手势开始时的播放位置（ms） */
	private int mCurrentGesture;
	private int mStartVolume;

	public interface VideoSeekPosListner {
		void videoSeekPos(int seekPos);
	}

	public MyGestureListener(Context context, VieoPlayManager player, AudioManager audioManager, LinearLayout flingLine,
			ImageView flingImg, TextView flingText) {
		mContext = context;
		mPlayer = player;
		mAudioManager = audioManager;
		mFlingLine = flingLine;
		mFlingImg = flingImg;
		mFlingText = flingText;
	}

	public void setVideoSeekPosListner(VideoSeekPosListner listner) {
		mSeekPosListner = listner;
	}

	public void setmDragPos(int dragPos) {
		mDragPos = dragPos;
	}

	public void setmCurrentGesture(int currentGesture) {
		mCurrentGesture = currentGesture;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// With no player, the previous start position is kept.
		if (mPlayer.mediaPlayer != null) {
			mCurrentGesture = mPlayer.mediaPlayer.getCurrentPosition();
		}
		mStartVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Returning true makes GestureDetector go on to report scrolls for this touch.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null) {
			// Without the down event there is no start point to measure from.
			return false;
		}
		float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
		if (type == -1) {
			// Ties go to volume; for example, dx 30 and dy -30 picks TYPE_VOLUME.
			type = Math.abs(dx) > Math.abs(dy) ? TYPE_SEEK : TYPE_VOLUME;
		}
		if (type == TYPE_SEEK) {
			seek(dx);
		} else {
			// Negated so that moving up, which lowers y, raises the volume.
			changeVolume(-dy);
		}
		return true;
	}

	private void seek(float dx) {
		MediaPlayer mediaPlayer = mPlayer.mediaPlayer;
		if (mediaPlayer == null) {
			return;
		}
		int duration = mediaPlayer.getDuration();
		// A full-width swipe moves at most 120 s, or the whole video if it is shorter. For
		// example, a 1080 px screen, a 10-minute video and a 270 px swipe give 270/1080*120000 =
		// 30000 ms.
		int offset = (int) (dx / mContext.getResources().getDisplayMetrics().widthPixels * Math.min(duration, SEEK_RANGE));
		// Clamped to the range 0 to duration.
		mDragPos = Math.max(0, Math.min(duration, mCurrentGesture + offset));
		mFlingLine.setVisibility(View.VISIBLE);
		mFlingImg.setImageResource(offset >= 0 ? android.R.drawable.ic_media_ff : android.R.drawable.ic_media_rew);
		mFlingText.setText(TimeUtil.getVideoTimeFormat(mDragPos) + " / " + TimeUtil.getVideoTimeFormat(duration));
		// Reports the target on every scroll step; this class never seeks the player.
		if (mSeekPosListner != null) {
			mSeekPosListner.videoSeekPos(mDragPos);
		}
	}

	/** 上滑半屏高 = 全部音量 */
	private void changeVolume(float dy) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example, max 15, a 1920 px screen, a start volume of 3 and a finger raised 640 px
		// give 3 + 640*2*15/1920 = 13.
		int volume = mStartVolume + (int) (dy * 2 * max / mContext.getResources().getDisplayMetrics().heightPixels);
		volume = Math.max(0, Math.min(max, volume));
		// Flags 0 changes the volume without showing the system volume UI.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		mFlingLine.setVisibility(View.VISIBLE);
		mFlingImg.setImageResource(volume == 0 ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
		// Integer percent, so 13 of 15 shows 86%.
		mFlingText.setText(volume * 100 / max + "%");
	}
}
