/*
 * Base FrameLayout for a hold-to-record voice widget. Each constructor stores the context, then
 * calls the subclass's initView and, through initData, bindRecordManager, so both run before any
 * subclass field initializer. It holds three caller-set callbacks: switch to text input, send a
 * finished recording, and recording started. It also holds a generic manager slot and gives empty
 * default bodies for the IAudioRecord steps.
 */
package com.lanmeto.anysharecloud.appwidght.audiotextinput.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanmeto.anysharecloud.appwidght.audiotextinput.base.impl.IAudioRecord;
import com.lanmeto.anysharecloud.manager.audiorecord.AbsAudioRecordManager;

import java.io.File;

/**
 * 录音记录的基类
 */
public abstract class AbsAudioRecord<M extends AbsAudioRecordManager> extends FrameLayout implements IAudioRecord {
    public Context mContext;
    public IChangeTextInputOnClickListner changeTextInputClickListner;//切换到文本输入布局点击回调的Lisenter
    public IAudioSendListener audioSendListner;//点击确定后回调的Lisenter
    public IAudioRecordingStartListener audioRecordingStart;//开始录制音频回调

    /**
     * Only set through setAudioRecordManger; initData drops the value bindRecordManager returns,
     * so this stays null otherwise.
     */
    protected M audioRecordManger;//音频管理
    public M getAudioRecordManger() {
        return audioRecordManger;
    }
    public void setAudioRecordManger(M audioRecordManger) {
        this.audioRecordManger = audioRecordManger;
    }

    public void setChangeTextInputClickListner(
            IChangeTextInputOnClickListner changeTextInputClickListner) {
        this.changeTextInputClickListner = changeTextInputClickListner;
    }

    public void setAudioSendListner(IAudioSendListener audioSendListner) {
        this.audioSendListner = audioSendListner;
    }

    public void setAudioRecordingStart(IAudioRecordingStartListener audioRecordingStart) {
        this.audioRecordingStart = audioRecordingStart;
    }

    public abstract void initView();

    /**
     * Subclass fields assigned inside initView or bindRecordManager must have no initializer of
     * their own, because Java runs subclass initializers after this constructor returns and would
     * overwrite them.
     */
    public AbsAudioRecord(Context context) {
        super(context);
        mContext = context;
        initView();
        initData();
    }

    public AbsAudioRecord(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        initData();
    }

    public AbsAudioRecord(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
        initData();
    }


    private void initData() {
        bindRecordManager();
    }

    public abstract M bindRecordManager();

    /**
     * These are empty defaults, so a subclass overrides only the recording steps it needs.
     */
    @Override
    public void startRecord() {

    }

    @Override
    public void stopRecord() {

    }

    @Override
    public void cancelRecording() {

    }

    @Override
    public void recordComplete() {

    }


    /**
     * 切换到文本输入布局点击回调的Lisenter
     */
    public interface IChangeTextInputOnClickListner{
        void onClick();
    }

    /**
     * 点击确定后回调的Lisenter
     */
    public interface IAudioSendListener{
        /**
         * In AudioRecordView, recordTimes is the length counted in one-second timer ticks.
         */
        void send(File file, int recordTimes);
    }

    /**
     * 开始录制音频回调的Lisenter
     */
    public interface IAudioRecordingStartListener{
        void start();
    }
}
