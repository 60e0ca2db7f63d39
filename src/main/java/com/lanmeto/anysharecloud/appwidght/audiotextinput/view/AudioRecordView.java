/*
 * Hold-to-talk recorder. A long press on the record button starts an AudioRecordManager recording,
 * shows the recording dialog and starts two timers, one counting seconds and one polling the
 * volume. Timer tasks and recorder callbacks run off the UI thread and only post message codes to
 * handlerThisDialog. The handler updates the dialog, stops at the time limit and, on success,
 * passes the file and second count to audioSendListner. Dragging the finger above the panel's top
 * edge marks the press as a cancel, so release either stops or cancels. mReady, isCancelRecording
 * and recordTimes form the per-press state, reset after each outcome.
 */
package com.lanmeto.anysharecloud.appwidght.audiotextinput.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.czt.mp3recorder.MP3Recorder;
import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.base.AbsAudioRecord;
import com.lanmeto.anysharecloud.manager.audiorecord.AudioRecordManager;
import com.lanmeto.anysharecloud.manager.audiorecord.RecordDialogManager;
import com.lanmeto.libcommon.util.ValuesUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Mark词条的录制音频view
 */
public class AudioRecordView extends AbsAudioRecord<AudioRecordManager> implements View.OnTouchListener, View.OnClickListener {

    /**
     * These are message codes posted to handlerThisDialog by the timer tasks and recorder
     * callbacks.
     */
    private static final int CHANGE_VOICE = 1001;

    private static final int CHANGE_RECORDING_TIME = 1002;
    private static final int RECORDING_SUCCESS = 1004;
    private static final int RECORDING_FAILURE = 1005;

    private RelativeLayout rl_record_parent;
    private FrameLayout iv_record;

    private int[] location;
    private RecordDialogManager recordDialogManager;
    /**
     * Created by bindRecordManager inside the base constructor. It has no initializer, so that
     * assignment is not overwritten when this class's field initializers run afterwards.
     */
    public AudioRecordManager mAudioRecordManger;

    private boolean mReady; // 是否触发OnLongClick事件
    private boolean isCancelRecording; //用于判断是否取消录音

    private LinearLayout ll_textInput;
    private TextView tv_record_commit;

    /**
     * Both Timers live as long as the view and are reused; each recording only cancels and
     * replaces their tasks.
     */
    private Timer timer = new Timer();
    private Timer timerVoice = new Timer();

    private int recordTimes = 0;
    private int maxRecordTime = 60;
    private TimerTask timerTask;//计时任务
    private TimerTask timerTaskVoice;//音量刷新任务
    /**
     * Latest level from the recorder's voice callback, read by the 150 ms CHANGE_VOICE poll.
     */
    private int currentVoice = 0;


    @Override
    public AudioRecordManager bindRecordManager() {
        // The manager is kept in mAudioRecordManger; the base class does not use the null return.
        mAudioRecordManger = new AudioRecordManager(mContext);
        return null;
    }

