/*
 * Form for creating or editing a shipping address. onCreate registers with EventBus, builds the
 * toolbar and a one-entry region-type spinner, and, when edittype is 1, fills the fields and
 * region ids from intent extras. Tapping the region text opens SelectRegionActivity for result
 * 1001, and onActivityResult stores the ids and names it returns. Save checks the inputs and sends
 * a JSON body to the add or update endpoint through RequestUtils. Replies come back as EventBus
 * events on the main thread, where onEvent shows a toast and finishes on success. Registration in
 * onCreate is paired with unregister in onDestroy.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.RegionBean;
import com.hh.welfares.utils.ShopDataLoadCompleteEvent;
import com.hh.welfares.utils.ShopDataReader;
import com.hh.welfares.utils.T;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;

    String[] regionTypes = {"京东地址"};

    Spinner sp_regiontype = null;
    /**
     * Passed to the region picker; the save request sends the literal 3 rather than this field.
     */
    int region_type = 3;

    /**
     * Region ids stay 0 until they are prefilled in edit mode or returned by the picker, and they
     * are sent to the server as they are.
     */
    long province_id = 0;
    long city_id = 0;
    long district_id = 0;
    long town_id = 0;

    /**
     * getStringExtra gives null for a missing extra, so these can become null after prefill or
     * after a picker result.
     */
    String provinceName = "";
    String cityName = "";
    String districtName = "";
    String townName = "";



    Button btn_save;

    String consignee;

    String address;

    String region;

    String mobile;

    String telephone;

    /**
     * Only sent on update; a new address always sends 0.
     */
    int is_default;

    long address_id;

    int regionType = 1;

    String reg_id = "0";

    int edittype = 0; // 0：新增 1：编辑

    /**
     * Filled by loadRegions from a local region file, as a typed list and as the raw JSON array.
     */
    private List<RegionBean> regions = new ArrayList<>();
    JSONArray jsonRegions = new JSONArray();


    TextView tv_region;

    EditText et_name,et_phone,et_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_info);

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        sp_regiontype = (Spinner)findViewById(R.id.sp_regiontype);
        initToolbar();
        initAddressType();

        btn_save = (Button)findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        tv_region = (TextView)findViewById(R.id.tv_region);
        tv_region.setOnClickListener(this);

        et_name = (EditText)findViewById(R.id.et_name);
        et_phone = (EditText)findViewById(R.id.et_phone);
        et_address = (EditText)findViewById(R.id.et_address);

        // The default 0 keeps add mode when the extra is absent.
        edittype = getIntent().getIntExtra("edittype",edittype);
        if(edittype == 1){
            Intent it = getIntent();
            address_id = it.getLongExtra("address_id",0);
            consignee = it.getStringExtra("consignee");
            address = it.getStringExtra("address");
            region = it.getStringExtra("region");
            mobile = it.getStringExtra("mobile");
            telephone = it.getStringExtra("telephone");
            province_id = it.getLongExtra("province_id",province_id);
            city_id = it.getLongExtra("city_id",city_id);
            district_id = it.getLongExtra("district_id",district_id);
            town_id = it.getLongExtra("town_id",town_id);
            region_type = it.getIntExtra("region_type",3);
            provinceName = it.getStringExtra("province_name");
            cityName = it.getStringExtra("city_name");
            districtName = it.getStringExtra("district_name");
            townName = it.getStringExtra("town_name");


            is_default = it.getIntExtra("is_default",is_default);

            tv_region.setText(region);
            et_name.setText(consignee);
            // The phone box is filled from telephone; on save the one phone value is sent as both
            // telephone and mobile.
            et_phone.setText(telephone);
            et_address.setText(address);
            // The spinner has only one entry, so selection 0 plus disabling fixes the type while
            // editing.
            sp_regiontype.setSelection(0);
            sp_regiontype.setEnabled(false);
        }else{
            // In add mode, a caller-supplied region_type locks the spinner the same way.
            if(getIntent().hasExtra("region_type")) {
                region_type = getIntent().getIntExtra("region_type", region_type);
                sp_regiontype.setSelection(0);
                sp_regiontype.setEnabled(false);
            }
        }
        tv_region = (TextView)findViewById(R.id.tv_region);
    }

    /**
     * Starts two loads for the same region: a local file read, e.g. region_type 3 and reg_id "0"
     * give the root path + "3_0region.json", and a REST request. The file result comes back as a
     * ShopDataLoadCompleteEvent that ends in loadRegions.
     */
    void getRegions(String reg_id,int region_type){
        ShopDataReader r = new ShopDataReader();
        r.eventType = Constants.REQUEST_EVENT_LOCAL_READER_REGION;
        r.fileName = FilePathConstants.APP_FILE_ROOT_PATH + region_type + "_" + reg_id +"region.json";
        r.start();
        RequestUtils.rest(0,"https://api.shop.example/region/getitem?region_id=" + reg_id + "&region_type=" + region_type,null,Constants.REQUEST_EVENT_GET_REGION_DATA);
    }

    void initToolbar(){
        toolbar =  (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("新建收货地址");
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This second call replaces the icon set above, so ic_back_button is the one shown.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }

    void initAddressType(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,regionTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_regiontype.setAdapter(adapter);
        //添加事件Spinner事件监听
        sp_regiontype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Any selection maps to type 3, matching the single spinner entry.
                region_type = 3;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_region){
            // Request code 1001 is matched in onActivityResult; the current ids and names are
            // passed so the picker starts from the existing selection.
            Intent it = new Intent(this,SelectRegionActivity.class);
            it.putExtra("type",1);
            it.putExtra("regionType",region_type);
            it.putExtra("province_id",province_id);
            it.putExtra("city_id",city_id);
            it.putExtra("district_id",district_id);
            it.putExtra("town_id",town_id);

            it.putExtra("province_name",provinceName);
            it.putExtra("city_name",cityName);
            it.putExtra("district_name",districtName);
            it.putExtra("town_name",townName);
            startActivityForResult(it,1001);
        }else if(v.getId() == R.id.btn_save){
            EditText et_name = (EditText)findViewById(R.id.et_name);
            EditText et_phone = (EditText)findViewById(R.id.et_phone);
            EditText et_address = (EditText)findViewById(R.id.et_address);

            // Trimming makes input made only of whitespace count as empty.
            String name = et_name.getEditableText().toString().trim();
            String phone = et_phone.getEditableText().toString().trim();
            String address = et_address.getEditableText().toString().trim();

            if(name == null || "".equals(name)){
                // The field's hint text doubles as the prompt for a missing value.
                T.showShort(this,et_name.getHint());
                return;
            }
            if(phone == null || "".equals(phone)){
                T.showShort(this,et_phone.getHint());
                return;
            }
            // The whole string must match: 11 digits, first 1, second 3 to 9. E.g.
            // 13812345678 and 16612345678 pass, 12812345678 and 1381234567 fail.
            String telRegex = "[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
            Pattern pattern = Pattern.compile(telRegex);//创建一个Pattern 通过正则表达式，生成一个pattern，这个用于匹配用。
            Matcher matcher = pattern.matcher(phone);//传入用户输入框传入的String
            if (!matcher.matches()) {
                T.showShort(this,"手机号码格式有误");
                return;
            }
            // The region label is only filled by prefill or by a picker result, so empty text
            // means no region has been chosen.
            if(tv_region.getText().toString().trim().length() == 0){
                T.showShort(this,"请先选择所属地区");
                return;
            }
            if(address == null || "".equals(address)){
                T.showShort(this,et_address.getHint());
                return;
            }

            try {
                // The token sent is the user's attribute1 value.
                MpUsers user = ShopApp.getInstance().getCurrentUser();
                JSONObject params = new JSONObject();
                params.put("region_type", 3);

                params.put("user_id",user.userId);
                params.put("token", user.attribute1);
                params.put("consignee", name);
                params.put("address", address);
                params.put("telephone", phone);
                params.put("mobile", phone);
                params.put("province_id", province_id);
                params.put("city_id", city_id);
                params.put("district_id", district_id);
                params.put("town_id", town_id);
                // Add and update share every field except is_default and address_id, and each uses
                // its own event code so onEvent can tell the replies apart.
                if(edittype == 0) {
                    params.put("is_default", 0);
                    RequestUtils.rest(1, "https://api.shop.example/address/add", params, Constants.REQUEST_EVENT_USER_ADDRESS_ADD_DATA);
                }else{
                    params.put("is_default", is_default);
                    params.put("address_id", address_id);
                    RequestUtils.rest(1, "https://api.shop.example/address/update", params, Constants.REQUEST_EVENT_UPDATE_ADDRESS_DATA);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the main thread because it shows toasts and finishes; it receives every posted
     * Object and filters by type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            try {
                RequestCompleteEvent evt = (RequestCompleteEvent)obj;
                // A null response is ignored with no message.
                if(evt.response != null) {
                    JSONObject json = (JSONObject) evt.response;

                    if (evt.what == Constants.REQUEST_EVENT_USER_ADDRESS_ADD_DATA) {
                        if (json.getBoolean("success")) {
                            T.showShort(this,"添加地址成功");
                            finish();
                        } else {
                            T.showShort(this,"添加地址失败");
                        }
                    } else if (evt.what == Constants.REQUEST_EVENT_UPDATE_ADDRESS_DATA) {
                        if (json.getBoolean("success")) {
                            RequestCompleteEvent ev = new RequestCompleteEvent();
                            // On update success the reply is posted again under the list-update
                            // code, so other subscribers to that code get the same response; this
                            // class ignores that code.
                            ev.what = Constants.REQUEST_EVENT_UPDATE_LIST_ADDRESS_DATA;
                            ev.response = evt.response;
                            EventBus.getDefault().post(ev);
                            T.showShort(this,"修改地址成功");
                            finish();
                        }else{
                            T.showShort(this,"修改地址失败");
                        }
                    }
                }
            }catch (Exception e){
                T.showShort(this,"数据出错了");
            }
        }else if (obj instanceof ShopDataLoadCompleteEvent){
            ShopDataLoadCompleteEvent evt = (ShopDataLoadCompleteEvent)obj;
            if(evt.what == Constants.REQUEST_EVENT_LOCAL_READER_REGION) {
                try {
                    // The payload must be a JSON object with result.region_list; parse errors are
                    // only printed.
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
     * Reads result.region_list twice, once into RegionBean objects and once as a raw array; on
     * JSONException the earlier values stay.
     */
    void loadRegions(JSONObject json){
        try{
            Gson gson = new Gson();
            regions = gson.fromJson(json.getJSONObject("result").getString("region_list")
                    , new TypeToken<List<RegionBean>>() {
                    }.getType());
            jsonRegions = json.getJSONObject("result").getJSONArray("region_list");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(){
        // Unregisters before super so no event arrives while the activity is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves every field unchanged.
        if (resultCode==RESULT_OK) {
            switch (requestCode) {
                case 1001:
                    if(data != null){
                        tv_region.setText(data.getStringExtra("region"));
                        // Missing id extras keep the old ids, but the names are replaced even when
                        // null.
                        province_id = data.getLongExtra("province_id",province_id);
                        city_id = data.getLongExtra("city_id",city_id);
                        district_id = data.getLongExtra("district_id",district_id);
                        town_id = data.getLongExtra("town_id",town_id);
                        provinceName = data.getStringExtra("province_name");
                        cityName = data.getStringExtra("city_name");
                        districtName = data.getStringExtra("district_name");
                        townName = data.getStringExtra("town_name");

                    }

                    break;
                default:
            }
        }
    }

}
