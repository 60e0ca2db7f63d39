/*
 * Audio playback control bar with elapsed time, a seek bar and the total duration. The owner
 * pushes the player position in through setPlayProgress. While the user drags, setPlayTime maps a
 * seek bar progress back to a time. isPressed reports the seek bar's pressed state, not this
 * layout's.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.libcommon.util.TimeUtil;

/**
 *
 * 类描述：  音频播放控制栏
 * 
 */

public class PlayerControlView extends LinearLayout {

    private TextView tv_currentPosition; //当前播放位置
    private SeekBar sb_seekbar;          //播放进度条
    private TextView tv_duration;        //播放总时长

    public PlayerControlView(Context context) {
        super(context);
        initView();
    }
    public PlayerControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 类描述：初始控件
     */
    private void initView(){
        View view = View.inflate(getContext(), R.layout.custom_playercontrol_view, this);
        tv_currentPosition = (TextView) view.findViewById(R.id.tv_currentPosition);
        sb_seekbar = (SeekBar) view.findViewById(R.id.sb_seekbar);
        tv_duration = (TextView) view.findViewById(R.id.tv_duration);
    }

    /**
     * 类描述：设置seekBar拖动监听
     */
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener){
        // A null listener is ignored, leaving any earlier listener in place.
        if (null != onSeekBarChangeListener) {
            sb_seekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        }
    }

    /**
     * 类描述：seekBar二级进度（缓存进度）
     */
    public void setSecondaryProgress(int secondaryProgress){
        // Zero or negative values are ignored, so this method never resets the buffered progress
        // back to 0.
        if (secondaryProgress > 0) {
            sb_seekbar.setSecondaryProgress(secondaryProgress);
        }
    }

    public void setPlayProgress(int currentPosition, int duration) {
        // 设置当前时间
        if (currentPosition > 0) {
            tv_currentPosition.setText(formatTime(currentPosition));
        } else {
            tv_currentPosition.setText("00:00");
        }
        // Scales the position into seek bar units. With max 100, position 30000 and duration
        // 120000 the progress is 100*30000/120000 = 25. Multiplying first keeps integer division
        // from truncating to 0. A non-positive duration gives 0.
        int progress = duration > 0 ? sb_seekbar.getMax() * currentPosition / duration : 0;
        sb_seekbar.setProgress(progress);
        if (duration > 0) {
            tv_duration.setText(formatTime(duration));
        } else {
            tv_duration.setText("00:00");
        }
    }

    public void setPlayTime(int duration, int progress) {
        // 设置当前时间
        if (duration > 0) {
            // Inverse of setPlayProgress: duration 120000, progress 25 and max 100 give
            // 120000*25/100 = 30000, which is shown as the current time.
            tv_currentPosition.setText(formatTime(duration * progress / sb_seekbar.getMax()));
            tv_duration.setText(formatTime(duration));
        } else {
            tv_currentPosition.setText("00:00");
            tv_duration.setText("00:00");
        }
    }

    /**
     * 类描述：判断seekBar是否被拖动
     */
    @Override
    public boolean isPressed() {
        return sb_seekbar.isPressed();
    }

    /**
     * 类描述：毫秒时间转化为 mm:ss 格式，满一小时为 HH:mm:ss
     */
    private String formatTime(int time) {
        // An elapsed time, not a time of day: no time zone applies.
        return TimeUtil.getVideoTimeFormat(time);
    }
}
