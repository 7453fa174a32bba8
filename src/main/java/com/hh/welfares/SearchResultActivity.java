/*
 * Shows a two-column grid of products from a product list request, filtered by category, brand,
 * source and search text and ordered by one of four sort headers. onCreate reads the filters from
 * the launching intent, binds the views, shows a loading dialog and sends the first query. Each
 * later user action (a header tap, a chip removal, a keyboard send, pull to refresh or a filter
 * screen result) edits the shared filter fields and calls queryData or doSearch again. Replies
 * arrive through EventBus in onEvent, which replaces or extends the items list that SearchAdapter
 * draws. Paging is driven by the adapter: drawing the last row calls loadMore, guarded by isEof
 * and isLoading.
 */
package com.hh.welfares;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.beans.ItemBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.hh.welfares.widget.CustomSwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.beans.Page;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.StringUtils;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * The activity is its own scroll-up state provider, so the refresh layout asks allowScrollUp about
 * the grid.
 */
public class SearchResultActivity extends AppCompatActivity implements CustomSwipeRefreshLayout.IScrollupStateProvider {

    /**
     * Time in milliseconds of the last query sent through doSearch. Queries sent straight through
     * queryData, such as header taps and keyboard sends, do not move it, so the pull-to-refresh
     * window is measured from the last doSearch call only.
     */
    private long lastSync = 0;
    private Toolbar toolbar;
    private View img_clear;
    private EditText edt_search_cond;
    private GridView grd_items;
    private CustomSwipeRefreshLayout refresh_layout;
    private View lyt_all;
    private TextView txt_all;
    private View lyt_hot;
    private TextView txt_hot;
    private View lyt_sort_price;
    private TextView txt_sort_price;
    private View lyt_sort_last;
    private TextView txt_last;
    private View lyt_sort_discount;
    private TextView txt_discount;
    private SearchAdapter adapter;
    private View lyt_search;
    private View lyt_search_from;
    private View lyt_search_category;
    private View lyt_search_brand;
    private View lyt_search_panel;
    private ViewSwitcher switcher;
    private Animation slide_in_left;
    private Animation slide_out_right;
    /**
     * Result list drawn by SearchAdapter. A fresh reply replaces it and a next-page reply extends
     * it. It is null before the first reply, and getCount treats that as empty.
     */
    private List<ItemBean> items;
    private View lyt_no_data;
    /**
     * Set once a reply holds fewer items than the page length or has no goods_list. While it is
     * set the adapter asks for no further pages, until a literal 1003 query clears it.
     */
    private boolean isEof;
    /**
     * True from loadMore until its next-page reply arrives. onEvent drops next-page replies while
     * it is false.
     */
    private boolean isLoading;
    /**
     * Carries the page number and page length sent with each query.
     */
    private Page page;
    /**
     * Filter values sent with every query. "0" in an id, in goods_from, order_by or order_sort
     * means no filter or the default order. The names are only shown on the filter chips.
     */
    private String cate_id;
    private String cate_name;
    private String brand_id;
    private String brand_name;
    private String goods_from;
    /**
     * Set to "2", "3", "4" or "5" by the hot, price, last and discount headers, and back to "0" by
     * the all header.
     */
    private String order_by;
    private String order_sort;
    private TextView txt_filter;
    /**
     * Used only to prefill the search box in initializeViews. Queries read the box's current text
     * instead.
     */
    private String keyword;

    /**
     * Creates page on first use and otherwise rewinds the same object, leaving it at page 1 with
     * 20 items per page.
     */
    private void initPage() {
        if(page==null) page = new Page();
        page.setBegin(0);
        page.setPageNum(1);
        page.setLength(20);
    }

