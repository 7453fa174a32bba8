/*
 * Shows the signed-in user's account page: avatar, name, ID and available balance, order
 * shortcuts, and links that open web pages in BroswerActivity. onCreateView binds the views,
 * registers for EventBus events and starts three fetches: cookie values stored in
 * SharedPreferences, an integral URL delivered through the Handler, and user info that comes back
 * through onEvent. Each user-info response updates fields on the current MpUsers, redraws the
 * header and then fetches the integral URL. Logging out posts a refresh event, which clears the
 * header. A separate stock ("gufen") flow loads info, shows GufenDialog and posts a transfer, then
 * adds the amount to the shown balance.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hh.welfares.app.ModComm;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.dialog.GufenDialog;
import com.hh.welfares.net.entity.GufenInfo;
import com.hh.welfares.net.entity.Result;
import com.hh.welfares.net.entity.ResultInfo;
import com.hh.welfares.utils.FormUtil;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.widget.CircleImageView;
import com.dorlaria.widget.PublicDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the order shortcuts, settings, exit and gufen rows through onClick, and also
 * receives EventBus events while a view exists.
 */
public class MineFragment extends PortalFragment implements View.OnClickListener {

    private View item_pay;
    private View item_delivery;
    private View item_receipt;
    private View lyt_all_order;
    private View lyt_settings;
    private CircleImageView img_avatar;
    private TextView txt_name;
    private TextView txt_user_id;
    private TextView txt_total_amount;
    /**
     * Holds the user read at view creation; the avatar click uses its attribute3 to pick a login
     * screen, and doGufenTransfer overwrites it.
     */
    MpUsers user = null;
    /**
     * Kept as a field because the Handler wires its click listener later, once ModComm.integralurl
     * arrives from a background thread.
     */
    LinearLayout lyt_withdrawals = null;
    /**
     * getGufenInfo shows or hides this row from the fetched status; its click starts
     * refreshGufenInfo.
     */
    LinearLayout ll_gufen = null;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there and not on the worker thread in getIntegralUrl.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int result = msg.getData().getInt("result");
            // Only a message with result 0 wires the row; the -1 messages sent on failure change
            // nothing here.
            if (result == 0 && ModComm.integralurl != null) {
                lyt_withdrawals.setOnClickListener(new normalItemClick());
                lyt_withdrawals.setTag(new String[]{"积分交换", ModComm.integralurl});
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member, null);

        // onCreateView can run again while the fragment lives, and onDestroy is the only place
        // that unregisters, so this guard prevents a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        user = ShopApp.getInstance().getCurrentUser();

        img_avatar = (CircleImageView) view.findViewById(R.id.img_avatar);
        txt_name = (TextView) view.findViewById(R.id.txt_name);
        txt_user_id = (TextView) view.findViewById(R.id.txt_user_id);
        txt_total_amount = (TextView) view.findViewById(R.id.txt_total_amount);
        lyt_all_order = view.findViewById(R.id.lyt_all_order);
        lyt_settings = (LinearLayout) view.findViewById(R.id.lyt_settings);
        lyt_settings.setOnClickListener(this);

        item_pay = view.findViewById(R.id.item_pay);
        item_delivery = view.findViewById(R.id.item_delivery);
        item_receipt = view.findViewById(R.id.item_receipt);
        ll_gufen=(LinearLayout)view.findViewById(R.id.ll_gufen);
        ll_gufen.setOnClickListener(this);

        //绑定事件
        lyt_all_order.setOnClickListener(this);
        // The tag is the order state passed to OrderListActivity by onClick: "0" here, then "1",
        // "2" and "3" for the three tab items below.
        lyt_all_order.setTag("0");
        view.findViewById(R.id.tv_exit).setOnClickListener(this);

        TextView txt = (TextView) item_pay.findViewById(R.id.tv_tab_bottom);
        txt.setText("待付款");
        txt.setTextColor(getContext().getResources().getColor(R.color.blue_iron));
        ((ImageView) item_pay.findViewById(R.id.iv_tab_bottom)).setImageResource(R.drawable.ic_order_pay);
        item_pay.setTag("1");
        item_pay.setOnClickListener(this);

