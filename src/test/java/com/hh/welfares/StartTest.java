/*
 * Drives the app's start screen end to end against the shop server: the tabs, the home page's
 * banners, goods and ad, the category lists, toolbar search, promotions, QR scanning, and version
 * checks with the download. Most tests begin with startMain. It builds MainActivity, waits until
 * the home page's text shows and a start is pending, and takes that start, the ad, off the list
 * into adIntent. Later taps are then read back one intent at a time through next or waitForStart.
 * Tests that change server.store.catalog put it back in finally blocks, so later tests see the
 * usual catalog.
 */
package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.file.FilePathConstants;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hh.welfares.app.ModComm;
import com.hh.welfares.dialog.DownloadingDialog;
import com.hh.welfares.dialog.HintDialog;
import com.hh.welfares.dialog.NewVersionDialog;
import com.hh.welfares.utils.Config;
import com.hh.welfares.utils.DownloadService;
import com.hh.welfares.utils.MpAppAll;
import com.hh.welfares.utils.MpAppHis;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's start: MainActivity and its tabs, Home, Category, ads, promotions, search, update, scan to pay. */
public class StartTest extends ShopTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent of the home ad that the last startMain() saw. */
    private Intent adIntent;

    /** Starts MainActivity and waits for the home page and the home ad, which it takes off the started list. */
    private MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both halves are needed: the text shows the home page has loaded, and the pending start
        // is the ad, which opens whenever its reply comes; peek leaves it on the list.
        waitFor("the home page and its ad", () -> shadowOf(main).peekNextStartedActivity() != null
                && find(main.getWindow().getDecorView(), "家电精选") != null);
        // Taken off the list so later next(main) calls see only what the test's own taps start;
        // the assert fails the test if the first start is not the ad.
        adIntent = next(main);
        assertEquals(AdPageActivity.class.getName(), adIntent.getComponent().getClassName());
        return main;
    }

    /** The first shown, visible TextView under root whose text (trimmed) is text, or null. */
    private static TextView find(View root, String text) {
        // isShown needs the view and all its ancestors to be visible and attached, so text on
        // hidden pages is not found; the search is depth-first, so the first match in child order
        // wins.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().trim().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null)
                    return t;
            }
        return null;
    }

    private static TextView waitForText(Activity a, String text) {
        // Searches again after the wait instead of keeping the match seen inside the lambda.
        waitFor(text, () -> find(a.getWindow().getDecorView(), text) != null);
        return find(a.getWindow().getDecorView(), text);
    }

    private static String tabLabel(MainActivity main, int item) {
        // Each tab item holds its own tv_tab_bottom label; searching under the item keeps the four
        // labels apart.
        return ((TextView) main.findViewById(item).findViewById(R.id.tv_tab_bottom)).getText().toString();
    }

    private static Intent next(Activity a) {
        // Consumes the start it returns; null when a has no start left.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits until a started the screen cls, passing over others it started meanwhile. */
    private static Intent waitForStart(Activity a, Class<?> cls) {
        // A one-element array lets the lambda keep its find across polls, since a local variable
        // it captures cannot be reassigned.
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName(), () -> {
            Intent i;
            // Consumes starts of other classes while searching, but stops draining once one is
            // found, so starts after it stay on the list.
            while (found[0] == null && (i = next(a)) != null)
                if (i.getComponent().getClassName().equals(cls.getName()))
                    found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void startShowsTabsAndDownloadsTheNewerVersion() {
        MainActivity main = startMain();
        // The four labels joined in tab order: home, category, cart, member.
        assertEquals("首页分类购物车会员", tabLabel(main, R.id.item_home) + tabLabel(main, R.id.item_category)
                + tabLabel(main, R.id.item_cart) + tabLabel(main, R.id.item_member));
        // One pager page for each of the four tabs.
        assertEquals(4, main.pager_shop.getAdapter().getCount());

        // The offer appears only after the version reply arrives, so it is waited for.
        waitFor("the new version dialog", () -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("1.1", ((TextView) offer.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("修复已知问题", ((TextView) offer.findViewById(R.id.tv_version_desc)).getText().toString());
        // Confirming dismisses the offer and makes the downloading dialog the latest one shown.
        offer.findViewById(R.id.btn_confirm).performClick();
        assertFalse(offer.isShowing());
        DownloadingDialog downloading = (DownloadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(downloading.isShowing());
        // The whole file arrives (100%); the served bytes are no package signed like the app, so UpdateManager refuses to install them.
        waitFor("the end of the download", () -> ShadowDialog.getLatestDialog() instanceof HintDialog);
        assertFalse(downloading.isShowing());
        // Read after the dialog is dismissed; its percent view keeps the last value it showed.
        assertEquals("100%", ((TextView) downloading.findViewById(R.id.tv_percent)).getText().toString());
        assertEquals("更新失败，请稍候重试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_hint)).getText().toString());
    }

    @Test
    public void noUpdateIsOfferedWhenTheServerVersionIsNotNewer() {
        // Lowering the server's versionCode to 1 means it is not newer, so no offer should appear;
        // the finally puts back 2, the value the other tests expect.
        server.store.catalog.getAsJsonObject("app").getAsJsonObject("version").addProperty("versionCode", 1);
        try {
            startMain();
            // There is nothing to wait for, so the looper runs for a fixed 1.5 s to give the
            // version reply time to arrive and show nothing.
            idleFor(1500);
            // getLatestDialog is null only if no dialog at all was shown during the test.
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.store.catalog.getAsJsonObject("app").getAsJsonObject("version").addProperty("versionCode", 2);
        }
    }

    @Test
    public void homeShowsBannersChannelsAndGoodsAndTapsFollowTheirLinks() {
        MainActivity main = startMain();
        assertNotNull(find(main.getWindow().getDecorView(), "电视新品"));
        // Searched under the home RecyclerView, where the banner pager sits; it has three pages,
        // one for each kind of link tested below.
        ViewPager banners = main.findViewById(R.id.recyclerView).findViewById(R.id.pager_shop);
        assertEquals(3, banners.getAdapter().getCount());

        // Page 0 is current from the start and reached by child index; a product banner passes
        // goods_id.
        banners.getChildAt(0).performClick();
        Intent product = next(main);
        assertEquals(ProductsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(1001L, product.getLongExtra("goods_id", 0));

        banners.setCurrentItem(1);
        // After setCurrentItem(1) the page is found by tag 1, its position.
        banners.findViewWithTag(1).performClick();
        Intent promotion = next(main);
        assertEquals(PromotionActivity.class.getName(), promotion.getComponent().getClassName());
        assertEquals("special_name=snack", promotion.getStringExtra("urlParams"));
        assertEquals("零食节", promotion.getStringExtra("promotionTitle"));

        banners.setCurrentItem(2);
        banners.findViewWithTag(2).performClick();
        Intent page = next(main);
        assertEquals(BroswerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://m.shop.example/help/", page.getStringExtra("url"));
        // Robolectric launches nothing itself, so the browser is built from the captured intent,
        // as the system would start it.
        BroswerActivity browser = Robolectric.buildActivity(BroswerActivity.class, page).setup().get();
        assertEquals("帮助中心", ((Toolbar) browser.findViewById(R.id.toolbar)).getTitle());
        // The WebView shadow records the last URL loaded, showing the browser opened the link it
        // was given.
        assertEquals("http://m.shop.example/help/", shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

        // The goods grid, further down: a tap opens the product page.
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Scrolling to the last item makes the grid lay out the goods rows; find matches only
        // views that are shown.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The tap below goes to the title's parent, the goods cell, and starts the product page
        // for goods 1007.
        TextView goods = waitForText(main, "平凡的世界（全三册）");
        ((View) goods.getParent()).performClick();
        assertEquals(1007L, next(main).getLongExtra("goods_id", 0));
    }

    @Test
    public void homeAdShowsTheAdFollowsItsLinkAndCancelCloses() {
        MainActivity main = startMain();
        // Built from the ad intent startMain kept, as the system would have launched it.
        AdPageActivity ad = Robolectric.buildActivity(AdPageActivity.class, adIntent).setup().get();
        assertFalse(ad.isFinishing());
        ad.findViewById(R.id.imgAd).performClick();
        Intent product = next(ad);
        assertEquals(ProductsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(1004L, product.getLongExtra("goods_id", 0));
        // Cancel finishes the ad screen without starting anything.
        ad.findViewById(R.id.tvCancel).performClick();
        assertTrue(ad.isFinishing());
    }

    @Test
    public void promotionPageShowsTheSpecialWithItsGoods() {
        MainActivity main = startMain();
        ViewPager banners = main.findViewById(R.id.recyclerView).findViewById(R.id.pager_shop);
        // Page 1 sits next to the current page, so the pager has already built it and the tag
        // lookup finds it without setCurrentItem.
        banners.findViewWithTag(1).performClick();
        PromotionActivity promotion = Robolectric.buildActivity(PromotionActivity.class, next(main)).setup().get();
        // The goods arrive after the special's reply, so the first title is waited for and the
        // rest are checked at once.
        waitForText(promotion, "三只松鼠 坚果礼盒");
        assertNotNull(find(promotion.getWindow().getDecorView(), "良品铺子 手工饼干"));
        assertNotNull(find(promotion.getWindow().getDecorView(), "￥128.00"));
        assertEquals("零食节", ((TextView) promotion.findViewById(R.id.txt_activity_title)).getText().toString());
    }

    @Test
    public void flashPromotionClosesItselfAloneAfterTwoSeconds_andNothingAfterItIsLeft() {
        // The intent that all three screens share; the flash screens copy it and add isflash.
        Intent it = new Intent(app(), PromotionActivity.class).putExtra("urlParams", "special_name=snack");
        PromotionActivity other = Robolectric.buildActivity(PromotionActivity.class, it).setup().get();
        // Runs the tasks due within 10 ms, so each screen's start has settled before the next one
        // is built.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        // Destroyed right after setup, like a screen the user leaves at once; its pending close
        // must be removed with it.
        PromotionActivity left = Robolectric.buildActivity(PromotionActivity.class, new Intent(it).putExtra("isflash", true)).setup().pause().stop().destroy().get();
        assertFalse(left.mHandler.hasCallbacks(left.mRunning)); // the user left it at once
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        // The last flash screen stays open, so its own timer is the one under test.
        PromotionActivity flash = Robolectric.buildActivity(PromotionActivity.class, new Intent(it).putExtra("isflash", true)).setup().get();
        // Two seconds of the scheduler: the flash screen's timer fires and finishes only that
        // screen, while the plain one stays open.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(flash.isFinishing());
        assertFalse(other.isFinishing());
    }

    @Test
    public void categoryShowsTopListAndSectionsAndTapsOpenTheSearch() {
        MainActivity main = startMain();
        // Tab 1 is the category page.
        main.findViewById(R.id.item_category).performClick();
        assertEquals(1, main.pager_shop.getCurrentItem());
        ListView top = main.findViewById(R.id.list_category);
        // Waits for the three top categories in the store's catalog.
        waitFor("the categories", () -> top.getChildCount() == 3);
        assertNotNull(find(main.getWindow().getDecorView(), "大家电"));
        // After the second row is tapped, the text found before is gone and that row's sections
        // show.
        top.getChildAt(1).performClick();
        TextView nuts = waitForText(main, "坚果");
        assertNull(find(main.getWindow().getDecorView(), "大家电"));
        // A section passes its own id and name to search, 211 here; the header tapped below passes
        // its own, 21.
        nuts.performClick();
        Intent search = next(main);
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("211", search.getStringExtra("cate_id"));
        assertEquals("坚果", search.getStringExtra("cate_name"));
        find(main.getWindow().getDecorView(), "休闲零食").performClick();
        search = next(main);
        assertEquals("21", search.getStringExtra("cate_id"));
        assertEquals("休闲零食", search.getStringExtra("cate_name"));
    }

    @Test
    public void toolbarSearchOpensTheResultsWithTheKeyword() {
        MainActivity main = startMain();
        EditText box = main.findViewById(R.id.edt_search_cond);
        // Blank input trims to empty, so the send action starts nothing.
        box.setText("   ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertNull(next(main));
        // Surrounding spaces are trimmed from the keyword, and the box is cleared after the search
        // starts.
        box.setText(" 冰箱 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Intent search = next(main);
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("冰箱", search.getStringExtra("keyword"));
        assertEquals("", box.getText().toString());
    }

    /** Scans text with the scanner screen MainActivity opens and hands its result back to MainActivity. */
    private static void scan(MainActivity main, String text) {
        // With a user logged in this opens the scanner; without one it opens the login screen, as
        // the next test shows.
        main.findViewById(R.id.img_clear).performClick();
        Intent capture = next(main);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        // Child 0 of the scanner's layout is the EditText that takes the code's text, and child 1
        // is the button that returns it.
        ViewGroup layout = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(text);
        layout.getChildAt(1).performClick();
        // Robolectric routes no results between activities, so the scanner's result goes back to
        // main by hand, paired with the intent that started it.
        shadowOf(main).receiveResult(capture, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scanNeedsALoginAndRefusesForeignUnknownAndUnreadCodes() {
        MainActivity main = startMain();
        // Without a user, the scan button opens the login screen instead of the scanner.
        main.findViewById(R.id.img_clear).performClick();
        assertEquals(LoginByAccountActivity.class.getName(), next(main).getComponent().getClassName());
        loginAs(newUser());
        // A host that only begins with the shop's name is refused on the spot, before any request
        // is made.
        scan(main, "http://shop.example.evil.example/scan/qrcode?goods_id=1001");
        assertEquals("二维码识别错误", ShadowToast.getTextOfLatestToast());
        // Empty text reaches main as a code it could not read.
        scan(main, "");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        // A well-formed link with an unknown goods_id reaches the server; its failure shows as a
        // toast, and nothing is started.
        scan(main, "https://m.shop.example/scan/qrcode?goods_id=999");
        waitFor("the refusal", () -> "请求失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(next(main));
    }

    @Test
    public void settingsCheckVersionShowsTheUpdateAndItsScreenDownloadsItThroughDownloadService() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its SD card, where the update goes
        loginAs(newUser());
        MainActivity main = startMain();
        main.findViewById(R.id.item_member).performClick();
        // The settings screen is reached through AccountsTest.settings, from the member tab.
        AccountsTest.settings(main).findViewById(R.id.tv_checkversion).performClick();
        // Matched among every dialog shown by its title view and title text, since other dialogs
        // can be open at the same time.
        waitFor("the update dialog", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.update_dialog_title) != null && find(d.getWindow().getDecorView(), "升级提示") != null));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The update also posts notification 0, whose content intent opens AppUpdateActivity with
        // the versions.
        waitFor("the update notice", () -> shadowOf(nm).getNotification(0) != null);
        Intent intent = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class, intent).setup().get();
        assertEquals("1.0", ((TextView) update.findViewById(R.id.current_vision)).getText().toString());
        assertEquals("1.1", ((TextView) update.findViewById(R.id.new_vision)).getText().toString());
        assertTrue(((TextView) update.findViewById(R.id.tv_content)).getText().toString().contains("修复已知问题"));

        // The system's part of bindService: the service comes up and hands over its binder.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Registered under the service's component name, so the update screen's bindService gets
        // this binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), DownloadService.class), service.onBind(null));
        update.findViewById(R.id.btn_update).performClick();
        // The button finishes the screen at once; the download carries on in the service.
        assertTrue(update.isFinishing());
        waitFor("the installer", () -> shadowOf(update).peekNextStartedActivity() != null);
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty()); // unbound, and started so the download goes on
        assertTrue(shadowOf(app()).getAllStartedServices().stream()
                .anyMatch(i -> i.getComponent().getClassName().equals(DownloadService.class.getName())));
        Intent install = next(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        // The file is written under the APK root path, with the configured update name.
        assertEquals(new File(ModComm.getAPKROOTPATH(), Config.UPDATE_APKNAME), apk);
        try (InputStream served = getClass().getClassLoader().getResourceAsStream("download/welfares.apk")) {
            // A byte-for-byte match with the resource the server serves, so the whole file was
            // written.
            assertTrue(Arrays.equals(served.readAllBytes(), Files.readAllBytes(apk.toPath())));
        }
    }

    @Test
    public void aForcedUpdateScreenStaysOnItsTopBackIconAsOnTheBackKey() {
        JsonObject app = server.store.catalog.getAsJsonObject("app");
        // A copy, so forceUpdate is set only for this test and the catalog stays untouched.
        JsonObject version = app.getAsJsonObject("version").deepCopy();
        version.addProperty("forceUpdate", "Y");
        ModComm.appAll = new Gson().fromJson(app.get("app"), MpAppAll.class); // as CheckAppVersion leaves them
        ModComm.appHis = new Gson().fromJson(version, MpAppHis.class);
        AppUpdateActivity update = Robolectric.buildActivity(AppUpdateActivity.class,
                new Intent(app(), AppUpdateActivity.class).putExtra("hisId", 2L)).setup().get();
        // The top back icon refuses to close a forced update and shows the toast; the back key
        // below does the same.
        update.findViewById(R.id.public_back_img).performClick();
        assertFalse(update.isFinishing());
        assertEquals("当前版必须更新，否则不能正常使用。", ShadowToast.getTextOfLatestToast());
        update.onBackPressed();
        assertFalse(update.isFinishing());
    }

    @Test
    public void tabsSwitchAndCartAndMineAskForALoginWhenNobodyIsLoggedIn() {
        MainActivity main = startMain();
        // Held before the taps so their colours can be read after each switch.
        TextView home = main.findViewById(R.id.item_home).findViewById(R.id.tv_tab_bottom);
        TextView category = main.findViewById(R.id.item_category).findViewById(R.id.tv_tab_bottom);
        main.findViewById(R.id.item_category).performClick();
        assertEquals(1, main.pager_shop.getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.chinese_red), category.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.tab_text_gray), home.getCurrentTextColor());
        assertTrue(main.findViewById(R.id.item_category).findViewById(R.id.iv_tab_bottom).isSelected());
        // With nobody logged in, the cart and member tabs open the login screen, and the pager
        // stays on tab 1.
        main.findViewById(R.id.item_cart).performClick();
        assertEquals(LoginByAccountActivity.class.getName(), next(main).getComponent().getClassName());
        main.findViewById(R.id.item_member).performClick();
        assertEquals(LoginByAccountActivity.class.getName(), next(main).getComponent().getClassName());
        assertEquals(1, main.pager_shop.getCurrentItem());
        main.findViewById(R.id.item_home).performClick();
        assertEquals(0, main.pager_shop.getCurrentItem());
        assertEquals(main.getResources().getColor(R.color.chinese_red), home.getCurrentTextColor());
    }

    @Test
    public void homeAndCategoriesComeFromTheCacheWhenTheServerFails() {
        startMain();
        // The app stores its last home and category replies in these files; waiting until both are
        // non-empty makes sure the cache exists before the server is made to fail.
        File home = new File(FilePathConstants.APP_FILE_ROOT_PATH, "home.json");
        File categories = new File(FilePathConstants.APP_FILE_ROOT_PATH, "category.json");
        waitFor("the cached replies", () -> home.length() > 0 && categories.length() > 0);
        JsonObject catalog = server.store.catalog;
        // Removing the keys makes the server fail those requests; the removed values are kept so
        // the finally can put them back.
        JsonElement homePage = catalog.remove("home"), categoryList = catalog.remove("categories");
        try {
            // A second MainActivity, whose page and categories can only come from the cache.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitForText(main, "家电精选");
            ListView top = main.findViewById(R.id.list_category);
            waitFor("the categories", () -> top.getChildCount() == 3);
        } finally {
            catalog.add("home", homePage);
            catalog.add("categories", categoryList);
        }
    }

    /** The cart badge with a user is CartTest.viewCart's. */
    @Test
    public void loggedInTabsOpenCartAndMineAndMineHidesTheToolbar() {
        loginAs(newUser());
        MainActivity main = startMain();
        View toolbar = main.findViewById(R.id.toolbar);
        main.findViewById(R.id.item_member).performClick();
        // Page 3 is the member tab, which hides the toolbar; the cart tab on page 2 shows it
        // again.
        assertEquals(3, main.pager_shop.getCurrentItem());
        assertEquals(View.GONE, toolbar.getVisibility());
        assertEquals(main.getResources().getColor(R.color.chinese_red),
                ((TextView) main.findViewById(R.id.item_member).findViewById(R.id.tv_tab_bottom)).getCurrentTextColor());
        main.findViewById(R.id.item_cart).performClick();
        assertEquals(2, main.pager_shop.getCurrentItem());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // With a user logged in, neither tab starts a login screen.
        assertNull(next(main));
    }

    // The home banners: their slide show and a newer list.

    @Test
    public void homeBannersSlideOnAfterASwipe() {
        MainActivity main = startMain();
        // The same slide-show check ProductsPageTest makes, run on the home banner pager.
        ProductsPageTest.slidesOnAfterASwipe(main.findViewById(R.id.recyclerView).findViewById(R.id.pager_shop));
    }

    @Test
    public void homeBannersShowTheImagesOfANewerList() {
        startMain();
        // The first gallery entry is edited in the catalog itself and put back in the finally.
        JsonObject banner = server.store.catalog.getAsJsonObject("home").getAsJsonArray("gallery").get(0).getAsJsonObject();
        String image = banner.get("image").getAsString();
        banner.addProperty("image", "http://m.shop.example/images/banner_new.png");
        try {
            // The home page's request answered again (as after the cached page) with a new first banner.
            com.dorlaria.request.RequestUtils.rest(0, "http://api.welfare-shop.example/homepage/get", null, 1000);
            // The new banner counts as shown once the app requests its image path over plain http.
            waitFor("the new banner's image", () -> server.plain.stream().anyMatch(r -> r.startsWith("/images/banner_new.png")));
        } finally {
            banner.addProperty("image", image);
        }
    }
}
