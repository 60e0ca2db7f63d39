/*
 * Plays a video URL on a VideoSurfaceView and keeps a SeekBar in step with it. playUrl creates or
 * resets the MediaPlayer and prepares it asynchronously. onPrepared then starts playback, seeks to
 * the saved pos and starts a 100 ms timer. The timer runs on a Timer thread and, holding the
 * manager's lock, calls changeVideoTime and posts messages to handleProgress, which moves the
 * SeekBar on the constructing thread's looper. Surface and player callbacks are forwarded to
 * IPlayStateChangeListner. stop() cancels the timer and releases the player, and a later playUrl
 * builds a new one.
 */
package com.lanmeto.anysharecloud.manager;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.widget.SeekBar;

import com.lanmeto.anysharecloud.appwidght.videoplay.VideoSurfaceView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

// 封装了MediaPlayer和SurfaceHolder，提供了几个接口方法，基本上够用


public class VieoPlayManager implements SurfaceHolder.Callback,  MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener,MediaPlayer.OnErrorListener,MediaPlayer.OnSeekCompleteListener {	
	
	// 播放状态回调
	public interface IPlayStateChangeListner {
		/**
		 * playUrl passes null here for IllegalArgumentException and IllegalStateException, so
		 * implementations must accept a null message.
		 */
		void videoPlayError(String msg);
		void videoPlayComplete();
		void onBufferingUpdate();
		void mediaPreparedSuccess();
		void seekCompleteSuccess();
		void surfaceCreate();
		void surfaceCreateAgain();
		void surfaceDestroy();
	}
	
	/**
	 * Static and public, so it is shared by every instance and set from outside; surfaceCreated
	 * reads it, and clears it only after reattaching the display to an existing player.
	 */
	public static boolean isOUTPause = false;
	
	private SurfaceHolder surfaceHolder;
	
	public MediaPlayer mediaPlayer;
	
	private VideoSurfaceView surfaceView;
	
	private int videoWidth;
	
	private int videoHeight;
	
	public IPlayStateChangeListner playStateChangeListner;
	
	private SeekBar skbProgress;
	// 上次播放的位置
	public int pos = 0;
	
