/*
 * Records audio as MP3 into one fixed cache file, anyContentCache.mp3 under recorder/mp3, through
 * MP3Recorder. The directory, file and recorder are all made in the constructor, so every instance
 * writes to the same path. Start, stop and completion go straight to the recorder, and cancelling
 * stops the recorder, then deletes the file.
 */
package com.lanmeto.anysharecloud.manager.audiorecord;

import android.content.Context;
import android.os.Handler;

import com.czt.mp3recorder.MP3Recorder;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;

import java.io.File;
import java.io.IOException;

/**
 * 管理MP3的录制
 */

public class AudioRecordManager extends AbsAudioRecordManager {
    private MP3Recorder mp3Recorder;
    private File file;
    private SdcardFileUtil sdfileUtil;
    private String filePath = "recorder/mp3";
    private Context mContext;

    public AudioRecordManager(Context context) {
        this.mContext = context;
        initData();
    }

    private void initData() {
        // The directory is created before the file is taken from it. The Handler binds to the
        // constructing thread's looper.
        sdfileUtil = new SdcardFileUtil(this.mContext, 1);
        sdfileUtil.creatSDDir(filePath);
        file =sdfileUtil.getFile(filePath + "/anyContentCache.mp3");
        mp3Recorder = new MP3Recorder(file, new Handler());
    }

    public Context getContext() {
        return mContext;
    }

    public MP3Recorder getMp3Recorder() {
        return mp3Recorder;
    }

    public void setMp3Recorder(MP3Recorder mp3Recorder) {
        this.mp3Recorder = mp3Recorder;
    }

    public File getFile() {
        return file;
    }

    /**
     * The recorder keeps the file it got at construction, so this changes only what getFile
     * returns and what deleteRecorderFile removes.
     */
    public void setFile(File file) {
        this.file = file;
    }

    // 开始记录
    @Override
    public void startRecord() {
        try {
            mp3Recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 停止记录
    @Override
    public void stopRecord() {
        mp3Recorder.stop();
    }

    // 取消录音
    @Override
    public void cancelRecording() {
        mp3Recorder.stopAndCancelRecording();
        deleteRecorderFile();
    }

    @Override
    public void recordComplete() {
        // Does the same as stopRecord; the recorded file is left in place.
        mp3Recorder.stop();
    }

    //删掉录音文件
    public boolean deleteRecorderFile() {
        boolean isDeleted = false;
        if (file != null) {
            // The result reports only that a file was set, not the outcome of File.delete().
            file.delete();
            isDeleted = true;
        }
        return isDeleted;
    }

}
