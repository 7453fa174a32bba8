/*
 * Shows the home page as a three-column grid of billboard items with an embedded gallery adapter,
 * filled from two sources: a cached JSON file read in the background and a network request.
 * onCreateView builds the view and adapters once and reuses them when the view is recreated, and
 * it calls loadData only while no billboard is held. Results arrive through onEvent on the main
 * thread. The network response replaces the model and is written back to the cache, while the
 * cached copy is applied only if no data is there yet. A second request fetches an ad payload and
 * opens it in AdPageActivity.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.hh.welfares.adapter.BillboardAdapter;
import com.hh.welfares.adapter.GalleryAdapter;
import com.hh.welfares.beans.BulletBean;
import com.hh.welfares.beans.GalleryBean;
import com.hh.welfares.utils.ShopDataLoadCompleteEvent;
import com.hh.welfares.utils.ShopDataReader;
import com.hh.welfares.utils.ShopDataWriter;
import com.hh.welfares.utils.ShopLinkParser;
import com.hh.welfares.utils.ShopParameterParse;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页
 *
 */
public class HomeFragment extends PortalFragment {

    /**
     * Adapter for the grid, built once in onCreateView and kept for the life of the fragment, so a
     * recreated view keeps its data.
     */
    private BillboardAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private GalleryAdapter adAdapter;
    /**
     * Current home model, parsed from either the cache or the network. It is null until one of
     * them arrives, and it decides whether loadData runs again.
     */
    private BulletBean billboard;
    /**
     * Inflated once and reused; onCreateView detaches it from any previous parent before returning
     * it.
     */
    private View fragmentView;

    public Handler mHandler = new Handler();

    Runnable mRunning = new Runnable() {
        @Override
        public void run() {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Guarded because onCreateView can run again for the same instance while it is still
        // registered, and registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The gallery adapter and recycler view are created with the view, so they exist before
        // mAdapter below needs them.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_home_page, null);
            adAdapter = new GalleryAdapter();
            adAdapter.setContext(getContext());
            adAdapter.setOnCoverClick(new GalleryAdapter.OnCoverClick() {
                @Override
                public void onCoverClick(ImageView image, int coverIndex, GalleryBean data) {
                    // Clicking a gallery cover navigates using the clicked item's link data.
                    ShopLinkParser.toActivity(data, getContext(), false);
                }
            });
            mRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.recyclerView);
        }

        if (mAdapter == null) {
            mAdapter = new BillboardAdapter(inflater);

            mAdapter.setPgAdapter(adAdapter);

            // Three columns; the span lookup asks mAdapter how many of the three each position
            // takes.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            layoutManager.setSpanSizeLookup(new BillboardAdapter.BillboardColSpanLookup(mAdapter, layoutManager));

            mRecyclerView.setLayoutManager(layoutManager);

            mRecyclerView.setAdapter(mAdapter);
        }
        // Reloads only when there is no model or its bullet list is empty, so a recreated view
        // that already has data shows it without a new request.
        if (billboard != null && billboard.bullet != null && billboard.bullet.size() != 0) {
        } else {
            loadData();
        }

        // The cached view may still be attached to the old container. It must be removed first, or
        // adding it to a new parent would throw.
        if (fragmentView.getParent() != null) {
            ((ViewGroup) fragmentView.getParent()).removeView(fragmentView);
        }
        return fragmentView;
    }

    /**
     * Starts the cache read and two requests without waiting. Each one finishes later by posting
     * an event that onEvent matches by its event type or request code.
     */
    private void loadData() {
        ShopDataReader shopDataReader = new ShopDataReader();
        shopDataReader.eventType = Constants.REQUEST_EVENT_LOCAL_READER_HOME;
        shopDataReader.fileName = FilePathConstants.APP_FILE_ROOT_PATH + "home.json";
        shopDataReader.start();

        // Both requests pass 0 and null params. Each result returns as a RequestCompleteEvent
        // whose what is the last argument.
        RequestUtils.rest(0, "http://api.welfare-shop.example/homepage/get", null, Constants.REQUEST_EVENT_HOME_DATA);
        RequestUtils.rest(0, "http://api.welfare-shop.example/activity/get?name=android", null, Constants.REQUEST_EVENT_GET_HOMEAD_DATA);

    }

    @Override
    public void onDestroy() {
        // Drops the context held by the gallery adapter, then stops receiving events so no
        // callback reaches a destroyed fragment.
        adAdapter.setContext(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Opens PromotionActivity only for linkType 1; other types do nothing. The urlParams extra,
     * and specialName with it, is added only when combineUrlParams returns non-null. For example,
     * parameters holding special_name give both extras.
     */
    private void showPromotion(GalleryBean gallery) {
        if (gallery.linkType == 1) {
            Intent value = new Intent();
            value.setClass(getActivity(), PromotionActivity.class);
            value.putExtra("showSearch", true);
            String param = ShopParameterParse.combineUrlParams(gallery.parameter);
            if (param != null) {
                value.putExtra("urlParams", param);
                if (gallery.parameter != null && gallery.parameter.containsKey("special_name")) {
                    String sname = gallery.parameter.get("special_name");
                    value.putExtra("specialName", sname);
                }
            }

            startActivity(value);
        }
    }

    /**
     * Delivered on the main thread, so it can change the adapters directly. Responses with a null
     * body are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if (event instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) event;
            if (evt.response != null) {
                if (evt.what == Constants.REQUEST_EVENT_HOME_DATA) {

                    // Assumes the body is a JSONObject. The result object is kept as a string so
                    // the same text can be both parsed and cached.
                    JSONObject json = (JSONObject) evt.response;
                    if (json.has("result")) {
                        try {
                            String token = json.getJSONObject("result").toString();
                            Gson gson = new Gson();
                            // The network model always replaces the current one, even if the
                            // cached copy was applied first.
                            billboard = gson.fromJson(token, BulletBean.class);
                            mAdapter.setBillboard(billboard);
                            adAdapter.setGallery(billboard.gallery);

                            // The gallery adapter is set again after its data changes, then the
                            // whole grid is redrawn.
                            mAdapter.setPgAdapter(adAdapter);
                            mAdapter.notifyDataSetChanged();

                            // Saves the raw result text in the background as home.json.
                            ShopDataWriter shopDataWriter = new ShopDataWriter();
                            shopDataWriter.fileName = "home.json";
                            shopDataWriter.token = token;
                            shopDataWriter.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (evt.what == Constants.REQUEST_EVENT_GET_HOMEAD_DATA) {
                    mHandler.postDelayed(mRunning, 3000);
                    JSONObject json = (JSONObject) evt.response;
                    if (json.has("result")) {
                        try {
                            // The ad result is passed on as a raw string under "data".
                            // AdPageActivity opens whenever the response has a result key.
                            Intent it = new Intent(getActivity(), AdPageActivity.class);
                            it.putExtra("data", json.getString("result"));
                            getActivity().startActivity(it);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (event instanceof ShopDataLoadCompleteEvent) {
            ShopDataLoadCompleteEvent evt = (ShopDataLoadCompleteEvent) event;

            // The cached copy is applied only while no model is held, so a network reply that
            // arrived first is never overwritten by cached data.
            if (evt.what == Constants.REQUEST_EVENT_LOCAL_READER_HOME && billboard == null) {
                Gson gson = new Gson();
                billboard = gson.fromJson(evt.payload, BulletBean.class);
                mAdapter.setBillboard(billboard);
                adAdapter.setGallery(billboard.gallery);

                mAdapter.setPgAdapter(adAdapter);

                mAdapter.notifyDataSetChanged();
            }


        }
    }
}
