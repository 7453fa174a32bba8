/*
 * Drives the shop app's address screens end to end under Robolectric, against a test server whose
 * stored addresses the tests read back. Each test logs in a fresh user and seeds addresses either
 * through the server's address/add call or through the add screen. It then opens the address list
 * from the member tab or from the checkout screen and checks rows, server state and toasts. A
 * launched screen is never started by itself: the test reads the next started intent off the
 * launching activity and builds that activity by hand. The region picker helpers are
 * package-private statics, so other tests in the package can call them.
 */
package com.hh.welfares;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hh.welfares.beans.RegionBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Addresses: the list from the member tab, add and edit, the region picker. */
public class AddressTest extends ShopTestBase {

    /**
     * Set before every test by logIn; its user_id keys both the add request and the lookup in the
     * server's store.
     */
    private JsonObject user;
    /**
     * Reassigned when the list is reopened in pick mode, so row() and later waits always read the
     * current screen.
     */
    private AddressListActivity list;
    private RecyclerView rows;

    /**
     * Runs before each test, so every test starts with a new, logged-in user who owns no
     * addresses.
     */
    @Before
    public void logIn() {
        user = newUser();
        CartTest.login(user);
    }

    /**
     * The body is lenient JSON with unquoted keys and single quotes, built by concatenation;
     * region must hold at least four ids (province, city, district, town) or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    private JsonObject addAddress(String consignee, int isDefault, long... region) throws Exception {
        return CartTest.post("address/add", "{user_id:" + user.get("user_id") + ",consignee:'" + consignee
                + "',address:'1号',telephone:'13812345678',mobile:'13812345678',region_type:3,is_default:" + isDefault
                + ",province_id:" + region[0] + ",city_id:" + region[1] + ",district_id:" + region[2] + ",town_id:" + region[3] + "}")
                .getAsJsonObject("address");
    }

    /**
     * Entries come back in the order they were added, which the index-based checks rely on; the
     * empty-field test accepts null here when nothing was ever saved.
     */
    private List<JsonObject> serverAddresses() {
        return server.store.addresses.get(user.get("user_id").getAsLong());
    }

