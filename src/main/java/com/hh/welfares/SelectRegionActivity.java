/*
 * Lets the user pick a region one level at a time (province, city, district, town) and returns the
 * chosen ids and names to the caller as an activity result. Each pick stores the id and name for
 * the level in `current`, moves `current` one level deeper, and calls getRegions with the picked
 * id. getRegions starts both a local file read and a network request. Both results reach onEvent
 * through EventBus and go to loadRegions, which replaces `regions` and refreshes the adapter.
 * Tapping an earlier tab clears every deeper level and reloads that level's list. The activity
 * registers with EventBus in onCreate before the first load and unregisters in onDestroy.
 */
package com.hh.welfares;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.beans.RegionBean;
import com.hh.welfares.utils.ShopDataLoadCompleteEvent;
import com.hh.welfares.utils.ShopDataReader;
import com.hh.welfares.utils.T;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区选择界面
 *
 */

public class SelectRegionActivity extends Activity implements View.OnClickListener{

    /**
     * Passed as region_type to every getRegions call, so it is part of both the cache file name
     * and the query. It stays 1 unless the launching intent carries "regionType".
     */
    int regionType = 1;

    TextView rb_province, rb_city, rb_district, rb_town;
    ListView lv_region;

    /**
     * Level indices compared against `current`. TOWN + 1 (4) marks that a town has already been
     * picked once.
     */
    private static int PROVINCE = 0, CITY = 1, DISTRICT = 2, TOWN = 3;
    /**
     * The level whose list is on screen. The highlighted tab and the adapter's check mark both
     * follow this value.
     */
    int current;

    /**
     * Chosen region id per level, where 0 means not chosen. initRegion, the tab handlers and the
     * completion test in onClick all test for non-zero.
     */
    long province_id = 0, city_id = 0, district_id = 0, town_id = 0;
    String provinceName = "", cityName = "", districtName = "", townName = "";

    /**
     * Set to `current` after each item pick, and also when reopening at town level.
     */
    int last;

    regionAdapter adapter;
    LayoutInflater inflater;