    public AudioRecordView(Context context) {
        super(context);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Move and release events are ignored until the long press has set mReady, so a
                // short tap neither starts nor ends a recording.
                if(mReady) {
                    float y = event.getRawY();
                    mathPointInScreen(y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mReady) {
                    // The cancel choice is the one made by the last move event. A release with no
                    // move after the press leaves isCancelRecording false and stops normally.
                    if (!isCancelRecording) {//停止录制
                        stopRecord();
                    } else {//取消录制
                        cancelRecording();
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void initView() {
        RelativeLayout view = (RelativeLayout) View.inflate(mContext, R.layout.custom_mark_audio_record_view, null);
        addView(view);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.dimen_170)));
        rl_record_parent = (RelativeLayout) view.findViewById(R.id.rl_record_parent);
        iv_record = (FrameLayout) view.findViewById(R.id.fm_audio_record);
        ll_textInput = (LinearLayout) view.findViewById(R.id.ll_text_input);
        tv_record_commit = (TextView) view.findViewById(R.id.tv_record_commit);
        recordDialogManager = new RecordDialogManager(mContext);

        ll_textInput.setOnClickListener(this);

        iv_record.setLongClickable(true);
        iv_record.setOnTouchListener(this);
        iv_record.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setRecordButtonClickAnimator();

                // Set before startRecord, so touch events from here on are treated as part of this
                // recording.
                mReady = true;//已经触发了OnLongClick事件

                startRecord();
                recordDialogManager.showRecordingDialog();
                if (audioRecordingStart != null) {
                    audioRecordingStart.start();
                }
                return true;
            }
        });
    }
    @Override
    public void startRecord() {
        // Recorder callbacks can arrive on another thread, so they only post message codes and
        // leave UI work to handlerThisDialog.
        mAudioRecordManger.startRecord();
        mAudioRecordManger.getMp3Recorder().setRecordingLisener(new MP3Recorder.RecordingStateLisener() {
            @Override
            public void recordingSuccess() {
                Message msgs = new Message();
                msgs.what = RECORDING_SUCCESS;
                handlerThisDialog.sendMessage(msgs);
            }

            @Override
            public void recordingFailuer() {
                Message msgs = new Message();
                msgs.what = RECORDING_FAILURE;
                handlerThisDialog.sendMessage(msgs);
            }
        });

        mAudioRecordManger.getMp3Recorder().setVoiceListener(new MP3Recorder.VoiceLisener() {
            @Override
            public void voice(int voice) {
                currentVoice = voice;
            }
        });
        setTimeTask();
    }

    @Override
    public void onClick(View v) {
        if (v == ll_textInput){
            if (changeTextInputClickListner != null){
                changeTextInputClickListner.onClick();
            }
        }
    }

    @Override
    public void stopRecord() {
        // mReady is not reset here; the per-press state is cleared when RECORDING_SUCCESS arrives.
        mAudioRecordManger.stopRecord();
        recordDialogManager.dimissDialog();
        clearTimeTask();
    }

    @Override
    public void cancelRecording() {
        mAudioRecordManger.cancelRecording();
        recordDialogManager.dimissDialog();
        clearTimeTask();
        // Per-press state is reset here, so the next long press starts from zero seconds.
        mReady = false;
        isCancelRecording = false;
        recordTimes = 0;
    }

    @Override
    public void recordComplete() {
        mAudioRecordManger.recordComplete();
        mReady = false;
        isCancelRecording = false;
        recordTimes = 0;
    }

    @SuppressLint("HandlerLeak")
    public Handler handlerThisDialog = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case CHANGE_VOICE:
                    recordDialogManager.updateVoiceIcon(currentVoice);
                    break;
                case CHANGE_RECORDING_TIME:
                    setViewStateForTime();
                    break;
                case RECORDING_SUCCESS:
                    // recordTimes counts whole seconds, so a release before the first tick, about
                    // one second after the press, leaves 0 here. The user gets a toast and nothing
                    // is sent.
                    if (recordTimes < 1){
                        Toast.makeText(mContext, ValuesUtil.getString(R.string.clouddisk_record_time_too_short,mContext),
                                Toast.LENGTH_SHORT).show();
                        mReady = false;
                        isCancelRecording = false;
                        recordTimes = 0;
                        return;
                    }
                    if(audioSendListner != null) {
                        audioSendListner.send(mAudioRecordManger.getFile(), recordTimes);
                    }
                    mReady = false;
                    isCancelRecording = false;
                    recordTimes = 0;
                    break;
                case RECORDING_FAILURE:
                    Toast.makeText(mContext, ValuesUtil.getString(R.string.clouddisk_record_failure,mContext), Toast.LENGTH_SHORT).show();
                    // A failure ends the recording as a cancel does: dialog and timers go, the file
                    // is deleted and mReady and recordTimes are reset.
                    cancelRecording();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };


    /**
     * 根据录音时长改变UI的状态
     */
    private void setViewStateForTime() {
        // At recordTimes 55 the dialog shows the last-seconds text with 5, and at 60 the recording
        // stops if still pressed. At 50 or below, the text is set to null.
        if (recordTimes >= maxRecordTime) {
            if (mReady) {
                stopRecord();
            }
        } else {
            String text = null;
            if (recordTimes > 50 && recordTimes < maxRecordTime) {
                text = String.format(ValuesUtil.getString(R.string.clouddisk_record_last_second,mContext), (maxRecordTime-recordTimes));
            }
            recordDialogManager.setCommitText(text);
        }
    }

    /**
     * 判断触摸点的坐标是否在录音区域
     *
     * @param y
     */
    private void mathPointInScreen(float y) {
        if (location == null) {
            location = new int[2];
            rl_record_parent.getLocationOnScreen(location);
        }
        // If the panel's top is at screen y 1500, a finger at raw y 1400 is above it and marks a
        // cancel, while 1600 keeps recording. The location is read once on the first move and then
        // cached.
        isCancelRecording = (y < location[1])?true:false;
        if (isCancelRecording) {
            recordDialogManager.wantToCancel();
        } else {
            recordDialogManager.recording();
        }
    }

    /**
     * 按住说话按钮的大小变化动画
     */
    public void setRecordButtonClickAnimator() {
        // Each axis grows to 1.2 and back to 1 over 300 ms, and both axes play together.
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(iv_record, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(iv_record, "scaleY", 1f, 1.2f, 1f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(objectAnimatorX).with(objectAnimatorY);
        animatorSet.start();
    }

    /**
     * 设置录音相关的Timer
     */
    private void setTimeTask() {
        // Old tasks are cancelled first, so a new press never leaves two tasks counting into the
        // same recordTimes.
        clearTimeTask();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread. The increment happens there and the UI work is posted
                // to the handler.
                recordTimes++;
                Message message = new Message();
                message.what = CHANGE_RECORDING_TIME;
                handlerThisDialog.sendMessage(message);
            }
        };

        timerTaskVoice = new TimerTask() {
            @Override
            public void run() {
                Message msgs = new Message();
                msgs.what = CHANGE_VOICE;
                handlerThisDialog.sendMessage(msgs);
            }
        };

        // Volume is polled at once and then every 150 ms. Seconds tick first after 1000 ms, so
        // recordTimes equals the elapsed whole seconds.
        timerVoice.schedule(timerTaskVoice, 0, 150);
        timer.schedule(timerTask, 1000, 1000);
    }

    /**
     * 清除录音相关的Timer
     */
    private void clearTimeTask() {
        // Only the tasks are cancelled; the Timers stay alive for the next recording.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timerTaskVoice != null) {
            timerTaskVoice.cancel();
        }
    }
}
