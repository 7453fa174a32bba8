/*
 * Shows the current user's orders filtered by a status tab, loading them over REST and receiving
 * every result through EventBus on the main thread. onCreate reads the starting status from the
 * intent, builds the tabs and list, and calls refreshOrder, which resets the shared Page and calls
 * queryData. The reply arrives in onEvent, which fills the adapter, switches the ViewSwitcher to
 * child 1 when orders exist or child 0 otherwise, and caches the raw JSON per user and status.
 * Receive and cancel clicks also arrive as events; each posts a request behind a modal mask and
 * refreshes the list on success. The activity is registered with EventBus from onCreate until
 * onDestroy, and only in that window can results reach it.
 */
package com.hh.welfares;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.adapter.OrderListAdapter;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.OrderBean;
import com.hh.welfares.utils.ShopDataWriter;
import com.hh.welfares.widget.CustomSwipeRefreshLayout;
import com.dorlaria.beans.Page;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名：订单列表
 *
 */

public class OrderListActivity extends AppCompatActivity implements CustomSwipeRefreshLayout.IScrollupStateProvider {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private CustomSwipeRefreshLayout refresh_layout;
    private PublicDialog dlg;
    private OrderListAdapter adapter;
    private int currentCartItem;

    /**
     * Last list parsed from a query reply; each reply replaces it rather than appending to it.
     */
    private List<OrderBean> orders;
    private ViewSwitcher switcher;
    private View item_all;
    private View item_pay;
    private View item_delivery;
    private View item_receipt;
    private View item_complete;
    protected View maskView;
    protected Dialog dlgLoadingMask;
    /**
     * Status code matching the tab tags "0" to "4", where "0" is the all-orders tab; it is sent as
     * order_status and is part of the cache file name.
     */
    private String state;
    /**
     * Paging state shared by restPage, queryData and onEvent; pageNum counts from zero here and is
     * sent as pageNum + 1.
     */
    private Page page;
    /**
     * Creates the Page lazily and rewinds it to the first page of 20, so the next queryData asks
     * for page=1&perpage=20.
     */
    private void restPage() {
        if(page==null){
            page=new Page();
        }
        page.setBegin(0);
        page.setLength(20);
        page.setPageNum(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check keeps a second onCreate on the same instance from registering twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        state = getIntent().getStringExtra("state");
        // Without a "state" extra the screen opens on the all-orders tab.
        if (state == null) {
            state = "0";
        }
        setContentView(R.layout.activity_order_list);
        bindViews();
        initViews();
        // Shows the spinner before the first load; onEvent turns it off when any event arrives.
        refresh_layout.setRefreshing(true);
        refreshOrder();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refresh_layout = (CustomSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        // Lets the custom layout ask allowScrollUp before it starts a pull-to-refresh.
        refresh_layout.setScrollupStateProvider(this);
        //框架变换
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        //tab
        item_all = findViewById(R.id.item_all);
        item_pay = findViewById(R.id.item_pay);
        item_delivery = findViewById(R.id.item_delivery);
        item_receipt = findViewById(R.id.item_receipt);
        item_complete = findViewById(R.id.item_complete);
    }

    // 页面View初始化
    @SuppressWarnings("deprecation")
    private void initViews() {
        setTitle("");
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
        toolbar.setNavigationIcon((getResources().getDrawable(R.drawable.ic_back_button)));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentPage();
            }
        });
        //工具条item布局
        TextView txt = (TextView) item_all.findViewById(R.id.tv_tab_bottom);
        txt.setText("所有");
        txt.setTextColor(getResources().getColor(R.color.txt_grey));
        ((ImageView) item_all.findViewById(R.id.iv_tab_bottom)).setImageResource(R.drawable.ic_order_all_selector);
        item_all.setTag(null);
        item_all.setOnClickListener(onStateClick);
        // This tag overwrites the null set just above; onStateClick reads it as the status code
        // and would also map a null tag to "0".
        item_all.setTag("0");


        TextView txt1 = (TextView) item_pay.findViewById(R.id.tv_tab_bottom);
        txt1.setText("待付款");
        txt1.setTextColor(getResources().getColor(R.color.txt_grey));
        ((ImageView) item_pay.findViewById(R.id.iv_tab_bottom)).setImageResource(R.drawable.ic_order_pay_selector);
        item_pay.setTag("1");
        item_pay.setOnClickListener(onStateClick);

