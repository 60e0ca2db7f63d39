/*
 * Hosts a text input view and an audio record view in one frame and shows one of them at a time.
 * Each view's switch button flips to the other. Both children are added hidden and appear through
 * showTextInputView or showAudioInputView, which also make this frame visible. Sends from either
 * child go to ISavetMarkListner, and an audio send also carries whatever text is typed in the text
 * view at that moment. The text view must be added before audio is shown or sent, because both
 * paths call into it directly.
 */
package com.lanmeto.anysharecloud.appwidght.mark;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lanmeto.anysharecloud.appwidght.audiotextinput.base.AbsAudioRecord;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.base.AbsTextInput;
import com.lanmeto.libcommon.util.SystemUtil;

import java.io.File;

public class CustomTextAudioInputView extends FrameLayout implements View.OnClickListener
{
    private AbsTextInput textInputView=null;
    private AbsAudioRecord audioRecordView=null;
    private Context mContext;
    private ISavetMarkListner saveMarkListner;
    public CustomTextAudioInputView(Context context)
    {
        super(context);
        initView(context);
    }

    public CustomTextAudioInputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context)
    {
        mContext=context;
    }


    //添加标注文本输入自定义视图
    public void addTextInputView(AbsTextInput view)
    {
        // Added hidden so nothing shows until a show method runs; the microphone button inside it
        // switches to audio input.
        textInputView=view;
        this.addView(view);
        view.setVisibility(View.GONE);
        //点击文本输入自定义视图中麦克风按钮事件监听器
        view.setChangeAudioRecordClickListner(new AbsTextInput.IChangeAudioRecordOnClickListner() {
            @Override
            public void onClick() {
                showAudioInputView();
            }
        });
        //点击文本输入自定义视图中的发送按钮事件监听器
        view.setTextSendListner(new AbsTextInput.ITextSendListener() {
            @Override
            public void send(final String text) {
                //自定义视图调用保存标注文本的监听器
                if (saveMarkListner!=null) {
                    saveMarkListner.saveTextMark(text);
                }
            }
        });
    }

    //添加标注语音输入自定义视图
    public void addAudioInputView(AbsAudioRecord view)
    {
        // Added hidden like the text view; its keyboard button switches back to text input and
        // opens the keyboard.
        audioRecordView=view;
        this.addView(view);
        view.setVisibility(View.GONE);
        //点击语音输入自定义视图中的键盘输入按钮事件监听器
        view.setChangeTextInputClickListner(new AbsAudioRecord.IChangeTextInputOnClickListner() {
            @Override
            public void onClick() {
                showTextInputView(true);
            }
        });

        //语音输入发送按钮事件监听器,由语音输入自定义视图调用
        view.setAudioSendListner(new AbsAudioRecord.IAudioSendListener() {
            @Override
            public void send(File audioFile, int duration) {
                //自定义视图调用保存标注语音的监听器
                if (saveMarkListner!=null) {
                    // The attached text is read at send time, so text typed before switching to
                    // voice goes out with the recording.
                    saveMarkListner.saveAudioMark(audioFile, duration,textInputView.getInputText());
                }
            }
        });
    }

    //显示键盘文本输入自定义视图
    public void showTextInputView(boolean isShowInputManager)
    {
        showThisView(true);//显示文本输入自定义视图父视图
        if (textInputView!=null) {
            textInputView.setVisibility(View.VISIBLE);//显示键盘输入视图
            if (audioRecordView!=null) {
                audioRecordView.setVisibility(View.GONE);//隐藏标注语音输入自定义视图
            }
        }
        // true opens the soft keyboard and false closes it; passing null sends both calls to
        // textInputView.
        if (isShowInputManager) {
            showInputManager(null);
        }
        else {
            hideInputManager(null);
        }
    }

    //显示标注语音输入自定义视图
    public void showAudioInputView()
    {
        showThisView(true);//显示文本输入自定义视图父视图
        // The keyboard is closed before the recorder appears, so it is always down whenever voice
        // input takes over.
        textInputView.hideInputMethodManager();
        if (audioRecordView!=null) {
            audioRecordView.setVisibility(View.VISIBLE);//显示标注语音输入自定义视图
            if (textInputView!=null) {
                textInputView.setVisibility(View.GONE);//隐藏键盘文本输入自定义视图
            }
        }
    }

    //自定义输入法显示
    public void showInputManager(EditText disableEditText)
    {
        // With null, the text view handles its own keyboard; otherwise the given field is used
        // through SystemUtil.
        if (disableEditText==null) {
            textInputView.showTheInputMethodManager();
        }
        else {
            SystemUtil.showTheInputMethodManager( disableEditText);
        }
    }

    //自定义输入法隐藏
    public void hideInputManager(EditText disableEditText)
    {
        if (disableEditText==null) {
            textInputView.hideInputMethodManager();
        }
        else {
            SystemUtil.hideInputMethodManager(disableEditText, mContext);
        }
    }

    @Override
    public void onClick(View v) {

    }

    //显示当前整体视图，由isShow标记
    public void showThisView(boolean isShow)
    {
        if (isShow) {
            this.setVisibility(View.VISIBLE);
        }
        else {
            this.setVisibility(View.GONE);
        }
    }

    //获取文本输入自定义视图对象
    public  AbsTextInput getTextInputView()
    {
        return textInputView;
    }

    //设置文本输入自定义视图对象
    public  void setTextInputView(AbsTextInput view)
    {
         // Only swaps the reference used by the show, keyboard and audio-send paths. Unlike
         // addTextInputView, it does not add the view to this layout or attach any listeners.
         textInputView=view;
    }

    //设置文本输入自定义视图中的保存标注监听器
    public void setSaveMarkListner(ISavetMarkListner listner)
    {
        saveMarkListner=listner;
    }

    //保存标注监听器，信息由文本输入本自定义视图传递，由本自定义视图的使用者实现该监听器
    public  interface ISavetMarkListner
    {
        //保存标注语音
        public  void saveAudioMark(File file, int duration,String attachedText);

        //保存标注文本
        public  void saveTextMark(String text);
    }

    //标注语音开始录制监听器
    public void setRecordingStartListner(AbsAudioRecord.IAudioRecordingStartListener listner)
    {
        // Requires addAudioInputView to have run first, since the listener is handed straight to
        // audioRecordView.
        audioRecordView.setAudioRecordingStart(listner);
    }

}
