/*
 * Inflates its layout into itself in the XML constructor and wires the back image; the title is
 * set later through setTitle.
 */
package com.hh.welfares.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hh.welfares.R;

/**
 * Title bar: a back button and the title text. The back button reports id 0 to the callback.
 */
public class TitleView extends LinearLayout {

    private TextView tv_title = null;

    private Callback mCallback = null;

    /**
     * This is the only constructor, so the view is built from XML layouts.
     */
    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.layout_title_view, this, true);

        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback set, the click does nothing; the view never finishes an
                // activity by itself.
                if (mCallback != null) {
                    mCallback.onBtnClick(0);
                }
            }
        });
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void onBtnClick(int id);
    }
}
