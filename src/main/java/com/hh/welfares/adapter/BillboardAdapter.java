/*
 * Lays out a billboard data object as one flat RecyclerView list: an optional top gallery pager,
 * then for each channel an optional title row, its ad banners and its goods cards. getItemCount,
 * getItemViewType and onBindViewHolder each walk the same blocks in the same order, so a position
 * maps to the same kind of row and the same bean in all three. BillboardColSpanLookup reuses
 * getItemViewType to give every row except goods the full grid width. Shared click listeners read
 * the bound bean or id back from the clicked view's tag and open the matching screen.
 */
package com.hh.welfares.adapter;

import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hh.welfares.ProductsActivity;
import com.hh.welfares.R;
import com.hh.welfares.SearchResultActivity;
import com.hh.welfares.beans.BulletBean;
import com.hh.welfares.beans.ChannelBean;
import com.hh.welfares.beans.GalleryBean;
import com.hh.welfares.beans.ItemBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.hh.welfares.utils.ShopLinkParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.utils.DimensionUtils;
import com.dorlaria.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * 榜单表适配器
 */
public class BillboardAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes from getItemViewType, used by onCreateViewHolder to build the holder and by
     * BillboardColSpanLookup to pick a span width.
     */
    public static final int VIEW_TYPE_GALLERY_PAGER = 1;
    public static final int VIEW_TYPE_CHANNEL_HEADER = 2;
    public static final int VIEW_TYPE_CHANNEL_GOODS = 3;
    public static final int VIEW_TYPE_CHANNEL_AD = 4;

    private LayoutInflater mInflater;
    private BulletBean billboard;
    private PagerAdapter pgAdapter;

    /**
     * Layout resources that onCreateViewHolder inflates for each view type; a setter change
     * reaches only holders created after it.
     */
    private int pagerLayout = R.layout.holder_item_pager;

    private int headerLayout = R.layout.holder_item_product_group_title;

    private int goodsLayout = R.layout.holder_item_product_info;

    private int adLayout = R.layout.holder_billboard_ad;

    /**
     * One title gradient per colour pair; onBindHeader picks titleColors[channel index % 4], so
     * channel 5 gets the second one.
     */
    private Shader[] titleColors;

    /**
     * Prices always get two decimals and at least one integer digit: 0.5 shows as 0.50, 129 as
     * 129.00.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    public PagerAdapter getPgAdapter() {
        return pgAdapter;
    }

    public void setPgAdapter(PagerAdapter pgAdapter) {
        this.pgAdapter = pgAdapter;
    }

    /**
     * Builds the four title gradients once, from resources reached through the inflater's context.
     */
    public BillboardAdapter(LayoutInflater inflater) {
        this.mInflater = inflater;
        this.titleColors = new Shader[4];
        int fromColor = 0xFFFF1F40;
        int toColor = 0xFFFF5402;
        // Each gradient blends its colour pair from (0,0) to a point whose y is the title font
        // size in pixels, and CLAMP repeats the end colour past that point; here the x end is 53dp
        // converted to pixels.
        this.titleColors[0] = new LinearGradient(0, 0, DimensionUtils.dip2Pixel(this.mInflater.getContext(), 53), this.mInflater.getContext().getResources()
                .getDimensionPixelSize(R.dimen.product_group_title_font_size),
                new int[]{fromColor,toColor},
                new float[]{0.0F,1.0F}, Shader.TileMode.CLAMP);

        fromColor = 0xFF7352A5;
        toColor=0xFF2A4FBE;
        // Same shape as the first gradient, with an x end of 53 taken directly as pixels.
        this.titleColors[1] = new LinearGradient(0, 0, 53, this.mInflater.getContext().getResources()
                .getDimensionPixelSize(R.dimen.product_group_title_font_size),
                new int[]{fromColor,toColor},
                new float[]{0.0F,1.0F}, Shader.TileMode.CLAMP);

        fromColor = 0xFF007BFF;
        toColor=0xFF02BBEA;
        this.titleColors[2] = new LinearGradient(0, 0, 53, this.mInflater.getContext().getResources()
                .getDimensionPixelSize(R.dimen.product_group_title_font_size),
                new int[]{fromColor,toColor},
                new float[]{0.0F,1.0F}, Shader.TileMode.CLAMP);

        fromColor = 0xFF6A21FD;
        toColor=0xFFE947DD;
        this.titleColors[3] = new LinearGradient(0, 0, 53, this.mInflater.getContext().getResources()
                .getDimensionPixelSize(R.dimen.product_group_title_font_size),
                new int[]{fromColor,toColor},
                new float[]{0.0F,1.0F}, Shader.TileMode.CLAMP);
    }

    public BulletBean getBillboard() {
        return billboard;
    }

    /**
     * Stores the data without notifying the RecyclerView, so a caller that swaps it after display
     * has to trigger the refresh itself.
     */
    public void setBillboard(BulletBean billboard) {
        this.billboard = billboard;
    }

    public int getPagerLayout() {
        return pagerLayout;
    }

    public void setPagerLayout(int pagerLayout) {
        this.pagerLayout = pagerLayout;
    }

    public int getHeaderLayout() {
        return headerLayout;
    }

    public void setHeaderLayout(int headerLayout) {
        this.headerLayout = headerLayout;
    }

    public int getGoodsLayout() {
        return goodsLayout;
    }

    public void setGoodsLayout(int goodsLayout) {
        this.goodsLayout = goodsLayout;
    }

    public int getAdLayout() {
        return adLayout;
    }

    public void setAdLayout(int adLayout) {
        this.adLayout = adLayout;
    }

    /**
     * Counts one pager row if the top gallery is non-empty, then for each channel one title row
     * only when there are two or more channels, plus one row per ad and per goods item. Example: a
     * top gallery and two channels holding 1 ad with 3 goods and 0 ads with 2 goods give 1 +
     * (1+1+3) + (1+0+2) = 9.
     */
    @Override
    public int getItemCount() {
        // Stays 0 while billboard is null, so RecyclerView asks the other methods, which read
        // billboard without a null check, for no position then.
        int result = 0;
        if (billboard != null) {
            if (billboard.gallery != null && billboard.gallery.size() > 0)
                result += 1;
            if (billboard.bullet != null) {
                int len = billboard.bullet.size();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        if (billboard.bullet.size() > 1)
                            result += 1;
                        ChannelBean b = billboard.bullet.get(i);
                        if (b.gallery != null)
                            result += b.gallery.size();
                        if (b.goodses != null)
                            result += b.goodses.size();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Walks the rows in the same order as getItemCount, advancing pos past each block until
     * position falls inside one. With the example from getItemCount: 0 is the pager, 1 the first
     * title, 2 its ad, 3 to 5 its goods, 6 the second title and 7 to 8 its goods.
     */
    @Override
    public int getItemViewType(int position) {
        int result = 0;
        int pos = 0;
        if ((billboard.gallery != null && billboard.gallery.size() > 0)
                && position == pos) {
            return VIEW_TYPE_GALLERY_PAGER;
        } else {
            if (billboard.gallery != null && billboard.gallery.size() > 0)
                pos += 1;
            if (billboard.bullet != null) {
                int len = billboard.bullet.size();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        if (billboard.bullet.size() > 1) {
                            if (pos == position) {
                                return VIEW_TYPE_CHANNEL_HEADER;
                            }
                            pos += 1;
                        }
                        ChannelBean b = billboard.bullet.get(i);
                        if (b.gallery != null && b.gallery.size() > 0) {
                            // Any position below pos has already returned, so this test means pos
                            // <= position < pos + size.
                            if (pos == position
                                    || b.gallery.size() + pos > position) {
                                return VIEW_TYPE_CHANNEL_AD;
                            }
                            pos += b.gallery.size();
                        }
                        if (b.goodses != null && b.goodses.size() > 0) {
                            if (pos == position
                                    || b.goodses.size() + pos > position) {
                                return VIEW_TYPE_CHANNEL_GOODS;
                            }
                            pos += b.goodses.size();
                        }
                    }
                }
            }
            // Reached only for positions past every block; the base adapter gives 0 there, which
            // matches none of the type codes above.
            result = super.getItemViewType(position);
        }
        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Maps each type code to its holder class and configurable layout; any other code yields
        // null.
        return viewType == VIEW_TYPE_GALLERY_PAGER ? new PagerHolder(
                mInflater.inflate(pagerLayout, parent, false))
                : viewType == VIEW_TYPE_CHANNEL_HEADER ? new HeaderHolder(
                mInflater.inflate(headerLayout, parent, false))
                : viewType == VIEW_TYPE_CHANNEL_GOODS ? new DescHolder(
                mInflater.inflate(goodsLayout, parent, false))
                : viewType == VIEW_TYPE_CHANNEL_AD ? new ADHolder(
                mInflater.inflate(adLayout, parent, false)) : null;
    }

    /**
     * Turns position into innerPos, an offset cut down by each block it passes, and binds from the
     * block it lands in; this walk and its title rule must stay in step with getItemViewType,
     * because the holder is cast to the class that method chose.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
                                 int position) {
        int innerPos = position;
        if ((billboard.gallery != null && billboard.gallery.size() > 0)
                && position == 0) {
            onBindGallery((PagerHolder) holder);
        } else {
            if (billboard.gallery != null && billboard.gallery.size() > 0)
                innerPos -= 1;
            if (billboard.bullet != null) {
                final int len = billboard.bullet.size();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // Title rows exist only when there are at least two channels, matching
                        // getItemCount.
                        if (billboard.bullet.size() > 1) {
                            if (innerPos == 0) {
                                // The channel index i is passed so the title colour cycles by
                                // channel.
                                onBindHeader((HeaderHolder) holder,
                                        billboard.bullet.get(i), i);
                                return;
                            } else
                                innerPos -= 1;
                        }
                        ChannelBean b = billboard.bullet.get(i);
                        if (b.gallery != null && b.gallery.size() > 0) {
                            if (innerPos < b.gallery.size()) {
                                onBindAd((ADHolder) holder,
                                        b.gallery.get(innerPos));
                                return;
                            }
                            innerPos -= b.gallery.size();
                        }
                        if (b.goodses != null && b.goodses.size() > 0) {
                            if (innerPos < b.goodses.size()) {
                                onBindGoods((DescHolder) holder,
                                        b.goodses.get(innerPos));
                                return;
                            }
                            innerPos -= b.goodses.size();
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the channel title in its cycling gradient and, only when the channel has
     * more-parameters, a visible more control tagged with the channel for onMoreClick.
     */
    private void onBindHeader(final HeaderHolder holder, ChannelBean channel, int position) {
        holder.titleView.setText(channel.tagName);
        if (channel.moreparam != null && channel.moreparam.size() > 0) {
            holder.openView.setTag(channel);
            holder.openView.setVisibility(View.VISIBLE);
            holder.openView.setOnClickListener(onMoreClick);
        } else
            holder.openView.setVisibility(View.GONE);
        // Setting the shader on every bind replaces the gradient left by whichever channel this
        // recycled holder showed before.
        holder.titleView.getPaint().setShader(
                titleColors[position % 4]);
    }

    /**
     * Loads the banner image, hides the caption strip when the title is null or empty, and tags
     * the image with the bean so onAdClick can find it.
     */
    private void onBindAd(ADHolder holder, GalleryBean galley) {
        ImageLoader.getInstance().displayImage(galley.image,
                holder.img_ad, ImageLoadUtils.imageOptions);
        if (StringUtils.isNullOrEmpty(galley.title)) {
            holder.lyt_ad_title.setVisibility(View.GONE);
        } else {
            holder.lyt_ad_title.setVisibility(View.VISIBLE);
            holder.txt_ad_title.setText(galley.title);
        }
        holder.img_ad.setTag(galley);
        holder.img_ad.setOnClickListener(onAdClick);
    }

    /**
     * Fills a goods card; the click listener goes on only when the item has an image, while the
     * tag is always set to the goods id that onItemClick reads back as a Long.
     */
    private void onBindGoods(final DescHolder holder, ItemBean item) {
        holder.descView.setText(item.goods_name+"            ");
        holder.txt_new_price.setText("￥" + df.format(item.shop_price));
        holder.txt_old_price.setText("￥" + df.format(item.market_price));
        holder.txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (!StringUtils.isNullOrEmpty(item.goods_image)) {
            ImageLoader.getInstance().displayImage(item.goods_image,
                    holder.img_item, ImageLoadUtils.imageOptions);
            holder.itemView.setOnClickListener(onItemClick);
        }
        holder.itemView.setTag(item.goods_id);
    }

    private void onBindGallery(final PagerHolder holder) {
        holder.setAdapter(pgAdapter);
    }

    /**
     * Opens the search results screen with every key and value of the channel's moreparam map
     * copied in as string extras.
     */
    private View.OnClickListener onMoreClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {//提交数据给搜索页面
            ChannelBean channelBean=(ChannelBean) v.getTag();
            Intent it = new Intent();
            it.setClass(v.getContext(), SearchResultActivity.class);
            if(channelBean.moreparam!=null){
                Iterator<Map.Entry<String, String>> iter=channelBean.moreparam.entrySet().iterator();
                while(iter.hasNext()) {
                    Map.Entry<String, String> entry=iter.next();
                    it.putExtra(entry.getKey().toString(),entry.getValue().toString());
                }
            }
            v.getContext().startActivity(it);
        }
    };

    /**
     * Opens the product screen for the goods id stored as the card's tag.
     */
    private View.OnClickListener onItemClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {//点击图片跳转
            Intent it = new Intent();
            it.setClass(v.getContext(), ProductsActivity.class);
            it.putExtra("goods_id", (Long) v.getTag());
            v.getContext().startActivity(it);
        }
    };

    /**
     * Hands the tagged banner bean and the inflater's context to ShopLinkParser, which opens the
     * banner's target.
     */
    private View.OnClickListener onAdClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {//点击图片跳转
            GalleryBean g=(GalleryBean)v.getTag();
            ShopLinkParser.toActivity(g,
                    mInflater.getContext(),false);
        }
    };

    /**
     * 榜单页面的子项内容的列伸体宽度，如广告类型，列伸展宽度为整行宽度，
     * 而内容类型列伸展宽度为一列的宽度
     *
     */
    public static class BillboardColSpanLookup extends GridLayoutManager.SpanSizeLookup {

        /**
         * The adapter whose getItemViewType decides each span, and the layout manager whose span
         * count is the full row width.
         */
        protected BillboardAdapter adapter;
        protected GridLayoutManager layoutManager = null;

        public BillboardColSpanLookup(BillboardAdapter adapter,
                                      GridLayoutManager layoutManager) {
            super();
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        /**
         * Pager, title and ad rows span the full row; goods rows span one column, so with a span
         * count of 2 the goods sit two per row.
         */
        @Override
        public int getSpanSize(int position) {
            int viewType = adapter.getItemViewType(position);
            int result = 1;
            if (viewType == VIEW_TYPE_CHANNEL_AD)
                result = layoutManager.getSpanCount();
            else if (viewType == VIEW_TYPE_CHANNEL_HEADER)
                result = layoutManager.getSpanCount();
            else if (viewType == VIEW_TYPE_GALLERY_PAGER)
                result = layoutManager.getSpanCount();
            return result;
        }

    }
}
