/*
 * Exercises ordering end to end under Robolectric: checkout from the cart with address, coupon and
 * remark, payment by balance, WeChat and Alipay, the order list tabs, order details and
 * scan-to-pay. Tests seed the server's store directly through cartItem, address and order, then
 * open screens the way the app does. Each started intent is followed by building the target
 * activity from that exact intent. Pickers and sheets are completed, and their result is handed
 * back with receiveResult. The PayTask and WXAPIFactory answers are static and shared between
 * tests, so the @After method restores the answers under which payments stay unpaid. hint() and
 * lastToast() read the two ways the app shows a message.
 */
package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.hh.welfares.activity.PayBusinessActivity;
import com.hh.welfares.dialog.YuePayDialog;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.hh.welfares.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The order area: checkout, payment by balance, WeChat and Alipay, the order list and details, scan-to-pay. */
@Config(qualifiers = "w360dp-h2000dp")
public class OrdersTest extends ShopTestBase {

    @Test
    public void checkoutFromTheCart_addressCouponRemark_orderSavedAlipayUnpaid() {
        JsonObject u = newUser();
        loginAs(u);
        cartItem(u, 1004, 2);
        // Two pieces of 1004 at 128 plus one 1006 at 299 give the ¥555.00 total.
        cartItem(u, 1006, 1);
        address(u, "王五", 0);
        address(u, "李四", 1);
        // 李四 is the only default address, so the checkout preselects it.
        address(u, "赵六", 0);
        OrderPendingActivity pending = checkout(3);
        waitFor("the default address", () -> "李四".equals(text(pending, R.id.txt_address_user)));
        idleFor(500); // the checkout's second address load (the list's last) leaves it
        assertEquals("李四", text(pending, R.id.txt_address_user));
        assertEquals("¥555.00", text(pending, R.id.txt_total_count));

        pending.findViewById(R.id.lyt_address).performClick();
        // Three addresses give three rows, and the row for 王五 is picked.
        pick(pending, AddressListActivity.class, R.id.recView_address, "收货人:王五", 3);
        assertEquals("王五", text(pending, R.id.txt_address_user));

        pending.findViewById(R.id.lyt_pay_offer).performClick();
        pick(pending, CouponListActivity.class, R.id.recView_coupon, "券编码：FLH20-100", 1); // the others are expired or need more
        // The chosen coupon takes 20 off, shown as "¥ 20.00".
        assertEquals("¥ 20.00", text(pending, R.id.tv_pay_offer));

        pending.findViewById(R.id.txt_message).performClick();
        Intent remark = started(pending);
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, remark).setup().get();
        ((EditText) input.findViewById(R.id.edt_content)).setText("周末送货");
        input.findViewById(R.id.button_submit).performClick();
        // The remark screen's result code and intent are passed back as the activity result of the
        // remark request.
        shadowOf(pending).receiveResult(remark, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("周末送货", text(pending, R.id.txt_message));

        pending.findViewById(R.id.lyt_pay_ali).performClick();
        pending.findViewById(R.id.tv_buy).performClick();
        // With the default Alipay answer, the order is created unpaid and the screen shows the
        // hint, then finishes.
        waitFor("Alipay's unpaid answer", () -> "订单已经创建，可用在订单列表中进行支付".equals(hint(pending)) && pending.isFinishing());
        List<JsonObject> orders = server.store.orders.get(u.get("user_id").getAsLong());
        assertEquals(1, orders.size());
        JsonObject o = orders.get(0);
        assertEquals("0", o.get("payment_status").getAsString());
        assertEquals("王五", o.get("consignee").getAsString());
        assertEquals("周末送货", o.get("remark").getAsString());
        assertEquals(20.0, o.get("offer_fee").getAsDouble(), 0.001);
        // The order amount is the total less the coupon: 555 − 20 = 535.
        assertEquals(535.0, o.get("order_amount").getAsDouble(), 0.001);
        assertEquals(2, o.getAsJsonArray("order_goods").size());
        // Creating the order empties the cart even though it was not paid.
        assertTrue(server.store.carts.get(u.get("user_id").getAsLong()).isEmpty());
    }

