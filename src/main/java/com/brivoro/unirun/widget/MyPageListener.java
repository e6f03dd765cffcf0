/*
 * Subclasses must supply retry; the empty-page click does nothing unless overridden.
 */
package com.brivoro.unirun.widget;

import android.view.View;

/**
 * MyPageManager 的回调：错误页点击重试，空页点击。
 */
public abstract class MyPageListener {

    public abstract void onReallyRetry();

    public void onEmtptyViewClicked(View emptyView) {
    }
}
