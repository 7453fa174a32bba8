/*
 * Lets the user pick one SKU variant of a product and hands it back to the caller. All data
 * arrives as JSON in intent extras, and Gson parses it in onCreate. With sku_level 1, rl_panel3
 * lists the SKUs directly; any other value lists options in rl_panel3, and tapping one fills
 * rl_panel4 with its child SKUs. Every SKU tap goes through changeSku, which replaces select_suk,
 * rewrites the price and name text and recolours the backgrounds. The confirm button returns the
 * chosen SKU with RESULT_OK, or opens the login screen when no user is signed in.
 */
package com.hh.welfares;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.SkuChildBean;
import com.hh.welfares.beans.SkuOptionsBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.hh.welfares.widget.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.request.RequestCompleteEvent;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity listens only for the close icon and the confirm button; SKU and option rows get
 * their own anonymous listeners.
 */
public class ProductSkuActivity extends Activity implements View.OnClickListener {

    ImageView img_close;
    ImageView img_image;
    FlowLayout rl_panel3;
    FlowLayout rl_panel4;

    /**
     * tv_level1name shows the sku_name extra; the other three texts are refreshed from select_suk
     * by bindInfo.
     */
    TextView tv_price, tv_oldprice, tv_pcode, tv_level1name, tv_joincart;

    private String sku_childs = null;
    private String sku_options = null;
    private String sku_selected = null;
    private String goods_image = null;
    private int sku_level = 0;
    private String sku_name = null;

    private List<SkuChildBean> childs = null;
    private List<SkuOptionsBean> options = null;
    /**
     * The currently chosen SKU; bindInfo and every highlight check dereference it, so the
     * sku_selected extra must parse to a non-null bean.
     */
    private SkuChildBean select_suk = null;
    /**
     * Starts at 0, so no option is highlighted initially unless one has id 0; it changes only when
     * an option with children is tapped.
     */
    private long selected_optionid = 0;

    boolean isBuy = false;

