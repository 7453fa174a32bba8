package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.hh.welfares.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import shopserver.Store;

/** The order area: checkout, payment by balance, WeChat and Alipay, the order list and details, scan-to-pay. */
public class OrdersTest extends ShopTestBase {

    @Test
    public void orderListTabsCancelReceiveAndLinks() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        JsonObject u = newUser();
        loginAs(u);
        JsonObject unpaid = order(u, "0", "0", 1001, 2);
        JsonObject shipped = order(u, "2", "1", 1002, 1);
        order(u, "2", "0", 1003, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_member).performClick();
        idleFor(200);
        main.findViewById(R.id.lyt_all_order).performClick();
        OrderListActivity list = follow(main, OrderListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor("all orders", () -> rows.getAdapter().getItemCount() == 9);

        list.findViewById(R.id.item_pay).performClick();
        waitFor("unpaid tab", () -> rows.getAdapter().getItemCount() == 3);
        click(rows, "取消订单");
        waitFor("cancel", () -> unpaid.has("cancelled") && rows.getAdapter().getItemCount() == 0);

        list.findViewById(R.id.item_receipt).performClick();
        waitFor("to-receive tab", () -> rows.getAdapter().getItemCount() == 3);
        click(rows, "订单详情");
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderPayedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(shipped.get("order_sn").getAsString(), detail.getStringExtra("order_sn"));
        click(rows, "确认收货");
        waitFor("receipt", () -> "2".equals(shipped.get("shipping_status").getAsString()) && rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void unpaidOrderPaidFromTheListByAlipay() {
        JsonObject u = newUser();
        loginAs(u);
        JsonObject o = order(u, "0", "0", 1001, 1);
        OrderListActivity list = orderList("1");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor("unpaid order", () -> rows.getAdapter().getItemCount() == 3);
        click(rows, "订单详情");
        OrderUnpayActivity unpay = follow(list, OrderUnpayActivity.class);
        LinearLayout items = unpay.findViewById(R.id.lyt_order_items);
        waitFor("order fetched", () -> items.getChildCount() == 1);
        assertEquals("¥1999.00", text(unpay, R.id.txt_total_count));
        PayTask.setAnswer("9000");
        unpay.findViewById(R.id.lyt_pay_ali).performClick();
        unpay.findViewById(R.id.tv_buy).performClick();
        waitFor("paid and closed", () -> unpay.isFinishing() && "2".equals(o.get("payment_status").getAsString()));
        assertEquals("alipaymob", o.get("payment_name").getAsString());
        waitFor("list refreshed", () -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void paidOrderDetail() {
        JsonObject u = newUser();
        loginAs(u);
        JsonObject o = order(u, "2", "1", 1002, 2);
        o.addProperty("balance_fee", 100.0);
        OrderListActivity list = orderList("3");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor("paid order", () -> rows.getAdapter().getItemCount() == 3);
        click(rows, "订单详情");
        OrderPayedActivity payed = follow(list, OrderPayedActivity.class);
        LinearLayout items = payed.findViewById(R.id.lyt_order_items);
        waitFor("order fetched", () -> items.getChildCount() == 1);
        assertEquals(o.get("order_sn").getAsString(), text(payed, R.id.txt_order_sn));
        assertEquals("已付款,待收货", text(payed, R.id.txt_order_status));
        assertEquals("李四", text(payed, R.id.txt_address_user));
        assertEquals("¥" + String.format("%.2f", o.get("goods_amount").getAsDouble()), text(payed, R.id.txt_total_amount));
        assertEquals("¥100.00", text(payed, R.id.txt_yue));
    }

    @Test
    public void wechatAnswersUnpaidUnlessTheTestSaysPaid() {
        JsonObject u = newUser();
        loginAs(u);
        JsonObject o = order(u, "0", "0", 1003, 1);
        OrderListActivity list = orderList("1");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        waitFor("unpaid order", () -> rows.getAdapter().getItemCount() == 3);
        click(rows, "订单详情");
        OrderUnpayActivity unpay = follow(list, OrderUnpayActivity.class);
        LinearLayout items = unpay.findViewById(R.id.lyt_order_items);
        waitFor("order fetched", () -> items.getChildCount() == 1);
        unpay.findViewById(R.id.lyt_pay_wx).performClick();
        unpay.findViewById(R.id.tv_buy).performClick();
        waitFor("WeChat asked", () -> next(unpay, "com.hh.welfares.wxapi.WXPayEntryActivity"));
        Intent answer = shadowOf(unpay).getNextStartedActivity();
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        waitFor("unpaid said", () -> "用户取消支付。".equals(lastToast()));
        assertEquals("0", o.get("payment_status").getAsString());
        assertFalse(unpay.isFinishing());

        WXAPIFactory.setPayAnswer(0);
        unpay.findViewById(R.id.tv_buy).performClick();
        waitFor("WeChat asked again", () -> next(unpay, "com.hh.welfares.wxapi.WXPayEntryActivity"));
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(unpay).getNextStartedActivity()).setup();
        waitFor("paid", () -> unpay.isFinishing() && "2".equals(o.get("payment_status").getAsString()));
        assertEquals("weipay_v3_3_7", o.get("payment_name").getAsString());
    }

    @After
    public void unpaidAgain() {
        PayTask.setAnswer("6001");
        WXAPIFactory.setPayAnswer(-2);
    }

    // ---- helpers ----

    /** The order list as the member tab's row of this state opens it. */
    private OrderListActivity orderList(String state) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_member).performClick();
        idleFor(200);
        View row = "0".equals(state) ? main.findViewById(R.id.lyt_all_order)
                : main.findViewById("1".equals(state) ? R.id.item_pay : "2".equals(state) ? R.id.item_delivery : R.id.item_receipt);
        row.performClick();
        return follow(main, OrderListActivity.class);
    }

    /** Whether the next started screen (left in place) is this class. */
    private static boolean next(Activity a, String cls) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        return i != null && cls.equals(i.getComponent().getClassName());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, plain or CustomerToast's own view. */
    private static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null)
            return null;
        if (t.getView() != null && t.getView().findViewById(R.id.tvContent) != null)
            return ((TextView) t.getView().findViewById(R.id.tvContent)).getText().toString();
        return ShadowToast.getTextOfLatestToast();
    }

    /** An order of the user in the server's Store, as order/add makes it, of number pieces of the goods. */
    private JsonObject order(JsonObject u, String payment, String shipping, long goodsId, int number) {
        JsonObject g = server.store.goods(goodsId);
        long id = server.store.nextId();
        JsonObject o = new JsonObject();
        o.addProperty("order_id", id);
        o.addProperty("order_sn", "FLH" + id);
        o.addProperty("goods_type", "0");
        o.addProperty("payment_status", payment);
        o.addProperty("shipping_status", shipping);
        o.addProperty("refund_status", "0");
        double amount = g.get("shop_price").getAsDouble() * number;
        o.addProperty("goods_amount", amount);
        o.addProperty("order_amount", amount);
        o.addProperty("shipping_fee", 0.0);
        o.addProperty("offer_fee", 0.0);
        o.addProperty("balance_fee", 0.0);
        o.addProperty("payment_name", "alipaymob");
        o.addProperty("consignee", "李四");
        o.addProperty("mobile", "13900000000");
        o.addProperty("province_name", "北京市");
        o.addProperty("city_name", "朝阳区");
        o.addProperty("address", "建国路1号");
        o.addProperty("add_time", 1700000000L);
        o.addProperty("payment_time", "2".equals(payment) ? 1700000100L : 0L);
        JsonObject og = new JsonObject();
        og.addProperty("order_id", id);
        for (String k : new String[]{"goods_id", "goods_name", "goods_sn", "goods_image", "shop_price"})
            og.add(k, g.get(k));
        og.add("stock_id", g.get("sku_id"));
        og.addProperty("goods_number", number);
        JsonArray goods = new JsonArray();
        goods.add(og);
        o.add("order_goods", goods);
        server.store.orders.computeIfAbsent(u.get("user_id").getAsLong(), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(o);
        return o;
    }

    /** Starts the screen that the activity started last, with its exact intent. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Clicks the first shown view under root whose text is this. */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view says " + text, v);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }
}
