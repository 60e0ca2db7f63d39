/*
 * Full-area placeholder shown in place of content on error or when there is nothing to show. It
 * inflates an icon and a message into itself, can be hidden while keeping its space, and by
 * default swallows touches so views beneath it get none.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

/**
 * 类描述：出错或无内容时提示界面布局
 **/
public class ErrorLayout extends LinearLayout {

    private View mRootView;
    private ImageView iv_error_icon;
    private TextView tv_error_text;
    private Context mContext;

    public ErrorLayout(Context context) {
        this(context, null);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // With this as root, View.inflate attaches the layout and returns this ErrorLayout, so
        // mRootView is the view itself and the visibility, background and touch calls below act on
        // the whole layout.
        mRootView = View.inflate(mContext, R.layout.layout_error_page, this);
        iv_error_icon = (ImageView) mRootView.findViewById(R.id.iv_error_icon);
        tv_error_text = (TextView) mRootView.findViewById(R.id.tv_error_text);
        //默认拦截Touch事件
        setOnTouchEnable(true);
    }

    /**
     * 类描述：是否显示错误布局，隐藏时仍占布局空间
     */
    public void showErrorLayout(boolean show) {
        mRootView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 类描述：设置错误显示文字
     */
    public void setErrorText(String errorText) {
        // Null or empty text is ignored, so the previous message stays on screen.
        if (!TextUtils.isEmpty(errorText)) {
            tv_error_text.setText(errorText);
        }
    }

    /**
     * 类描述：设置错误布局背景色
     */
    public void setBackGroundColor(int color) {
        mRootView.setBackgroundColor(color);
    }

    /**
     * 类描述：获取错误提示文字
     */
    public TextView getErrorText() {
        return tv_error_text;
    }

    /**
     * 类描述：是否拦截TOUCH事件
     */
    public void setOnTouchEnable(final boolean touchEnable) {
        // Each call replaces the earlier listener. Returning true consumes every touch so views
        // underneath receive none; false lets the events pass on.
        mRootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchEnable;
            }
        });
    }
}
