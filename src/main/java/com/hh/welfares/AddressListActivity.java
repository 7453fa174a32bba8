/*
 * Shows the signed-in user's delivery addresses and keeps the list in step with the server.
 * onCreate starts two loads at once: a read of a per-user cached JSON file and a network list
 * request. Both results arrive as EventBus events on the main thread, where loadAddress replaces
 * the whole list, so whichever arrives last is what is shown. Row actions from the adapter either
 * send delete or set-default requests, whose replies are matched by event code in onEvent, or open
 * the edit screen, or return the chosen address to the caller. Delete and set-default replies rely
 * on currentBean, which is set just before each request is sent.
 */
package com.hh.welfares;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.adapter.AddressAdapter;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.AddressBean;
import com.hh.welfares.utils.ShopDataLoadCompleteEvent;
import com.hh.welfares.utils.ShopDataReader;
import com.hh.welfares.utils.ShopDataWriter;
import com.hh.welfares.utils.T;
import com.dorlaria.beans.gen.MpUsers;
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

public class AddressListActivity extends AppCompatActivity implements AddressAdapter.OnAddressHandler {

    /**
     * Shown in place of the recycler view when there are no addresses; every path that fills the
     * list toggles both views, so only one of them is visible.
     */
    View viewNoData;
    RecyclerView recView_review = null;
    private AddressAdapter mAdapter;
    /**
     * loadAddress replaces this whole list, while the add, delete, default and update replies
     * change it in place and then tell the adapter.
     */
    private List<AddressBean> lists = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * showType is passed unchanged to the AddressAdapter constructor; region_type goes into the
     * list request and is forwarded to the add screen.
     */
    private int showType = 0;
    private int region_type = 0;
    /**
     * Holds the address from the latest delete or set-default click. Only one pending action is
     * tracked, so a second click before the first reply changes which row that reply is applied
     * to.
     */
    private AddressBean currentBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        // EventBus throws when the same subscriber registers twice, hence the guard; the matching
        // unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Each extra is read only when present, so a missing one leaves the field at 0.
        if (getIntent().hasExtra("showType")) {
            showType = getIntent().getIntExtra("showType", showType);
        }
        if (getIntent().hasExtra("region_type")) {
            region_type = getIntent().getIntExtra("region_type", region_type);
        }

        initToolbar();
        viewNoData = findViewById(R.id.tv_nodata);
        recView_review = (RecyclerView) findViewById(R.id.recView_address);
        recView_review.setHasFixedSize(true);
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        recView_review.setLayoutManager(lm);
        // The adapter starts empty and gets its rows through setData once one of the two loads
        // arrives.
        mAdapter = new AddressAdapter(showType);
        // Routes row clicks to OnDefaultClick, OnEditClick, OnDeleteClick and OnItemClick below.
        mAdapter.setAddressHandler(this);
        recView_review.setAdapter(mAdapter);


