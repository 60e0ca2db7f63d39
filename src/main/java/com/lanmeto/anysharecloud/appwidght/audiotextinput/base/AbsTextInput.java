/*
 * Base FrameLayout for a text comment input. The constructors store the context and call the
 * subclass's initView, which is expected to assign et_input. Reading, writing, focusing and
 * soft-keyboard calls all go through et_input and do nothing while it is null. Two caller-set
 * callbacks handle switching to voice input and sending text.
 */
package com.lanmeto.anysharecloud.appwidght.audiotextinput.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanmeto.anysharecloud.appwidght.audiotextinput.base.impl.ITextInput;
import com.lanmeto.libcommon.util.SystemUtil;

/**
 * 文本输入的基类
 */
public abstract class AbsTextInput extends FrameLayout implements ITextInput {
    public Context mContext;
    public IChangeAudioRecordOnClickListner changeAudioRecordClickListner;//切换到音频记录按钮点击回调的Lisenter
    public ITextSendListener textSendListner;//点击确定后回调的Lisenter

    /**
     * Set by the subclass in initView; every method below checks it for null first.
     */
    protected EditText et_input;//文本输入框

    //获取输入的文字
    public String getInputText(){
        if(et_input !=null){
            // Concatenating with an empty string turns the Editable into a String. With no input
            // box the result is an empty string rather than null, so callers can test it with
            // TextUtils.isEmpty.
            return ""+ et_input.getText();
        }else{
            return "";
        }
    }

    //设置输入的文字
    public void setInputText(String text){
        // A null text is ignored and leaves the current content unchanged.
        if(et_input !=null && text != null){
            et_input.setText(text);
        }
    }

    //显示软键盘
    @Override
    public void showTheInputMethodManager() {
        if(et_input != null) {
            // Focus is requested before the keyboard is shown, so the keyboard opens for this box.
            et_input.setFocusable(true);
            et_input.requestFocus();
            SystemUtil.showTheInputMethodManager(et_input);
        }
    }

    //隐藏软键盘
    @Override
    public void hideInputMethodManager() {
        if(et_input != null) {
            SystemUtil.hideInputMethodManager(et_input,mContext);
        }
    }

    public abstract void initView();

    @Override
    public void textSend() {

    }

    public AbsTextInput(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AbsTextInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public AbsTextInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public IChangeAudioRecordOnClickListner getChangeAudioRecordClickListner() {
        return changeAudioRecordClickListner;
    }

    public void setChangeAudioRecordClickListner(IChangeAudioRecordOnClickListner changeAudioRecordClickListner) {
        this.changeAudioRecordClickListner = changeAudioRecordClickListner;
    }

    public ITextSendListener getTextSendListner() {
        return textSendListner;
    }

    public void setTextSendListner(ITextSendListener textSendListner) {
        this.textSendListner = textSendListner;
    }

    /**
     * 切换到音频输入布局点击回调的Lisenter
     */
    public interface IChangeAudioRecordOnClickListner{
        void onClick();
    }

    /**
     * 点击确定后回调的Lisenter
     */
    public interface ITextSendListener{
        void send(String input);
    }
}
