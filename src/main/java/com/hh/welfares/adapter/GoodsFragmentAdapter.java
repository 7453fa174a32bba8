/*
 * Supplies a three-page fragment pager. Its pages are created on first request and kept in a list,
 * so a repeated getItem for a position returns the same fragment.
 */
package com.hh.welfares.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.hh.welfares.GoodsFragment;
import com.hh.welfares.GoodsInfoFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodsFragmentAdapter extends FragmentPagerAdapter {

    private List<GoodsFragment> fragments;

    public GoodsFragmentAdapter(FragmentManager fm) {
        super(fm);
        this.fragments = new ArrayList<GoodsFragment>();
    }

    @Override
    public Fragment getItem(int position) {
        int len = fragments.size();
        if(len <= position)
        {
            // Every page up to position appends a fragment, a GoodsInfoFragment.
            for(int i = len; i <= position; i++)
            {
                GoodsFragment f = new GoodsInfoFragment();
                fragments.add(f);
            }
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Fixed at three pages whatever the number of fragments already built; getItem fills the
        // list up to the page asked for.
        return 3;
    }
}
