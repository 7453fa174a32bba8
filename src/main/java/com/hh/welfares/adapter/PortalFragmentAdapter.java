/*
 * Supplies the four fixed portal pages (home, category, cart, mine) to a pager. Each fragment is
 * created on its first request and kept in a list whose index equals its page position.
 * getPortalletIndex maps a fragment back to its page, and refresh forwards a refresh to the mine
 * page.
 */
package com.hh.welfares.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.hh.welfares.CartFragment;
import com.hh.welfares.CategoryFragment;
import com.hh.welfares.HomeFragment;
import com.hh.welfares.MineFragment;
import com.hh.welfares.PortalFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * PortalFragment 分页 Adapter
 */
public class PortalFragmentAdapter extends FragmentPagerAdapter {

    private List<PortalFragment> fragments;

    // 构造
    public PortalFragmentAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    // 分页
    @Override
    public Fragment getItem(int position) {

        // Fills every missing slot up to position in order, so a first request for page 2 also
        // creates pages 0 and 1, and for positions 0 to 3 the list index equals the position.
        for (int i = fragments.size(); i <= position; i++) {
            if (i == 0) {
                HomeFragment f  = new HomeFragment();
                fragments.add(f);
            }
            else if (i == 1) {
                CategoryFragment f = new CategoryFragment();
                fragments.add(f);
            }
            else if (i == 2) {
                CartFragment f = new CartFragment();
                fragments.add(f);
            }
            else if (i == 3) {
                MineFragment f = new MineFragment();
                fragments.add(f);
            }
        }
        return fragments.get(position);
    }

    // 分页数量
    @Override
    public int getCount() {
        return 4;
    }

    // 查找功能实例对应的分页位置
    public int getPortalletIndex(PortalFragment portlet){

        if (fragments != null) {
            int len = fragments.size();
            for (int i = 0; i < len; i++) {
                // Compares by identity; -1 means the fragment is not one this adapter created.
                if (fragments.get(i) == portlet)
                    return i;
            }
        }

        return -1;
    }

    public void refresh(int pos){
        // Only page 3 reacts, and it must already have been created by getItem, since the list
        // holds only fragments already requested.
        if(pos == 3){
            MineFragment mineFragment = (MineFragment) fragments.get(3);
            mineFragment.refresh();
        }
    }

}
