/*
 * Built only through init, which wraps the given view in place and shows either content or loading
 * first. Every show method goes through show, which makes exactly one of the four views visible.
 */
package com.brivoro.unirun.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivoro.unirun.R;

/**
 * 页面状态管理：把内容视图包进一个 FrameLayout，在内容、加载、空、错误四种状态间切换。
 */
public class MyPageManager {

    private final View mContent;
    private final View mLoading;
    private final View mEmpty;
    private final View mError;

    /**
     * content must already have a parent ViewGroup, and listener must be non-null; the method
     * reference below throws at once on null.
     */
    private MyPageManager(View content, MyPageListener listener) {
        mContent = content;
        ViewGroup parent = (ViewGroup) content.getParent();
        // The index and layout params are read before removal, so the frame takes content's slot
        // and sizing in the parent.
        int index = parent.indexOfChild(content);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        parent.removeView(content);
        FrameLayout frame = new FrameLayout(content.getContext());
        // Content fills the frame whatever its old params were.
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = LayoutInflater.from(content.getContext());
        // Inflated without attaching, so each view keeps its own root layout params when added
        // below.
        mLoading = inflater.inflate(R.layout.layout_page_loading, frame, false);
        mEmpty = inflater.inflate(R.layout.layout_page_empty, frame, false);
        mError = inflater.inflate(R.layout.layout_page_error, frame, false);
        // Added after content, so the state views draw above it.
        frame.addView(mLoading);
        frame.addView(mEmpty);
        frame.addView(mError);
        parent.addView(frame, index, params);
        mError.setOnClickListener(v -> listener.onReallyRetry());
        mEmpty.setOnClickListener(listener::onEmtptyViewClicked);
    }

    public static MyPageManager init(View container, MyPageListener listener) {
        return init(container, false, listener);
    }

    public static MyPageManager init(View container, boolean showLoadingFirst, MyPageListener listener) {
        MyPageManager manager = new MyPageManager(container, listener);
        if (showLoadingFirst) {
            manager.showLoading();
        } else {
            manager.showContent();
        }
        return manager;
    }

    private void show(View view) {
        // Content becomes INVISIBLE rather than GONE, so it keeps its place in layout; the other
        // three become GONE and take no space.
        mContent.setVisibility(view == mContent ? View.VISIBLE : View.INVISIBLE);
        mLoading.setVisibility(view == mLoading ? View.VISIBLE : View.GONE);
        mEmpty.setVisibility(view == mEmpty ? View.VISIBLE : View.GONE);
        mError.setVisibility(view == mError ? View.VISIBLE : View.GONE);
    }

    public void showLoading() {
        show(mLoading);
    }

    public void showContent() {
        show(mContent);
    }

    public void showEmpty() {
        show(mEmpty);
    }

    public void showError() {
        show(mError);
    }
}
