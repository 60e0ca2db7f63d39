/*
 * Combines the support library's swipe-down refresh with a pull-up-to-load-more footer on a
 * ListView that it creates and adds as a child. The inner LoadmoreListView reads and writes the
 * outer flags isOnRefreshing, isOnLoadingMore, noMoreData and isFooterViewEnable, so both gestures
 * share one state. A refresh is refused while loading more, and a footer drag is ignored while
 * either operation runs. Both operations report to one OnRefreshAndLoadmoreListener, and the
 * caller ends either one by calling onRefreshAndLoadComplete, which clears the flag and resets the
 * footer. Adapter, headers, selection, item listeners and scroll-state callbacks are passed
 * through to the inner list.
 */
package com.lanmeto.anysharecloud.appwidght.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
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

public class SwipeRefreshListView extends SwipeRefreshLayout {
    /**
     * Set when a swipe refresh is accepted and cleared by onRefreshAndLoadComplete. The inner list
     * also reads it to block footer drags.
     */
    private boolean isOnRefreshing = false;// 如果正在刷新
    /**
     * Set by the inner list when a footer drag is released, and cleared by
     * onRefreshAndLoadComplete. While it is true, a swipe refresh is refused.
     */
    private boolean isOnLoadingMore = false;// 如果正在加载更多
    private LoadmoreListView mListView;
    private OnRefreshAndLoadmoreListener mListener;
    private AdapterView.OnItemClickListener mItemListener;
    private OnScrollStateChanged onScrollStateChanged;

    private AdapterView.OnItemLongClickListener mItemLongClickListener;

    public SwipeRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The list is built in code, with no dividers and no fading edge, and fills this layout.
     */
    private void initView(Context context) {
        mListView = new LoadmoreListView(context);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);
        addView(mListView);
        setColorSchemeResources(R.color.main_red);
        // A swipe refresh runs only when no load-more is in progress; otherwise the spinner is
        // switched off at once and the listener is not called. An accepted refresh clears
        // noMoreData so the footer can load again.
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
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
        // Only scroll-state changes are forwarded; onScroll is left empty.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (onScrollStateChanged != null) {
                            onScrollStateChanged.stopScroll();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (onScrollStateChanged != null) {
                            onScrollStateChanged.Scrolling();
                        }

