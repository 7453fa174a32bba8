package com.hh.welfares.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.hh.welfares.GoodsDetailFragment;
import com.hh.welfares.GoodsFragment;
import com.hh.welfares.GoodsInfoFragment;
import com.hh.welfares.GoodsReviewFragment;
import com.hh.welfares.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ProductsFragment 分页 Adapter
 */
public class ProductsFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private List<GoodsFragment> fragments;
    long goods_id;
    private FragmentManager fm;

    /**
     * goods_id is passed to the detail and review pages only.
     */
    public ProductsFragmentAdapter(FragmentManager fm , String[] mTitles,long mGoods_id) {
        super(fm);
        this.fm = fm;
        titles = mTitles;
        fragments = new ArrayList<>();
        goods_id=mGoods_id;
    }

    // 分页
    @Override
    public Fragment getItem(int position) {

        // Adds the fragment of every page up to position, so list index matches position in any
        // order of requests; positions above 2 add nothing. A page the fragment manager restored
        // after a rotation (under the pager's tag for it) is taken in place of a new one, so the
        // product goes to the page that is shown.
        int len = fragments.size();
        for (int i = len; i <= position; i++) {
            Fragment restored = fm.findFragmentByTag("android:switcher:" + R.id.pager_goods + ":" + i);
            if (restored != null) {
                fragments.add((GoodsFragment) restored);
            }
            else if (i == 0) {
                GoodsFragment infoFragment = new GoodsInfoFragment();
                fragments.add(infoFragment);
            }
            else if (i == 1) {
                GoodsFragment detailFragment = new GoodsDetailFragment(goods_id);
                fragments.add(detailFragment);
            }
            else if (i == 2) {
                GoodsFragment reviewFragment = new GoodsReviewFragment(goods_id);
                fragments.add(reviewFragment);
            }
        }
        return fragments.get(position);
    }

    // 分页数量
    @Override
    public int getCount() {
        // The page count follows titles, so titles may hold at most three entries.
        return titles.length;
    }

    // 设置分页名称
    @Override
    public CharSequence getPageTitle(int i) {
        return titles[i];
    }

}
