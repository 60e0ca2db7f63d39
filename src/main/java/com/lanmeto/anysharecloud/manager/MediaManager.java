/*
 * Plays one audio source at a time through a MediaPlayer and reports start, pause, continue,
 * completion and error to an optional listener. There is no progress display. play reuses the
 * existing player after reset, or creates a new one if releaseMemory has cleared it. It then
 * prepares asynchronously and starts playback in onPrepared. Pause, continue, seek and stop act on
 * the current player and do nothing while it is null.
 */
package com.lanmeto.anysharecloud.manager;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 音频播放管理
 */
@SuppressLint("HandlerLeak")
public class MediaManager {

    /**
     * Null only between releaseMemory and the next play, which creates a new player.
     */
    private MediaPlayer mPlayer;
    private OnMediaManagerListener onMediaManagerListener;

    public void setMediaManagerListener(OnMediaManagerListener onMediaManagerListener) {
        this.onMediaManagerListener = onMediaManagerListener;
    }

    public MediaManager() {
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    /**
     * 获取时长
     */
    public int getDuration() {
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
    public void play(String sourcePath) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            // reset returns the player to the idle state so it can accept a new data source.
            mPlayer.reset();
        }

        try {
            mPlayer.setDataSource(sourcePath);
            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    player.start();
                    if (onMediaManagerListener != null) {
                        onMediaManagerListener.onPlayStart();
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                   if (onMediaManagerListener != null) {
                        onMediaManagerListener.onPlayComplete();
                   }

                }
            });
            //播放出错
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                // Returning true counts the error as handled, so the completion listener is not
                // called afterwards.
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (onMediaManagerListener != null) {
                       onMediaManagerListener.onPlayError();
                    }
                    // Resets the field's player to idle after reporting, which leaves it ready for
                    // the next play.
                    mPlayer.reset();
                    return true;
                }
            });
        } catch (Exception e) {
            // Failures from setDataSource or prepareAsync are only printed. The listener is not
            // told.
            e.printStackTrace();
        }


    }

    /**
     * 暂停
     */
    public void pasue() {
        // Only a playing player is paused, so onPlayPasue fires only for a real pause.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            if (onMediaManagerListener != null) {
                onMediaManagerListener.onPlayPasue();
            }
        }
    }

    /**
     * 继续
     */
    public void continuePaly() {
        if (mPlayer != null) {
            // Starts without checking state. onPlayContinue fires whenever a player exists.
            mPlayer.start();
            if (onMediaManagerListener != null) {
                onMediaManagerListener.onPlayContinue();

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
            // A stopped player needs preparing before it can start again. play's reset and prepare
            // handle that.
            mPlayer.stop();
        }
    }

    /**
     * 释放内存
     */
    public void releaseMemory() {
        if (mPlayer != null) {
            // After release the player cannot be used, so the field is cleared and play builds a
            // fresh one next time.
            mPlayer.release();
            mPlayer = null;
        }
    }


    public interface OnMediaManagerListener {
        void onPlayStart();

        void onPlayComplete();

        void onPlayError();

        void onPlayContinue();

        void onPlayPasue();
    }
}
