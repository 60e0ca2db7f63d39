/*
 * Plays audio from a path through one MediaPlayer and keeps a PlayerControlView in step with it.
 * The constructor creates the player and wires the seek bar so that letting go of the thumb seeks
 * to the matching point. play resets the player, prepares it asynchronously and starts it when
 * prepared, then starts a timer once. Each timer tick reads the times under this object's lock and
 * posts them to a Handler that updates the progress display. Listener callbacks report start,
 * pause, continue, completion and error. After releaseMemory, the playback methods do nothing.
 */
package com.lanmeto.anysharecloud.manager;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import com.lanmeto.anysharecloud.appwidght.customView.PlayerControlView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频播放管理
 */
@SuppressLint("HandlerLeak")
public class AudioPlayManager {

    private PlayerControlView pcl_progressbar; //进度条布局
    private MediaPlayer mPlayer;
    /**
     * Created on the first prepare and reused by later plays until releaseMemory cancels it.
     */
    private Timer timer;
    private OnAudioPlayManagerListener onAudioPlayManagerListener;

    public void setAudioPlayManagerListener(OnAudioPlayManagerListener onAudioPlayManagerListener) {
        this.onAudioPlayManagerListener = onAudioPlayManagerListener;
    }

    public AudioPlayManager(PlayerControlView pcl_progressbar) {
        this.pcl_progressbar = pcl_progressbar;
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        pcl_progressbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlayer != null) {
                    int duration = mPlayer.getDuration();
                    int progress = seekBar.getProgress();
                    // Maps the thumb's position to milliseconds. For example, with max 100,
                    // progress 25 and a duration of 200000 ms, the seek goes to 50000 ms. The
                    // product is computed as an int.
                    int seekProgress = progress * duration / seekBar.getMax();
                    mPlayer.seekTo(seekProgress);
                    pcl_progressbar.setPlayTime(duration, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


            }
        });
    }


    /**
     * 获取时长
     */
    public int getDuration() {
        // Returns 0 once releaseMemory has cleared the player.
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    /**
     * 播放状态
     */
    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }


    /**
     * 播放
     */
    public synchronized void play(String sourcePath) {
        // Holding the lock keeps the timer's duration and position queries from running while the
        // player is reset and given a new source.
        try {
            if (mPlayer != null) {
                // reset puts the player back in the idle state, the only state in which
                // setDataSource is allowed.
                mPlayer.reset();
                mPlayer.setDataSource(sourcePath);
                mPlayer.prepareAsync();

                mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Buffering percent, from 0 to 100, becomes the bar's secondary progress.
                        pcl_progressbar.setSecondaryProgress(percent);
                    }
                });

                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                        // addTimer does nothing if a timer already exists, so repeated plays share
                        // one timer.
                        addTimer();
                        if (onAudioPlayManagerListener != null) {
                            onAudioPlayManagerListener.onPlayStart();
                        }
                    }
                });

                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            int duration = mp.getDuration();
                            // Shows the full track as played, using progress 100, before
                            // rewinding.
                            pcl_progressbar.setPlayTime(duration, 100);
                        }
                        // Rewinds so that a later continuePaly starts the track from the
                        // beginning.
                        seekTo(0);
                        if (onAudioPlayManagerListener != null) {
                            onAudioPlayManagerListener.onPlayComplete();
                        }
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (onAudioPlayManagerListener != null) {
                            onAudioPlayManagerListener.onPlayError();
                        }
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            // Failures from setDataSource or prepareAsync are only printed. No listener callback
            // reports them.
            e.printStackTrace();
        }


    }

    /**
     * 暂停
     */
    public void pasue() {
        // Pausing happens only during playback, so onPlayPasue fires only for a real pause.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            if (onAudioPlayManagerListener != null) {
                onAudioPlayManagerListener.onPlayPasue();
            }
        }
    }

    /**
     * 继续
     */
    public void continuePaly() {
        if (mPlayer != null) {
            // There is no state check here. onPlayContinue fires whenever a player exists.
            mPlayer.start();
            if (onAudioPlayManagerListener != null) {
                onAudioPlayManagerListener.onPlayContinue();

            }
        }
    }

    /**
     * 从指定位置播放
     */
    public void seekTo(int seekProgress) {
        if (mPlayer != null) {
            mPlayer.seekTo(seekProgress);
        }
    }

    /**
     * 停止
     */
    public void stop() {
        if (mPlayer != null) {
            // A stopped player cannot start again without preparing. play's reset and prepare
            // cover that.
            mPlayer.stop();
        }
    }


    /**
     * A no-argument Handler binds to the looper of the thread that constructs the manager. Timer
     * ticks posted from the timer thread run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int duration = bundle.getInt("duration");
            int currentPosition = bundle.getInt("currentPosition");
            // Ticks that carry a zero duration are skipped, so setPlayProgress never receives 0 as
            // a duration.
            if (duration > 0) {
                pcl_progressbar.setPlayProgress(currentPosition, duration);
            }
        }
    };

    private void addTimer() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    synchronized (AudioPlayManager.this) {
                        // Only a playing track is asked its times: while a new one is reset or
                        // prepared, asking puts the player into its error state.
                        if (mPlayer == null || !mPlayer.isPlaying()) return;
                        int duration = mPlayer.getDuration();
                        int currentPosition = mPlayer.getCurrentPosition();
                        // Updates are skipped while the control is pressed, so the timer does not
                        // move the progress under the user's touch.
                        if (!pcl_progressbar.isPressed()) {
                            Message msg = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putInt("duration", duration);
                            bundle.putInt("currentPosition", currentPosition);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, 5, 1000);
        }
    }

    /**
     * 释放内存
     */
    public synchronized void releaseMemory() {
        // The timer is stopped before the player is released, and a tick already running holds
        // this lock, so no tick queries a freed player.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }


    public interface OnAudioPlayManagerListener {
        void onPlayStart();

        void onPlayComplete();

        void onPlayError();

        void onPlayContinue();

        void onPlayPasue();
    }
}