	/**
	 * Set at the end of onPrepared whether or not playback started, and checked by onCompletion
	 * before it reports completion.
	 */
	public boolean isPrepared = false;
		/**
		 * 接收定时器消息，更新mSeekBar
		 */
		@SuppressLint("HandlerLeak") Handler handleProgress = new Handler() {
			// The Handler has no Looper argument, so it binds to the thread that constructs the
			// manager, and that thread needs a looper.
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0:
					if (mediaPlayer == null) // stop() 之后仍在队列中的消息
						break;
					int position = mediaPlayer.getCurrentPosition();
					int duration = mediaPlayer.getDuration();
	
					// A non-positive duration is skipped, which avoids division by zero; e.g. max
					// 100, position 30000 ms, duration 120000 ms gives 100*30000/120000 = 25.
					if (duration > 0) {
						// 计算进度（获取进度条最大刻度*当前时间/总时间）
						int progress = skbProgress.getMax() * position / duration;
						skbProgress.setProgress(progress);
					}
					break;
	
				default:
					break;
				}
			};
		};
		
		// 计时器相关
		private Timer mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer == null)
					return;
				if (mediaPlayer.isPlaying() ) {
					changeVideoTime.changeTime();
				}
				if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
					handleProgress.sendEmptyMessage(0); // 发送消息
				}
			}
		};

		/**
		 * The timer task calls this without a null check whenever the player is playing, so it
		 * must be set before preparation finishes; it runs on the Timer thread, not the UI thread.
		 */
		public ChangeVideoTime changeVideoTime;
	
	// 构造方法，传入surfaceView和进度条
	public VieoPlayManager(VideoSurfaceView surfaceView, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		// Registering this object as the holder callback makes the surface lifecycle drive
		// surfaceCreated and surfaceDestroyed below.
		this.surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceView=surfaceView;
		surfaceView.setKeepScreenOn(true);
		surfaceView.requestFocus();
	}

	//实例化 MediaPlayer 对象，设置播放参数
	public void playUrl(String videoUrl,int pos) {
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}
			this.pos = pos;
			if (mediaPlayer != null) {
				// reset() returns a reused player to the idle state, which setDataSource requires;
				// prepareAsync returns at once and onPrepared finishes the start.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoUrl);
				mediaPlayer.prepareAsync();
			}
			// Attaches the surface and this object as every listener each time, so a freshly
			// created player is wired up before its callbacks are needed.
			setMeidplayerListner();
		} catch (IllegalArgumentException e) {
			if (playStateChangeListner != null)
				playStateChangeListner.videoPlayError(null);
		} catch (IllegalStateException e) {
			if (playStateChangeListner != null)
				playStateChangeListner.videoPlayError(null);
		} catch (IOException e) {
			if (playStateChangeListner != null)
				playStateChangeListner.videoPlayError("播放出错，找不到资源文件");
		}
	}
	
	public void setMeidplayerListner() {
		// Requires a non-null mediaPlayer.
		mediaPlayer.setDisplay(surfaceHolder);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnVideoSizeChangedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
	}
	
	// 暂停
	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}
	
	// 播放
	public void play() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}
	
	// 播放指定位置
	public void seekTo(int msec) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(msec);
		}
	}

	
	// 关闭
	public synchronized void stop() {
		if (mediaPlayer != null) {
			stopTimeTask();
			// The timer is cancelled before release, and the field is nulled after it so any task
			// run still pending returns early. A task already inside run() holds this lock, so the
			// player is not released under it.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/** SurfaceHolder 生命周期**/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// After an outside pause the old player is kept and only rebound to the new surface;
			// otherwise the listener is told a first-time surface is ready.
			if(isOUTPause && mediaPlayer != null){
				mediaPlayer.setDisplay(surfaceHolder);
				if(playStateChangeListner != null)
					playStateChangeListner.surfaceCreateAgain();
				isOUTPause = false;
			}else {
				if(playStateChangeListner != null)
					playStateChangeListner.surfaceCreate();
			}
		} catch (Exception e) {
			if(playStateChangeListner != null)
				playStateChangeListner.videoPlayError("播放出错");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Only notifies while a player exists; the player is not released here, so the listener
	 * decides whether to call stop().
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		//检查media对象是否为空
		if (mediaPlayer !=null){
			//不为空时通知
			if(playStateChangeListner != null)
				playStateChangeListner.surfaceDestroy();
		}
	}
	
	/** MediaPlayer 生命周期 **/
	// 网络流错误监听
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (playStateChangeListner != null)
			playStateChangeListner.videoPlayError("播放出错了,请重试");
		// Returning true marks the error as handled, so MediaPlayer does not follow it with
		// onCompletion.
		return true;
	}
	
	// 缓冲监听
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		skbProgress.setSecondaryProgress(percent);
	}

	// 播放完成监听
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		videoWidth = this.mediaPlayer.getVideoWidth();
		videoHeight = this.mediaPlayer.getVideoHeight();
		// Completion is reported only for a prepared stream with real video dimensions, so a
		// zero-size stream never triggers videoPlayComplete.
		if (videoWidth > 0 && videoHeight > 0 && isPrepared) {
			if (playStateChangeListner != null)
				playStateChangeListner.videoPlayComplete();
		}
	}

	// seek完成监听
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (playStateChangeListner != null)
			playStateChangeListner.seekCompleteSuccess();
	}

	// 准备成功,视频开始媒体
	@Override
	public void onPrepared(MediaPlayer mp) {
		videoWidth = this.mediaPlayer.getVideoWidth();
		videoHeight = this.mediaPlayer.getVideoHeight();
		surfaceView.setVideoWidth(videoWidth);
		surfaceView.setVideoHeight(videoHeight);
		// With zero width or height nothing starts and no timer or success callback runs, yet
		// isPrepared still becomes true.
		if (videoHeight != 0 && videoWidth != 0) {
			mp.start();
			// pos 0 still seeks, to the start; only a negative pos skips the seek and the
			// relayout.
			if (pos >= 0) {
				mediaPlayer.seekTo(pos);
				surfaceView.requestLayout();
				surfaceView.invalidate();
			}
			if (playStateChangeListner != null)
				playStateChangeListner.mediaPreparedSuccess();
			// Started last, so progress messages begin only after playback is running.
			startTimeTask();
		}
		isPrepared = true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		//获取视频的宽高
		videoWidth =mediaPlayer.getVideoWidth();
		videoHeight = mediaPlayer.getVideoHeight();
		if (videoWidth != 0 && videoHeight !=0) {
			// Makes the surface buffer match the video's size; the resized view then lays out
			// again.
			surfaceHolder.setFixedSize(videoWidth, videoHeight);
			surfaceView.requestLayout();
		}
	}
	
	/** 公共类型 回调接口**/
	public void setPlayStateChangeListner(IPlayStateChangeListner playStateChangeListner) {
		this.playStateChangeListner = playStateChangeListner;
	}
	// 定义改变时间的接口
	public interface ChangeVideoTime{
		public void changeTime();
	}
	// 消息传递监听
	public void setChangeVideoTime(ChangeVideoTime changeVideoTime) {
		this.changeVideoTime = changeVideoTime;
	}
	
	/**
	 * Only replaces the reference; the surface and listeners are not attached until
	 * setMeidplayerListner is called.
	 */
	public void setMediaPlayers(MediaPlayer mp){
		mediaPlayer = mp;
	}
	
	
	
	 public void startTimeTask(){

		 // A cancelled TimerTask cannot be scheduled again, so the old one is cancelled and a new
		 // one is built; repeated prepares do not stack tasks.
		 stopTimeTask();
		 mTimerTask = new TimerTask() {
				@Override
				public void run() {
					synchronized (VieoPlayManager.this) {
						if (mediaPlayer == null)
							return;
						if (mediaPlayer.isPlaying() ) {
							changeVideoTime.changeTime();
						}
						if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
							handleProgress.sendEmptyMessage(0); // 发送消息
						}
					}
				}
			};
		 // No initial delay, then every 100 ms on mTimer's single background thread.
		 mTimer.schedule(mTimerTask, 0, 100);
		 
	  }
	     
	  
	  public void stopTimeTask(){
	   
	    // Only the task is cancelled; mTimer and its thread stay alive for the next startTimeTask.
	    if(  mTimerTask != null ) mTimerTask.cancel();
	  }


	public int getPos() {
		return pos;
	}


	/**
	 * Takes effect at the next onPrepared, which seeks to this value.
	 */
	public void setPos(int pos) {
		this.pos = pos;
	}



	
	
}
