package com.lanmeto.anysharecloud.appwidght.audiotextinput.base.impl;

/**
 * 录音功能的实现
 */
public interface IAudioRecord {
    //开始录音
    void startRecord();

    //停止录音
    void stopRecord();

    //取消录音
    void cancelRecording();

    //记录结束
    void recordComplete();
}
