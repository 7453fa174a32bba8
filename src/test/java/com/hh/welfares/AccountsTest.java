/*
 * Drives the account screens end to end by clicking views, typing into fields and following each
 * started intent into the next activity. Replies come from ShopTestBase's server, whose store
 * holds users and SMS codes and whose plain list records the requests received. The JsonObject
 * from newUser is read again after each change, showing it is the record the server updates. The
 * static helpers chain screens: started pops the next start, next builds it, and memberTab and
 * settings reach those pages. Tests handling secrets take server.plain's size as a mark first and
 * pass it, with the secrets, to assertNotSentInClear.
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
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.google.gson.JsonObject;
import com.hh.welfares.app.ModComm;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.dialog.GufenDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** The account jobs: logins, register, passwords, settings, profile, member tab, stock, session restore. */
public class AccountsTest extends ShopTestBase {

    /** The intent the last click started (from the activity or, failing that, the application). */
    static Intent started(Activity from, Class<?> cls) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // start. When the activity has none, starts made through the application are looked up
        // there.
        Intent it = shadowOf(from).getNextStartedActivity();
        if (it == null)
            it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), it);
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return it;
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The intent is handed to buildActivity so its extras reach the new screen. setup then
        // takes that screen through create, start and resume.
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    static void toast(String text) {
        // Toasts that follow a server reply need a wait. Checks made before any request show their
        // toast at once, and the tests read those directly with getTextOfLatestToast.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static MpUsers current() {
        return ShopApp.getInstance().getCurrentUser();
    }

    /** From the start, logged out: the member tab opens the SMS login screen. */
    static LoginByAccountActivity loginScreen() {
        return loginScreen(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static LoginByAccountActivity loginScreen(MainActivity main) {
        main.findViewById(R.id.item_member).performClick();
        return next(main, LoginByAccountActivity.class);
    }

    /**
     * From the start, logged in (loginAs: byname): the member tab, once LoginUtil's relogin is
     * done (its user carries no password) and user/info has filled in the balance.
     */
    static MainActivity memberTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_member).performClick();
        // All four conditions must hold together; the balance prefix shows the member page's views
        // have been filled from user/info.
        waitFor("relogin and user/info", () -> current() != null && current().password == null
                && current().attribute8 != null && text(mine(main), R.id.txt_total_amount).startsWith("可用总额 ¥"));
        return main;
    }

    /** The member tab's view (other tabs reuse some of its ids). */
    static View mine(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment)
                return f.getView();
        throw new AssertionError("no member tab");
    }

    static SettingActivity settings(MainActivity main) {
        mine(main).findViewById(R.id.lyt_settings).performClick();
        return next(main, SettingActivity.class);
    }

    String code(String mobile) {
        // The code is read from the server's store, keyed by mobile number, because the test has
        // no SMS to read.
        waitFor("code for " + mobile, () -> server.store.mobileCodes.containsKey(mobile));
        return server.store.mobileCodes.get(mobile);
    }

    @Test
    public void loginByMobileCode_countsDown_checksCode_storesUser() {
        JsonObject u = newUser();
        String mobile = u.get("mobile").getAsString();
        // A mark into server.plain, so that only this flow's requests are checked for the code and
        // token at the end.
        int mark = server.plain.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginByAccountActivity a = loginScreen(main);
        type(a, R.id.et_num, mobile);
        TextView btn = a.findViewById(R.id.btn_code);
        btn.performClick();
        // The button is disabled and shows a seconds countdown as soon as the code is requested.
        assertFalse(btn.isEnabled());
        toast("验证码已发送，请注意查收");
        assertTrue(btn.getText().toString().matches("获取验证码\\(\\d+s\\)"));
        String code = code(mobile);
        // A wrong code, one digit longer than the real one, must be refused with a toast.
        type(a, R.id.et_code, code + "1");
        a.findViewById(R.id.btn_login).performClick();
        toast("验证码错误");
        type(a, R.id.et_code, code);
        a.findViewById(R.id.btn_login).performClick();
        waitFor("login", () -> current() != null);
        assertEquals(u.get("user_id").getAsLong(), current().userId);
        assertEquals("byaccount", current().attribute3);
        // The login type is saved both on the user, as attribute3, and in the loginType
        // preference. The settings password row depends on that preference.
        assertEquals("byaccount", SharedPreferencesUtils.getString("loginType", ""));
        assertTrue(a.isFinishing());
        main.findViewById(R.id.item_member).performClick(); // now the member page, no login screen
        // A second tap starts no screen, since a user is now logged in.
        assertNull(nextStarted());
        waitFor("member page", () -> text(mine(main), R.id.txt_name).equals(u.get("nick_name").getAsString()));
        assertNotSentInClear(mark, code, u.get("token").getAsString());
    }

    @Test
    public void loginByName_wrongPasswordShowsMessage_rightOneStoresUser_badgeShows() throws Exception {
        JsonObject u = newUser();
        // One cart line is added on the server before the login, so the badge must read 1 once the
        // login has loaded the cart.
        CartTest.post("cart/addgoods", "{user_id:" + u.get("user_id") + ",goods_id:1001,sku_id:100100,goods_number:1}");
        int mark = server.plain.size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // on the home tab
        LoginByAccountActivity sms = loginScreen(main);
        sms.findViewById(R.id.txt_login_account).performClick();
        LoginByNameActivity a = next(sms, LoginByNameActivity.class);
        type(a, R.id.et_num, u.get("user_name").getAsString());
        type(a, R.id.et_pwd, "wrong1");
        a.findViewById(R.id.btn_login).performClick();
        toast("用户名或密码错误");
        type(a, R.id.et_pwd, "123456");
        a.findViewById(R.id.btn_login).performClick();
        waitFor("login", () -> current() != null);
        assertEquals(u.get("user_id").getAsLong(), current().userId);
        assertEquals(u.get("token").getAsString(), current().attribute1);
        // 123456 is the password newUser accounts log in with, and a name login keeps it under
        // LAST_USER_PWD.
        assertEquals("123456", SharedPreferencesUtils.getString("LAST_USER_PWD", ""));
        assertTrue(a.isFinishing());
        TextView badge = main.findViewById(R.id.item_cart).findViewById(R.id.tv_tab_bottom_unread);
        waitFor("the cart badge", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        // Both the rejected and the accepted password are checked against the requests sent since
        // the mark.
        assertNotSentInClear(mark, "wrong1", "123456");
    }

    @Test
    public void loginByEmployeeNumber_withTheCodeSentToItsMobile() {
        JsonObject u = newUser();
        LoginByAccountActivity sms = loginScreen();
        sms.findViewById(R.id.txt_login_no).performClick();
        LoginByNoActivity a = next(sms, LoginByNoActivity.class);
        type(a, R.id.et_num, u.get("user_no").getAsString());
        a.findViewById(R.id.btn_code).performClick();
        toast("验证码已发送，请注意查收");
        // This screen sends the code to the account's mobile, and the code goes into the password
        // field.
        type(a, R.id.et_pwd, code(u.get("mobile").getAsString()));
        a.findViewById(R.id.btn_login).performClick();
        waitFor("login", () -> current() != null);
        assertEquals(u.get("user_id").getAsLong(), current().userId);
        assertEquals("byno", current().attribute3);
        assertTrue(a.isFinishing());
    }

    @Test
    public void register_checksPhonePasswordAndCode_thenLogsIn() {
        // 199 plus the next id zero-padded to eight digits gives an 11-digit number that changes
        // with each id; for example, id 42 gives 19900000042.
        String mobile = "199" + String.format("%08d", server.store.nextId());
        LoginByAccountActivity sms = loginScreen();
        sms.findViewById(R.id.tv_register).performClick();
        UserRegisterActivity a = next(sms, UserRegisterActivity.class);
        // The checks run in order and stop at the first failure, each with its own toast. A number
        // starting 128 is refused before the password is looked at, then abc-123 fails for its
        // hyphen, then the missing code is reported.
        type(a, R.id.et_num, "12800000000");
        type(a, R.id.et_pwd, "abc-123");
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_num, mobile);
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入6~18位的密码,且只能是字母或数字或下划线组合", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_pwd, "abc_123");
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_code).performClick();
        toast("验证码已发送，请注意查收");
        type(a, R.id.et_code, code(mobile));
        a.findViewById(R.id.btn_register).performClick();
        toast("恭喜，注册成功");
        started(a, MainActivity.class);
        // The new account is looked up in the server's store by the id the app now holds.
        JsonObject u = server.store.users.get(current().userId);
        assertEquals(mobile, u.get("mobile").getAsString());
        assertEquals("abc_123", u.get("password").getAsString());
        assertEquals(u.get("token").getAsString(), current().attribute1);
    }

    @Test
    public void forgottenPassword_withCode_andChangeFromSettings_withOldOne() {
        JsonObject u = newUser();
        LoginByAccountActivity sms = loginScreen();
        sms.findViewById(R.id.tv_forget).performClick();
        ForgetPwdActivity a = next(sms, ForgetPwdActivity.class);
        // Opened from the login screen with no type extra, this screen hides the old-password row
        // and uses the phone and code rows.
        assertEquals(View.GONE, a.findViewById(R.id.lyt_oldpwd).getVisibility());
        type(a, R.id.et_num, u.get("mobile").getAsString());
        a.findViewById(R.id.btn_code).performClick();
        toast("验证码已发送，请注意查收");
        type(a, R.id.et_code, code(u.get("mobile").getAsString()));
        type(a, R.id.et_newpwd, "newpw1");
        type(a, R.id.et_comfirpwd, "newpw1");
        a.findViewById(R.id.btn_login).performClick();
        toast("密码修改成功！");
        assertEquals("newpw1", u.get("password").getAsString());

        // an SMS user changes it in the settings (other logins get a hint, see settings test)
        loginAs(u);
        // The settings row opens the change screen for the byaccount type, so the preference is
        // set to that first. settings_rows_andLogout shows the hint that other types get.
        SharedPreferencesUtils.setString("loginType", "byaccount");
        SettingActivity set = settings(memberTab());
        set.findViewById(R.id.tv_changepwd).performClick();
        Intent it = started(set, ForgetPwdActivity.class);
        // Type 1 turns the same screen into a change from the old password: the phone row is
        // hidden and the old-password row is used.
        assertEquals(1, it.getIntExtra("type", 0));
        ForgetPwdActivity b = Robolectric.buildActivity(ForgetPwdActivity.class, it).setup().get();
        assertEquals(View.GONE, b.findViewById(R.id.lyt_phone).getVisibility());
        type(b, R.id.et_oldpwd, "wrong1");
        type(b, R.id.et_newpwd, "newpw2");
        type(b, R.id.et_comfirpwd, "newpw2");
        b.findViewById(R.id.btn_login).performClick();
        toast("原密码错误");
        type(b, R.id.et_oldpwd, "newpw1");
        b.findViewById(R.id.btn_login).performClick();
        toast("密码修改成功！");
        assertEquals("newpw2", u.get("password").getAsString());
        // The app's own copy of the password follows the change as well.
        assertEquals("newpw2", current().password);
    }

    @Test
    public void payPassword_setFromSettings_thenChanged() {
        JsonObject u = newUser();
        loginAs(u);
        MainActivity main = memberTab();
        SettingActivity set = settings(main);
        TextView row = set.findViewById(R.id.tv_changepaypwd);
        // The row's text shows whether a pay password exists, and a new account has none.
        assertEquals("设置支付密码", row.getText().toString());
        row.performClick();
        SetPayPwdActivity a = next(set, SetPayPwdActivity.class);
        assertEquals(View.GONE, a.findViewById(R.id.lyt_oldpwd).getVisibility());
        type(a, R.id.et_newpwd, "pay123");
        type(a, R.id.et_comfirpwd, "pay124");
        a.findViewById(R.id.btn_login).performClick();
        // A mismatched confirmation is refused before any request is sent.
        assertEquals("两次输入的密码不一致!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_comfirpwd, "pay123");
        a.findViewById(R.id.btn_login).performClick();
        toast("支付密码设置成功！");
        assertEquals("pay123", u.get("pay_password").getAsString());

        // back on the member tab user/info now says a pay password is set
        main.findViewById(R.id.item_home).performClick();
        main.findViewById(R.id.item_member).performClick();
        waitFor("user/info", () -> "0".equals(current().attribute8));
        set = settings(main);
        row = set.findViewById(R.id.tv_changepaypwd);
        assertEquals("修改支付密码", row.getText().toString());
        row.performClick();
        SetPayPwdActivity b = next(set, SetPayPwdActivity.class);
        type(b, R.id.et_oldpwd, "pay999");
        type(b, R.id.et_newpwd, "pay456");
        type(b, R.id.et_comfirpwd, "pay456");
        b.findViewById(R.id.btn_login).performClick();
        toast("原支付密码错误");
        type(b, R.id.et_oldpwd, "pay123");
        b.findViewById(R.id.btn_login).performClick();
        toast("支付密码修改成功！");
        assertEquals("pay456", u.get("pay_password").getAsString());
    }

    @Test
    public void settings_rows_andLogout() {
        JsonObject u = newUser();
        loginAs(u);
        MainActivity main = memberTab();
        SettingActivity set = settings(main);
        set.findViewById(R.id.tv_about).performClick();
        AboutActivity about = next(set, AboutActivity.class);
        assertTrue(text(about.getWindow().getDecorView(), R.id.tv_version).startsWith("版本 "));
        set.findViewById(R.id.tv_notice).performClick();
        Intent it = started(set, BroswerActivity.class);
        assertEquals("https://m.welfare.example/vuser/notice/", it.getStringExtra("url"));
        set.findViewById(R.id.tv_help).performClick();
        assertEquals("帮助", started(set, BroswerActivity.class).getStringExtra("title"));
        set.findViewById(R.id.tv_changepwd).performClick();
        assertEquals("员工账号密码与E网账号同步，请您前往E网账号修改密码。", ShadowToast.getTextOfLatestToast());
        // The flag is reset first so the assertion shows the click itself raised it. The version
        // check starts no screen.
        ModComm.NeedToReply = false;
        set.findViewById(R.id.tv_checkversion).performClick();
        assertTrue(ModComm.NeedToReply);
        assertNull(nextStarted());

        set.findViewById(R.id.tv_exit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The exit dialog's left button confirms the logout.
        d.findViewById(com.dorlaria.R.id.public_dialog_left_bt).performClick();
        assertNull(current());
        // The stored id is cleared to 0; the default of -1 tells a cleared id apart from a missing
        // key.
        assertEquals(0L, SharedPreferencesUtils.getLong("LAST_USER_ID", -1L));
        assertTrue(set.isFinishing());
        // Idling the main looper runs the posted work that returns the pager to the home tab.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, main.pager_shop.getCurrentItem());
    }

    @Test
    public void settings_changePasswordRow_withNobodyLoggedIn() {
        // SettingActivity is built directly with no user set, to show the row gives the same hint
        // when nobody is logged in.
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
        set.findViewById(R.id.tv_changepwd).performClick();
        assertEquals("员工账号密码与E网账号同步，请您前往E网账号修改密码。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userProfile_loads_picksRegion_checksAndSaves() {
        JsonObject u = newUser();
        // The server record gets these fields before the login so the profile load has values to
        // show.
        u.addProperty("wechat", "wx_zs");
        u.addProperty("province_name", "北京");
        u.addProperty("city_name", "北京市");
        u.addProperty("gender", "女");
        loginAs(u);
        UserProfileActivity a = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        View v = a.getWindow().getDecorView();
        waitFor("profile", () -> text(v, R.id.et_webchat).equals("wx_zs"));
        assertEquals(u.get("nick_name").getAsString(), text(v, R.id.et_nickname));
        assertEquals(u.get("mobile").getAsString(), text(v, R.id.et_phone));
        // The area text is the province name followed by the city name, joined with no separator.
        assertEquals("北京北京市", text(v, R.id.tv_area));
        assertEquals("女", ((Spinner) a.findViewById(R.id.sp_gender)).getSelectedItem());

        SelectRegionActivity picker = AddressTest.openPicker(a, R.id.tv_area);
        assertEquals(0, picker.getIntent().getIntExtra("regionType", -1));
        AddressTest.tap(picker, "北京市", "北京市", "海淀区");
        picker.findViewById(R.id.btn_submit).performClick();
        // Robolectric does not pass the picker's result back by itself, so its result code and
        // intent are fed to the profile screen by hand.
        shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("北京市北京市海淀区", text(v, R.id.tv_area));

        type(a, R.id.et_phone, "1234");
        a.findViewById(R.id.btn_save).performClick();
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phone, "16912345678");
        type(a, R.id.et_nickname, "小张");
        ((Spinner) a.findViewById(R.id.sp_gender)).setSelection(1);
        a.findViewById(R.id.btn_save).performClick();
        toast("修改成功");
        assertEquals("小张", u.get("nick_name").getAsString());
        assertEquals("16912345678", u.get("mobile").getAsString());
        assertEquals("男", u.get("gender").getAsString());
        // 2 and 21 are the ids the picked province and city are saved as; they are read back from
        // the server record as one string.
        assertEquals("2 北京市 21 北京市", u.get("province_id").getAsString() + " " + u.get("province_name").getAsString()
                + " " + u.get("city_id").getAsString() + " " + u.get("city_name").getAsString());
    }

    @Test
    public void memberTab_userWithoutAvatar_showsTheUser() {
        JsonObject u = newUser();
        // An empty avatar URL must not stop the member page from showing the name and the id.
        u.addProperty("user_face", "");
        loginAs(u);
        MainActivity main = memberTab();
        assertEquals(u.get("nick_name").getAsString(), text(mine(main), R.id.txt_name));
        assertEquals("ID:" + u.get("user_id").getAsLong(), text(mine(main), R.id.txt_user_id));
        // Index 3 of the pager is the member tab, which stays selected.
        assertEquals(3, main.pager_shop.getCurrentItem());
    }

    @Test
    public void memberTab_userAndBalance_links_cookies_rows() {
        JsonObject u = newUser();
        long id = u.get("user_id").getAsLong();
        u.addProperty("user_amount", 321.5);
        loginAs(u);
        int mark = server.plain.size();
        MainActivity main = memberTab();
        View mine = mine(main);
        // 321.5 is shown with two decimals, as 321.50.
        waitFor("balance", () -> text(mine, R.id.txt_total_amount).equals("可用总额 ¥321.50"));
        assertEquals("ID:" + id, text(mine, R.id.txt_user_id));
        assertEquals(u.get("nick_name").getAsString(), text(mine, R.id.txt_name));
        // The cookie holds the decimal id as UTF-8 text in Base64: id 7 becomes "7" and then Nw==.
        String encodedId = Base64.getEncoder().encodeToString(String.valueOf(id).getBytes(StandardCharsets.UTF_8));
        waitFor("cookies", () -> SharedPreferencesUtils.getString("cookie_userid", "").equals(encodedId)
                && !SharedPreferencesUtils.getString("cookie_fromApp", "").isEmpty());
        View points = mine.findViewById(R.id.lyt_withdrawals);
        // The row's tag is a String array whose element 1 is the points link, ending in the user's
        // id; the test waits until it is set.
        waitFor("points link", () -> points.getTag() != null && ((String[]) points.getTag())[1].endsWith("user_id=" + id));

        points.performClick();
        Intent it = started(main, BroswerActivity.class);
        assertEquals("积分交换", it.getStringExtra("title"));
        assertEquals(encodedId, it.getStringExtra("cookie_userid"));
        // rows and urls are parallel arrays: the row at index i must open the browser at the base
        // address plus urls[i]. The avatar and profile rows therefore share a target, as do the
        // recharge and account rows.
        int[] rows = {R.id.img_avatar, R.id.lyt_recharge, R.id.lyt_account, R.id.lyt_user_info, R.id.lyt_coupon,
                R.id.lyt_service, R.id.lyt_notify, R.id.lyt_helper};
        String[] urls = {"vuser/profile/", "vuser/account/", "vuser/account/", "vuser/profile/", "vuser/mycoupon/",
                "vuser/refund/", "vuser/notice/", "help/"};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals("http://m.shop.example/" + urls[i], started(main, BroswerActivity.class).getStringExtra("url"));
        }
        mine.findViewById(R.id.item_pay).performClick();
        // The pay shortcut opens the order list with state 1, and all orders opens it with state
        // 0.
        assertEquals("1", started(main, OrderListActivity.class).getStringExtra("state"));
        mine.findViewById(R.id.lyt_all_order).performClick();
        assertEquals("0", started(main, OrderListActivity.class).getStringExtra("state"));
        mine.findViewById(R.id.lyt_address).performClick();
        started(main, AddressListActivity.class);
        mine.findViewById(R.id.lyt_favorite).performClick();
        started(main, FavoriteActivity.class);

        // The member page has its own exit button, which leads to the same confirm dialog as
        // settings.
        mine.findViewById(R.id.tv_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.dorlaria.R.id.public_dialog_left_bt).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(current());
        assertEquals(0, main.pager_shop.getCurrentItem());
        assertNotSentInClear(mark, "123456", u.get("token").getAsString());
    }

    @Test
    public void stockTransfer_movesStockToBalance() {
        JsonObject u = newUser();
        loginAs(u);
        MainActivity main = memberTab();
        View mine = mine(main);
        waitFor("stock row", () -> mine.findViewById(R.id.ll_gufen).getVisibility() == View.VISIBLE);
        GufenDialog d = openStockDialog(main);
        // A new account has a stock balance of 1000 and a user_amount of 500, so moving 300 gives
        // 800 and 700.
        assertEquals("1000.00", ((TextView) d.findViewById(R.id.tv_amount)).getText().toString());
        ((EditText) d.findViewById(R.id.et_amount)).setText("300");
        d.findViewById(R.id.btn_confirm).performClick();
        toast("划转成功");
        assertEquals("可用总额 ¥800.00", text(mine, R.id.txt_total_amount));
        assertEquals(800.0, u.get("user_amount").getAsDouble(), 0.001);
        assertEquals(700.0, u.get("stock_balance").getAsDouble(), 0.001);

        d = openStockDialog(main);
        ((EditText) d.findViewById(R.id.et_amount)).setText("701");
        // 701 is one more than the 700 left, so the transfer is refused and the balance stays at
        // 800.
        d.findViewById(R.id.btn_confirm).performClick();
        toast("可划转余额不足");
        assertEquals(800.0, u.get("user_amount").getAsDouble(), 0.001);
    }

    static GufenDialog openStockDialog(MainActivity main) {
        mine(main).findViewById(R.id.ll_gufen).performClick();
        // Waits until the latest dialog is a showing GufenDialog, rather than assuming the click
        // opened it at once.
        waitFor("stock dialog", () -> ShadowDialog.getLatestDialog() instanceof GufenDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (GufenDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void fieldLeftEmpty_stockAmountAndLoginPassword() {
        JsonObject u = newUser();
        loginAs(u);
        MainActivity main = memberTab();
        waitFor("stock row", () -> mine(main).findViewById(R.id.ll_gufen).getVisibility() == View.VISIBLE);
        GufenDialog d = openStockDialog(main);
        // An empty amount is refused with a toast before any request, and the stock balance stays
        // at 1000.
        d.findViewById(R.id.btn_confirm).performClick();
        assertEquals("输入格式有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals(1000.0, u.get("stock_balance").getAsDouble(), 0.001);

        LoginByNameActivity a = Robolectric.buildActivity(LoginByNameActivity.class).setup().get();
        type(a, R.id.et_num, u.get("user_name").getAsString());
        a.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // idleFor gives any late work time to run, so the check shows the screen stays open after
        // the empty-password refusal.
        idleFor(300);
        assertFalse(a.isFinishing());
    }

    /** The stock row's and the transfer's replies land after the main screen is gone. */
    @Test
    public void stockReplies_afterTheMainScreenIsGone() {
        JsonObject u = newUser();
        loginAs(u);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.item_member).performClick();
        waitFor("stock row", () -> mine(c.get()).findViewById(R.id.ll_gufen).getVisibility() == View.VISIBLE);
        GufenDialog d = openStockDialog(c.get());
        ((EditText) d.findViewById(R.id.et_amount)).setText("300");
        d.findViewById(R.id.btn_confirm).performClick();
        // The screen is destroyed right after confirming, so the transfer's reply lands with no
        // activity. The server's balance still reaches 700, and idleFor lets the late reply be
        // handled within the test.
        c.pause().stop().destroy();
        waitFor("transfer", () -> u.get("stock_balance").getAsDouble() == 700.0);
        idleFor(300);

        ActivityController<MainActivity> c2 = Robolectric.buildActivity(MainActivity.class).setup();
        c2.get().findViewById(R.id.item_member).performClick();
        waitFor("stock row", () -> mine(c2.get()).findViewById(R.id.ll_gufen).getVisibility() == View.VISIBLE);
        int mark = server.plain.size();
        mine(c2.get()).findViewById(R.id.ll_gufen).performClick();
        c2.pause().stop().destroy();
        waitFor("stock/index", () -> {
            // server.plain is copied before taking the sublist, since it may still grow while the
            // check reads it.
            List<String> sent = new ArrayList<>(server.plain);
            return sent.subList(mark, sent.size()).stream().anyMatch(r -> r.startsWith("/stock/index"));
        });
        // Idles again so the stock/index reply is handled after its screen is gone.
        idleFor(300);
    }

    @Test
    public void sessionRestore_reloginsByName_acrossRestarts_refusedOpensLogin() {
        JsonObject u = newUser();
        loginAs(u);
        int mark = server.plain.size();
        for (int start = 0; start < 2; start++) {
            String nick = "nick" + start;
            u.addProperty("nick_name", nick);
            ShopApp.getInstance().setCurrentUser(null); // a restart: the prefs stay, the memory goes
            Robolectric.buildActivity(MainActivity.class).setup();
            // The user is restored from preferences during setup, before any reply, since it is
            // checked here with no wait.
            assertNotNull("restored at start " + start, current());
            assertEquals(u.get("user_id").getAsLong(), current().userId);
            // The nick was changed on the server before this start, so seeing it shows a fresh
            // relogin happened at each of the two starts.
            waitFor("relogin", () -> nick.equals(current().nickName));
        }
        // Changing the server's password makes the stored one fail, so the relogin is refused.
        u.addProperty("password", "changed1");
        ShopApp.getInstance().setCurrentUser(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("login screen", () -> {
            // Each poll pops one intent from the application, so intents started before the login
            // screen are passed over.
            Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return it != null && it.getComponent().getClassName().equals(LoginByNameActivity.class.getName());
        });
        // The requests of all three starts since the mark are passed to assertNotSentInClear
        // together with the stored password.
        assertNotSentInClear(mark, "123456");
    }
}
