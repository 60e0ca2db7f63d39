/*
 * A footer row for a list that loads more items: it inflates its layout into itself, and setState
 * maps one of four int states to a title text and a visibility. initView has to run before
 * setState, because it finds the title view that setState writes to. Both constructors call it.
 */
package com.lanmeto.anysharecloud.appwidght.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

public class LoadingMoreFooter extends LinearLayout {
    /** Loading state (--loading more) */
    public static final int STATE_LAODING = 0;
    /** Normal state(can load data)*/
    public static final int STATE_NORMAL = 1;
    /** Load complete state (--footer hidden) */
    public static final int STATE_COMPLETE = 2;
    /** Load all data (--show no more) */
    public static final int STATE_NOMORE = 3;

    private Context mContext;
    private ProgressBar pb_footer_progressBar;
    private TextView tv_footer_title;


    public LoadingMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadingMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    /**
     * Inflating with this view as the root returns the LinearLayout itself. Setting MATCH_PARENT
     * width on it makes the footer span the full list width.
     */
    public void initView(Context context) {
        mContext = context;
        LinearLayout footView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_xswiperefresh_footer, this);
        footView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pb_footer_progressBar = (ProgressBar) footView.findViewById(R.id.pb_footer_progressBar);
        tv_footer_title = (TextView) footView.findViewById(R.id.tv_footer_title);
    }

    /**
     * Values other than the four constants change nothing. STATE_COMPLETE hides the whole footer
     * with GONE, so it takes up no space. STATE_LAODING and STATE_NORMAL make it visible again.
     * STATE_NOMORE only changes the title's visibility, so the footer keeps whatever visibility
     * the previous state left.
     */
    public void setState(int state) {
        switch(state) {
            case STATE_LAODING:
                tv_footer_title.setText("正在加载中");
                this.setVisibility(View.VISIBLE);
                break;
            case STATE_NORMAL:
                tv_footer_title.setText("上拉加载更多");
                this.setVisibility(View.VISIBLE);
                break;
            case STATE_COMPLETE:
                tv_footer_title.setText("加载完成");
                this.setVisibility(View.GONE);
                break;
            case STATE_NOMORE:
                tv_footer_title.setText("没有数据了");
                tv_footer_title.setVisibility(View.VISIBLE);
                break;
        }
    }
}
