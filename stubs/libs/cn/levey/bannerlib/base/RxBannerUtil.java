// Stand-in for RxBanner: dp to pixel conversion with the system display density.
package cn.levey.bannerlib.base;

import android.content.res.Resources;

public class RxBannerUtil {
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
