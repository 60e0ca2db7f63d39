/*
 * Adds pull-down-to-refresh to a ListView. A header row is inflated, measured and hidden above the
 * list by a negative top padding equal to its height. onTouchEvent turns a downward drag at the
 * top of the list into header padding and moves between the pull, release and refreshing states.
 * Lifting the finger in the release state pins the header open, starts the ring animation and
 * calls the refresh listener. The caller ends the cycle with onRefreshComplete, which animates the
 * header back out and only then returns to the pull state. Item click and long-click listeners are
 * wrapped so footer rows are not reported and positions skip the headers.
 */
package com.lanmeto.anysharecloud.appwidght.listview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanmeto.anysharecloud.R;
import com.lanmeto.anysharecloud.appwidght.customView.CircularRing;

/**
 * 自定义下拉刷新的ListView
 *
 */
public class HeadRefreshListView extends ListView {

    /**
     * These are the three values of mCurrentRefreshState. Moves are ignored while the state is
     * STATE_REFRESHING, which lasts until the closing animation of onRefreshComplete ends.
     */
    private static final int STATE_PULL_REFRESH = 1;// 下拉刷新
    private static final int STATE_RELEASE_REFRESH = 2;// 松开刷新
    private static final int STATE_REFRESHING = 3;// 正在刷新
    /**
     * 当前刷新的状态
     */
    private int mCurrentRefreshState = STATE_PULL_REFRESH;
    /**
     * 滑动的起始Y坐标
     */
    private int startY = -1;
    /**
     * 头布局的高度
     */
    private int mHeaderViewHeight;
    /**
     * 头布局
     */
    private View mHeaderView;
    /**
     * 正在刷新的标识,如果正在刷新就不允许滑动啦
     */
    private boolean isOnRefresh = false;
    /**
     * The drag distance is divided by this before it becomes padding, so the header moves a third
     * as far as the finger.
     */
    private static final int RATIO = 3;// 移动比例，实际控件移动的比例
    private OnRefreshListener mListener;
    private Context mContext;
    /**
     * When false, drags never move the header, and lifting the finger never starts or cancels a
     * refresh.
     */
    private boolean isHeaderViewEnable = true;
    private CircularRing mCircularring;

    /**
     * These hold the callers' listeners so the wrappers set on the superclass can forward to them.
     */
    private OnItemClickListener mItemListener;
    private OnItemLongClickListener mItemLongClickListener;

