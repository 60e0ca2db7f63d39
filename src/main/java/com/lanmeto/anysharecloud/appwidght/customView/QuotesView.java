/*
 * Shows text in a TextView limited to about two lines, cutting long text and adding an ellipsis,
 * then placing a quote-mark drawable as an image span after the last character. setText sizes the
 * cut from the measured width of one CJK character and the TextView's current inner width. It
 * therefore cuts only once the view has been laid out.
 */
package com.lanmeto.anysharecloud.appwidght.customView;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.util.DisplayUtil;
import com.lanmeto.libcommon.util.StringUtil;
import com.lanmeto.libcommon.util.SystemUtil;

import java.io.UnsupportedEncodingException;

/**
 * @Description：最多显示两行文字的布局，超出部分截断加"..."，末尾附引号图片
 */
public class QuotesView extends RelativeLayout {

    /**
     * 文本显示控件
     */
    private TextView tv_mark;

    public QuotesView(Context context) {
        super(context);
        initView();
    }

    public QuotesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuotesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        tv_mark = (TextView) View.inflate(getContext(), R.layout.custom_mark_view, this).findViewById(R.id.tv_mark);
    }

    public void setText(String text) {
        float textwidth = tv_mark.getPaint().measureText("字");
        int availableWidth = getAvailableWidth();
        try {
            // Characters per line times two lines. An inner width of 300px and a glyph width of
            // 30px give 10 per line, so count is 20. Before layout the width is 0, count is 0, and
            // the whole text is shown uncut.
            int count = (int) (availableWidth / textwidth) * 2;
            if (count > 2 && text.length() > count - 2) {// 减2是为了给末尾的引号图片留位置
                // For count 20, text longer than 18 characters is cut, with (20 - 2) * 2 = 36
                // passed to StringUtil.subStr.
                String marktext = StringUtil.subStr(text, ((count - 2) * 2));
                setImageText(marktext + "...");
            } else {
                setImageText(text);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void setImageText(String text) {
        // The trailing dot is a placeholder character that the image span covers.
        String s = text + ".";
        Drawable quotes_right = getResources().getDrawable(R.drawable.quotes_right);
        float scale = SystemUtil.getScale(getContext());
        int px1 = DisplayUtil.dip2px(1, scale);
        int px6 = DisplayUtil.dip2px(6, scale);
        int px8 = DisplayUtil.dip2px(8, scale);
        // These bounds place the drawable 1dp from the left, 7dp wide and 6dp tall.
        quotes_right.setBounds(px1, 0, px8, px6);
        TopImageSpan span = new TopImageSpan(quotes_right);
        SpannableStringBuilder ssb = new SpannableStringBuilder(s);
        ssb.setSpan(span, s.length() - 1, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_mark.setText(ssb);
    }

    /**
     * 文本可用宽度
     */
    private int getAvailableWidth() {
        return tv_mark.getWidth() - tv_mark.getPaddingLeft() - tv_mark.getPaddingRight();
    }

    public boolean isOverFlowed() {
        Paint paint = tv_mark.getPaint();
        float width = paint.measureText(tv_mark.getText().toString());
        // The text overflows when its single-line measured width is greater than two lines of
        // available width.
        return width > getAvailableWidth() * 2;
    }



}
