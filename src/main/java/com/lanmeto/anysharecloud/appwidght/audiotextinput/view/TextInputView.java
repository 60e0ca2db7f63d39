/*
 * Comment bar for typed input. initView inflates the layout, assigns the base class's et_input and
 * wires a switch-to-voice area and a send button. A text watcher keeps the send button enabled
 * only while the box has text. A click on send passes the text to textSendListner, or shows a
 * toast when it is empty.
 */
package com.lanmeto.anysharecloud.appwidght.audiotextinput.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.audiotextinput.base.AbsTextInput;
import com.lanmeto.libcommon.util.ValuesUtil;

/**
 * Mark词条的评论控件
 */
public class TextInputView extends AbsTextInput implements View.OnClickListener {
    private LinearLayout ll_audio_input;
    private TextView tv_sendmark;


    public TextInputView(Context context) {
        super(context);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 初始化 view
     */
    @Override
    public void initView() {
        RelativeLayout view = (RelativeLayout) View.inflate(mContext, R.layout.layout_comment_input, null);
        addView(view);
        // Height is fixed from a dimension resource; width fills the parent.
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) mContext.getResources().getDimension(R.dimen.dimen_50)));
        ll_audio_input = (LinearLayout) view.findViewById(R.id.ll_audio_input);
        tv_sendmark = (TextView) view.findViewById(R.id.tv_sendmark);
        // Must be assigned here, since the base class's text and keyboard methods do nothing while
        // et_input is null.
        et_input = (EditText) view.findViewById(R.id.et_inputmark);

        tv_sendmark.setOnClickListener(this);

        ll_audio_input.setOnClickListener(this);
        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Deleting the last character gives length 0 and disables send; typing one
                // character enables it again.
                tv_sendmark.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ll_audio_input){
            if (changeAudioRecordClickListner != null){
                changeAudioRecordClickListner.onClick();
            }
        } else if(v == tv_sendmark){
            // Re-checks the text on click. Empty input shows a toast and never reaches
            // textSendListner, while a missing listener makes the click do nothing.
            if(!TextUtils.isEmpty(getInputText())) {
                if (textSendListner != null) {
                    textSendListner.send(getInputText());
                }
            }else{
                Toast.makeText(mContext, ValuesUtil.getString(R.string.clouddisk_text_input_empty,mContext), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
