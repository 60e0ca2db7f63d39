/*
 * A video player view that inflates its own layout, wires its buttons, seek bar and touch area to
 * a VieoPlayManager, and mirrors the manager's callbacks into icons, overlays and the playState of
 * the shared VideoPlayInfo. A URL is played through startPlay, which passes it to the manager. The
 * manager reports surface loss, preparation, seek completion, buffering, errors and completion
 * through one listener. Time labels are refreshed by CHANGE_TIME messages on mHandler. Swipe
 * gestures are attached only after the media is prepared. Releasing a touch toggles the title and
 * control bars, which hide again HIDE_TIME ms after being shown.
 */
package com.lanmeto.anysharecloud.appwidght.videoplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.CustomTextView;
import com.lanmeto.anysharecloud.bean.preview.VideoPlayInfo;
import com.lanmeto.anysharecloud.common.MyGestureListener;
import com.lanmeto.anysharecloud.manager.VieoPlayManager;
import com.lanmeto.libcommon.util.TimeUtil;
import com.lanmeto.libcommon.util.ValuesUtil;

/**
 * 视频播放控制类,当然要有一个surface
 */
public class CustomVideoView extends FrameLayout implements View.OnClickListener {
	/**
	 * Stays null until setGestureListener runs; the touch listener that feeds it is attached in
	 * that same method, so it is never used before it exists.
	 */
	private GestureDetector mGestureDetector;
	private AudioManager audiomanage;// 音频控制

	private Context mContext = null;

	private FrameLayout fm_parent;

	private VideoSurfaceView sv_play;
	private SeekBar skbProgress;
	private FrameLayout fl_controll;
	private RelativeLayout rl_title;
	private TextView tv_title;
	private LinearLayout ll_back;
	public VieoPlayManager player;// 播放控制类
	private LinearLayout ll_loading;
	private Button btn_high_px, btn_low_px;
	private LinearLayout flingLine;
	private ImageView flingImg;
	private TextView flingText;

	public IFullScreenClickListner fullScreenClickListener;
	public IBackPressListner backPressListner;

	private ImageView btnPause;

	/**
	 * Used only as the Message.what code for time-label refreshes; it is not a delay.
	 */
	private static final int CHANGE_TIME = 10000;// 改变时间
	/**
	 * Milliseconds the bars stay visible after showOrHideTheView shows them, before hideRunnable
	 * hides them.
	 */
	private int HIDE_TIME = 5000;// 控制条自动消失时间

