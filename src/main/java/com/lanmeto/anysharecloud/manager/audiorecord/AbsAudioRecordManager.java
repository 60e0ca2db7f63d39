package com.lanmeto.anysharecloud.manager.audiorecord;

/**
 * 音频录制管理类的抽象基类
 */

public abstract class AbsAudioRecordManager implements IAudioRecordManager {
}
