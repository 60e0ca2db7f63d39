/*
 * Refreshes one row in place instead of the whole list: notifyDataSetChangedForIndex turns a data
 * position into a visible child of the ListView, and the subclass's setDataForHolder rebinds that
 * child's tag.
 */
package com.lanmeto.libcommon.base;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 自定义控件BaseAdapter，提供根据位置刷新某条目的view的方法，不用更新整个listview节省资源
 * 
 */
public abstract class BaseMyAdapter extends BaseAdapter {

	// 子类实现，进行特定的bindView
	public abstract void setDataForHolder(Object tag, int position);

	// 更新可见的某条
	public void updateVisiableOneView(View view, int position) {
		if (view != null) {
			Object tag = view.getTag();
			setDataForHolder(tag, position);
		}
	}

	// 根据数据源位置更新相应可见条目view
	public void notifyDataSetChangedForIndex(int position, ListView listview) {
		// Subtracting the headers makes these data indices; with one header and first visible 3,
		// data position 5 maps to child 5-(3-1)=3, and off-screen positions are skipped.
		int firstVisiblePosition = listview.getFirstVisiblePosition()-listview.getHeaderViewsCount();
		int lastVisiblePosition = listview.getLastVisiblePosition()-listview.getHeaderViewsCount();
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			View view = listview.getChildAt(position - firstVisiblePosition);
			updateVisiableOneView(view, position);
		}
	}
}