	private VideoPlayInfo info = null;// 视频信息
	/**
	 * Set when the surface is destroyed while a media player exists, and cleared when new media is
	 * prepared.
	 */
	public boolean IS_OUT_PAUSE = false;// 是不是来自外部的暂停，比如surface销毁时程序自动暂停的
	String timeStr = "00:00";
	/**
	 * Filled from getDuration on the first CHANGE_TIME message that finds it null, then reused by
	 * later refreshes and by videoPlayComplete.
	 */
	String totolTime = null;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_TIME:
				if (player.mediaPlayer == null) // 播放器已关闭，队列中剩下的消息
					break;
				timeStr = TimeUtil.getVideoTimeFormat(player.mediaPlayer.getCurrentPosition());
				if (totolTime == null) {
					totolTime = TimeUtil.getVideoTimeFormat(player.mediaPlayer.getDuration());
				}
				tv_time_current.setText(timeStr);// 只设置已播放的时间
				// Formats as an empty string, then " / ", then the total, e.g. " / 03:25", so the
				// label reads as a suffix to the current-time label.
				tv_time_totol.setText(String.format("%s / %s", "", totolTime));// 总时长的格式
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only hides. If the title is already gone it does nothing, so a late post never brings the
	 * bars back.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (rl_title.getVisibility() == View.VISIBLE) {
				showOrHideTheView();
			}
		}
	};
	private CustomTextView tv_time_current;
	private CustomTextView tv_time_totol;
	private ImageView img_fullSreen;
	private ImageView img_video_play;

	public CustomVideoView(Context context) {
		super(context);
		initView(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {
		mContext = context;
		initVoice();// 要初始化控制音量的东西
		info = new VideoPlayInfo();

		// With a non-null root, inflate attaches the layout's children to this view and returns
		// the root, so the variable is this view itself.
		FrameLayout lanmetoVideoViewTest = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.video_custom, this);

		lanmetoVideoViewTest.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		fm_parent = (FrameLayout) lanmetoVideoViewTest.findViewById(R.id.surface_wai_frame);
		sv_play = (VideoSurfaceView) lanmetoVideoViewTest.findViewById(R.id.surfaceView);
		fl_controll = (FrameLayout) lanmetoVideoViewTest.findViewById(R.id.surfaceRelLayout);
		rl_title = (RelativeLayout) lanmetoVideoViewTest.findViewById(R.id.rl_title);
		tv_title = (TextView) lanmetoVideoViewTest.findViewById(R.id.tv_video_title);
		ll_back = (LinearLayout) lanmetoVideoViewTest.findViewById(R.id.ll_back);
		skbProgress = (SeekBar) lanmetoVideoViewTest.findViewById(R.id.video_skb1);
		btnPause = (ImageView) lanmetoVideoViewTest.findViewById(R.id.puseBtn);
		img_fullSreen = (ImageView) lanmetoVideoViewTest.findViewById(R.id.fullscreen);

		btn_high_px = (Button) lanmetoVideoViewTest.findViewById(R.id.video_high_px);
		btn_low_px = (Button) lanmetoVideoViewTest.findViewById(R.id.video_low_px);
		flingImg = (ImageView) lanmetoVideoViewTest.findViewById(R.id.video_back_up);
		flingLine = (LinearLayout) lanmetoVideoViewTest.findViewById(R.id.video_fling_line);
		flingText = (TextView) lanmetoVideoViewTest.findViewById(R.id.video_time3);

		tv_time_current = (CustomTextView) lanmetoVideoViewTest.findViewById(R.id.video_time_current);
		tv_time_totol = (CustomTextView) lanmetoVideoViewTest.findViewById(R.id.video_time_totol);

		img_video_play = (ImageView) lanmetoVideoViewTest.findViewById(R.id.img_video_play);

		ll_loading = (LinearLayout) lanmetoVideoViewTest.findViewById(R.id.ll_loading);// 加载等待控件
		// The loading overlay stays up until seekCompleteSuccess hides it.
		showLoadingImg();
		// The manager is given the surface and the seek bar directly and drives the seek bar's
		// progress itself.
		player = new VieoPlayManager(sv_play, skbProgress);
		btnPause.setOnClickListener(this);
		img_fullSreen.setOnClickListener(this);

		ll_back.setOnClickListener(this);
		img_video_play.setOnClickListener(this);
		fl_controll.setOnClickListener(this);

		btn_high_px.setOnClickListener(this);
		btn_low_px.setOnClickListener(this);

		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// 设置回调
		player.setPlayStateChangeListner(new VieoPlayManager.IPlayStateChangeListner() {

			@Override
			public void surfaceDestroy() {
				// Marks the pause as external even if playback was already paused; nothing happens
				// when no media player exists yet.
				if (player.mediaPlayer != null) {
					if (player.mediaPlayer.isPlaying()) {
						CustomVideoView.this.pause();
					}
					IS_OUT_PAUSE = true;// 外部暂停的
				}
			}

			@Override
			public void surfaceCreate() {
			}

			@Override
			public void mediaPreparedSuccess() {
				// 当Prepared的时候，加入滑屏控制
				setGestureListener();
			}

			@Override
			public void videoPlayError(String errorMsg) {
				btnPause.setImageResource(R.drawable.study_video_pause);
				img_video_play.setVisibility(View.VISIBLE);
				info.playState = VideoPlayInfo.PLAY_ERROR;
			}

			@Override
			public void videoPlayComplete() {
				// Rewinds the seek bar, the manager's position and the label. PLAY_COMPLETE then
				// makes restartPlay seek back to 0.
				skbProgress.setProgress(0);// 进度条归零
				player.setPos(0);
				tv_time_current.setText("00:00");
				tv_time_totol.setText(String.format("%s / %s", "", totolTime));
				info.playState = VideoPlayInfo.PLAY_COMPLETE;
				btnPause.setImageResource(R.drawable.study_video_pause);
				img_video_play.setVisibility(View.VISIBLE);
			}

			@Override
			public void seekCompleteSuccess() {
				// Hides the overlay shown for a seek, a buffering update or a quality switch.
				hideLoadingImg();
				info.playState = VideoPlayInfo.PLAYING;
				if (info.playState == VideoPlayInfo.PLAY_COMPLETE || info.playState == VideoPlayInfo.PAUSE) {
					pause();
				}
			}

			@Override
			public void onBufferingUpdate() {
				// Buffering only shows the overlay; it is hidden again by the next completed seek.
				showLoadingImg();
			}

			public void surfaceCreateAgain() {
			}
		});
		player.setChangeVideoTime(new VieoPlayManager.ChangeVideoTime() {
			@Override
			public void changeTime() {
				mHandler.sendEmptyMessage(CHANGE_TIME);// 改变时间
			}
		});
	}

	private void initVoice() {
		audiomanage = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public void onClick(View v) {
		if (v == btnPause || v == img_video_play) {// 播放和暂停
			// After an error, a tap reloads the current URL instead of toggling.
			if (info.playState == VideoPlayInfo.PLAY_ERROR) {// 如果播放出错了
				playVideoByError();
			} else {// 出错过后也可以正常暂停或者续播
				setVideoPause();
			}
		} else if (v == img_fullSreen) {
			if (fullScreenClickListener != null) {
				fullScreenClickListener.click();
			}
		} else if (v == ll_back) {// 上一页事件
			if (backPressListner != null) {
				backPressListner.click();
			}
		} else if (v == btn_high_px) {
			// The new stream starts at the old media player's current position, e.g. 42000 ms, so
			// playback resumes where it was.
			if (info.HDUrl != null && info.currentPlayType != VideoPlayInfo.HD) {// 有高清地址且当前不是高清时进行切换
				showLoadingImg();
				if (img_video_play.getVisibility() == View.VISIBLE) {
					img_video_play.setVisibility(View.GONE);
				}
				info.currentPlayType = VideoPlayInfo.HD;
				setVideoQingxiduBtnState(true);
				startPlay(info.HDUrl, player.mediaPlayer.getCurrentPosition());
			}
		} else if (v == btn_low_px) {
			if (info.standardUrl != null && info.currentPlayType != VideoPlayInfo.SD) {// 有标清地址且当前不是标清时进行切换
				showLoadingImg();
				if (img_video_play.getVisibility() == View.VISIBLE) {
					img_video_play.setVisibility(View.GONE);
				}
				info.currentPlayType = VideoPlayInfo.SD;
				setVideoQingxiduBtnState(false);
				startPlay(info.standardUrl, player.mediaPlayer.getCurrentPosition());
			} else if (info.standardUrl == null) {// 如果视频的标清就是没有的，那就提前提示就对了
				Toast.makeText(getContext(), ValuesUtil.getString(R.string.preview_video_no_current_px, mContext), Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	/**
	 * 错误点击效果
	 */
	private void playVideoByError() {
		// Reloads the URL of the current quality, starting at the existing media player's current
		// position.
		showLoadingImg();
		img_video_play.setVisibility(View.GONE);
		info.playState = VideoPlayInfo.PREPARERING;// 把该标志恢复成正常
		// HD selects the HD URL. Any other value selects the standard URL.
		startPlay(info.currentPlayType == VideoPlayInfo.HD ? info.HDUrl : info.standardUrl, player.mediaPlayer.getCurrentPosition());
	}

	/**
	 * 暂停或继续播放
	 */
	private void setVideoPause() {

		// Pauses if playing. Otherwise it resumes only once the manager reports the media
		// prepared, so a tap during loading does nothing.
		if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
			pause();
		} else if (player.mediaPlayer != null && player.isPrepared && !player.mediaPlayer.isPlaying()) {
			restartPlay();
		}
	}

	public void startPlay(String vurl, int pos) {
		player.playUrl(vurl, pos);
	}

	public void stop() {
		player.stop();
	}

	/**
	 * Records PAUSE and shows the centre play overlay, which onClick treats the same as the pause
	 * button.
	 */
	public void pause() {
		player.pause();
		if (info != null) {
			info.playState = VideoPlayInfo.PAUSE;
		}
		btnPause.setImageResource(R.drawable.study_video_pause);
		img_video_play.setVisibility(View.VISIBLE);
	}

	public void restartPlay() {
		// playState is checked before it is overwritten with PLAYING, so a finished video is
		// sought to 0 while a paused one resumes in place.
		player.play();
		if (info.playState == VideoPlayInfo.PLAY_COMPLETE) {// 如果播放完毕了就从头开始
			player.seekTo(0);
		}
		info.playState = VideoPlayInfo.PLAYING;
		btnPause.setImageResource(R.drawable.video_play);
		img_video_play.setVisibility(View.GONE);
	}

	public void playVideoContinue() {
		// Only sets a static flag on the manager, which applies to every instance.
		VieoPlayManager.isOUTPause = true;
	}

	public void setFullScreenIcon(boolean FullScreenIsGone) {
		// true selects the exit-fullscreen icon and false the enter-fullscreen icon.
		img_fullSreen.setImageResource(FullScreenIsGone ? R.drawable.study_video_no_fullscreen : R.drawable.study_video_fullscreen);
	}

	public void showLoadingImg() {
		ll_loading.setVisibility(View.VISIBLE);
	}

	public void hideLoadingImg() {
		ll_loading.setVisibility(View.GONE);
	}

	/**
	 * 显示或隐藏显示区域控制区域
	 */
	private void showOrHideTheView() {
		// clearAnimation cancels any running slide. Each bar becomes GONE only in onAnimationEnd,
		// so it stays visible while sliding out.
		if (rl_title.getVisibility() == View.VISIBLE) {// 隐藏
			rl_title.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.option_leave_from_top);
			animation.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					rl_title.setVisibility(View.GONE);
				}
			});
			rl_title.startAnimation(animation);

			fl_controll.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(mContext, R.anim.option_leave_from_bottom);
			animation1.setAnimationListener(new AnimationImp() {
				@Override
				public void onAnimationEnd(Animation animation) {
					super.onAnimationEnd(animation);
					fl_controll.setVisibility(View.GONE);
				}
			});
			fl_controll.startAnimation(animation1);
		} else {
			rl_title.setVisibility(View.VISIBLE);
			rl_title.clearAnimation();
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.option_entry_from_top);
			rl_title.startAnimation(animation);

			fl_controll.setVisibility(View.VISIBLE);
			fl_controll.clearAnimation();
			Animation animation1 = AnimationUtils.loadAnimation(mContext, R.anim.option_entry_from_bottom);
			fl_controll.startAnimation(animation1);
			// Removing the pending hide before posting restarts the full 5000 ms timer on each
			// show instead of queuing several hides.
			mHandler.removeCallbacks(hideRunnable);
			mHandler.postDelayed(hideRunnable, HIDE_TIME);
		}
	}

	/**
	 * 控制条自动显示出来和隐藏的监听
	 */
	private class AnimationImp implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	public void setTitle(String title) {
		// A null title keeps the text already shown.
		if (title != null) {
			tv_title.setText(title);
		}
	}

	/**
	 * 设置清晰度按钮的选中状态
	 * 
	 * @param isSetHDBtn
	 */
	public void setVideoQingxiduBtnState(boolean isSetHDBtn) {
		// Always leaves exactly one of the two quality buttons selected.
		btn_high_px.setSelected(isSetHDBtn);
		btn_low_px.setSelected(!isSetHDBtn);
	}

	/**
	 * Target of a gesture seek in ms; -1 means no seek is pending. The gesture listener sets it
	 * while dragging, and ACTION_UP applies it and resets it.
	 */
	private int mSeekPos = -1;

	/**
	 * 开始播放的逻辑
	 */
	private void setGestureListener() {
		// 设置播放暂停图标
		IS_OUT_PAUSE = false;
		btnPause.setImageResource(R.drawable.video_play);
		img_video_play.setVisibility(View.GONE);
		// Gesture feedback is drawn in the fling line, image and text, and volume is changed
		// through audiomanage.
		final MyGestureListener gestureListner = new MyGestureListener(mContext, player, audiomanage, flingLine, flingImg, flingText);// 手势进度显示
		// 设置回调，以便于作为滑动快进后断点续播判断的一个依据
		gestureListner.setVideoSeekPosListner(new MyGestureListener.VideoSeekPosListner() {
			@Override
			public void videoSeekPos(int seekPos) {// 这个要注意，因为先是改变监听，然后才是移开手指
				mSeekPos = seekPos;
			}
		});
		mGestureDetector = new GestureDetector(mContext, gestureListner);
		fm_parent.setLongClickable(true);
		// Replaces any earlier touch listener, so preparing new media installs a fresh detector
		// and gesture state.
		fm_parent.setOnTouchListener(new OnTouchListener() {
			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Each release toggles the bars, even after a swipe. A pending seek target shows
				// the loading overlay, seeks, and resets both the drag and the gesture state.
				case MotionEvent.ACTION_UP:
					showOrHideTheView();
					flingLine.setVisibility(View.GONE);
					if (mSeekPos >= 0) {// 有拖动进度才跳转
						if (player.mediaPlayer != null) {
							showLoadingImg();
							player.mediaPlayer.seekTo(mSeekPos);
						}
						gestureListner.setmDragPos(0);
						gestureListner.setmCurrentGesture(0);
						mSeekPos = -1;// 重置
					}
					// Static, so this reset is shared by every MyGestureListener.
					MyGestureListener.type = -1;
					break;
				}
				// Every event, including ACTION_UP, also reaches the detector, and its result is
				// returned as the touch result.
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	public void clearMemory() {
	}

	public void stopThread() {
	}

	/***************************** 属性封装 *******************************************/

	public VideoPlayInfo getInfo() {
		return info;
	}

	/**
	 * The callbacks read the field each time, so they update the new object from then on.
	 */
	public void setInfo(VideoPlayInfo info) {
		this.info = info;
	}

	public void setFullScreenClickListener(IFullScreenClickListner fullScreenClickListener) {
		this.fullScreenClickListener = fullScreenClickListener;
	}

	public void setBackPressListner(IBackPressListner backPressListner) {
		this.backPressListner = backPressListner;
	}

	public VieoPlayManager getPlayer() {
		return player;
	}

	/**
	 * The listeners were registered on the manager built in initView. A manager set here gets none
	 * from this class.
	 */
	public void setPlayer(VieoPlayManager player) {
		this.player = player;
	}

	public SurfaceView getSv_play() {
		return sv_play;
	}

	/**
	 * Only the field changes. The manager still holds the surface it was built with.
	 */
	public void setSv_play(VideoSurfaceView sv_play) {
		this.sv_play = sv_play;
	}

	public SeekBar getSkbProgress() {
		return skbProgress;
	}

	public void setSkbProgress(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
	}

	/**
	 * 全屏按钮点击事件监听接口
	 */
	public interface IFullScreenClickListner {
		public void click();
	}

	public interface IBackPressListner {
		public void click();
	}

	/**
	 * Maps seek bar steps to ms. With max 100, step 25 and a 200000 ms duration, the target is 25
	 * * 200000 / 100 = 50000.
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {

		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (player.mediaPlayer != null) {
				this.progress = (progress * player.mediaPlayer.getDuration()) / seekBar.getMax();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Shown when a drag starts and hidden by seekCompleteSuccess once the seek ends.
			showLoadingImg();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (player.mediaPlayer != null) {
				player.mediaPlayer.seekTo(progress);
			}
		}
	}
}
