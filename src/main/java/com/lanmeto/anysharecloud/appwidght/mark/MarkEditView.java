/*
 * Shows a row of three mark buttons and, in place of that row, a text field for typing a text
 * mark. Button taps reach IClickListener as the codes 100, 101 and 102. showTheEditText swaps the
 * button row for the field and opens the keyboard; hideTheEditText clears the field, closes the
 * keyboard and brings the buttons back. The send icon is enabled only while the field holds text.
 * The send itself happens in onTouch, which passes the trimmed text to
 * ISendTextContentEnableListener with an empty second argument.
 */
package com.lanmeto.anysharecloud.appwidght.mark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ValuesUtil;

import java.io.File;

public class MarkEditView extends LinearLayout implements View.OnClickListener,View.OnTouchListener
{
    private LinearLayout ll_funny_mark;
    private LinearLayout ll_boring_mark;
    private LinearLayout ll_text_mark;
    private ImageView img_funny;
    private ImageView img_send;
    private ImageView img_boring;
    private ImageView img_talking;
    public  TextView tv_funny;
    public  TextView tv_boring;
    public  TextView tv_talking;
    private EditText et_edit_mark_text;
    private RelativeLayout ll_edit_mark_text;
    private LinearLayout ll_mark_buttons;
    private Context mContext;
    private IClickListener clickListener;
    private  ISendTextContentEnableListener sendTextContentEnableLisener;
    private  ISendSpeechOrTextContentEnableListener sendSpeechAndTextContentEnableListner;

    public void setSendTextContentListener( ISendTextContentEnableListener  sendDisableSpeechContentLisener)
    {
        this.sendTextContentEnableLisener=sendDisableSpeechContentLisener;
    }

    public void setSengSpeechAndTextContentListener( ISendSpeechOrTextContentEnableListener  sendSpeechAndTextContentEnableListner)
    {
        this.sendSpeechAndTextContentEnableListner=sendSpeechAndTextContentEnableListner;
    }

    public MarkEditView(Context context)
    {
        super(context);
        initView(context);
    }