    /**
     * A missing id, source or order extra falls back to "0", while the names and keyword may stay
     * null. This must run before bindViews, because initSearchTag in bindViews reads these fields
     * to decide which chips to show.
     */
    private void initParameters() {
        cate_id = getIntent().getStringExtra("cate_id");
        if(cate_id==null) cate_id = "0";
        cate_name = getIntent().getStringExtra("cate_name");
        brand_id = getIntent().getStringExtra("brand_id");
        if(brand_id==null) brand_id = "0";
        brand_name = getIntent().getStringExtra("brand_name");
        goods_from = getIntent().getStringExtra("goods_from");
        if(goods_from==null) goods_from = "0";
        order_by = getIntent().getStringExtra("order_by");
        if(order_by==null) order_by = "0";
        order_sort = getIntent().getStringExtra("order_sort");
        if(order_sort==null) order_sort = "0";
        keyword = getIntent().getStringExtra("keyword");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // 分页参数
        initPage();

        // 参数
        initParameters();

        setContentView(R.layout.activity_search_result);

        // Views are bound after initParameters so the chips match the intent. initializeViews then
        // copies keyword into the search box before queryData reads it.
        bindViews();
        layoutViews();
        initializeViews();

        showMask("福利汇", "正在查询数据，请稍后...");

        // A code of 1003 rewinds paging, so the first request asks for page 1 of 20.
        queryData(1003);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        img_clear = findViewById(R.id.img_clear);
        edt_search_cond = (EditText) findViewById(R.id.edt_search_cond);
        edt_search_cond.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                // This reacts to the keyboard's send action or to an Enter key. Other editor
                // actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // IME actions may arrive without a key event
                    switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                        // Only the up action sends the query, so an Enter press whose down and up
                        // both reach here searches once. The event is consumed either way.
                        case KeyEvent.ACTION_UP:
                            refresh_layout.setRefreshing(true);
                            queryData(1003);

                            hideSoftInput();

                            break;
                    }