    /** From the app's start: the member tab's address row opens the list. */
    private void openList(int count) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_member).performClick();
        main.findViewById(R.id.lyt_address).performClick();
        // The list is built from the intent the member row started, so it gets exactly the extras
        // the app passes.
        list = Robolectric.buildActivity(AddressListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        rows = list.findViewById(R.id.recView_address);
        View empty = list.findViewById(R.id.tv_nodata);
        // For zero rows it waits on the empty view, because an item count of 0 alone cannot tell a
        // finished load from one not yet done.
        waitFor("the addresses", () -> count == 0 ? empty.getVisibility() == View.VISIBLE : rows.getAdapter().getItemCount() == count);
    }

    private View row(int position) {
        // Idling the main looper lets pending adapter and layout work run first; a position not
        // yet laid out has no view holder and itemView would throw NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The drawable that marks the default address on a row. */
    private static int mark(View row) {
        // Index 0 is the left compound drawable of img_default; its source resource id is compared
        // against R.drawable ids.
        return shadowOf(((TextView) row.findViewById(R.id.img_default)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /**
     * Checks the target class before building, so a click that launched the wrong screen fails
     * here rather than later.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent it = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup().get();
    }

    /** Opens the region picker from the screen's region field. */
    static SelectRegionActivity openPicker(Activity info, int field) {
        info.findViewById(field).performClick();
        Intent it = shadowOf(info).getNextStartedActivity();
        assertEquals(SelectRegionActivity.class.getName(), it.getComponent().getClassName());
        SelectRegionActivity picker = Robolectric.buildActivity(SelectRegionActivity.class, it).setup().get();
        // The loading mask covers the province fetch; tapping before it closes would search an
        // empty list.
        waitFor("the regions", () -> !picker.dlgLoadingMask.isShowing());
        return picker;
    }

    /**
     * Each name picks one level in order, for example province, city, district, town; the list
     * reloads after every pick.
     */
    static void tap(SelectRegionActivity picker, String... names) {
        ListView lv = picker.findViewById(R.id.lv_region);
        for (String name : names) {
            waitFor(name, () -> {
                if (picker.dlgLoadingMask.isShowing()) // the level's list is still loading
                    return false;
                for (int i = 0; i < lv.getCount(); i++)
                    if (((RegionBean) lv.getItemAtPosition(i)).reg_name.equals(name) && lv.getChildCount() == lv.getCount()) {
                        lv.performItemClick(lv.getChildAt(i), i, 0);
                        return true;
                    }
                return false;
            });
        }
        // The last tap may start loading a further level, so submit is only safe once that load
        // ends.
        waitFor("the next level", () -> !picker.dlgLoadingMask.isShowing());
    }

    private static void pickRegion(AddressInfoActivity info, String... names) {
        SelectRegionActivity picker = openPicker(info, R.id.tv_region);
        picker.findViewById(R.id.rb_province).performClick(); // back to the provinces from a chosen region
        tap(picker, names);
        picker.findViewById(R.id.btn_submit).performClick();
        // Submit finishes the picker only when the selection is complete; the regionPicker test
        // shows the refusal otherwise.
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver results by itself; this hands the picker's code and intent
        // to the info screen, matched by the picker's own start intent.
        shadowOf(info).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void addressListDefaultDeleteEditPick() throws Exception {
        // a is the default, so it lists first; the test expects ids 1, 11, 111, 1111 to render as
        // 广东省深圳市南山区粤海街道.
        JsonObject a = addAddress("李四", 1, 1, 11, 111, 1111);
        JsonObject b = addAddress("王五", 0, 2, 21, 211, 2111);
        openList(2);
        assertEquals("收货人:李四", text(row(0), R.id.tv_name));
        assertEquals("地址:广东省深圳市南山区粤海街道1号", text(row(0), R.id.tv_address));

        // Row 1 is b; setting it default must also clear a's flag on the server, checked on the
        // next two lines.
        row(1).findViewById(R.id.img_default).performClick();
        waitFor("the new default", () -> serverAddresses().get(1).get("is_default").getAsInt() == 1);
        assertEquals(0, serverAddresses().get(0).get("is_default").getAsInt());
        waitFor("the toast", () -> "设置默认地址成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.contact_unselect, mark(row(0)));
        assertEquals(R.drawable.contact_select, mark(row(1)));

        row(0).findViewById(R.id.img_edit).performClick();
        // The edit screen is not built here; only the extras it would receive are checked:
        // edittype 1, a's id and its region text.
        Intent edit = shadowOf(list).getNextStartedActivity();
        assertEquals(AddressInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("edittype", 0));
        assertEquals(a.get("address_id").getAsLong(), edit.getLongExtra("address_id", 0));
        assertEquals("广东省深圳市南山区粤海街道", edit.getStringExtra("region"));

        // Deleting row 0 removes a, leaving b as the only row and the only stored address.
        row(0).findViewById(R.id.img_delete).performClick();
        waitFor("the row deleted", () -> rows.getAdapter().getItemCount() == 1);
        assertEquals(1, serverAddresses().size());
        assertEquals("收货人:王五", text(row(0), R.id.tv_name));

        // pick mode, as the checkout opens the list: a tap hands the address back
        Intent checkout = new Intent(list, OrderPendingActivity.class).putExtra("region_type", 3)
                .putExtra("cartItems", "[{goods_id:1002,sku_id:100202,goods_name:'x',shop_price:349,goods_number:1,goods_from:3}]");
        OrderPendingActivity order = Robolectric.buildActivity(OrderPendingActivity.class, checkout).setup().get();
        order.findViewById(R.id.lyt_address).performClick();
        list = next(order, AddressListActivity.class);
        rows = list.findViewById(R.id.recView_address);
        waitFor("the addresses", () -> rows.getAdapter().getItemCount() == 1);
        // In pick mode the default, edit and delete buttons are hidden and tapping the row returns
        // it.
        assertEquals(View.GONE, row(0).findViewById(R.id.lyt_button).getVisibility());
        row(0).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        JsonObject picked = JsonParser.parseString(shadowOf(list).getResultIntent().getStringExtra("address")).getAsJsonObject();
        assertEquals(b.get("address_id"), picked.get("address_id"));
        // b still carries the default flag set earlier in this test.
        assertEquals(1, picked.get("is_default").getAsInt());
    }

    @Test
    public void addAndEditAddress() throws Exception {
        // No addresses yet, so openList waits for the empty view.
        openList(0);
        list.findViewById(R.id.bt_add).performClick();
        AddressInfoActivity info = next(list, AddressInfoActivity.class);
        type(info, R.id.et_name, "李四");
        type(info, R.id.et_phone, "13812345678");
        type(info, R.id.et_address, "科技园1号");
        pickRegion(info, "广东省", "深圳市", "南山区", "粤海街道");
        info.findViewById(R.id.btn_save).performClick();
        // The list stays alive under the info screen and shows the saved row once the add returns.
        waitFor("the new row", () -> rows.getAdapter().getItemCount() == 1);
        assertTrue(info.isFinishing());
        JsonObject saved = serverAddresses().get(0);
        assertEquals("粤海街道", saved.get("town_name").getAsString());
        assertEquals("13812345678", saved.get("mobile").getAsString());
        assertEquals("地址:广东省深圳市南山区粤海街道科技园1号", text(row(0), R.id.tv_address));

        row(0).findViewById(R.id.img_edit).performClick();
        info = next(list, AddressInfoActivity.class);
        assertEquals("广东省深圳市南山区粤海街道", text(info.findViewById(android.R.id.content), R.id.tv_region));
        assertEquals("李四", ((EditText) info.findViewById(R.id.et_name)).getText().toString());
        type(info, R.id.et_name, "李五");
        pickRegion(info, "北京市", "北京市", "朝阳区", "建外街道");
        info.findViewById(R.id.btn_save).performClick();
        waitFor("the row changed", () -> text(row(0), R.id.tv_name).equals("收货人:李五"));
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, serverAddresses().size());
        assertEquals("建外街道", serverAddresses().get(0).get("town_name").getAsString());
        // The same address_id shows the edit updated the address in place rather than adding one.
        assertEquals(saved.get("address_id"), serverAddresses().get(0).get("address_id"));
    }

    @Test
    public void addressFieldLeftEmpty() throws Exception {
        openList(0);
        list.findViewById(R.id.bt_add).performClick();
        AddressInfoActivity info = next(list, AddressInfoActivity.class);
        View save = info.findViewById(R.id.btn_save);
        save.performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        // Surrounding spaces still pass the name check; the next message is about the phone.
        type(info, R.id.et_name, "  李四 ");
        save.performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // An 126 prefix fails the format check even though it has 11 digits.
        type(info, R.id.et_phone, "12612345678");
        save.performClick();
        assertEquals("手机号码格式有误", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_phone, "13812345678");
        save.performClick();
        assertEquals("请先选择所属地区", ShadowToast.getTextOfLatestToast());
        pickRegion(info, "广东省", "广州市", "天河区", "石牌街道");
        save.performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        // Gives any stray save request time to reach the server before checking nothing was
        // stored.
        idleFor(300);
        assertTrue(serverAddresses() == null || serverAddresses().isEmpty());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    @Test
    public void regionPicker() throws Exception {
        openList(0);
        list.findViewById(R.id.bt_add).performClick();
        AddressInfoActivity info = next(list, AddressInfoActivity.class);
        SelectRegionActivity picker = openPicker(info, R.id.tv_region);
        tap(picker, "广东省", "深圳市", "南山区");
        TextView province = picker.findViewById(R.id.rb_province), city = picker.findViewById(R.id.rb_city),
                district = picker.findViewById(R.id.rb_district);
        assertEquals("深圳市", city.getText().toString());
        picker.findViewById(R.id.btn_submit).performClick();
        // A district that has towns cannot be submitted; a toast asks for the next level and the
        // picker stays open.
        assertEquals("请先选择下一级区域", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());

        city.performClick(); // back to the cities of 广东省
        // Going back to a level resets the labels below it to their placeholders, here 区/县 and
        // later 市.
        assertEquals("区/县", district.getText().toString());
        tap(picker, "广州市", "天河区");
        province.performClick(); // back to the provinces
        assertEquals("市", city.getText().toString());
        // 北京市 appears at both province and city level, so it is tapped twice.
        tap(picker, "北京市", "北京市", "海淀区"); // a district without towns may be submitted
        picker.findViewById(R.id.btn_submit).performClick();
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        assertEquals("北京市北京市海淀区", chosen.getStringExtra("region"));
        assertEquals(212, chosen.getLongExtra("district_id", 0));
        // The default of -1 shows town_id was set, to 0, for a district without towns.
        assertEquals(0, chosen.getLongExtra("town_id", -1));

        shadowOf(info).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), chosen);
        assertEquals("北京市北京市海淀区", text(info.findViewById(android.R.id.content), R.id.tv_region));
        type(info, R.id.et_name, "王五");
        type(info, R.id.et_phone, "13812345679");
        type(info, R.id.et_address, "中关村1号");
        info.findViewById(R.id.btn_save).performClick();
        waitFor("the new row", () -> rows.getAdapter().getItemCount() == 1);
        // Saved without a town, the stored town_name is an empty string rather than missing.
        assertEquals("", serverAddresses().get(0).get("town_name").getAsString());
    }
}