        TextView txt1 = (TextView) item_delivery.findViewById(R.id.tv_tab_bottom);
        txt1.setText("待发货");
        txt1.setTextColor(getContext().getResources().getColor(R.color.blue_iron));
        ((ImageView) item_delivery.findViewById(R.id.iv_tab_bottom)).setImageResource(R.drawable.ic_order_pending);
        item_delivery.setTag("2");
        item_delivery.setOnClickListener(this);


        TextView txt2 = (TextView) item_receipt.findViewById(R.id.tv_tab_bottom);
        txt2.setText("待收货");
        txt2.setTextColor(getContext().getResources().getColor(R.color.blue_iron));
        ((ImageView) item_receipt.findViewById(R.id.iv_tab_bottom)).setImageResource(R.drawable.ic_order_delivery);
        item_receipt.setTag("3");
        item_receipt.setOnClickListener(this);

        // A second listener is set on lyt_favorite further down, and setOnClickListener keeps only
        // the last one, so a tap opens FavoriteActivity.
        view.findViewById(R.id.lyt_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showfavorite();
            }
        });

        img_avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the live current user and not the cached field, so a logout after view
                // creation sends the tap to a login screen.
                if (ShopApp.getInstance().getCurrentUser() == null) {
                    Intent it;

                    // The login screen depends on attribute3 of the user cached at view creation;
                    // with no cached user, or any other value, LoginByNoActivity opens.
                    if (user != null && "byaccount".equals(user.attribute3)) {                        //省份证登录
                        it = new Intent(ShopApp.getInstance(), LoginByAccountActivity.class);                      //登录页面
                    } else if (user != null && "byname".equals(user.attribute3)) {
                        it = new Intent(ShopApp.getInstance(), LoginByNameActivity.class);                    //用户名登录
                    } else {
                        it = new Intent(getActivity(), LoginByNoActivity.class);                      //信息不全登录
                    }
                    startActivity(it);
                } else {
                    // The network check runs before the profile page opens, as in normalItemClick.
                    if (!NetworkUtils.checkNet(getActivity())) {
                        Toast.makeText(getActivity(), "亲，网络不给力哦", Toast.LENGTH_LONG).show();
                        return;
                    }
                    goH5("我的资料", "http://m.shop.example/vuser/profile/");
                }

            }

        });
        // Draws the header from whatever user is already stored, before the network refreshes
        // below replace it.
        loadUserInfo();

        initSetting(view);

        view.findViewById(R.id.lyt_address).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it = new Intent();
                it.setClass(getContext(), AddressListActivity.class);
                startActivity(it);
            }
        });

        view.findViewById(R.id.lyt_favorite).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent it = new Intent();
                it.setClass(getContext(), FavoriteActivity.class);
                startActivity(it);
            }
        });
        // Both requests return at once when no user is signed in, so a logged-out view only shows
        // the cleared header.
        getCookie();
        getUserInfo();
        return view;
    }

    /**
     * Opens a titled page in BroswerActivity, passing the four cookie values that getCookie
     * stored.
     */
    void goH5(String title, String url) {
        Intent it = new Intent(getActivity(), BroswerActivity.class);
        // If getCookie has not finished or has failed, the default empty string is passed for that
        // value.
        it.putExtra("cookie_userid", SharedPreferencesUtils.getString("cookie_userid", ""));

        it.putExtra("cookie_username", SharedPreferencesUtils.getString("cookie_username", ""));
        it.putExtra("cookie_usertoken", SharedPreferencesUtils.getString("cookie_usertoken", ""));
        it.putExtra("cookie_fromApp", SharedPreferencesUtils.getString("cookie_fromApp", ""));

        it.putExtra("title", title);
        it.putExtra("url", url);

        startActivity(it);
    }

    /**
     * Fetches the integral URL on a worker thread, because the blocking HttpClient call cannot run
     * on the UI thread, and hands the result to the Handler.
     */
    void getIntegralUrl() {

        if (ShopApp.getInstance().getCurrentUser() != null) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        // attribute1 of the current user is sent as the token parameter, as in
                        // getUserInfo and getCookie.
                        HttpGet getMethod = new HttpGet("https://api.shop.example/integralurl/get?user_id=" + ShopApp.getCurrentUserId() + "&token=" + ShopApp.getInstance().getCurrentUser().attribute1);
                        HttpResponse response = httpClient.execute(getMethod);
                        JSONObject json = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));

                        // A message is sent only when both "result" and a true "success" are
                        // present; any other reply sends nothing and leaves the withdrawals row as
                        // it was.
                        if (json.has("result") && json.get("result") != null) {
                            if (json.has("success") && json.getBoolean("success")) {
                                // Stored in a static field so that initSetting can wire the row at
                                // once the next time a view is created.
                                ModComm.integralurl = json.getJSONObject("result").getString("url");
                                System.out.print(ModComm.integralurl);

                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("result", 0);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        }
                    } catch (ClientProtocolException e) {
                        // Network and parse failures post result -1, which the Handler ignores; a
                        // JSONException only prints its stack trace.
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("result", -1);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } catch (IOException e) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("result", -1);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } catch (ParseException e) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putInt("result", -1);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * The reply comes back on EventBus as a RequestCompleteEvent whose what is
     * REQUEST_EVENT__GET_USER_INFO and is handled in onEvent.
     */
    void getUserInfo() {

        if (ShopApp.getInstance().getCurrentUser() != null) {
            RequestUtils.rest(0, "https://api.shop.example/user/info?user_id=" + BaseApp.getCurrentUserId() +
                    "&token=" + BaseApp.getInstance().getCurrentUser().attribute1, null, Constants.REQUEST_EVENT__GET_USER_INFO);
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; after this no more events reach the
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * MAIN thread mode delivers on the UI thread whatever thread posted the event. The Object
     * parameter receives every posted event, so the type and the what code are checked before use.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) throws JSONException {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            // Posted by logOut, among others: loadUserInfo redraws from the current user, and
            // getUserInfo reloads only if a user is still signed in.
            if (evt.what == Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA) {
                loadUserInfo();
                getUserInfo();
            } else if (evt.what == Constants.REQUEST_EVENT__GET_USER_INFO) {

                JSONObject json = (JSONObject) evt.response;
                // Assumes evt.response is a JSONObject for this request code; a missing or null
                // result only shows an error toast.
                if (json.has("result") && json.get("result") != null) {
                    try {
                        json = json.getJSONObject("result");
                        MpUsers user = ShopApp.getInstance().getCurrentUser();
                        // Each getString throws if its key is missing, which the catch below
                        // takes: fields already assigned stay on the user object, while
                        // setCurrentUser, the redraw and the integral fetch are skipped.
                        user.attribute5 = json.getString("user_amount");
                        user.attribute6 = json.getString("user_account");
                        user.attribute7 = json.getString("user_unaccount");
                        user.attribute8 = json.getString("paypwd_isempty");
                        // Stores the updated user before loadUserInfo reads it back through
                        // getCurrentUser.
                        ShopApp.getInstance().setCurrentUser(user);
                        loadUserInfo();
                        // Runs after every successful user-info reply, so the integral URL is
                        // fetched again on each refresh.
                        getIntegralUrl();
                        System.out.print(json.toString());
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {
                    Toast.makeText(getActivity(), "哎呀，系统发生一点小问题", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * With no signed-in user, clears the header and, inside MainActivity, moves pager_shop to page
     * 0; otherwise fills in avatar, name, balance and ID.
     */
    void loadUserInfo() {
        MpUsers user = ShopApp.getInstance().getCurrentUser();
        if (user == null) {
            img_avatar.setImageDrawable(null);
            txt_name.setText("");
            txt_total_amount.setText("");
            txt_user_id.setText("");
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                MainActivity act = (MainActivity) getActivity();
                if (act != null) {
                    act.pager_shop.setCurrentItem(0);
                }
            }
            return;
        }

        if (user.avatar != null) {
            ImageLoader.getInstance().displayImage(user.avatar, img_avatar, ImageLoadUtils.imageOptions);
        }

        txt_name.setText(user.nickName);
        // attribute5 holds user_amount. Empty, null and the text "null" (what org.json getString
        // returns for a JSON null) all show ¥0.00. A value such as "12.5" is parsed and passed to
        // FormUtil.formFloat. Text that is not a number makes Float.parseFloat throw.
        if (user.attribute5 != null && !"".equals(user.attribute5) && !"null".equals(user.attribute5)) {
            txt_total_amount.setText("可用总额 ¥" + FormUtil.formFloat(Float.parseFloat(user.attribute5)));
        } else {
            txt_total_amount.setText("可用总额 ¥0.00");
        }
        txt_user_id.setText("ID:" + user.userId);
    }

    /**
     * Each row's tag holds a title and URL pair that normalItemClick reads when the row is tapped.
     */
    void initSetting(View v) {
        LinearLayout lyt = null;
        lyt = (LinearLayout) v.findViewById(R.id.lyt_recharge);
        lyt.setOnClickListener(new normalItemClick());
        lyt.setTag(new String[]{"充值", "http://m.shop.example/vuser/account/"});
        lyt_withdrawals = (LinearLayout) v.findViewById(R.id.lyt_withdrawals);
        // The withdrawals row gets a listener only if the URL is already known; otherwise the
        // Handler adds it after getIntegralUrl succeeds.
        if (ModComm.integralurl != null) {
            lyt_withdrawals.setOnClickListener(new normalItemClick());
            lyt_withdrawals.setTag(new String[]{"积分交换", ModComm.integralurl});
        }

        lyt = (LinearLayout) v.findViewById(R.id.lyt_account);
        lyt.setOnClickListener(new normalItemClick());
        lyt.setTag(new String[]{"帐户", "http://m.shop.example/vuser/account/"});

        lyt = (LinearLayout) v.findViewById(R.id.lyt_user_info);
        lyt.setOnClickListener(new normalItemClick());
        lyt.setTag(new String[]{"我的资料", "http://m.shop.example/vuser/profile/"});

        lyt = (LinearLayout) v.findViewById(R.id.lyt_coupon);
        lyt.setOnClickListener(new normalItemClick());
        lyt.setTag(new String[]{"优惠券", "http://m.shop.example/vuser/mycoupon/"});

        lyt = (LinearLayout) v.findViewById(R.id.lyt_service);
        lyt.setOnClickListener(new normalItemClick());
        lyt.setTag(new String[]{"售后", "http://m.shop.example/vuser/refund/"});

        lyt = (LinearLayout) v.findViewById(R.id.lyt_notify);
        lyt.setOnClickListener(new normalItemClick());
        lyt.setTag(new String[]{"通知", "http://m.shop.example/vuser/notice/"});
        lyt = (LinearLayout) v.findViewById(R.id.lyt_helper);
        lyt.setOnClickListener(new normalItemClick());
        lyt.setTag(new String[]{"帮助", "http://m.shop.example/help/"});

    }

    /**
     * Shared listener for the web rows: the tag must be a String[] with the title at index 0 and
     * the URL at index 1.
     */
    class normalItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!NetworkUtils.checkNet(getActivity())) {
                Toast.makeText(getActivity(), "亲，网络不给力哦", Toast.LENGTH_LONG).show();
                return;
            }

            // A row without such a tag would fail here: a null tag gives a NullPointerException on
            // urls[0], and another type fails the cast.
            String urls[] = (String[]) v.getTag();

            Intent it = new Intent(getActivity(), BroswerActivity.class);
            it.putExtra("cookie_userid", SharedPreferencesUtils.getString("cookie_userid", ""));
            it.putExtra("cookie_username", SharedPreferencesUtils.getString("cookie_username", ""));
            it.putExtra("cookie_usertoken", SharedPreferencesUtils.getString("cookie_usertoken", ""));
            it.putExtra("cookie_fromApp", SharedPreferencesUtils.getString("cookie_fromApp", ""));
            it.putExtra("title", urls[0]);
            it.putExtra("url", urls[1]);
            startActivity(it);
        }

    }

    /**
     * Requests four encoded values one after another on a worker thread and stores each in
     * SharedPreferences for later browser pages to use.
     */
    void getCookie() {

        if (ShopApp.getInstance().getCurrentUser() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpClient httpClient = new DefaultHttpClient();
                    try {
                        // The requests run in order, so a failure stops the later ones while the
                        // values already stored are kept.
                        HttpGet getMethod = new HttpGet("http://api.shop.example/system/cookieencode?req=" + ShopApp.getCurrentUserId());
                        HttpResponse response = httpClient.execute(getMethod);
                        String cookie_userid = EntityUtils.toString(response.getEntity(), "utf-8");
                        SharedPreferencesUtils.setString("cookie_userid", cookie_userid);
                        getMethod = new HttpGet("http://api.shop.example/system/cookieencode?req=" + ShopApp.getInstance().getCurrentUser().userCode);
                        response = httpClient.execute(getMethod);
                        String cookie_username = EntityUtils.toString(response.getEntity(), "utf-8");
                        SharedPreferencesUtils.setString("cookie_username", cookie_username);
                        getMethod = new HttpGet("https://api.shop.example/system/cookieencode?req=" + ShopApp.getInstance().getCurrentUser().attribute1);
                        response = httpClient.execute(getMethod);
                        String cookie_usertoken = EntityUtils.toString(response.getEntity(), "utf-8");
                        SharedPreferencesUtils.setString("cookie_usertoken", cookie_usertoken);
                        getMethod = new HttpGet("http://api.shop.example/system/cookieencode?req=Android");
                        response = httpClient.execute(getMethod);
                        String cookie_fromApp = EntityUtils.toString(response.getEntity(), "utf-8");
                        SharedPreferencesUtils.setString("cookie_fromApp", cookie_fromApp);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }
    /**
     * Opens AbstractItemGridActivity with no search and no gallery, using grid_item_product_info
     * as the item layout.
     */
    private void showfavorite() {
        Intent it = new Intent();
        it.setClass(getActivity(), AbstractItemGridActivity.class);
        it.putExtra("showSearch", false);
        it.putExtra("hasGallery", false);
        it.putExtra("itemViewType", R.layout.grid_item_product_info);
        startActivity(it);
    }

    /**
     * Order views and settings are matched by reference to their fields; the exit text and the
     * gufen row are matched by view ID.
     */
    @Override
    public void onClick(View v) {

        if (v == item_delivery || v == item_pay || v == item_receipt || v == lyt_all_order) {
            // The tag set in onCreateView becomes the "state" extra, for example "2" for the
            // pending-shipment item.
            String state = v.getTag() == null ? null : v.getTag().toString();

            Intent it = new Intent();
            it.putExtra("state", state);
            it.setClass(getContext(), OrderListActivity.class);
            startActivity(it);

        } else if (v == lyt_settings) {
            Intent it = new Intent(getActivity(), SettingActivity.class);
            startActivity(it);

        } else if (v.getId() == R.id.tv_exit) {
            logOut();

        }else if (v.getId() == R.id.ll_gufen){
            refreshGufenInfo();
        }
    }

    /**
     * Created once in showGufenDialog and reused, so its confirm callback is attached only once.
     */
    private GufenDialog mDialog;
    /**
     * Shows MainActivity's loading indicator, fetches the latest gufen info, then opens the dialog
     * with it; the caller must be hosted in MainActivity and have a signed-in user.
     */
    private void refreshGufenInfo() {
        ((MainActivity)getActivity()).showLoading();
        OkHttpUtils.post()
                .url("http://api.shop.example/stock/index")
                .addParams("user_id",""+ShopApp.getInstance().getCurrentUser().userId)
                .build()
                .execute(new ResultCallback<GufenInfo>(GufenInfo.class) {
                    @Override
                    public void onError(Result result, int id) {
                        // The reply can arrive after the fragment is detached; getActivity is then
                        // null and the callback stops before touching the activity.
                        if (getActivity() == null) return;
                        ((MainActivity)getActivity()).cancelLoading();
                        Toast.makeText(getActivity(),result.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onsucceed(Result<GufenInfo> result, int id) {
                        if (getActivity() == null) return;
                        ((MainActivity)getActivity()).cancelLoading();
                        mGufenInfo=result.getData();
                        showGufenDialog();
                    }
                });
    }

    /**
     * Each call passes the newest mGufenInfo to the dialog and shows it only if it is not already
     * showing.
     */
    private void showGufenDialog() {
        if (mDialog==null){
            mDialog=new GufenDialog(getActivity(), R.style.Base_V7_Theme_AppCompat_Dialog);
            mDialog.setCallback(new GufenDialog.Callback() {
                @Override
                public void onConfirm(int amount) {
                    // The dialog closes before the transfer starts, so the loading indicator is
                    // the only feedback while it runs.
                    mDialog.dismiss();
                    doGufenTransfer(amount);
                }
            });
        }
        mDialog.setData(mGufenInfo);
        if (!mDialog.isShowing()){
            mDialog.show();
        }
    }

    /**
     * Only the "是" button logs out; the other button's listener does nothing, leaving the dialog's
     * own handling.
     */
    void logOut() {
        new PublicDialog(getActivity(), "提示", "确定要退出登录吗？", "是", "否", new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resets the stored last user ID to 0 before clearing the current user.
                SharedPreferencesUtils.setLong("LAST_USER_ID", 0l);
                ShopApp.getInstance().setCurrentUser(null);
                RequestCompleteEvent refevt = new RequestCompleteEvent();
                refevt.what = Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA;
                // This fragment receives the event too; onEvent then clears the header and
                // switches the pager to page 0.
                EventBus.getDefault().post(refevt);

            }
        }, new PublicDialog.OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        }).showDialog();
    }

    /**
     * Written by both getGufenInfo and refreshGufenInfo and read by showGufenDialog, so the dialog
     * shows whichever reply arrived last.
     */
    private GufenInfo mGufenInfo=null;
    /**
     * Called from refresh; only decides whether the gufen row is shown. Errors are ignored, so the
     * row keeps its current visibility.
     */
    private void getGufenInfo() {
        OkHttpUtils.post()
                .url("http://api.shop.example/stock/index")
                .addParams("user_id",""+ShopApp.getInstance().getCurrentUser().userId)
                .build()
                .execute(new ResultCallback<GufenInfo>(GufenInfo.class) {
                    @Override
                    public void onError(Result result, int id) {
                    }

                    @Override
                    public void onsucceed(Result<GufenInfo> result, int id) {
                        mGufenInfo=result.getData();
                        // The status flag of the returned info alone decides whether the row is
                        // shown.
                        if (result.getData().isStatus()){
                            ll_gufen.setVisibility(View.VISIBLE);
                        }else {
                            ll_gufen.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Posts a transfer and, on success, adds the amount to the displayed balance locally, without
     * fetching user info again.
     */
    private void doGufenTransfer(int amount) {
        // Zero or negative amounts never reach the server; a toast asks for new input.
        if (amount<=0){
            Toast.makeText(getActivity(),"输入格式有误，请重新输入",Toast.LENGTH_LONG).show();
        }else {
            ((MainActivity)getActivity()).showLoading();
            OkHttpUtils.post()
                    .url("http://api.shop.example/stock/transfer")
                    .addParams("user_id",""+ShopApp.getInstance().getCurrentUser().userId)
                    .addParams("transfer_money",""+amount)
                    .build()
                    .execute(new ResultCallback<ResultInfo>(ResultInfo.class) {
                        @Override
                        public void onError(Result result, int id) {
                            if (getActivity() == null) return;
                            ((MainActivity)getActivity()).cancelLoading();
                            Toast.makeText(getActivity(),result.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onsucceed(Result<ResultInfo> result, int id) {
                            if (getActivity() == null) return;
                            ((MainActivity)getActivity()).cancelLoading();
                            // Success of the call alone is not enough: the returned status must be
                            // true, otherwise the server's message is shown.
                            if (result.getData().isStatus()){
                                Toast.makeText(getActivity(),"划转成功", Toast.LENGTH_LONG).show();
                                user = ShopApp.getInstance().getCurrentUser();
                                if (!TextUtils.isEmpty(user.attribute5)){
                                    // For example, attribute5 "12.5" and amount 10 give 22.5,
                                    // which FormUtil.formFloat formats; an empty attribute5 starts
                                    // from the amount alone.
                                    user.attribute5=FormUtil.formFloat(Float.parseFloat(user.attribute5)+amount);
                                }
                                else {
                                    user.attribute5=FormUtil.formFloat((float) amount);
                                }
                                // Updates the text directly instead of calling loadUserInfo.
                                txt_total_amount.setText("可用总额 ¥"+user.attribute5);
                            }else {
                                Toast.makeText(getActivity(),result.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Public entry for callers: reloads gufen visibility and user info, and does nothing when no
     * user is signed in.
     */
    public void refresh() {
        if (ShopApp.getInstance().getCurrentUser()!=null){
            getGufenInfo();
            getUserInfo();
        }
    }
}
