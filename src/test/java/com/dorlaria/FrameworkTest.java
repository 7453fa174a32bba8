/*
 * Exercises the shared app plumbing under Robolectric. It covers the current user's copy in
 * preferences, the REST transport's bus events and the result-envelope callbacks. It also covers
 * the per-user database with its direct, queued and sync-handler writes, the format and URL
 * helpers, and the dialog and popup widgets. Request tests take an account from ShopTestBase's
 * newUser, then block in waitFor until callbacks have filled an atomic or thread-safe holder. The
 * BaseApp singleton, its preferences and EventBus's default bus carry state across calls, and the
 * database is released after every test.
 */
package com.dorlaria;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.app.BaseApp;
import com.dorlaria.beans.gen.MpDownloadTasks;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOUtils;
import com.dorlaria.db.DBHandleWrapper;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.db.DBSyncHandler;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.FormatUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.TimeUtils;
import com.dorlaria.widget.AbstractLovWidget;
import com.dorlaria.widget.ActionPopupWnd;
import com.dorlaria.widget.LovWidgets;
import com.dorlaria.widget.PopupActionItem;
import com.dorlaria.widget.YesNoCancelDialog;
import com.hh.welfares.MainActivity;
import com.hh.welfares.ShopTestBase;
import com.hh.welfares.net.entity.Result;
import com.hh.welfares.net.entity.User;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.ResultCallback;
import com.zhy.http.okhttp.callback.ResultListCallback;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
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
        // setCurrentUser writes each field under its own preference key, and several pairs do not
        // match by name. userCode goes to LAST_USER_NAME, userName to LAST_REAL_NAME, and
        // attribute1 to attribute4 go to the token, consumption amount, login type and cart-count
        // keys.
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
        assertEquals(77L, BaseApp.getCurrentUserId());

        // an empty password keeps the one stored before
        u.password = "";
        BaseApp.getInstance().setCurrentUser(u);
        assertEquals("pw", SharedPreferencesUtils.getString("LAST_USER_PWD", null));
    }

    /** Collects the transport's events. */
    public static class Events {
        /**
         * Copy-on-write lets the test thread take the size and iterate while events may still be
         * added on another thread.
         */
        final List<Object> got = new CopyOnWriteArrayList<Object>();

        /**
         * Subscribing to Object makes this receive every event posted to the default bus, not only
         * request events.
         */
        @Subscribe
        public void onEvent(Object e) {
            got.add(e);
        }
    }

    @Test
    public void restDeliversRepliesAndErrorsOnTheBus() throws Exception {
        Events events = new Events();
        EventBus.getDefault().register(events);
        JsonObject u = newUser();
        // The last argument comes back as the event's what field, which is how each reply is
        // matched to its request below.
        RequestUtils.rest(0, "http://api.shop.example/user/info?user_id=" + u.get("user_id").getAsString()
                + "&token=" + u.get("token").getAsString(), null, 901);
        JSONObject login = new JSONObject();
        login.put("user_name", u.get("user_name").getAsString());
        login.put("user_password", "123456");
        RequestUtils.rest(1, "http://api.welfare-shop.example/login/byname", login, 902);
        // An unknown path is the one request expected to fail, producing a RequestErrorEvent.
        RequestUtils.rest(0, "https://api.shop.example/no/such/path", null, 903);
        // Replies may arrive in any order, so the loop below checks each event by its type and
        // what rather than by its position.
        waitFor("three replies", () -> events.got.size() == 3);
        for (Object e : events.got) {
            if (e instanceof RequestCompleteEvent) {
                RequestCompleteEvent c = (RequestCompleteEvent) e;
                JSONObject reply = (JSONObject) c.response;
                assertTrue(reply.getBoolean("success"));
                // For request 901, 500 is the balance of a fresh newUser account, the same figure
                // resultCallbackParsesTheEnvelope checks. Any other completion must be the login,
                // 902.
                if (c.what == 901)
                    assertEquals(500.0, reply.getJSONObject("result").getDouble("user_amount"), 0.001);
                else
                    assertEquals(902, c.what);
            } else {
                assertEquals(903, ((RequestErrorEvent) e).what);
            }
        }
        // Two completions out of three events leaves exactly one error, which the loop has already
        // tied to 903.
        assertEquals(2, events.got.stream().filter(e -> e instanceof RequestCompleteEvent).count());
    }

    @Test
    public void resultCallbackParsesTheEnvelope() {
        JsonObject u = newUser();
        // Each AtomicReference carries a result out of its anonymous callback into the test body.
        final AtomicReference<Result> ok = new AtomicReference<Result>();
        final AtomicReference<Result> refused = new AtomicReference<Result>();
        OkHttpUtils.get().url("https://api.payapp.example/user/info?user_id=" + u.get("user_id").getAsString()
                + "&token=" + u.get("token").getAsString()).build().execute(new ResultCallback<User>(User.class) {
            @Override
            public void onsucceed(Result<User> result, int id) {
                ok.set(result);
            }

            @Override
            public void onError(Result result, int id) {
                fail(result.getMessage());
            }
        });
        // This is the same user with a bad token: the reply is a failed envelope, which
        // ResultCallback routes to onError instead of onsucceed.
        OkHttpUtils.get().url("https://api.payapp.example/user/info?user_id=" + u.get("user_id").getAsString()
                + "&token=wrong").build().execute(new ResultCallback<User>(User.class) {
            @Override
            public void onsucceed(Result<User> result, int id) {
                fail("a wrong token succeeded");
            }

            @Override
            public void onError(Result result, int id) {
                refused.set(result);
            }
        });
        waitFor("both replies", () -> ok.get() != null && refused.get() != null);
        assertEquals(500f, ((User) ok.get().getData()).getUser_amount(), 0.001f);
        assertFalse(refused.get().isSuccess());
        assertEquals("10004", refused.get().getCode());
        assertEquals("登录已失效，请重新登录", refused.get().getMessage());
    }

    @Test
    public void perUserDatabaseStoresRows() throws Exception {
        // Opens the database for user id 42; the file name vp_42.db checked below comes from that
        // id.
        BaseApp.getInstance().initDAOManager(42);
        MpUsers u = new MpUsers();
        u.userId = 5;
        u.nickName = "saved";
        // saveEntity writes before it returns, since the row is read back on the next line without
        // waiting.
        DAOUtils.saveEntity(u, DBHandlerQueue.OP_ADD);
        MpUsers back = (MpUsers) DAOUtils.getEntity(MpUsers.class, 5L);
        assertEquals("saved", back.nickName);
        assertTrue(BaseApp.getInstance().getDatabasePath("vp_42.db").exists());

        MpDownloadTasks task = new MpDownloadTasks();
        task.clientId = "c1";
        task.serverUrl = "http://app-service.example/download/welfares.apk";
        final AtomicReference<Object> done = new AtomicReference<Object>();
        // The queue writes later and calls back with the op and the data it wrote. The test waits
        // for that callback before querying.
        BaseApp.getInstance().getDbHandlerQueue().push(DBHandlerQueue.OP_ADD, task, (op, data) -> done.set(data));
        waitFor("the queued insert", () -> done.get() != null);
        // queryForEQ matches on the column name CLIENT_ID, not the field name clientId.
        List rows = DAOUtils.queryForEQ(MpDownloadTasks.class, "CLIENT_ID", "c1");
        assertEquals(1, rows.size());
        assertEquals(task.serverUrl, ((MpDownloadTasks) rows.get(0)).serverUrl);
    }

    /** The per-user database is opened again by the next test that needs it, in that test's files. */
    @After
    public void closeDatabase() {
        // Skipped while getDaoManager is null, so a test that never opened a database releases no
        // helper.
        if (BaseApp.getInstance().getDaoManager() != null)
            OpenHelperManager.releaseHelper();
    }

    private static MpDownloadTasks task(String clientId, String serverUrl) {
        MpDownloadTasks t = new MpDownloadTasks();
        t.clientId = clientId;
        t.serverUrl = serverUrl;
        return t;
    }

    /** The client ids of all stored download tasks, sorted. */
    private static String storedTasks() {
        // The TreeSet sorts the ids and drops duplicates, and its toString gives the "[a, b]" form
        // the tests compare against.
        TreeSet<String> ids = new TreeSet<String>();
        for (Object t : DAOUtils.queryForAll(MpDownloadTasks.class))
            ids.add(((MpDownloadTasks) t).clientId);
        return ids.toString();
    }

    @Test
    public void inTriplesMatchEachListedValue() {
        BaseApp.getInstance().initDAOManager(42);
        for (String id : new String[]{"a", "b", "c"})
            DAOUtils.saveEntity(task(id, "http://app-service.example/" + id), DBHandlerQueue.OP_ADD);
        // Conditions are passed as column, value and operator triples. With IN, the value may be a
        // List, as here, or an array, as below.
        assertEquals(2, DAOUtils.countDataWithOperator(MpDownloadTasks.class,
                "CLIENT_ID", Arrays.asList("a", "b"), DAOUtils.DAO_OPERATOR_IN));
        assertEquals(2, DAOUtils.queryDataWithOperator(MpDownloadTasks.class,
                "CLIENT_ID", new String[]{"a", "c"}, DAOUtils.DAO_OPERATOR_IN).size());
        // Both conditions must hold: SERVER_URL not equal to a's URL and CLIENT_ID in a, b, c,
        // which leaves b and c. The 0 and 10 are the pager arguments, and with the false flag the
        // rows come back ordered by CLIENT_ID with c first.
        List page = DAOUtils.queryDataWithOperatorAndPager(MpDownloadTasks.class, 0, 10, "CLIENT_ID", false,
                "SERVER_URL", "http://app-service.example/a", DAOUtils.DAO_OPERATOR_NE,
                "CLIENT_ID", Arrays.asList("a", "b", "c"), DAOUtils.DAO_OPERATOR_IN);
        assertEquals("c", ((MpDownloadTasks) page.get(0)).clientId);
        assertEquals(2, page.size());
    }

    @Test
    public void queuedAddWithClearFlagReplacesTheTable() {
        BaseApp.getInstance().initDAOManager(42);
        DAOUtils.saveEntity(task("old", "http://app-service.example/old"), DBHandlerQueue.OP_ADD);
        final AtomicInteger done = new AtomicInteger();
        // The flags combine with a bitwise OR. The whole list is one queued job, so the callback
        // fires once, and the table is cleared before the insert, so the old row is gone.
        BaseApp.getInstance().getDbHandlerQueue().push(DBHandlerQueue.OP_ADD | DBHandlerQueue.CLERA_TABLE_BEFORE,
                Arrays.asList(task("n1", "u1"), task("n2", "u2")), (op, data) -> done.incrementAndGet());
        waitFor("the queued insert", () -> done.get() == 1);
        assertEquals("[n1, n2]", storedTasks());
    }

    @Test
    public void queuedWritesRunInPushOrder() {
        BaseApp.getInstance().initDAOManager(42);
        final List<String> order = new CopyOnWriteArrayList<String>();
        // All 60 writes target the same client id, so each overwrites the last. Only the final
        // value survives if they run in push order.
        for (int i = 0; i < 60; i++)
            BaseApp.getInstance().getDbHandlerQueue().push(DBHandlerQueue.OP_CREATE_OR_UPDATE, task("same", "v" + i),
                    (op, data) -> order.add(((MpDownloadTasks) data).serverUrl));
        waitFor("all queued writes", () -> order.size() == 60);
        // Only the first and last callbacks are checked. v0 first, v59 last and v59 stored
        // together show the queue ran the writes from first to last.
        assertEquals("v0", order.get(0));
        assertEquals("v59", order.get(59));
        assertEquals("v59", ((MpDownloadTasks) DAOUtils.getEntity(MpDownloadTasks.class, "same")).serverUrl);
    }

    private static DBHandleWrapper wrapper(int opType, Object data) {
        DBHandleWrapper w = new DBHandleWrapper();
        w.opType = opType;
        w.data = data;
        return w;
    }

    @Test
    public void syncHandlerWritesTheWrappedData() {
        BaseApp.getInstance().initDAOManager(42);
        // DBSyncHandler.push writes before it returns: each assertion follows its push with no
        // wait.
        DBSyncHandler.push(0, wrapper(DBHandlerQueue.OP_ADD, task("s1", "u1")));
        assertEquals("[s1]", storedTasks());
        DBSyncHandler.push(0, wrapper(DBHandlerQueue.OP_ADD | DBHandlerQueue.CLERA_TABLE_BEFORE,
                Arrays.asList(task("s2", "u2"), task("s3", "u3"))));
        assertEquals("[s2, s3]", storedTasks());
        // OP_DELETE_BEFORE_INSERT empties the table first, so s2 and s3 are gone and only s4
        // remains.
        DBSyncHandler.push(0, wrapper(DBHandlerQueue.OP_DELETE_BEFORE_INSERT, task("s4", "u4")));
        assertEquals("[s4]", storedTasks());
    }

    /** A category of /category/get's list. */
    public static class Category {
        /**
         * Public fields named as the reply's keys, for the list parser to fill.
         */
        public String id;
        public String name;
    }

    @Test
    public void listCallbackParsesItsElementClass() {
        final AtomicReference<Result<List<Category>>> got = new AtomicReference<Result<List<Category>>>();
        OkHttpUtils.get().url("https://api.shop.example/category/get").build()
                .execute(new ResultListCallback<Category>(Category.class) {
                    @Override
                    public void onsucceed(Result<List<Category>> result, int id) {
                        got.set(result);
                    }

                    @Override
                    public void onError(Result result, int id) {
                        fail(result.getMessage());
                    }
                });
        waitFor("the category list", () -> got.get() != null);
        Object first = got.get().getData().get(0);
        // The class name is the failure message, so an element parsed as some other type shows
        // what it became.
        assertTrue(first.getClass().getName(), first instanceof Category);
        assertEquals("家用电器", ((Category) first).name);
    }

    @Test
    public void formatsTimesInTheDeviceZone() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so the finally block restores it for the tests that
        // run afterwards.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            assertEquals(10000L, FormatUtils.millionSeconds("00:00:10"));
            // 01:02:03 is 3600 + 120 + 3 = 3723 seconds, or 3723000 ms.
            assertEquals(3723000L, FormatUtils.millionSeconds("01:02:03"));
            Calendar old = Calendar.getInstance();
            old.add(Calendar.DAY_OF_MONTH, -3);
            old.set(Calendar.HOUR_OF_DAY, 15);
            old.set(Calendar.MINUTE, 30);
            // %tF gives the yyyy-MM-dd date of three days ago, here with the hour and minute set
            // above. That matches the full-date form getTimeStr1 gives for a date that far back.
            assertEquals(String.format("%tF 15:30", old), FormatUtils.getTimeStr1(old.getTime()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void urlBuildersEncodeTheirValues() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The space, ampersand and equals sign would split or cut the query value if left raw.
        // Reading the value back whole shows they were encoded.
        params.put("keyword", "电视 & 冰箱=2");
        params.put("page", 1);
        // The base URL already carries sort=0, which must survive the appended parameters.
        Uri get = Uri.parse(RequestUtils.buildGetMethodUrl("https://api.shop.example/goods/search?sort=0", params));
        assertEquals("电视 & 冰箱=2", get.getQueryParameter("keyword"));
        assertEquals("1", get.getQueryParameter("page"));
        assertEquals("0", get.getQueryParameter("sort"));
        // replaceParamsToken fills each {name} placeholder from the map, and the Integer page
        // becomes "1".
        Uri filled = Uri.parse(RequestUtils.replaceParamsToken("https://api.shop.example/goods/search?keyword={keyword}&page={page}", params));
        assertEquals("电视 & 冰箱=2", filled.getQueryParameter("keyword"));
        assertEquals("1", filled.getQueryParameter("page"));
    }

    @Test
    public void keptInWidgetsShowWithTheirResources() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each widget callback appends a tag, so the final string shows which callbacks ran and in
        // what order.
        final StringBuilder picks = new StringBuilder();

        YesNoCancelDialog ync = new YesNoCancelDialog();
        ync.init(activity);
        ync.setTitle("保存");
        ync.setDesc("是否保存修改？");
        ync.setCenterButtonClick(v -> picks.append("center;"));
        ync.showDialog();
        // The dialog object is reached through Robolectric's latest-dialog record. The unqualified
        // R here is this package's own resource class; the icon below names the app's R in full.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("是否保存修改？", ((TextView) shown.findViewById(R.id.public_dialog_content)).getText().toString());
        shown.findViewById(R.id.public_dialog_center_bt).performClick();
        ync.dismiss();

        LovWidgets lov = new LovWidgets();
        lov.setActivity(activity);
        lov.setTexts(new String[]{"北京", "上海"});
        lov.setOnLovSelectedListener(new AbstractLovWidget.OnLovSelected() {
            public void onItemSelected(int position) {
                picks.append("lov" + position + ";");
            }

            public void onMultiItemSelected(String values, Integer[] positions) {
            }
        });
        lov.show();
        Dialog lovDialog = ShadowDialog.getLatestDialog();
        ListView rows = findList(lovDialog.getWindow().getDecorView());
        // Measure specs of 0 mean UNSPECIFIED with size 0. Laying the list out at 400 by 400 makes
        // it create row views for getChildAt to return.
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 400);
        // Clicking position 1 selects the second text, reported as lov1, and the dialog closes
        // itself.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertFalse(lovDialog.isShowing());

        ActionPopupWnd popup = new ActionPopupWnd();
        PopupActionItem item = new PopupActionItem();
        item.iconRes = com.hh.welfares.R.drawable.ic_order_all;
        item.actionTitle = "全部订单";
        popup.setItems(Collections.singletonList(item));
        popup.initLayout(activity);
        popup.setOnActionClick(a -> picks.append(a.actionTitle).append(";"));
        // The content view's first child is the row built for the single item.
        View row = ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("全部订单", ((TextView) row.findViewById(R.id.txt_popop_action_name)).getText().toString());
        row.performClick();

        assertEquals("center;lov1;全部订单;", picks.toString());
        // 3665 seconds is 1 hour, 1 minute and 5 seconds.
        assertEquals("1小时1分5秒", TimeUtils.formatTimeStringWithUnit(3665, activity));
    }

    private static ListView findList(View v) {
        // Searches the view tree depth-first and returns the first ListView in child order, or
        // null if there is none.
        if (v instanceof ListView)
            return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }
}
