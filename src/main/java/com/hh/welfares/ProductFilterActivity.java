/*
 * Lets the user pick a category and a brand on two pages of a ViewPager and returns both choices
 * to the caller. The fragments list, filled by the inner adapter, holds the category page at index
 * 0 and the brand page at index 1, and the activity reads both pages through it. Turning to the
 * brand page copies the selected category id into it, the category radio button and the pager
 * follow each other, and the toolbar's query button packs both selections into the result and
 * finishes.
 */
package com.hh.welfares;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class ProductFilterActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RadioButton radio_brand;
    private RadioButton radio_category;
    private ViewPager pager_filter;
    private FilterAdapter adapter;

    /**
     * Index 0 is always a CategoryFilterFragment and index 1 a ProductFilterBrand; the casts in
     * onPageSelected and doSearch rely on this order.
     */
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before initViews installs the adapter, whose getItem and
        // instantiateItem add to it.
        if (fragments == null) {
            this.fragments = new ArrayList<>();
        }

        setContentView(R.layout.activity_product_filter);
        this.bindViews();
        this.initViews();
    }

    @Override
    protected void onDestroy() {
        this.fragments.clear();
        super.onDestroy();
    }


    private void bindViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.pager_filter = (ViewPager) findViewById(R.id.pager_filter);
        this.radio_brand = (RadioButton) findViewById(R.id.radio_brand);
        this.radio_category = (RadioButton) findViewById(R.id.radio_category);
    }

    private void closeCurrentPage() {
        this.finish();
    }

    private void initViews() {
        this.setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCurrentPage();
            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
        // setStatusBarColor needs API 21 and only applies with the translucent flag cleared and
        // the system-bar background flag set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.jd_red));
        }
        this.pager_filter.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step with a swipe. Moving to page 1 also hands the
                // current category choice to the brand page, so its brands follow the category
                // picked on page 0; with the pager keeping one neighbouring page by default, both
                // pages exist by then.
                if (position == 0) {
                    radio_category.setChecked(true);
                    radio_brand.setChecked(false);
                } else {
                    radio_category.setChecked(false);
                    radio_brand.setChecked(true);

                    ProductFilterBrand b = (ProductFilterBrand) fragments.get(1);
                    CategoryFilterFragment c = (CategoryFilterFragment) fragments.get(0);

                    b.setCategoryId(c.getSelectedCategoryId());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        adapter = new FilterAdapter(this.getSupportFragmentManager());
        this.pager_filter.setAdapter(adapter);


        this.radio_category.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the category button shows page 0 and unchecking it shows page 1; when
                // onPageSelected sets the button, this asks the pager for the page it is already
                // on.
                if (isChecked) {
                    pager_filter.setCurrentItem(0);
                } else {
                    pager_filter.setCurrentItem(1);
                }
            }
        });

        // The item from the toolbar's own menu gets a custom action view, a text button labelled
        // for querying, whose click runs doSearch.
        this.toolbar.inflateMenu(R.menu.simple_text_done);
        LinearLayout lyt = (LinearLayout) View.inflate(this, R.layout.menu_item_button_layout, null);
        Button button = (Button) lyt.findViewById(R.id.btn_action_item);
        button.setText("查 询");
        button.setBackgroundResource(getResources().getColor(R.color.transparent));
        button.setTextColor(getResources().getColor(R.color.white));

        MenuItem item = this.toolbar.getMenu().findItem(R.id.action_sample_done);
        item.setActionView(lyt);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the same menu resource into the activity's options menu, separately from the
        // copy inflated into the toolbar.
        getMenuInflater().inflate(R.menu.simple_text_done, menu);
        return true;
    }


    private void doSearch() {
        // Indexes 0 and 1 must both be filled by getItem or instantiateItem before this runs.
        ProductFilterBrand b = (ProductFilterBrand) fragments.get(1);
        CategoryFilterFragment c = (CategoryFilterFragment) fragments.get(0);

        Intent it = new Intent();
        // Ids and names are read from the pages as they stand at the moment of the click and
        // returned with RESULT_OK before the screen closes.
        it.putExtra("selectedCategoryId", c.getSelectedCategoryId());
        it.putExtra("selectedCategoryName", c.getSelectedCategoryName());
        it.putExtra("selectedBrandId", b.getSelectedBrandId());
        it.putExtra("selectedBrandName", b.getSelectedBrandName());

        setResult(Activity.RESULT_OK, it);

        this.finish();
    }


    private class FilterAdapter extends FragmentPagerAdapter {
        public FilterAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // create the pages lazily up to the requested position
            for (int i = fragments.size(); i <= position; i++) {
                if (i == 0) {
                    CategoryFilterFragment f = new CategoryFilterFragment();
                    fragments.add(f);
                } else if (i == 1) {
                    ProductFilterBrand f = new ProductFilterBrand();
                    fragments.add(f);
                }
            }
            return ProductFilterActivity.this.fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen gets its pages back from the fragment manager without getItem, so
            // the list takes the page the pager shows in place of a new one.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // Calling getItem first makes sure the list already has an entry at this position, so
            // set cannot go out of range.
            getItem(position);
            fragments.set(position, f);
            return f;
        }

        @Override
        public int getCount() {
            // Exactly two pages, matching the two radio buttons and the two list indexes.
            return 2;
        }
    }
}
