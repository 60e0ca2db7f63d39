/*
 * Settings row with a title, a content text and a trailing direction icon, all inflated into
 * itself. Callers set the two texts and toggle the visibility of the icon and the content.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

/**
 * @Description：设置页-简单的一项布局
 * <p>
 * 层次为：左侧标题-中间内容-最后方向列表标记
 * 各层次均为可配置，标题与内容在方向标记左侧对齐
 */
public class SettingItemView extends LinearLayout {

    private TextView tv_setting_title, tv_setting_content;
    private ImageView iv_setting_direction;

    public SettingItemView(Context context) {
        super(context);
        initView();
    }

    public SettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        final View v = View.inflate(getContext(), R.layout.custom_settingitem_view, this);
        tv_setting_title = (TextView) v.findViewById(R.id.tv_setting_title);
        tv_setting_content = (TextView) v.findViewById(R.id.tv_setting_content);
        iv_setting_direction = (ImageView) v.findViewById(R.id.iv_setting_direction);
    }

    /**
     * 描述：设置方向标记是否显示（占位显示）
     */
    public void setDirectionVisible(boolean visible) {
        // The boolean form uses INVISIBLE, so hiding the icon keeps its space and the title and
        // content don't shift.
        if (visible) {
            iv_setting_direction.setVisibility(View.VISIBLE);
        } else {
            iv_setting_direction.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes a View visibility constant directly, so callers can pass GONE to drop the icon's space
     * as well.
     */
    public void setDirectionVisible(int visible) {
        iv_setting_direction.setVisibility(visible);
    }

    /**
     * 描述：设置主要内容是否显示（占位显示）
     */
    public void setContentVisible(boolean visible) {
        // INVISIBLE keeps the content's width, so the row layout stays the same when the content
        // is hidden.
        if (visible) {
            tv_setting_content.setVisibility(View.VISIBLE);
        } else {
            tv_setting_content.setVisibility(View.INVISIBLE);
        }
    }

    public void setTitleText(String titletext) {
        tv_setting_title.setText(titletext);
    }

    public void setContentText(String contenttext) {
        tv_setting_content.setText(contenttext);
    }
}