    /**
     * Formats with two decimals, e.g. 12.5 becomes "12.50" and 0 becomes "0.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_product_select_attribute);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Gson gson = new Gson();
        Intent it = getIntent();
        // Missing extra keeps 0, which like any value other than 1 selects option mode.
        sku_level = it.getIntExtra("sku_level", sku_level);
        sku_name = it.getStringExtra("sku_name");
        sku_selected = it.getStringExtra("sku_selected");
        goods_image = it.getStringExtra("goods_image");
        isBuy = it.getBooleanExtra("isBuy", isBuy);
        select_suk = gson.fromJson(sku_selected, SkuChildBean.class);
        // Only the list for the chosen mode is parsed; the other stays null, and each build and
        // change path reads only its own.
        if (sku_level == 1) {
            sku_childs = it.getStringExtra("sku_childs");
            childs = gson.fromJson(sku_childs, new TypeToken<List<SkuChildBean>>() {
            }.getType());
        } else {
            sku_options = it.getStringExtra("sku_options");
            options = gson.fromJson(sku_options, new TypeToken<List<SkuOptionsBean>>() {
            }.getType());
        }
        // initView must run first because bindData writes into the views it looks up.
        initView();
        bindData();
    }

    void initView() {
        img_close = (ImageView) findViewById(R.id.img_close);
        img_image = (ImageView) findViewById(R.id.img_image);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_oldprice = (TextView) findViewById(R.id.tv_oldprice);
        // Strikes through the old price.
        tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_pcode = (TextView) findViewById(R.id.tv_pcode);
        tv_level1name = (TextView) findViewById(R.id.tv_level1name);
        tv_joincart = (TextView) findViewById(R.id.tv_joincart);

        rl_panel3 = (FlowLayout) findViewById(R.id.rl_panel3);
        rl_panel4 = (FlowLayout) findViewById(R.id.rl_panel4);

        img_close.setOnClickListener(this);
        tv_joincart.setOnClickListener(this);
    }

    void bindData() {
        bindInfo();
        tv_level1name.setText(sku_name);
        // Only the label differs; both cases run returnValue with the same result.
        if (isBuy) {
            tv_joincart.setText("立即购买");
        } else {
            tv_joincart.setText("加入购物车");
        }
        if (goods_image != null) {
            ImageLoader.getInstance().displayImage(goods_image, img_image, ImageLoadUtils.imageOptions);
        }
        if (sku_level == 1) {
            buildLevel1();
        } else {
            buildOption();
        }
    }

    void bindInfo() {
        // Prices are prefixed with the yen/yuan sign.
        tv_price.setText("\u00a5" + df.format(select_suk.shop_price));
        tv_oldprice.setText("\u00a5" + df.format(select_suk.market_price));
        tv_pcode.setText(select_suk.name);
    }

    /**
     * Each row's TextView is tagged with its bean, and changeSku later finds it again with
     * findViewWithTag.
     */
    void buildLevel1() {
        View v;
        TextView tv;
        SkuChildBean item;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < childs.size(); i++) {
            item = childs.get(i);
            v = inflater.inflate(R.layout.layout_sku_item, null);
            tv = (TextView) v.findViewById(R.id.tv_name);
            tv.setText(item.name);
            tv.setTag(item);

            // The row whose sku_id equals the current SKU's starts with the selected background.
            if (select_suk.sku_id == item.sku_id) {
                tv.setBackgroundResource(R.drawable.shape_sku_item_bg_selected);
            } else {
                tv.setBackgroundResource(R.drawable.shape_sku_item_bg);
            }
            rl_panel3.addView(v);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSku((SkuChildBean) v.getTag());
                }
            });
        }
    }


    /**
     * The first loop assumes child i of rl_panel3 holds options[i], which buildOption's in-order
     * adds keep. It also moves the highlight to selected_optionid. The parameter shadows the field
     * childs.
     */
    void buildLevel2(List<SkuChildBean> childs) {
        View v;
        TextView tv;
        SkuChildBean item;
        for (int i = 0; i < options.size(); i++) {
            v = rl_panel3.getChildAt(i);
            // The search runs from each row's inflated root and finds the TextView tagged with
            // that option.
            tv = (TextView) v.findViewWithTag(options.get(i));
            if (options.get(i).id == selected_optionid) {
                tv.setBackgroundResource(R.drawable.shape_sku_item_bg_selected);
            } else {
                tv.setBackgroundResource(R.drawable.shape_sku_item_bg);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Cleared first so tapping another option replaces the SKU rows instead of stacking them.
        rl_panel4.removeAllViews();
        for (int i = 0; i < childs.size(); i++) {
            item = childs.get(i);
            v = inflater.inflate(R.layout.layout_sku_item, null);
            tv = (TextView) v.findViewById(R.id.tv_name);
            tv.setText(item.name);
            tv.setTag(item);

            if (select_suk.sku_id == item.sku_id) {
                tv.setBackgroundResource(R.drawable.shape_sku_item_bg_selected);
            } else {
                tv.setBackgroundResource(R.drawable.shape_sku_item_bg);
            }
            rl_panel4.addView(v);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeSku((SkuChildBean) v.getTag());
                }
            });
        }
    }

    void buildOption() {
        View v;
        TextView tv;
        SkuOptionsBean item;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Appends to rl_panel3 without clearing it. Tapping an option with children selects it and
        // rebuilds rl_panel4, while a childless option changes nothing, so rl_panel4 always holds
        // the children of selected_optionid.
        for (int i = 0; i < options.size(); i++) {
            item = options.get(i);
            v = inflater.inflate(R.layout.layout_sku_item, null);
            tv = (TextView) v.findViewById(R.id.tv_name);
            tv.setText(item.name);
            tv.setTag(item);

            if (selected_optionid == item.id) {
                tv.setBackgroundResource(R.drawable.shape_sku_item_bg_selected);
            } else {
                tv.setBackgroundResource(R.drawable.shape_sku_item_bg);
            }
            rl_panel3.addView(v);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkuOptionsBean option = (SkuOptionsBean) v.getTag();
                    if (option != null) {
                        if (option.child != null && option.child.size() > 0) {
                            selected_optionid = option.id;
                            buildLevel2(option.child);
                        }
                    }
                }
            });
        }
    }

    /**
     * Both branches update select_suk and the texts, then recolour by index, relying on panel
     * children being in list order.
     */
    void changeSku(SkuChildBean item) {
        if (sku_level == 1) {
            select_suk = item;
            bindInfo();
            View v;
            TextView tv;
            for (int i = 0; i < rl_panel3.getChildCount(); i++) {
                v = rl_panel3.getChildAt(i);
                // Child i of rl_panel3 is the row built from childs[i] in buildLevel1.
                tv = (TextView) v.findViewWithTag(childs.get(i));
                if (select_suk.sku_id == childs.get(i).sku_id) {
                    tv.setBackgroundResource(R.drawable.shape_sku_item_bg_selected);
                } else {
                    tv.setBackgroundResource(R.drawable.shape_sku_item_bg);
                }
            }
        } else {
            select_suk = item;
            bindInfo();
            View v;
            TextView tv;
            for (int j = 0; j < options.size(); j++) {
                // The id test inside the loop condition lets only the selected option iterate. For
                // options with ids 7 and 9 and 9 selected with three children, j=0 runs zero times
                // and j=1 runs three. rl_panel4 then holds exactly that option's children.
                for (int i = 0; options.get(j).id == selected_optionid && i < rl_panel4.getChildCount(); i++) {
                    v = rl_panel4.getChildAt(i);
                    tv = (TextView) v.findViewWithTag(options.get(j).child.get(i));
                    if (select_suk.sku_id == options.get(j).child.get(i).sku_id) {
                        tv.setBackgroundResource(R.drawable.shape_sku_item_bg_selected);
                    } else {
                        tv.setBackgroundResource(R.drawable.shape_sku_item_bg);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Object obj) {
        if (obj instanceof RequestCompleteEvent) {
            RequestCompleteEvent event = (RequestCompleteEvent) obj;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.tv_joincart:
                returnValue();
                break;
        }
    }

    void returnValue() {
        // Without a signed-in user this only opens login and leaves this screen open with no
        // result set.
        if (ShopApp.getInstance().getCurrentUser() == null) {
            Intent it = new Intent(ShopApp.getInstance(), LoginByAccountActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } else {
            Intent it = new Intent();
            it.putExtra("sku_id", select_suk.sku_id);
            Gson gson = new Gson();
            // The full bean is serialised back into sku_selected so the caller receives the same
            // JSON shape it passed in, alongside the bare sku_id.
            sku_selected = gson.toJson(select_suk);
            it.putExtra("sku_selected", sku_selected);
            this.setResult(RESULT_OK, it);
            finish();
        }
    }
}
