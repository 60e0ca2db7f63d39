/*
 * Shows a two-page swipeable introduction, then opens either the login screen or the main screen.
 * initData reads the activity type from the intent, builds two GuideInfo entries from string and
 * drawable resources, wraps each one in a GuidePage, and binds the pages to a ViewPager with a
 * CircleIndicator. On the last page a text view appears. Clicking it leaves the guide. So does a
 * scroll-state change while the pager's right-edge overscroll effect is still running. Leaving
 * starts LoginActivity for type 3001 or MainActivity for 3002, then finishes this activity.
 */
package com.lanmeto.anysharecloud.function.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.base.presenter.BasePresenter;
import com.lanmeto.anysharecloud.base.view.BaseActivity;
import com.lanmeto.anysharecloud.base.view.BaseView;
import com.lanmeto.anysharecloud.function.guide.bean.GuideInfo;
import com.lanmeto.anysharecloud.function.guide.customview.CircleIndicator;
import com.lanmeto.anysharecloud.function.guide.page.GuidePage;
import com.lanmeto.anysharecloud.ui.MainActivity;
import com.lanmeto.anysharecloud.ui.login.LoginActivity;
import com.lanmeto.libcommon.util.ValuesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity<BasePresenter<BaseView>, BaseView> {

    private List<GuideInfo> guideInfoList;
    private List<GuidePage> gudiePageList;
    private TextView tv_guide;
    private View view;
    /**
     * Picks the destination in gotoNeirongjiaApp. Any value other than 3001 or 3002 starts nothing
     * and only finishes the guide.
     */
    private int actiivty_type = 3001;
    private CircleIndicator circleIndicator;
    /**
     * Taken by reflection from the pager. It stays null if that lookup fails, and then the
     * overscroll exit in onPageScrollStateChanged never fires.
     */
    private EdgeEffectCompat rightEdge;

    @Override
    public View initView() {
        // Kept in a field because initViewPager looks up the pager and the indicator inside this
        // layout.
        view = View.inflate(getContext(), R.layout.activity_guide, null);
        isSetTitleColor = false;
        tv_guide = (TextView) view.findViewById(R.id.tv_guide);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent i = getIntent();
        if (i != null) {
            // If the extra is absent, the value falls back to 3001, so the guide leads to the
            // login screen.
            actiivty_type = i.getIntExtra("activityType", 3001);
        }
        // The pages must exist before initViewPager hands the list to the adapter.
        initListData();
        initViewPager();
    }

    private void initListData() {
        guideInfoList = new ArrayList<GuideInfo>();
        GuideInfo info2 = new GuideInfo();
        GuideInfo info3 = new GuideInfo();

        info2.guide_title = ValuesUtil.getString(R.string.guide_disk, mContext);
        info2.guide_detail = ValuesUtil.getString(R.string.guide_disk_content, mContext);
        info2.guide_img_resurce = R.drawable.guide_cloud;

        info3.guide_title = ValuesUtil.getString(R.string.guide_mark, mContext);
        info3.guide_detail = ValuesUtil.getString(R.string.guide_mark_content, mContext);
        info3.guide_img_resurce = R.drawable.guide_mark;
        guideInfoList.add(info2);
        guideInfoList.add(info3);

        gudiePageList = new ArrayList<GuidePage>();

        // There is one GuidePage per info, in list order, so pager position 0 is the disk page and
        // position 1 is the mark page.
        for (GuideInfo info : guideInfoList) {
            GuidePage page = new GuidePage(this, info);
            gudiePageList.add(page);
        }

    }

    private void initViewPager() {

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // The adapter holds this same list object, so getCount and instantiateItem read
        // gudiePageList directly.
        viewPager.setAdapter(new GuideAdapter(this, gudiePageList));
        circleIndicator = (CircleIndicator) view.findViewById(R.id.circle_indicator);
        circleIndicator.setViewPager(viewPager);
        try {
            // getDeclaredField searches only the runtime class itself. If the pager were a
            // subclass, both lookups would throw NoSuchFieldException, the catch below would
            // absorb it, and rightEdge would stay null.
            Field leftEdgeField = viewPager.getClass().getDeclaredField("mLeftEdge");
            Field rightEdgeField = viewPager.getClass().getDeclaredField("mRightEdge");
            if (leftEdgeField != null && rightEdgeField != null) {
                leftEdgeField.setAccessible(true);
                rightEdgeField.setAccessible(true);
                rightEdge = (EdgeEffectCompat) rightEdgeField.get(viewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoNeirongjiaApp();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                circleIndicator.setPageSelectedForCircleChange();
                // With two pages, selecting position 1 shows the exit text and selecting position
                // 0 hides it again.
                if (position == gudiePageList.size() - 1) {
                    tv_guide.setVisibility(View.VISIBLE);
                } else {
                    tv_guide.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // isFinished is false only while the edge effect is animating, so an ordinary page
                // change with no overscroll does not leave the guide.
                if (rightEdge != null && !rightEdge.isFinished()) {
                    gotoNeirongjiaApp();
                }
            }
        });
    }


    private void gotoNeirongjiaApp() {

        // For example, an intent with activityType 3002 opens MainActivity, and an intent without
        // that extra opens LoginActivity.
        if (actiivty_type == 3001) {
            //进入登录页面
            startActivity(new Intent(this, LoginActivity.class));
        } else if (actiivty_type == 3002) {
            //进入主页
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing after starting the next screen takes the guide off the back stack, so pressing
        // back does not return to it.
        finish();
        openActivityAnimation();
    }

    /**
     * Pages are built ahead of time and the adapter only attaches and detaches their root views.
     */
    public static class GuideAdapter extends PagerAdapter {

        private List<GuidePage> pageList;

        public GuideAdapter(Context context, List<GuidePage> pageList) {
            this.pageList = pageList;
        }

        @Override
        public int getCount() {
            return pageList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // The base PagerAdapter returns POSITION_UNCHANGED, so pages are never rebuilt when
            // the data set changes.
            return super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as its key, so identity with the view
            // is the match test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The same GuidePage object is reused. If the pager destroys a page and later
            // recreates it, the same root view is added again and initData rebinds its contents.
            GuidePage pager = pageList.get(position);
            container.addView(pager.mRootView);
            pager.initData();

            return pager.mRootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached. The GuidePage keeps it so it can be added again.
            container.removeView((View) object);
        }
    }

}
