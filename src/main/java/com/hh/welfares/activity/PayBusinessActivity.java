/*
 * Lets the user pay an entered amount for the goods named by a scanned QRCode, using account
 * balance, Alipay or WeChat Pay. Pressing confirm checks the payment choice and the amount,
 * collects the balance password through YuePayDialog when balance is chosen, then chains two
 * posts: addCart puts the goods in a cart, and payYue places an order from that cart entry. For
 * balance, the returned order amount decides the outcome. For Alipay and WeChat, a worker thread
 * fetches a signature and posts results to the shared handler, which runs on the main thread. The
 * selected state of the three images is read at every step to decide the path.
 */
package com.hh.welfares.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hh.welfares.Constants;
import com.hh.welfares.LoginByAccountActivity;
import com.hh.welfares.R;
import com.hh.welfares.SetPayPwdActivity;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.dialog.HintDialog;
import com.hh.welfares.dialog.YuePayDialog;
import com.hh.welfares.net.entity.CartInfo;
import com.hh.welfares.net.entity.OrderInfo;
import com.hh.welfares.net.entity.OrderResult;
import com.hh.welfares.net.entity.QRCode;
import com.hh.welfares.net.entity.Result;
import com.hh.welfares.net.entity.User;
import com.hh.welfares.pay.ali.AliPayUtils;
import com.hh.welfares.utils.FormUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorlaria.app.BaseApp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PayBusinessActivity extends BaseTitleActivity {

    private EditText et_amount = null;
    private TextView tv_confirm = null;
    /**
     * Read once from the intent extra "data"; addCart takes goods_id and stock_id from it.
     */
    private QRCode data = null;
    /**
     * Captured from et_amount when confirm is pressed; sent as order_amount and, for balance
     * payment, also as check_balance.
     */
    private String amount = "";
    /**
     * Filled from the balance dialog; payYue sends it only while the balance option is selected.
     */
    private String password = "";

    private static final String PAYMENT_NAME_ALI = "alipaymob";
    private static final String PAYMENT_NAME_WEICHAT = "weipay_v3_3_7";
    /**
     * Set only when Alipay or WeChat becomes selected; choosing balance leaves it unchanged, so it
     * keeps the last third-party choice.
     */
    private String payment_name = null;
    /**
     * Created on the first balance payment and reused afterwards, so its callback is registered
     * only once.
     */
    private YuePayDialog mPayDialog = null;

    private RelativeLayout lyt_pay_yue;
    private RelativeLayout lyt_pay_ali;
    private RelativeLayout lyt_pay_wx;
    private TextView tv_pay_yue;
    private ImageView img_select_yue;
    private ImageView img_select_ali;
    private ImageView img_select_wx;

    private OrderInfo mOrderInfo = null;
    /**
     * Replaced in onCreate by a client created with the configured app id.
     */
    private IWXAPI api = WXAPIFactory.createWXAPI(this, null);
    /**
     * Written by the Alipay worker thread; the handler also shows it as a hint for message 1001.
     */
    private String ali_sign = null;
    /**
     * Written by the WeChat worker thread before it posts result 1, so startWxPay can read it on
     * the main thread.
     */
    private JSONObject jo_weixin_sign = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_pay_business);
        // Registration happens before any later isWXAppInstalled or sendReq call.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        initToolbar();
        init();
    }

    private void init() {
        setTitleText("付款");
        data = (QRCode) getIntent().getSerializableExtra("data");

        et_amount = (EditText) findViewById(R.id.et_amount);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_pay_yue = (TextView) findViewById(R.id.tv_pay_yue);

        img_select_yue = (ImageView) findViewById(R.id.img_select_yue);
        lyt_pay_yue = (RelativeLayout) findViewById(R.id.lyt_pay_yue);
        // The three rows behave like a radio group that can also be switched off. Selecting one
        // row clears the other two, and clicking an already selected row deselects it, which can
        // leave nothing selected.
        lyt_pay_yue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!img_select_yue.isSelected()) {
                    img_select_ali.setSelected(false);
                    img_select_wx.setSelected(false);
                }
                // Simply toggles the balance image's selected state.
                img_select_yue.setSelected(!img_select_yue.isSelected() ? true : false);
            }
        });
        img_select_ali = (ImageView) findViewById(R.id.img_select_ali);
        lyt_pay_ali = (RelativeLayout) findViewById(R.id.lyt_pay_ali);
        lyt_pay_ali.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!img_select_ali.isSelected()) {
                    img_select_wx.setSelected(false);
                    img_select_yue.setSelected(false);
                    // Only the transition to selected updates payment_name; deselecting Alipay
                    // does not reset it.
                    payment_name = PAYMENT_NAME_ALI;
                }
                img_select_ali.setSelected(!img_select_ali.isSelected() ? true : false);
            }
        });
        img_select_wx = (ImageView) findViewById(R.id.img_select_wx);
        lyt_pay_wx = (RelativeLayout) findViewById(R.id.lyt_pay_wx);
        lyt_pay_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!img_select_wx.isSelected()) {
                    img_select_ali.setSelected(false);
                    img_select_yue.setSelected(false);
                    payment_name = PAYMENT_NAME_WEICHAT;
                }
                img_select_wx.setSelected(!img_select_wx.isSelected() ? true : false);
            }
        });

        // Checks run in order: some method must be selected, then the amount must be non-empty.
        // Balance payment asks for the password first and calls addCart from the dialog callback;
        // the other methods call addCart at once.
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!img_select_yue.isSelected()) {
                    if (!img_select_wx.isSelected() && !img_select_ali.isSelected()) {
                        showHint("请选择支付方式");
                        return;
                    }
                }
                amount = et_amount.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    showHint("请输入支付金额");
                } else {
                    if (img_select_yue.isSelected()) {
                        if (mPayDialog == null) {
                            mPayDialog = new YuePayDialog(PayBusinessActivity.this);
                            mPayDialog.setCallback(new YuePayDialog.Callback() {
                                @Override
                                public void onConfirm(String et_password) {
                                    mPayDialog.dismiss();
                                    password = et_password;
                                    addCart();
                                }
                            });
                        }
                        // The dialog is refreshed with the current amount on every press, even
                        // when it is reused.
                        mPayDialog.setData(Float.parseFloat(amount));
                        if (!mPayDialog.isShowing()) {
                            mPayDialog.show();
                        }
                    } else {
                        addCart();
                    }

                }
            }
        });


        // Starts with balance selected while payment_name already names Alipay, so the order post
        // always carries a method name.
        payment_name = PAYMENT_NAME_ALI;
        img_select_yue.setSelected(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance and the password check refresh after returning from
        // SetPayPwdActivity or the login screen.
        getUserInfo();
    }

    private void getUserInfo() {
        // The user id and the token (attribute1 of the current user) go in the query string.
        String url = "https://api.payapp.example/user/info?user_id=" + BaseApp.getCurrentUserId() + "&token=" + BaseApp.getInstance().getCurrentUser().attribute1;
        showLoading();
        OkHttpUtils.get().url(url).build()
                .execute(new ResultCallback<User>(User.class) {
                    @Override
                    public void onError(Result result, int id) {
                        cancelLoading();
                        // Error code "10004" opens the account login screen; any other error shows
                        // a hint whose confirmation closes this screen.
                        if (result.getCode().equals("10004")) {
                            Intent in = new Intent(PayBusinessActivity.this, LoginByAccountActivity.class);
                            startActivity(in);
                        } else {
                            showHint("加载失败，请稍候重试", new HintDialog.Callback() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onsucceed(Result<User> result, int id) {
                        cancelLoading();
                        tv_pay_yue.setText("账户余额：" + FormUtil.formFloat(result.getData().getUser_amount()) + "元");

                        // Opens SetPayPwdActivity with type 0; the next onResume then reloads the
                        // user info.
                        if (result.getData().getPaypwd_isempty().equals("1")) {//未设置支付密码
                            Intent it = new Intent(PayBusinessActivity.this, SetPayPwdActivity.class);
                            it.putExtra("type", 0);
                            startActivity(it);
                        }
                    }
                });
    }

    /**
     * 扫码第一步 添加购物车
     */
    private void addCart() {
        // The loading indicator stays up across both posts; it is cancelled only by this error
        // branch or by payYue's callbacks.
        showLoading("订单处理中");
        OkHttpUtils.post().url("https://api.payapp.example/scan/addgoods")
                .addParams("user_id", ShopApp.getInstance().getCurrentUser().userId + "")
                .addParams("goods_id", data.getGoods_id())
                .addParams("stock_id", data.getStock_id())
                .build()
                .execute(new ResultCallback<CartInfo>(CartInfo.class) {
                    @Override
                    public void onError(Result result, int id) {
                        cancelLoading();
                        showHint(result.getMessage());
                    }

                    @Override
                    public void onsucceed(Result<CartInfo> result, int id) {
                        // No cancelLoading here, because payYue's callbacks end the loading state.
                        payYue(result.getData());
                    }
                });
    }

    /**
     * Places the order for every payment method, not only balance, using the cart record id
     * returned by addCart.
     */
    private void payYue(CartInfo info) {
        PostFormBuilder builder = OkHttpUtils.post().url("https://api.payapp.example/scan/add")
                .addParams("user_id", ShopApp.getInstance().getCurrentUser().userId + "")
                .addParams("address_id", "")
                .addParams("token", BaseApp.getInstance().getCurrentUser().attribute1)
                .addParams("rec_ids", info.getRec_id())
                .addParams("payment_name", payment_name)
                .addParams("check_offer", "")
                .addParams("remark", "")
                .addParams("order_amount", amount);
        // With balance, check_balance is the whole entered amount, for example "25" together with
        // the password. Otherwise both fields are sent empty.
        if (img_select_yue.isSelected()) {
            builder
                    .addParams("check_balance", amount)
                    .addParams("pay_password", password);
        } else {
            builder
                    .addParams("check_balance", "")
                    .addParams("pay_password", "");
        }
        builder.build().execute(new ResultCallback<OrderResult>(OrderResult.class) {
            @Override
            public void onError(Result result, int id) {
                cancelLoading();
                showHint(result.getMessage());
            }

            @Override
            public void onsucceed(Result<OrderResult> result, int id) {
                cancelLoading();
                OrderInfo order = result.getData().getOrder();
                if (img_select_yue.isSelected()) {
                    // Zero remaining order_amount means the balance covered the order, for example
                    // 25 entered and 0 returned. Any nonzero remainder is reported as insufficient
                    // balance.
                    if (order.getOrder_amount() == 0) {
                        showHint("付款成功", new HintDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                    } else {
                        showHint("支付失败，余额不足");
                    }
                }

                // Each check is independent, but because selections exclude each other at most one
                // branch runs.
                if (img_select_ali.isSelected()) {
                    aliPay(order);
                }

                if (img_select_wx.isSelected()) {
                    if (!api.isWXAppInstalled()) {
                        showHint("请先安装微信客户端");
                    } else {
                        wxPay(order);
                    }
                }


            }
        });
    }

    /**
     * Runs the blocking Apache HTTP call on a new thread. The raw response body becomes ali_sign,
     * which is passed to AliPayUtils together with the handler that reports the result. Any
     * exception posts result -1 instead.
     */
    private void aliPay(final OrderInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fee is sent as the order amount unchanged, for example 12.5 gives
                    // fee=12.5; the WeChat request converts to hundredths instead.
                    String params = "no=" + info.getOrder_sn() + "&fee=" + info.getOrder_amount();
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet getMethod = new HttpGet("https://api.payapp.example/alipay/index.php?" + params);
                    HttpResponse response = httpClient.execute(getMethod); //发送GET请求
                    ali_sign = EntityUtils.toString(response.getEntity(), "utf-8");

                    AliPayUtils.payV2(PayBusinessActivity.this, Constants.REQUEST_EVENT_ALI_PAY, Long.parseLong(info.getOrder_id()),
                            info.getOrder_sn(), info.getOrder_sn(), "福利汇测试订单", info.calcOrderPayAmount(), ali_sign, handler);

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

    private void wxPay(final OrderInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fee is multiplied by 100 and rounded, for example 12.5 becomes fee=1250.
                    String params = "no=" + info.getOrder_sn() + "&fee=" + Math.round(info.getOrder_amount() * 100);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpGet getMethod = new HttpGet("https://api.payapp.example/wxpay.php?" + params);
                    HttpResponse response = httpClient.execute(getMethod); //发送GET请求
                    // Parsed before result 1 is posted, so the handler never sees result 1 without
                    // the JSON in place. A body that is not JSON throws and posts -1.
                    jo_weixin_sign = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));

                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", 1);
                    message.setData(bundle);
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
     * Created while the activity is constructed on the main thread, so worker-thread messages are
     * handled on the UI thread. Messages are dispatched by two independent keys: the bundle's
     * "result" and msg.what.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // getInt returns 0 when the bundle lacks "result", so messages without it skip both
            // branches below.
            int result = msg.getData().getInt("result");
            if (result == -1) {
                showHint("亲，系统发生一点小问题，暂时没法提交订单");
            } else if (result == 1) {
                startWxPay();
            }

            // For what 2, obj holds a string map. resultStatus "9000" shows success and closes the
            // screen, any other status shows the memo text, and an absent or empty status is
            // ignored.
            if (msg.what == 2) {
                Map<String, String> map = (Map<String, String>) msg.obj;
                if (map != null && !TextUtils.isEmpty(map.get("resultStatus"))) {
                    if (map.get("resultStatus").equals("9000")) {
                        showHint("支付成功", new HintDialog.Callback() {
                            @Override
                            public void onConfirm() {
                                finish();
                            }
                        });
                    } else {
                        showHint(map.get("memo"));
                    }
                }
            } else if (msg.what == 1001) {
                showHint(ali_sign);
            }
        }
    };

    /**
     * Copies the seven signature fields into a PayReq and sends it to WeChat. A missing key throws
     * JSONException, which shows an error hint and finishes the activity.
     */
    private void startWxPay() {
        try {
            PayReq req = new PayReq();
            req.appId = jo_weixin_sign.getString("appid");
            req.partnerId = jo_weixin_sign.getString("partnerid");
            req.prepayId = jo_weixin_sign.getString("prepayid");
            req.packageValue = jo_weixin_sign.getString("package");
            req.nonceStr = jo_weixin_sign.getString("noncestr");
            req.timeStamp = jo_weixin_sign.getString("timestamp");
            req.sign = jo_weixin_sign.getString("sign");
            // Registers again with the app id from the server response before sending the request.
            api.registerApp(jo_weixin_sign.getString("appid"));
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
            showHint("亲，系统发生一点小问题，暂时没法提交订单");
            finish();
        }

    }

}
