/*
 * Stand-in for com.bigkoo.convenientbanner.ConvenientBanner (saiwu-bigkoo/Android-ConvenientBanner 2.0.x,
 * the ViewPager banner), which no package registry here serves. Only the members the home screens call:
 * setPages, setOnItemClickListener, setScrollDuration, startTurning, stopTurning.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：ViewPager 显示 datas 的每一页，startTurning 后每隔 autoTurningTime 毫秒翻到下一页（末页后回到首页）
 */
public class ConvenientBanner<T> extends FrameLayout {

    private ViewPager viewPager;
    private List<T> mDatas = new ArrayList<T>();
    private CBViewHolderCreator holderCreator;
    private OnItemClickListener onItemClickListener;
    private long autoTurningTime;
    private boolean turning = false;
    private boolean canTurn = false;//调用了 startTurning（离开窗口时暂停，回到窗口时继续）

    /**
     * Auto-turning here goes on while the user holds or drags a page; the library's banner stops
     * it on touch-down and restarts it on release.
     */
    private final Runnable adSwitchTask = new Runnable() {
        @Override
        public void run() {
            if (turning) {
                int count = mDatas.size();
                if (count > 1) {
                    // Past the last page this stub scrolls back to page 0 of a plain ViewPager,
                    // while the library's looping pager keeps moving forward.
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                }
                postDelayed(adSwitchTask, autoTurningTime);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置页面（每页由 holderCreator 创建的 Holder 显示）
     */
    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        this.holderCreator = holderCreator;
        this.mDatas = datas == null ? new ArrayList<T>() : datas;
        viewPager.setAdapter(new BannerPagerAdapter());
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * 设置翻页动画时间（毫秒）
     */
    public ConvenientBanner setScrollDuration(final int scrollDuration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(getContext(), (Interpolator) null) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, scrollDuration);
                }
            });
        } catch (Exception e) {
            // 保持默认动画时间
        }
        return this;
    }

    /**
     * 开始自动翻页
     */
    public ConvenientBanner startTurning(long autoTurningTime) {
        stopTurning();
        this.autoTurningTime = autoTurningTime;
        canTurn = true;
        turning = true;
        postDelayed(adSwitchTask, autoTurningTime);
        return this;
    }

    /**
     * 停止自动翻页
     */
    public void stopTurning() {
        canTurn = false;
        turning = false;
        removeCallbacks(adSwitchTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (canTurn && !turning) {
            turning = true;
            postDelayed(adSwitchTask, autoTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        turning = false;
        removeCallbacks(adSwitchTask);
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Holder<T> holder = (Holder<T>) holderCreator.createHolder();
            View view = holder.createView(getContext());
            holder.UpdateUI(getContext(), position, mDatas.get(position));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