        findViewById(R.id.bt_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(AddressListActivity.this, AddressInfoActivity.class);
                // edittype 0 opens AddressInfoActivity for a new address, while OnEditClick sends
                // 1 with the existing fields.
                it.putExtra("edittype", 0);
                // Forwarded only when non-zero, so the add screen keeps its own default otherwise.
                if (region_type != 0)
                    it.putExtra("region_type", region_type);
                startActivity(it);
            }
        });
        // Reads the cached file under the app root named by user id plus address.json; the text
        // comes back as a ShopDataLoadCompleteEvent tagged REQUEST_EVENT_LOCAL_READER_ADDRESS.
        ShopDataReader r = new ShopDataReader();
        r.eventType = Constants.REQUEST_EVENT_LOCAL_READER_ADDRESS;
        r.fileName = FilePathConstants.APP_FILE_ROOT_PATH + ShopApp.getCurrentUserId() + "address.json";
        r.start();

        // Sends user id, the token held in attribute1 and region_type in the query; the reply
        // arrives as a RequestCompleteEvent tagged REQUEST_EVENT_USER_ADDRESS_LIST_DATA.
        RequestUtils.rest(0, "https://api.shop.example/address/list?" +
                "user_id=" + ShopApp.getCurrentUserId() + "&token=" + ShopApp.getInstance().getCurrentUser().attribute1 +
                "&region_type=" + region_type, null, Constants.REQUEST_EVENT_USER_ADDRESS_LIST_DATA);
    }

    /**
     * MAIN thread mode lets the handler touch views directly; this one Object subscriber receives
     * every posted event and filters first by class, then by the what code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            // A null response is ignored without any message.
            if (evt.response != null) {
                try {
                    // Any non-JSONObject response throws ClassCastException, which the catch below
                    // turns into the generic error toast.
                    JSONObject json = ((JSONObject) evt.response);
                    if (evt.what == Constants.REQUEST_EVENT_USER_ADDRESS_LIST_DATA) {
                        // Only replies carrying result are shown and cached; the raw JSON is saved
                        // whole, so the local read path can parse the same shape through
                        // loadAddress.
                        if (json.has("result")) {
                            loadAddress(json);

                            // Started after loadAddress, so if loadAddress throws anything other
                            // than JSONException, nothing is cached and control jumps to the
                            // catch.
                            ShopDataWriter w = new ShopDataWriter();
                            w.fileName = ShopApp.getCurrentUserId() + "address.json";
                            w.token = json.toString();
                            w.start();
                        }
                    } else if (evt.what == Constants.REQUEST_EVENT_USER_ADDRESS_ADD_DATA) {
                        if (json.getBoolean("success")) {
                            T.showShort(this, "添加地址成功");
                            Gson gson = new Gson();
                            // The new address arrives as a JSON string at result.address and is
                            // appended to the end of the list.
                            AddressBean address = gson.fromJson(json.getJSONObject("result").getString("address"), AddressBean.class);
                            lists.add(address);
                            if (lists.size() > 0) {
                                viewNoData.setVisibility(View.GONE);
                                recView_review.setVisibility(View.VISIBLE);

                                mAdapter.setData(lists);
                            } else {
                                viewNoData.setVisibility(View.VISIBLE);
                                recView_review.setVisibility(View.GONE);
                            }
                        } else {
                            T.showShort(this, "添加地址失败");
                        }
                    } else if (evt.what == Constants.REQUEST_EVENT_DELETE_ADDRESS_DATA) {
                        if (json.getBoolean("success")) {
                            T.showShort(this, "删除地址成功");
                            // Removes only the first row whose id equals currentBean's and stops;
                            // if no row matches, currentBean stays set.
                            for (int j = 0; j < lists.size(); j++) {
                                if (currentBean.address_id == lists.get(j).address_id) {
                                    lists.remove(j);
                                    mAdapter.notifyDataSetChanged();
                                    currentBean = null;
                                    break;
                                }
                            }
                        } else {
                            T.showShort(this, "删除地址失败");
                        }
                    } else if (evt.what == Constants.REQUEST_EVENT_SET_DEFAULT_ADDRESS_DATA) {
                        if (json.getBoolean("success")) {
                            T.showShort(this, "设置默认地址成功");
                            // Every row is rewritten, so after success only the matching row has
                            // is_default 1. For example, rows with ids 5, 7, 9 and currentBean id
                            // 7 end as 0, 1, 0.
                            for (int j = 0; j < lists.size(); j++) {
                                if (currentBean.address_id == lists.get(j).address_id) {
                                    lists.get(j).is_default = 1;
                                } else {
                                    lists.get(j).is_default = 0;
                                }
                            }
                            currentBean = null;
                            mAdapter.notifyDataSetChanged();
                        } else {
                            T.showShort(this, "设置默认地址失败");
                        }
                    } else if (evt.what == Constants.REQUEST_EVENT_UPDATE_LIST_ADDRESS_DATA) {
                        // This branch checks no success flag; it parses result.address directly
                        // and replaces every row with the same id, notifying the adapter per
                        // match.
                        Gson gson = new Gson();
                        AddressBean item = gson.fromJson(json.getJSONObject("result").getString("address"), AddressBean.class);
                        for (int j = 0; j < lists.size(); j++) {
                            if (item.address_id == lists.get(j).address_id) {
                                lists.set(j, item);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any failure in any branch, including a missing success key or result object,
                    // lands here; changes already made to the list before the failure stay in
                    // place.
                    T.showShort(this, "数据出错了");
                }
            }
        } else if (obj instanceof ShopDataLoadCompleteEvent) {
            ShopDataLoadCompleteEvent evt = (ShopDataLoadCompleteEvent) obj;
            if (evt.what == Constants.REQUEST_EVENT_LOCAL_READER_ADDRESS) {
                try {
                    // The payload is the cached file text; a parse failure is only logged and the
                    // screen keeps whatever it already shows.
                    JSONObject json = new JSONObject(evt.payload);
                    loadAddress(json);
                    System.out.print(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Parses result.address_list, itself a JSON string, into a new list that replaces lists. Only
     * JSONException is caught here; other parse errors propagate to the caller's catch.
     */
    void loadAddress(JSONObject json) {
        try {
            Gson gson = new Gson();
            lists = gson.fromJson(json.getJSONObject("result").getString("address_list"), new TypeToken<List<AddressBean>>() {
            }.getType());
            // On an empty list the adapter is not updated, so it keeps its old rows, but the
            // recycler view is hidden behind the no-data view.
            if (lists.size() > 0) {
                viewNoData.setVisibility(View.GONE);
                recView_review.setVisibility(View.VISIBLE);
                mAdapter.setData(lists);
            } else {
                viewNoData.setVisibility(View.VISIBLE);
                recView_review.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("收货地址管理");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressListActivity.this.finish();
            }
        });
        // This second call replaces the icon set a few lines above, so ic_back_button is the one
        // shown.
        toolbar
                .setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        // setStatusBarColor exists from API 21. The translucent flag must be cleared and system
        // bar backgrounds enabled, or the color has no effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }

    @Override
    public void onDestroy() {
        // Stops the bus delivering events to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void OnDefaultClick(AddressBean address) {
        try {
            // Remembered so the set-default reply in onEvent knows which row to mark.
            currentBean = address;
            MpUsers user = ShopApp.getInstance().getCurrentUser();
            // Resends every field of the address together with is_default 1. A JSONException is
            // only logged, and then no request is sent.
            JSONObject params = new JSONObject();
            params.put("region_type", address.region_type);
            params.put("user_id", user.userId);
            params.put("token", user.attribute1);
            params.put("consignee", address.consignee);
            params.put("address", address.address);
            params.put("telephone", address.telephone);
            params.put("mobile", address.mobile);
            params.put("province_id", address.province_id);
            params.put("city_id", address.city_id);
            params.put("district_id", address.district_id);
            params.put("town_id", address.town_id);
            params.put("address_id", address.address_id);
            params.put("is_default", 1);
            RequestUtils.rest(1, "https://api.shop.example/address/update", params, Constants.REQUEST_EVENT_SET_DEFAULT_ADDRESS_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnEditClick(AddressBean address) {
        Intent it = new Intent(this, AddressInfoActivity.class);
        // edittype 1 opens the edit mode of AddressInfoActivity, pre-filled from this address.
        it.putExtra("edittype", 1);
        it.putExtra("address_id", address.address_id);
        it.putExtra("consignee", address.consignee);
        it.putExtra("address", address.address);
        // Joins the four region names with no separator, skipping null or empty ones. For example,
        // province "P", city null, district "D" and town "" give "PD".
        it.putExtra("region", (TextUtils.isEmpty(address.province_name) ? "" : address.province_name) +
                (TextUtils.isEmpty(address.city_name) ? "" : address.city_name) +
                (TextUtils.isEmpty(address.district_name) ? "" : address.district_name) +
                (TextUtils.isEmpty(address.town_name) ? "" : address.town_name));

        it.putExtra("mobile", address.mobile);
        it.putExtra("telephone", address.telephone);

        it.putExtra("province_id", address.province_id);
        it.putExtra("city_id", address.city_id);
        it.putExtra("district_id", address.district_id);
        it.putExtra("town_id", address.town_id);

        it.putExtra("region_type", address.region_type);
        it.putExtra("address_id", address.address_id);
        it.putExtra("province_name", address.province_name);
        it.putExtra("city_name", address.city_name);
        it.putExtra("district_name", address.district_name);
        it.putExtra("town_name", address.town_name);
        it.putExtra("is_default", address.is_default);
        startActivity(it);
    }

    @Override
    public void OnDeleteClick(AddressBean address) {
        try {
            // Remembered so the delete reply can find and remove the matching row.
            currentBean = address;
            MpUsers user = ShopApp.getInstance().getCurrentUser();
            JSONObject params = new JSONObject();
            // Only the id, user id and token are sent; the reply is tagged
            // REQUEST_EVENT_DELETE_ADDRESS_DATA.
            params.put("address_id", address.address_id);
            params.put("user_id", user.userId);
            params.put("token", user.attribute1);
            RequestUtils.rest(1, "https://api.shop.example/address/delete", params, Constants.REQUEST_EVENT_DELETE_ADDRESS_DATA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void OnItemClick(AddressBean bean) {
        // Returns the chosen address to the caller as a JSON string in the address extra with
        // RESULT_OK and closes. If the JSONObject round trip throws, the error is only logged and
        // the screen stays open.
        try {
            Gson gson = new Gson();
            JSONObject jg = new JSONObject(gson.toJson(bean));
            Intent it = new Intent();
            it.putExtra("address", jg.toString());
            setResult(RESULT_OK, it);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
