/*
 * Lists the reviews of one goods item in a RecyclerView. onCreateView reads goods_id, sets up the
 * list and adapter, registers the fragment on the default EventBus and, if the network is
 * available, starts a REST request tagged REQUEST_EVENT_GET_PRODUCT_REVIEWS_DATA. The reply
 * arrives on the main thread as a RequestCompleteEvent in onEvent. onEvent parses
 * result.comment_list with Gson and shows either the list or the no-data view. The subscription
 * lasts from onCreateView until onDestroy.
 */
package com.hh.welfares;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.adapter.GoodsReviewAdapter;
import com.hh.welfares.beans.ProductReviewsBean;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsReviewFragment extends GoodsFragment {

    RecyclerView recView_review = null;
    private GoodsReviewAdapter mAdapter;
    private List<ProductReviewsBean> lists = new ArrayList<>();
    View viewNoData;
    long goods_id;
    /**
     * A fragment recreated by the system goes through this constructor, and onCreateView then
     * takes goods_id from the restored arguments.
     */
    public GoodsReviewFragment(){
    }
    // goods_id goes in the arguments too, so a fragment recreated after a rotation keeps it.
    public GoodsReviewFragment(long mGoods_id){
        goods_id = mGoods_id;
        setArguments(new Bundle());
        getArguments().putLong("goods_id", mGoods_id);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        goods_id = getArguments().getLong("goods_id");
        View view = inflater.inflate(R.layout.fragment_goods_review, null);
        viewNoData=view.findViewById(R.id.tv_nodata);
        recView_review = (RecyclerView) view.findViewById(R.id.recView_review);
        // Adapter changes do not resize the RecyclerView itself, so layout passes can skip
        // measuring it.
        recView_review.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recView_review.setLayoutManager(layoutManager);


        // set adapter
        mAdapter = new GoodsReviewAdapter(inflater);
        recView_review.setAdapter(mAdapter);

        // onCreateView can run more than once for the same instance, and EventBus throws if a
        // subscriber registers twice, hence the check.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Without a network connection no request is made, so onEvent never runs and both views
        // keep their layout state.
        if(!NetworkUtils.checkNet(getActivity())){
            Toast.makeText(getActivity(), "亲，网络不给力哦", Toast.LENGTH_LONG).show();
        }else {
            // request 3005 loads all comments of the goods
            RequestUtils.rest(0,"http://api.goodsmall.example/product/comment/?goods_id="+goods_id,null,Constants.REQUEST_EVENT_GET_PRODUCT_REVIEWS_DATA);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView, so events stop reaching the fragment once
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent)obj;
            if (evt.response != null && evt.what==Constants.REQUEST_EVENT_GET_PRODUCT_REVIEWS_DATA) {
                try {
                    JSONObject json = (JSONObject) evt.response;
                    if (json.has("result")) {
                        System.out.print(evt.response);
                        Gson gson = new Gson();

                        // getString returns the comment_list value's text form, so a JSON array
                        // works here, and Gson turns that text into the bean list. A missing key
                        // throws JSONException, which is caught below and leaves the views
                        // unchanged.
                        lists = gson.fromJson(json.getJSONObject("result").getString("comment_list"), new TypeToken<List<ProductReviewsBean>>() {
                        }.getType());

                        //判断数据是否为空
                        if (lists.size() > 0) {
                            viewNoData.setVisibility(View.GONE);
                            recView_review.setVisibility(View.VISIBLE);
                            // The adapter gets only a non-empty list. An empty reply hides the
                            // list and shows the no-data view without clearing the adapter.
                            mAdapter.setData(lists);
                        } else {
                            viewNoData.setVisibility(View.VISIBLE);
                            recView_review.setVisibility(View.GONE);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadData() {
        lists = new ArrayList<>();
        for (int i=0 ;i<10; i++){
            ProductReviewsBean item = new ProductReviewsBean();
            item.name= i +"标题";
            lists.add(item);
        }
        mAdapter.setData(lists);
    }
}
