/*
 * Shows a grid of category names read from a local category.json file. onCreateView registers for
 * EventBus, takes parentCategoryId from the arguments and starts a ShopDataReader. The reader's
 * completion event arrives in onEvent on the main thread, where Gson turns the payload into a
 * category tree. Parent "0" shows the top-level list, and any other id uses fetchCategoryLevel to
 * find the level to show. The first matching event fills categories, and later ones are ignored.
 */
package com.hh.welfares;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.beans.CategoryBean;
import com.hh.welfares.utils.ShopDataLoadCompleteEvent;
import com.hh.welfares.utils.ShopDataReader;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.utils.StringUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductFilterCategory extends Fragment {
    private String parentCategoryId;
    private View fragmentView;
    private GridView grd_category;
    private List<CategoryBean> categories;
    private CategoryFilterAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Needs an arguments bundle; a missing or empty id falls back to "0", meaning the top
        // level.
        parentCategoryId = getArguments().getString("parentCategoryId");
        if (StringUtils.isNullOrEmpty(parentCategoryId)) {
            parentCategoryId = "0";
        }

        // View and adapter are rebuilt on each call, but categories stays in a field, so the new
        // adapter shows the old data and the reload's event is skipped by the null check in
        // onEvent.
        fragmentView = inflater.inflate(R.layout.fragment_category_filter, null);
        grd_category = (GridView) fragmentView.findViewById(R.id.grd_category);
        adapter = new CategoryFilterAdapter();
        grd_category.setAdapter(adapter);
        loadData();
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void loadData() {
        ShopDataReader r = new ShopDataReader();
        r.eventType = 20101;
        r.fileName = FilePathConstants.APP_FILE_ROOT_PATH + "category.json";
        r.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof ShopDataLoadCompleteEvent) {
            ShopDataLoadCompleteEvent evt = (ShopDataLoadCompleteEvent) obj;
            // The categories == null test means only the first load is applied; a fragment that
            // already has data ignores repeated reader events.
            if (evt.what == Constants.REQUEST_EVENT_LOCAL_READER_CATEGORY_FILTER && categories == null) {
                Gson gson = new Gson();
                // The payload is a JSON array of CategoryBean whose sub lists nest further
                // categories.
                List<CategoryBean> cs = gson.fromJson(evt.payload, new TypeToken<List<CategoryBean>>() {
                }.getType());
                if ("0".equalsIgnoreCase(parentCategoryId)) {
                    categories = cs;
                } else {
                    // Starts the search at the root with no parent, so a top-level match without
                    // children yields null and an empty grid.
                    categories = fetchCategoryLevel(cs, null);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Finds the sub categories of parentCategoryId; if it has none, the ones of its parent.
    private List<CategoryBean> fetchCategoryLevel(List<CategoryBean> cs, CategoryBean pc) {
        // A null sub list counts as length 0, which ends recursion at the leaves.
        int len = cs == null ? 0 : cs.size();
        List<CategoryBean> list = null;
        for (int i = 0; i < len; i++) {
            CategoryBean c = cs.get(i);
            // Depth-first search: for tree A(id 1, sub [B(id 2, no sub), C]) and parent "2",
            // recursion into A finds B childless with pc A and returns A.sub, so the grid shows B
            // and C.
            if (parentCategoryId.equalsIgnoreCase(c.id)) {
                if (c.sub != null && c.sub.size() != 0) {
                    list = c.sub;
                } else if (pc != null) {
                    list = pc.sub;
                }
                return list;
            } else {
                List<CategoryBean> t = fetchCategoryLevel(c.sub, c);
                // An empty or null result from a subtree counts as not found, and the loop goes on
                // to the next sibling.
                if (t != null && t.size() > 0) {
                    list = t;
                    return list;
                }
            }
        }
        return list;
    }

    private class FilterHolder {
        TextView txt_name;
    }

    private class CategoryFilterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            // Has no null check; the grid asks only for positions below getCount, which is 0 while
            // categories is null.
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterHolder holder;
            // Holder pattern: the label lookup runs once per inflated cell, and recycled cells
            // reuse it through the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.holder_item_category_names, null);
                holder = new FilterHolder();
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (FilterHolder) convertView.getTag();
            }
            CategoryBean c = (CategoryBean) getItem(position);
            holder.txt_name.setText(c.name);
            return convertView;
        }
    }
}
