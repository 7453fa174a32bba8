/*
 * Robolectric tests cover search results: a keyword sent from the main screen, sort tabs, paging,
 * tags made from intent extras, the filter screen's category and brand pick, and the category
 * fragment's EventBus registration. searchFromMain types into the main screen's box, fires
 * IME_ACTION_SEND and builds the results screen from the intent the main screen started. click
 * taps a view and waits until the refresh spinner is off, so steps run one reply at a time. find
 * walks the view tree depth first for a shown TextView with exact text, which is how the filter
 * screen's lists are read.
 */
package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.hh.welfares.beans.ItemBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2 of the products area: search results with their filters, sorts and paging, and the filter screen. */
public class ProductsSearchTest extends ShopTestBase {

    /** Types the keyword into the main screen's search box and opens the results as the app does. */
    static SearchResultActivity searchFromMain(String keyword) {
        // setup() runs the main screen through resume before the keyword is typed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText box = main.findViewById(R.id.edt_search_cond);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent it = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SearchResultActivity.class, it).setup().get();
    }

    static String first(GridView grid) {
        // Reads the first visible row's description, trimmed of surrounding whitespace.
        return text(grid.getChildAt(0), R.id.tv_desc).trim();
    }

    /** Taps the view and waits for the reply (each reply stops the refresh spinner). */
    static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        android.support.v4.widget.SwipeRefreshLayout r = a.findViewById(R.id.refresh_layout);
        // Returns once the spinner is off, so it relies on the tap having turned the spinner on.
        waitFor("reply", () -> !r.isRefreshing());
    }

    @Test
    public void keywordSortsPagingAndOpen() {
        SearchResultActivity s = searchFromMain("小说");
        GridView grid = s.findViewById(R.id.grd_items);
        // The keyword matches 14 goods, which all fit on one page.
        waitFor("keyword results", () -> grid.getCount() == 14);
        assertEquals("文库小说 第1卷", first(grid));

        // price ascending, then the same tab again descending
        click(s, R.id.lyt_sort_price);
        // A second tap on the price tab reverses the order, putting the ¥34.00 book first.
        click(s, R.id.lyt_sort_price);
        waitFor("price descending", () -> grid.getChildCount() > 0 && first(grid).equals("文库小说 第14卷"));
        assertEquals("¥34.00", text(grid.getChildAt(0), R.id.txt_new_price));

        // 全部 clears the keyword: 22 goods, 20 a page; scrolling to the end loads the rest
        click(s, R.id.lyt_all);
        // Without a keyword there are 22 goods at 20 a page: the first reply gives 20, and
        // selecting row 19 loads the last 2.
        waitFor("all goods, first page", () -> grid.getCount() == 20);
        assertEquals("", ((EditText) s.findViewById(R.id.edt_search_cond)).getText().toString());
        grid.setSelection(19);
        waitFor("second page", () -> grid.getCount() == 22);

        // a new sort starts again at page 1 (newest first), and the grid still at its end pages on
        click(s, R.id.lyt_sort_last);
        // The first tap on the newest tab gives oldest first, the second newest first; both reload
        // from page 1 and page on to all 22.
        waitFor("oldest first", () -> grid.getCount() == 22);
        click(s, R.id.lyt_sort_last);
        waitFor("newest first", () -> grid.getCount() == 22);
        // 1022 is the newest goods, so it heads the list.
        assertEquals(1022L, ((ItemBean) grid.getItemAtPosition(0)).goods_id);
        grid.setSelection(0);
        idleFor(100);

        // Item 0 opens the product page with its goods_id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(ProductsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1022L, open.getLongExtra("goods_id", 0));
    }

    @Test
    public void removableTagsAndEmptyView() {
        // the extras a home channel's "more" link gives (each as a String)
        Intent it = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        it.putExtra("cate_id", "1");
        it.putExtra("cate_name", "家用电器");
        it.putExtra("goods_from", "4");
        SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class, it).setup().get();
        GridView grid = s.findViewById(R.id.grd_items);
        ViewSwitcher switcher = s.findViewById(R.id.switcher);
        // The two extras give two goods and show tags for the source and the category.
        waitFor("苏宁 appliances", () -> grid.getCount() == 2);
        View from = s.findViewById(R.id.lyt_search_from), cate = s.findViewById(R.id.lyt_search_category);
        assertEquals("苏宁", text(from, R.id.txt_search_tag));
        assertEquals("家用电器", text(cate, R.id.txt_search_tag));

        // Removing the source tag widens the search to 4 appliances and hides that tag.
        from.findViewById(R.id.img_delete_tag).performClick();
        waitFor("all appliances", () -> grid.getCount() == 4);
        assertEquals(View.GONE, from.getVisibility());
        // Removing the category leaves no filter, so the whole catalogue loads and the search
        // panel is hidden.
        cate.findViewById(R.id.img_delete_tag).performClick();
        waitFor("all goods", () -> grid.getCount() >= 20);
        idleFor(500); // a next page the grid may ask for comes in before the next search
        assertEquals(View.GONE, s.findViewById(R.id.lyt_search_panel).getVisibility());

        EditText box = s.findViewById(R.id.edt_search_cond);
        shadowOf(s).setCurrentFocus(box); // the box the user types in has the focus
        box.setText("无此商品");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A keyword with no match empties the grid, and the switcher shows child 0.
        waitFor("empty view", () -> grid.getCount() == 0);
        assertEquals(0, switcher.getDisplayedChild());
    }

    /** The shown TextView under root with this text, or null. */
    static TextView find(View root, String text) {
        // Hidden views do not match, so off-screen copies of the same text are skipped.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
            return (TextView) root;
        // For a view that is not a ViewGroup the loop does not run; children are searched in order
        // and the first match wins.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            TextView t = find(((android.view.ViewGroup) root).getChildAt(i), text);
            if (t != null)
                return t;
        }
        return null;
    }

    @Test
    public void filterByCategoryAndBrand() {
        SearchResultActivity s = searchFromMain("冰箱");
        GridView grid = s.findViewById(R.id.grd_items);
        // The keyword matches two fridges before any filter is applied.
        waitFor("fridges", () -> grid.getCount() == 2);
        s.findViewById(R.id.txt_filter).performClick();
        Intent ask = shadowOf(s).getNextStartedActivity();
        ProductFilterActivity f = Robolectric.buildActivity(ProductFilterActivity.class, ask).setup().get();
        View root = f.getWindow().getDecorView();
        // Waits for both the category list and a brand on the next page, so brands are loaded
        // before the brand tab is opened.
        waitFor("categories, and all brands on the next page", () -> find(root, "冰箱") != null && find(root, "奥克斯") != null);
        find(root, "冰箱").performClick();

        f.findViewById(R.id.radio_brand).performClick();
        // After the category is picked the brand list holds only that category's brands, so a
        // brand outside it drops out.
        waitFor("brands of 冰箱", () -> find(root, "美的") != null && find(root, "奥克斯") == null);
        assertTrue(find(root, "h") != null && find(root, "m") != null); // grouped by letter
        find(root, "美的").performClick();
        f.findViewById(R.id.btn_action_item).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(f).getResultCode());

        // The filter's result is fed back to the results screen, which re-queries down to one
        // goods, 1008, and shows category and brand tags.
        shadowOf(s).receiveResult(ask, android.app.Activity.RESULT_OK, shadowOf(f).getResultIntent());
        waitFor("美的 fridges", () -> grid.getCount() == 1);
        assertEquals(1008L, ((ItemBean) grid.getItemAtPosition(0)).goods_id);
        assertEquals("冰箱", text(s.findViewById(R.id.lyt_search_category), R.id.txt_search_tag));
        assertEquals("美的", text(s.findViewById(R.id.lyt_search_brand), R.id.txt_search_tag));

        // another brand picked right after: its query runs too
        s.findViewById(R.id.txt_filter).performClick();
        Intent again = shadowOf(s).getNextStartedActivity();
        ProductFilterActivity f2 = Robolectric.buildActivity(ProductFilterActivity.class, again).setup().get();
        f2.findViewById(R.id.radio_brand).performClick();
        waitFor("brands", () -> find(f2.getWindow().getDecorView(), "海尔") != null);
        find(f2.getWindow().getDecorView(), "海尔").performClick();
        f2.findViewById(R.id.btn_action_item).performClick();
        shadowOf(s).receiveResult(again, android.app.Activity.RESULT_OK, shadowOf(f2).getResultIntent());
        waitFor("海尔 goods", () -> grid.getCount() > 0 && ((ItemBean) grid.getItemAtPosition(0)).goods_id == 1001L);
        assertEquals("海尔", text(s.findViewById(R.id.lyt_search_brand), R.id.txt_search_tag));
    }

    @Test
    public void lastRowDrawnTwice_nextPageAskedOnce() {
        // Started with no extras, the screen lists all goods, 20 on the first page.
        SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class).setup().get();
        GridView grid = s.findViewById(R.id.grd_items);
        waitFor("first page", () -> grid.getCount() == 20);
        // Marks the request log so only /product/list requests made from here are counted.
        int mark = server.plain.size();
        grid.getAdapter().getView(19, null, grid); // the last row drawn twice before the reply
        grid.getAdapter().getView(19, null, grid);
        waitFor("second page", () -> grid.getCount() == 22);
        idleFor(300);
        // Exactly one list request followed, though the last row was drawn twice.
        assertEquals(1, server.plain.subList(mark, server.plain.size()).stream().filter(r -> r.startsWith("/product/list")).count());
    }

    @Test
    public void filterScreenAfterRotation() {
        ActivityController<ProductFilterActivity> c = Robolectric.buildActivity(ProductFilterActivity.class).setup();
        waitFor("categories", () -> find(c.get().getWindow().getDecorView(), "冰箱") != null);
        // Recreating after the categories loaded must reload them and keep the brand pick working.
        c.recreate();
        ProductFilterActivity f = c.get();
        View root = f.getWindow().getDecorView();
        waitFor("categories again, and all brands on the next page", () -> find(root, "冰箱") != null && find(root, "奥克斯") != null);
        find(root, "冰箱").performClick();
        f.findViewById(R.id.radio_brand).performClick();
        waitFor("brands of 冰箱", () -> find(root, "美的") != null && find(root, "奥克斯") == null);
        find(root, "美的").performClick();
        f.findViewById(R.id.btn_action_item).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(f).getResultCode());
        // The brand's name comes back in the selectedBrandName extra.
        assertEquals("美的", shadowOf(f).getResultIntent().getStringExtra("selectedBrandName"));
    }

    @Test
    public void categoryGridLeavesTheBusWhenDestroyed() {
        ActivityController<ProductFilterActivity> c = Robolectric.buildActivity(ProductFilterActivity.class).setup();
        // parentCategoryId "0" is passed as a String argument.
        ProductFilterCategory g = new ProductFilterCategory();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("parentCategoryId", "0");
        g.setArguments(args);
        // commitNow attaches the fragment at once, so its registration can be checked on the next
        // line.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, g).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(g));
        c.pause().stop().destroy();
        // Destroying the host activity must take the fragment off the default bus.
        assertFalse(EventBus.getDefault().isRegistered(g));
    }
}
