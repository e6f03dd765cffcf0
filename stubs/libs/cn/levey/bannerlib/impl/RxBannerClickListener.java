// Stand-in for RxBanner: taps and long presses on a page, with its position and data.
package cn.levey.bannerlib.impl;

public interface RxBannerClickListener {
    void onItemClick(int position, Object data);

    void onItemLongClick(int position, Object data);
}
