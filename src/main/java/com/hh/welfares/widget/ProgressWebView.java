/*
 * Adds a progress bar as a child of the WebView and drives it from a WebChromeClient set in the
 * constructor. A later setWebChromeClient call replaces that client, and the bar then stops
 * updating.
 */
package com.hh.welfares.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView whose first child is a thin horizontal progress bar along its top edge. The bar follows
 * the page's loading progress and hides once the page is fully loaded.
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Converts 3dp to pixels, truncated: density 2.0 gives 6 and density 1.5 gives 4.
        int height = (int) (3 * context.getResources().getDisplayMetrics().density);
        // WebView's inherited absolute LayoutParams: full width, that height, placed at x 0 and y
        // 0.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        // Matches newProgress, which runs from 0 to 100.
        progressBar.setMax(100);
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
}
