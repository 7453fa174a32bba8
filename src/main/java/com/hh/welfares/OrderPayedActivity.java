/*
 * Shows one already-placed order, fetched from the server by the order number passed in the
 * launching intent. onCreate registers the activity on the default EventBus, binds and prepares
 * the views, shows a blocking progress dialog and fires the fetch. The reply comes back through
 * onEvent on the main thread, which hides the dialog, parses the order with Gson into the shared
 * order field and calls bindData. bindData fills address, status, source, payment icon, amounts,
 * times and item rows; refreshCartAmount and buildItemDetail both read order, so it must be set
 * before either runs.
 */
package com.hh.welfares;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hh.welfares.beans.AddressBean;
import com.hh.welfares.beans.OrderBean;
import com.hh.welfares.beans.OrderItemBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.app.BaseApp;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.StringUtils;
import com.dorlaria.widget.PublicDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayedActivity extends AppCompatActivity {
    /**
     * Formats every money value with at least one integer digit and exactly two decimals, e.g. 3.5
     * becomes "3.50" and 0 becomes "0.00"; each caller adds the yuan sign in front.
     */
    DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Turns the order and payment timestamps into text once bindData has converted them to
     * milliseconds.
     */
    SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Toolbar toolbar;
    private LinearLayout lyt_order_items;
    private TextView txt_address_user;
    private LinearLayout lyt_address;
    private LinearLayout lyt_address1;
    private TextView txt_address_tel;
    private TextView txt_address_default;
    private TextView txt_address_name;
    private TextView txt_message;
    private TextView txt_order_sn;
    private TextView txt_order_status;
    private TextView txt_from_order;
    private View lyt_from_order;
    private TextView txt_logistic;
    private View lyt_pay_type;
    private ImageView txt_pay_type;
    private View lyt_pay_date;
    private TextView txt_pay_date;
    private TextView txt_total_amount;
    private TextView txt_carriage_fee;
    private TextView txt_yue;
    private TextView txt_check_offer;
    private TextView txt_payment_amount;
    private TextView txt_order_time;
    private TextView txt_op1;
    private TextView txt_op2;
    private TextView txt_op3;
    private TextView txt_op4;
    private View lyt_operator;

    private int currentCartItem;

    private AddressBean selectedAddress;


    private String order_sn; //获取从前面页面传过来的订单号
    /**
     * Null until the fetch reply is parsed; the click handler checks it, and the binders run only
     * after onEvent has set it.
     */
    protected OrderBean order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadData, which appends it to the request; a missing extra leaves it null
        // and the request carries the text null.
        order_sn = getIntent().getStringExtra("order_sn");

        // Registering before loadData means the reply cannot be posted while no subscriber is
        // listening; the guard avoids a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_complete_order);
        // bindViews fills the fields that initViews and later bindData use, so it has to run
        // first.
        bindViews();
        initViews();

        loadData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters so the bus stops holding and calling this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        lyt_order_items = (LinearLayout) findViewById(R.id.lyt_order_items);
        txt_address_user = (TextView) findViewById(R.id.txt_address_user);
        lyt_address = (LinearLayout) findViewById(R.id.lyt_address);
        lyt_address1 = (LinearLayout) findViewById(R.id.lyt_address1);
        txt_address_tel = (TextView) findViewById(R.id.txt_address_tel);
        txt_address_default = (TextView) findViewById(R.id.txt_address_default);
        txt_address_name = (TextView) findViewById(R.id.txt_address_name);
        txt_message = (TextView) findViewById(R.id.txt_message);
        txt_order_sn = (TextView) findViewById(R.id.txt_order_sn);
        txt_order_status = (TextView) findViewById(R.id.txt_order_status);
        txt_from_order = (TextView) findViewById(R.id.txt_from_order);
        lyt_from_order = findViewById(R.id.lyt_from_order);
        txt_logistic = (TextView) findViewById(R.id.txt_logistic);
        lyt_pay_type = findViewById(R.id.lyt_pay_type);
        txt_pay_type = (ImageView) findViewById(R.id.txt_pay_type);
        lyt_pay_date = findViewById(R.id.lyt_pay_date);
        txt_pay_date = (TextView) findViewById(R.id.txt_pay_date);
        txt_total_amount = (TextView) findViewById(R.id.txt_total_amount);
        txt_carriage_fee = (TextView) findViewById(R.id.txt_carriage_fee);
        txt_yue = (TextView) findViewById(R.id.txt_yue);
        txt_check_offer = (TextView) findViewById(R.id.txt_check_offer);
        txt_payment_amount = (TextView) findViewById(R.id.txt_payment_amount);
        txt_order_time = (TextView) findViewById(R.id.txt_order_time);
        txt_message = (TextView) findViewById(R.id.txt_message);
        lyt_operator = findViewById(R.id.lyt_operator);
        txt_op1 = (TextView) findViewById(R.id.txt_op1);
        txt_op2 = (TextView) findViewById(R.id.txt_op2);
        txt_op3 = (TextView) findViewById(R.id.txt_op3);
        txt_op4 = (TextView) findViewById(R.id.txt_op4);
    }

    private void initViews() {
        // Clearing the title before the toolbar becomes the action bar keeps the activity label
        // from showing next to the back arrow.
        setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentPage();
            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));

        // setStatusBarColor exists only from API 21 and takes effect only with the translucent
        // flag cleared and the system-bar background flag set, which is why both flag calls come
        // first.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }

        // Opens the address list with showType 1 for a result tagged with the select-address
        // request code.
        this.lyt_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(OrderPayedActivity.this, AddressListActivity.class);
                it.putExtra("showType", 1);
                startActivityForResult(it, Constants.REQUEST_MODAL_SELECT_ADDRESS); // 选择收货地址
            }
        });
        this.txt_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the text input screen only when an order is loaded and its remark is not
                // null; the remark is passed as content only when it is also non-empty.
                if (order == null || order.remark == null) ;
                else {
                    Intent it = new Intent();
                    it.setClass(OrderPayedActivity.this, TextInputActivity.class);
                    if (!StringUtils.isNullOrEmpty(order.remark)) {
                        it.putExtra("content", order.remark);
                    }
                    startActivity(it);
                }
            }
        });

        // The four operation buttons start hidden, and bindData also hides their container.
        txt_op1.setVisibility(View.GONE);
        txt_op2.setVisibility(View.GONE);
        txt_op3.setVisibility(View.GONE);
        txt_op4.setVisibility(View.GONE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadData() {
        // The dialog stays up until onEvent receives an event, which dismisses it first.
        this.showMask("福利汇", "正在加载订单信息，请稍后...");

        // Query parameters are appended as plain strings: the current user id, that user's
        // attribute1 as token, and the order number; getCurrentUser must therefore return a user
        // here.
        String url = "https://api.benefit.example/order/fetch?";
        url += "user_id=" + BaseApp.getCurrentUserId();
        url += "&token=" + BaseApp.getInstance().getCurrentUser().attribute1;
        url += "&order_sn=" + this.order_sn;
        // The last argument tags the reply, and onEvent compares it with evt.what to recognise
        // this request's result.
        RequestUtils.rest(0, url, null, Constants.REQUEST_EVENT_FETCH_ORDER_DETAIL);
    }

    /**
     * Subscribes to Object, so it receives every event posted to the default bus while the
     * activity is registered, always on the main thread; hideMask therefore runs for unrelated
     * events too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object object) throws JSONException {
        hideMask();
        if (object instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) object;
            if (evt.what == Constants.REQUEST_EVENT_FETCH_ORDER_DETAIL) {
                JSONObject json = (JSONObject) evt.response;
                // has("result") is checked before get because JSONObject.get throws when the key
                // is absent; a result that is not an object makes getJSONObject throw, which
                // leaves onEvent through its throws clause.
                if (json.has("result") && json.get("result") != null && json.getJSONObject("result").has("order")) {
                    // Any parse or binding failure, including a malformed timestamp in bindData,
                    // is only printed, so the screen keeps whatever views were bound before the
                    // failure.
                    try {
                        String content = json.getJSONObject("result").getJSONObject("order").toString();
                        Gson gson = new Gson();
                        order = gson.fromJson(content, OrderBean.class);
                        bindData();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Without an order in the reply the screen shows an error toast and closes
                    // itself.
                    Toast.makeText(this, "哎呀，系统发生一点小问题", Toast.LENGTH_LONG).show();
                    this.finish();
                }
            }
        } else if (object instanceof RequestErrorEvent) {
            RequestErrorEvent evt = (RequestErrorEvent) object;
            if (evt.what == Constants.REQUEST_EVENT_SAVE_ORDER) {
                Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void bindData() {
        lyt_address.setVisibility(View.VISIBLE);
        this.lyt_address1.setVisibility(View.VISIBLE);
        txt_address_user.setText(order.consignee);
        // Falls back to mobile only when telephone is null; an empty telephone is shown as it is.
        txt_address_tel.setText(order.telephone == null ? order.mobile : order.telephone);
        // Town, district and street become empty text when null, while province and city are
        // concatenated unchanged, so a null there appears as the word null.
        String fullAddress = order.province_name + order.city_name + (order.town_name == null ? "" : order.town_name) + (order.district_name == null ? "" : order.district_name) + (order.address == null ? "" : order.address);
        txt_address_name.setText(fullAddress);
        txt_message.setText(order.remark);
        txt_order_sn.setText(order.order_sn);

        StringBuffer buff = new StringBuffer();
        // Builds a two-part status with HTML font tags: payment "2" gives the paid label in blue,
        // anything else unpaid in red; shipping "2" adds received, "1" awaiting receipt, both
        // blue, anything else not shipped in red. Payment "2" with shipping "1" reads paid,
        // awaiting receipt, all in blue.
        if ("2".equalsIgnoreCase(order.payment_status)) {
            buff.append("<font color=\"blue\">");
            buff.append("已付款");
            buff.append("</font>");
        } else {
            buff.append("<font color=\"red\">");
            buff.append("未付款");
            buff.append("</font>");
        }

        if ("2".equalsIgnoreCase(order.shipping_status)) {
            buff.append("<font color=\"blue\">");
            buff.append(",已收货");
            buff.append("</font>");
        } else if ("1".equalsIgnoreCase(order.shipping_status)) {
            buff.append("<font color=\"blue\">");
            buff.append(",待收货");
            buff.append("</font>");
        } else {
            buff.append("<font color=\"red\">");
            buff.append(",未发货");
            buff.append("</font>");
        }
        txt_order_status.setText(Html.fromHtml(buff.toString()));

        // 订单来源
        if (!StringUtils.isNullOrEmpty(order.jd_corder_ids)) {
            this.lyt_from_order.setVisibility(View.VISIBLE);
            txt_from_order.setText("京东单号 " + order.jd_order_id);
        } else if (!StringUtils.isNullOrEmpty(order.sn_order_id)) {
            this.lyt_from_order.setVisibility(View.VISIBLE);
            txt_from_order.setText("苏宁单号 " + order.sn_order_id);
        } else {
            this.lyt_from_order.setVisibility(View.GONE);
        }

        // A positive balance fee picks the balance icon whatever payment_name says; only otherwise
        // does the exact name alipaymob select the second icon, and any other name the third.
        if (order.balance_fee > 0) {
            txt_pay_type.setBackground(getResources().getDrawable(R.drawable.ic_pay_yue));
            // 支持余额付款
        } else if ("alipaymob".equals(order.payment_name)) {
            txt_pay_type.setBackground(getResources().getDrawable(R.drawable.ic_pay_zhifubao));
        } else {
            txt_pay_type.setBackground(getResources().getDrawable(R.drawable.ic_pay_wexing));
        }


        // refreshCartAmount writes subtotal, fees and payable total before the offer line is
        // filled from the same order.
        this.refreshCartAmount();
        this.txt_check_offer.setText("¥" + df.format(this.order.offer_fee));

        // Stored times are in seconds: appending three zeros to their text multiplies by 1000 for
        // Date, so 60 becomes 60000 ms. A null time gives text that parseLong rejects, and the
        // exception ends bindData before the item rows are built.
        Date od = new Date(Long.parseLong(order.add_time + "000"));
        this.txt_order_time.setText(spf.format(od));

        Date pd = new Date(Long.parseLong(order.payment_time + "000"));
        txt_pay_date.setText(spf.format(pd));

        lyt_operator.setVisibility(View.GONE);

        // Item rows are rebuilt last; this also writes the subtotal again with the same sum
        // refreshCartAmount produced.
        this.buildItemDetail();
    }

    /**
     * Shows a chosen address and stores it in selectedAddress. Unlike bindData, an empty telephone
     * also falls back to mobile here, and the street part is left out. A null address hides the
     * details block and leaves a hint asking the user to pick one.
     */
    private void bindAddress(AddressBean addr) {
        this.selectedAddress = addr;
        if (addr != null) {
            this.lyt_address1.setVisibility(View.VISIBLE);
            txt_address_tel.setText(StringUtils.isNullOrEmpty(addr.telephone) ? addr.mobile : addr.telephone);
            if (addr.is_default == 1) {
                this.txt_address_default.setVisibility(View.VISIBLE);
            } else {
                this.txt_address_default.setVisibility(View.GONE);
            }
            String fullAddress = addr.province_name + addr.city_name + (addr.town_name == null ? "" : addr.town_name) + (addr.district_name == null ? "" : addr.district_name);
            this.txt_address_name.setText(fullAddress);
        } else {
            this.lyt_address1.setVisibility(View.GONE);
            this.txt_address_name.setText(null);
            this.txt_address_name.setHint("点击选择收货地址");
        }

        this.txt_address_user.setText(addr == null ? null : addr.consignee);
    }

    /*
     * 去支付
     */
    public void toPay() {
    }

    private void closeCurrentPage() {
        this.finish();
    }

    /*
     * 填充购物车明细
     */
    private void buildItemDetail() {
        // Clearing first lets bindData run again without duplicating rows.
        this.lyt_order_items.removeAllViews();
        double amount = 0;
        // No order gives zero rows and a subtotal of 0.00.
        int len = order == null ? 0 : order.order_goods.size();
        for (int i = 0; i < len; i++) {
            View v = View.inflate(this, R.layout.item_order_product_info, null);
            ImageView img = (ImageView) v.findViewById(R.id.img_goods);
            TextView txt_item_desc = (TextView) v.findViewById(R.id.txt_item_desc);
            TextView txt_new_price = (TextView) v.findViewById(R.id.txt_new_price);
            TextView txt_item_operator = (TextView) v.findViewById(R.id.txt_item_operator);
            txt_item_operator.setVisibility(View.GONE);

            OrderItemBean item = order.order_goods.get(i);
            ImageLoader.getInstance().displayImage(item.goods_image, img, ImageLoadUtils.imageOptions);
            txt_item_desc.setText(item.goods_name);


            // Shows unit price and quantity, e.g. 12.5 and 2 give "¥12.50 * 2", while the running
            // sum grows by 25.0.
            String priceText = "¥" + df.format(item.shop_price) + " * " + item.goods_number;
            txt_new_price.setTextColor(getResources().getColor(R.color.chinese_red));
            txt_new_price.setText(priceText);

            this.lyt_order_items.addView(v);

            amount += item.shop_price * item.goods_number;
        }
        txt_total_amount.setText("¥" + df.format(amount));
    }

    /*
     * 刷新购物车费用
     */
    private void refreshCartAmount() {
        // Subtotal is the sum of unit price times quantity; the payable total adds shipping and
        // subtracts offer and balance. Items 2 × 10 and 1 × 5.5 with shipping 6, offer 3 and
        // balance 10 show subtotal 25.50 and payable 25.5 + 6 − 3 − 10 = 18.50. A result below
        // zero is printed with its minus sign.
        double amount = 0;

        int len = order == null ? 0 : order.order_goods.size();
        for (int i = 0; i < len; i++) {
            OrderItemBean item = order.order_goods.get(i);
            amount += item.shop_price * item.goods_number;
        }
        txt_total_amount.setText("¥" + df.format(amount));

        txt_carriage_fee.setText("¥" + df.format(order.shipping_fee));
        txt_yue.setText("¥" + df.format(order.balance_fee));

        amount += order.shipping_fee;
        amount -= order.offer_fee;
        amount -= order.balance_fee;
        txt_payment_amount.setText("¥" + df.format(amount));
    }


    /**
     * One dialog and its content view are created on first use and kept for later showMask calls.
     */
    protected Dialog dlgLoadingMask;
    protected View maskView;

    /**
     * normal mask dialog
     *
     * @param title
     * @param content
     */
    public void showMask(String title, String content) {
        // When the dialog is already showing nothing changes, not even its title or content text.
        // It is non-cancelable, so only hideMask closes it.
        if (this.dlgLoadingMask == null || !this.dlgLoadingMask.isShowing()) {
            if (this.dlgLoadingMask == null) {
                this.dlgLoadingMask = new Dialog(this);
                this.dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
                this.dlgLoadingMask.setContentView(maskView);
                this.dlgLoadingMask.setCancelable(false);
            }

            TextView tt = (TextView) this.maskView.findViewById(R.id.txt_title);
            tt.setText(title);
            // A null title hides the title line.
            tt.setVisibility(title == null ? View.GONE : View.VISIBLE);

            TextView tc = (TextView) this.maskView.findViewById(R.id.txt_content);
            tc.setText(content);

            this.dlgLoadingMask.show();
            // Runs after show because the dialog's views are attached to their window parents only
            // once it is shown; stripping each ancestor's background leaves only the progress
            // layout drawn.
            clearParentsBackgrounds(maskView);
        }
    }

    protected void hideMask() {
        // The dialog is dismissed, not released, so the next showMask reuses it; before any
        // showMask this does nothing.
        if (this.dlgLoadingMask != null) {
            this.dlgLoadingMask.dismiss();
        }
    }


    /**
     * Walks up from the view, setting each View ancestor's background resource to 0, which removes
     * it; the loop stops at the first parent that is not a View, the root of the window hierarchy.
     */
    public static void clearParentsBackgrounds(View view) {
        while (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                view.setBackgroundResource(0);
            } else {
                break;
            }
        }
    }

    private PublicDialog dlg;
}
