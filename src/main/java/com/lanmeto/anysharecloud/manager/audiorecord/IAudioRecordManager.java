package com.lanmeto.anysharecloud.manager.audiorecord;

/**
 * 录制的时候，所有的事件
 */

public interface IAudioRecordManager {
    /**
     * 开始录音
     */
    public void startRecord();

    /**
     * 停止录音
     */
    public void stopRecord();

    /**
     * 录音完成
     */
    public void recordComplete();

    /**
     * 取消录音,同时删除录音文件
     */
    public void cancelRecording();

}
