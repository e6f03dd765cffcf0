// Stand-in for RxBanner: how the indicator dots animate; CUSTOM plays the configured animators.
package cn.levey.bannerlib.indicator.animation.type;

public enum AnimationType {
    NONE, CUSTOM
}
