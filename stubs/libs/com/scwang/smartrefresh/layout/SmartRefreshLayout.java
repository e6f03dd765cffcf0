// Stand-in for SmartRefreshLayout 1.x: holds one scrolling child; a pull down at its top refreshes, reaching its end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private ClassicsHeader mHeader;
    private ClassicsFooter mFooter;
    private RefreshState mState = RefreshState.None;
    private boolean mEnableRefresh = true;
    private boolean mNoMoreData;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private int mOffset; // content shift: above 0 shows the header, below 0 the footer
    private float mDownY;
    private final int mTouchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setRefreshHeader(new ClassicsHeader(context));
        setRefreshFooter(new ClassicsFooter(context));
    }

    /**
     * The content is the first child that is not the default header or footer. A header or footer
     * placed in XML is therefore taken as the content here, unlike SmartRefreshLayout, which uses
     * it as the header or footer.
     */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) return child;
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = content();
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) autoLoadMore();
                }
            });
        } else if (content != null) {
            content.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (y > oldY) autoLoadMore();
            });
        }
    }

    private void autoLoadMore() {
        View content = content();
        if (mState == RefreshState.None && !mNoMoreData && mLoadMoreListener != null && content != null && !content.canScrollVertically(1)) startLoadMore();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View content = content();
        if (content != null) measureChild(content, widthSpec, heightSpec);
        int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChild(mHeader, widthSpec, free);
        measureChild(mFooter, widthSpec, free);
        setMeasuredDimension(resolveSize(content == null ? 0 : content.getMeasuredWidth(), widthSpec),
                resolveSize(content == null ? 0 : content.getMeasuredHeight(), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        View content = content();
        if (content != null) content.layout(0, mOffset, w, mOffset + h);
        mHeader.layout(0, mOffset - mHeader.getMeasuredHeight(), w, mOffset);
        mFooter.layout(0, h + mOffset, w, h + mOffset + mFooter.getMeasuredHeight());
    }

    /**
     * Pulls are caught here only by intercepting touches, while SmartRefreshLayout also takes part
     * in nested scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mDownY = ev.getY();
        float dy = ev.getY() - mDownY;
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dy) > mTouchSlop && canPull(dy);
    }

    private boolean canPull(float dy) {
        View content = content();
        if (content == null || !(mState == RefreshState.None || mState == RefreshState.PullDownToRefresh || mState == RefreshState.PullUpToLoad)) return false;
        return dy > 0 ? mEnableRefresh && !content.canScrollVertically(-1) : mLoadMoreListener != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dy != 0 && canPull(dy)) {
                    setState(dy > 0 ? RefreshState.PullDownToRefresh : RefreshState.PullUpToLoad);
                    moveTo((int) (dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mState == RefreshState.PullDownToRefresh && mOffset >= mHeader.getMeasuredHeight()) startRefresh();
                else if (mState == RefreshState.PullUpToLoad && -mOffset >= mFooter.getMeasuredHeight() && !mNoMoreData) startLoadMore();
                else if (mState != RefreshState.Refreshing && mState != RefreshState.Loading) reset();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setState(RefreshState state) {
        mState = state;
        mHeader.onStateChanged(state);
        mFooter.onStateChanged(state, mNoMoreData);
    }

    /**
     * The offset jumps straight to its target here, where SmartRefreshLayout animates the header
     * and footer.
     */
    private void moveTo(int offset) {
        mOffset = offset;
        requestLayout();
    }

    private void reset() {
        setState(RefreshState.None);
        moveTo(0);
    }

    private void startRefresh() {
        setState(RefreshState.Refreshing);
        moveTo(mHeader.getMeasuredHeight());
        if (mRefreshListener != null) mRefreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        setState(RefreshState.Loading);
        moveTo(-mFooter.getMeasuredHeight());
        mLoadMoreListener.onLoadMore(this);
    }

    public RefreshState getState() {
        return mState;
    }

    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        mFooter.onStateChanged(mState, noMoreData);
        return this;
    }

    public RefreshLayout setRefreshHeader(ClassicsHeader header) {
        if (mHeader != null) removeView(mHeader);
        mHeader = header;
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshLayout setRefreshFooter(ClassicsFooter footer) {
        if (mFooter != null) removeView(mFooter);
        mFooter = footer;
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshListener = listener;
        mLoadMoreListener = listener;
        return this;
    }

    /**
     * This ends the refresh at once, while SmartRefreshLayout's finishRefresh() waits so the
     * header stays shown for a minimum time after it opened.
     */
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    /** After the delay a running refresh ends and the header hides. */
    public RefreshLayout finishRefresh(int delayed, final boolean success) {
        postDelayed(() -> {
            if (mState != RefreshState.Refreshing) return;
            mHeader.onFinished(success);
            reset();
        }, delayed);
        return this;
    }

    /** After the delay a running load ends; noMoreData stops further loading until setNoMoreData(false). */
    public RefreshLayout finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        postDelayed(() -> {
            mNoMoreData = noMoreData;
            if (mState == RefreshState.Loading) reset();
            else setState(mState);
        }, delayed);
        return this;
    }
}
