/*
 * Wraps a ViewPager and a row of dot indicators in a RecyclerView row and turns the pager into an
 * auto-advancing slide show. setAdapter installs an adapter only when the pager has none with
 * pages, then builds one dot per page. With two or more pages it also starts a task that advances
 * one page every 4000 ms and wraps to the first. Each page selection, by swipe or by the task,
 * updates the dots and records the time, and the task skips its step while that time is under 2000
 * ms old.
 */
package com.hh.welfares.adapter;

import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.hh.welfares.R;
import com.hh.welfares.beans.GalleryBean;

import java.util.List;

/**
 * Pager Holder
 */
public class PagerHolder extends RecyclerView.ViewHolder {

    public ViewPager pager;
    public LinearLayout lyt_indicator;
    public List<GalleryBean> gallery;
    /**
     * Time of the last page selection in ms. It is 0 until a page is selected, so the first
     * automatic step is never held back.
     */
    private long lastPageChangeStamp = 0;

    private TimeCount time;
    private Runnable slideShow;

    public PagerHolder(View itemView) {
        super(itemView);

        initPager();
    }

    private void initPager() {
        pager = (ViewPager) itemView.findViewById(R.id.pager_shop);
        lyt_indicator = (LinearLayout) itemView
                .findViewById(R.id.lyt_indicator);

        // Keeps the dots in step with the shown page for both swipes and automatic steps.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // 新建底部指标
    private void createIndicator(int count) {

        // Cleared first so a rebuild does not add dots to old ones. With one page or none, no dots
        // are made and no slide show starts.
        lyt_indicator.removeAllViews();

        if (count > 1) {

            int m = pager.getContext().getResources().getDimensionPixelSize(R.dimen.pager_indicator_margin);
            int w = pager.getContext().getResources().getDimensionPixelSize(R.dimen.pager_indicator_height);
            int h = w;

            for (int i = 0; i < count; i++) {

                View v = new View(pager.getContext());
                v.setBackgroundResource(R.drawable.shape_indicator_selector);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
                v.setLayoutParams(param);
                // param is already attached to v, so the left margin set here still applies; it
                // spaces the dots apart.
                param.setMargins(m, 0, 0, 0);
                v.setSelected(i == 0);
                lyt_indicator.addView(v);
            }

            startSlide();
        }
    }

    // 选中相应序号的底部标记
    private void setCurrentIndicator(int index) {

        // Changes only dots whose state differs from the wanted one; an index past the last dot
        // leaves every dot unselected.
        int len = lyt_indicator.getChildCount();
        for (int i = 0; i < len; i++) {
            View v = lyt_indicator.getChildAt(i);
            if (i == index && !v.isSelected())
                v.setSelected(true);
            else if (i != index && v.isSelected())
                v.setSelected(false);
        }

        lastPageChangeStamp = System.currentTimeMillis();
    }

    public void setAdapter(PagerAdapter adapter) {

        // Later calls are ignored once the pager holds an adapter with pages, so the dots and
        // slide show are set up only then.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            pager.setAdapter(adapter);

            if (adapter != null) {

                createIndicator(adapter.getCount());
            }
        }
    }

    public void setCurrentPage(int idx) {
        pager.setCurrentItem(idx);
    }

    private void startSlide() {

        if (pager.getAdapter() != null && pager.getAdapter().getCount() > 0) {

            // Created once and kept in the field, so the runnable can repost itself by reference.
            if (slideShow == null) {
                slideShow = new Runnable() {
                    @Override
                    public void run() {

                        if (pager != null) {

                            // Within 2000 ms of a page change it skips the advance but still
                            // reposts itself.
                            if (System.currentTimeMillis() - lastPageChangeStamp >= 2000
                                    && pager.getAdapter() != null
                                    && pager.getAdapter().getCount() > 0) {

                                int len = pager.getAdapter().getCount();
                                // Wraps to the start, e.g. with 3 pages, page 2 moves to page 0.
                                int pageIndex = (pager.getCurrentItem() + 1) % len;
                                pager.setCurrentItem(pageIndex);
                            }

                            //轮播间隔
                            pager.postDelayed(slideShow, 4000);
                        }
                    }
                };
            }
//轮播间隔
            pager.postDelayed(slideShow, 4000);
        }
    }

    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 第一个参数是总时间,第二个参数是间隔时间
        }

        @Override
        public void onFinish() {
            time.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (System.currentTimeMillis() - lastPageChangeStamp >= 2000
                    && pager.getAdapter() != null
                    && pager.getAdapter().getCount() > 0) {

                int len = pager.getAdapter().getCount();
                int pageIndex = (pager.getCurrentItem() + 1) % len;
                pager.setCurrentItem(pageIndex);
            }
        }
    }
}
