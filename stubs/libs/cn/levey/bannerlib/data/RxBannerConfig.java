// Stand-in for RxBanner: page width, empty-state image and indicator settings of a banner.
package cn.levey.bannerlib.data;

import android.view.Gravity;

import cn.levey.bannerlib.indicator.animation.type.AnimationType;

public class RxBannerConfig {
    public int itemPercent = 100;
    public int emptyViewResource;
    public final IndicatorConfig indicatorConfig = new IndicatorConfig();

    public void setItemPercent(int percent) {
        itemPercent = percent;
    }

    public static class IndicatorConfig {
        public AnimationType animationType = AnimationType.NONE;
        public int animatorResId, animatorReverseResId;
        public int indicatorSelectedBackgroundResId, indicatorUnselectedBackgroundResId;
        public int radius = 12, padding = 8, marginBottom = 16;
        public int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }
}
