/*
 * Drives an order-confirmation screen: it reads cart items as JSON from the launching intent,
 * lists them with a total, picks a delivery address, and lets the user add a coupon, a remark, a
 * balance payment and an Alipay or WeChat method before posting the order. Network replies reach
 * the main thread through EventBus as RequestCompleteEvent, RequestErrorEvent or PaySuccessEvent,
 * each carrying an event code that onEvent dispatches on. After a successful save, a positive
 * payable amount starts a background thread that fetches a payment signature; the WeChat path
 * returns through the Handler, which reposts an event so the SDK call runs on the main thread. A
 * confirmed payment sends a pay-notify request, and its reply finishes the screen with a refresh
 * result. The choices live in fields that createOrder reads, so they must be set before the buy
 * button is pressed.
 */
package com.hh.welfares;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.activity.BaseActivity;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.AddressBean;
import com.hh.welfares.beans.CartItemBean;
import com.hh.welfares.beans.CouponBean;
import com.hh.welfares.beans.OrderBean;
import com.hh.welfares.dialog.HintDialog;
import com.hh.welfares.net.entity.AddressInfo;
import com.hh.welfares.net.entity.Result;
import com.hh.welfares.pay.PaySuccessEvent;
import com.hh.welfares.pay.ali.AliPayUtils;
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.ResultCallback;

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

public class OrderPendingActivity extends BaseActivity {

	private Toolbar toolbar;
	private TextView txt_activity_title;

	private LinearLayout lyt_order_items;
	private TextView tv_buy;
	private TextView txt_total_count;
	private View lyt_amount;
	private TextView txt_address_user;
	private TextView txt_address_tel;
	private TextView txt_address_default;
	private TextView txt_address_name;
	private LinearLayout lyt_address;
	private LinearLayout lyt_address1;
	private TextView txt_message;
	/**
	 * Address list parsed from the REQUEST_EVENT_FETCH_ORDER_ADDRESS reply; stays null until that
	 * reply arrives, and parseDefaultAddress and initOrderAddress return null while it is.
	 */
	private List<AddressBean> addresses;

	private TextView tv_pay_offer;
	private TextView tv_pay_yue;
	private ImageView img_select_yue;
	private ImageView img_select_offer;
	private ImageView img_select_ali;
	private ImageView img_select_wx;

	private View lyt_pay_ali;
	private View lyt_pay_offer;
	private View lyt_pay_wx;
	private View lyt_pay_yue;

	protected Dialog dlgLoadingMask;
	protected View maskView;
	protected OrderBean order;
	/**
	 * Passed on to the address picker unless it equals 1; it defaults to 0 when the intent has no
	 * "region_type" extra.
	 */
	protected int region_type = 0;

	private List<CartItemBean> cartItems;
	/**
	 * Coupon returned by CouponListActivity; its amount field is filled in onActivityResult, and
	 * createOrder and pickupYuE subtract that amount.
	 */
	private CouponBean selectedCoupon;
	/**
	 * Address the order ships to; createOrder refuses to submit while this is null, and every
	 * bindAddress call overwrites it, including with null.
	 */
	private AddressBean selectedAddress;
	/**
	 * Balance the user chose to spend, set only when BalancePayActivity returns a password; zero
	 * means no balance is used and createOrder then sends no balance fields.
	 */
	private double balanceAmount;
	private String payPassword;
	/**
	 * Index of the item awaiting delete confirmation in removeCartItem; reset to -1 when the
	 * dialog is cancelled.
	 */
	private int currentCartItemIndex;
	private PublicDialog dlg;
    /**
     * Order remark from TextInputActivity; sent as-is in createOrder, and passed back to the
     * editor so it opens with the current text.
     */
    private String remark;
    /**
     * Created here without an app id so the field is never null; onCreate replaces it with a
     * registered instance before any payment can start.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Signature JSON written by the wxPay background thread and read on the main thread in
	 * onEvent; it is only read after the Handler reports success, so the write comes first.
	 */
	private JSONObject jo_weixin_sign = null;
    /**
     * Signature string fetched by aliPay on its worker thread and handed straight to
     * AliPayUtils.payV2.
     */
    private String ali_sign = null;
    
