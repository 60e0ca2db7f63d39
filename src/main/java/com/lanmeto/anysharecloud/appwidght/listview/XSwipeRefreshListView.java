/*
 * Wraps a ListView in a SwipeRefreshLayout so that one widget offers both pull-to-refresh and
 * load-more at the bottom. A pull calls the listener's onRefresh. A scroll that comes to rest with
 * the footer row in view calls onLoadMore. The flags isOnRefreshing and isOnLoadingMore keep the
 * two actions from overlapping, and noMoreData blocks further loads. The caller ends either action
 * with onRefreshAndLoadComplete, which clears the flags, stops the spinner and resets the footer
 * through the inner list. Item clicks are passed on with header rows subtracted and the footer row
 * ignored.
 */
package com.lanmeto.anysharecloud.appwidght.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.libcommon.util.ValuesUtil;

public class XSwipeRefreshListView extends SwipeRefreshLayout{

	/**
	 * The single child of this layout; it is created in initView, and every delegating method
	 * below relies on it.
	 */
	private LoadmoreListView mListView;
	private boolean isOnRefreshing;//是否正在下拉刷新中
	private boolean isOnLoadingMore;//是否正在上拉加载更多中
	private boolean isFooterViewEnable;//FooterView使能标志
	/**
	 * Shown in the footer by LoadmoreListView.onRefreshAndLoadComplete once noMoreData is set; it
	 * can only be replaced through setNoMoreDataText with a non-empty value.
	 */
	private String noMoreDataText = ValuesUtil.getString(R.string.listview_no_more_content, getContext());
	private boolean noMoreData;//是否已加载到全部数据，如果是，则在Footerview显示没有更多数据提示

	private OnRefreshAndLoadmoreListener mListener;
	private OnScrollStateChanged onScrollStateChanged;
	public LoadmoreListView getListView() {
		return mListView;
	}
	/**
	 * Both constructors set the same four flags before initView, so a new widget is idle, has its
	 * footer enabled and allows loading more.
	 */
	public XSwipeRefreshListView(Context context) {
		super(context);
		isOnRefreshing=false;
		isOnLoadingMore=false;
		isFooterViewEnable=true;
		noMoreData=false;
		initView(context);
	}

