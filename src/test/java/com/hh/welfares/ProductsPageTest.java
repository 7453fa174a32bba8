/*
 * Robolectric tests cover the product page, the SKU picker it starts, and the goods and item-grid
 * screens started without a product. product builds the page from goods_id and stock_id extras.
 * askSku taps a page button and returns the picker intent; tests build that intent into a
 * ProductSkuActivity, tap chips, then pass the picker's result back to the page with
 * receiveResult, as the system would. Heard subscribes to the default EventBus and records the
 * what code of every RequestCompleteEvent, so a test can wait for one reply, coded as the page's
 * stampTag plus an offset such as 3000 or 3003. chip and selected read the picker's panels.
 */
package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh.welfares.widget.ProgressWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 3, 4 and 7 of the products area: the product page, the SKU picker, and the screens started directly. */
public class ProductsPageTest extends ShopTestBase {

    /** The product page as a search result or favourite opens it. */
    static ActivityController<ProductsActivity> product(long goodsId, long stockId) {
        // setup() runs the activity through create, start and resume, so the page has issued its
        // requests by the time the controller returns.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductsActivity.class);
        it.putExtra("goods_id", goodsId);
        it.putExtra("stock_id", stockId);
        return Robolectric.buildActivity(ProductsActivity.class, it).setup();
    }

    /**
     * The TabLayout's first child is its strip of tab views, so child index of that strip is the
     * tab to click; the 100 ms idle lets the tab switch settle.
     */
    static void selectTab(ProductsActivity a, int index) {
        TabLayout tabs = a.findViewById(R.id.tlTitle);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        idleFor(100);
    }

    /** Notes the request codes whose replies reached the app's bus. */
    public static class Heard {
        /**
         * A concurrent set, so the test's waits can read it while bus events add to it.
         */
        final java.util.Set<Integer> whats = java.util.concurrent.ConcurrentHashMap.newKeySet();

        @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
        public void onEvent(com.dorlaria.request.RequestCompleteEvent e) {
            whats.add(e.what);
        }

        static Heard listen() {
            Heard h = new Heard();
            org.greenrobot.eventbus.EventBus.getDefault().register(h);
            return h;
        }
    }

    static boolean selected(View chip) {
        // A chip counts as selected when its background shares the constant state of the selected
        // shape drawable; getDrawable gives a new instance, so identity of the drawables would
        // never match.
        return chip.getBackground().getConstantState() == chip.getResources().getDrawable(R.drawable.shape_sku_item_bg_selected).getConstantState();
    }

    static View chip(View panel, int i) {
        // A chip is the tv_name view inside the i-th child of a panel.
        return ((ViewGroup) panel).getChildAt(i).findViewById(R.id.tv_name);
    }

    /** Taps the product page's button and returns the SKU picker it starts. */
    static Intent askSku(ProductsActivity a, int button) {
        a.findViewById(button).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        // Fails unless the tap started the SKU picker; the intent is consumed so later reads see
        // only newer starts.
        assertEquals(ProductSkuActivity.class.getName(), it.getComponent().getClassName());
        return it;
    }

