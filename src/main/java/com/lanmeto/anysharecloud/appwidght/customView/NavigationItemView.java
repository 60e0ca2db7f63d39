/*
 * Bottom navigation tab item holding an icon, a label and a badge. Callers first set the normal
 * and selected drawable and color resources, then call setClickedStatus to apply one pair.
 * setBadgeCount lazily builds a BadgeView bound to the badge TextView, then either shows a capped
 * count or hides it.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;

/**
 *
 * 类描述：  底部导航
 * 
 */

public class NavigationItemView extends LinearLayout {

    private BadgeView mBadgeView;
    private Context context;
    private int normalResId = R.drawable.theme_nomarl;//未选中状态图片
    private int clickResId = R.drawable.theme_clicked;//选中状态图片

    private int normalColorId = R.color.labeling_gray_888888;
    private int clickColorId = R.color.red_EB0013;

    private ImageView img_icon_bar;
    private TextView txt_bar;
    private TextView txt_badge;

    public NavigationItemView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public NavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public NavigationItemView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(context, R.layout.custom_bottombar_item, this);

        img_icon_bar = (ImageView) view.findViewById(R.id.img_icon_bar);
        txt_bar = (TextView) view.findViewById(R.id.txt_bar);
        txt_badge = (TextView) view.findViewById(R.id.txt_badge);
    }

    /**
     * Only stores the two drawables; nothing changes on screen until the next setClickedStatus
     * call.
     */
    public void setClickDrawable(int normalResId, int clickResId){
        this.normalResId = normalResId;
        this.clickResId = clickResId;
    }

    /**
     * Takes color resource ids, not color values. setClickedStatus resolves them through
     * getResources(), so they show only after that method is called.
     */
    public void setTextClickColor(int normalColorId, int clickColorId){
        this.normalColorId = normalColorId;
        this.clickColorId = clickColorId;
    }

    public void setClickedStatus(boolean clickedStatus) {
        img_icon_bar.setImageResource(clickedStatus ? clickResId : normalResId);
        txt_bar.setTextColor(clickedStatus ? getResources().getColor(clickColorId) : getResources().getColor(normalColorId));
    }

    public void setText(String title) {
        // A null or empty title clears the label instead of failing.
        txt_bar.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    public void setText(int resid) {
        txt_bar.setText(resid);
    }

    public void setBadgeCount(int count, int backGroudColorResId){
        // The BadgeView is created on first use and reused afterwards, so it is bound to txt_badge
        // only once.
        mBadgeView = mBadgeView==null?new BadgeView(context, txt_badge):mBadgeView;
        // Zero or negative counts hide both the badge and its TextView. INVISIBLE keeps the space
        // it takes up.
        if(count <= 0){
            mBadgeView.hide();
            txt_badge.setVisibility(View.INVISIBLE);
        }else{
            txt_badge.setVisibility(View.VISIBLE);
            String valueStr;
            // Counts are capped for display: 5 shows 5, 99 shows 99, 150 shows 99+.
            if(count > 99){
                valueStr = "99+";
            }else{
                valueStr = String.valueOf(count);
            }
            mBadgeView.setText(valueStr);
            mBadgeView.setTextSize(10);
            mBadgeView.setBadgeMargin(0, 0);
            mBadgeView.setBadgeBackgroundColor(backGroudColorResId);
            mBadgeView.show();
        }
    }
}
