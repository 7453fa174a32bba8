/*
 * Shows an existing unpaid order and lets the user settle it with a coupon, account balance,
 * Alipay or WeChat Pay. On create it requests the user's address list and the order detail through
 * RequestUtils. Each reply arrives as an EventBus event in onEvent on the main thread, and
 * evt.what picks the branch. Paying first posts the chosen discount, balance and method to the
 * update-payment endpoint. If the returned order still has an amount due, a worker thread fetches
 * a signature and starts the chosen provider; provider results trigger a pay-notify request whose
 * reply closes the screen. The order, coupon, balance and password fields carry state between
 * these asynchronous steps, so order must be loaded before any payment action.
 */
package com.hh.welfares;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.AddressBean;
import com.hh.welfares.beans.CouponBean;
import com.hh.welfares.beans.OrderBean;
import com.hh.welfares.beans.OrderItemBean;
import com.hh.welfares.pay.PaySuccessEvent;
import com.hh.welfares.pay.ali.AliPayUtils;
import com.hh.welfares.pay.wx.WxPayUtils;
import com.hh.welfares.utils.CustomerToast;
import com.hh.welfares.utils.ImageLoadUtils;
import com.hh.welfares.utils.ShopDataWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlaria.app.BaseApp;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUnpayActivity extends AppCompatActivity{

    /**
     * Filled from the order-detail reply and replaced by the update-payment reply. Most handlers
     * dereference it, so it must be non-null before pay, coupon or remark clicks are handled.
     */
    private OrderBean order;
    /**
     * Set only from the text-input result and shown in txt_message; it is never sent with
     * updatePayment.
     */
    private String remark;
    /**
     * Passed in by the caller through the "order_sn" intent extra and used only to build the
     * order-detail request URL.
     */
    private String order_sn;

    /**
     * Balance the user chose to spend, set from the BalancePayActivity result. 0 means no balance,
     * and updatePayment sends check_balance and pay_password only while this is positive.
     */
    private double balanceAmount;
    /**
     * Paired with balanceAmount: both are set together on a non-empty password result and cleared
     * together otherwise.
     */
    private String payPassword;
    /**
     * Coupon picked in CouponListActivity. Its amount field is computed locally in
     * onActivityResult before updatePayment or pickupYuE subtract it.
     */
    private CouponBean selectedCoupon;
    /**
     * Written by bindAddress every time it runs, including with null.
     */
    private AddressBean selectedAddress;
    /**
     * Parsed from the address-list reply; initOrderAddress and parseDefaultAddress read it.
     */
    private List<AddressBean> addresses;

    ////////////////////////[START]购买商品相关/////////////////////////////////////
    private Toolbar toolbar;
    private LinearLayout lyt_order_items;
    private TextView tv_buy;
    private TextView txt_total_count;
    /**
     * Hidden in initViews, although it keeps its space because INVISIBLE is used rather than GONE.
     */
    private View lyt_amount;
    ////////////////////////[END]购买商品相关//////////////////////////////////////

    ////////////////////[START]地址相关///////////////////////////////////////////
    private TextView txt_address_user;
    private LinearLayout lyt_address;
    /**
     * Detail row with phone and default badge; bindAddress hides it when there is no address, and
     * bindData shows it again.
     */
    private LinearLayout lyt_address1;
    private TextView txt_address_tel;
    /**
     * Visible only when the bound address has is_default equal to 1.
     */
    private TextView txt_address_default;
    private TextView txt_address_name;
    private TextView txt_message;

    /**
     * The selected state of these images is the payment choice itself. updatePayment reads
     * isSelected on the Alipay and WeChat ones, and their row listeners keep those two mutually
     * exclusive.
     */
    private ImageView img_select_wx;
    private ImageView img_select_ali;
    /**
     * Selected only after BalancePayActivity returns a non-empty password.
     */
    private ImageView img_select_yue;
    private ImageView img_select_offer;

    private View lyt_pay_wx;
    private View lyt_pay_ali;
    private View lyt_pay_yue;
    private View lyt_pay_offer;

    /**
     * Shows the discount: the order's own offer_fee when positive, otherwise the chosen coupon's
     * computed amount.
     */
    private TextView tv_pay_offer;
    /**
     * Shows the balance amount returned with the pay password.
     */
    private TextView tv_pay_yue;

    ///////////////////////[END]地址相关//////////////////////////////////////////

    private IWXAPI api = WXAPIFactory.createWXAPI(this, null);
    /**
     * Signed WeChat prepay parameters. The wxPay worker thread writes them, and onEvent reads them
     * on the main thread after the handler posts its success event.
     */
    private JSONObject jo_weixin_sign = null;
    /**
     * Signature text from the Alipay signing endpoint, written and used on the aliPay worker
     * thread.
     */
    private String ali_sign = null;

    /**
     * Loading dialog, created lazily by showMask and reused for every later request.
     */
    protected Dialog dlgLoadingMask;
    protected View maskView;
    /**
     * Formats money with exactly two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
     */
    DecimalFormat df = new DecimalFormat("######0.00");


    /**
     * Created while the activity is constructed, so it is bound to the main looper. The worker
     * threads in wxPay and aliPay use it to get back onto the UI thread.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg)
        {
            // 1 means the WeChat signature was fetched and -1 means a worker failed; any other
            // value is ignored.
            int result = msg.getData().getInt("result");

            // On failure, post a PaySuccessEvent whose extras carry resultStatus "4000" so payment
            // listeners see a failed outcome, then close the screen.
            if(result == -1){
                CustomerToast.makeText(OrderUnpayActivity.this, "亲，系统发生一点小问题，暂时没法提交订单", Toast.LENGTH_LONG);
                PaySuccessEvent p = new PaySuccessEvent();
                p.extras = new HashMap<>();
                p.extras.put("resultStatus", "4000");
                EventBus.getDefault().post(p);
                finish();
            }else if(result == 1){
                RequestCompleteEvent evt = new RequestCompleteEvent();
                evt.what = Constants.REQUEST_EVENT_NEWORDER_BYWEIXIN_DATA;
                EventBus.getDefault().post(evt);
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be supplied by the caller; loadData places it directly in the fetch URL.
        order_sn = getIntent().getStringExtra("order_sn");
        // The reply comes back as an EventBus event, and only events posted after the registration
        // below can reach onEvent.
        queryUserAddress(Constants.REQUEST_EVENT_FETCH_ORDER_ADDRESS);

        // EventBus throws when the same subscriber registers twice, hence the guard.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Must come before bindViews, because findViewById only finds views once the layout is
        // set.
        setContentView(R.layout.activity_new_order);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, WxPayUtils.APP_ID);
        api.registerApp(WxPayUtils.APP_ID);
        bindViews();
        initViews();
        // Shows the loading mask and requests the order detail; bindData runs when that reply
        // arrives.
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Stops a finished activity from receiving later request or payment events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bindViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.lyt_order_items = (LinearLayout) findViewById(R.id.lyt_order_items);
        this.tv_buy = (TextView) findViewById(R.id.tv_buy);
        this.txt_total_count = (TextView) findViewById(R.id.txt_total_count);
        this.lyt_amount = findViewById(R.id.lyt_amount);

        this.txt_address_user = (TextView) findViewById(R.id.txt_address_user);
        this.lyt_address = (LinearLayout) findViewById(R.id.lyt_address);
        this.lyt_address1 = (LinearLayout) findViewById(R.id.lyt_address1);
        this.txt_address_tel = (TextView) findViewById(R.id.txt_address_tel);
        this.txt_address_default = (TextView) findViewById(R.id.txt_address_default);
        // Hidden until bindAddress finds a default address.
        this.txt_address_default.setVisibility(View.GONE);
        this.txt_address_name = (TextView) findViewById(R.id.txt_address_name);
        this.txt_message = (TextView) findViewById(R.id.txt_message);

        this.img_select_yue = (ImageView) findViewById(R.id.img_select_yue);
        this.img_select_offer = (ImageView) findViewById(R.id.img_select_offer);
        this.img_select_ali = (ImageView) findViewById(R.id.img_select_ali);
        this.img_select_wx = (ImageView) findViewById(R.id.img_select_wx);

        this.lyt_pay_ali = findViewById(R.id.lyt_pay_ali);
        this.lyt_pay_offer = findViewById(R.id.lyt_pay_offer);
        this.lyt_pay_wx = findViewById(R.id.lyt_pay_wx);
        this.lyt_pay_yue = findViewById(R.id.lyt_pay_yue);
        this.tv_pay_offer = (TextView) findViewById(R.id.tv_pay_offer);
        this.tv_pay_yue = (TextView) findViewById(R.id.tv_pay_yue);
    }

    private void initViews() {
        setTitle("");
        txt_total_count.setTextColor(getResources().getColor(R.color.chinese_red));
        setSupportActionBar(toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeCurrentPage();
            }
        });
        this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        // Setting the status bar colour needs API 21 or later; older devices keep the theme's bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
        this.tv_buy.setText("去付款");
        // The item total row is hidden on this screen even though buildItemDetail still fills it.
        lyt_amount.setVisibility(View.INVISIBLE);
        this.tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePayment();
            }
        });

        this.txt_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(OrderUnpayActivity.this, TextInputActivity.class);
                // Opens the remark read-only; any result still comes back under OPEN_TEXT_INPUT.
                it.putExtra("readonly", true);
                // Dereferences order, so this click is valid only after the order detail has
                // loaded.
                if(!StringUtils.isNullOrEmpty(order.remark)) {
                    it.putExtra("content", order.remark);
                }
                startActivityForResult(it, OPEN_TEXT_INPUT);
            }
        });

        // Choosing Alipay deselects WeChat, and the WeChat row does the reverse, so at most one of
        // them is selected.
        this.lyt_pay_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_select_wx.setSelected(false);
                img_select_ali.setSelected(true);
            }
        });
        this.lyt_pay_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_select_wx.setSelected(true);
                img_select_ali.setSelected(false);
            }
        });
        // Both the balance row and its image start a balance query; the reply opens
        // BalancePayActivity through pickupYuE.
        this.lyt_pay_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryUserBalanceAmount();
            }
        });
        this.img_select_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryUserBalanceAmount();
            }
        });
    }
    /**
     * Sends the payment choice for the loaded order to the server, and the outcome arrives in
     * onEvent as REQUEST_EVENT_UPDATE_PAYMENT. Without a network it only shows a toast and changes
     * no state.
     */
    void updatePayment() {
        if(!NetworkUtils.checkNet(this)){
            CustomerToast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG);
        }else {
            try {
                JSONObject json = new JSONObject();
                json.put("user_id", ShopApp.getCurrentUserId());
                json.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
                json.put("order_id", order.order_id);

                // Computes what remains after discounts and balance. Example: goods 100, no offer
                // fee, coupon 20 and balance 30 leave 50, so a method must be chosen.
                double payAmount = calcGoodsAmount();
                // A discount already on the order takes precedence, and check_offer is sent only
                // when there is none, so a coupon never stacks on an existing offer fee.
                if (order.offer_fee > 0) {
                    payAmount -= order.offer_fee;
                } else if(selectedCoupon != null) {
                    json.put("check_offer", selectedCoupon.offer_id);
                    payAmount -= selectedCoupon.amount;
                }

                // Balance is sent with the password captured from BalancePayActivity.
                if(balanceAmount > 0) {
                    payAmount -= balanceAmount;
                    json.put("check_balance", balanceAmount);
                    json.put("pay_password", payPassword);
                    json.put("payment_name", "alipaymob");
                }

                // A method is required only if something is still owed. Example: goods 50, coupon
                // 10 and balance 40 leave 0, so the request is sent without any method selected.
                if(payAmount > 0) {
                    if (!img_select_ali.isSelected() && !img_select_wx.isSelected()) {
                        CustomerToast.makeText(this, "亲，请选择支付方式", Toast.LENGTH_LONG);
                        hideMask();
                        return;
                    }
                }
                // payment_name is always written here and replaces the value put in the balance
                // branch: Alipay when its image is selected, otherwise the WeChat name.
                json.put("payment_name", (img_select_ali.isSelected() ? "alipaymob" : "weipay_v3_3_7"));
                String url = "https://api.shop.example/order/updatepayment";
                // Write requests pass 1 with a JSON body, and read requests pass 0 with a null
                // body.
                RequestUtils.rest(1, url, json, Constants.REQUEST_EVENT_UPDATE_PAYMENT);
            } catch (Exception e) {
                e.printStackTrace();
                hideMask();
                CustomerToast.makeText(OrderUnpayActivity.this, "亲，系统发生一点小问题，暂时没法提交订单", Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Request codes passed to startActivityForResult; each must be distinct so onActivityResult
     * can route results.
     */
    private static final int OPEN_ADDRESS_LIST=4000;
    private static final int OPEN_COUPON_LIST=4004;
    private static final int OPEN_TEXT_INPUT=4001;
    private static final int REQUEST_PAYPASSWORD=4003;

    /**
     * Each branch requires RESULT_OK, non-null data and its own extra; anything else falls through
     * to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == OPEN_ADDRESS_LIST && resultCode == RESULT_OK && data!=null && data.hasExtra("address")){
            Gson gson =new Gson();
            // Replaces the selected address and refreshes the address views.
            selectedAddress = gson.fromJson(data.getStringExtra("address"), AddressBean.class);
            bindAddress(selectedAddress);
        }else if(requestCode == OPEN_COUPON_LIST && resultCode == RESULT_OK && data!=null && data.hasExtra("coupon")){
            Gson gson =new Gson();
            selectedCoupon = gson.fromJson(data.getStringExtra("coupon"), CouponBean.class);
            // Type 0 uses discount directly as the amount. Any other type treats discount as a
            // percentage of min_amount, e.g. min_amount 200 with discount 15 gives 30.
            if(selectedCoupon.discount_type == 0){
                selectedCoupon.amount = selectedCoupon.discount;
            }else{
                selectedCoupon.amount = (selectedCoupon.min_amount * selectedCoupon.discount) / 100;
            }
            tv_pay_offer.setText("¥ "+ df.format(selectedCoupon.amount));
        }else if(requestCode == OPEN_TEXT_INPUT && resultCode == RESULT_OK && data!=null && data.hasExtra("content")){
            this.remark = data.getStringExtra("content");
            // An empty remark clears the text so the view's hint shows.
            if(StringUtils.isNullOrEmpty(remark)) {
                this.txt_message.setText(null);
            }else {
                this.txt_message.setText(this.remark);
            }
        }else if(requestCode == REQUEST_PAYPASSWORD && resultCode == RESULT_OK && data!=null && data.hasExtra("balanceAmount")){
            String pwd = data.getStringExtra("payPassword");
            double amt = data.getDoubleExtra("balanceAmount", 0);
            // A non-empty password commits the balance and resubmits payment at once. An empty
            // password clears the balance and deselects its image.
            if(!StringUtils.isNullOrEmpty(pwd)){
                payPassword = pwd;
                balanceAmount = amt;
                img_select_yue.setSelected(true);
                tv_pay_yue.setText("¥ "+df.format(amt));
                updatePayment();
            }else{
                balanceAmount = 0;
                payPassword = null;
                img_select_yue.setSelected(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private void loadData() {
        showMask("福利汇", "正在加载订单信息，请稍后...");
        // Read request for the order; the reply arrives as REQUEST_EVENT_FETCH_ORDER_DETAIL.
        String url = "https://api.shop.example/order/fetch?user_id="+BaseApp.getCurrentUserId()+"&token="+ BaseApp.getInstance().getCurrentUser().attribute1+"&order_sn="+ order_sn;
        RequestUtils.rest(0, url, null, Constants.REQUEST_EVENT_FETCH_ORDER_DETAIL);
    }

    /**
     * Receives every event type posted on the default bus, on the main thread. It dispatches first
     * by event class and then by the request code in what.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) throws JSONException {
        // Runs for every event, including unrelated ones, so any reply ends the loading mask.
        hideMask();
        if(object instanceof RequestCompleteEvent){
            RequestCompleteEvent evt = (RequestCompleteEvent)object;
            // Reads the seven signed fields. A missing field takes the same failure path as the
            // handler: toast, "4000" status event and finish.
            if(evt.what== Constants.REQUEST_EVENT_NEWORDER_BYWEIXIN_DATA){//生成微信支付请求成功
                try {
                    PayReq req = new PayReq();
                    req.appId = jo_weixin_sign.getString("appid");
                    req.partnerId = jo_weixin_sign.getString("partnerid");
                    req.prepayId = jo_weixin_sign.getString("prepayid");
                    req.packageValue = jo_weixin_sign.getString("package");
                    req.nonceStr = jo_weixin_sign.getString("noncestr");
                    req.timeStamp = jo_weixin_sign.getString("timestamp");
                    req.sign = jo_weixin_sign.getString("sign");
                    // Registers again with the app id returned by the signing endpoint before
                    // sending the request.
                    api.registerApp(jo_weixin_sign.getString("appid"));
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomerToast.makeText(OrderUnpayActivity.this, "亲，系统发生一点小问题，暂时没法提交订单", Toast.LENGTH_LONG);
                    PaySuccessEvent p = new PaySuccessEvent();
                    p.extras = new HashMap<>();
                    p.extras.put("resultStatus", "4000");
                    EventBus.getDefault().post(p);
                    finish();
                }
            }else if(evt.what==Constants.REQUEST_EVENT_PAYED_NOTIFY_WELFARES){//微信支付的返回结果
                JSONObject json = (JSONObject) evt.response;
                // Error codes other than 0, -1 and -2 are silently ignored.
                int errCode = json.getInt("errCode");
                if(errCode == 0){
                    // A successful WeChat payment triggers a server notify, whose reply finishes
                    // the screen.
                    wxPayedChangeOrderStatus(order.order_id, order.order_sn);
                }else if (errCode == -1) {
                    CustomerToast.makeText(OrderUnpayActivity.this, "支付失败。", Toast.LENGTH_LONG);
                } else if (errCode == -2) {
                    CustomerToast.makeText(OrderUnpayActivity.this, "用户取消支付。", Toast.LENGTH_LONG);
                }
            }else if(evt.what== Constants.REQUEST_EVENT_FETCH_ORDER_ADDRESS){
                JSONObject json = (JSONObject)evt.response;
                // A reply without an address list is ignored, so the address views keep their
                // previous content.
                if(!json.has("result") || !json.getJSONObject("result").has("address_list")) {
                    return;
                }
                try {
                    String content = json.getJSONObject("result").getJSONArray("address_list").toString();
                    Gson gson =new Gson();
                    addresses = gson.fromJson(content, new TypeToken<List<AddressBean>>() {
                    }.getType());
                    // initOrderAddress picks the address and bindAddress shows it. bindData writes
                    // the same views, so whichever reply arrives later decides what is displayed.
                    AddressBean addr = initOrderAddress();
                    bindAddress(addr);

                    // Caches the raw address JSON under a per-user file name for later reuse.
                    ShopDataWriter w = new ShopDataWriter();
                    w.fileName = BaseApp.getCurrentUserId()+"address.json";
                    w.token = content;
                    w.start();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(evt.what== Constants.REQUEST_EVENT_FETCH_ORDER_DETAIL){
                JSONObject json = (JSONObject) evt.response;
                // Without an order in the reply the screen cannot work, so it closes. Parse errors
                // further down are only logged and leave the views empty.
                if(!json.has("result") || json.get("result") ==null || !json.getJSONObject("result").has("order")){
                    CustomerToast.makeText(OrderUnpayActivity.this, "哎呀，系统发生一点小问题", Toast.LENGTH_LONG);
                    this.finish();
                    return;
                }
                try {
                    String content = json.getJSONObject("result").getJSONObject("order").toString();
                    Gson gson =new Gson();
                    this.order = gson.fromJson(content, OrderBean.class);
                    bindData();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if(evt.what == Constants.REQUEST_EVENT__GET_USER_BALANCE){
                JSONObject json = (JSONObject)evt.response;
                if(!json.has("result") || json.get("result")==null){
                    CustomerToast.makeText(OrderUnpayActivity.this, "哎呀，系统发生一点小问题", Toast.LENGTH_LONG);
                }else{
                    try {
                        json = json.getJSONObject("result");
                        String amt = json.getString("user_amount");
                        // This local shadows the field; the field is set only when
                        // BalancePayActivity returns a password.
                        double balanceAmount = Double.parseDouble(amt);
                        // Passes the goods amount; pickupYuE subtracts the offer fee or coupon
                        // from it.
                        pickupYuE(balanceAmount, getNeedPayAmount());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else if(evt.what== Constants.REQUEST_EVENT_UPDATE_PAYMENT){
                JSONObject json = (JSONObject) evt.response;
                if(json.has("success") && json.getBoolean("success")) {
                    try {
                        String content = json.getJSONObject("result").getJSONObject("order").toString();
                        Gson gson = new Gson();
                        // The order returned by the server replaces the local one, so its
                        // payment_name and pay amount decide what happens next.
                        this.order = gson.fromJson(content, OrderBean.class);
                        // Money still owed starts the provider named by the server's payment_name.
                        // A fully covered order refreshes the user and order lists and closes the
                        // screen.
                        if (order.calcOrderPayAmount() > 0.0) {
                            CustomerToast.makeText(this, "订单修改成功，正在开启支付", Toast.LENGTH_LONG);
                            if("alipaymob".equals(order.payment_name)) {
                                aliPay();
                            }else if("weipay_v3_3_7".equals(order.payment_name)){
                                // WeChat Pay needs the client app, so without it only a toast is
                                // shown and the order stays unpaid.
                                if (api.isWXAppInstalled()) {
                                    wxPay();
                                } else {
                                    CustomerToast.makeText(this, "请先安装微信客户端", Toast.LENGTH_LONG);
                                }
                            }
                        }else{
                            // Balance or coupons may have been used, so both the user info and the
                            // order list are told to refresh.
                            RequestCompleteEvent ev0 = new RequestCompleteEvent();
                            ev0.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
                            EventBus.getDefault().post(ev0);

                            RequestCompleteEvent ev = new RequestCompleteEvent();
                            ev.what = Constants.REQUEST_EVENT_REFRESH_ORDERLIST;
                            EventBus.getDefault().post(ev);

                            CustomerToast.makeText(this, "订单状态修改成功", Toast.LENGTH_SHORT);
                            finish();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(json.has("code") && json.getInt("code") == 70010){//未设置支付密码
                    // The dialog offers to open SetPayPwdActivity; the user must then submit
                    // payment again.
                    showSetPayPwd();
                }else{
                    // Any other failure shows the server's message text.
                    CustomerToast.makeText(this, json.getString("message"), Toast.LENGTH_LONG);
                }
            }else if(evt.what== Constants.REQUEST_EVENT_WX_PAYREQ){
            }else if(evt.what== Constants.REQUEST_EVENT_PAYNOTIFY_WXPAY){
                JSONObject json = (JSONObject) evt.response;
                if(json.has("result") && json.get("result") !=null){
                    if(json.getBoolean("success")){
                        RequestCompleteEvent ev = new RequestCompleteEvent();
                        ev.what = Constants.REQUEST_EVENT_REFRESH_ORDERLIST;
                        EventBus.getDefault().post(ev);
                        CustomerToast.makeText(this, "订单状态修改成功", Toast.LENGTH_SHORT);
                    }else{
                        CustomerToast.makeText(this, "订单状态修改失败", Toast.LENGTH_SHORT);
                    }
                }
                finish();
            }else if(evt.what==Constants.REQUEST_EVENT_WX_PAYREQ_ERROR){
                CustomerToast.makeText(this, "调起微信支付失败", Toast.LENGTH_SHORT);
            }else if(evt.what== Constants.REQUEST_EVENT_PAYNOTIFY_ALIPAY){
                JSONObject json = (JSONObject) evt.response;
                if(json.has("result") && json.get("result") !=null){
                    if(json.getBoolean("success")){
                        RequestCompleteEvent ev = new RequestCompleteEvent();
                        ev.what = Constants.REQUEST_EVENT_REFRESH_ORDERLIST;
                        EventBus.getDefault().post(ev);
                        CustomerToast.makeText(this, "订单状态修改成功", Toast.LENGTH_SHORT);
                    }else{
                        CustomerToast.makeText(this, "订单状态修改失败", Toast.LENGTH_SHORT);
                    }
                }
                finish();
            }
        }else if(object instanceof RequestErrorEvent){
            RequestErrorEvent evt = (RequestErrorEvent)object;
            // Only the save-order error code is handled; errors for other requests are dropped
            // after the mask is hidden.
            if(evt.what== Constants.REQUEST_EVENT_SAVE_ORDER){
                CustomerToast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG);
            }
        }else if(object instanceof PaySuccessEvent){
            PaySuccessEvent evt = (PaySuccessEvent)object;
            // Only Alipay results, tagged with the code passed to AliPayUtils.payV2, are handled
            // here.
            if(evt.what==Constants.REQUEST_EVENT_ALI_PAY){
                Map<String, String> extras = evt.extras;
                Intent it = new Intent();
                if(extras != null) {
                    // Each status maps to a toast and a refresh flag on a local Intent.
                    String resultStatus = extras.get("resultStatus").toString();
                    if ("9000".equalsIgnoreCase(resultStatus)) {
                        // The server notify reply is what finishes the screen in this case.
                        aliPayedChangeOrderStatus(order.order_id, order.order_sn);
                        CustomerToast.makeText(this, "订单支付成功", Toast.LENGTH_LONG);
                        it.putExtra("refresh", true);
                    } else if ("8000".equalsIgnoreCase(resultStatus)) {
                        CustomerToast.makeText(this, "已经提交支付，请在支付宝中查看支付状态", Toast.LENGTH_LONG);
                        it.putExtra("refresh", true);
                    } else if ("4000".equalsIgnoreCase(resultStatus)) {
                        CustomerToast.makeText(this, "亲,请先安装支付宝", Toast.LENGTH_LONG);
                        it.putExtra("refresh", false);
                    } else if ("5000".equalsIgnoreCase(resultStatus)) {
                        CustomerToast.makeText(this, "亲，不要重复支付哦", Toast.LENGTH_LONG);
                        it.putExtra("refresh", false);
                    } else if ("6001".equalsIgnoreCase(resultStatus)) {
                        it.putExtra("refresh", false);
                    } else if ("6002".equalsIgnoreCase(resultStatus)) {
                        CustomerToast.makeText(this, "网络不稳定，无法支付", Toast.LENGTH_LONG);
                        it.putExtra("refresh", false);
                    } else if ("6004".equalsIgnoreCase(resultStatus)) {
                        CustomerToast.makeText(this, "已经提交支付，请在支付宝中查看支付状态", Toast.LENGTH_LONG);
                        it.putExtra("refresh", true);
                    } else {
                        CustomerToast.makeText(this, "亲,订单支付失败", Toast.LENGTH_LONG);
                        it.putExtra("refresh", false);
                    }
                    // Only the 9000 status keeps the activity open, waiting for the notify reply;
                    // every other status closes it at once.
                    if(!"9000".equalsIgnoreCase(resultStatus)) {
                        finish();
                    }
                }else{
                    // Missing extras close the screen with no toast.
                    finish();
                }
            }
        }
    }

    /**
     * Fetches WeChat prepay parameters on a worker thread because the HTTP call blocks. The result
     * returns through handler.
     */
    private void wxPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fee is sent in whole cents. For example, 19.99*100 is
                    // 1998.9999999999998, which DecimalFormat("0") rounds to "1999" before
                    // parsing.
                    String params = "no=" + order.order_sn+"&fee="+Integer.parseInt(new DecimalFormat("0").format(order.calcOrderPayAmount()*100));

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet getMethod = new HttpGet("http://api.shop.example/wxpay.php?" + params);

                    HttpResponse response = httpClient.execute(getMethod);
                    // The whole response body must be a JSON object, or the parse error falls into
                    // the failure branch below.
                    jo_weixin_sign = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", 1);
                    message.setData(bundle);
                    // Success is signalled to the main thread with result 1.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", -1);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
    /**
     * Asks the user to set a pay password. "Yes" starts SetPayPwdActivity with type 0, not for
     * result, and "No" does nothing.
     */
    void showSetPayPwd(){
        new PublicDialog(this, "提示", "请先设置支付密码！", "是", "否", new PublicDialog.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it =new Intent(OrderUnpayActivity.this, SetPayPwdActivity.class);
                it.putExtra("type", 0);
                startActivity(it);
            }
        }, new PublicDialog.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        }).showDialog();
    }
    /**
     * Shows an address and also records it as the selection; null hides the detail row and shows
     * the pick-address hint.
     */
    private void bindAddress(AddressBean addr){
        selectedAddress = addr;
        if(addr!=null) {
            lyt_address1.setVisibility(View.VISIBLE);
            // The landline is preferred unless it is null or empty, in which case the mobile
            // number is shown.
            txt_address_tel.setText(StringUtils.isNullOrEmpty(addr.telephone)?addr.mobile:addr.telephone);
            if(addr.is_default==1){
                txt_address_default.setVisibility(View.VISIBLE);
            }else{
                txt_address_default.setVisibility(View.GONE);
            }
            // Town and district are skipped when null, parts are joined with no separator, and the
            // street address is not included.
            String fullAddress = addr.province_name + addr.city_name + (addr.town_name == null ? "" : addr.town_name) + (addr.district_name == null ? "" : addr.district_name) ;
            txt_address_name.setText(fullAddress);
        }else{
            lyt_address1.setVisibility(View.GONE);
            txt_address_name.setText(null);
            txt_address_name.setHint("点击选择收货地址");
        }
        txt_address_user.setText(addr == null ? null : addr.consignee);
    }

    private void closeCurrentPage() {
        this.finish();
    }

    /**
     * Fills the address area from the order's own stored address rather than the address list,
     * then builds the item rows.
     */
    private void bindData() {
        lyt_address.setVisibility(View.VISIBLE);
        lyt_address1.setVisibility(View.VISIBLE);

        txt_address_user.setText(order.consignee);
        // Unlike bindAddress, only null falls back to mobile; an empty telephone is shown as is.
        txt_address_tel.setText(order.telephone == null ? order.mobile : order.telephone);
        // Includes the street address, which bindAddress leaves out.
        String fullAddress = order.province_name + order.city_name + (order.town_name == null ? "" : order.town_name) + (order.district_name == null ? "" : order.district_name) + (order.address == null ? "" : order.address);
        txt_address_name.setText(fullAddress);
        txt_message.setText(order.remark);
        // Without an order-level offer, the offer text keeps its layout default until a coupon is
        // chosen.
        if(order.offer_fee>0){
            tv_pay_offer.setText("¥ "+df.format(order.offer_fee));
        }
        buildItemDetail();
    }

    /**
     * Rebuilds one row per order item and totals shop_price times goods_number. Example: 19.90 x 2
     * plus 5.00 x 1 shows "¥44.80".
     */
    private void buildItemDetail() {
        this.lyt_order_items.removeAllViews();
        double amount = 0d;
        // A null order or null goods list yields zero rows and a "¥0.00" total.
        int len = (order==null)?0:(order.order_goods==null)?0:order.order_goods.size();
        for(int i=0;i<len;i++){
            View v = View.inflate(this, R.layout.item_order_product_info, null);
            ImageView img = (ImageView) v.findViewById(R.id.img_goods);
            TextView txt_item_desc = (TextView) v.findViewById(R.id.txt_item_desc);
            TextView txt_new_price = (TextView) v.findViewById(R.id.txt_new_price);
            TextView txt_item_operator = (TextView) v.findViewById(R.id.txt_item_operator);
            txt_item_operator.setVisibility(View.GONE);

            OrderItemBean item = order.order_goods.get(i);
            ImageLoader.getInstance().displayImage(item.goods_image, img, ImageLoadUtils.imageOptions);
            txt_item_desc.setText(item.goods_name);
            String priceText = "¥" + df.format(item.shop_price) +" * "+ item.goods_number;
            txt_new_price.setTextColor(getResources().getColor(R.color.chinese_red));
            txt_new_price.setText(priceText);

            this.lyt_order_items.addView(v);

            amount += item.shop_price*item.goods_number;
        }
        txt_total_count.setText("¥"+df.format(amount));

        // Coupons can be picked only when the order carries no offer fee, matching updatePayment,
        // which ignores the coupon in that case.
        if(order.offer_fee == 0) {
            this.lyt_pay_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.setClass(OrderUnpayActivity.this, CouponListActivity.class);
                    // Passes the goods amount before any discount.
                    it.putExtra("order_amount", getNeedPayAmount());
                    startActivityForResult(it, OPEN_COUPON_LIST);
                }
            });
        }
    }
    /**
     * Recomputes the same item total as buildItemDetail without rebuilding the rows.
     */
    private void refreshCartAmount() {
        int len = (order==null)?0:(order.order_goods==null)?0:order.order_goods.size();
        double amount = 0d;
        for(int i=0;i<len;i++){
            OrderItemBean item = order.order_goods.get(i);
            amount += item.shop_price*item.goods_number;
        }
        txt_total_count.setText("¥"+df.format(amount));
    }

    /**
     * Static so it can be called before the activity has views; the caller's event code tags the
     * reply.
     */
    public static void queryUserAddress(int eventCode) {
        RequestUtils.rest(0, "https://api.shop.example/address/list??userId="+ BaseApp.getCurrentUserId()+"&region_type=0&token="+ BaseApp.getInstance().getCurrentUser().attribute1, null, eventCode);
    }


    /**
     * Returns the first address with is_default equal to 1, or null when there is none or the list
     * is not loaded.
     */
    public AddressBean parseDefaultAddress() {
        if(addresses!=null){
            int len = addresses.size();
            for(int i=0;i<len;i++){
                AddressBean bean = addresses.get(i);
                if(bean.is_default==1){
                    return bean;
                }
            }
        }
        return null;
    }

    /**
     * Returns the default address if its region_type matches the goods channel, otherwise the
     * first address in the list that matches. Channel 0 accepts any address, so with a
     * non-matching default the first address in the list is returned.
     */
    public AddressBean initOrderAddress() {
        if(addresses!=null){
            int goodsChannel = getGoodsChannel();
            int len = addresses.size();
            AddressBean defaultAddr = parseDefaultAddress();
            if(defaultAddr!=null && defaultAddr.region_type == goodsChannel){
                return defaultAddr;
            }
            for(int i=0;i<len;i++){
                defaultAddr = addresses.get(i);
                if(goodsChannel==0 || goodsChannel==defaultAddr.region_type){
                    return defaultAddr;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 in every case, so initOrderAddress treats every address as matching.
     */
    public int getGoodsChannel(){
        if(order!=null && order.order_goods!=null){
            int len = order.order_goods.size();
        }
        return 0;
    }

    /**
     * Fetches the Alipay signature and starts payment on a worker thread. The outcome reaches
     * onEvent as a PaySuccessEvent tagged REQUEST_EVENT_ALI_PAY.
     */
    private void aliPay(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unlike wxPay, the fee is sent in yuan using Java's double text form, e.g.
                    // 12.5 becomes "12.5".
                    String params = "no=" + order.order_sn+"&fee="+order.calcOrderPayAmount();
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet getMethod = new HttpGet("http://api.shop.example/alipay/index.php?" + params);

                    HttpResponse response = httpClient.execute(getMethod);
                    ali_sign = EntityUtils.toString(response.getEntity(), "utf-8");
                    AliPayUtils.payV2(OrderUnpayActivity.this, Constants.REQUEST_EVENT_ALI_PAY, order.order_id,order.order_sn, order.order_sn, "福利汇测试订单", order.calcOrderPayAmount(), ali_sign);
                } catch (Exception ex) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", -1);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
        }).start();
    }
    /**
     * Tells the server the Alipay payment finished. The REQUEST_EVENT_PAYNOTIFY_ALIPAY reply then
     * refreshes the order list and closes the screen.
     */
    private void aliPayedChangeOrderStatus(long order_id, String order_sn){
        showMask("福利汇", "更新订单状态，请稍后");
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", ShopApp.getCurrentUserId());
            json.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
            json.put("order_id", order_id);
            json.put("order_sn", order_sn);
            RequestUtils.rest(1, "https://api.shop.example/paynotify/alipay", json, Constants.REQUEST_EVENT_PAYNOTIFY_ALIPAY);
        }catch (Exception ex){
            // If the request cannot be built, the mask is hidden here because no reply event will
            // arrive to hide it.
            ex.printStackTrace();
            hideMask();
            CustomerToast.makeText(this, "亲，系统发生一点小问题，暂时没法修改订单状态", Toast.LENGTH_LONG);
        }
    }
    /**
     * WeChat counterpart of aliPayedChangeOrderStatus; its reply comes back as
     * REQUEST_EVENT_PAYNOTIFY_WXPAY.
     */
    private void wxPayedChangeOrderStatus(long order_id, String order_sn){
        showMask("福利汇", "更新订单状态，请稍后");
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", ShopApp.getCurrentUserId());
            json.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
            json.put("order_id", order_id);
            json.put("order_sn", order_sn);
            RequestUtils.rest(1, "https://api.shop.example/paynotify/weipay", json, Constants.REQUEST_EVENT_PAYNOTIFY_WXPAY);
        }catch (Exception ex){
            ex.printStackTrace();
            hideMask();
            CustomerToast.makeText(this, "亲，系统发生一点小问题，暂时没法修改订单状态", Toast.LENGTH_LONG);
        }
    }
    /**
     * Requests the user's info only to read user_amount. The reply opens the balance-password
     * screen.
     */
    private void queryUserBalanceAmount(){
        if(!NetworkUtils.checkNet(this)){
            CustomerToast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG);
        }else {
            RequestUtils.rest(0, "https://api.shop.example/user/info?user_id=" + BaseApp.getCurrentUserId() + "&token=" + BaseApp.getInstance().getCurrentUser().attribute1, null, Constants.REQUEST_EVENT__GET_USER_BALANCE);
        }
    }
    /**
     * Both helpers return the goods amount before any offer, coupon or balance; callers subtract
     * those themselves.
     */
    private double calcGoodsAmount() {
        return order.goods_amount;
    }
    private double getNeedPayAmount() {
        return order.goods_amount;
    }

    /**
     * Opens BalancePayActivity with the balance and the amount still owed after discounts, e.g.
     * goods 100 with a 20 coupon passes 80. The result returns under REQUEST_PAYPASSWORD.
     */
    private void pickupYuE(double balance, double orderAmount) {
        Intent it = new Intent();
        it.putExtra("balanceAmount", balance);
        if(order.offer_fee>0){
            it.putExtra("orderAmount", orderAmount-order.offer_fee);
        }else if(selectedCoupon!=null){
            it.putExtra("orderAmount", orderAmount-selectedCoupon.amount);
        }else {
            it.putExtra("orderAmount", orderAmount);
        }
        it.setClass(this, BalancePayActivity.class);
        startActivityForResult(it, REQUEST_PAYPASSWORD);
        overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_slide_bottom_out);
    }

    private void pickupOffer() {
    }

    /**
     * Builds the non-cancellable dialog once and only updates its texts later; it does nothing
     * while the dialog is already showing. A null title hides the title view.
     */
    public void showMask(String title, String content){
        if(dlgLoadingMask==null || !dlgLoadingMask.isShowing()){
            if(dlgLoadingMask==null) {
                dlgLoadingMask = new Dialog(this);
                dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
                maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
                dlgLoadingMask.setContentView(maskView);
                dlgLoadingMask.setCancelable(false);
            }
            TextView tt = (TextView)maskView.findViewById(R.id.txt_title);
            tt.setText(title);
            tt.setVisibility(title==null?View.GONE:View.VISIBLE);

            TextView tc = (TextView)maskView.findViewById(R.id.txt_content);
            tc.setText(content);
            dlgLoadingMask.show();
            // Runs after show, because the dialog's window parents exist only then. Clearing their
            // backgrounds leaves only the layout's own look.
            this.clearParentsBackgrounds(maskView);
        }
    }
    /**
     * Does nothing until showMask has created the dialog.
     */
    protected void hideMask(){
        if(dlgLoadingMask!=null){
            dlgLoadingMask.dismiss();
        }
    }

    /**
     * Walks up from the view, clearing each ancestor's background, and stops at the first parent
     * that is not a View, which is the window's root.
     */
    public static void clearParentsBackgrounds(View view){
        while(view!=null){
            ViewParent parent = view.getParent();
            if(parent instanceof View){
                view = (View)parent;
                view.setBackgroundResource(0);
            }else{
                view = null;
            }
        }
    }
}
