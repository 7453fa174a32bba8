/*
 * Shows the user's coupons for an order amount and hands the tapped one back to the screen that
 * opened it. onCreate starts a ShopDataReader on the per-user coupon.json cache and then asks the
 * server for the list. The server reply arrives through the EventBus subscriber, which renders it
 * through loadCoupon and stores the reply with ShopDataWriter. A tapped coupon returns as JSON in
 * the "coupon" result extra.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.adapter.CouponAdapter;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.CouponBean;
import com.hh.welfares.utils.ShopDataReader;
import com.hh.welfares.utils.ShopDataWriter;
import com.hh.welfares.utils.T;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponListActivity extends AppCompatActivity implements CouponAdapter.OnCouponHandler{
    RecyclerView recView_review = null;
    private CouponAdapter mAdapter;
    private List<CouponBean> lists = new ArrayList<CouponBean>();
    private Toolbar toolbar;
    View viewNoData;
    private CouponBean currentBean = null;
    /**
     * Stays 0 when the launching intent has no "order_amount" extra. It is concatenated as a
     * double, so 0 goes out as "0.0" and 99.5 as "99.5".
     */
    private double order_amount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_list);
        // Guarded because EventBus.register throws if this subscriber is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if(getIntent().hasExtra("order_amount")){
            order_amount=getIntent().getDoubleExtra("order_amount",order_amount);
        }

        initToolbar();
        viewNoData=findViewById(R.id.tv_nodata);
        recView_review = (RecyclerView) findViewById(R.id.recView_coupon);
        recView_review.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recView_review.setLayoutManager(layoutManager);
        mAdapter = new CouponAdapter();
        mAdapter.setCouponHandler(this);
        recView_review.setAdapter(mAdapter);
        //先读取本地数据
        ShopDataReader r = new ShopDataReader();
        r.eventType = Constants.REQUEST_EVENT_LOCAL_READER_COUPON;
        // The user id is joined straight onto the root and "coupon.json" with no separator, so
        // each user has a separate cache; user id 42 gives 42coupon.json under the root.
        r.fileName = FilePathConstants.APP_FILE_ROOT_PATH + ShopApp.getCurrentUserId() + "coupon.json";
        r.start();

        // The query is appended after the trailing "?" of the address; with no extra the tail is
        // "user_id=<id>&order_amount=0.0". The last argument is the code that returns as evt.what.
        RequestUtils.rest(0, Constants.REQUEST_USER_COUPON_LIST_DATA + "user_id=" + ShopApp.getCurrentUserId()+"&order_amount="+order_amount,
                null, Constants.REQUEST_EVENT_USER_COUPON_LIST_DATA);
    }
    /**
     * Runs on the main thread so loadCoupon can change views. It receives every posted object, so
     * it filters first by type and then by code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            if (evt.response != null) {
                try {
                    JSONObject json = (JSONObject) evt.response;
                    switch (evt.what) {
                        case Constants.REQUEST_EVENT_USER_COUPON_LIST_DATA:
                            // A reply without "result" is ignored, leaving the shown list and the
                            // cache unchanged.
                            if (json.has("result")) {
                                //显示数据并写入文件
                                loadCoupon(json);
                                // The whole reply is stored, not just the coupon array, so the
                                // cache keeps the result.offercodes shape that loadCoupon parses.
                                ShopDataWriter w = new ShopDataWriter();
                                w.fileName = ShopApp.getCurrentUserId() + "coupon.json";
                                w.token = json.toString();
                                w.start();
                            }
                            break;
                    }
                } catch (Exception e) {
                    T.showShort(this, "数据出错了");
                }
            }
        }
    }

    void loadCoupon(JSONObject json) {
        try {
            Gson gson = new Gson();
            // offercodes is read as a string and parsed by Gson into CouponBean objects. The
            // result replaces the lists field rather than adding to it.
            lists = gson.fromJson(json.getJSONObject("result").getString("offercodes"), new TypeToken<List<CouponBean>>() {
            }.getType());
            if (lists.size() > 0) {
                //有数据显示
                viewNoData.setVisibility(View.GONE);
                recView_review.setVisibility(View.VISIBLE);
                mAdapter.setData(lists);
            } else {
                //没数据显示
                viewNoData.setVisibility(View.VISIBLE);
                recView_review.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的优惠券");
        toolbar.setTitleTextColor(0xffffffff);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.hh.welfares.R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops replies that arrive after the screen closes from reaching it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void OnItemClick(CouponBean bean) {
        try {
            Gson gson = new Gson();
            // The bean goes through Gson and then through JSONObject to a string. On JSONException
            // no result is set and the screen stays open.
            JSONObject jg=new JSONObject(gson.toJson(bean));
            Intent it = new Intent();
            it.putExtra("coupon", jg.toString());
            setResult(RESULT_OK, it);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