	/**
	 * The address request is sent before EventBus registration, but replies are delivered on the
	 * main thread, which is busy in this method until registration is done. loadData and
	 * loadAddress run after bindViews and initViews because they write into the bound views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queryUserAddress(Constants.REQUEST_EVENT_FETCH_ORDER_ADDRESS);
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		setContentView(R.layout.activity_new_order);
		if (this.getIntent().hasExtra("region_type")) {
			region_type = getIntent().getIntExtra("region_type", region_type);
		}
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		bindViews();
		initViews();
		loadData();
		loadAddress();
	}

	/**
	 * Unregisters so replies that arrive after the screen closes are not delivered to a finished
	 * activity.
	 */
	protected void onDestroy() {
		// 注销EventBus
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Looks up every view once; all later methods rely on these fields being non-null, so this
	 * must run right after setContentView.
	 */
	private void bindViews() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		txt_activity_title = (TextView) findViewById(R.id.txt_activity_title);
		lyt_order_items = (LinearLayout) findViewById(R.id.lyt_order_items);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		txt_total_count = (TextView) findViewById(R.id.txt_total_count);
		lyt_amount = findViewById(R.id.lyt_amount);
		txt_address_user = (TextView) findViewById(R.id.txt_address_user);
		lyt_address = (LinearLayout) findViewById(R.id.lyt_address);
		lyt_address1 = (LinearLayout) findViewById(R.id.lyt_address1);
		txt_address_tel = (TextView) findViewById(R.id.txt_address_tel);
		txt_address_default = (TextView) findViewById(R.id.txt_address_default);
		txt_address_name = (TextView) findViewById(R.id.txt_address_name);
		txt_message = (TextView) findViewById(R.id.txt_message);
		img_select_yue = (ImageView) findViewById(R.id.img_select_yue);
		img_select_offer = (ImageView) findViewById(R.id.img_select_offer);
		img_select_ali = (ImageView) findViewById(R.id.img_select_ali);
		img_select_wx = (ImageView) findViewById(R.id.img_select_wx);
		lyt_pay_ali = findViewById(R.id.lyt_pay_ali);
		lyt_pay_offer = findViewById(R.id.lyt_pay_offer);
		lyt_pay_wx = findViewById(R.id.lyt_pay_wx);
		lyt_pay_yue = findViewById(R.id.lyt_pay_yue);
		tv_pay_offer = (TextView) findViewById(R.id.tv_pay_offer);
		tv_pay_yue = (TextView) findViewById(R.id.tv_pay_yue);
	}

