/*
 * Shows a goods item's title, tips, prices, serial number and an image carousel inside a
 * ScrollView. onCreateView binds the carousel pager to GalleryAdapter and binds the text views.
 * updateView fills them from an ItemBean, or only stores the item until the views exist, then
 * rebuilds the gallery list, refreshes the adapter and recreates the indicator dots. With more
 * than one image, a self-reposting Runnable advances the carousel every 4 s, skipping a turn if
 * the page changed less than 2 s before. The two share lastPageChangeStamp. Releasing a touch at
 * the top of the scroll moves ProductsActivity's pager to page 1.
 */
package com.hh.welfares;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hh.welfares.adapter.ItemAdapter;
import com.hh.welfares.beans.GalleryBean;
import com.hh.welfares.beans.ItemBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsInfoFragment extends GoodsFragment {
    ItemBean item = null;
    private ViewPager pager_goods;
    private LinearLayout lyt_indicator;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_info, null);
        // scrollView1 must be assigned before the touch listener is attached, because the listener
        // reads it.
        scrollView1 = (ScrollView)view.findViewById(R.id.scrollView1);

        scrollView1.setOnTouchListener(new TouchListenerImpl() );

        // initPager assigns pager_goods, so it has to run before setAdapter below.
        initPager(view);
        mAdapter = new ItemAdapter(inflater);
        adAdapter = new GalleryAdapter();
        pager_goods.setAdapter(adAdapter);
        // Runs last, so an item passed to updateView before the views existed is applied now.
        initView(view);

        return view;
    }

    void initPager(View view){
        pager_goods = (ViewPager) view.findViewById(R.id.pager_goods);
        lyt_indicator = (LinearLayout) view.findViewById(R.id.lyt_indicator);

        pager_goods.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentIndicator(position);
            }
        });
    }

    private long lastPageChangeStamp = 0;
    /**
     * Only dots whose state differs are toggled. An index beyond the dot count leaves every dot
     * unselected.
     */
    private void setCurrentIndicator(int index){
        int len = lyt_indicator.getChildCount();
        for (int i=0; i<len; i++) {
            View v=lyt_indicator.getChildAt(i);
            if(i==index && !v.isSelected()){
                v.setSelected(true);
            }else if(i!=index && v.isSelected()){
                v.setSelected(false);
            }
        }
        // Every selection stamps the time, including the ones made by the slide Runnable itself. A
        // swipe therefore postpones the next automatic advance, while the 4 s repost interval
        // still passes the 2 s check.
        lastPageChangeStamp = System.currentTimeMillis();
    }

    /**
     * Clears the old dots. A count of 0 or 1 leaves no dots and starts no slide. A count of 3 adds
     * three square dots with a left margin, and only the first is selected.
     */
    private void createIndicator(int count) {
        lyt_indicator.removeAllViews();
        if(count>1){
            int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.pager_indicator_margin);
            int w=getActivity().getResources().getDimensionPixelSize(R.dimen.pager_indicator_height);
            int h = w;
            for (int i = 0; i < count; i++) {
                View v = new View(getActivity());
                v.setBackgroundResource(R.drawable.shape_indicator_selector);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w, h);
                v.setLayoutParams(param);
                // The params object is the one already set on the view, so changing its margins
                // before addView still takes effect.
                param.setMargins(margin, 0, 0, 0);
                v.setSelected(i==0);
                lyt_indicator.addView(v);
            }
            startSlide();
        }
    }

    private Runnable slideShow;
    private void startSlide(){
        // With no pages, nothing is posted and the carousel stays still.
        if(pager_goods.getAdapter()==null || pager_goods.getAdapter().getCount()<=0 ) return;
        // The Runnable is built once and reused, so each repost schedules the same instance.
        if(slideShow==null) {
            slideShow = new Runnable() {
                @Override
                public void run() {
                    // onDestroy nulls lyt_indicator, so the next run returns without reposting,
                    // which ends the chain.
                    if (pager_goods == null || lyt_indicator == null) return;
                    // Within 2 s of a page change it skips the advance but still reposts itself.
                    if(System.currentTimeMillis() - lastPageChangeStamp >= 2 * 1000 && pager_goods.getAdapter()!=null && pager_goods.getAdapter().getCount()>0) {
                        int len = pager_goods.getAdapter().getCount();
                        // Example: with 3 pages and the current page at 2, (2 + 1) % 3 = 0 wraps
                        // back to the first image.
                        int pageIndex = (pager_goods.getCurrentItem()+1)%len;
                        pager_goods.setCurrentItem(pageIndex);
                    }
                    pager_goods.postDelayed(slideShow, 4 * 1000);
                }
            };
        }
        pager_goods.postDelayed(slideShow, 4 * 1000);
    }

    private ItemAdapter mAdapter;
    TextView tv_title;
    TextView tv_servicetips;
    TextView tv_tips;
    TextView tv_sn;

    TextView tv_costprice;
    TextView tv_memberprice;

    ScrollView scrollView1;
    void initView(View v) {

        tv_costprice = (TextView) v.findViewById(R.id.tv_costprice);
        // The market price is drawn struck through, beside the member price.
        tv_costprice.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );
        tv_memberprice = (TextView) v.findViewById(R.id.tv_memberprice);

        tv_title= (TextView) v.findViewById(R.id.tv_title);
        tv_servicetips = (TextView) v.findViewById(R.id.tv_servicetips);
        tv_tips = (TextView) v.findViewById(R.id.tv_tips);
        tv_sn = (TextView) v.findViewById(R.id.tv_sn);
        if(item!=null)
            updateView(item);
    }

    private List<GalleryBean> gallery;
    private List<ImageView> imgViews;
    private GalleryAdapter adAdapter;
    /**
     * At least one integer digit and exactly two decimals: 12.5 becomes "12.50" and 0.3 becomes
     * "0.30".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    /**
     * Before initView it only keeps the item, which initView then applies. A null or empty gallery
     * leaves the previous images and dots in place.
     */
    public void updateView(ItemBean mItem){
        item = mItem;
        if (tv_title == null) return;
        tv_title.setText(item.goods_name);
        tv_tips.setText(item.goods_tips);

        tv_servicetips.setText(item.serviceTip);


        // The shop price is shown as the member price and the market price as the crossed-out cost
        // price, each with a "¥" prefix.
        tv_memberprice.setText("¥" + df.format(item.shop_price));
        tv_costprice.setText("¥" + df.format(item.market_price));
        tv_sn.setText(item.goods_sn);
        //轮播
        if (item.gallery != null && item.gallery.length > 0) {
            // Each image string is wrapped in a GalleryBean, and this list is what GalleryAdapter
            // counts and reads.
            gallery = new ArrayList<GalleryBean>();
            for (int i = 0; i < item.gallery.length; i++) {
                GalleryBean bean = new GalleryBean();
                bean.image = item.gallery[i];
                gallery.add(bean);
            }
            // Cached pages stay in the pager, so they take the new gallery's images.
            for (int i = 0; imgViews != null && i < imgViews.size() && i < gallery.size(); i++)
                ImageLoader.getInstance().displayImage(gallery.get(i).image, imgViews.get(i), ImageLoadUtils.imageOptions);
            if (adAdapter != null) {
                // The adapter is refreshed before the dots are rebuilt, so createIndicator sees
                // the new page count.
                adAdapter.notifyDataSetChanged();
                createIndicator(adAdapter.getCount());
            }
        }
    }

    private class TouchListenerImpl implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP: // 手抬起
                    int scrollY = view.getScrollY();         //滑动距离
                    int height = view.getHeight();           //控件高度
                    int scrollViewMeasuredHeight = scrollView1.getChildAt(0).getMeasuredHeight();  //实际高度
                    // A release with no scroll offset counts as the top of the info page, which
                    // moves ProductsActivity's pager to page 1.
                    if (scrollY == 0) {
                        if( getActivity()!=null && getActivity() instanceof ProductsActivity) {
                            ProductsActivity act = (ProductsActivity)getActivity();
                            if(act!=null)
                                act.pager_goods.setCurrentItem(1);
                        }
                        System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Nulling this field is what stops the slide Runnable's repost chain.
        lyt_indicator = null;
        super.onDestroy();
    }

    /**
     * ImageViews are kept in imgViews by position, so a page that the pager destroys and then
     * re-instantiates gets the same view back. destroyItem only detaches that view from the
     * container.
     */
    private class GalleryAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return gallery == null ? 0 : gallery.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so identity is the test.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The view list is created lazily on the first page request, and it grows only as far
            // as the highest position requested.
            if (imgViews == null) {
                imgViews = new ArrayList<>();
            }
            if (imgViews.size() <= position) {
                for (int i = imgViews.size(); i <= position; i++) {
                    ImageView img = new ImageView(getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    img.setLayoutParams(params);
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgViews.add(img);

                    GalleryBean bean = gallery.get(position);
                    ImageLoader.getInstance().displayImage(bean.image, img, ImageLoadUtils.imageOptions);
                    img.setTag(Integer.valueOf(position));
                    img.setOnClickListener(onAdClick);
                }
            }
            // The cached view is attached and returned as the page key.
            View img = imgViews.get(position);
            container.addView(img);
            return img;
        }

        private View.OnClickListener onAdClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }




    private TimeCount time;

    /**
     * Advances the carousel on each tick with the same 2 s guard as the slide Runnable. onFinish
     * restarts the timer held in the time field, so it loops only while that field holds this
     * timer.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            time.start();
        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (System.currentTimeMillis() - lastPageChangeStamp < 2 * 1000) return;
            if(pager_goods.getAdapter()!=null && pager_goods.getAdapter().getCount()>0) {
                int len = pager_goods.getAdapter().getCount();
                // Example: with 4 pages and the current page at 3, (3 + 1) % 4 = 0.
                int pageIndex = (pager_goods.getCurrentItem()+1)%len;
                pager_goods.setCurrentItem(pageIndex);

            }
        }
    }
}
