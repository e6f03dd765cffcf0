// Stand-in for SmartRefreshLayout 1.x: a header with a spinner, the pull state and optionally the last refresh time.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout {
    private final ProgressBar progress;
    private final TextView title;
    private final TextView lastTime;
    /**
     * False by default, while the library's ClassicsHeader shows the last time unless it is turned
     * off.
     */
    private boolean enableLastTime;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight(DensityUtil.dp2px(60));
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(DensityUtil.dp2px(20), DensityUtil.dp2px(20)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        title = new TextView(context);
        lastTime = new TextView(context);
        lastTime.setTextSize(12);
        texts.addView(title);
        texts.addView(lastTime);
        addView(texts);
        onStateChanged(RefreshState.None);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        return this;
    }

    /** Called by the layout on each state change; a finished refresh stamps the last time. */
    public void onStateChanged(RefreshState state) {
        progress.setVisibility(state == RefreshState.Refreshing ? View.VISIBLE : View.GONE);
        title.setText(state == RefreshState.Refreshing ? "正在刷新..." : "下拉可以刷新");
        lastTime.setVisibility(enableLastTime && lastTime.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The library's ClassicsHeader saves this time in SharedPreferences across launches, but here
     * it lives only in this view's text.
     */
    public void onFinished(boolean success) {
        if (success) lastTime.setText("上次更新 " + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(new Date()));
    }
}
