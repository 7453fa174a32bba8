/*
 * Shows the brands of one category as sectioned rows in a pinned-header list and records which
 * brand the user taps. When the category id changes after the view exists, the selection is
 * cleared and a REST request tagged QUERY_BRAND is sent. EventBus delivers the reply to onEvent on
 * the main thread, which parses it into the shared brands list that the inner adapter reads
 * directly. It then flips the ViewSwitcher between child 0, shown when there is nothing, and child
 * 1, the list. Swipe-to-refresh resends the same request, and the view, adapter, animations and
 * click listener are built once and reused on later onCreateView calls.
 */
package com.hh.welfares;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hh.welfares.beans.BrandGroup;
import com.hh.welfares.widget.CustomSwipeRefreshLayout;
import com.hh.welfares.widget.PinnedHeaderListView;
import com.hh.welfares.widget.SectionedBaseAdapter;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements IScrollupStateProvider so the refresh layout can ask allowScrollUp whether the list
 * should take an upward drag instead of starting a refresh.
 */
public class ProductFilterBrand extends Fragment implements CustomSwipeRefreshLayout.IScrollupStateProvider {
    private String categoryId;
    private View fragmentView;
    private PinnedHeaderListView listview;
    private BrandAdapter adapter;
    private List<BrandGroup> brands;
    private CustomSwipeRefreshLayout refresh_layout;
    /**
     * Holds the tag (brand id) of the last tapped row; getItemView compares it case-insensitively
     * to pick the highlight, and each category change resets it to null.
     */
    private String selectedBrandId;
    private String selectedBrandName;
    private ViewSwitcher switcher;
    private Animation slide_in_left;
    private Animation slide_out_right;

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Ids compare case-insensitively, so "a12" then "A12" is a no-op. For null, nothing happens if
     * the id is already null; otherwise it becomes null and reloads. Before onCreateView only the
     * id is stored, and onCreateView loads it because brands is still null.
     */
    public void setCategoryId(String categoryId) {
        if (categoryId == null) {
            if (this.categoryId == null) {
                return;
            } else {
                this.categoryId = categoryId;
            }
            if (fragmentView != null) {
                selectedBrandId = null;
                selectedBrandName = null;
                loadData();
            }
        } else {
            if (categoryId.equalsIgnoreCase(this.categoryId)) {
                return;
            }
            this.categoryId = categoryId;
            if (fragmentView != null) {
                selectedBrandId = null;
                selectedBrandName = null;
                loadData();
            }
        }
    }

    private void loadData() {
        // The last argument tags the request; onEvent uses it to tell this reply apart from other
        // events on the bus.
        RequestUtils.rest(0, "http://api.shop.example/brand/get/?cate_id=" + categoryId, null, Constants.REQUEST_EVENT__QUERY_BRAND);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run several times while the subscription lasts until onDestroy, and
        // EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The inflated view is kept in a field and returned again on later calls, so list state
        // and the switcher survive view recreation.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_product_filter_brand, null);
        }

        refresh_layout = (CustomSwipeRefreshLayout) fragmentView.findViewById(R.id.refresh_layout);
        refresh_layout.setOnRefreshListener(onRefresh);
        refresh_layout.setScrollupStateProvider(this);

        switcher = (ViewSwitcher) fragmentView.findViewById(R.id.switcher);
        if (slide_in_left == null) {
            slide_in_left = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_in_left);
        }
        if (slide_out_right == null) {
            slide_out_right = AnimationUtils.loadAnimation(getActivity(), android.R.anim.slide_out_right);
        }
        switcher.setInAnimation(slide_in_left);
        switcher.setOutAnimation(slide_out_right);
        // Starts on child 0; only a non-empty reply in onEvent moves to child 1.
        switcher.setDisplayedChild(0);

        listview = (PinnedHeaderListView) fragmentView.findViewById(R.id.pinnedListView);
        // The adapter is attached only when first created; because the list comes from the same
        // reused view, it stays attached afterwards.
        if (adapter == null) {
            adapter = new BrandAdapter();
            listview.setAdapter(adapter);
        }

        // Only the first creation triggers a load with the spinner on; once a reply has set
        // brands, returning to the fragment shows what it already has.
        if (brands == null) {
            refresh_layout.setRefreshing(true);
            loadData();
        }

        // Built here rather than in the field initializer; getItemView attaches it to every row,
        // so it must exist before rows bind.
        if (onItemClick == null) {
            onItemClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView txt = (TextView) v;
                    // Recolours the tapped row at once; notifyDataSetChanged then rebinds all rows
                    // so the previously selected one turns back to the normal colour.
                    txt.setTextColor(getActivity().getResources().getColor(R.color.chinese_red));
                    selectedBrandId = txt.getTag().toString();
                    selectedBrandName = txt.getText().toString();
                    adapter.notifyDataSetChanged();
                }
            };
        }

        return fragmentView;
    }

    private View.OnClickListener onItemClick = null;

    public String getSelectedBrandId() {
        return selectedBrandId;
    }

    public String getSelectedBrandName() {
        return selectedBrandName;
    }

    @Override
    public void onDestroy() {
        // Unregisters in onDestroy rather than onDestroyView, matching the view that is kept
        // across recreations.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadData();
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        // Stops the spinner for any event this fragment receives, before checking the event type.
        refresh_layout.setRefreshing(false);
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = ((RequestCompleteEvent) obj);
            if (evt.what == Constants.REQUEST_EVENT__QUERY_BRAND) {
                JSONObject json = (JSONObject) evt.response;
                try {
                    // A reply without "result" leaves brands and the visible child as they were.
                    if (json.has("result") && json.get("result") != null) {
                        JSONObject b = json.getJSONObject("result");
                        brands = BrandGroup.buildGroups(b);
                        // Null or empty groups show child 0 without notifying the adapter; its
                        // counts already read 0 from the empty or null list.
                        if (brands == null || brands.size() <= 0) {
                            switcher.setDisplayedChild(0);
                        } else {
                            switcher.setDisplayedChild(1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean allowScrollUp() {
        // Direction -1 means upward, so this is true while the list is not at its top.
        return ViewCompat.canScrollVertically(listview, -1);
    }

    /**
     * Reads the brands field on every call, so onEvent only has to replace the list and notify.
     */
    private class BrandAdapter extends SectionedBaseAdapter {

        @Override
        public Object getItem(int section, int position) {
            // The section indexes a group and the position indexes that group's brands.
            return brands == null ? null : brands.get(section).brands.get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return brands == null ? 0 : brands.size();
        }

        @Override
        public int getCountForSection(int section) {
            return brands == null ? 0 : brands.get(section).brands.size();
        }

        @Override
        public View getItemView(int section, int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.holder_brand_item, null);
            }
            TextView txt = (TextView) convertView.findViewById(R.id.txt_brand_name);
            txt.setText(brands.get(section).brands.get(position).name);
            String vid = brands.get(section).brands.get(position).id;
            // The brand id stored as the tag is what onItemClick reads back as selectedBrandId.
            txt.setTag(vid);
            txt.setOnClickListener(onItemClick);
            // equalsIgnoreCase(null) is false, so no row is highlighted while nothing is selected.
            if (vid.equalsIgnoreCase(selectedBrandId)) {
                txt.setTextColor(0xffd9292b);
            } else {
                txt.setTextColor(0xff18191b);
            }
            return convertView;
        }

        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.holder_brand_header, null);
            }
            // The header layout uses the same view id as the item layout for its label.
            TextView txt = (TextView) convertView.findViewById(R.id.txt_brand_name);
            txt.setText(brands.get(section).groupName);
            return convertView;
        }
    }
}
