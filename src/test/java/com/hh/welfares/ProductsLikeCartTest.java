/*
 * Robolectric tests drive the product page's like, add-to-cart, buy-now and cart buttons against
 * the shared test server, then check the screens started, the toasts, the like button's top icon
 * and the cart count. loaded opens a page through ProductsPageTest.product and blocks until the
 * title is filled, so later taps act on a page whose product reply has arrived. showsIcon compares
 * drawable constant states rather than instances, since each getDrawable call returns a new
 * Drawable. Each test makes its own user with newUser and loginAs, so likes and cart contents
 * start empty for that user.
 */
package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hh.welfares.beans.LikeGoodsBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/** Jobs 5 and 6 of the products area: likes and favourites, add to cart and buy now. */
public class ProductsLikeCartTest extends ShopTestBase {

    /**
     * Opens the page with stock_id 0 in the extras and returns only once the tv_title text is
     * non-empty.
     */
    static ActivityController<ProductsActivity> loaded(long goodsId) {
        ActivityController<ProductsActivity> c = ProductsPageTest.product(goodsId, 0);
        waitFor("product", () -> ProductsPageTest.text(c.get().getWindow().getDecorView(), R.id.tv_title).length() > 0);
        return c;
    }

    static boolean showsIcon(TextView v, int res) {
        // Index 1 of getCompoundDrawables is the top drawable (the order is left, top, right,
        // bottom); the view must have one, or top is null and the next line throws.
        Drawable top = v.getCompoundDrawables()[1];
        return top.getConstantState() == v.getResources().getDrawable(res).getConstantState();
    }

    static Intent startedFromApp() {
        // Reads starts recorded on the application's shadow, which also catches screens started
        // through the application context rather than through the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void likeUnlikeAndFavourites() {
        // No loginAs has run yet, so the like tap must send the user to the account login screen
        // instead of liking.
        ActivityController<ProductsActivity> anon = loaded(1001);
        anon.get().findViewById(R.id.tv_like).performClick();
        assertEquals(LoginByAccountActivity.class.getName(), startedFromApp().getComponent().getClassName());
        anon.pause().stop().destroy();

        JsonObject u = newUser();
        loginAs(u);
        // Seeds ids 1009 to 1018, ten favourites, so that with 1004 liked below the list holds 11:
        // one more than the first page of 10 the grid waits for.
        List<Long> likes = server.store.likes.computeIfAbsent(u.get("user_id").getAsLong(), k -> new java.util.concurrent.CopyOnWriteArrayList<>());
        for (long id = 1009; id <= 1018; id++)
            likes.add(id);
        // Counts the plain requests logged so far, so assertNotSentInClear looks only at requests
        // made from here on.
        int mark = server.plain.size();
        TextView like = loaded(1004).get().findViewById(R.id.tv_like);
        // Like, unlike, like again: each tap waits for the icon to flip and checks its toast, and
        // the sequence ends liked so 1004 shows up in the favourites.
        like.performClick();
        waitFor("liked", () -> showsIcon(like, R.drawable.icon_like_press));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        like.performClick();
        waitFor("unliked", () -> showsIcon(like, R.drawable.icon_like));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        like.performClick();
        waitFor("liked again", () -> showsIcon(like, R.drawable.icon_like_press));
        assertNotSentInClear(mark, u.get("token").getAsString());

        FavoriteActivity f = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        GridView grid = f.findViewById(R.id.grd_items);
        waitFor("first page", () -> grid.getCount() >= 10);
        // The liked 1004 comes first, ahead of the ten seeded ids.
        assertEquals(1004L, ((LikeGoodsBean) grid.getItemAtPosition(0)).goods_id);
        grid.getAdapter().getView(9, null, grid); // the last row drawn twice before the reply
        grid.getAdapter().getView(9, null, grid);
        // Moving to row 9, the end of the first page, asks for the next page; the wait then sees
        // 11 items.
        grid.setSelection(9);
        waitFor("second page", () -> grid.getCount() >= 11);
        // Leaves time for a duplicate page reply to land, so the exact count of 11 shows that the
        // drawing twice above appended the second page once.
        idleFor(300);
        assertEquals(11, grid.getCount());
        // Scrolls back so that child 0 is item 0 when the item click is performed.
        grid.setSelection(0);
        idleFor(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(f).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1004L, open.getLongExtra("goods_id", 0));
    }

    @Test
    public void goodsNoLongerSold_likeBuyAndCartTapsDoNothing() {
        loginAs(newUser());
        ProductsPageTest.Heard heard = ProductsPageTest.Heard.listen();
        ProductsActivity a = ProductsPageTest.product(9999, 0).get(); // a favourite taken off the shop since
        // The product reply arrives as the page's stampTag plus 3000; the taps wait for it and for
        // the 4012 reply, so they hit a page that already knows the goods are gone.
        waitFor("product and cart replies", () -> heard.whats.contains(a.stampTag + 3000) && heard.whats.contains(4012));
        a.findViewById(R.id.tv_like).performClick();
        a.findViewById(R.id.tv_buy).performClick();
        a.findViewById(R.id.tv_joincart).performClick();
        // None of the three taps started a screen from the page.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void addToCartAndBuyNow() {
        loginAs(newUser());
        ActivityController<ProductsActivity> page = loaded(1001);
        ProductsActivity a = page.get();
        TextView count = a.findViewById(R.id.tv_cartnum);
        // A new user's cart is empty, so the count view starts hidden.
        waitFor("empty cart", () -> count.getVisibility() == View.GONE);
        a.findViewById(R.id.tv_joincart).performClick();
        waitFor("count 1", () -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_buy).performClick();
        waitFor("order page", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderPendingActivity.class.getName(), order.getComponent().getClassName());
        // Buy now opens the pending-order screen with region_type 1.
        assertEquals(1, order.getIntExtra("region_type", 0));
        // Buy now also put a second unit into the cart, so the count goes from 1 to 2.
        assertEquals("2", count.getText().toString());
        com.hh.welfares.beans.CartItemBean item = new com.google.gson.Gson().fromJson(order.getStringExtra("cartItems"), com.hh.welfares.beans.CartItemBean[].class)[0];
        assertEquals(1001L, item.goods_id);
        // The order carries the cart record with both units, not just the one bought.
        assertEquals(2, item.goods_number);

        // the cart button opens the cart screen
        a.findViewById(R.id.tv_cart).performClick();
        // Builds the cart screen from the intent that the cart button started.
        ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class, shadowOf(a).getNextStartedActivity()).setup();
        waitFor("cart screen", () -> ProductsSearchTest.find(cart.get().getWindow().getDecorView(), "海尔 216升三门冰箱") != null);
        cart.pause().stop().destroy();

        // another product page shows the cart's count (cart/get)
        page.pause().stop().destroy();
        // A fresh page for other goods still shows 2, so the count comes from the server's cart
        // and not from the page that added.
        TextView other = loaded(1004).get().findViewById(R.id.tv_cartnum);
        waitFor("count on another page", () -> "2".equals(other.getText().toString()));
    }
}
