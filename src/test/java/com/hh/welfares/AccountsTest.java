package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hh.welfares.app.ShopApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends ShopTestBase {

    /** The screen the last click started (from the activity or, failing that, the application). */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        if (it == null)
            it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** From the start, logged out: the member tab opens the SMS login screen. */
    LoginByAccountActivity loginScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_member).performClick();
        return next(main, LoginByAccountActivity.class);
    }

    /** The member tab's view (other tabs reuse some of its ids). */
    static View mine(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MineFragment)
                return f.getView();
        throw new AssertionError("no member tab");
    }

    @Test
    public void loginByName_wrongPasswordShowsMessage_rightOneStoresUser() {
        JsonObject u = newUser();
        LoginByAccountActivity sms = loginScreen();
        sms.findViewById(R.id.txt_login_account).performClick();
        LoginByNameActivity a = next(sms, LoginByNameActivity.class);
        type(a, R.id.et_num, u.get("user_name").getAsString());
        type(a, R.id.et_pwd, "wrong1");
        a.findViewById(R.id.btn_login).performClick();
        waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(a, R.id.et_pwd, "123456");
        a.findViewById(R.id.btn_login).performClick();
        waitFor("login", () -> ShopApp.getInstance().getCurrentUser() != null);
        assertEquals(u.get("user_id").getAsLong(), ShopApp.getInstance().getCurrentUser().userId);
        assertEquals(u.get("token").getAsString(), ShopApp.getInstance().getCurrentUser().attribute1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void memberTab_showsNameIdAndBalance() {
        JsonObject u = newUser();
        u.addProperty("user_amount", 321.5);
        loginAs(u);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_member).performClick();
        View mine = mine(main);
        TextView amount = mine.findViewById(R.id.txt_total_amount);
        waitFor("balance", () -> "可用总额 ¥321.50".equals(amount.getText().toString()));
        assertEquals("ID:" + u.get("user_id").getAsLong(), ((TextView) mine.findViewById(R.id.txt_user_id)).getText().toString());
        assertEquals("1", ShopApp.getInstance().getCurrentUser().attribute8);
    }
}