    public HeadRefreshListView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Only this constructor, the one used when inflating from layout XML, also adds the loading
     * footer.
     */
    public HeadRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initFooterView();
    }

    public HeadRefreshListView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        initHeaderView();
    }

    /**
     * 初始化头布局
     */
    private void initHeaderView() {
        // The header is inflated with no parent, so it has no layout params yet. measureView
        // supplies defaults and measures it so its height is known before the list lays it out.
        mHeaderView = View.inflate(getContext(), R.layout.layout_loading_header,
                null);
        measureView(mHeaderView);
        // 获取头布局的测量高度
        mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        // 隐藏头布局
        mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
        mHeaderView.invalidate();// 重绘一下刚刚样式的改变
        mCircularring = (CircularRing) mHeaderView
                .findViewById(R.id.circularring);
        // 把头布局设置给listview
        addHeaderView(mHeaderView);
    }

    private void initFooterView() {
        View footerView = View.inflate(getContext(), R.layout.layout_loading_footer,
                null);
        addFooterView(footerView);
    }

    /**
     * This takes effect on the next touch event. A refresh that is already running is not stopped.
     */
    public void setHeaderViewEnable(boolean isHeaderViewEnable) {
        this.isHeaderViewEnable = isHeaderViewEnable;
    }

    public void setHeaderBackGround(int color) {
        mHeaderView.setBackgroundColor(color);
    }

    /**
     * 刷新结束
     */
    public void onRefreshComplete() {
        // This does nothing unless a refresh started by a drag is running, so extra calls have no
        // effect.
        if (isOnRefresh) {
            isOnRefresh = false;
            mCircularring.stopAnim();
            // Animates the top padding from 0 to minus the header height over 500 ms, sliding the
            // header back up. The state stays STATE_REFRESHING until the end, so drags during the
            // animation are ignored.
            final ValueAnimator va = ValueAnimator.ofInt(0, mHeaderViewHeight);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) va.getAnimatedValue();
                    mHeaderView.setPadding(0, -height, 0, 0);
                }
            });
            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only after this can a new pull begin.
                    mCurrentRefreshState = STATE_PULL_REFRESH;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            va.setDuration(500);
            va.start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The superclass still receives every event, so normal scrolling and clicks keep working
        // alongside the header logic.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If no down was recorded, the first move becomes the start point and the drag is
                // measured from there.
                if (startY == -1) {
                    startY = (int) ev.getY();
                }
                if (mCurrentRefreshState == STATE_REFRESHING) {
                    break;
                }
                int endY = (int) ev.getY();
                int dY = endY - startY;
                if (isHeaderViewEnable) {
                    if (dY > 0 && getFirstVisiblePosition() == 0 && !isOnRefresh) {
                        // 如果是向下滑动，并且滑动到listview顶部就开始显示头布局
                        int paddingTop = dY / RATIO - mHeaderViewHeight;
                        // Worked example with a 120 px header. A dY of 300 gives 300/3 - 120 =
                        // -20: the header is partly shown and the state is pull. A dY of 450 gives
                        // 30 and the release state. From a dY of 540 the padding stays capped at
                        // 60, half the header height.
                        if (paddingTop > mHeaderViewHeight / 2) {
                            paddingTop = mHeaderViewHeight / 2;
                        }
                        // The state changes only when the padding crosses zero, not on every move.
                        if (paddingTop >= 0f && mCurrentRefreshState != STATE_RELEASE_REFRESH) {
                            // 如果头整个已经出来，并且还没有切换状态，就切换到释放刷新
                            mCurrentRefreshState = STATE_RELEASE_REFRESH;
                        } else if (paddingTop < 0f && mCurrentRefreshState != STATE_PULL_REFRESH) {
                            // 如果头布局还没有完全出来，并且状态还不是下拉刷新就切换到下拉刷新
                            mCurrentRefreshState = STATE_PULL_REFRESH;
                        }
                        mHeaderView.setPadding(0, paddingTop, 0, 0);
                        // This keeps the first row, the header, at the top while its padding
                        // grows.
                        setSelection(0);// 强制显示第一条
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Resetting to -1 makes the next gesture pick a fresh start point.
                startY = -1;
                if (isHeaderViewEnable) {
                    // Lifting in the release state starts a refresh, with the header pinned fully
                    // open at zero padding. In the pull state the drag was too short, so the
                    // header is hidden again. In the refreshing state neither branch runs.
                    if (mCurrentRefreshState == STATE_RELEASE_REFRESH) {
                        mCurrentRefreshState = STATE_REFRESHING;
                        isOnRefresh = true;
                        mHeaderView.setPadding(0, 0, 0, 0);
                        mCircularring.startAnim();
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else if (mCurrentRefreshState == STATE_PULL_REFRESH) {
                        mCircularring.stopAnim();
                        mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemListener = listener;
        // The superclass holds only this wrapper, which reads mItemListener on each click. With
        // one header, five items and one footer, getCount is 7: positions 0 to 5 are forwarded as
        // -1 to 4, and position 6 is dropped.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows are never forwarded. Forwarded positions are shifted by the
                // header count, so 0 means the first adapter item.
                if (mItemListener != null && position < HeadRefreshListView.this.getCount() - getFooterViewsCount())
                    mItemListener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mItemLongClickListener = listener;
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // This uses the same filter as item clicks. It returns true even for skipped
                // footer rows, so the long press is always consumed.
                if (mItemLongClickListener != null && position < HeadRefreshListView.this.getCount() - getFooterViewsCount())
                    mItemLongClickListener.onItemLongClick(parent, view, position - getHeaderViewsCount(), id);
                return true;
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;

    }

    /**
     * 测量view
     */
    private void measureView(View child) {
        // Measures a view that has not been laid out yet, so its measured height can be read.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A zero parent spec is UNSPECIFIED, so no parent size limits the width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive layout height is used exactly. MATCH_PARENT and WRAP_CONTENT are
        // negative, so they fall back to UNSPECIFIED and the content decides the height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
}
