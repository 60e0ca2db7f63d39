/*
 * Voice message bubble whose width grows with the clip length, with a duration label, an unread
 * dot and a play animation. Background resources come from field defaults, from XML attributes
 * (two-argument constructor only) or from the setters. initView applies them after reading the
 * screen width to fix the bubble's width range. startVoiceAnimation swaps in the frame animation
 * resource and stopVoiceAnimation restores the idle one. Between the two calls, mAnimation holds
 * the running drawable.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

/**
 * @Description：自定义控件-点击播放语音时长列表布局
 */
public class VoicePlayView extends LinearLayout {

    //播放语音布局
    private FrameLayout fl_voice_length;
    //播放语音框
    private View v_voice_anim;
    //播放语音时间
    private TextView tv_voice_time;
    //语音未读标记
    private View v_voice_read;
    //语音点击后动画帧
    private AnimationDrawable mAnimation;

    //语音框最大最小item宽度
    private int mMaxItemWith;
    /**
     * Width bounds for setVoiceTime, fixed once in initView at 15% and 50% of the screen width:
     * 162px and 540px on a 1080px-wide screen.
     */
    private int mMinItemWith;

    //语音框框背景
    private int length_background = R.drawable.shape_green_btn;
    //语音播放动画
    private int anim_background = R.drawable.voice_anim3;
    //语音播放动画帧
    private int anim_frame_background = R.drawable.animation_voice_play;
    //未读标记背景
    private int read_background = R.drawable.shape_red_circle;

    public VoicePlayView(Context context) {
        super(context);
        initView(context);
    }

    public VoicePlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Any attribute that is not set falls back to the field default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VoicePlayView);
        length_background = a.getResourceId(R.styleable.VoicePlayView_voiceBackground, R.drawable.shape_green_btn);
        anim_background = a.getResourceId(R.styleable.VoicePlayView_voiceIdleAnim, R.drawable.voice_anim3);
        anim_frame_background = a.getResourceId(R.styleable.VoicePlayView_voiceFrameAnim, R.drawable.animation_voice_play);
        read_background = a.getResourceId(R.styleable.VoicePlayView_voiceReadBackground, R.drawable.shape_red_circle);
        // Attributes are read before initView because initView applies the chosen backgrounds. The
        // TypedArray is recycled only after that.
        initView(context);
        a.recycle();
    }

    public VoicePlayView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.custom_voice_view, this);
        fl_voice_length = (FrameLayout) view.findViewById(R.id.fl_voice_length);
        v_voice_anim = view.findViewById(R.id.v_voice_anim);
        tv_voice_time = (TextView) view.findViewById(R.id.tv_voice_time);
        v_voice_read = view.findViewById(R.id.v_voice_read);

        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(outMetrics);
        mMaxItemWith = (int) (outMetrics.widthPixels * 0.5f);
        mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
        // Starts at length 0, so the bubble begins at its minimum width with a 0 label.
        setVoiceTime(0);
        fl_voice_length.setBackgroundResource(length_background);
        v_voice_anim.setBackgroundResource(anim_background);
        v_voice_read.setBackgroundResource(read_background);
    }

    /**
     * 类描述：设置播放语音时间，改变背景布局宽度
     */
    public void setVoiceTime(int length) {
        // Negative lengths show 0. The label is the number followed by a space and a double quote.
        tv_voice_time.setText(length < 0 ? "0 \"" : length + " \"");
        //与语音播放时间成正比关系
        int mwith;
        // Width is linear between the bounds over lengths 0 to 60. With bounds 162 and 540, length
        // 30 gives 162 + 378 / 60 * 30 = 351px. A length of 60 or more gives the maximum, and 0 or
        // less gives the minimum.
        if (length >= 60) {
            mwith = this.mMaxItemWith;
        } else if (length <= 0) {
            mwith = this.mMinItemWith;
        } else {
            mwith = (int) (this.mMinItemWith + (this.mMaxItemWith - this.mMinItemWith) / 60f * length);
        }
        ViewGroup.LayoutParams lParams = fl_voice_length.getLayoutParams();
        lParams.width = mwith;
        fl_voice_length.setLayoutParams(lParams);
    }

    /**
     * 类描述：设置是否已读标志
     */
    public void setRead(boolean read) {
        // A read message hides the dot but keeps its space.
        v_voice_read.setVisibility(read ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * 类描述：设置未读背景属性资源
     */
    public void setReadBackground(int resid) {
        read_background = resid;
        v_voice_read.setBackgroundResource(resid);
    }

    /**
     * 类描述：设置语音框背景属性资源
     */
    public void setVoiceBackground(int resid) {
        length_background = resid;
        fl_voice_length.setBackgroundResource(resid);
    }

    /**
     * 类描述：设置语音动画背景属性资源
     */
    public void setVoiceAnimBackground(int resid) {
        anim_background = resid;
        v_voice_anim.setBackgroundResource(resid);
    }

    /**
     * 类描述：设置语音动画帧属性资源
     */
    public void setVoiceFrameAnimBackground(int resid) {
        // Only stored; it takes effect on the next startVoiceAnimation call.
        anim_frame_background = resid;
    }

    /**
     * 类描述：设置播放动画
     */
    public void startVoiceAnimation() {
        // The frame resource must be an animation-list drawable, because the background is cast to
        // AnimationDrawable right after.
        v_voice_anim.setBackgroundResource(anim_frame_background);
        mAnimation = (AnimationDrawable) v_voice_anim.getBackground();
        mAnimation.start();
    }

    public void stopVoiceAnimation() {
        // Clearing mAnimation makes isAnimationRunning return false. The idle background is
        // restored even if no animation was started.
        if (mAnimation != null) {
            mAnimation.stop();
            mAnimation = null;
        }
        v_voice_anim.setBackgroundResource(anim_background);
    }

    /**
     * 类描述：动画是否正在播放
     */
    public boolean isAnimationRunning() {
        return mAnimation != null ? mAnimation.isRunning() : false;
    }

}