    @Test
    public void skuPickerOneAndTwoLevels_buyNowTakesThePickedSku() throws Exception {
        com.google.gson.JsonObject u = newUser();
        // Puts one unit of sku 100202 in the new user's cart before login, so adding it again
        // below yields two units.
        CartTest.post("cart/addgoods", "{user_id:" + u.get("user_id") + ",goods_id:1002,sku_id:100202,goods_number:1}");
        loginAs(u);
        Heard heard = Heard.listen();
        ActivityController<ProductsActivity> page = product(1002, 100200);
        ProductsActivity a = page.get();
        // The SKU reply (stampTag plus 3003) must have arrived, or the picker would open without
        // options.
        waitFor("skus", () -> heard.whats.contains(a.stampTag + 3003));
        Intent ask = askSku(a, R.id.tv_joincart);
        ProductSkuActivity p = Robolectric.buildActivity(ProductSkuActivity.class, ask).setup().get();
        View panel3 = p.findViewById(R.id.rl_panel3);
        // The one-level picker lists three chips in panel 3, with the first pre-selected.
        assertEquals(3, ((ViewGroup) panel3).getChildCount());
        assertEquals("4L", ((TextView) chip(panel3, 1)).getText().toString());
        assertTrue(selected(chip(panel3, 0)));
        assertEquals("加入购物车", text(p.getWindow().getDecorView(), R.id.tv_joincart));
        // Picking the second chip moves the selection and the price to ¥349.00.
        chip(panel3, 1).performClick();
        assertEquals("¥349.00", text(p.getWindow().getDecorView(), R.id.tv_price));
        assertTrue(selected(chip(panel3, 1)) && !selected(chip(panel3, 0)));
        p.findViewById(R.id.tv_joincart).performClick();
        // The picker's add button finishes with RESULT_OK and the chosen sku_id 100202 in its
        // result.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        Intent chosen = shadowOf(p).getResultIntent();
        assertEquals(100202L, chosen.getLongExtra("sku_id", 0));
        // Feeding the result back updates the page's member price and runs the add, which brings
        // sku 100202 to two units.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, chosen);
        assertEquals("¥349.00", text(a.getWindow().getDecorView(), R.id.tv_memberprice));
        waitFor("4L x2 in the cart", () -> "加入购物车成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // buy now with 3L: the order takes the 3L record of the cart, not the 4L one
        Intent buy = askSku(a, R.id.tv_buy);
        ProductSkuActivity p3 = Robolectric.buildActivity(ProductSkuActivity.class, buy).setup().get();
        chip(p3.findViewById(R.id.rl_panel3), 0).performClick();
        p3.findViewById(R.id.tv_joincart).performClick();
        shadowOf(a).receiveResult(buy, Activity.RESULT_OK, shadowOf(p3).getResultIntent());
        waitFor("order page", () -> shadowOf(a).peekNextStartedActivity() != null);
        com.hh.welfares.beans.CartItemBean bought = new com.google.gson.Gson().fromJson(
                shadowOf(a).getNextStartedActivity().getStringExtra("cartItems"), com.hh.welfares.beans.CartItemBean[].class)[0];
        // The bought record is sku 100201 with 1 unit at 299.0, so the order uses the picked SKU's
        // own record rather than the 4L record with 2 units.
        assertEquals(100201L, bought.sku_id);
        assertEquals(1, bought.goods_number);
        assertEquals(299.0, bought.shop_price, 0);

        page.pause().stop().destroy(); // back from the page
        // Clears the heard codes so that replies from the page just closed cannot satisfy the next
        // wait.
        heard.whats.clear();
        ProductsActivity tv = product(1003, 100300).get();
        waitFor("two-level skus", () -> heard.whats.contains(tv.stampTag + 3003));
        ProductSkuActivity p2 = Robolectric.buildActivity(ProductSkuActivity.class, askSku(tv, R.id.tv_buy)).setup().get();
        // When opened from buy now, the picker's action button reads as buy now instead of add to
        // cart.
        assertEquals("立即购买", text(p2.getWindow().getDecorView(), R.id.tv_joincart));
        View options = p2.findViewById(R.id.rl_panel3), childs = p2.findViewById(R.id.rl_panel4);
        assertEquals("银色", ((TextView) chip(options, 1)).getText().toString());
        // In a two-level picker panel 3 holds the options; picking the second one fills panel 4
        // with its two children.
        chip(options, 1).performClick();
        assertTrue(selected(chip(options, 1)));
        assertEquals(2, ((ViewGroup) childs).getChildCount());
        chip(childs, 0).performClick();
        // Choosing the first child sets the price to ¥3099.00, and that child's sku_id 100321 is
        // what the picker returns.
        assertEquals("¥3099.00", text(p2.getWindow().getDecorView(), R.id.tv_price));
        assertTrue(selected(chip(childs, 0)) && !selected(chip(childs, 1)));
        p2.findViewById(R.id.tv_joincart).performClick();
        assertEquals(100321L, shadowOf(p2).getResultIntent().getLongExtra("sku_id", 0));
    }

    @Test
    public void skuPickerOptionWithNoChildren_childTapStillPicks() {
        // The picker is built from extras alone: level 2, sku 11 pre-selected, a first option with
        // children 11 and 12, and a second option with no children.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ProductSkuActivity.class);
        it.putExtra("sku_level", 2);
        it.putExtra("sku_selected", "{sku_id:11,name:'S',shop_price:10,market_price:12}");
        it.putExtra("sku_options", "[{id:1,name:'红',child:[{sku_id:11,name:'S',shop_price:10},{sku_id:12,name:'M',shop_price:20}]},"
                + "{id:2,name:'蓝',child:[]}]");
        ProductSkuActivity p = Robolectric.buildActivity(ProductSkuActivity.class, it).setup().get();
        View options = p.findViewById(R.id.rl_panel3), childs = p.findViewById(R.id.rl_panel4);
        chip(options, 0).performClick();
        // Tapping the empty option must leave option 0 selected and panel 4 still showing its
        // children, since the asserts below find child 1 tappable and option 0 selected.
        chip(options, 1).performClick(); // a colour with no sizes left
        chip(childs, 1).performClick();
        // Child 1 is sku 12 with shop_price 20, hence ¥20.00.
        assertEquals("¥20.00", text(p.getWindow().getDecorView(), R.id.tv_price));
        assertTrue(selected(chip(childs, 1)) && selected(chip(options, 0)));
    }

    @Test
    public void pageUnderAnotherProductPageKeepsItsGoodsAndSkus() {
        ProductsActivity a = ProductsLikeCartTest.loaded(1002).get();
        // The second page stays open on top of the first one while both load.
        ProductsLikeCartTest.loaded(1003); // opened over it, e.g. from the cart screen
        idleFor(1000); // its SKUs
        assertEquals("美的 智能电饭煲", text(a.getWindow().getDecorView(), R.id.tv_title));
        // The first page still opens a one-level picker for its own goods, so the page on top did
        // not overwrite its SKU data.
        assertEquals(1, askSku(a, R.id.tv_joincart).getIntExtra("sku_level", 0));
    }

    @Test
    public void productPageTabsDetailsAndReviews() {
        ActivityController<ProductsActivity> page = product(1001, 100100);
        ProductsActivity a = page.get();
        waitFor("product", () -> text(a.getWindow().getDecorView(), R.id.tv_title).length() > 0);
        View info = a.getWindow().getDecorView();
        assertEquals("海尔 216升三门冰箱", text(info, R.id.tv_title));
        // The product reply fills the member and cost prices, and the gallery yields three
        // indicator dots.
        assertEquals("¥1999.00", text(info, R.id.tv_memberprice));
        assertEquals("¥2599.00", text(info, R.id.tv_costprice));
        assertEquals(3, ((LinearLayout) info.findViewById(R.id.lyt_indicator)).getChildCount());

        selectTab(a, 1);
        ProgressWebView web = info.findViewById(R.id.webView_content);
        // The details tab loads the product's detail page URL for goods 1001 into the web view.
        assertEquals("http://m.goodsmall.example/productdetail/1001.html", shadowOf(web).getLastLoadedUrl());

        selectTab(a, 2);
        RecyclerView reviews = info.findViewById(R.id.recView_review);
        // The reviews tab lists two reviews for 1001.
        waitFor("reviews", () -> reviews.getChildCount() == 2);
        assertEquals("李四", text(reviews.getChildAt(0), R.id.tv_name));
        assertEquals("很安静，制冷快", text(reviews.getChildAt(0), R.id.tv_content));

        page.pause().stop().destroy();
        ProductsActivity none = product(1002, 100200).get();
        selectTab(none, 2);
        View noData = none.getWindow().getDecorView().findViewById(R.id.tv_nodata);
        // Goods 1002 has no reviews, so the tab shows its no-data view.
        waitFor("no reviews", () -> noData.getVisibility() == View.VISIBLE);
    }

    @Test
    public void goodsAndItemGridScreensStartedDirectly() {
        // Started with no extras, the goods screen's review tab moves the pager to page 2, shows
        // that tab's underline and hides the info tab's.
        GoodsActivity g = Robolectric.buildActivity(GoodsActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = g.findViewById(R.id.pager_goods);
        View review = g.findViewById(R.id.item_review);
        assertEquals("评论", text(review, R.id.tv_tab));
        review.performClick();
        idleFor(100);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, review.findViewById(R.id.line_tab).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.item_info).findViewById(R.id.line_tab).getVisibility());

        Intent it = new Intent(RuntimeEnvironment.getApplication(), AbstractItemGridActivity.class);
        it.putExtra("hasGallery", true);
        // With hasGallery set, the item grid shows three rows, the first holding a one-page shop
        // pager and the third a sample goods item with its price.
        AbstractItemGridActivity grid = Robolectric.buildActivity(AbstractItemGridActivity.class, it).setup().get();
        RecyclerView list = grid.findViewById(R.id.recyclerView);
        idleFor(100);
        assertEquals(3, list.getChildCount());
        assertEquals(1, ((android.support.v4.view.ViewPager) list.getChildAt(0).findViewById(R.id.pager_shop)).getAdapter().getCount());
        assertEquals("示例商品二", text(list.getChildAt(2), R.id.tv_desc));
        assertEquals("¥59.9", text(list.getChildAt(2), R.id.txt_new_price));
    }

