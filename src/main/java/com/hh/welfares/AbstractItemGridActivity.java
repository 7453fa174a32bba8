/*
 * Builds a configurable grid screen: intent extras decide whether a search bar shows, whether a
 * gallery header sits on top, which item layout is used and how many columns the grid has.
 * onCreate reads those extras first, because the view setup reads them. It then inflates the
 * layout, finds the views, and builds a RecyclerView with a grid adapter that holds a gallery
 * adapter. loadData runs last: it parses two raw JSON resources with Gson and hands the lists to
 * the two adapters, which must already exist by then.
 */
package com.hh.welfares;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.adapter.AbstractItemGridAdapter;
import com.hh.welfares.adapter.GalleryAdapter;
import com.hh.welfares.beans.GalleryBean;
import com.hh.welfares.beans.ItemBean;
import com.hh.welfares.utils.FileUtils;

import java.util.List;

public class AbstractItemGridActivity extends AppCompatActivity{


    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    private AbstractItemGridAdapter adapter;
    private EditText edt_search_cond;
    private GalleryAdapter adAdapter;

    private List<ItemBean> items;
    private List<GalleryBean> gallery;

    /**
     * These four settings come from intent extras in onCreate and are later read by
     * initializeViews and by the span lookup.
     */
    private boolean showSearch;
    private boolean hasGallery;
    private int itemViewType;
    private int columnNumOfRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults are no search bar, no gallery header, the product item layout and two columns.
        showSearch = getIntent().getBooleanExtra("showSearch",false);
        hasGallery = getIntent().getBooleanExtra("hasGallery",false);
        itemViewType = getIntent().getIntExtra("itemViewType",R.layout.holder_item_product_info);
        columnNumOfRow = getIntent().getIntExtra("columnNumOfRow",2);

        setContentView(R.layout.activity_shop_item_grid);
        // bindViews must come before initializeViews, which uses toolbar, edt_search_cond and
        // mRecyclerView, and loadData must come last because it calls setters on both adapters.
        bindViews();
        layoutViews();
        initializeViews();
        loadData();
    }

    private void bindViews() {
        toolbar =  (Toolbar) findViewById(R.id.toolbar);
        mRecyclerView =  (RecyclerView) findViewById(R.id.recyclerView);
        edt_search_cond = (EditText)findViewById(R.id.edt_search_cond);
    }

    private void layoutViews() {
    }

    private void initializeViews() {
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.orangered));


        // setStatusBarColor exists only from API 21; the translucent flag is cleared and bar
        // drawing enabled so the colour is actually shown.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orangered));
        }

        if(showSearch){
            // 处理键盘的发送键和回车键
            edt_search_cond.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // event is null when the trigger is an IME action rather than a key; returning
                    // true marks send or enter as handled.
                    if (actionId == EditorInfo.IME_ACTION_SEND ||
                            (event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)){
                        return true;
                    }
                    return false;
                }
            });
        }else{
            ((View)edt_search_cond.getParent().getParent()).setVisibility(View.GONE);
        }

        adapter = new AbstractItemGridAdapter(getLayoutInflater());
        adapter.setHasHeader(hasGallery);
        adapter.setItemLayout(itemViewType);

        GridLayoutManager manager = new GridLayoutManager(this, columnNumOfRow);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                // With a gallery and 2 columns, position 0 takes both spans as a full-width header
                // and positions 1 and 2 share the next row.
                return (hasGallery && position==0) ? columnNumOfRow : 1 ;
            }
        });

        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);

        adAdapter = new GalleryAdapter();
        adAdapter.setContext(this);
        // The same gallery adapter instance is kept in adAdapter so loadData can give it data
        // after it has been attached.
        adapter.setPgAdapter(adAdapter);
    }

    private void loadData(){
        Gson gson = new Gson();
        String json = FileUtils.readRawFile(this,"seach");
        // The anonymous TypeToken keeps the generic List element type, which Gson needs in order
        // to build ItemBean objects rather than maps.
        items = gson.fromJson(json,new TypeToken<List<ItemBean>>(){}.getType());
        adapter.setItems(items);

        json = FileUtils.readRawFile(this,"gallery2");
        gallery = gson.fromJson(json,new TypeToken<List<GalleryBean>>(){}.getType());
        adAdapter.setGallery(gallery);
    }
}
