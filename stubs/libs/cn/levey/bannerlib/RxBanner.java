// Stand-in for RxBanner: a swipeable pager whose pages come from the loader, with indicator dots, page clicks and an empty image.
package cn.levey.bannerlib;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import cn.levey.bannerlib.data.RxBannerConfig;
import cn.levey.bannerlib.impl.RxBannerClickListener;
import cn.levey.bannerlib.impl.RxBannerLoaderInterface;
import cn.levey.bannerlib.indicator.animation.type.AnimationType;

public class RxBanner extends FrameLayout {
    private RxBannerConfig mConfig = new RxBannerConfig();
    private final ViewPager mPager;
    private final ImageView mEmptyView;
    private final LinearLayout mIndicator;
    private RxBannerLoaderInterface mLoader;
    private RxBannerClickListener mClickListener;
    private List<?> mDatas = new ArrayList<>();
    private List<?> mShown = new ArrayList<>(); // what the pages show, copied at start()
    private int mSelected = -1;

    public RxBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setAdapter(new Pages());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mEmptyView = new ImageView(context);
        mEmptyView.setScaleType(ImageView.ScaleType.FIT_XY);
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Object data = mShown.get(position);
            View page = mLoader == null ? null : mLoader.create(getContext());
            if (page == null) page = new View(getContext());
            else mLoader.show(getContext(), data, page);
            page.setOnClickListener(v -> {
                if (mClickListener != null) mClickListener.onItemClick(position, data);
            });
            page.setOnLongClickListener(v -> {
                if (mClickListener != null) mClickListener.onItemLongClick(position, data);
                return mClickListener != null;
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public float getPageWidth(int position) {
            return mConfig.itemPercent / 100f;
        }
    }

    public RxBanner setLoader(RxBannerLoaderInterface loader) {
        mLoader = loader;
        return this;
    }

    public RxBanner setOnBannerClickListener(RxBannerClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public boolean isDatasEmpty() {
        return mDatas.isEmpty();
    }

    public RxBannerConfig getConfig() {
        return mConfig;
    }

    public RxBanner setConfig(RxBannerConfig config) {
        mConfig = config;
        return this;
    }

    /** The pages follow this list from the next start(). */
    public RxBanner setDatas(List<?> datas) {
        mDatas = datas == null ? new ArrayList<>() : datas;
        return this;
    }

    /** Page titles are not drawn. */
    public RxBanner setDatas(List<?> datas, List<String> titles) {
        return setDatas(datas);
    }

    /** Rebuilds the pages and dots from the data, or shows the empty image when there is none. */
    public void start() {
        mShown = new ArrayList<>(mDatas);
        mPager.getAdapter().notifyDataSetChanged();
        if (mConfig.emptyViewResource != 0) mEmptyView.setImageResource(mConfig.emptyViewResource);
        mEmptyView.setVisibility(mShown.isEmpty() && mConfig.emptyViewResource != 0 ? VISIBLE : GONE);
        RxBannerConfig.IndicatorConfig c = mConfig.indicatorConfig;
        LayoutParams lp = (LayoutParams) mIndicator.getLayoutParams();
        lp.gravity = c.gravity;
        lp.bottomMargin = c.marginBottom;
        mIndicator.setLayoutParams(lp);
        mIndicator.removeAllViews();
        for (int i = 0; i < mShown.size(); i++) {
            LinearLayout.LayoutParams dot = new LinearLayout.LayoutParams(c.radius, c.radius);
            dot.leftMargin = dot.rightMargin = c.padding / 2;
            mIndicator.addView(new View(getContext()), dot);
        }
        mSelected = -1;
        selectDot(mPager.getCurrentItem());
    }

    private void selectDot(int position) {
        RxBannerConfig.IndicatorConfig c = mConfig.indicatorConfig;
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            View dot = mIndicator.getChildAt(i);
            boolean selected = i == position;
            int background = selected ? c.indicatorSelectedBackgroundResId : c.indicatorUnselectedBackgroundResId;
            if (background != 0) dot.setBackgroundResource(background);
            else dot.setBackgroundColor(selected ? Color.WHITE : 0x88FFFFFF);
            int animator = selected ? c.animatorResId : c.animatorReverseResId;
            if (c.animationType == AnimationType.CUSTOM && animator != 0 && selected != (i == mSelected)) {
                Animator animation = AnimatorInflater.loadAnimator(getContext(), animator);
                if (!selected) animation.setInterpolator(t -> 1 - t);
                animation.setTarget(dot);
                animation.start();
            }
        }
        mSelected = position;
    }
}