    /**
     * Backing list for both the adapter and the item clicks. loadRegions replaces it wholesale
     * rather than changing it in place.
     */
    private List<RegionBean> regions = new ArrayList<RegionBean>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_region_select);
        // Guards against registering the same subscriber twice with EventBus.
        if (EventBus.getDefault().isRegistered(this) == false) {
            EventBus.getDefault().register(this);
        }

        if (getIntent().hasExtra("regionType")) {
            regionType = getIntent().getIntExtra("regionType", regionType);
        }

        rb_province = (TextView) findViewById(R.id.rb_province);
        rb_city = (TextView) findViewById(R.id.rb_city);
        rb_district = (TextView) findViewById(R.id.rb_district);
        rb_town = (TextView) findViewById(R.id.rb_town);

        rb_province.setOnClickListener(this);
        rb_city.setOnClickListener(this);
        rb_district.setOnClickListener(this);
        rb_town.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.img_close).setOnClickListener(this);

        inflater = LayoutInflater.from(this);

        lv_region = (ListView) findViewById(R.id.lv_region);
        lv_region.setOnItemClickListener(onItemClickListener);
        adapter = new regionAdapter();
        lv_region.setAdapter(adapter);

        // Missing id extras fall back to 0, which means not chosen. Missing name extras come back
        // as null, which the adapter and returnValue both check for.
        Intent it = getIntent();
        province_id = it.getLongExtra("province_id", province_id);
        city_id = it.getLongExtra("city_id", city_id);
        district_id = it.getLongExtra("district_id", district_id);
        town_id = it.getLongExtra("town_id", town_id);

        provinceName = it.getStringExtra("province_name");
        cityName = it.getStringExtra("city_name");
        districtName = it.getStringExtra("district_name");
        townName = it.getStringExtra("town_name");

        // Must run after the tabs, list and adapter exist, because it sets tab texts and starts a
        // load.
        initRegion();
    }

    /**
     * Resumes at the deepest preselected level by loading that level's siblings, that is, the
     * children of its parent. Example: city_id=3, district_id=5 and town_id=0 gives
     * current=DISTRICT and getRegions(3, ...), so the districts of city 3 are listed with the
     * saved one marked. With no ids the top level loads with parent 0, and `current` keeps its
     * default 0, which is PROVINCE.
     */
    void initRegion() {

        if( town_id != 0 ) {
            current = TOWN;
            last = current;
            rb_province.setText(provinceName);
            rb_city.setText(cityName);
            rb_district.setText(districtName);
            rb_town.setText(townName);
            rb_town.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
            rb_province.setBackground(null);
            rb_city.setBackground(null);
            rb_district.setBackground(null);
            getRegions(district_id, regionType);
        } else if( district_id != 0 ) {
            current = DISTRICT;
            rb_province.setText(provinceName);
            rb_city.setText(cityName);
            rb_district.setText(districtName);
            rb_district.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
            rb_province.setBackground(null);
            rb_city.setBackground(null);
            rb_town.setBackground(null);
            getRegions(city_id, regionType);
        } else if( city_id != 0 ) {
            current = CITY;
            rb_province.setText(provinceName);
            rb_city.setText(cityName);
            rb_city.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
            rb_province.setBackground(null);
            rb_district.setBackground(null);
            rb_town.setBackground(null);
            getRegions(province_id, regionType);
        } else if( province_id != 0 ) {
            current = PROVINCE;
            rb_province.setText(provinceName);
            rb_province.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
            rb_city.setBackground(null);
            rb_district.setBackground(null);
            rb_town.setBackground(null);
            getRegions(0, regionType);
        } else
            getRegions(0, regionType);

    }


    /**
     * Created lazily by the first showMask call and reused afterwards.
     */
    protected Dialog dlgLoadingMask;

    protected void hideMask() {
        if (dlgLoadingMask != null && dlgLoadingMask.isShowing())
            dlgLoadingMask.dismiss();
    }

    protected View maskView;

    /**
     * Does nothing while the mask is already showing, so back-to-back getRegions calls never stack
     * dialogs. A null title hides the title view. The dialog is not cancelable, so only hideMask
     * dismisses it.
     */
    public void showMask(String title, String content) {
        if (dlgLoadingMask == null || !dlgLoadingMask.isShowing()) {
            if (dlgLoadingMask == null) {
                dlgLoadingMask = new Dialog(this);
                dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
                maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
                dlgLoadingMask.setContentView(maskView);
                dlgLoadingMask.setCancelable(false);
            }

            TextView tt = ((TextView) maskView.findViewById(R.id.txt_title));
            tt.setText(title);
            tt.setVisibility(title == null ? View.GONE : View.VISIBLE);
            ((TextView) maskView.findViewById(R.id.txt_content)).setText(content);
            dlgLoadingMask.show();
            // Runs after show() so that the window's parent views exist when their backgrounds are
            // cleared.
            clearParentsBackgrounds(maskView);
        }
    }

    /**
     * Walks up the getParent chain, setting background resource 0 on each View ancestor. The loop
     * stops at the first parent that is not a View, such as the view root.
     */
    public static void clearParentsBackgrounds(View view) {
        while (view != null) {
            ViewParent p = view.getParent();

            if (p instanceof View) {
                view = (View) p;
                view.setBackgroundResource(0);
            } else {
                view = null;
            }
        }
    }

    // Loads the cached region file and also requests the list from the server
    void getRegions(long reg_id, int region_type) {
        // The mask is hidden only in the RequestCompleteEvent branch of onEvent, not when the
        // local read finishes.
        showMask("福利汇", "正在查询数据，请稍后...");
        ShopDataReader reader = new ShopDataReader();
        reader.eventType = Constants.REQUEST_EVENT_LOCAL_READER_REGION;
        // The cache name combines type and parent id. For example, type 1 with parent 0 gives the
        // root path plus "1_0region.json".
        reader.fileName = FilePathConstants.APP_FILE_ROOT_PATH + region_type + "_" + reg_id + "region.json";
        // onEvent receives the loaded content as a ShopDataLoadCompleteEvent tagged
        // REQUEST_EVENT_LOCAL_READER_REGION.
        reader.start();

        String url = "http://api.benefit.example/region/getitem?region_id=" + reg_id + "&region_type=" + region_type;
        // Both the file result and the server result call loadRegions, so whichever arrives later
        // decides the list shown.
        RequestUtils.rest(0, url, null, Constants.REQUEST_EVENT_GET_REGION_DATA);
    }


    /**
     * Marks the tapped row, stores the pick for the current level, and loads the children of the
     * picked id for the next level. Example: at CITY, tapping reg_id 42 sets city_id=42 and
     * current=DISTRICT, then calls getRegions(42, ...).
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes the `regions` list the adapter is showing now.
            RegionBean region = regions.get(position);

            TextView tv_region = (TextView) view.findViewById(R.id.tv_region);
            // Marks the view directly, because the list is about to be replaced by the next level.
            tv_region.setText(region.reg_name + " √");
            tv_region.setTextColor(0xffff0000);

            if(current == PROVINCE) {
                current = CITY;
                province_id = region.reg_id;
                provinceName = region.reg_name;
                rb_province.setText(provinceName);
                getRegions(province_id, regionType);

                rb_city.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
                rb_province.setBackground(null);
                rb_district.setBackground(null);
                rb_town.setBackground(null);

            } else if(current == CITY) {
                current = DISTRICT;
                city_id = region.reg_id;
                cityName = region.reg_name;
                rb_city.setText(cityName);
                getRegions(city_id, regionType);

                rb_district.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
                rb_province.setBackground(null);
                rb_city.setBackground(null);
                rb_town.setBackground(null);

            } else if(current == DISTRICT) {
                current = TOWN;
                district_id = region.reg_id;
                districtName = region.reg_name;
                rb_district.setText(districtName);
                getRegions(district_id, regionType);

                rb_town.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
                rb_city.setBackground(null);
                rb_province.setBackground(null);
                rb_district.setBackground(null);

            } else if(current == TOWN) {
                // There is no level below town, so nothing is loaded and the town list stays on
                // screen. Later taps fall into the else branch below.
                current = TOWN + 1;
                town_id = region.reg_id;
                townName = region.reg_name;
                rb_town.setText(region.reg_name);

            } else {
                town_id = region.reg_id;
                townName = region.reg_name;
                rb_town.setText(region.reg_name);
                // Only the tapped row was updated above, so any other visible row still carrying a
                // mark must be reset.
                resOtherItem(town_id);
            }

            last = current;
        }
    };

    /**
     * Close and submit share one completion test: all four ids are set, or the town level is
     * showing an empty list. Close returns the result when complete and otherwise finishes without
     * setting one. Submit shows a prompt to pick the next level instead.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_close) {
            // Example: picking a district that has no towns leaves current=TOWN and an empty list,
            // so the result is returned with town_id still 0.
            if((province_id != 0 && city_id != 0 && district_id != 0 && town_id != 0)
                    || (current == TOWN && regions.size() == 0)) {
                returnValue();

            } else {
                finish();
            }

        } else if (v.getId() == R.id.btn_submit) {
            if((province_id != 0 && city_id != 0 && district_id != 0 && town_id != 0)
                    || (current == TOWN && regions.size() == 0)) {
                returnValue();

            } else {
                T.showShort(this, "请先选择下一级区域");
            }

        } else if (v.getId() == R.id.rb_province) {
            // Acts only once a province is chosen. It clears the deeper ids and names, restores
            // placeholder tab texts, and reloads the province list, whose parent is 0.
            if (province_id != 0) {
                city_id = 0;
                district_id = 0;
                town_id = 0;

                cityName = "";
                districtName = "";
                townName = "";

                rb_city.setText("市");
                rb_district.setText("区/县");
                rb_town.setText("镇街");

                current = PROVINCE;
                getRegions(0, regionType);

                rb_province.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
                rb_city.setBackground(null);
                rb_district.setBackground(null);
                rb_town.setBackground(null);
            }

        } else if (v.getId() == R.id.rb_city) {
            // Keeps the province, clears district and town, and reloads the cities of province_id.
            if (city_id != 0) {
                district_id = 0;
                town_id = 0;

                districtName = "";
                townName = "";

                rb_district.setText("区/县");
                rb_town.setText("镇街");

                current = CITY;
                getRegions(province_id, regionType);

                rb_city.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
                rb_province.setBackground(null);
                rb_district.setBackground(null);
                rb_town.setBackground(null);
            }

        } else if (v.getId() == R.id.rb_district) {
            // Keeps province and city, clears only the town, and reloads the districts of city_id.
            if (district_id != 0) {
                town_id = 0;

                townName = "";

                rb_town.setText("镇街");

                current = DISTRICT;
                getRegions(city_id, regionType);

                rb_district.setBackgroundResource(R.drawable.shape_select_region_tab_bottom_line);
                rb_province.setBackground(null);
                rb_city.setBackground(null);
                rb_town.setBackground(null);
            }

        }
    }

    /**
     * Uses the same extra keys that onCreate reads, so a returned result can be sent back as a
     * later launch intent. "region" joins the non-empty names with no separator: for example,
     * names "A" and "B" with empty district and town give "AB".
     */
    void returnValue() {
        Intent it = new Intent();
        it.putExtra("province_id", province_id);
        it.putExtra("city_id", city_id);
        it.putExtra("district_id", district_id);
        it.putExtra("town_id", town_id);

        it.putExtra("province_name", provinceName);
        it.putExtra("city_name", cityName);
        it.putExtra("district_name", districtName);
        it.putExtra("town_name", townName);


        it.putExtra("region", (((provinceName == null || "".equals(provinceName)) ? "" : provinceName)
                + ((cityName == null || "".equals(cityName)) ? "" : cityName)
                + ((districtName == null || "".equals(districtName)) ? "" : districtName)
                + ((townName == null || "".equals(townName)) ? "" : townName)) );

        setResult(Activity.RESULT_OK, it);
        finish();
    }

    /**
     * Takes any posted Object on the main thread and filters by type and `what`.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            if (evt.response != null) {
                if (evt.what == Constants.REQUEST_EVENT_GET_REGION_DATA) {
                    try {
                        JSONObject json = (JSONObject) evt.response;
                        // A response without "result" leaves the current list unchanged.
                        if( json.has("result") ) {
                            loadRegions(json);
                        }
                    } catch (Exception e) {
                        T.showShort(this, "数据出错了");
                    }
                }
            }
            // The mask is hidden after every RequestCompleteEvent, including one with a null
            // response or a different `what` code.
            hideMask();

        } else if (obj instanceof ShopDataLoadCompleteEvent) {
            ShopDataLoadCompleteEvent evt = (ShopDataLoadCompleteEvent) obj;
            if (evt.what == Constants.REQUEST_EVENT_LOCAL_READER_REGION) {
                try {
                    // A payload that fails to parse is only logged, and the list stays as it was.
                    JSONObject json = new JSONObject(evt.payload);
                    loadRegions(json);
                    System.out.print(json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads result.region_list with getString, which also turns an array value into its JSON text,
     * and parses that text with Gson into RegionBean objects. Missing keys raise JSONException,
     * which is logged here, and the old list is kept. Gson errors are not caught here, so they
     * reach the catch in onEvent.
     */
    void loadRegions(JSONObject json) {
        try {
            Gson gson = new Gson();
            regions = gson.fromJson(json.getJSONObject("result").getString("region_list"), new TypeToken<List<RegionBean>>() {}.getType());
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Touches only the rows on screen. `i - first` converts an adapter position into a child index
     * of the ListView. The row whose id equals reg_id, and any position with no item, are skipped.
     */
    void resOtherItem(long reg_id) {

        int first = lv_region.getFirstVisiblePosition();
        int last = lv_region.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {

            RegionBean reg = (RegionBean) lv_region.getItemAtPosition(i);
            if(reg == null || reg.reg_id == reg_id) {
                continue;
            }

            TextView tv_region = (TextView) lv_region.getChildAt(i - first).findViewById(R.id.tv_region);
            tv_region.setText(reg.reg_name);
            tv_region.setTextColor(0xff000000);
        }
    }

    /**
     * Returns the on-screen row for reg_id, or null if that row is not visible.
     */
    private View findItemView(long reg_id) {
        int first = lv_region.getFirstVisiblePosition();
        int last = lv_region.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            RegionBean reg = (RegionBean) lv_region.getItemAtPosition(i);
            if(reg == null || reg.reg_id != reg_id) {
                continue;
            }

            return lv_region.getChildAt(i - first);
        }

        return null;

    }
    /**
     * Reads the `regions` field on every call, so replacing the list and calling
     * notifyDataSetChanged is enough to refresh the display.
     */
    class regionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return regions.size();
        }

        @Override
        public RegionBean getItem(int position) {
            return regions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0, so the click handler identifies rows by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated fresh, so a mark applied by the click handler never carries
            // over to another position.
            convertView = inflater.inflate(R.layout.list_item_region, null);

            RegionBean region = regions.get(position);

            TextView tv_region = (TextView) convertView.findViewById(R.id.tv_region);
            tv_region.setText(region.reg_name);

            // Marks the row whose name equals the saved name for the current level. The match is
            // by name, not by id. Only the town level explicitly restores the plain text and black
            // color for rows that don't match.
            if(current == PROVINCE) {
                if( provinceName != null && provinceName.equals(region.reg_name) ) {
                    tv_region.setText(region.reg_name + " √");
                    tv_region.setTextColor(0xffff0000);
                }
            } else if(current == CITY) {
                if( cityName != null && cityName.equals(region.reg_name) ) {
                    tv_region.setText(region.reg_name + " √");
                    tv_region.setTextColor(0xffff0000);
                }
            } else if(current == DISTRICT) {
                if( districtName != null && districtName.equals(region.reg_name) ) {
                    tv_region.setText(region.reg_name + " √");
                    tv_region.setTextColor(0xffff0000);
                }
            } else if(current == TOWN) {
                if( townName != null && townName.equals(region.reg_name) ) {
                    tv_region.setText(region.reg_name + " √");
                    tv_region.setTextColor(0xffff0000);
                }  else {
                    tv_region.setText(region.reg_name);
                    tv_region.setTextColor(0xff000000);
                }
            }

            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so posted events stop reaching this finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
