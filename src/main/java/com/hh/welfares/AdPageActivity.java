/*
 * Shows a full-screen advertisement for a GalleryBean passed as JSON in the "data" extra. The
 * activity finishes right away if the extra is missing or parses to null. Otherwise it loads the
 * image, sends a tap on it through ShopLinkParser, and schedules mRunning to close the screen
 * after 5000 ms. The cancel view closes it at any time.
 */
package com.hh.welfares;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.hh.welfares.beans.GalleryBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.hh.welfares.utils.ShopLinkParser;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 广告页
 */
public class AdPageActivity extends Activity {

	public Handler mHandler =  new Handler();

	/**
	 * Only posted once, from onCreate after a valid ad is shown, so the automatic close applies
	 * only when an image was displayed.
	 */
	Runnable mRunning = new Runnable(){
		@Override
		public void run() {
			finish();
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adpage);
        Intent it = getIntent();
        if(it.hasExtra("data")) {
            Gson gson = new Gson();
            // Gson returns null for an empty string, which the null check below turns into an
            // immediate finish.
            final GalleryBean gallery =  gson.fromJson(it.getStringExtra("data"), GalleryBean.class);
            if (gallery != null) {
                ImageView imgAd = (ImageView) findViewById(R.id.imgAd);
                ImageLoader.getInstance().displayImage(gallery.image, imgAd, ImageLoadUtils.imageOptions);
                imgAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
						ShopLinkParser.toActivity(gallery,	AdPageActivity.this,false);
                    }
                });
				mHandler.postDelayed(mRunning, 5000);
            } else {
                this.finish();
            }
        }else{
            this.finish();
        }
        // finish() only schedules the close, so this lookup still runs on the early-finish paths
        // and needs tvCancel in the layout.
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				AdPageActivity.this.finish();
            }
        });
	}


}