        TextView txt2 = (TextView) item_delivery.findViewById(R.id.tv_tab_bottom);
        txt2.setText("待发货");
        txt2.setTextColor(getResources().getColor(R.color.txt_grey));
        ((ImageView) item_delivery.findViewById(R.id.iv_tab_bottom)).setImageResource(R.drawable.ic_order_pending_selector);
        item_delivery.setTag("2");
        item_delivery.setOnClickListener(onStateClick);

        TextView txt3 = (TextView) item_receipt.findViewById(R.id.tv_tab_bottom);
        txt3.setText("待收货");
        txt3.setTextColor(getResources().getColor(R.color.txt_grey));
        ((ImageView) item_receipt.findViewById(R.id.iv_tab_bottom)).setImageResource(R.drawable.ic_order_delivery_selector);
        item_receipt.setTag("3");
        item_receipt.setOnClickListener(onStateClick);

        TextView txt4 = (TextView) item_complete.findViewById(R.id.tv_tab_bottom);
        txt4.setText("已完成");
        txt4.setTextColor(getResources().getColor(R.color.txt_grey));
        ((ImageView) item_complete.findViewById(R.id.iv_tab_bottom)).setImageResource(R.drawable.ic_order_complete_selector);
        item_complete.setTag("4");
        item_complete.setOnClickListener(onStateClick);

        refresh_layout.setOnRefreshListener(onRefresh);

        adapter = new OrderListAdapter(getLayoutInflater());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Highlights the tab that matches the status taken from the intent.
        setTabSelected();

