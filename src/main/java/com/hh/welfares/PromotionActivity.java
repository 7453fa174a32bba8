/*
 * Shows a promotion page as a two-column product grid. onCreate reads the intent extras, builds
 * the toolbar and adapters, then sends one GET request whose reply arrives later as an EventBus
 * RequestCompleteEvent. Requests and events are matched to this instance through stampTag: the
 * request tag is stampTag plus 1002 and the close tag is stampTag minus 9999. The reply is parsed
 * into a BulletBean that feeds the billboard and gallery adapters, and it can also be saved to a
 * file. A page opened with isflash true closes itself two seconds after creation by posting its
 * own close event.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hh.welfares.adapter.BillboardAdapter;
import com.hh.welfares.adapter.GalleryAdapter;
import com.hh.welfares.beans.BulletBean;
import com.hh.welfares.beans.GalleryBean;
import com.hh.welfares.utils.ShopDataWriter;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PromotionActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private String specialName;
    private String urlParams;
    private boolean showSearch;
    private RecyclerView mRecyclerView;
    private BillboardAdapter mAdapter;
    private GalleryAdapter adAdapter;


    /**
     * Low 32 bits of the creation time in milliseconds, so it can be negative; the offsets wrap
     * the same way on both sides of each comparison, so tags still match. For example, stampTag
     * 5000 gives request tag 6002 and close tag -4999.
     */
    private int stampTag;
    private BulletBean billboard;
    private View img_clear;
    private String promotionTitle;

    public boolean isRunning = true;
    public Handler mHandler = new Handler();
    Runnable mRunning = new Runnable() {
        @Override
        public void run() {
            RequestCompleteEvent requestCompleteEvent = new RequestCompleteEvent();
            // Like the request tags, the close event carries this instance's stampTag, so only the
            // PromotionActivity that posted it finishes.
            requestCompleteEvent.what = stampTag - 9999;
            EventBus.getDefault().post(requestCompleteEvent);
        }
    };
    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mRecyclerView= (RecyclerView) findViewById(R.id.recyclerView);
        img_clear = findViewById(R.id.img_clear);
    }


    /**
     * Only the close event carrying this instance's tag finishes the page, and only while
     * isRunning is true; any other RequestCompleteEvent is left to onEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RequestCompleteEvent event) {
        if(event.what == stampTag - 9999){
            if(isRunning) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before loadData runs and before the flash close is scheduled, since both
        // derive their tags from it.
        stampTag = (int)System.currentTimeMillis();
        // EventBus throws when an already registered subscriber registers again, hence the check.
        if(! EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        urlParams = getIntent().getStringExtra("urlParams");
        showSearch = getIntent().getBooleanExtra("showSearch", false);
        specialName = getIntent().getStringExtra("specialName");
        promotionTitle = getIntent().getStringExtra("promotionTitle");

        setContentView(R.layout.activity_shop_item_grid);
        bindViews();
        initializeViews();
        loadData();
        Intent it = getIntent();
        // A missing extra and false both keep the page open until the user leaves; true schedules
        // mRunning after 2000 ms, and onDestroy cancels it if the page closes first.
        if(it.hasExtra("isflash")) {
            if (it.getBooleanExtra("isflash", false)) {
                mHandler.postDelayed(mRunning, 2000);
            }
        }
    }
    private void closeCurrentPage(){
        finish();
    }

    /**
     * 初始化所有的控件
     */
    private void initializeViews()
    {
        setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.orangered));
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentPage();
            }
        });
        TextView txt = (TextView) findViewById(R.id.txt_activity_title);

        // Placeholder title until the reply arrives; onEvent then replaces it with special_desc,
        // or with the same fixed text when that is empty.
        if(!StringUtils.isNullOrEmpty(promotionTitle)){
            txt.setText(promotionTitle);
        }else {
            txt.setText(" 活 动 ");
        }
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // FLAG_TRANSLUCENT_STATUS cleared, and the call exists from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orangered));
        }

        adAdapter = new GalleryAdapter();
        adAdapter.setContext(this);
        adAdapter.setOnCoverClick(new GalleryAdapter.OnCoverClick() {
            @Override
            public void onCoverClick(ImageView v, int index, GalleryBean gallery) {

            }
        });
        mAdapter = new BillboardAdapter(getLayoutInflater());
        mAdapter.setGoodsLayout(R.layout.holder_item_product_big_info);
        // The gallery adapter starts empty when it is handed to the billboard adapter; onEvent
        // fills it and hands it over again.
        mAdapter.setPgAdapter(adAdapter);
        GridLayoutManager layout = new GridLayoutManager(this, 2);
        // The span of each position within the two columns is decided by BillboardColSpanLookup,
        // built on this adapter and this layout.
        layout.setSpanSizeLookup(new BillboardAdapter.BillboardColSpanLookup(mAdapter, layout));
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.setAdapter(mAdapter);
    }
    @Override
    protected void onDestroy() {
        // Balances the registration made in onCreate, and drops the pending close of a flash page.
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(mRunning);
        super.onDestroy();
    }
    private void loadData(){
        String url = "http://api.benefit.example/special/get";
        // urlParams is appended unchanged as the query string, so "id=7" gives
        // ".../special/get?id=7"; null or empty sends the bare URL.
        if(!StringUtils.isNullOrEmpty(urlParams)){
            url = url +"?" + urlParams;
        }
        // 0 = GET
        RequestUtils.rest(0,url,null,stampTag+1002);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object event) {
        if(event instanceof RequestCompleteEvent) {
            RequestCompleteEvent rce = (RequestCompleteEvent)event;
            if(rce.response != null) {
                if (rce.what == stampTag + 1002) {
                    JSONObject jsonRet = (JSONObject)rce.response;
                    if (jsonRet.has("result")) {
                        try {
                            // The "result" object is kept as text so that the same string can be
                            // both parsed and written to disk.
                            String token = jsonRet.getJSONObject("result").toString();
                            Gson gson = new Gson();
                            // A JSON or Gson failure throws before any adapter is touched and is
                            // only printed, which leaves the grid as it was.
                            billboard = gson.fromJson(token, BulletBean.class);
                            TextView txt = (TextView) findViewById(R.id.txt_activity_title);
                            if(!StringUtils.isNullOrEmpty(billboard.special_desc)){
                                txt.setText(billboard.special_desc);
                            }else {
                                txt.setText(" 活 动 ");
                            }

                            mAdapter.setBillboard(billboard);
                            adAdapter.setGallery(billboard.gallery);
                            mAdapter.setPgAdapter(adAdapter);
                            mAdapter.notifyDataSetChanged();
                            // With specialName "summer", the raw result JSON is given to a
                            // ShopDataWriter for "specialsummer.json" and started; without a name
                            // nothing is written.
                            if(!StringUtils.isNullOrEmpty(specialName)){
                                ShopDataWriter shopDataWriter = new ShopDataWriter();
                                shopDataWriter.fileName = "special" + specialName+ ".json";
                                shopDataWriter.token = token;
                                shopDataWriter.start();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            }
        }
    }
}
