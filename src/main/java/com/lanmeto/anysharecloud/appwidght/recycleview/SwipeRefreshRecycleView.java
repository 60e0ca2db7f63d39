/*
 * Puts a RecyclerView subclass inside a SwipeRefreshLayout, so one view handles both
 * pull-to-refresh and loading more items. The outer class owns the shared flags (refreshing,
 * loading more, footer enabled, no more data) and the layout manager. The inner
 * LoadMoreRecyclerView reads and writes the same flags, wraps the caller's adapter together with a
 * single footer view, and calls onLoadMore when scrolling stops on the last item. A refresh is
 * refused while a load is running, and a load starts only when neither operation is running.
 * Callers must call onRefreshAndLoadComplete after either callback finishes; otherwise the flag
 * that stays set keeps blocking the other operation.
 */
package com.lanmeto.anysharecloud.appwidght.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanmeto.anysharecloud.R;

import java.util.ArrayList;

/**
 * 此RecycleView 是继承自SwipeRefreshLayout 可以直接调用 setRefreshing（boolean)方法让其刷新效果动起来
 * 
 * 
 */

public class SwipeRefreshRecycleView extends SwipeRefreshLayout {

	private boolean isOnRefreshing = false; // 是否正在刷新
	private boolean isOnLoadingMore = false; // 是否正在加载更多
	private boolean isFooterViewEnable = true; // 是否显示底部加载更多条目
	private boolean noMoreData = false; // 下拉加载是否显示“没有更多 了。。。”
	private boolean pullRefreshEnabled = true; // 是否允许下拉刷新
	/**
	 * Read only when initView builds a GridLayoutManager. Calling setSpanCount after construction
	 * does not reach the manager the list already has.
	 */
	private int spanCount = 3; // 网格展示时的条目数
	private int style;
	private LoadMoreRecyclerView mRecycleView;
	/**
	 * Package-private because the inner class reads it to find the visible item positions.
	 */
	RecyclerView.LayoutManager mLayoutManager;
	private OnRefreshAndLoadmoreListener mListener;
	private OnScrollStateChanged onScrollStateChanged;

	public static final int LINEARLAYOUT_MANAGER = 0;
	public static final int GRIDLAYOUT_MANAGER = 1;
	public static final int STRAGEGRIDLayout_MANAGER = 2;

	public int getSpanCount() {
		return spanCount;
	}

	public void setSpanCount(int spanCount) {
		this.spanCount = spanCount;
	}

	public LoadMoreRecyclerView getmRecycleView() {
		return mRecycleView;
	}

	public void setmRecycleView(LoadMoreRecyclerView mRecycleView) {
		this.mRecycleView = mRecycleView;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * onRefresh is called from the pull gesture, and onLoadMore from the footer trigger when the
	 * list stops scrolling.
	 */
	public interface OnRefreshAndLoadmoreListener {
		void onLoadMore();

		void onRefresh();
	}

	/**
	 * RecycleView 划动的状态
	 */
	public interface OnScrollStateChanged {
		void Scrolling();// 正去划动

		void fling(); // 开始划动

		void stopScroll();// 停止划动
	}

	public SwipeRefreshRecycleView(Context context) {
		super(context);
		initView(context);
	}

	public SwipeRefreshRecycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The span count and the manager style must be read before initView, which picks the
		// layout manager from them. The one-argument constructor keeps the defaults: linear
		// layout, 3 spans.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecycleViewStyle);
		spanCount = typedArray.getInt(R.styleable.RecycleViewStyle_rvSpanCount, spanCount);
		style = typedArray.getInt(R.styleable.RecycleViewStyle_rvStyle, LINEARLAYOUT_MANAGER);
		typedArray.recycle();

		initView(context);
	}

