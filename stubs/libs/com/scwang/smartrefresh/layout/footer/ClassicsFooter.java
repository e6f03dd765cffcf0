// Stand-in for SmartRefreshLayout 1.x: a footer with a spinner of settable size and the load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * Unlike the library's ClassicsFooter, which implements RefreshFooter, this is a plain
 * LinearLayout with its own two-argument onStateChanged.
 */
public class ClassicsFooter extends LinearLayout {
    private final ProgressBar progress;
    private final TextView title;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight(DensityUtil.dp2px(50));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(DensityUtil.dp2px(20), DensityUtil.dp2px(20)));
        title = new TextView(context);
        addView(title);
        onStateChanged(RefreshState.None, false);
    }

    public ClassicsFooter setDrawableSize(float sizeDp) {
        progress.getLayoutParams().width = progress.getLayoutParams().height = DensityUtil.dp2px(sizeDp);
        progress.requestLayout();
        return this;
    }

    /** Called by the layout on each state change. */
    public void onStateChanged(RefreshState state, boolean noMoreData) {
        progress.setVisibility(state == RefreshState.Loading ? View.VISIBLE : View.GONE);
        title.setText(noMoreData ? "没有更多数据了" : state == RefreshState.Loading ? "正在加载..." : "上拉加载更多");
    }
}
