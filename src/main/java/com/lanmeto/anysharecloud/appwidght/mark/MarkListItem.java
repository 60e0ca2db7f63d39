/*
 * A list row that inflates the mark_list_item layout into itself and lets callers fill in three
 * parts separately: a user and group line, a mark text and a relative time. The constructor has to
 * finish before any setter runs, because it looks up the child views the setters write to. The
 * int-typed setColorText picks the text for a mark type. For types 1 and 2 it passes that text to
 * the four-argument overload, which swaps the text's last character for a 20dp icon. The checked
 * state is only stored in a field.
 */
package com.lanmeto.anysharecloud.appwidght.mark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.RoundProgressBar;
import com.lanmeto.anysharecloud.appwidght.VerticalImageSpan;
import com.lanmeto.anysharecloud.util.DisplayUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.TimeUtil;
import com.lanmeto.libcommon.util.ValuesUtil;

public class MarkListItem extends RelativeLayout implements Checkable {

	/**
	 * Public so that code outside the class can reach the avatar and delete views directly.
	 */
	public RoundProgressBar headImg;
	public ImageView deleteImg;
	TextView tv_user_group;
	TextView tv_markInfo;
	ImageView iv_markicon;
	TextView tv_mark_time;
	private boolean mChecked;
	private Context mContext;

	/**
	 * Both shorter constructors chain to the three-argument one, so inflating and looking up views
	 * happen in one place.
	 */
	public MarkListItem(Context context) {
		this(context, null, 0);
	}

	public MarkListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarkListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// Inflating with this view as the root attaches the layout's children to the row. The
		// findViewById calls below depend on that.
		LayoutInflater.from(mContext).inflate(R.layout.mark_list_item, this);
		headImg = (RoundProgressBar) findViewById(R.id.mark_user_head);
		tv_markInfo = (TextView) findViewById(R.id.tv_mark_text);
		tv_mark_time = (TextView) findViewById(R.id.tv_mark_time);
		deleteImg = (ImageView) findViewById(R.id.mark_delete);
		tv_user_group = (TextView) findViewById(R.id.tv_user_group);

	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		mChecked = checked;

	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	public void setBitmap(Bitmap bitmap) {

	}

	/**
	 * Null or empty names are turned into empty strings, so the concatenation never prints "null".
	 * The group is added in parentheses only when it is non-empty. Example: ("u1", "g1") shows "u1
	 * ( g1 )", and ("u1", null) shows "u1".
	 */
	public void setUserAndGroupName(String userName, String groupName) {
		if (TextUtils.isEmpty(groupName))
			groupName = "";
		if (TextUtils.isEmpty(userName))
			userName = "";
		String userAndGroupName = TextUtils.isEmpty(groupName) ? userName : (userName + "  ( " + groupName + " )");
		tv_user_group.setText(userAndGroupName);
	}

	/**
	 * Type 0 shows markInfo unchanged. Types 1 and 2 ignore markInfo and load a resource string
	 * instead. Any other type leaves the current text as it is.
	 */
	public void setColorText(int markType, String markInfo) {
		String colorText = ValuesUtil.getString(R.string.collection_mark_has_funny, mContext);
		switch (markType) {
		case 0:
			colorText = markInfo;
			tv_markInfo.setText(colorText);
			break;
		case 1:
			colorText = ValuesUtil.getString(R.string.collection_mark_has_funny, mContext);
			// The range (length - 1, length) covers only the final character. For a 5-character
			// string that is 4 to 5, so the icon replaces the last character.
			setColorText(colorText, colorText.length() - 1, colorText.length(), R.drawable.funny_mark_orange);
			break;
		case 2:
			colorText = ValuesUtil.getString(R.string.collection_mark_has_boring, mContext);
			setColorText(colorText, colorText.length() - 1, colorText.length(), R.drawable.boring_mark_orange);
			break;
		default:

			break;
		}
	}

	/**
	 * 设置tv_user_group的字体和 字体颜色
	 */
	public void setColorText(String str, int fstart, int fend, int start, int end) {
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// Only fstart to fend is colored. With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at fend
		// also takes the color, but text inserted at fstart does not.
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_orange)), fstart, fend,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_user_group.setText(style);
	}

	/**
	 * 设置tv_mark_info的字体和 字体颜色
	 */
	public void setColorText(String str, int start, int end, int drawbleId) {
		Drawable d = this.getResources().getDrawable(drawbleId);// 导入需要用的drawable
		float s = SystemUtil.getScale(mContext);
		int px = DisplayUtil.dip2px(20, s);
		d.setBounds(0, 0, px, px);// drawable的绑定必须有这一句
		// The image span draws the drawable in place of the characters from start to end, so the
		// text itself stays the same length.
		VerticalImageSpan is = new VerticalImageSpan(d);
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(is, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_markInfo.setText(style);
	}

	/**
	 * 设置时间
	 */
	public void setMarkTime(long mark_time) {
		String time = TimeUtil.getTimeDiff(mark_time);
		tv_mark_time.setText(time);
	}
}
