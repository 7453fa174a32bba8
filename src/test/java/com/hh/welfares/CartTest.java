/*
 * Drives the cart tab of MainActivity under Robolectric against the server that post() reaches,
 * checking rows, selection totals, quantity changes, deletion, pull-to-refresh and the hand-off to
 * checkout. Each test seeds a fresh user's cart through cart/addgoods and logs that user in.
 * openCart then builds MainActivity, finds the CartFragment's view and waits until the adapter and
 * the RecyclerView agree on the row count. Rows are read through row(), which idles the main
 * looper first. Results are checked both on screen and in server.store.carts, keyed by user id.
 * The fields main, page and list are filled by openCart and must be set before row() or badge() is
 * used.
 */
package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The cart tab: view, select, quantities, delete, checkout hand-off. */
@Config(qualifiers = "w360dp-h2000dp")
public class CartTest extends ShopTestBase {

    private MainActivity main;
    /**
     * The CartFragment's root view; it stays null if no CartFragment is attached, and openCart
     * then fails at its findViewById.
     */
    private View page;
    private RecyclerView list;

    /** Posts to the replacement server as the app would, returning the reply's result. */
    static JsonObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reads the whole reply body as UTF-8 JSON; the assertion message is the full reply, so a
        // refused call shows the server's answer in the failure.
        JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        assertTrue(reply.toString(), reply.get("success").getAsBoolean());
        // The caller gets only the "result" member, which is null when the reply has none.
        return reply.getAsJsonObject("result");
    }

    /** A logged-in user with 电饭煲 4L (京东), 2 冰箱 (自营) and a book (图书) in the cart. */
    private JsonObject userWithCart() throws Exception {
        JsonObject u = newUser();
        long id = u.get("user_id").getAsLong();
        post("cart/addgoods", "{user_id:" + id + ",goods_id:1002,sku_id:100202,goods_number:1}");
        post("cart/addgoods", "{user_id:" + id + ",goods_id:1001,sku_id:100100,goods_number:1}");
        // The second add of the same sku is kept as one cart record of quantity 2. The cart
        // therefore holds three server records in six rows: a group header and one item each for
        // 京东, 自营 and 图书.
        post("cart/addgoods", "{user_id:" + id + ",goods_id:1001,sku_id:100100,goods_number:1}");
        post("cart/addgoods", "{user_id:" + id + ",goods_id:1007,sku_id:100700,goods_number:1}");
        login(u);
        return u;
    }

    /** Logs the user in as LoginByNo does, which the app's start-up relogin (LoginUtil) leaves alone. */
    static void login(JsonObject u) {
        // Sets the login type both on the object loginAs returns and in the stored
        // LAST_LOGIN_TYPE, so the two agree when the app starts.
        loginAs(u).attribute3 = "byno";
        SharedPreferencesUtils.setString("LAST_LOGIN_TYPE", "byno");
    }

    /** Starts the app and opens the cart tab, waiting for the rows of the cart. */
    private void openCart(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_cart).performClick();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CartFragment)
                page = f.getView();
        list = page.findViewById(R.id.recView_review);
        // Waiting on the child count as well as the adapter count ensures the rows are laid out,
        // so findViewHolderForAdapterPosition can return them.
        waitFor("the cart rows", () -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle(); // lays the rows out after a change
        // This throws if the position is not laid out; the tall 2000dp screen from @Config lets
        // every row be laid out at once.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String badge() {
        TextView b = main.findViewById(R.id.item_cart).findViewById(R.id.tv_tab_bottom_unread);
        // A hidden badge reads as "", which is how an empty cart is checked.
        return b.getVisibility() == View.VISIBLE ? b.getText().toString() : "";
    }

    private List<JsonObject> serverCart(JsonObject u) {
        // Records come back in the server's order, so get(0) is the 4L cooker; the result is null
        // for a user with no cart entry.
        return server.store.carts.get(u.get("user_id").getAsLong());
    }

    @Test
    public void viewCart() throws Exception {
        JsonObject u = userWithCart();
        post("like/add", "{user_id:" + u.get("user_id") + ",goods_id:1004}");
        post("like/add", "{user_id:" + u.get("user_id") + ",goods_id:1006}");
        // Seven rows: the six cart rows plus a seventh at position 6 holding the grid of liked
        // goods.
        openCart(7);
        assertEquals("京东商品", text(row(0), R.id.tv_name));
        assertEquals("美的 智能电饭煲", text(row(1), R.id.tv_name));
        assertEquals("容量:4L", text(row(1), R.id.txt_sub_title));
        assertEquals("¥349.00", text(row(1), R.id.tv_price));
        assertEquals("自营商品", text(row(2), R.id.tv_name));
        assertEquals("2", text(row(3), R.id.txt_qty));
        assertEquals(View.GONE, row(3).findViewById(R.id.txt_sub_title).getVisibility());
        assertEquals("图书", text(row(4), R.id.tv_name));
        // The badge counts pieces, not rows: 1 cooker + 2 fridges + 1 book = 4.
        assertEquals("4", badge());
        // Nothing is selected when the cart opens, so the count is 0.
        assertEquals("去结算(0)", text(page, R.id.tv_buy));

        GridView likes = row(6).findViewById(R.id.grd_items);
        waitFor("the liked goods", () -> likes.getChildCount() == 2);
        likes.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), open.getComponent().getClassName());
        // The first tile opens goods 1006, the second one liked, and passes its id as the long
        // extra goods_id.
        assertEquals(1006L, open.getLongExtra("goods_id", 0));

        // another user logs in (the login screens post 3017): an empty cart shows the empty view
        login(newUser());
        RequestCompleteEvent changed = new RequestCompleteEvent();
        changed.what = 3017;
        // Without this event the fragment keeps showing the previous user's rows.
        EventBus.getDefault().post(changed);
        View empty = page.findViewById(R.id.tv_nodata);
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("", badge());
    }

    @Test
    public void selectItemGroupAndAll() throws Exception {
        userWithCart();
        openCart(6);
        row(1).findViewById(R.id.img_select).performClick();
        // Ticking the only item of a group also ticks that group's header.
        assertTrue(row(0).findViewById(R.id.img_selectall).isSelected()); // its group's only item
        assertEquals("去结算(1)", text(page, R.id.tv_buy));
        assertEquals("¥349.00", text(page, R.id.txt_total_amount));
        // A group header ticks every item of its group, here the fridge row at 3.
        row(2).findViewById(R.id.img_selectall).performClick();
        assertTrue(row(3).findViewById(R.id.img_select).isSelected());
        row(4).findViewById(R.id.img_selectall).performClick();
        assertEquals("去结算(4)", text(page, R.id.tv_buy));
        // Everything is now selected: 349 + 2 × 1999 + 79 = 4426, with four pieces in the count.
        assertEquals("¥4426.00", text(page, R.id.txt_total_count));
        row(3).findViewById(R.id.img_select).performClick();
        // Unticking one item clears its group's header tick.
        assertFalse(row(2).findViewById(R.id.img_selectall).isSelected());
        assertEquals("去结算(2)", text(page, R.id.tv_buy));
        // With the fridges out, 349 + 79 = 428 over two pieces.
        assertEquals("¥428.00", text(page, R.id.txt_total_amount));
    }

    @Test
    public void changeQuantity() throws Exception {
        JsonObject u = userWithCart();
        openCart(6);
        row(1).findViewById(R.id.img_increase).performClick();
        assertEquals("2", text(row(1), R.id.txt_qty));
        // The badge follows the new quantity at once: 2 + 2 + 1 = 5.
        assertEquals("5", badge());
        // The quantity change reaches the server asynchronously, so the test waits for it.
        waitFor("the new quantity on the server", () -> serverCart(u).get(0).get("goods_number").getAsInt() == 2);
        row(1).findViewById(R.id.img_decrease).performClick();
        waitFor("the quantity back to one", () -> serverCart(u).get(0).get("goods_number").getAsInt() == 1);
        ShadowToast.reset();
        // At quantity 1 a decrease is refused with a toast and the row keeps 1.
        row(1).findViewById(R.id.img_decrease).performClick();
        assertEquals("商品数量必须大于0", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row(1), R.id.txt_qty));
        // Idling confirms that no request lowered the server's quantity after the refusal.
        idleFor(300);
        assertEquals(1, serverCart(u).get(0).get("goods_number").getAsInt());
    }

    @Test
    public void deleteAfterConfirmation() throws Exception {
        JsonObject u = userWithCart();
        openCart(6);
        row(1).findViewById(R.id.img_remove).performClick();
        // The right button dismisses without deleting, so all three server records remain.
        ShadowDialog.getLatestDialog().findViewById(com.dorlaria.R.id.public_dialog_right_bt).performClick();
        idleFor(300);
        assertEquals(3, serverCart(u).size());
        row(1).findViewById(R.id.img_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dorlaria.R.id.public_dialog_left_bt).performClick();
        // Deleting the cooker also drops its 京东 header, so six rows become four and 自营 moves to
        // row 0.
        waitFor("the row removed", () -> list.getAdapter().getItemCount() == 4);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("自营商品", text(row(0), R.id.tv_name));
        assertEquals(2, serverCart(u).size());
        // The badge counts 2 fridges + 1 book = 3.
        assertEquals("3", badge());
    }

    @Test
    public void pullToRefreshTwiceWithinTenSeconds_spinnerStops() throws Exception {
        userWithCart();
        openCart(6);
        SwipeRefreshLayout pull = page.findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout exposes no getter for its listener, so the private mListener field is
        // read by reflection.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener listener = (SwipeRefreshLayout.OnRefreshListener) f.get(pull);
        // A second pull right after the first must still end with the spinner stopped.
        for (int i = 0; i < 2; i++) { // as a pull does: the spinner shows, then the listener runs
            pull.setRefreshing(true);
            listener.onRefresh();
            waitFor("the spinner to stop", () -> !pull.isRefreshing());
        }
        // Two refreshes must leave six rows, not a doubled list.
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void checkoutHandOff() throws Exception {
        JsonObject u = userWithCart();
        openCart(6);
        page.findViewById(R.id.tv_buy).performClick();
        // With nothing selected, checkout is refused by a toast.
        assertEquals("亲，至少选择一个商品哦", ShadowToast.getTextOfLatestToast());
        row(2).findViewById(R.id.img_selectall).performClick();
        row(5).findViewById(R.id.img_select).performClick();
        page.findViewById(R.id.tv_buy).performClick();
        // Goods from two groups (自营 and the book) cannot be bought together, and no screen is
        // started.
        assertEquals("自营商品、苏宁商品、京东商品、京东图书不能合并购买", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        row(2).findViewById(R.id.img_selectall).performClick();
        // Unticking the 自营 group leaves only the book selected, which can check out alone.
        page.findViewById(R.id.tv_buy).performClick();
        Intent checkout = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderPendingActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals(5, checkout.getIntExtra("region_type", 0));
        // The cartItems extra is a JSON array of the selected cart records; here it holds only the
        // book.
        JsonObject item = JsonParser.parseString(checkout.getStringExtra("cartItems")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(1007, item.get("goods_id").getAsInt());
        // The rec_id matches the server's third record, the book.
        assertEquals(serverCart(u).get(2).get("rec_id"), item.get("rec_id"));

        // the order takes the book out of the cart; the checkout ends with its "refresh" result
        serverCart(u).remove(2);
        // The cart reloads only on an OK result whose intent carries refresh=true.
        shadowOf(main).receiveResult(checkout, Activity.RESULT_OK, new Intent().putExtra("refresh", true));
        waitFor("the cart reloaded", () -> list.getAdapter().getItemCount() == 4);
        // Two fridges remain: four rows and a badge of 3.
        assertEquals("3", badge());
    }
}