        // Slide animations used whenever the switcher changes between its children.
        slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        switcher.setInAnimation(slide_in_left);
        switcher.setOutAnimation(slide_out_right);
        // Child 0 stays shown until a query reply with orders switches to child 1.
        switcher.setDisplayedChild(0);
    }

    /**
     * Marks each tab selected exactly when its code equals state and colours its label
     * chinese_red, otherwise tab_title_text; for state "2" only the delivery tab is highlighted,
     * and a code outside "0" to "4" highlights none.
     */
    private void setTabSelected() {
        item_all.setSelected("0".equalsIgnoreCase(state));
        TextView txt = (TextView) item_all.findViewById(R.id.tv_tab_bottom);
        txt.setTextColor(item_all.isSelected() ? getResources().getColor(R.color.chinese_red) : getResources().getColor(R.color.tab_title_text));

        item_pay.setSelected("1".equalsIgnoreCase(state));
        TextView txt1 = (TextView) item_pay.findViewById(R.id.tv_tab_bottom);
        txt1.setTextColor(item_pay.isSelected() ? getResources().getColor(R.color.chinese_red) : getResources().getColor(R.color.tab_title_text));

        item_delivery.setSelected("2".equalsIgnoreCase(state));
        TextView txt2 = (TextView) item_delivery.findViewById(R.id.tv_tab_bottom);
        txt2.setTextColor(item_delivery.isSelected() ? getResources().getColor(R.color.chinese_red) : getResources().getColor(R.color.tab_title_text));

        item_receipt.setSelected("3".equalsIgnoreCase(state));
        TextView txt3 = (TextView) item_receipt.findViewById(R.id.tv_tab_bottom);
        txt3.setTextColor(item_receipt.isSelected() ? getResources().getColor(R.color.chinese_red) : getResources().getColor(R.color.tab_title_text));

        item_complete.setSelected("4".equalsIgnoreCase(state));
        TextView txt4 = (TextView) item_complete.findViewById(R.id.tv_tab_bottom);
        txt4.setTextColor(item_complete.isSelected() ? getResources().getColor(R.color.chinese_red) : getResources().getColor(R.color.tab_title_text));
    }

    /**
     * A pull gesture always reloads from the first page rather than fetching the next one.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshOrder();
        }
    };
    /**
     * 刷新，重新获取数据
     */
    private void refreshOrder() {
        restPage();
        queryData();
    }

    private View.OnClickListener onStateClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Tapping the tab that is already selected does nothing, so no duplicate request is
            // sent.
            String s = view.getTag() == null ? "0" : view.getTag().toString();
            if (!s.equalsIgnoreCase(state)) {
                state = s;
                switchState(state);
            }
        }
    };

    /**
     * 获取数据
     */
    private void queryData() {
        // Builds the list query; with state "1" and a fresh page the URL ends
        // ?page=1&perpage=20&order_status=1&user_id= followed by the current user id, and the
        // reply comes back to onEvent tagged REQUEST_EVENT_QUERY_ORDER_LIST1.
        StringBuffer buff = new StringBuffer();
        buff.append("https://api.shop.example/order/list");
        buff.append("?page");
        buff.append("=");
        buff.append(page.getPageNum() + 1);
        buff.append("&perpage");
        buff.append("=");
        buff.append(page.getLength());
        // onCreate never leaves state null, so order_status is omitted only if state is empty.
        if (!StringUtils.isNullOrEmpty(state)) {
            buff.append("&order_status");
            buff.append("=");
            buff.append(state);
        }
        buff.append("&user_id=");
        buff.append(ShopApp.getCurrentUserId());
        RequestUtils.rest(0, buff.toString(), null, Constants.REQUEST_EVENT_QUERY_ORDER_LIST1);
    }

    /**
     * The caller has already stored the new status in state; tabs are repainted, child 0 is shown
     * and the spinner starts before the reload so stale orders from the previous tab are hidden.
     */
    private void switchState(String st) {
        setTabSelected();

        switcher.setDisplayedChild(0);
        refresh_layout.setRefreshing(true);
        refreshOrder();
    }

    /**
     * Receives every object posted to the default bus on the main thread and routes
     * RequestCompleteEvent instances by their what code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final Object object) throws JSONException {
        // The spinner is stopped for every event, including ones this screen does not handle.
        refresh_layout.setRefreshing(false);
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            // Lets other code ask this screen to reload its list by posting this code.
            if (evt.what == Constants.REQUEST_EVENT_REFRESH_ORDERLIST) {
                refreshOrder();
            } else if (evt.what == Constants.REQUEST_EVENT_ORDER_RECEIVE_CLICK) {
                JSONObject json = (JSONObject) evt.response;
                if (json != null) {
                    orderReceive(json.getLong("order_id"));
                }
            } else if (evt.what == Constants.REQUEST_EVENT_ORDER_CANCEL_CLICK) {
                JSONObject json = (JSONObject) evt.response;
                if (json != null) {
                    orderCancel(json.getLong("order_id"));
                }
            } else if (evt.what == Constants.REQUEST_EVENT_ORDER_RECEIVE) {
                // The mask is dismissed before the outcome is checked, so it closes on both
                // success and failure.
                hideMask();
                JSONObject json = (JSONObject) evt.response;
                // Success needs a "success" key that is true; anything else shows the server's
                // "message" text.
                if (json.has("success") && json.getBoolean("success")) {
                    refreshOrder();
                    Toast.makeText(this, "确认收货成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, json.getString("message"), Toast.LENGTH_LONG).show();
                }
            } else if (evt.what == Constants.REQUEST_EVENT_ORDER_CANCEL) {
                hideMask();
                JSONObject json = (JSONObject) evt.response;
                if (json.has("success") && json.getBoolean("success")) {
                    refreshOrder();
                    Toast.makeText(this, "取消订单成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, json.getString("message"), Toast.LENGTH_LONG).show();
                }
            } else if (evt.what == Constants.REQUEST_EVENT_QUERY_ORDER_LIST1) {
                JSONObject json = (JSONObject) evt.response;
                // Only a reply containing result.order_list updates the screen; any other reply
                // leaves the current list as it is.
                if (json.has("result") && json.getJSONObject("result").has("order_list")) {
                    try {
                        String content = json.getJSONObject("result").getJSONArray("order_list")
                                .toString();
                        Gson gson = new Gson();

                        orders = gson.fromJson(content, new TypeToken<List<OrderBean>>() {
                        }.getType());
                        // pageNum advances after each parsed reply; because every query here
                        // follows restPage, the request is still for page 1.
                        page.setPageNum(page.getPageNum()+1);
                        adapter.setOrders(orders);
                        adapter.notifyDataSetChanged();
                        // A null or empty list shows child 0; otherwise child 1 with the orders is
                        // shown.
                        if (orders != null && orders.size() > 0) {
                            switcher.setDisplayedChild(1);
                        } else {
                            switcher.setDisplayedChild(0);
                        }
                        // Caches the raw order array under a name built from user id, "order" and
                        // status; user 42 on tab "3" writes 42order3.json.
                        ShopDataWriter w=new ShopDataWriter();
                        w.fileName=ShopApp.getCurrentUserId()+"order"+state+".json";
                        w.token=content;
                        w.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows the mask, then sends user id, the current user's attribute1 as token and the order id;
     * the reply returns as REQUEST_EVENT_ORDER_RECEIVE, where the mask is hidden. If building the
     * body fails, the mask is hidden here and a toast explains it.
     */
    private void orderReceive(long order_id) {
        showMask("福利汇", "确认收货中，请稍后");

        try {
            JSONObject json = new JSONObject();
            json.put("user_id", ShopApp.getCurrentUserId());
            json.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
            json.put("order_id", order_id);
            RequestUtils.rest(1, "https://api.shop.example/order/receive", json, Constants.REQUEST_EVENT_ORDER_RECEIVE);
        } catch (Exception ex) {
            ex.printStackTrace();
            hideMask();
            Toast.makeText(this, "亲，系统发生一点小问题，暂时没法确认收货", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as orderReceive against the cancel endpoint; the reply returns as
     * REQUEST_EVENT_ORDER_CANCEL.
     */
    private void orderCancel(long order_id) {
        showMask("福利汇", "取消订单中，请稍后");

        try {
            JSONObject json = new JSONObject();
            json.put("user_id", ShopApp.getCurrentUserId());
            json.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
            json.put("order_id", order_id);
            RequestUtils.rest(1, "https://api.shop.example/order/cancel", json, Constants.REQUEST_EVENT_ORDER_CANCEL);
        } catch (Exception ex) {
            ex.printStackTrace();
            hideMask();
            Toast.makeText(this, "亲，系统发生一点小问题，暂时没法取消订单", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further bus events from reaching this
        // activity as it is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Assigned in initViews and handed to the switcher there.
     */
    Animation slide_in_left;
    Animation slide_out_right;

    /**
     * 是否继续向上滚动
     **/
    @Override
    public boolean allowScrollUp() {
        // Returns true while the list is visible and can still scroll toward its top (direction
        // -1); a hidden list or one already at the top gives false.
        if (recyclerView.getVisibility() == View.VISIBLE) {
            return ViewCompat.canScrollVertically(recyclerView, -1);
        }
        return false;
    }

    private void closeCurrentPage() {
        this.finish();
    }

    /**
     * Returns at once if the mask is already showing, so a second call's title and text are not
     * applied. The dialog is created once and reused, cannot be cancelled by the user, and hides
     * its title view when title is null.
     */
    public void showMask(String title, String content) {
        if (dlgLoadingMask != null && dlgLoadingMask.isShowing()) {
            return;
        }
        if (dlgLoadingMask == null) {
            dlgLoadingMask = new Dialog(this);
            dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
            maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
            dlgLoadingMask.setContentView(maskView);
            dlgLoadingMask.setCancelable(false);
        }
        TextView tt = (TextView) maskView.findViewById(R.id.txt_title);
        tt.setText(title);
        tt.setVisibility(title == null ? View.GONE : View.VISIBLE);
        TextView tc = (TextView) maskView.findViewById(R.id.txt_content);
        tc.setText(content);
        dlgLoadingMask.show();
        // Runs after show(), once the mask view is attached to the dialog window and has parents
        // to clear.
        clearParentsBackgrounds(maskView);
    }

    /**
     * Does nothing until showMask has created the dialog.
     */
    protected void hideMask() {
        if (dlgLoadingMask != null)
            dlgLoadingMask.dismiss();
    }

    /**
     * Walks up from view, setting background resource 0 on each View ancestor and stopping at the
     * first parent that is not a View; the passed view keeps its own background.
     */
    public static void clearParentsBackgrounds(View view) {
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                view.setBackgroundResource(0);
            } else {
                view = null;
            }
        }
    }
}
