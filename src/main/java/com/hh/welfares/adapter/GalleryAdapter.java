/*
 * Feeds a ViewPager with one full-size image per GalleryBean. The views are built lazily and
 * cached in imgViews, so each position keeps the same ImageView for the adapter's life. Each image
 * carries its index as a tag. A tap reaches onAdClick, which reports the view, the index and the
 * bean to an optional OnCoverClick and then calls doAdClick, an empty hook for subclasses.
 * setGallery swaps the list and repaints the cached views before notifying the pager.
 */
package com.hh.welfares.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hh.welfares.beans.GalleryBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends PagerAdapter{
    private Context context;
    private List<ImageView> imgViews;
    private List<GalleryBean> gallery;

    private View.OnClickListener onAdClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer set in instantiateItem. It indexes the current gallery list,
            // which setGallery may have replaced since the view was built.
            int idx = (int)v.getTag();
            if(onCoverClick != null) {
                onCoverClick.onCoverClick((ImageView) v, idx, gallery.get(idx));
            }
            doAdClick(idx);
        }
    };
    private OnCoverClick onCoverClick;

    public OnCoverClick getOnCoverClick() {
        return onCoverClick;
    }

    public void setOnCoverClick(OnCoverClick onCoverClick) {
        this.onCoverClick = onCoverClick;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<GalleryBean> getGallery() {
        return gallery;
    }

    public void setGallery(List<GalleryBean> gallery) {
        this.gallery = gallery;
        // Cached pages stay in the pager, so they take the new list's images.
        for(int i = 0; imgViews != null && gallery != null && i < imgViews.size() && i < gallery.size(); i++)
            ImageLoader.getInstance().displayImage(gallery.get(i).image, imgViews.get(i), ImageLoadUtils.imageOptions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gallery == null? 0 : gallery.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the ImageViews themselves, so comparing identity is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in imgViews and is reused when the page comes back.
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView img;
        if(imgViews == null)
            imgViews = new ArrayList<>();
        // Creates every missing view up to position, not just the one asked for. For example, an
        // empty cache asked for position 2 builds views 0, 1 and 2 in order, which keeps each list
        // index equal to its page index.
        if(imgViews.size() <= position){
            for(int i = imgViews.size(); i <= position;i++){
                img = new ImageView(context);
                ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                img.setLayoutParams(p);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                imgViews.add(img);
                GalleryBean c = gallery.get(i);
                ImageLoader.getInstance().displayImage(c.image, img, ImageLoadUtils.imageOptions);
                img.setTag(i);
                img.setOnClickListener(onAdClick);
            }
        }
        img = imgViews.get(position);
        // A cached view may still be attached to another container. addView throws for a child
        // that already has a parent, so the view is detached first.
        if(img.getParent() != null){
            ViewGroup parent = (ViewGroup)img.getParent();
            if (parent != null) {
                parent.removeView(img);
            }
        }
        container.addView(img);
        return img;
    }

    public void doAdClick(int index){

    }

    public interface OnCoverClick{
        void onCoverClick(ImageView imgView, int index, GalleryBean galleryBean);
    }
}
