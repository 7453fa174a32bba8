/*
 * Shows one goods item under three tabs, with a ViewPager whose pages come from
 * GoodsFragmentAdapter. onCreate first configures the shared ImageLoader singleton, then inflates
 * the layout, binds the tab views and pager, sets up the toolbar and status bar, and attaches the
 * adapter. Each tab carries its page index as a tag, so a click moves the pager through switchTab.
 * The pager's page-selected callback calls onPageChanged, which shows only the selected tab's
 * underline. The buy button opens ProductsActivity.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh.welfares.adapter.GoodsFragmentAdapter;
import com.hh.welfares.utils.FileUtils;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;

public class GoodsActivity extends AppCompatActivity {
    private Toolbar toolbar;

    private View item_info;
    private View item_detail;
    private View item_review;

    private ViewPager pager_goods;
    private GoodsFragmentAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView and before the adapter exists, so the ImageLoader is
        // configured before any page fragment asks it to display an image.
        initImageLoad();

        setContentView(R.layout.activity_goods);

        bindViews();
        layoutViews();
        initializeViews();
        // The page-change listener fires only when the selection changes, so the first page's
        // underline has to be set by hand.
        onPageChanged(0);
        TextView tv_buy=(TextView)findViewById(R.id.tv_buy);
        tv_buy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent it=new Intent(v.getContext(),ProductsActivity.class);
                startActivity(it);
            }

        });

    }

    private void initializeViews(){
        setSupportActionBar(toolbar);

        // setStatusBarColor exists only from API 21. The translucent flag is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that the window paints the bar in the
        // given color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orangered));
        }

        adapter=new GoodsFragmentAdapter(getSupportFragmentManager());
        pager_goods.setAdapter(adapter);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        item_info = findViewById(R.id.item_info);
        ((TextView) item_info.findViewById(R.id.tv_tab)).setText("商品");
        // The tag is the pager index that switchTab reads back, so tags 0, 1 and 2 must match the
        // adapter's page order.
        item_info.setTag(Integer.valueOf(0));
        item_info.setOnClickListener(onTabClick);

        item_detail = findViewById(R.id.item_detail);
        ((TextView) item_detail.findViewById(R.id.tv_tab)).setText("详情");
        item_detail.setTag(Integer.valueOf(1));
        item_detail.setOnClickListener(onTabClick);


        item_review = findViewById(R.id.item_review);
        ((TextView) item_review.findViewById(R.id.tv_tab)).setText("评论");
        item_review.setTag(Integer.valueOf(2));
        item_review.setOnClickListener(onTabClick);

        pager_goods = (ViewPager) findViewById(R.id.pager_goods);
        // Only onPageSelected does anything here. It keeps the tab underlines in step whether the
        // page changed by a swipe or by a tab click.
        pager_goods.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                 onPageChanged(position);
            }
        });
    }

    private void layoutViews(){
        setSupportActionBar(toolbar);
    }

    /**
     * As a field initializer, this runs during construction, so it is non-null by the time
     * bindViews attaches it to the tabs.
     */
    private View.OnClickListener onTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchTab(v);
        }
    };


    /**
     * Memory images are held in a 5 MB LRU cache, and disk files go under FileUtils' image root,
     * named by MD5. Three loader threads run below normal priority, and LIFO order serves the most
     * recent requests first. Downloads use a 5 s connect timeout and a 30 s read timeout.
     */
    private void initImageLoad() {
        File cacheDir = new File(FileUtils.getImageRootPath(this));
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .discCacheSize(80 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, 30 * 1000))
                .build();
        ImageLoadUtils.initOptions();
        ImageLoader.getInstance().init(config);
    }

    private void switchTab(View v) {
        // A selected tab is ignored. Otherwise setCurrentItem triggers onPageSelected, which calls
        // onPageChanged, so the underlines are not updated here.
        if(v.isSelected()) return;
        pager_goods.setCurrentItem(((Integer)v.getTag()).intValue());
    }

    /**
     * Makes the line_tab of the tab at index visible and hides the other two. An index outside 0
     * to 2 leaves all three unchanged.
     */
    private void onPageChanged(int index){
        if(index==0) {
            LinearLayout lineInfo=(LinearLayout)item_info.findViewById(R.id.line_tab);
            lineInfo.setVisibility(View.VISIBLE);
            LinearLayout lineDetail=(LinearLayout)item_detail.findViewById(R.id.line_tab);
            lineDetail.setVisibility(View.GONE);
            LinearLayout lineReview=(LinearLayout)item_review.findViewById(R.id.line_tab);
            lineReview.setVisibility(View.GONE);
        }else if(index==1){
            LinearLayout lineDetail=(LinearLayout)item_detail.findViewById(R.id.line_tab);
            lineDetail.setVisibility(View.VISIBLE);
            LinearLayout lineInfo=(LinearLayout)item_info.findViewById(R.id.line_tab);
            lineInfo.setVisibility(View.GONE);
            LinearLayout lineReview=(LinearLayout)item_review.findViewById(R.id.line_tab);
            lineReview.setVisibility(View.GONE);
        }else if(index==2){
            LinearLayout lineReview=(LinearLayout)item_review.findViewById(R.id.line_tab);
            lineReview.setVisibility(View.VISIBLE);
            LinearLayout lineInfo=(LinearLayout)item_info.findViewById(R.id.line_tab);
            lineInfo.setVisibility(View.GONE);
            LinearLayout lineDetail=(LinearLayout)item_detail.findViewById(R.id.line_tab);
            lineDetail.setVisibility(View.GONE);
        }

    }
}