    public MarkEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context)
    {
        mContext=context;
        // Inflating with a null parent drops the layout root's own params, so width and height are
        // set explicitly right after adding it.
        FrameLayout view=(FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.mark_edit_view,null);
        this.addView(view);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ll_funny_mark=(LinearLayout)view.findViewById(R.id.ll_funny_mark);
        ll_boring_mark=(LinearLayout)view.findViewById(R.id.ll_boring_mark);
        ll_text_mark=(LinearLayout)view.findViewById(R.id.ll_text_mark);
        ll_edit_mark_text=(RelativeLayout) view.findViewById(R.id.ll_edit_mark_text1);
        et_edit_mark_text=(EditText) view.findViewById(R.id.et_mark_text1);
        tv_funny=(TextView)view.findViewById(R.id.tv_funny_mark);
        tv_boring=(TextView)view.findViewById(R.id.tv_boring_mark);
        tv_talking=(TextView)view.findViewById(R.id.tv_text_mark);     
        img_funny=(ImageView) view.findViewById(R.id.img_funny_mark);
        img_boring=(ImageView) view.findViewById(R.id.img_boring_mark);
        img_talking=(ImageView)view.findViewById(R.id.img_text_mark);
        img_send=(ImageView)view.findViewById(R.id.img_mark_text_send1) ;
        // The button row that showTheEditText hides and hideTheEditText shows again.
        ll_mark_buttons= (LinearLayout) view.findViewById(R.id.fff);
        // Starts disabled because the field starts empty; afterTextChanged keeps it matched to the
        // text length from then on.
        img_send.setEnabled(false);
        ll_funny_mark.setOnClickListener(this);
        ll_boring_mark.setOnClickListener(this);
        ll_text_mark.setOnClickListener(this);
        // The whole edit row takes touches, so a lift anywhere in it reaches onTouch.
        ll_edit_mark_text.setOnTouchListener(this);
        et_edit_mark_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, even a space, enables the icon; the trim check in onTouch is what
                // rejects blank input.
                if (s.length()>0) {
                    img_send.setEnabled(true);
                } else {
                    img_send.setEnabled(false);
                }
            }
        });
    }

    public void setFunnyViewState(boolean isTrue)
    {
        // Icon, container and label get the same flag, so all three show one selected state.
        img_funny.setSelected(isTrue);
        ll_funny_mark.setSelected(isTrue);
        tv_funny.setSelected(isTrue);
    }

    public void setBoringViewState(boolean isTrue)
    {
        img_boring.setSelected(isTrue);
        ll_boring_mark.setSelected(isTrue);
        tv_boring.setSelected(isTrue);
    }

    public  void setBoringViewState()
    {
    }

    public  void setTalkingViewState()
    {

    }

    public void showInputManager()
    {
        et_edit_mark_text.requestFocus();
        SystemUtil.showTheInputMethodManager( et_edit_mark_text);
    }

    public void hideInputManager()
    {
        SystemUtil.hideInputMethodManager(et_edit_mark_text, mContext);
    }

    @Override
    public void onClick(View v)
    {
        // Codes are 100 for funny, 101 for boring and 102 for text. The listener must be set
        // before any tap, since it is called directly.
        if (v==ll_funny_mark)
        {
            clickListener.click(100);
        }

        if (v==ll_boring_mark)
        {
            clickListener.click(101);
        }

        if (v==ll_text_mark)
        {
            clickListener.click(102);
        }
    }

    public void setClickListener(IClickListener clickListener){
        this.clickListener = clickListener;
    }


    /**
     * 点击事件监听
     */
    public interface IClickListener{
        /**
         * 成功的点击
         * @param position
         */
        public void click(int position);
    }

    public  void showTheEditText()
    {
        ll_edit_mark_text.setVisibility(View.VISIBLE);
        ll_mark_buttons.setVisibility(View.GONE);
        // showInputManager focuses the field before opening the keyboard, so typing goes into it.
        showInputManager();
    }

    public void clearText()
    {
        et_edit_mark_text.setText("");
    }

    public void hideTheEditText()
    {
        // Clearing the text first also disables the send icon through the text watcher before the
        // row is hidden.
        et_edit_mark_text.setText("");
        hideInputManager();
        ll_edit_mark_text.setVisibility(View.GONE);
        ll_mark_buttons.setVisibility(View.VISIBLE);
    }

    public Handler handlerThisDialog=new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event, ACTION_DOWN included, is what lets the row receive the
        // later ACTION_UP that sends.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_UP:
                float currentX=event.getX();
                // event.getX() is in the row's coordinates, and getX()+getWidth() is the field's
                // right edge in its parent's coordinates. Example: a field at x 16 that is 300
                // wide gives 316, so lifting at 340 sends and lifting at 200 does nothing.
                float boundX=et_edit_mark_text.getX()+et_edit_mark_text.getWidth();
                //点击位置在输入框右侧时发送
                if (currentX>boundX)
                {
                    // Appending "" turns the Editable into a String, and trimming makes input of
                    // only spaces count as empty, so "  " shows the toast.
                    String text=et_edit_mark_text.getText()+"";
                    text=text.trim();
                    if (text.equals(""))
                    {
                        Toast.makeText(mContext, ValuesUtil.getString(R.string.collection_mark_no_enter_content,mContext),Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The second argument is always empty here, and the listener must already
                        // be set because it is called directly.
                        sendTextContentEnableLisener.senText(text,"");
                    }
                }
                break;
        }
        return true;
    }

    //监听器，发送无声音版的标注内容
    public  interface ISendTextContentEnableListener
    {
        /**
         * text is the trimmed mark text; this view always passes videoId as an empty string.
         */
        void senText(String text, String videoId);
    }

    //监听器，发送有声音或者无声音版的标注内容
    public  interface ISendSpeechOrTextContentEnableListener
    {
        /**
         * Carries an optional recording and its duration alongside the text; it is stored through
         * setSengSpeechAndTextContentListener.
         */
        void sendSpeechAndText(File audioFile, String text, int duration, String videoId);
    }
}