    // The goods pages' gallery and their recreation.

    /** A swipe, a slide due within 2 s of it, then 2 s more: the next slide turns the page (the check is on wall-clock time). */
    static void slidesOnAfterASwipe(android.support.v4.view.ViewPager pager) {
        org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        // Moves one page on, wrapping with the modulo: of 3 images, page 2 goes to page 0.
        pager.setCurrentItem((pager.getCurrentItem() + 1) % pager.getAdapter().getCount());
        // Advances the looper past the slide that was due within 2 s of the swipe.
        looper.idleFor(java.time.Duration.ofSeconds(4));
        java.util.concurrent.atomic.AtomicInteger turns = new java.util.concurrent.atomic.AtomicInteger();
        // The listener is added after the swipe, so only later page turns are counted.
        pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns.incrementAndGet();
            }
        });
        // Lets 2 s more pass before the looper runs again, as the doc above requires; at least one
        // turn must follow.
        idleFor(2000);
        looper.idleFor(java.time.Duration.ofSeconds(4));
        assertTrue(turns.get() > 0);
    }

    @Test
    public void productGallerySlidesOnAfterASwipe() {
        ProductsActivity a = product(1001, 100100).get();
        View dots = a.findViewById(R.id.lyt_indicator);
        waitFor("gallery", () -> ((ViewGroup) dots).getChildCount() == 3);
        // The gallery pager is a sibling of the indicator dots, so it is found through their
        // parent.
        slidesOnAfterASwipe(((ViewGroup) dots.getParent()).findViewById(R.id.pager_goods));
    }

    @Test
    public void productGalleryShowsTheImagesOfANewerReply() {
        ProductsActivity a = product(1001, 100100).get();
        waitFor("gallery", () -> ((ViewGroup) a.findViewById(R.id.lyt_indicator)).getChildCount() == 3);
        // Changes the first gallery image in the server's store; the finally block restores it so
        // other tests see the original.
        com.google.gson.JsonArray gallery = server.store.goods(1001).getAsJsonArray("gallery");
        String image = gallery.get(0).getAsString();
        gallery.set(0, new com.google.gson.JsonPrimitive("http://m.shop.example/images/goods_1001_new.png"));
        try {
            // The product's request answered again (as after the cached product) with a new first image.
            com.dorlaria.request.RequestUtils.rest(0, "http://api.welfare.example/product/fetch/?goods_id=1001", null, a.stampTag + 3000);
            // Passes once the server has logged a request for the new image path, meaning the page
            // loaded the newer reply's images.
            waitFor("the new image", () -> server.plain.stream().anyMatch(r -> r.startsWith("/images/goods_1001_new.png")));
        } finally {
            gallery.set(0, new com.google.gson.JsonPrimitive(image));
        }
    }

    @Test
    public void productPageSurvivesRotations() {
        ActivityController<ProductsActivity> page = product(1001, 100100);
        // Recreating before anything is shown must still bring up the product.
        page.recreate(); // on the first page
        View v = page.get().getWindow().getDecorView();
        waitFor("product", () -> "海尔 216升三门冰箱".equals(text(v, R.id.tv_title)));
        selectTab(page.get(), 2);
        waitFor("reviews", () -> ((RecyclerView) v.findViewById(R.id.recView_review)).getChildCount() == 2);
        // Recreating while on the reviews tab must refill the reviews without a new tab tap.
        page.recreate(); // on the reviews
        View w = page.get().getWindow().getDecorView();
        waitFor("reviews again", () -> ((RecyclerView) w.findViewById(R.id.recView_review)).getChildCount() == 2);
        selectTab(page.get(), 1);
        // w is the decor view of the second recreated activity; the details URL and the title must
        // load there too.
        assertEquals("http://m.goodsmall.example/productdetail/1001.html",
                shadowOf((ProgressWebView) w.findViewById(R.id.webView_content)).getLastLoadedUrl());
        selectTab(page.get(), 0);
        waitFor("product on the first page", () -> "海尔 216升三门冰箱".equals(text(w, R.id.tv_title)));
    }
}
