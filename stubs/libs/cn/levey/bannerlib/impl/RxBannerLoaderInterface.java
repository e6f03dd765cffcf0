// Stand-in for RxBanner: creates a page view and shows one data item in it.
package cn.levey.bannerlib.impl;

import android.content.Context;
import android.view.View;

public interface RxBannerLoaderInterface<T extends View> {
    void show(Context context, Object data, T view);

    T create(Context context);
}
