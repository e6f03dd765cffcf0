// Stand-in for SmartRefreshLayout 1.x: what the refresh layout is doing now.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, PullUpToLoad, Refreshing, Loading
}