	/**
	 * Wires the toolbar, status bar colour and all click handlers. The Alipay and WeChat rows act
	 * as radio buttons by toggling each other's selected state, and createOrder reads that state.
	 * Tapping the balance row or icon does not select it directly: it first asks the server for
	 * the balance, and selection only happens when BalancePayActivity returns a password.
	 */
	private void initViews() {
		setTitle("");
		txt_activity_title.setText("确认订单");
		txt_total_count.setTextColor(getResources().getColor(R.color.chinese_red));
		this.setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrderPendingActivity.this.closeCurrentPage();
			}
		});
		this.toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.jd_red));
		}
		tv_buy.setText("去付款");
		lyt_amount.setVisibility(View.INVISIBLE);
		tv_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createOrder();
			}
		});
		lyt_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderPendingActivity.this, AddressListActivity.class);
				intent.putExtra("showType", 1);
				if (region_type != 1) {
					intent.putExtra("region_type", region_type);
				}
				startActivityForResult(intent, Constants.REQUEST_MODAL_SELECT_ADDRESS);
			}
		});
		lyt_pay_offer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderPendingActivity.this, CouponListActivity.class);
				intent.putExtra("order_amount", getNeedPayAmount());
				startActivityForResult(intent, Constants.REQUEST_MODAL_SELECT_COUPON);
			}
		});
		txt_message.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(OrderPendingActivity.this, TextInputActivity.class);
				if (!StringUtils.isNullOrEmpty(remark)) {
					intent.putExtra("content", remark);
				}
				startActivityForResult(intent, Constants.REQUEST_MODAL_COMMENT_NOTICE);
			}
		});
		lyt_pay_ali.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_select_wx.setSelected(false);
				img_select_ali.setSelected(true);
			}
		});
		lyt_pay_wx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				img_select_wx.setSelected(true);
				img_select_ali.setSelected(false);
			}
		});
		lyt_pay_yue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				queryUserBalanceAmount();
			}
		});
		img_select_yue.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				queryUserBalanceAmount();
			}
		});
	}

	/**
	 * Handles the four modal pickers by request code, each guarded by RESULT_OK and the expected
	 * extra, so a cancelled picker changes nothing. For a coupon, discount_type 0 means a fixed
	 * amount; any other type takes a percentage of min_amount, e.g. min_amount 100 and discount 10
	 * give amount 10.0. A balance result with a password stores it and submits the order at once;
	 * one without a password clears any earlier balance choice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Constants.REQUEST_MODAL_SELECT_ADDRESS && resultCode == RESULT_OK && data != null && data.hasExtra("address")) {
			Gson gson = new Gson();
			selectedAddress = gson.fromJson(data.getStringExtra("address"), AddressBean.class);
			bindAddress(selectedAddress);
		}
		else if (requestCode == Constants.REQUEST_MODAL_SELECT_COUPON && resultCode == RESULT_OK && data != null && data.hasExtra("coupon")) {
			Gson gson = new Gson();
			selectedCoupon = gson.fromJson(data.getStringExtra("coupon"), CouponBean.class);
			if (selectedCoupon.discount_type == 0) {
				selectedCoupon.amount = selectedCoupon.discount;
			}
			else {
				selectedCoupon.amount = selectedCoupon.min_amount * selectedCoupon.discount / 100.0;
			}
			tv_pay_offer.setText("¥ " + df.format(selectedCoupon.amount));
		}
		else if (requestCode == Constants.REQUEST_MODAL_COMMENT_NOTICE && resultCode == RESULT_OK && data != null && data.hasExtra("content")) {
			remark = data.getStringExtra("content");
			if (StringUtils.isNullOrEmpty(remark)) {
				txt_message.setText(null);				
			}
			else {
				txt_message.setText(remark);
			}
		}
		else if (requestCode == Constants.REQUEST_MODAL_BALANCE_PAY && resultCode == RESULT_OK && data != null && data.hasExtra("balanceAmount")) {
			
			String pwd = data.getStringExtra("payPassword");
			double amt = data.getDoubleExtra("balanceAmount", 0);
			if (!StringUtils.isNullOrEmpty(pwd)) {
				payPassword = pwd;
				balanceAmount = amt;
				img_select_yue.setSelected(true);
				tv_pay_yue.setText("¥ " + df.format(amt));
				createOrder();
			}
			else {
				balanceAmount = 0;
				payPassword = null;
				img_select_yue.setSelected(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Without a "cartItems" extra the screen cannot work, so it shows an error and finishes; an
	 * extra whose value is null leaves cartItems null and builds nothing.
	 */
	private void loadData() {
		if (this.getIntent().hasExtra("cartItems")) {
			String cartItemsJson = this.getIntent().getStringExtra("cartItems");
			if (cartItemsJson != null) {
				Gson gson = new Gson();
				this.cartItems = gson.fromJson(cartItemsJson, new TypeToken<List<CartItemBean>>() {
				}.getType());
				buildItemDetail();
			}
		}
		else {
			CustomerToast.makeText(this, "哎呀，系统发生一点小问题", Toast.LENGTH_LONG);
			this.finish();
		}
	}

	/**
	 * Formats money with at least one integer digit and exactly two decimals, e.g. 5 becomes
	 * "5.00" and 0.5 becomes "0.50".
	 */
	DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Reads the item index from the view tag; removeCartItem renumbers the tags after each
	 * removal, so the tag always matches the item's current position in the list.
	 */
	private OnClickListener onTrashClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			removeCartItem(index);
		}
	};
    /**
     * Created while the activity is being built on the main thread, so handleMessage runs there
     * and the worker threads in aliPay and wxPay can report back through it. A result of -1 shows
     * an error, posts a PaySuccessEvent with resultStatus "4000" and closes the screen. A result
     * of 1 posts the WeChat data event so onEvent builds the payment request.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            Bundle data = msg.getData();
            int result = data.getInt("result");
            if(result == -1){
                CustomerToast.makeText(OrderPendingActivity.this, "亲，系统发生一点小问题，暂时没法提交订单", Toast.LENGTH_LONG);
                PaySuccessEvent successEvent = new PaySuccessEvent();
                successEvent.extras = new HashMap<String, String>();
                successEvent.extras.put("resultStatus", "4000");
                EventBus.getDefault().post(successEvent);
                OrderPendingActivity.this.finish();
                return;
            }else if(result == 1){
                RequestCompleteEvent evt = new RequestCompleteEvent();
                evt.what = Constants.REQUEST_EVENT_NEWORDER_BYWEIXIN_DATA;
                EventBus.getDefault().post(evt);
            }
        }
    };
	/**
	 * Single EventBus entry point on the main thread; it hides the loading mask first, whatever
	 * the event is, then branches on the event type and its what code. Any event not matched below
	 * only hides the mask.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Object object) throws JSONException {

		hideMask();
		// 获取到事件内容.
		if (object instanceof RequestCompleteEvent) {
			RequestCompleteEvent evt = (RequestCompleteEvent) object;
			// jo_weixin_sign must hold all seven keys; a missing key throws JSONException, which
			// is caught here and handled like the Handler's -1 path.
			if (evt.what == Constants.REQUEST_EVENT_NEWORDER_BYWEIXIN_DATA) {
                try{
                    PayReq req = new PayReq();
                    req.appId			= jo_weixin_sign.getString("appid");
                    req.partnerId		= jo_weixin_sign.getString("partnerid");
                    req.prepayId		= jo_weixin_sign.getString("prepayid");
                    req.packageValue	= jo_weixin_sign.getString("package");
                    req.nonceStr		= jo_weixin_sign.getString("noncestr");
                    req.timeStamp		= jo_weixin_sign.getString("timestamp");
                    req.sign			= jo_weixin_sign.getString("sign");
                    api.registerApp(jo_weixin_sign.getString("appid"));
                    api.sendReq(req);
                }catch (Exception e){
                    e.printStackTrace();
                    CustomerToast.makeText(OrderPendingActivity.this, "亲，系统发生一点小问题，暂时没法提交订单", Toast.LENGTH_LONG);
                    PaySuccessEvent p = new PaySuccessEvent();
                    p.extras = new HashMap<String, String>();
                    p.extras.put("resultStatus", "4000");
                    EventBus.getDefault().post(p);
                    finish();
                }
			}
			else if (evt.what == Constants.REQUEST_EVENT_PAYED_NOTIFY_WELFARES) {
				JSONObject json = (JSONObject) evt.response;
                int errCode = json.getInt("errCode");
				if (errCode == 0) {
					//微信支付成功
					wxPayedChangeOrderStatus(order.order_id, order.order_sn);
				}
                else if(errCode == -1){
					CustomerToast.makeText(this, "支付失败。", Toast.LENGTH_LONG);
				}
				else if(errCode == -2){
                    CustomerToast.makeText(this, "用户取消支付。", Toast.LENGTH_LONG);
                }
			}
			else if (evt.what == Constants.REQUEST_EVENT_FETCH_ORDER_ADDRESS) {
				JSONObject json = (JSONObject) evt.response;
				if (json.has("result") && json.getJSONObject("result").has("address_list")) {
					try {
						String content = json.getJSONObject("result").getJSONArray("address_list").toString();
						Gson gson = new Gson();
						addresses = gson.fromJson(content, new TypeToken<List<AddressBean>>() {
						}.getType());
						AddressBean addr = initOrderAddress();
						bindAddress(addr);
						ShopDataWriter writer = new ShopDataWriter();
						writer.fileName = ShopApp.getCurrentUserId() + "address.json";
						writer.token = content;
						writer.start();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if (evt.what == Constants.REQUEST_EVENT_SAVE_ORDER) {
				JSONObject json = (JSONObject) evt.response;
				if (json.has("success") && json.getBoolean("success")) {
					try {
						RequestCompleteEvent e = new RequestCompleteEvent();
						e.what = Constants.REQUEST_EVENT_REFRESH_REMOTE_CART_DATA;
						EventBus.getDefault().post(e);
						String content = json.getJSONObject("result").getJSONObject("order").toString();
						Gson gson = new Gson();
						order = gson.fromJson(content, OrderBean.class);
						if (order.calcOrderPayAmount() > 0) {
							CustomerToast.makeText(this, "创建订单成功，正在开启支付", Toast.LENGTH_LONG);
							if ("alipaymob".equals(order.payment_name)) {
								aliPay();
							}
							else if ("weipay_v3_3_7".equals(order.payment_name)) {
								if (api.isWXAppInstalled()) {
									wxPay();
								}
								else {
									CustomerToast.makeText(this, "请先安装微信客户端", Toast.LENGTH_LONG);
								}
							}
						}
						else {
							RequestCompleteEvent ev = new RequestCompleteEvent();
							ev.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
							EventBus.getDefault().post(ev);
							CustomerToast.makeText(this, "订单支付成功", Toast.LENGTH_LONG);
							Intent intent = new Intent();
							intent.putExtra("refresh", true);
							setResult(RESULT_OK, intent);
							this.finish();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if (json.has("code") && json.getInt("code") == 70010) {
					showSetPayPwd();
				}
				else {
					String msg = json.getString("message");
					if (!TextUtils.isEmpty(msg)) {
						// Makes the server message readable by replacing each "商品"+goods_sn with
						// the item name, the fixed bracketed prefix removed and cut to 10
						// characters plus "...", e.g. a 15-character name keeps its first 10
						// characters.
						for (CartItemBean bean : cartItems) {
							String name = bean.goods_name;
							name = name.replace("【京东超市】", "");
							if (name.length() > 10) {
								name = name.substring(0, 10) + "...";
							}
							msg = msg.replace("商品" + bean.goods_sn, name);
						}
						CustomerToast.makeText(this, msg, Toast.LENGTH_LONG);
					}
				}
			}
			else if (evt.what == Constants.REQUEST_EVENT__GET_USER_BALANCE) {
				JSONObject json = (JSONObject) evt.response;
				if (json.has("result") && json.get("result") != null) {
					try {
						json = json.getJSONObject("result");
						String amt = json.getString("user_amount");
						pickupYuE(Double.parseDouble(amt), getNeedPayAmount());
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					CustomerToast.makeText(this, "哎呀，系统发生一点小问题", Toast.LENGTH_LONG);
				}
			}
			else if (evt.what == Constants.REQUEST_EVENT_WX_PAY) {
				JSONObject json = (JSONObject) evt.response;
				
				System.out.print(json.toString());
			}
			else if (evt.what == Constants.REQUEST_EVENT_WX_PAYREQ) {
			}
			else if (evt.what == Constants.REQUEST_EVENT_WX_PAYREQ_ERROR) {
				CustomerToast.makeText(this, "调起微信支付失败", Toast.LENGTH_SHORT);
			}
			else if (evt.what == Constants.REQUEST_EVENT_PAYNOTIFY_ALIPAY) {
				JSONObject json = (JSONObject) evt.response;
				if (json.has("result") && json.get("result") != null) {
					if (json.getBoolean("success")) {
						CustomerToast.makeText(this, "订单状态修改成功", Toast.LENGTH_SHORT);
					}
					else {
						CustomerToast.makeText(this, "订单状态修改失败", Toast.LENGTH_SHORT);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("refresh", true);
				setResult(RESULT_OK, intent);
				this.finish();
			}
			else if (evt.what == Constants.REQUEST_EVENT_PAYNOTIFY_WXPAY) {
				JSONObject json = (JSONObject) evt.response;
				if (json.has("result") && json.get("result") != null) {
					if (json.getBoolean("success")) {
						CustomerToast.makeText(this, "订单状态修改成功", Toast.LENGTH_SHORT);
					}
					else {
						CustomerToast.makeText(this, "订单状态修改失败", Toast.LENGTH_SHORT);
					}
				}
				Intent intent = new Intent();
				intent.putExtra("refresh", true);
				setResult(RESULT_OK, intent);
				this.finish();
			}
		}
		else if (object instanceof RequestErrorEvent) {
			RequestErrorEvent evt = (RequestErrorEvent) object;
			if (evt.what == Constants.REQUEST_EVENT_SAVE_ORDER) {
				CustomerToast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG);
			}
		}
		else if(object instanceof PaySuccessEvent){
			PaySuccessEvent evt = (PaySuccessEvent) object;
			if(evt.what == Constants.REQUEST_EVENT_ALI_PAY){
				Map<String, String> extras = evt.extras;
				
				Intent intent = new Intent();
				if (extras != null) {
					String resultStatus=extras.get("resultStatus").toString();
					if("9000".equalsIgnoreCase(resultStatus))
					{
						aliPayedChangeOrderStatus(order.order_id, order.order_sn);
						CustomerToast.makeText(OrderPendingActivity.this, "订单支付成功", Toast.LENGTH_LONG);
					}else if("8000".equalsIgnoreCase(resultStatus))
					{
						CustomerToast.makeText(OrderPendingActivity.this, "已经提交支付，请在支付宝中查看支付状态", Toast.LENGTH_LONG);
					}else if("4000".equalsIgnoreCase(resultStatus))
					{
						CustomerToast.makeText(OrderPendingActivity.this, "亲,请先安装支付宝", Toast.LENGTH_LONG);
					}else if("5000".equalsIgnoreCase(resultStatus))
					{
						CustomerToast.makeText(OrderPendingActivity.this, "亲，不要重复支付哦", Toast.LENGTH_LONG);
					}else if("6001".equalsIgnoreCase(resultStatus))
					{
						CustomerToast.makeText(OrderPendingActivity.this, "订单已经创建，可用在订单列表中进行支付", Toast.LENGTH_LONG);
					}else if("6002".equalsIgnoreCase(resultStatus))
					{
						CustomerToast.makeText(OrderPendingActivity.this, "网络不稳定，无法支付", Toast.LENGTH_LONG);
					}else if("6004".equalsIgnoreCase(resultStatus))
					{
						CustomerToast.makeText(OrderPendingActivity.this, "已经提交支付，请在支付宝中查看支付状态", Toast.LENGTH_LONG);
					}
					else
					{
						CustomerToast.makeText(OrderPendingActivity.this, "亲,订单支付失败", Toast.LENGTH_LONG);
					}
					if(!"9000".equalsIgnoreCase(resultStatus)){
						intent.putExtra("refresh", true);
						setResult(RESULT_OK, intent);
						this.finish();
					}
				}else{
					intent.putExtra("refresh", true);
					setResult(RESULT_OK, intent);
					this.finish();
				}
			}
		}
	}

	/**
	 * Shown when order save returns code 70010; "是" opens SetPayPwdActivity with type 0 and "否"
	 * does nothing, so the user must press the buy button again after setting a password.
	 */
	void showSetPayPwd() {
		new PublicDialog(this, "提示", "请先设置支付密码！", "是", "否", new PublicDialog.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderPendingActivity.this, SetPayPwdActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		}, new PublicDialog.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		}).showDialog();
	}

	/**
	 * Always stores addr as the selected address first, so binding null also clears the selection.
	 * The phone shown is telephone, or mobile when telephone is empty. The full address joins
	 * province, city and the optional town, district and detail, with null parts dropped.
	 */
	private void bindAddress(AddressBean addr) {
		selectedAddress = addr;
		if (addr != null) {
			lyt_address1.setVisibility(View.VISIBLE);
			txt_address_tel.setText(StringUtils.isNullOrEmpty(addr.telephone) ? addr.mobile : addr.telephone);
			if (addr.is_default == 1) {
				txt_address_default.setVisibility(View.VISIBLE);
			}
			else {
				txt_address_default.setVisibility(View.GONE);
			}
			String fullAddress = addr.province_name + addr.city_name + (addr.town_name == null ? "" : addr.town_name) + (addr.district_name == null ? "" : addr.district_name)
					+ (addr.address == null ? "" : addr.address);
			txt_address_name.setText(fullAddress);
		}
		else {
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
	 * Rebuilds the item list from scratch, tagging each delete control with its index for
	 * onTrashClick, and adds up shop_price * goods_number, e.g. 12.5 * 2 plus 3 * 1 shows
	 * "¥28.00".
	 */
	private void buildItemDetail() {
		lyt_order_items.removeAllViews();
		double amount = 0;
		int len = this.cartItems == null ? 0 : this.cartItems.size();
		for (int i = 0; i < len; i++) {
			View v = View.inflate(this, R.layout.item_order_product_info, null);

			ImageView img = (ImageView) v.findViewById(R.id.img_goods);
			TextView txt_item_desc = (TextView) v.findViewById(R.id.txt_item_desc);
			TextView txt_new_price = (TextView) v.findViewById(R.id.txt_new_price);
			TextView txt_item_operator = (TextView) v.findViewById(R.id.txt_item_operator);

			CartItemBean item = cartItems.get(i);
			ImageLoader.getInstance().displayImage(item.goods_image, img, ImageLoadUtils.imageOptions);
			txt_item_desc.setText(item.goods_name);
			String priceText = "¥" + df.format(item.shop_price) + " * " + item.goods_number;
			txt_new_price.setTextColor(getResources().getColor(R.color.chinese_red));
			txt_new_price.setText(priceText);

			txt_item_operator.setTag(i);
			txt_item_operator.setOnClickListener(onTrashClick);
			lyt_order_items.addView(v);
			amount += item.shop_price * item.goods_number;
		}
		txt_total_count.setText("¥" + df.format(amount));
	}

	/**
	 * Recomputes the same total as buildItemDetail without touching the item views; used after a
	 * removal.
	 */
	private void refreshCartAmount() {
		double amount = 0;
		int len = this.cartItems == null ? 0 : this.cartItems.size();
		for (int i = 0; i < len; i++) {
			CartItemBean item = cartItems.get(i);
			amount += (item.shop_price * item.goods_number);
		}
		txt_total_count.setText("¥" + df.format(amount));
	}

	/**
	 * Goods total without coupon or balance; passed to the coupon picker and the balance picker as
	 * the order amount.
	 */
	private double getNeedPayAmount() {
		double amount = 0;
		int len = this.cartItems == null ? 0 : this.cartItems.size();
		for (int i = 0; i < len; i++) {
			CartItemBean item = cartItems.get(i);
			amount += (item.shop_price * item.goods_number);
		}
		return amount;
	}

	/**
	 * Opens a confirmation dialog for the item at index. On confirm, the item is removed from both
	 * the list and the layout, and the remaining tags are renumbered; e.g. removing index 1 of
	 * three items retags the old index 2 as 1. refreshCartAmount then writes the formatted total.
	 */
	private void removeCartItem(int index) {
		currentCartItemIndex = index;
		dlg = new PublicDialog(this);
		dlg.setTitle("福利汇");
		dlg.setContent("确定要删除该商品吗?");
		dlg.setLeftButtonVisible(true);
		dlg.setRightButtonVisible(true);
		dlg.setLeftButton("确定");
		dlg.setLeftButtonClick(new PublicDialog.OnClickListener() {

			@Override
			public void onClick(View v) {
				cartItems.remove(currentCartItemIndex);
				lyt_order_items.removeViewAt(currentCartItemIndex);
				for (int i = 0; i < lyt_order_items.getChildCount(); i++) {
					lyt_order_items.getChildAt(i).findViewById(R.id.txt_item_operator).setTag(i);
				}
				double amount = 0;
				int len = OrderPendingActivity.this.cartItems == null ? 0 : OrderPendingActivity.this.cartItems.size();
				for (int i = 0; i < len; i++) {
					CartItemBean item = cartItems.get(i);
					amount += (item.shop_price * item.goods_number);
					txt_total_count.setText(amount + "");
				}
				refreshCartAmount();
			}
		});
		dlg.setRightButtonClick(new PublicDialog.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismissDialog();
				dlg = null;
				currentCartItemIndex = -1;
			}
		});
		dlg.showDialog();
	}

	/**
	 * Checks network, items and address in that order, showing a message and stopping at the first
	 * failure. The amount still to pay is the goods total minus the coupon and balance, e.g. 100 -
	 * 10 - 90 = 0, and a payment method is required only while it stays above 0. The final
	 * payment_name put replaces any earlier one and is "alipaymob" only when the Alipay row is
	 * selected. rec_ids joins the item ids with commas, e.g. "5,7".
	 */
	private void createOrder() {
		if (!NetworkUtils.checkNet(this)) {
			CustomerToast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG);
		}
		else if (cartItems == null || cartItems.size() == 0) {
			CustomerToast.makeText(this, "亲，没有商品哦", Toast.LENGTH_LONG);
		}
		else if (selectedAddress == null) {
			CustomerToast.makeText(this, "亲，请选择收货地址", Toast.LENGTH_LONG);
		}
		else {
			showMask("福利汇", "正在创建订单，请稍后");

			try {
				JSONObject json = new JSONObject();
				json.put("user_id", ShopApp.getCurrentUserId());
				json.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
				json.put("address_id", selectedAddress.address_id);
				json.put("remark", remark);
				double payAmount = calcGoodsAmount();
				
				if (selectedCoupon != null) {
					json.put("check_offer", selectedCoupon.offer_id);
					payAmount -= selectedCoupon.amount;
				}
				if (balanceAmount > 0) {
					payAmount -= balanceAmount;
					json.put("check_balance", balanceAmount);
					json.put("pay_password", payPassword);
					json.put("payment_name", "alipaymob");
				}
				if (payAmount > 0 && !img_select_ali.isSelected() && !img_select_wx.isSelected()) {
					CustomerToast.makeText(this, "亲，请选择支付方式", Toast.LENGTH_LONG);
					hideMask();
					return;
				}
				else {
					json.put("payment_name", (img_select_ali.isSelected() ? "alipaymob" : "weipay_v3_3_7"));
				}
				int len = cartItems.size();
				String recIds = null;
				for (int i = 0; i < len; i++) {
					if (i == 0) {
						recIds = cartItems.get(i).rec_id + "";
					}
					else {
						recIds += ",";
						recIds += cartItems.get(i).rec_id;
					}
				}
				json.put("rec_ids", recIds);
				RequestUtils.rest(1, "https://api.shop.example/order/add", json, Constants.REQUEST_EVENT_SAVE_ORDER);
			}
			catch (Exception e) {
				e.printStackTrace();
				hideMask();
				CustomerToast.makeText(this, "亲，系统发生一点小问题，暂时没法提交订单", Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Static and fixed to region_type=0, so it ignores the activity's region_type field; the reply
	 * comes back through EventBus under eventCode.
	 */
	public static void queryUserAddress(int eventCode) {
		String url = "https://api.shop.example/address/list?"+ "user_id=" + ShopApp.getCurrentUserId() +"&region_type=0&" + "token=" + ShopApp.getInstance().getCurrentUser().attribute1;
		RequestUtils.rest(0, url, null, eventCode);
	}

	/**
	 * Returns the first address with is_default 1, or null if none is marked or the list is not
	 * loaded.
	 */
	public AddressBean parseDefaultAddress() {
		if (addresses != null) {
			int len = addresses.size();
			for (int i = 0; i < len; i++) {
				AddressBean bean = addresses.get(i);
				if (bean.is_default == 1) {
					return bean;
				}
			}
		}
		return null;
	}

	/**
	 * Prefers the default address when the goods channel is 0 or matches its region_type, and
	 * otherwise takes the first address in the list that matches. With channel 0, the first
	 * address is taken when there is no default; with no match it returns null.
	 */
	public AddressBean initOrderAddress() {
		if (addresses != null) {
			int goodsChannel = getGoodsChannel();
			int len = addresses.size();
			AddressBean defaultAddr = parseDefaultAddress();
			if (defaultAddr != null && (goodsChannel == 0 || defaultAddr.region_type == goodsChannel)) {
				return defaultAddr;
			}
			for (int i = 0; i < len; i++) {
				defaultAddr = addresses.get(i);
				if (goodsChannel == 0 || goodsChannel == defaultAddr.region_type) {
					return defaultAddr;
				}
			}
		}
		return null;
	}

	/**
	 * Returns 3 or 4 from the first cart item whose goods_from is one of those values, scanning in
	 * list order; otherwise 0, which initOrderAddress treats as matching any address.
	 */
	public int getGoodsChannel() {
		if (cartItems != null) {
			int len = cartItems.size();
			for (int j = 0; j < len; j++) {
				CartItemBean item = cartItems.get(j);
				if (item.goods_from == 3) {
					return 3;
				}
				if (item.goods_from == 4) {
					return 4;
				}
			}
		}
		return 0;
	}

    /**
     * Runs the blocking HTTP GET off the main thread, sending order_sn and the pay amount in yuan
     * as the double's string form, e.g. 12.5 becomes "fee=12.5". The returned text is the
     * signature passed to AliPayUtils.payV2 with REQUEST_EVENT_ALI_PAY, the code that onEvent's
     * PaySuccessEvent branch checks. Any exception reports -1 through the Handler.
     */
    private void aliPay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
					String param = "no=" + order.order_sn + "&fee=" + order.calcOrderPayAmount();
                    HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet("http://api.shop.example/alipay/index.php?" + param);

					HttpResponse response = client.execute(httpGet);
                	
                    ali_sign = EntityUtils.toString(response.getEntity(), "utf-8");
					AliPayUtils.payV2(OrderPendingActivity.this, Constants.REQUEST_EVENT_ALI_PAY, order.order_id, order.order_sn, order.order_sn, "福利汇测试订单", order.calcOrderPayAmount(), ali_sign);
                }catch (Exception e){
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
     * Sends the pay amount in cents, rounded with DecimalFormat("0"), e.g. 12.3 becomes 1230. The
     * reply must be a JSON object; it is stored in jo_weixin_sign before result 1 is sent through
     * the Handler. A request or parse failure sends -1 instead.
     */
    private void wxPay(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String params = "no=" + order.order_sn +  "&fee=" + Integer.parseInt(new DecimalFormat("0").format(order.calcOrderPayAmount() * 100));
                    HttpClient client = new DefaultHttpClient();
                    HttpGet httpGet = new HttpGet("http://api.shop.example/wxpay.php?" + params);
                    
                    HttpResponse response = client.execute(httpGet);
                    
                    jo_weixin_sign = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", 1);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }catch (Exception e){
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
     * Sent after Alipay reports 9000; the mask stays up until the REQUEST_EVENT_PAYNOTIFY_ALIPAY
     * reply reaches onEvent, which then closes the screen.
     */
    private void aliPayedChangeOrderStatus(long order_id, String order_sn){
        showMask("福利汇", "更新订单状态，请稍后");
        try{
            JSONObject json = new JSONObject();
            json.put("user_id", ShopApp.getCurrentUserId());
            json.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
            json.put("order_id", order_id);
            json.put("order_sn", order_sn);
            RequestUtils.rest(1, "https://api.shop.example/paynotify/alipay", json, Constants.REQUEST_EVENT_PAYNOTIFY_ALIPAY);
        }
		catch (Exception e) {
            e.printStackTrace();
			hideMask();

			CustomerToast.makeText(this, "亲，系统发生一点小问题，暂时没法修改订单状态", Toast.LENGTH_LONG);
        }
    }

    /**
     * Same request as the Alipay version but for a WeChat payment; its reply arrives as
     * REQUEST_EVENT_PAYNOTIFY_WXPAY and closes the screen.
     */
    private void wxPayedChangeOrderStatus(long order_id, String order_sn){
        showMask("福利汇", "更新订单状态，请稍后");
        try{
            JSONObject json = new JSONObject();
            json.put("user_id", ShopApp.getCurrentUserId());
            json.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
            json.put("order_id", order_id);
            json.put("order_sn", order_sn);
            RequestUtils.rest(1, "https://api.shop.example/paynotify/weipay", json, Constants.REQUEST_EVENT_PAYNOTIFY_WXPAY);
        }catch (Exception e){
            e.printStackTrace();
            hideMask();

            CustomerToast.makeText(this, "亲，系统发生一点小问题，暂时没法修改订单状态", Toast.LENGTH_LONG);
        }
    }

	private void pickupOffer() {
	}

	/**
	 * Offers the balance against the goods total minus any coupon, e.g. a total of 100 with a 10
	 * coupon passes orderAmount 90. The result returns to onActivityResult under
	 * REQUEST_MODAL_BALANCE_PAY.
	 */
	private void pickupYuE(double balance, double orderAmount) {
		Intent intent = new Intent();
		intent.putExtra("balanceAmount", balance);
		if (selectedCoupon != null) {
			intent.putExtra("orderAmount", orderAmount - selectedCoupon.amount);
		}
		else {
			intent.putExtra("orderAmount", orderAmount);
		}
		intent.setClass(this, BalancePayActivity.class);
		startActivityForResult(intent, Constants.REQUEST_MODAL_BALANCE_PAY);
		overridePendingTransition(R.anim.base_slide_bottom_in, R.anim.base_slide_bottom_out);
	}

	/**
	 * Fetches the user's info so the balance can be read from the REQUEST_EVENT__GET_USER_BALANCE
	 * reply; with no network only a toast is shown.
	 */
	private void queryUserBalanceAmount() {
		if (!NetworkUtils.checkNet(this)) {
			CustomerToast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG);
		}
		else {
			String url = "https://api.shop.example/user/info" + "?user_id=" + BaseApp.getCurrentUserId() + "&token=" + BaseApp.getInstance().getCurrentUser().attribute1;
			RequestUtils.rest(0, url, null, Constants.REQUEST_EVENT__GET_USER_BALANCE);
		}
	}

	/**
	 * Computes the same sum as getNeedPayAmount; createOrder starts from it before taking off the
	 * coupon and balance.
	 */
	private double calcGoodsAmount() {
		double amt = 0;
		int len = this.cartItems == null ? 0 : this.cartItems.size();
		for (int i = 0; i < len; i++) {
			double shop_price = cartItems.get(i).shop_price;
			amt += (cartItems.get(i).goods_number * shop_price);
		}
		return amt;
	}

	/**
	 * Builds the non-cancelable progress dialog once and reuses it. If it is already showing,
	 * nothing changes, so the new title and content are ignored. A null title hides the title
	 * view.
	 */
	public void showMask(String title, String content) {
		if (dlgLoadingMask == null || !dlgLoadingMask.isShowing()) {
			if (dlgLoadingMask == null) {
				dlgLoadingMask = new Dialog(this);
				dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
				maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
				dlgLoadingMask.setContentView(maskView);
				dlgLoadingMask.setCancelable(false);
			}
			TextView titleView = (TextView) maskView.findViewById(R.id.txt_title);
			titleView.setText(title);
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
			TextView contentView = (TextView) maskView.findViewById(R.id.txt_content);
			contentView.setText(content);
			dlgLoadingMask.show();
			clearParentsBackgrounds(maskView);
		}
	}

	/**
	 * Safe to call before any mask was created; onEvent calls it for every event.
	 */
	protected void hideMask() {
		if (dlgLoadingMask != null) {
			dlgLoadingMask.dismiss();
		}
	}

	/**
	 * Walks up from v through each parent that is a View and clears its background, stopping at
	 * the first parent that is not a View, such as the view root.
	 */
	public static void clearParentsBackgrounds(View v) {
		View view = v;
		while (view != null) {
			ViewParent parent = view.getParent();
			if (parent instanceof View) {
				view = (View) parent;
				view.setBackgroundResource(0);
			}
			else {
				view = null;
			}
		}
	}
	/**
	 * 加载收货地址
	 */
	private void loadAddress() {
		// Fixed to region_type=3 and bypasses EventBus. On success it binds the last address in
		// the list only while no address has been chosen yet, so it never replaces one set by the
		// event reply or the picker. On error the hint dialog closes the screen when confirmed.
		String url = "https://api.shop.example/address/list" + "?user_id=" + ShopApp.getCurrentUserId() + "&token=" + ShopApp.getInstance().getCurrentUser().attribute1 + "&region_type=" + 3;
		OkHttpUtils.get().url(url).build().execute(new ResultCallback<AddressInfo>(AddressInfo.class) {

			@Override
			public void onError(Result result, int id) {
				cancelLoading();
				showHint("加载失败，请稍候重试", new HintDialog.Callback() {

					@Override
					public void onConfirm() {
						OrderPendingActivity.this.finish();
					}
				});
			}

			@Override
			public void onsucceed(Result<AddressInfo> result, int id) {
				cancelLoading();
				if (selectedAddress == null && result != null && result.getData() != null && result.getData().address_list != null && result.getData().address_list.size() != 0) {
					bindAddress(result.getData().address_list.get(result.getData().address_list.size() -1));
				}
			}
		});
	}

}
