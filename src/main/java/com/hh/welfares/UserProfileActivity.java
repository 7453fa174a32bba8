/*
 * Edits the current user's profile. onCreate registers on the EventBus and, when a user is logged
 * in, asks for the stored profile, and the reply fills the fields in onEvent. Tapping the area row
 * opens a region picker, and onActivityResult keeps the chosen ids and names in fields that the
 * save sends. Saving checks the nickname, the phone and the area text, then sends every field with
 * the selected gender. onEvent reports the result and leaves the screen open.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.hh.welfares.app.ShopApp;
import com.hh.welfares.utils.T;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the profile with request 3020, and on save validates the edits and sends them with request
 * 3021. The area is picked in SelectRegionActivity under request code 1001.
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    EditText et_nickname;
    EditText et_phone;
    EditText et_webchat;
    TextView tv_area;
    Spinner sp_gender;
    ArrayAdapter<String> genderAdapter;
    /**
     * Spinner positions follow this order. Server genders are matched by text through getPosition,
     * which returns -1 for an unknown string.
     */
    String[] genders = {
            "保密","男","女"
    };
    /**
     * Captured once in onCreate and reused by the save for the user id and token.
     */
    MpUsers user;
    /**
     * These four are written only by onActivityResult and stay null until an area is picked.
     * JSONObject.put with a null value drops the key, so a save without a pick omits them.
     */
    String province_id;
    String city_id;
    String provinceName;
    String cityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // EventBus throws on a second registration, so the check comes first.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initToolBar();
        initView();
        user = ShopApp.getInstance().getCurrentUser();
        if(user != null) {
            // The id and token travel in the query string with a null body.
            RequestUtils.rest(0, "https://api.welfare.example/user/profile"
                            + "?user_id=" + user.userId + "&token=" + user.attribute1,
                    null, Constants.REQUEST_EVENT_GET_USER_PROFILE_DATA);
        }
    }

    void initView(){
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_webchat = (EditText) findViewById(R.id.et_webchat);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_area.setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        sp_gender = (Spinner) findViewById(R.id.sp_gender);
        genderAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, genders);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_gender.setAdapter(genderAdapter);
    }

    void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("账户管理");
        toolbar.setTitleTextColor(0xFFFFFFFF);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                UserProfileActivity.this.finish();
            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;
            if (evt.response != null) {
                if (evt.what == Constants.REQUEST_EVENT_GET_USER_PROFILE_DATA) {
                    try {
                        JSONObject json = (JSONObject)evt.response;
                        // A reply without "result" shows only its message. Otherwise "success"
                        // decides between filling the fields and showing the message.
                        if(!json.has("result")){
                            T.showShort(this,json.getString("message"));
                            return;
                        }
                        boolean result = json.getBoolean("success");
                        if(result){
                            JSONObject jo = json.getJSONObject("result");
                            et_nickname.setText(jo.getString("nick_name"));
                            et_phone.setText(jo.getString("user_mobile"));
                            et_webchat.setText(jo.getString("user_wechat"));
                            // Names are joined with no separator: province "A" and city "B" show
                            // "AB".
                            tv_area.setText(jo.getString("province_name")+jo.getString("city_name"));
                            String gender = jo.getString("user_gender");
                            int pos = genderAdapter.getPosition(gender);
                            sp_gender.setSelection(pos);
                        }
                        else
                            T.showShort(this,json.getString("message"));
                    } catch (Exception e) {
                        T.showShort(this, "数据出错了");
                    }
                }
                else if (evt.what == Constants.REQUEST_EVENT_UPDATE_USER_PROFILE_DATA) {
                    try {
                        JSONObject json = (JSONObject)evt.response;
                        // A reply without "success" throws here and falls to the generic toast.
                        if(json.getBoolean("success")) {
                            T.showShort(this,"修改成功");
                        }
                        else
                            T.showShort(this,json.getString("message"));
                    } catch (Exception e) {
                        T.showShort(this, "数据出错了");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_save){
            String name = et_nickname.getEditableText().toString().trim();
            String phone = et_phone.getEditableText().toString().trim();
            String webchat = et_webchat.getEditableText().toString().trim();
            // Nickname and phone are required after trimming; the WeChat field may be empty.
            if(name == null || "".equals(name)){
                T.showShort(this,et_nickname.getHint());
                return;
            }
            if(phone == null || "".equals(phone)){
                T.showShort(this,et_phone.getHint());
                return;
            }
            //检查手机号码的合法性
            String telRegex="[1][3-9]\\d{9}";//"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3～9中的一个，"\\d{9}"代表后面跟的是9位数字
            Pattern pattern = Pattern.compile(telRegex);
            Matcher matcher = pattern.matcher(phone);
            // Eleven digits starting "13" to "19" match. Digits starting "12", or only ten digits,
            // do not.
            if(!matcher.matches()){
                T.showShort(this,"手机号码格式有误");
                return;
            }
            String province_city = tv_area.getText().toString().trim();
            // Only the area text is checked. It can be filled by the profile load while the ids
            // are still null.
            if(province_city.length()==0){
                T.showShort(this,"请先选择所属地区");
                return;
            }
            try {
                JSONObject joParam = new JSONObject();
                joParam.put("user_id", user.userId);
                joParam.put("token", user.attribute1);
                joParam.put("nick_name", name);
                joParam.put("user_mobile", phone);
                joParam.put("user_wechat", webchat);
                joParam.put("province_id", province_id);
                joParam.put("province_name", provinceName);
                joParam.put("city_id", city_id);
                joParam.put("city_name", cityName);
                // Sends the selected label itself, for example "男", not its position.
                joParam.put("user_gender", sp_gender.getSelectedItem());
                RequestUtils.rest(1, "https://api.welfare.example/user/updateprofile", joParam, Constants.REQUEST_EVENT_UPDATE_USER_PROFILE_DATA);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if(v.getId() == R.id.tv_area){
            Intent it = new Intent(this,SelectRegionActivity.class);
            it.putExtra("type",0);
            it.putExtra("regionType",0);
            // Only a RESULT_OK with this code is handled in onActivityResult.
            startActivityForResult(it,1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel or a null intent keeps the previous area text and ids.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1001) {
                if(data != null) {
                    tv_area.setText(data.getStringExtra("region"));
                    // The ids arrive as long extras and are stored as strings, for example 44
                    // becomes "44". A missing id becomes "0", not null.
                    province_id = String.valueOf(data.getLongExtra("province_id", 0));
                    city_id = String.valueOf(data.getLongExtra("city_id", 0));
                    provinceName = data.getStringExtra("province_name");
                    cityName = data.getStringExtra("city_name");
                }
            }
        }
    }
}
