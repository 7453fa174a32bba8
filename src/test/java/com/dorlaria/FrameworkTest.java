package com.dorlaria;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.widget.PublicDialog;
import com.hh.welfares.MainActivity;
import com.hh.welfares.ShopTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class FrameworkTest extends ShopTestBase {

    @Test
    public void currentUserIsKeptInPreferences() {
        MpUsers u = new MpUsers();
        u.userId = 77;
        u.nickName = "nick";
        u.avatar = "http://m.shop.example/images/a.png";
        u.userCode = "code";
        u.userName = "name";
        u.attribute1 = "tok";
        u.attribute2 = "12.5";
        u.attribute3 = "byname";
        u.attribute4 = "3";
        u.password = "pw";
        BaseApp.getInstance().setCurrentUser(u);
        assertSame(u, BaseApp.getInstance().getCurrentUser());
        assertEquals(77L, SharedPreferencesUtils.getLong("LAST_USER_ID", 0));
        assertEquals("nick", SharedPreferencesUtils.getString("LAST_NICK_NAME", null));
        assertEquals("http://m.shop.example/images/a.png", SharedPreferencesUtils.getString("LAST_USER_AVATAR", null));
        assertEquals("code", SharedPreferencesUtils.getString("LAST_USER_NAME", null));
        assertEquals("name", SharedPreferencesUtils.getString("LAST_REAL_NAME", null));
        assertEquals("tok", SharedPreferencesUtils.getString("LAST_USER_TOKEN", null));
        assertEquals("12.5", SharedPreferencesUtils.getString("LAST_CONSUMPTION_AMOUNT", null));
        assertEquals("byname", SharedPreferencesUtils.getString("LAST_LOGIN_TYPE", null));
        assertEquals("3", SharedPreferencesUtils.getString("LAST_USER_TOTAL_CARTS", null));
        assertEquals("pw", SharedPreferencesUtils.getString("LAST_USER_PWD", null));
        assertEquals(77L, BaseApp.getUserId_2());

        // an empty password keeps the one stored before
        u.password = "";
        BaseApp.getInstance().setCurrentUser(u);
        assertEquals("pw", SharedPreferencesUtils.getString("LAST_USER_PWD", null));
    }

    @Test
    public void perUserDatabaseStoresRows() throws Exception {
        BaseApp.getInstance().initDAOManager(42);
        MpUsers u = new MpUsers();
        u.userId = 5;
        u.nickName = "saved";
        DAOUtils.saveEntity(u, DBHandlerQueue.OP_ADD);
        MpUsers back = (MpUsers) DAOUtils.getEntity(MpUsers.class, 5L);
        assertEquals("saved", back.nickName);
        assertTrue(BaseApp.getInstance().getDatabasePath("vp_42.db").exists());

        MpDownloadTasks task = new MpDownloadTasks();
        task.clientId = "c1";
        task.serverUrl = "http://app-service.example/download/welfares.apk";
        final AtomicReference<Object> done = new AtomicReference<Object>();
        BaseApp.getInstance().getDbHandlerQueue().push(DBHandlerQueue.OP_ADD, task, (op, data) -> done.set(data));
        waitFor("the queued insert", () -> done.get() != null);
        List rows = DAOUtils.queryForEQ(MpDownloadTasks.class, "CLIENT_ID", "c1");
        assertEquals(1, rows.size());
        assertEquals(task.serverUrl, ((MpDownloadTasks) rows.get(0)).serverUrl);
    }

    @Test
    public void publicDialogShowsItsTextsAndRunsTheButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final StringBuilder clicks = new StringBuilder();
        PublicDialog d = new PublicDialog(activity, "标题", "内容", "是", "否",
                v -> clicks.append("left"), v -> clicks.append("right"));
        d.showDialog();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("标题", ((TextView) shown.findViewById(R.id.public_dialog_title)).getText().toString());
        assertEquals("内容", ((TextView) shown.findViewById(R.id.public_dialog_content)).getText().toString());
        Button left = shown.findViewById(R.id.public_dialog_left_bt);
        Button right = shown.findViewById(R.id.public_dialog_right_bt);
        assertEquals("是", left.getText().toString());
        assertEquals("否", right.getText().toString());
        left.performClick();
        assertEquals("left", clicks.toString());
        assertFalse(shown.isShowing());

        // "" keeps the layout's own texts; cancelling acts as the right button
        PublicDialog plain = new PublicDialog(activity, "", "", "", "", null, v -> clicks.append("+right"));
        plain.showDialog();
        Dialog second = ShadowDialog.getLatestDialog();
        assertEquals("确定", ((Button) second.findViewById(R.id.public_dialog_left_bt)).getText().toString());
        assertEquals("取消", ((Button) second.findViewById(R.id.public_dialog_right_bt)).getText().toString());
        second.cancel();
        idleFor(0);
        assertEquals("left+right", clicks.toString());
    }
}
