/*
 * Renders one GuideInfo as a page. initView inflates the page layout and looks up the title,
 * detail and image views. initData then copies the info's title, detail text and drawable into
 * those views. initData writes to fields that initView assigns, so initView must have run before
 * initData is called.
 */
package com.lanmeto.anysharecloud.function.guide.page;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.view.BasePage;
import com.lanmeto.anysharecloud.function.guide.bean.GuideInfo;

public class GuidePage extends BasePage implements View.OnClickListener {

    private GuideInfo info;
    private TextView tv_title;
    private TextView tv_detail;
    private ImageView iv_guide;

    public GuidePage(Activity activity, GuideInfo info) {
        super(activity);
        this.info = info;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.page_guide, null);
        tv_title = (TextView) view.findViewById(R.id.tv_guide_commit);
        tv_detail = (TextView) view.findViewById(R.id.tv_guide_detail);
        iv_guide = (ImageView) view.findViewById(R.id.iv_guide);
        return view;
    }

    @Override
    public void initData() {

        tv_title.setText(info.guide_title);
        tv_detail.setText(info.guide_detail);
        iv_guide.setImageResource(info.guide_img_resurce);
    }
}