	public XSwipeRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		isOnRefreshing=false;
		isOnLoadingMore=false;
		isFooterViewEnable=true;
		noMoreData=false;
		initView(context);
	}

	private void initView(Context context) {
		//创建列表
		mListView = new LoadmoreListView(context);
		// Match-parent on both axes makes the list fill the refresh layout.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(layoutParams);
		//设置无分割线
		mListView.setDividerHeight(0);
		//设置无上下边缘阴影
		mListView.setFadingEdgeLength(0);
		//将列表添加在SwipeRefreshLayout容器里
		addView(mListView);

		//设置下拉刷新事件
		setColorSchemeResources(R.color.main_red);
		// A pull that arrives while a load-more is running is rejected: the spinner is reset at
		// once and no callback fires, so the two operations never run together.
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				//若处于上拉加载中状态，则不进行下拉刷新
				if (!isOnLoadingMore) {
					//改变刷新状态
					isOnRefreshing = true;
					// Clearing noMoreData on refresh lets load-more fire again after the list
					// reloads from the start, and hiding the footer removes any old end-of-list
					// text.
					setNoMoreData(false);//重新标记未更新到尽头
					//隐藏FooterView
					mListView.showFooterView(false);
					if (mListener!=null) {
						mListener.onRefresh();
					}
				}

				//若处于上拉加载中状态，则立即复位下拉刷新状态
				else {
					setRefreshing(false);
				}
			}
		});

		//设置列表的滚动监听器
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			//当列表的滚动状态改变时回调
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {			
				// Load-more fires only when the list stops with its last row, which is always the
				// footer added in the constructor, in view. Example: 20 adapter rows plus the
				// footer give getCount() 21, so getLastVisiblePosition() must be 20.
				case SCROLL_STATE_IDLE:
					//停止滚动时，满足条件则触发上拉加载更多操作
					if(isFooterViewEnable //FooterView可标记
							&& mListView.getLastVisiblePosition() == (mListView.getCount() - 1)//移动到最后一项
							&& !isOnRefreshing //不是正在下拉刷新中
							&& !isOnLoadingMore//不是正在上拉加载更多中
							&& !noMoreData//是否已加载到全部数据，是就不再上拉加载
							){
						//显示FooterView，执行上拉加载更多操作
						mListView.showFooterView(true);
						// isOnLoadingMore is set only when a listener exists, so without one the
						// footer is shown but no load is marked as running, and the next idle stop
						// can trigger again.
						if (mListener!=null) {
							isOnLoadingMore = true;
							mListener.onLoadMore();//加载数据
						}
					}else{
						// stopScroll is reported only when no load-more starts, including every
						// idle stop away from the bottom.
						if(onScrollStateChanged!=null) {
							onScrollStateChanged.stopScroll();
						}
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					if(onScrollStateChanged!=null) {
						onScrollStateChanged.Scrolling();
					}
					break;
				case SCROLL_STATE_FLING://惯性滑动
					if(onScrollStateChanged!=null) {
						onScrollStateChanged.fling();
					}
					break;
				}

			}

			//滚动时回调,listview不一定是由于滑动时而回调
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, //可见单元格中的第一项
					int visibleItemCount, //可见单元格的个数
					int totalItemCount //列表中的项目总数
					) {
			}
		});

	}

	//设置列表的底部是否可见
	public void setFooterViewEnable(boolean isFooterViewEnable) {
		// The flag kept here gates load-more, while the inner list applies the matching visibility
		// and collapse to the footer row.
		this.isFooterViewEnable = isFooterViewEnable;
		mListView.setFooterViewEnable(isFooterViewEnable);
	}

	//设置列表底部视图背景色
	public void setFooterBackGround(int color) {
		// Reaches the inner class's private footer directly; this works at any time because the
		// footer exists from construction.
		mListView.mFooterView.setBackgroundColor(color);
	}

	//设置列表的Adapter
	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}
	
	public void addHeaderView(View v){
		mListView.addHeaderView(v);
	}
	
	public void setSelection(int position){
		mListView.setSelection(position);
	}
	
	public void setVerticalScrollBarEnabled(boolean v){
		mListView.setVerticalScrollBarEnabled(v);
	}

	//设置是否已经装载完全部数据
	public void setNoMoreData(boolean noMoreData) {
		// Read on each idle scroll and by the footer when a load completes, so set it before
		// calling onRefreshAndLoadComplete to have the end text shown.
		this.noMoreData = noMoreData;
	}

	//设置尽头的显示文本
	public void setNoMoreDataText(String text) {
		// Null or empty text is ignored, which keeps the previous or default string.
		if (!TextUtils.isEmpty(text)) {
			this.noMoreDataText = text;
		}
	}

	//刷新加载完毕
	public void onRefreshAndLoadComplete(){
		// Ends a pull-to-refresh: it clears the flag, stops the spinner and resets the footer.
		if (isOnRefreshing) {
			isOnRefreshing = false;
			setRefreshing(false);//停止下拉动画
			mListView.onRefreshAndLoadComplete();//重置底部视图
		}
		// Handles a spinner that is showing while isOnRefreshing is false, such as one started by
		// calling setRefreshing(true) directly, so any visible spinner is stopped.
		if (isRefreshing()) {
			isOnRefreshing = false;
			setRefreshing(false);//停止下拉动画
		}
		// Ends a load-more. Refresh is rejected during a load and a load is blocked during a
		// refresh, so normally only one of these branches resets the footer.
		if (isOnLoadingMore) {
			isOnLoadingMore = false;
			mListView.onRefreshAndLoadComplete();//重置底部视图
		}
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		mItemListener = listener;//点击条目监听器
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { //设置条目的点击事件监听器
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//如果点击的不是最后一项，返回点击的条目的下标给监听器
				if (mItemListener!=null && position != mListView.getCount()-1) {
					mItemListener.onItemClick(parent, view, position-mListView.getHeaderViewsCount(), id);
				}
			}
		});
	}

	private AdapterView.OnItemLongClickListener mItemLongClickListener;
	private AdapterView.OnItemClickListener mItemListener;
	public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
		mItemLongClickListener = listener;//长按条目监听器
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				//如果点击的不是最后一项，返回点击的条目的下标给监听器
				if (mItemLongClickListener!=null && position != mListView.getCount()-1) {
					mItemLongClickListener.onItemLongClick(parent, view, position-mListView.getHeaderViewsCount(), id);
				}
				// Returning true marks every long press as handled, the ignored footer row
				// included, so no ordinary click follows it.
				return true;
			}
		});
	}

	//设置刷新加载的监听器
	public void setOnRefreshAndLoadListener(OnRefreshAndLoadmoreListener listener){
		mListener = listener;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	public class LoadmoreListView extends ListView{  
		/**
		 * The footer row holds a progress bar and a title; it is inflated and added once in
		 * initViews and is never removed.
		 */
		private View mFooterView;
		private TextView tv_footer_title;
		private ProgressBar pb_footer_progressBar;
		/**
		 * The footer's natural height from measureView, used as negative bottom padding to shrink
		 * the row when the footer is disabled.
		 */
		private int mFooterViewHeight;

		public LoadmoreListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initViews(context);} 
		public LoadmoreListView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initViews(context);}
		public LoadmoreListView(Context context) {
			super(context);
			initViews(context);}
		
		//初始化视图
		private void initViews(Context context) {
			//初始化FooterView
			mFooterView = View.inflate(context, R.layout.layout_xswiperefresh_footer, null);
			pb_footer_progressBar = (ProgressBar) mFooterView.findViewById(R.id.pb_footer_progressBar);
			tv_footer_title = (TextView)mFooterView.findViewById(R.id.tv_footer_title);

			//测量FooterView
			measureView(mFooterView);
			// The footer is measured by hand because it is not attached or laid out yet, so its
			// height from layout would still be zero.
			mFooterViewHeight = mFooterView.getMeasuredHeight();
			//隐藏FooterView
			mFooterView.setVisibility(View.INVISIBLE);
			//添加FooterView，必须在setAdapter方法调用之前
			this.addFooterView(mFooterView);

		}

		//设置底部视图是否可见
		public void setFooterViewEnable(boolean isFooterViewEnable) {
			// Enabling restores zero padding. Disabling hides the row and sets its bottom padding
			// to minus its measured height, shrinking it instead of leaving the blank gap that
			// INVISIBLE alone leaves. Example: a 48-pixel footer gets bottom padding -48.
			if (isFooterViewEnable) {
				mFooterView.setVisibility(View.VISIBLE);
				mFooterView.setPadding(0, 0, 0, 0);
			}
			else {
				mFooterView.setVisibility(View.INVISIBLE);
				mFooterView.setPadding(0, 0, 0, -mFooterViewHeight);
				mFooterView.invalidate();
			}
		}
		
		//显示隐藏FooterView
		public void showFooterView(boolean isShow)
		{
			// Only visibility changes here, so a hidden footer keeps its space in the list;
			// setFooterViewEnable is what shrinks it.
			if (isShow) {
				//使能FooterView
				mFooterView.setVisibility(View.VISIBLE);
			}else{
				//禁用FooterView
				mFooterView.setVisibility(View.INVISIBLE);
			}
		}
		
		//刷新加载完毕
		public void onRefreshAndLoadComplete(){
			//根据是否已经加载完全部数据，重置底部视图
			if (noMoreData) {
				// On the last page the footer stays visible with the end text and no spinner;
				// otherwise it goes back to the loading text and is hidden until the next load.
				pb_footer_progressBar.setVisibility(View.GONE);
				tv_footer_title.setText(noMoreDataText);
			}else{
				pb_footer_progressBar.setVisibility(View.VISIBLE);
				tv_footer_title.setText(ValuesUtil.getString(R.string.listview_loading_more, getContext()));
				showFooterView(false);
			}
		}

		//寻找view的对应大小
		private void measureView(View child) {
			// A view inflated with a null parent usually has no layout params, so match-parent
			// width and wrap-content height are assumed.
			ViewGroup.LayoutParams p = child.getLayoutParams();
			if (p == null) {
				p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// A parent spec of 0 is UNSPECIFIED with size 0, so no parent bounds the width.
			int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
			int lpHeight = p.height;
			int childHeightSpec;
			// A positive fixed height is measured exactly; match-parent and wrap-content heights
			// are measured unbounded, so the view reports its content height.
			if (lpHeight > 0) {
				childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
						View.MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidthSpec, childHeightSpec);
		}
	}

	//设置滚动监听器
	public void setOnScrollStateChangedListener(OnScrollStateChanged onScrollStateChanged) {
		// Scrolling and fling fire on every such state change, while stopScroll fires only on idle
		// stops that start no load.
		this.onScrollStateChanged=onScrollStateChanged;
	}
	//刷新加载监听器
	public interface OnRefreshAndLoadmoreListener
	{
		//下拉刷新时回调
		void onRefresh();
		//执行加载任务回调，即获取服务端数据并填充列表
		void onLoadMore();
	}

	//当列表滚动状态改变时回调
	public  interface  OnScrollStateChanged{
		//listview滑动时
		void Scrolling();
		//listview惯性滑动时
		void fling();
		//listview停止滑动时
		void stopScroll();
	}
}