    @Test
    public void balancePaysTheWholeOrder_afterNoAndAWrongPayPassword() {
        JsonObject u = newUser();
        loginAs(u);
        cartItem(u, 1004, 1);
        address(u, "李四", 1);
        // The request count is recorded before checkout, so the clear-text check covers only
        // requests made from here on.
        int sent = server.plain.size();
        OrderPendingActivity pending = checkout(2);
        waitFor("the address", () -> "李四".equals(text(pending, R.id.txt_address_user)));
        // The user has no pay password yet, so the app asks for one to be set first.
        payByBalance(pending, "246810");
        waitFor("the ask to set one", () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请先设置支付密码！") != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        // Answering 是 starts SetPayPwdActivity with type 0.
        assertEquals(0, follow(pending, SetPayPwdActivity.class).getIntent().getIntExtra("type", -1));

        // Gives the user a pay password directly in the server's record.
        u.addProperty("pay_password", "246810");
        payByBalance(pending, "135790");
        waitFor("the refusal", () -> "支付密码错误".equals(hint(pending)));
        // A wrong password creates no order and leaves the 500 balance untouched.
        assertNull(server.store.orders.get(u.get("user_id").getAsLong()));
        assertEquals(500.0, u.get("user_amount").getAsDouble(), 0.001);

        payByBalance(pending, "246810");
        waitFor("paid", () -> "订单支付成功".equals(hint(pending)) && pending.isFinishing());
        JsonObject o = server.store.orders.get(u.get("user_id").getAsLong()).get(0);
        assertEquals("2", o.get("payment_status").getAsString());
        // The whole 128 comes from the balance: 500 − 128 = 372.
        assertEquals(128.0, o.get("balance_fee").getAsDouble(), 0.001);
        assertEquals(372.0, u.get("user_amount").getAsDouble(), 0.001);
        // Neither the password nor the token may appear in any plain request sent since the count
        // was taken.
        assertNotSentInClear(sent, "246810", u.get("token").getAsString());
    }

    @Test
    public void checkoutDeletesBothItemsOneAfterTheOther() {
        JsonObject u = newUser();
        loginAs(u);
        cartItem(u, 1004, 2);
        cartItem(u, 1006, 1);
        OrderPendingActivity pending = checkout(3);
        LinearLayout items = pending.findViewById(R.id.lyt_order_items);
        // Deleting the first row (2 × 128) leaves ¥299.00; deleting the next leaves ¥0.00.
        for (String left : new String[]{"¥299.00", "¥0.00"}) {
            items.getChildAt(0).findViewById(R.id.txt_item_operator).performClick();
            // The left dialog button confirms the deletion.
            ShadowDialog.getLatestDialog().findViewById(com.dorlaria.R.id.public_dialog_left_bt).performClick();
            assertEquals(left, text(pending, R.id.txt_total_count));
        }
        assertEquals(0, items.getChildCount());
    }

    @Test
    public void checkoutWithoutAPaymentWayIsRefusedByTheApp() {
        JsonObject u = newUser();
        loginAs(u);
        cartItem(u, 1005, 1);
        address(u, "李四", 1);
        OrderPendingActivity pending = checkout(2);
        waitFor("the address", () -> "李四".equals(text(pending, R.id.txt_address_user)));
        pending.findViewById(R.id.tv_buy).performClick();
        // With no payment row chosen, the app shows a hint and sends nothing.
        assertEquals("亲，请选择支付方式", hint(pending));
        idleFor(300);
        assertNull(server.store.orders.get(u.get("user_id").getAsLong()));
        // The screen stays open after the refusal.
        assertFalse(pending.isFinishing());
    }

    @Test
    public void orderListTabsCancelReceiveAndLinks() {
        JsonObject u = newUser();
        loginAs(u);
        JsonObject unpaid = order(u, "0", "0", 1001, 2);
        JsonObject coupon = server.store.catalog.getAsJsonArray("coupons").get(0).getAsJsonObject().deepCopy();
        coupon.addProperty("used", true);
        // The user's coupon list holds one copy of the first catalog coupon, marked used and tied
        // to the unpaid order by offer_id.
        server.store.coupons.put(u.get("user_id").getAsLong(), new CopyOnWriteArrayList<>(List.of(coupon)));
        unpaid.add("offer_id", coupon.get("offer_id"));
        JsonObject shipped = order(u, "2", "1", 1002, 1);
        order(u, "2", "0", 1003, 1);
        OrderListActivity list = orderList("0");
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Each order takes three adapter rows, so three orders give 9.
        waitFor("all orders", () -> rows.getAdapter().getItemCount() == 9);

        list.findViewById(R.id.item_pay).performClick();
        waitFor("unpaid tab", () -> rows.getAdapter().getItemCount() == 3);
        click(rows, "取消订单");
        // Cancelling marks the order "cancelled" and removes it from the tab.
        waitFor("cancel", () -> unpaid.has("cancelled") && rows.getAdapter().getItemCount() == 0);
        // Cancelling also frees the coupon the order had used.
        assertFalse(coupon.get("used").getAsBoolean());

        list.findViewById(R.id.item_receipt).performClick();
        // Only the order with payment "2" and shipping "1" appears here, as three rows.
        waitFor("to-receive tab", () -> rows.getAdapter().getItemCount() == 3);
        click(rows, "订单详情");
        Intent detail = started(list);
        assertEquals(OrderPayedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(shipped.get("order_sn").getAsString(), detail.getStringExtra("order_sn"));
        click(rows, "退货/换货");
        assertEquals("http://m.shop.example/vuser/apply?order_id=" + shipped.get("order_id").getAsLong() + "&goods_id=1002",
                started(list).getStringExtra("url"));
        click(rows, "查看物流");
        assertEquals("http://m.shop.example/vuser/order/logistic?order_id=" + shipped.get("order_id").getAsLong(),
                started(list).getStringExtra("url"));
        click(rows, "确认收货");
        // Confirming receipt sets shipping_status to "2" and empties the tab.
        waitFor("receipt", () -> "2".equals(shipped.get("shipping_status").getAsString()) && rows.getAdapter().getItemCount() == 0);

        for (int i = 0; i < 20; i++) // with the one just received, 21 done orders
            order(u, "2", "2", 1004, 1);
        list.findViewById(R.id.item_complete).performClick();
        // The done tab loads a first page of 20 orders (60 rows) out of 21.
        waitFor("the first page of 20", () -> rows.getAdapter().getItemCount() == 20 * 3);
        rows.measure(0, 0);
        // An explicit measure and layout are needed so the holder at position 1 exists to be
        // clicked.
        rows.layout(0, 0, 720, 4000);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_goods).performClick();
        Intent product = started(list);
        assertEquals(ProductsActivity.class.getName(), product.getComponent().getClassName());
        // Position 1 is a goods row, and tapping its image opens that goods.
        assertEquals(1004L, product.getLongExtra("goods_id", 0));
    }

    @Test
    public void unpaidOrderPaidFromTheListByAlipay() {
        JsonObject u = newUser();
        loginAs(u);
        JsonObject o = order(u, "0", "0", 1001, 1);
        // State "1" opens the list through the member tab's unpaid row.
        OrderListActivity list = orderList("1");
        OrderUnpayActivity unpay = detail(list, OrderUnpayActivity.class);
        // One piece of 1001 is ¥1999.00.
        assertEquals("¥1999.00", text(unpay, R.id.txt_total_count));
        // Under this answer the Alipay payment succeeds; the @After method puts back the unpaid
        // one.
        PayTask.setAnswer("9000");
        unpay.findViewById(R.id.lyt_pay_ali).performClick();
        unpay.findViewById(R.id.tv_buy).performClick();
        waitFor("paid and closed", () -> unpay.isFinishing() && "2".equals(o.get("payment_status").getAsString()));
        // Paying records the method's name on the order.
        assertEquals("alipaymob", o.get("payment_name").getAsString());
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // The paid order leaves the unpaid list.
        waitFor("list refreshed", () -> rows.getAdapter().getItemCount() == 0);
    }

    @Test
    public void unpaidOrderPaidFromTheListByBalance() {
        JsonObject u = newUser();
        u.addProperty("pay_password", "246810");
        loginAs(u);
        JsonObject o = order(u, "0", "0", 1004, 1);
        int sent = server.plain.size();
        OrderUnpayActivity unpay = detail(orderList("1"), OrderUnpayActivity.class);
        payByBalance(unpay, "246810");
        waitFor("paid and closed", () -> unpay.isFinishing() && "2".equals(o.get("payment_status").getAsString()));
        // One piece of 1004 costs 128, so 500 − 128 = 372 remains.
        assertEquals(372.0, u.get("user_amount").getAsDouble(), 0.001);
        assertNotSentInClear(sent, "246810", u.get("token").getAsString());
    }

    @Test
    public void paidOrderDetail() {
        JsonObject u = newUser();
        loginAs(u);
        JsonObject o = order(u, "2", "1", 1002, 2);
        o.addProperty("balance_fee", 100.0);
        o.addProperty("shipping_fee", 10.0);
        // Any state other than "0" or "1" opens the list through the to-receive row.
        OrderPayedActivity payed = detail(orderList("3"), OrderPayedActivity.class);
        assertEquals(o.get("order_sn").getAsString(), text(payed, R.id.txt_order_sn));
        assertEquals("已付款,待收货", text(payed, R.id.txt_order_status));
        assertEquals("李四", text(payed, R.id.txt_address_user));
        assertEquals("¥" + String.format("%.2f", o.get("goods_amount").getAsDouble()), text(payed, R.id.txt_total_amount));
        assertEquals("¥100.00", text(payed, R.id.txt_yue));
        assertEquals("¥10.00", text(payed, R.id.txt_carriage_fee));
        // The amount paid is goods + shipping − balance, e.g. goods 100 gives 100 + 10 − 100 = 10.
        assertEquals("¥" + String.format("%.2f", o.get("goods_amount").getAsDouble() + 10 - 100), text(payed, R.id.txt_payment_amount));
    }

    @Test
    public void wechatAnswersUnpaidUnlessTheTestSaysPaid() {
        JsonObject u = newUser();
        loginAs(u);
        JsonObject o = order(u, "0", "0", 1003, 1);
        OrderUnpayActivity unpay = detail(orderList("1"), OrderUnpayActivity.class);
        unpay.findViewById(R.id.lyt_pay_wx).performClick();
        unpay.findViewById(R.id.tv_buy).performClick();
        waitFor("WeChat asked", () -> next(unpay, "com.hh.welfares.wxapi.WXPayEntryActivity"));
        Intent answer = started(unpay);
        // Building the entry activity with the intent delivers WeChat's answer to the app; under
        // the default answer the payment is cancelled.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        waitFor("unpaid said", () -> "用户取消支付。".equals(lastToast()));
        // After the cancel the order stays unpaid and the screen stays open.
        assertEquals("0", o.get("payment_status").getAsString());
        assertFalse(unpay.isFinishing());

        // Under answer 0 the next round is paid and the screen closes.
        WXAPIFactory.setPayAnswer(0);
        unpay.findViewById(R.id.tv_buy).performClick();
        waitFor("WeChat asked again", () -> next(unpay, "com.hh.welfares.wxapi.WXPayEntryActivity"));
        Robolectric.buildActivity(WXPayEntryActivity.class, started(unpay)).setup();
        waitFor("paid", () -> unpay.isFinishing() && "2".equals(o.get("payment_status").getAsString()));
        assertEquals("weipay_v3_3_7", o.get("payment_name").getAsString());
    }

    @Test
    public void scanToPay_alipayUnpaid_wechatFailed_balancePaid() {
        JsonObject u = newUser();
        u.addProperty("pay_password", "246810");
        loginAs(u);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This button starts the scanner, whose intent is then followed.
        main.findViewById(R.id.img_clear).performClick();
        Intent capture = started(main);
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("http://m.shop.example/scan/qrcode?goods_id=1004");
        // The scanner's layout here has a text field as its first child and a button as its
        // second, which returns the typed text as the scan.
        layout.getChildAt(1).performClick();
        shadowOf(main).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        waitFor("the pay screen", () -> next(main, PayBusinessActivity.class.getName()));
        PayBusinessActivity pay = follow(main, PayBusinessActivity.class);
        waitFor("the balance", () -> "账户余额：500.00元".equals(text(pay, R.id.tv_pay_yue)));
        // Takes the store's order list for this user, creating it if absent, so later orders can
        // be read by index.
        List<JsonObject> orders = server.store.orders.computeIfAbsent(u.get("user_id").getAsLong(), k -> new CopyOnWriteArrayList<>());

        ((EditText) pay.findViewById(R.id.et_amount)).setText("88");
        pay.findViewById(R.id.lyt_pay_ali).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        waitFor("Alipay's unpaid answer", () -> "用户取消".equals(hint(pay)));
        assertEquals("0", orders.get(0).get("payment_status").getAsString());
        // Each confirm creates an order for the amount typed; this first one is 88 and unpaid.
        assertEquals(88.0, orders.get(0).get("order_amount").getAsDouble(), 0.001);

        // Under answer −1 WeChat reports a failure instead of a cancel.
        WXAPIFactory.setPayAnswer(-1);
        ((EditText) pay.findViewById(R.id.et_amount)).setText("19.9"); // 1990 fen
        pay.findViewById(R.id.lyt_pay_wx).performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        waitFor("WeChat asked", () -> next(pay, "com.hh.welfares.wxapi.WXPayEntryActivity"));
        Robolectric.buildActivity(WXPayEntryActivity.class, started(pay)).setup();
        waitFor("WeChat's failure", () -> "支付失败，请稍候重试".equals(hint(pay)));
        assertEquals("0", orders.get(1).get("payment_status").getAsString());

        pay.findViewById(R.id.lyt_pay_yue).performClick();
        // Each pair is a password to type and the hint it must produce.
        for (String[] pwd : new String[][]{{"135790", "支付密码错误"}, {"246810", "付款成功"}}) {
            pay.findViewById(R.id.tv_confirm).performClick();
            Dialog password = ShadowDialog.getLatestDialog();
            assertTrue(password instanceof YuePayDialog);
            ((EditText) password.findViewById(R.id.et_password)).setText(pwd[0]);
            password.findViewById(R.id.btn_confirm).performClick();
            waitFor(pwd[1], () -> pwd[1].equals(hint(pay)));
            assertTrue(server.store.carts.get(u.get("user_id").getAsLong()).isEmpty()); // paid or not, no scanned goods stay
        }
        // Four confirms leave three orders: the Alipay one, the WeChat one and the paid balance
        // one.
        assertEquals(3, orders.size());
        assertEquals("2", orders.get(2).get("payment_status").getAsString());
        // Only the last amount was charged to the balance: 500 − 19.9 = 480.1.
        assertEquals(480.1, u.get("user_amount").getAsDouble(), 0.001);
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheApp() {
        // Registered ids accumulate across tests, so the check counts from the size before the
        // broadcast.
        int before = WXAPIFactory.registeredAppIds().size();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idleFor(50);
        assertEquals(before + 1, WXAPIFactory.registeredAppIds().size());
        // The newly registered id is appended after the earlier ones.
        assertEquals("YOUR_WX_APP_ID", WXAPIFactory.registeredAppIds().get(before));
    }

    @After
    public void unpaidAgain() {
        // Resets both static answers to the ones under which the other tests expect unpaid
        // results.
        PayTask.setAnswer("6001");
        WXAPIFactory.setPayAnswer(-2);
    }

    // ---- helpers ----

    /** From the start: the cart tab with its rows, all selected, then 去结算 as CartFragment starts the checkout. */
    private OrderPendingActivity checkout(int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_cart).performClick();
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CartFragment)
                page = f.getView();
        RecyclerView list = page.findViewById(R.id.recView_review);
        waitFor("the cart rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        // Row 0 is a group header; ticking it selects everything only while all items share one
        // group, as the row counts of 2 and 3 used here imply.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_selectall).performClick();
        page.findViewById(R.id.tv_buy).performClick();
        return follow(main, OrderPendingActivity.class);
    }

    /** Opens the picker the screen just started, taps the row that says this and hands the pick back. */
    private static void pick(Activity screen, Class<? extends Activity> cls, int listId, String rowText, int rows) {
        Intent open = started(screen);
        assertEquals(cls.getName(), open.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(cls, open).setup().get();
        RecyclerView list = picker.findViewById(listId);
        // Waiting on the laid-out child count as well ensures find() can reach the rows.
        waitFor("the rows to pick from", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        View row = find(list, rowText);
        // Climbs from the matching text to the list's direct child, the row itself, which handles
        // the click.
        while (row.getParent() != list)
            row = (View) row.getParent();
        row.performClick();
        // The picker's result code and intent become the opening screen's activity result.
        shadowOf(screen).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The balance row of the checkout or the unpaid order, then BalancePayActivity with the password typed and confirmed. */
    private static void payByBalance(Activity screen, String password) {
        screen.findViewById(R.id.lyt_pay_yue).performClick();
        waitFor("the balance sheet", () -> next(screen, BalancePayActivity.class.getName()));
        Intent open = started(screen);
        BalancePayActivity sheet = Robolectric.buildActivity(BalancePayActivity.class, open).setup().get();
        // The fixed 500 balance and 128 amount limit this helper to a new user paying for one
        // piece of 1004.
        assertEquals("¥500.00", text(sheet, R.id.txt_balance_amount));
        assertEquals("¥128.00", text(sheet, R.id.txt_order_amount));
        ((EditText) sheet.findViewById(R.id.edt_password)).setText(password);
        sheet.findViewById(R.id.btn_confirm).performClick();
        // The sheet's result is handed back to the paying screen, which then proceeds with the
        // payment.
        shadowOf(screen).receiveResult(open, shadowOf(sheet).getResultCode(), shadowOf(sheet).getResultIntent());
    }


    /** A cart record of the user in the server's Store (CartItemBean shape). */
    private void cartItem(JsonObject u, long goodsId, int number) {
        JsonObject g = server.store.goods(goodsId);
        JsonObject c = new JsonObject();
        // Each record gets a fresh rec_id from the store's shared counter.
        c.addProperty("rec_id", server.store.nextId());
        for (String k : new String[]{"goods_id", "sku_id", "goods_name", "goods_sn", "goods_image", "shop_price", "market_price", "goods_from"})
            c.add(k, g.get(k));
        c.addProperty("goods_attr", "");
        c.addProperty("goods_number", number);
        // The record is appended to the user's cart list, which is created on first use.
        server.store.carts.computeIfAbsent(u.get("user_id").getAsLong(), k -> new CopyOnWriteArrayList<>()).add(c);
    }

    /** An address of the user in the server's Store (AddressBean shape), as address/add makes it. */
    private JsonObject address(JsonObject u, String consignee, int isDefault) {
        JsonObject a = new JsonObject();
        a.addProperty("address_id", server.store.nextId());
        a.addProperty("user_id", u.get("user_id").getAsLong());
        a.addProperty("province_id", 1);
        a.addProperty("province_name", "北京市");
        a.addProperty("city_id", 21);
        a.addProperty("city_name", "朝阳区");
        a.addProperty("district_id", 211);
        a.addProperty("district_name", "建外街道");
        a.addProperty("consignee", consignee);
        a.addProperty("address", "建国路1号");
        a.addProperty("zip_code", "");
        a.addProperty("mobile", "13900000000");
        a.addProperty("telephone", "13900000000");
        a.addProperty("region_type", 3);
        // An is_default of 1 marks the address the checkout preselects.
        a.addProperty("is_default", isDefault);
        server.store.addresses.computeIfAbsent(u.get("user_id").getAsLong(), k -> new CopyOnWriteArrayList<>()).add(a);
        return a;
    }

    private static Context owner(Context c) {
        // Unwraps ContextWrapper layers until an Activity is reached, so a dialog's wrapped
        // context can be compared with its screen; without an Activity, the innermost base context
        // is returned.
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** The text of the screen's hint dialog (BaseActivity.showHint, where CustomerToast goes), if showing. */
    private static String hint(Activity a) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back, taking the first one that belongs to this
        // activity, is still showing and has a tv_hint view; null if there is none.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (owner(shown.get(i).getContext()) == a && shown.get(i).isShowing() && shown.get(i).findViewById(R.id.tv_hint) != null)
                return ((TextView) shown.get(i).findViewById(R.id.tv_hint)).getText().toString();
        return null;
    }

    /** The order list as the member tab's row of this state opens it. */
    private OrderListActivity orderList(String state) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_member).performClick();
        View mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment)
                mine = f.getView();
        // "0" opens all orders, "1" the unpaid row, and any other state the to-receive row.
        mine.findViewById("0".equals(state) ? R.id.lyt_all_order : "1".equals(state) ? R.id.item_pay : R.id.item_receipt).performClick();
        return follow(main, OrderListActivity.class);
    }

    /** The next screen started, passing over the home tab's ad page, which starts whenever its reply comes. */
    private static Intent peek(Activity a) {
        Intent i;
        // Ad-page intents are taken off the queue, while the first other intent is only peeked and
        // stays queued for started().
        while ((i = shadowOf(a).peekNextStartedActivity()) != null && AdPageActivity.class.getName().equals(i.getComponent().getClassName()))
            shadowOf(a).getNextStartedActivity();
        return i;
    }

    private static Intent started(Activity a) {
        return nextStarted();
    }

    /** Whether the next started screen (left in place) is this class. */
    private static boolean next(Activity a, String cls) {
        // False when nothing is queued, so it can be polled inside waitFor.
        Intent i = peek(a);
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
        // A toast with its own view is read from tvContent; otherwise the plain toast text is
        // returned.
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
        // Both amounts are price × number, e.g. 1001 at 1999 × 2 = 3998, with no fees or
        // discounts.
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
        // Only a paid order (payment "2") gets a payment time; others get 0.
        o.addProperty("payment_time", "2".equals(payment) ? 1700000100L : 0L);
        JsonObject og = new JsonObject();
        og.addProperty("order_id", id);
        for (String k : new String[]{"goods_id", "goods_name", "goods_sn", "goods_image", "shop_price"})
            og.add(k, g.get(k));
        // The order's goods line carries the catalog sku_id as stock_id.
        og.add("stock_id", g.get("sku_id"));
        og.addProperty("goods_number", number);
        JsonArray goods = new JsonArray();
        goods.add(og);
        o.add("order_goods", goods);
        server.store.orders.computeIfAbsent(u.get("user_id").getAsLong(), k -> new CopyOnWriteArrayList<>()).add(o);
        return o;
    }

    /** Starts the screen that the activity started last, with its exact intent. */
    /** The list's one order (3 rows) opened by 订单详情, once its goods are fetched. */
    private static <T extends Activity> T detail(OrderListActivity list, Class<T> cls) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Expects the list to hold exactly one order, which takes three rows.
        waitFor("the order", () -> rows.getAdapter().getItemCount() == 3);
        click(rows, "订单详情");
        T a = follow(list, cls);
        LinearLayout items = a.findViewById(R.id.lyt_order_items);
        // The detail screen shows its goods only after fetching the order, so the test waits for
        // the one item row.
        waitFor("order fetched", () -> items.getChildCount() == 1);
        return a;
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = started(from);
        // Fails clearly when nothing was started, before the class check.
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
        // A view that is not VISIBLE is skipped along with its whole subtree, so only shown text
        // is found.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth-first search in child order: the first match wins.
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }
}
