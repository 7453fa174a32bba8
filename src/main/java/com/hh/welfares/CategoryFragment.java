/*
 * Shows a two-level category browser: a list of top-level categories and, in a three-column grid,
 * the sub categories of whichever one is selected. Data arrives through EventBus. loadCategory
 * starts both a local cache read and a network request, and onEvent parses either result into the
 * shared categories list, refreshes the list and pushes the selected entry's sub list into the
 * grid adapter. Tapping a row updates selectedIndex and the selected id and name. Taps in the grid
 * go to onSectionHeaderClick or onItemHeaderClick, which by default open a search screen;
 * subclasses can override these and showSelectedMask.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.adapter.CategoryAdapter;
import com.hh.welfares.adapter.SectionedSpanSizeLookup;
import com.hh.welfares.beans.CategoryBean;
import com.hh.welfares.utils.ShopDataLoadCompleteEvent;
import com.hh.welfares.utils.ShopDataReader;
import com.hh.welfares.utils.ShopDataWriter;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CategoryFragment extends PortalFragment {

    private View fragmentView;
    private ListView list_category;
    private CategoryListAdapter mCategoryAdaper;
    private RecyclerView mRecyclerView;
    /**
     * Top-level categories with their sub lists; null until the first cache or network result is
     * parsed, and replaced as a whole by each server response.
     */
    private List<CategoryBean> categories;

    private CategoryAdapter mAdapter;

    /**
     * Set only by a tap on a top-level row; getSelectedCategoryId and getSelectedCategoryName use
     * it as their last fallback.
     */
    protected String selectedCategoryId;
    protected String selectedCategoryName;
    /**
     * Read only once, when the grid adapter is first built, and passed to setMaskSelectedElement;
     * subclasses return true here.
     */
    protected boolean showSelectedMask(){
        return false;
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // onCreateView runs again whenever the view is recreated, but unregistering happens only
        // in onDestroy; EventBus throws if the same subscriber is registered twice, hence the
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The inflated view is kept across view recreation, so the list, its adapter and the
        // RecyclerView are looked up only on the first call.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_category_page, null);

            list_category = (ListView) fragmentView.findViewById(R.id.list_category);
            mCategoryAdaper = new CategoryListAdapter();
            list_category.setAdapter(mCategoryAdaper);
            mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);

        }
        if (mAdapter == null) {
            mAdapter = new CategoryAdapter(inflater);
            mAdapter.setMaskSelectedElement(showSelectedMask());
            mAdapter.setOnCategoryClick(new CategoryAdapter.OnCategoryClick() {
                @Override
                public void onHeaderSectionClick(String id, String name) {
                    onSectionHeaderClick(id,name);
                }

                @Override
                public void onItemClick(String id, String name) {
                    onItemHeaderClick(id, name);
                }
            });
            // Span sizes are decided per position by SectionedSpanSizeLookup, which is given both
            // the adapter and this manager.
            GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
            manager.setSpanSizeLookup(new SectionedSpanSizeLookup(mAdapter, manager));
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(mAdapter);
        }
        // Loads only while nothing is held yet, so a fragment that already has categories does not
        // read or request again on return.
        if (categories == null || categories.size() == 0) {
            loadCategory();
        }
        // The reused view may still be attached to its previous container, and Android rejects
        // adding a view that already has a parent.
        if (fragmentView.getParent() != null) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        return fragmentView;
    }

    /**
     * Restyles only the rows currently on screen, marking the one at selectedIndex as selected and
     * orangered and the rest grey, without rebinding them through the adapter.
     */
    private void refreshSelectedIndex() {
        int first = list_category.getFirstVisiblePosition();
        int count = list_category.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = list_category.getChildAt(i);
            // child views are indexed relative to the first visible row
            int position = first + i;
            if (v != null) {
                TextView txt = (TextView) v.findViewById(R.id.txt_category);
                txt.setSelected(position == selectedIndex);
                if (position == selectedIndex) {
                    txt.setTextColor(getContext().getResources().getColor(R.color.orangered));
                } else {
                    txt.setTextColor(getContext().getResources().getColor(R.color.txt_grey));
                }
                View p = (View) txt.getParent();
                p.setSelected(position == selectedIndex);
            }
        }

    }

    /**
     * Index into categories of the highlighted row; it starts at 0, so the first category is shown
     * as selected and its sub list loaded as soon as data arrives.
     */
    private int selectedIndex;

    /**
     * Shows the selected category's sub list in the grid. Does nothing until categories are
     * loaded, nor when the list has no row at the selected index (empty or shorter).
     */
    private void loadChildCategory() {
        if (categories != null && selectedIndex < categories.size()) {
            List<CategoryBean> cs = categories.get(selectedIndex).sub;
            mAdapter.setCategories(cs);
        }
    }

    private void loadCategory() {
        // load the cached copy first, then refresh from the server
        ShopDataReader r = new ShopDataReader();
        r.eventType = Constants.REQUEST_EVENT_LOCAL_READER_CATEGORY;
        r.fileName = FilePathConstants.APP_FILE_ROOT_PATH + "category.json";
        r.start();
        // The result comes back as a RequestCompleteEvent tagged REQUEST_EVENT_CATEGORY_DATA and
        // is handled in onEvent.
        RequestUtils.rest(0, "http://api.shop.example/category/get", null, Constants.REQUEST_EVENT_CATEGORY_DATA);
    }

    @Override
    public void onDestroy() {
        // Unregistered only when the fragment itself is destroyed, so events are still handled
        // while just the view is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so adapters and views can be touched directly; the Object
     * parameter receives every posted type, and it is narrowed by class and by the what code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            // A null response or one for another request code is ignored; the cast expects the
            // response to be a JSONObject.
            if (evt.response != null && evt.what == Constants.REQUEST_EVENT_CATEGORY_DATA) {
                JSONObject json = (JSONObject)evt.response;
                if (json.has("result")) {
                    try {
                        String content = json.getJSONArray("result").toString();
                        Gson gson  = new Gson();
                        // A server result always replaces categories, even after the cached copy
                        // was shown; selectedIndex is kept, so if the new list is shorter than
                        // that index the grid keeps its old content.
                        categories = gson.fromJson(content, new TypeToken<List<CategoryBean>>(){}.getType());
                        mCategoryAdaper.notifyDataSetChanged();
                        refreshSelectedIndex();
                        loadChildCategory();
                        // cache the response for the next start
                        ShopDataWriter w = new ShopDataWriter();
                        w.fileName = "category.json";
                        w.token = content;
                        w.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else if (obj instanceof ShopDataLoadCompleteEvent) {
            ShopDataLoadCompleteEvent evt = (ShopDataLoadCompleteEvent)obj;
            // The cached copy is applied only when nothing is loaded yet, so a server response
            // that arrived first is not overwritten by the older cache.
            if (evt.what == Constants.REQUEST_EVENT_LOCAL_READER_CATEGORY && categories == null) {
                Gson gson = new Gson();
                categories = gson.fromJson(evt.payload, new TypeToken<List<CategoryBean>>(){}.getType());
                mCategoryAdaper.notifyDataSetChanged();
                refreshSelectedIndex();
                loadChildCategory();
            }
        }
    }

    /**
     * Opens SearchResultActivity with the id and name passed as the extras cate_id and cate_name.
     */
    public void doSearch(String categoryId,String categoryName){
        Intent it = new Intent();
        it.putExtra("cate_id",categoryId);
        it.putExtra("cate_name",categoryName);
        it.setClass(getActivity(),SearchResultActivity.class);
        startActivity(it);
    }

    protected void onSectionHeaderClick(String id,String name){
        doSearch(id,name);
    }

    protected void onItemHeaderClick(String id,String name){
        doSearch(id,name);
    }

    private  class CategoryHolder {
        TextView txt_category;
    }
    /**
     * The tapped row's position comes from the tag that getView sets on its text view. The hook
     * onCategorySelected runs before selectedCategoryId and selectedCategoryName are updated, so
     * an override reading those fields sees the previous choice. The whole list is then rebound
     * and the grid gets the new sub list.
     */
    private View.OnClickListener onCategoryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView txt = (TextView)v.findViewById(R.id.txt_category);
            int index = (Integer)txt.getTag();
            selectedIndex = index;
            CategoryBean b = categories.get(selectedIndex);
            onCategorySelected(b.id,b.name);
            selectedCategoryId = b.id ;
            selectedCategoryName = b.name;
            mCategoryAdaper.notifyDataSetChanged();
            loadChildCategory();
        }
    };
    protected void onCategorySelected(String id,String name){

    }
    /**
     * Returns the most specific selection: a selected grid item, else a selected section header,
     * else the tapped top-level category, else null.
     */
    public String getSelectedCategoryId(){
        String vid = mAdapter.getSelectedItemId();
        if(vid==null){
            vid= mAdapter.getSelectedHeaderId();
            if(vid==null){
                vid  = selectedCategoryId;
                if(vid==null){
                    return null;
                }
            }
        }
        return vid;
    }
    /**
     * Uses the same fallback order as getSelectedCategoryId. The third branch tests
     * selectedCategoryId but returns selectedCategoryName; the click listener always sets the two
     * together.
     */
    public String getSelectedCategoryName(){
        String vid = mAdapter.getSelectedItemId();
        return vid!=null?
                mAdapter.getSelectedItemName(): mAdapter.getSelectedHeaderId()!=null?
                mAdapter.getSelectedHeaderName():selectedCategoryId!=null?selectedCategoryName:
                null;
    }
    private class CategoryListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles convertView with a holder kept in its tag, and applies the same selected
         * styling as refreshSelectedIndex so rebinding and in-place refresh look alike.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_category, null);
                holder = new CategoryHolder();
                convertView.setTag(holder);
                holder.txt_category = (TextView) convertView.findViewById(R.id.txt_category);
            } else  {
                holder = (CategoryHolder) convertView.getTag();
            }
            convertView.setOnClickListener(onCategoryClick);
            CategoryBean bean = categories.get(position);
            holder.txt_category.setText(bean.name);
            holder.txt_category.setSelected(position == selectedIndex);
            if (position == selectedIndex) {
                holder.txt_category.setTextColor(getContext().getResources().getColor(R.color.orangered));
            } else {
                holder.txt_category.setTextColor(getContext().getResources().getColor(R.color.txt_grey));
            }
            View p = (View) holder.txt_category.getParent();
            p.setSelected(position == selectedIndex);
            // The position tag is rewritten on every bind because a recycled row can now stand for
            // a different position, and the click listener reads it to find the category.
            holder.txt_category.setTag(position);

            return convertView;
        }
    }
}