	/**
	 * The layout manager must be chosen before the RecyclerView is created, because
	 * setLayoutManager below takes it.
	 */
	private void initView(Context context) {

		if (style == LINEARLAYOUT_MANAGER) {
			setLinearlayoutManagerForView();
		} else if (style == GRIDLAYOUT_MANAGER) {
			setGridlayoutManagerForView();
		} else if (style == STRAGEGRIDLayout_MANAGER) {
			setStrageredlayoutManagerForView();
		}

		// Creating the inner view also creates its footer, which starts in the hidden
		// STATE_COMPLETE state.
		mRecycleView = new LoadMoreRecyclerView(context);
		mRecycleView.setHasFixedSize(true);
		mRecycleView.setLayoutManager(mLayoutManager);
		mRecycleView.setItemAnimator(new DefaultItemAnimator());
		mRecycleView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// SwipeRefreshLayout drives the pull gesture for its child view. This is the only child
		// added here.
		addView(mRecycleView);

		setColorSchemeResources(R.color.main_red);
		setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				// If a load is running, the spinner is stopped at once and the listener is not
				// told. Otherwise noMoreData is cleared, so that loading more can trigger again
				// after fresh data arrives.
				if (!isOnLoadingMore) {
					isOnRefreshing = true;
					setNoMoreData(false);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setRefreshing(false);
				}

			}
		});
		/*
		 * add scroll change listener
		 */
		mRecycleView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);

				// When scrolling stops, loading more is tried only if there is a listener, no
				// operation is running, the footer is enabled and more data may exist.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {// 当不滚动时
				// 条目填满屏幕且可以加载时，尝试显示加载更多
				if (mListener != null && !isOnLoadingMore && !isOnRefreshing && isFooterViewEnable && !noMoreData) {
						// isFillScreenItem skips loading when every item already fits on screen.
						// showLoadMoreFooterView then checks whether the last item is visible.
						if (mRecycleView.isFillScreenItem()) {
							mRecycleView.showLoadMoreFooterView();
						}
					}
				}
				// DRAGGING and SETTLING are both reported as fling.
				switch (newState) {
				case RecyclerView.SCROLL_STATE_IDLE:
					if (onScrollStateChanged != null) {
						onScrollStateChanged.stopScroll();
					}
					break;
				case RecyclerView.SCROLL_STATE_DRAGGING:
				case RecyclerView.SCROLL_STATE_SETTLING:
					if (onScrollStateChanged != null) {
						onScrollStateChanged.fling();
					}
					break;
				default:
					break;
				}
			}
		});

	}

	public void setLinearlayoutManagerForView() {
		mLayoutManager = new LinearLayoutManager(getContext());
	}

	public void setGridlayoutManagerForView() {
		mLayoutManager = new GridLayoutManager(getContext(), spanCount);
	}

	public void setStrageredlayoutManagerForView() {
	}

	/**
	 * 先set InnerRecyclerView adpater
	 */
	public void setAdapter(RecyclerView.Adapter adapter) {
		// The inner setAdapter wraps the adapter together with the footer view.
		mRecycleView.setAdapter(adapter);
	}

	/**
	 * Also sets isFooterViewEnable through the inner class, so disabling it stops the trigger that
	 * runs when scrolling stops.
	 */
	public void setLoadingMoreEnabled(boolean isLoadMoreEnable) {
		mRecycleView.setLoadingMoreEnabled(isLoadMoreEnable);
	}

	public void setFooterViewEnable(boolean isFooterViewEnable) {
		this.isFooterViewEnable = isFooterViewEnable;
	}

	/**
	 * Decides whether loadMoreComplete shows the no-more state or hides the footer, and a true
	 * value blocks the scroll-stop trigger.
	 */
	public void setNoMoreData(boolean noMoreData) {
		this.noMoreData = noMoreData;
	}

	/**
	 * Ends whichever operation is running. If neither is running, this does nothing. After a
	 * refresh the footer is reset too, since the refresh cleared noMoreData.
	 */
	public void onRefreshAndLoadComplete() {
		if (isOnRefreshing) {
			setRefreshing(false);
			// The inner call clears isOnLoadingMore and sets the footer state according to
			// noMoreData.
			mRecycleView.onRefreshAndLoadComplete();
			isOnRefreshing = false;
		}
		if (isOnLoadingMore) {
			mRecycleView.onRefreshAndLoadComplete();
			isOnLoadingMore = false;
		}
	}

	public void setOnRefreshAndLoadListener(OnRefreshAndLoadmoreListener listener) {
		this.mListener = listener;
	}

	public void setOnScrollStateChangedListener(OnScrollStateChanged onScrollStateChanged) {
		this.onScrollStateChanged = onScrollStateChanged;
	}

	/**
	 * <p>
	 * RecycleView inner class
	 * </p>
	 */
	public class LoadMoreRecyclerView extends RecyclerView {
		private Context mContext;
		private ArrayList<View> mHeaderViews = new ArrayList<>();
		/**
		 * Holds exactly one view, because addFootView clears the list before adding. Every method
		 * here reads index 0.
		 */
		private ArrayList<View> mFootViews = new ArrayList<>();
		private Adapter mAdapter;
		/**
		 * The adapter actually given to RecyclerView; it combines the caller's items with the
		 * footer list.
		 */
		private Adapter mWrapAdapter;

		public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		public LoadMoreRecyclerView(Context context) {
			this(context, null);
		}

		public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		/**
		 * The footer starts in STATE_COMPLETE, which makes it GONE until a load begins.
		 */
		private void init(Context context) {
			mContext = context;
			final LoadingMoreFooter footView = new LoadingMoreFooter(mContext);
			addFootView(footView);
			View footViewS = mFootViews.get(0);
			if (footViewS instanceof LoadingMoreFooter) {
				footView.setState(LoadingMoreFooter.STATE_COMPLETE);
			}
		}

		/**
		 * @param view
		 *            设置footView
		 */
		public void addFootView(View view) {
			mFootViews.clear();
			mFootViews.add(view);
		}

		/**
		 * 刷新完成
		 */
		public void loadMoreComplete() {
			// The footer ends in STATE_NOMORE when noMoreData is set, and in STATE_COMPLETE
			// (hidden) otherwise. A footer that is not a LoadingMoreFooter is simply hidden.
			isOnLoadingMore = false;
			View footView = mFootViews.get(0);
			if (footView instanceof LoadingMoreFooter) {
				if (noMoreData) {
					((LoadingMoreFooter) footView).setState(LoadingMoreFooter.STATE_NOMORE);
				} else {
					((LoadingMoreFooter) footView).setState(LoadingMoreFooter.STATE_COMPLETE);
				}
			} else {
				footView.setVisibility(View.GONE);
			}
		}

		/**
		 * Loading starts when the last visible position is at least getItemCount() - 1. Example:
		 * with a count of 21 and position 20 visible, 20 >= 20 triggers it. mListener is called
		 * without a null check; the scroll listener checks it before calling this method.
		 */
		public void showLoadMoreFooterView() {
			int lastVisiblePosition = 0;
			int visablePosition = 0;

			if (mLayoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
				lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
				visablePosition = linearLayoutManager.getItemCount() - 1;

			} else if (mLayoutManager instanceof GridLayoutManager) {
				GridLayoutManager layoutManager = ((GridLayoutManager) mLayoutManager);
				lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
				visablePosition = layoutManager.getItemCount() - 1;

			}

			if (lastVisiblePosition >= visablePosition) {
				View footView = mFootViews.get(0);
				if (footView instanceof LoadingMoreFooter) {
					( (LoadingMoreFooter) footView).setState(LoadingMoreFooter.STATE_LAODING);
					footView.setVisibility(View.VISIBLE);
					isOnLoadingMore = true;
					mListener.onLoadMore();
				}
			}
		}

		/**
		 * 判断展示条目是否填充屏幕
		 */
		public boolean isFillScreenItem() {
			// visibleItemCount is last - first + 1. Example: positions 0 to 9 visible out of 25
			// gives 10 < 25, so true. With 10 of 10 visible it returns false.
			int totalItemCount = 0, firstVisibleItemPosition = 0, lastVisiblePostion = 0, visibleItemCount = 0;

			if (mLayoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mLayoutManager;
				lastVisiblePostion = linearLayoutManager.findLastVisibleItemPosition();
				firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
				totalItemCount = linearLayoutManager.getItemCount();
			} else if (mLayoutManager instanceof GridLayoutManager) {
				GridLayoutManager layoutManager = ((GridLayoutManager) mLayoutManager);
				lastVisiblePostion = layoutManager.findLastVisibleItemPosition();
				firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
				totalItemCount = layoutManager.getItemCount();
			}
			visibleItemCount = lastVisiblePostion - firstVisibleItemPosition + 1;
			if (visibleItemCount < totalItemCount) {
				return true;
			} else {
				return false;
			}

		}

		/**
		 * 取消刷新
		 */
		public void refreshComplete() {
			// Clears only the loading flag. The refreshing flag is cleared by the outer
			// onRefreshAndLoadComplete.
			isOnLoadingMore = false;
		}

		public void setPullRefreshEnabled(boolean enabled) {
			pullRefreshEnabled = enabled;
		}

		/**
		 * 所有刷新和加载完成
		 */
		public void onRefreshAndLoadComplete() {
			// Clears the flag first, then updates the footer state.
			refreshComplete();
			loadMoreComplete();
		}

		public void setLoadingMoreEnabled(boolean enabled) {
			// Turning this off hides the footer and also blocks the trigger that runs when
			// scrolling stops.
			isFooterViewEnable = enabled;
			View footView = mFootViews.get(0);
			if (enabled) {
				footView.setVisibility(View.VISIBLE);
				if (footView instanceof LoadingMoreFooter) {
					((LoadingMoreFooter) footView).setState(LoadingMoreFooter.STATE_COMPLETE);
				}
			} else {
				footView.setVisibility(View.GONE);
				if (footView instanceof LoadingMoreFooter) {
					((LoadingMoreFooter) footView).setState(LoadingMoreFooter.STATE_NOMORE);
				}
			}
		}

		@Override
		public void setAdapter(Adapter adapter) {
			// Unregistering from the old adapter stops its changes from reaching the new wrapper.
			// The adapter passed in must not be null, because an observer is registered on it
			// below.
			if (mAdapter != null) {
				mAdapter.unregisterAdapterDataObserver(mDataObserver);
			}
			mAdapter = adapter;
			// The wrapper gets no header views and shares the single-footer list.
			mWrapAdapter = new BaseRecycleViewAdapter(null, mFootViews, adapter);
			super.setAdapter(mWrapAdapter);
			mAdapter.registerAdapterDataObserver(mDataObserver);
		}

		/**
		 * Forwards each change from the caller's adapter to the wrapper, with positions passed
		 * through unchanged.
		 */
		private final AdapterDataObserver mDataObserver = new AdapterDataObserver() {
			@Override
			public void onChanged() {
				mWrapAdapter.notifyDataSetChanged();
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				mWrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				mWrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				mWrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
				mWrapAdapter.notifyItemMoved(fromPosition, toPosition);
			}
		};
	}

}