                        break;
                    case SCROLL_STATE_FLING:
                        if (onScrollStateChanged != null) {
                            onScrollStateChanged.fling();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Read by the inner list. When false, drags never move the footer and lifting the finger never
     * starts a load.
     */
    private boolean isFooterViewEnable = true;

    public void setFooterViewEnable(boolean isFooterViewEnable) {
        this.isFooterViewEnable = isFooterViewEnable;
    }

    /**
     * This reaches the inner list's private footer, which compiles because LoadmoreListView is an
     * inner class of this one.
     */
    public void setFooterBackGround(int color) {
        mListView.mFooterView.setBackgroundColor(color);
    }

    public void setAdapter(ListAdapter adapter) {
        mListView.setAdapter(adapter);
    }

    public void addHeaderView(View v) {
        mListView.addHeaderView(v);
    }

    public void setSelection(int position) {
        mListView.setSelection(position);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean verticalScrollBarEnabled) {
        mListView.setVerticalScrollBarEnabled(verticalScrollBarEnabled);
    }

    /**
     * While this is true, footer drags and releases are ignored, and completing leaves the footer
     * shown with the no-more-content text. An accepted swipe refresh resets it to false.
     */
    private boolean noMoreData = false;

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    /**
     * 刷新结束
     */
    public void onRefreshAndLoadComplete() {
        // Each flag is cleared only if it is set. A call with nothing running has no effect.
        // After a refresh the footer is reset too, since the refresh cleared noMoreData.
        if (isOnRefreshing) {
            setRefreshing(false);
            mListView.onRefreshAndLoadComplete();
            isOnRefreshing = false;
        }
        // A load-more only needs the footer reset, because the swipe spinner was never started for
        // it.
        if (isOnLoadingMore) {
            mListView.onRefreshAndLoadComplete();
            isOnLoadingMore = false;
        }
    }

    public interface OnRefreshAndLoadmoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemListener = listener;
        // The last row is the footer added by LoadmoreListView, so it is never forwarded, and
        // other positions are shifted by the header count. With two headers, three items and the
        // footer, getCount is 6: positions 0 to 4 are forwarded as -2 to 2, and 5 is dropped.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemListener != null && position != mListView.getCount() - 1)
                    mItemListener.onItemClick(parent, view, position - mListView.getHeaderViewsCount(), id);
            }
        });
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
        // This returns true for every row, including the skipped footer, so the long press is
        // always consumed.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mItemLongClickListener != null && position != mListView.getCount() - 1)
                    mItemLongClickListener.onItemLongClick(parent, view, position - mListView.getHeaderViewsCount(), id);
                return true;
            }
        });
    }

    public void setOnRefreshAndLoadListener(OnRefreshAndLoadmoreListener listener) {
        this.mListener = listener;

    }

    @SuppressLint("ClickableViewAccessibility")
    class LoadmoreListView extends ListView {
        /**
         * These are the footer states. STATE_LOADMOREING lasts until onRefreshAndLoadComplete, and
         * lifting the finger in that state does nothing.
         */
        private static final int STATE_PULL_TO_LOADMORE = 4;// 上拉加载
        private static final int STATE_RELEASE_TO_LOADMORE = 5;// 松开加载
        private static final int STATE_LOADMOREING = 6;// 正在加载
        /**
         * 当前底部布局的状态
         */
        private int mCurrentFooterState = STATE_PULL_TO_LOADMORE;
        /**
         * 滑动的起始Y坐标
         */
        private int startY = -1;
        /**
         * 底部局的高度
         */
        private int mFooterViewHeight;
        /**
         * 底部布局
         */
        private View mFooterView;
        private ProgressBar pb_footer_progressBar;
        private TextView tv_footer_title;
        /**
         * As with the header list, the footer moves one third of the finger's distance.
         */
        private static final int RATIO = 3;// 移动比例，实际控件移动的比例

        public LoadmoreListView(Context context) {
            super(context);
            initViews(context);

        }

        public LoadmoreListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initViews(context);
        }

        public LoadmoreListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initViews(context);
        }

        private void initViews(Context context) {
            // The footer starts hidden below the last row by a negative bottom padding equal to
            // its measured height.
            mFooterView = View.inflate(context, R.layout.layout_swiperefresh_footer, null);
            pb_footer_progressBar = (ProgressBar) mFooterView.findViewById(R.id.pb_footer_progressBar);
            tv_footer_title = (TextView) mFooterView.findViewById(R.id.tv_footer_title);
            measureView(mFooterView);
            mFooterViewHeight = mFooterView.getMeasuredHeight();
            mFooterView.setPadding(0, 0, 0, -mFooterViewHeight);
            mFooterView.invalidate();// 重绘一下刚刚样式的改变
            addFooterView(mFooterView);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If no down was recorded, the first move becomes the start point.
                    if (startY == -1) {
                        startY = (int) ev.getY();
                    }
                    // While either operation runs, the footer is left as it is.
                    if (isOnRefreshing || isOnLoadingMore)
                        break;
                    int endY = (int) ev.getY();
                    int dY = endY - startY;
                    // The footer follows only an upward drag with the last row visible, while the
                    // rows overflow the screen and more data may exist.
                    if (dY < 0 && getLastVisiblePosition() == getCount() - 1 && !isOnLoadingMore && !isOnRefreshing && isFooterViewEnable && isFillScreenItem() && !noMoreData) {
                        // Worked example with a 90 px footer. An upward drag of 180 gives 180/3 -
                        // 90 = -30: the footer is partly shown and the state is pull. A drag of
                        // 330 gives 20 and the release state. From 540 the padding is capped at
                        // 90, the full footer height.
                        int paddingBottom = Math.abs(dY) / RATIO - mFooterViewHeight;
                        if (paddingBottom > mFooterViewHeight) {
                            paddingBottom = mFooterViewHeight;
                        }
                        // The state and footer text change only when the padding crosses zero, not
                        // on every move.
                        if (paddingBottom >= 0f && mCurrentFooterState != STATE_RELEASE_TO_LOADMORE) {
                            mCurrentFooterState = STATE_RELEASE_TO_LOADMORE;
                            refreshFooterState();
                        } else if (paddingBottom <= 0f && mCurrentFooterState != STATE_PULL_TO_LOADMORE) {
                            mCurrentFooterState = STATE_PULL_TO_LOADMORE;
                            refreshFooterState();
                        }
                        mFooterView.setPadding(0, 0, 0, paddingBottom);
                        // This keeps the footer row scrolled into view while its padding grows.
                        setSelection(getCount() - 1);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    startY = -1;
                    // With no more data, a release neither starts a load nor hides the footer, so
                    // a footer left open by onRefreshAndLoadComplete stays open.
                    if (isFooterViewEnable && !noMoreData) {
                        // The release state starts a load with the footer fully shown. The pull
                        // state means the drag was too short, so the footer is hidden again.
                        if (mCurrentFooterState == STATE_RELEASE_TO_LOADMORE) {
                            mCurrentFooterState = STATE_LOADMOREING;
                            isOnLoadingMore = true;
                            mFooterView.setPadding(0, 0, 0, 0);
                            refreshFooterState();
                            if (mListener != null) {
                                mListener.onLoadMore();
                            }
                        } else if (mCurrentFooterState == STATE_PULL_TO_LOADMORE) {
                            mFooterView.setPadding(0, 0, 0, -mFooterViewHeight);
                        }
                    }
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        }

        /**
         * Sets the progress bar and text for the current state. With noMoreData, every state shows
         * the no-more-content text and no progress bar.
         */
        private void refreshFooterState() {
            switch (mCurrentFooterState) {
                case STATE_PULL_TO_LOADMORE:
                    pb_footer_progressBar.setVisibility(GONE);
                    if (noMoreData) {

                        tv_footer_title.setText(ValuesUtil.getString(R.string.listview_no_more_content, getContext()));
                    } else {
                        tv_footer_title.setText(ValuesUtil.getString(R.string.listview_load_more_pushup, getContext()));
                    }
                    break;
                case STATE_RELEASE_TO_LOADMORE:
                    pb_footer_progressBar.setVisibility(GONE);
                    if (noMoreData) {
                        tv_footer_title.setText(ValuesUtil.getString(R.string.listview_no_more_content, getContext()));
                    } else {
                        tv_footer_title.setText(ValuesUtil.getString(R.string.listview_load_more_pulldown_refresh_more, getContext()));
                    }
                    break;
                case STATE_LOADMOREING:
                    if (noMoreData) {
                        pb_footer_progressBar.setVisibility(GONE);
                        tv_footer_title.setText(ValuesUtil.getString(R.string.listview_no_more_content, getContext()));
                    } else {
                        pb_footer_progressBar.setVisibility(VISIBLE);
                        tv_footer_title.setText(ValuesUtil.getString(R.string.listview_loading_more, getContext()));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 刷新结束
         */
        public void onRefreshAndLoadComplete() {
            // Returns the footer to the pull state. With noMoreData, the footer stays visible at
            // zero padding as an end-of-list notice. Otherwise it is hidden again, with the
            // push-up text ready for the next drag.
            mCurrentFooterState = STATE_PULL_TO_LOADMORE;
            pb_footer_progressBar.setVisibility(GONE);
            if (noMoreData) {
                mFooterView.setPadding(0, 0, 0, 0);
                tv_footer_title.setText(ValuesUtil.getString(R.string.listview_no_more_content, getContext()));
            } else {
                mFooterView.setPadding(0, 0, 0, -mFooterViewHeight);
                tv_footer_title.setText(ValuesUtil.getString(R.string.listview_load_more_pushup, getContext()));
            }

        }

        /**
         * 判断listview的item数量是否填满listview
         * <p>
         * return
         */
        private boolean isFillScreenItem() {
            // 可见条目的位置
            int firstVisiblePosition = getFirstVisiblePosition();
            // The visible rows counted here include header and footer rows. With rows 0 to 9
            // visible out of 12, 10 < 12 is true and a load-more can start. When every row fits on
            // screen the result is false, and the footer is never pulled.
            int lastVisiblePostion = getLastVisiblePosition();
            int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
            int totalItemCount = getCount();
            return visibleItemCount < totalItemCount;
        }

        /**
         * 测量view
         *
         * @param child
         */
        private void measureView(View child) {
            // Measures the detached footer the same way the header list measures its header, so
            // the footer's height is known before layout.
            ViewGroup.LayoutParams p = child.getLayoutParams();
            if (p == null) {
                p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
            int lpHeight = p.height;
            int childHeightSpec;
            // A positive fixed height is used exactly. Match-parent or wrap-content heights are
            // measured unconstrained.
            if (lpHeight > 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
            } else {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    /**
     * A new callback takes effect on the next scroll-state change, and null stops the callbacks.
     */
    public void setOnScrollStateChangedListener(OnScrollStateChanged onScrollStateChanged) {
        this.onScrollStateChanged = onScrollStateChanged;
    }

    /**
     * Touch scrolling calls Scrolling, a fling calls fling, and the idle state calls stopScroll.
     */
    public interface OnScrollStateChanged {
        void stopScroll();

        void Scrolling();

        void fling();
    }
}
