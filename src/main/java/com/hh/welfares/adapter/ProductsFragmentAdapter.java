package com.hh.welfares.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.hh.welfares.GoodsDetailFragment;
import com.hh.welfares.GoodsFragment;
import com.hh.welfares.GoodsInfoFragment;
import com.hh.welfares.GoodsReviewFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ProductsFragment 分页 Adapter
 */
public class ProductsFragmentAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private List<GoodsFragment> fragments;
    long goods_id;

    /**
     * goods_id is passed to the detail and review pages only.
     */
    public ProductsFragmentAdapter(FragmentManager fm , String[] mTitles,long mGoods_id) {
        super(fm);
        titles = mTitles;
        fragments = new ArrayList<>();
        goods_id=mGoods_id;
    }

    // 分页
    @Override
    public Fragment getItem(int position) {

        // Adds at most one fragment per call. List index matches position only when pages are
        // requested in order 0, 1, 2, and positions above 2 add nothing.
        int len = fragments.size();
        if (len <= position) {
            if (position == 0) {
                GoodsFragment codesInfFragment = new GoodsInfoFragment();
                fragments.add(codesInfFragment);
            }
            else if (position == 1) {
                GoodsFragment infFragment = new GoodsDetailFragment(goods_id);
                fragments.add(infFragment);
            }
            else if (position == 2) {
                GoodsFragment infFragment = new GoodsReviewFragment(goods_id);
                fragments.add(infFragment);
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
