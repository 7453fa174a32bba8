package com.hh.welfares.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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

        // Adds the fragment of every page up to position, so list index matches position in any
        // order of requests; positions above 2 add nothing.
        int len = fragments.size();
        for (int i = len; i <= position; i++) {
            if (i == 0) {
                GoodsFragment codesInfFragment = new GoodsInfoFragment();
                fragments.add(codesInfFragment);
            }
            else if (i == 1) {
                GoodsFragment infFragment = new GoodsDetailFragment(goods_id);
                fragments.add(infFragment);
            }
            else if (i == 2) {
                GoodsFragment infFragment = new GoodsReviewFragment(goods_id);
                fragments.add(infFragment);
            }
        }
        return fragments.get(position);
    }

    // A pager recreated after a rotation takes the restored fragment without calling getItem; the
    // list keeps that one, so getItem(position) returns the page that is shown.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object f = super.instantiateItem(container, position);
        getItem(position);
        fragments.set(position, (GoodsFragment) f);
        return f;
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