                    handled = true;
                }

                return handled;
            }
        });

        refresh_layout = (CustomSwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setScrollupStateProvider(this);

        grd_items = (GridView) findViewById(R.id.grd_items);

        refresh_layout.setOnRefreshListener(onRefresh);

        grd_items.setNumColumns(2);
        adapter = new SearchAdapter();
        grd_items.setAdapter(adapter);
        // Opens the product screen for the tapped item. getItemAtPosition goes through
        // SearchAdapter.getItem, and only goods_id and stock_id are handed over.
        grd_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                ItemBean bean = (ItemBean)adapterView.getItemAtPosition(position);
                Intent it =  new Intent();
                it.setClass(SearchResultActivity.this, ProductsActivity.class);
                it.putExtra("goods_id", bean.goods_id);
                it.putExtra("stock_id", bean.stock_id);
                startActivity(it);
            }
        });

        lyt_all = findViewById(R.id.lyt_all);
        txt_all = (TextView) findViewById(R.id.txt_all);
        // Resets every filter and sort to its default, clears the search text and sends a fresh
        // query.
        lyt_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cate_id = "0";
                cate_name = null;
                brand_id = "0";
                brand_name = null;
                goods_from = "0";
                order_by = "0";
                order_sort = "0";

                // This runs after the ids are reset, so every chip and the chip panel are hidden.
                initSearchTag();

                keyword = null;
                txt_hot.setTag(null);
                txt_sort_price.setTag(null);
                txt_last.setTag(null);
                txt_discount.setTag(null);
                // The box must be cleared because queryData takes the keyword from the box text,
                // not from the keyword field.
                edt_search_cond.setText("");

                txt_hot.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_sort_price.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_last.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_discount.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);

                refresh_layout.setRefreshing(true);
                queryData(1003);
            }
        });
        lyt_hot = findViewById(R.id.lyt_hot);
        txt_hot = (TextView) findViewById(R.id.txt_hot);
        // Each of the four sort headers follows the same steps. It sets its own order_by code,
        // clears the other three headers' tags and icons, then flips its own tag between ascending
        // and descending.
        lyt_hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_by = "2";

                txt_sort_price.setTag(null);
                txt_last.setTag(null);
                txt_discount.setTag(null);

                txt_sort_price.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_last.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_discount.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);

                // 0:asc 1:desc
                int tg = 0;
                if(txt_hot.getTag() != null) {
                    // Worked case: the first tap finds a null tag and gives 0 (ascending), the
                    // next gives 1 - 0 = 1 (descending), and the third gives 1 - 1 = 0. Tapping
                    // another header nulls this tag, so coming back starts again at ascending.
                    tg = 1 - (Integer)txt_hot.getTag();
                }
                txt_hot.setTag(tg);

                txt_hot.setCompoundDrawablesWithIntrinsicBounds(null, null, tg == 0 ? getResources().getDrawable(R.drawable.ic_sort_asc) : getResources().getDrawable(R.drawable.ic_sort_desc), null);

                // order_sort is sent as "0" or "1", taken from the tag just stored.
                order_sort = "" + tg;

                refresh_layout.setRefreshing(true);
                queryData(1003);
            }
        });
        lyt_sort_price = findViewById(R.id.lyt_sort_price);
        txt_sort_price = (TextView) findViewById(R.id.txt_sort_price);
        // Price header, with order_by "3". Only this header's tag keeps its value, so repeated
        // taps toggle the direction.
        lyt_sort_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_by = "3";

                txt_hot.setTag(null);
                txt_last.setTag(null);
                txt_discount.setTag(null);

                txt_hot.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_last.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_discount.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);

                // 0:asc 1:desc
                int tg = 0;
                if(txt_sort_price.getTag() != null) {
                    tg = 1 - (Integer)txt_sort_price.getTag();
                }
                txt_sort_price.setTag(tg);

                txt_sort_price.setCompoundDrawablesWithIntrinsicBounds(null, null, tg == 0 ? getResources().getDrawable(R.drawable.ic_sort_asc) : getResources().getDrawable(R.drawable.ic_sort_desc), null);


                order_sort = "" + tg;

                refresh_layout.setRefreshing(true);
                queryData(1003);
            }
        });
        lyt_sort_last = findViewById(R.id.lyt_sort_last);
        txt_last = (TextView) findViewById(R.id.txt_last);
        // Last header, with order_by "4". It follows the same toggle steps as the other headers.
        lyt_sort_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_by = "4";

                txt_hot.setTag(null);
                txt_sort_price.setTag(null);
                txt_discount.setTag(null);

                txt_hot.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_sort_price.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_discount.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);

                // 0:asc 1:desc
                int tg = 0;
                if(txt_last.getTag() != null) {
                    tg = 1 - (Integer)txt_last.getTag();
                }
                txt_last.setTag(tg);

                txt_last.setCompoundDrawablesWithIntrinsicBounds(null, null, tg == 0 ? getResources().getDrawable(R.drawable.ic_sort_asc) : getResources().getDrawable(R.drawable.ic_sort_desc), null);

                order_sort = "" + tg;

                refresh_layout.setRefreshing(true);
                queryData(1003);
            }
        });
        lyt_sort_discount = findViewById(R.id.lyt_sort_discount);
        txt_discount = (TextView) findViewById(R.id.txt_discount);
        // Discount header, with order_by "5". It follows the same toggle steps as the other
        // headers.
        lyt_sort_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_by = "5";

                txt_hot.setTag(null);
                txt_sort_price.setTag(null);
                txt_last.setTag(null);

                txt_hot.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_sort_price.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);
                txt_last.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_sort_none), null);

                // 0:asc 1:desc
                int tg = 0;
                if(txt_discount.getTag() != null) {
                    tg = 1 - (Integer)txt_discount.getTag();
                }
                txt_discount.setTag(tg);

                txt_discount.setCompoundDrawablesWithIntrinsicBounds(null, null, tg == 0 ? getResources().getDrawable(R.drawable.ic_sort_asc) : getResources().getDrawable(R.drawable.ic_sort_desc), null);

                order_sort = "" + tg;

                refresh_layout.setRefreshing(true);
                queryData(1003);
            }
        });
        lyt_search = findViewById(R.id.lyt_search);
        txt_filter = (TextView) findViewById(R.id.txt_filter);
        lyt_search_from = findViewById(R.id.lyt_search_from);
        // Removing the source chip needs no explicit hide, because initSearchTag hides it once
        // goods_from is "0". The forced doSearch also moves lastSync.
        lyt_search_from.findViewById(R.id.img_delete_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goods_from = "0";

                initSearchTag();

                refresh_layout.setRefreshing(true);
                doSearch(true, Constants.REQUEST_EVENT_SEARCH_PRODUCT);
            }
        });
        lyt_search_category = findViewById(R.id.lyt_search_category);
        lyt_search_category.findViewById(R.id.img_delete_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the category chip before initSearchTag runs; with cate_id "0",
                // initSearchTag would hide it too.
                lyt_search_category.setVisibility(View.GONE);

                cate_id = "0";
                cate_name = null;

                initSearchTag();

                refresh_layout.setRefreshing(true);
                doSearch(true, Constants.REQUEST_EVENT_SEARCH_PRODUCT);
            }
        });
        lyt_search_brand = findViewById(R.id.lyt_search_brand);
        lyt_search_brand.findViewById(R.id.img_delete_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brand chip removal follows the same steps as the category chip, clearing
                // brand_id and brand_name before the forced search.
                lyt_search_brand.setVisibility(View.GONE);

                brand_id = "0";
                brand_name = null;

                initSearchTag();

                refresh_layout.setRefreshing(true);
                doSearch(true, Constants.REQUEST_EVENT_SEARCH_PRODUCT);
            }
        });
        lyt_search_panel =  findViewById(R.id.lyt_search_panel);
        // initSearchTag needs the three chip views and the panel, so it can only run once all four
        // are bound.
        initSearchTag();
        switcher = (ViewSwitcher) findViewById(R.id.switcher);
        slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        switcher.setInAnimation(slide_in_left);
        switcher.setOutAnimation(slide_out_right);
        // The switcher starts on child 0. onEvent moves it to child 1 once a fresh reply has
        // items.
        switcher.setDisplayedChild(0);
    }

    /**
     * Shows one chip per active filter, and b records whether any chip is shown so the whole panel
     * can be hidden when none is. Example: cate_id "12", brand_id "0" and goods_from "0" show only
     * the category chip, and the panel stays visible.
     */
    private void initSearchTag() {
        boolean b=false;

        if(!"0".equalsIgnoreCase(cate_id)) {
            lyt_search_category.setVisibility(View.VISIBLE);
            TextView txt = (TextView) lyt_search_category.findViewById(R.id.txt_search_tag);
            txt.setText(cate_name);
            b=true;

            lyt_search_category.setVisibility(View.VISIBLE);
        } else {
            lyt_search_category.setVisibility(View.GONE);
        }
        if(!"0".equalsIgnoreCase(brand_id)) {
            lyt_search_brand.setVisibility(View.VISIBLE);
            TextView txt = (TextView) lyt_search_brand.findViewById(R.id.txt_search_tag);
            txt.setText(brand_name);
            b=true;
        } else {
            lyt_search_brand.setVisibility(View.GONE);
        }
        if(!"0".equalsIgnoreCase(goods_from)) {
            lyt_search_from.setVisibility(View.VISIBLE);
            TextView txt = (TextView) lyt_search_from.findViewById(R.id.txt_search_tag);
            // goods_from codes "1", "3" and "4" get fixed labels. Any other nonzero code still
            // shows the chip, with whatever label text it already had.
            if("1".equalsIgnoreCase(goods_from)) {
                txt.setText("自营");
            } else if("3".equalsIgnoreCase(goods_from)) {
                txt.setText("京东");
            } else if("4".equalsIgnoreCase(goods_from)) {
                txt.setText("苏宁");
            }
            b=true;
        } else {
            lyt_search_from.setVisibility(View.GONE);
        }

        lyt_search_panel.setVisibility(b==false ? View.GONE : View.VISIBLE);
    }

    private void layoutViews() {
        setSupportActionBar(toolbar);
    }

    private void initializeViews() {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }

        if(this.keyword != null) {
            edt_search_cond.setText(this.keyword);
        }

        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                closeCurrentPage();
            }
        });
        // The clear button only empties the search box. It sends no query.
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!StringUtils.isNullOrEmpty(edt_search_cond.getText())) {
                    edt_search_cond.setText(null);
                }
            }
        });

        // Opens the filter screen. Its answer comes back through onActivityResult.
        txt_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent();
                it.setClass(SearchResultActivity.this, ProductFilterActivity.class);
                // The request code that onActivityResult matches.
                SearchResultActivity.this.startActivityForResult(it, Constants.REQUEST_MODAL_PRODUCT_FILTER);
            }
        });
    }

    private void closeCurrentPage() {
        this.finish();
    }

    /**
     * Builds the query string in a fixed order and sends it. With defaults, the hot header set to
     * descending, the text "tea" and page 1, the string is
     * cate_id=0&brand_id=0&goods_from=0&order_by=2&order_sort=1&keyword=tea&page=1&page_num=20.
     * Here page carries the page number and page_num carries the page length.
     */
    private void queryData(int eventCode) {
        // Only a literal 1003 rewinds the page. Any other code keeps the page number that loadMore
        // advanced.
        if(eventCode == 1003) initPage();
        StringBuffer buff = new StringBuffer();
        int idx=0;
        // idx counts the parameters written so far and gates the '&' separators, so a null id is
        // simply left out of the string.
        if(cate_id != null) {
            buff.append("cate_id=").append(cate_id);
            idx++;
        }
        if(idx>0) buff.append("&");
        if(brand_id != null) {
            buff.append("brand_id=").append(brand_id);
            idx++;
        }
        if(idx>0) buff.append("&");
        buff.append("goods_from=").append(goods_from);
        idx++;

        if(idx>0) buff.append("&");
        buff.append("order_by=").append(order_by);
        idx++;

        if(idx>0) buff.append("&");
        buff.append("order_sort=").append(order_sort);
        idx++;

        try {
            // An empty box leaves out the keyword parameter. The single-argument URLEncoder.encode
            // uses the platform default charset and turns spaces into '+'. Any exception is logged
            // and the request still goes out.
            if(!StringUtils.isNullOrEmpty(edt_search_cond.getText())) {
                if (idx > 0 ) buff.append("&");
                buff.append("keyword=").append(URLEncoder.encode(edt_search_cond.getText().toString()));
                idx++;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        if(idx>0) {
            buff.append("&");
            idx++;
        }
        buff.append("page=").append(page.getPageNum());
        idx++;
        if(idx>0) buff.append("&");
        buff.append("page_num=").append(page.getLength());

        String url = buff.toString();

        // A fresh query (1003) starts at page 1 and clears isEof and isLoading, so the reply to a
        // next page asked before it is dropped; a next page (1004) leaves them.
        if(eventCode == 1003) {
            isEof = false;
            isLoading = false;
        }

        // eventCode travels with the request so that onEvent can tell a fresh reply from a
        // next-page reply by evt.what.
        RequestUtils.rest(0, "http://api.shop.example/product/list?" + url, null, eventCode);
    }

    /**
     * force skips the 8000 ms throttle. Example: with lastSync at 10000, an unforced call at 15000
     * sees 5000 < 8000, so it only stops the spinner. A call at 19000 sees 9000, sends the query
     * and sets lastSync to 19000.
     */
    private void doSearch(boolean force, int code) {
        long l = System.currentTimeMillis();
        if(!force && l - lastSync < 8000L)
            refresh_layout.setRefreshing(false);
        else {
            queryData(code);
            lastSync = l;
        }
    }

    private void loadMore() {
        // The page number is advanced before the query, so the request built by queryData asks for
        // the next page. Code 1004 makes onEvent append rather than replace. isLoading holds
        // further pages back until its reply is in.
        isLoading = true;
        page.setPageNum(page.getPageNum()+1);
        doSearch(true, Constants.REQUEST_EVENT_LOADMORE_PRODUCT);
    }

    /**
     * Pull to refresh is the only unforced caller of doSearch, so it is the only throttled path.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            doSearch(false, Constants.REQUEST_EVENT_SEARCH_PRODUCT);
        }
    };

    /**
     * This balances the register in onCreate, so the bus stops delivering events to a finished
     * activity.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus's call back method
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        // The spinner and the mask are cleared for every event on the default bus, before the type
        // check.
        refresh_layout.setRefreshing(false);
        hideMask();

        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent evt = (RequestCompleteEvent) obj;

            // Only responses tagged 1003 (fresh query) or 1004 (a next page still awaited) are
            // applied. Other request codes and null responses change nothing but the spinner and
            // mask.
            if (evt.response != null && (evt.what == Constants.REQUEST_EVENT_SEARCH_PRODUCT || evt.what == Constants.REQUEST_EVENT_LOADMORE_PRODUCT && isLoading)) {
                if (evt.what == Constants.REQUEST_EVENT_LOADMORE_PRODUCT) isLoading = false;
                JSONObject json = (JSONObject) evt.response;
                if (json.has("result")) {
                    try {
                        JSONObject rst = json.getJSONObject("result");
                        if (rst.has("goods_list") && rst.get("goods_list") != null) {
                            String content = rst.getJSONArray("goods_list").toString();
                            Gson gson = new Gson();
                            List<ItemBean> its = gson.fromJson(content, new TypeToken<List<ItemBean>>() {
                            }.getType());

                            // A fresh reply replaces the list, and the switcher shows child 0 for
                            // an empty result and child 1 otherwise. A next-page reply appends.
                            if (evt.what == Constants.REQUEST_EVENT_SEARCH_PRODUCT) {
                                items = its;

                                if (items == null || items.size() == 0) {
                                    switcher.setDisplayedChild(0);
                                } else {
                                    switcher.setDisplayedChild(1);
                                }
                            } else {
                                // If there was nothing to append to, the next-page result simply
                                // becomes the list.
                                if (items != null && items.size() != 0) {
                                    items.addAll(its);
                                } else {
                                    items = its;
                                }
                            }

                            adapter.notifyDataSetChanged();

                            // Example with a length of 20: a reply of 12 items marks the end. A
                            // reply of exactly 20 leaves isEof clear, so reaching the last row
                            // asks for another page.
                            if (its.size() < page.getLength()) {
                                isEof = true;
                            }
                        } else {
                            isEof = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // This also runs when result is missing or parsing failed, so the grid is redrawn
                // from whatever items holds.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reports whether the grid can still scroll toward its top. A grid that is not visible gives
     * false.
     */
    @Override
    public boolean allowScrollUp() {
        boolean allowUp = false;

        if(grd_items.getVisibility() == View.VISIBLE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                allowUp = ViewCompat.canScrollVertically(grd_items, -1);
            } else {
                // Before API 14 the grid counts as scrolled when its first visible position is
                // past 0 or its first child's top sits above the top padding.
                allowUp = grd_items.getChildCount() > 0 && (grd_items.getFirstVisiblePosition() > 0 || grd_items.getChildAt(0)
                        .getTop() < grd_items.getPaddingTop());
            }
        }

        return allowUp;
    }

    /**
     * The loading dialog is built once and reused by every later showMask call.
     */
    protected Dialog dlgLoadingMask;
    protected View maskView;
    /**
     * Does nothing while the dialog is already showing. On first use it builds a dialog with no
     * title bar that cannot be cancelled. A null title hides the title view.
     */
    public void showMask(final String title, final String content) {
        if (dlgLoadingMask == null || !dlgLoadingMask.isShowing()) {
            if (dlgLoadingMask == null) {
                dlgLoadingMask = new Dialog(this);
                dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
                maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
                dlgLoadingMask.setContentView(maskView);
                dlgLoadingMask.setCancelable(false);
            }
            final TextView tt = (TextView) maskView.findViewById(R.id.txt_title);
            tt.setText(title);
            tt.setVisibility(title == null ? View.GONE : View.VISIBLE);
            final TextView tc = (TextView) maskView.findViewById(R.id.txt_content);
            tc.setText(content);
            dlgLoadingMask.show();
            clearParentsBackgrounds(maskView);
        }
    }

    protected void hideMask() {
        if (dlgLoadingMask != null && dlgLoadingMask.isShowing()) {
            dlgLoadingMask.dismiss();
        }
    }

    /**
     * Walks up the ancestors of view, clearing each background with resource 0, and stops at the
     * first parent that is not a View.
     */
    public static void clearParentsBackgrounds(View view) {
        while (view != null) {
            final ViewParent parent = view.getParent();
            if (parent instanceof View) {
                view = (View) parent;
                view.setBackgroundResource(0);
            } else {
                view = null;
            }
        }
    }

    /**
     * The adapter reads the items field directly, so the notifyDataSetChanged calls after each
     * replace or append are what refresh the grid.
     */
    private class SearchAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // This assumes items is non-null. The grid only asks for positions below getCount,
            // which is 0 while items is null.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            SearchItemHolder holder;
            // New rows get a holder stored in the view tag. Recycled rows reuse it and skip the
            // findViewById lookups.
            if (convertView == null) {
                convertView = View.inflate(SearchResultActivity.this, R.layout.grid_item_product_info, null);
                holder = new SearchItemHolder();
                convertView.setTag(holder);
                holder.img_item = (ImageView) convertView.findViewById(R.id.img_item);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.txt_new_price = (TextView) convertView.findViewById(R.id.txt_new_price);
                holder.txt_old_price = (TextView) convertView.findViewById(R.id.txt_old_price);
            } else {
                holder = (SearchItemHolder) convertView.getTag();
            }

            ItemBean bean = items.get(position);

            ImageLoader.getInstance().displayImage(bean.goods_image, holder.img_item, ImageLoadUtils.imageOptions);
            holder.tv_desc.setText(bean.goods_name + "\n  ");
            // Example: a shop_price of 12.5 is shown as the yen sign followed by "12.50".
            holder.txt_new_price.setText("\u00A5" + df.format(bean.shop_price));
            holder.txt_old_price.setText("\u00A5" + df.format(bean.market_price));
            // Paint.setFlags replaces the paint's whole flag set with strike-through, so the
            // market price is drawn struck through.
            holder.txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // Rendering the last row is what triggers paging: while isEof is false and no next page
            // is awaited, drawing position items.size()-1 requests the next page, so scrolling to
            // the bottom of the grid loads more.
            if (!isEof && !isLoading && position == items.size() - 1) {
                loadMore();
            }

            return convertView;
        }
    }

    /**
     * Shared by all rows. The pattern gives at least one integer digit, exactly two decimals and
     * no grouping.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private class SearchItemHolder {
        public ImageView img_item;
        public TextView tv_desc;
        public TextView txt_new_price;
        public TextView txt_old_price;
    }

    /**
     * Hides the keyboard using the window token of the currently focused view.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)edt_search_cond.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sent from the launched activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the filter screen that carries data is applied. The names are
        // copied as given and the ids are defaulted, then a forced search runs with the new chips.
        if (Constants.REQUEST_MODAL_PRODUCT_FILTER == requestCode) {
            if(RESULT_OK==resultCode) {
                if(data != null) {
                    String selectedCategoryId = data.getStringExtra("selectedCategoryId");
                    this.cate_name = data.getStringExtra("selectedCategoryName");
                    String selectedBrandId = data.getStringExtra("selectedBrandId");
                    this.brand_name = data.getStringExtra("selectedBrandName");

                    if(selectedCategoryId==null) selectedCategoryId = "0";
                    this.cate_id = selectedCategoryId;
                    if(selectedBrandId==null) selectedBrandId = "0";
                    this.brand_id = selectedBrandId;

                    initSearchTag();

                    refresh_layout.setRefreshing(true);
                    // Missing ids come back as "0", meaning no filter, and the names may be null.
                    doSearch(true, Constants.REQUEST_EVENT_SEARCH_PRODUCT);
                }
            }
        }

        // The superclass still sees every result, including those this method ignored.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
