/*
 * Shows a goods item's detail page in a ProgressWebView, loaded from a URL built from goods_id.
 * Links stay inside the same WebView. When a touch is released at the top of the page or at the
 * bottom, and the host is a ProductsActivity, its pager is moved to page 0 or page 2.
 */
package com.hh.welfares;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hh.welfares.widget.ProgressWebView;

public class GoodsDetailFragment  extends GoodsFragment {
    ProgressWebView webview = null;
    long goods_id;
    /**
     * A fragment recreated by the system goes through this constructor, and onCreateView then
     * takes goods_id from the restored arguments.
     */
    public GoodsDetailFragment(){
    }
    // goods_id goes in the arguments too, so a fragment recreated after a rotation keeps it.
    public GoodsDetailFragment(long mGoods_id){
        goods_id = mGoods_id;
        setArguments(new Bundle());
        getArguments().putLong("goods_id", mGoods_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Takes goods_id from the arguments rather than the field, since after recreation only the
        // arguments survive.
        goods_id = getArguments().getLong("goods_id");
        // For goods_id 42, the URL ends in "productdetail/42.html".
        String url = "http://m.goodsmall.example/productdetail/"+goods_id+".html";
        View view = inflater.inflate(R.layout.fragment_goods_detail, null);
        webview = (ProgressWebView)view.findViewById(R.id.webView_content);

        webview.setOnTouchListener(new TouchListenerImpl() );

        // JavaScript is enabled before loadUrl, so the first page load already runs its scripts.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
        // Returning true after loading the URL in the same view tells the WebView that the host
        // handled the navigation, so links never leave this fragment.
        webview.setWebViewClient(new WebViewClient() {
            //重写WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//使用当前WebView加载新的方式。
                return true;
            }
        });
        return view;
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
                    int scrollViewMeasuredHeight = webview.getChildAt(0).getMeasuredHeight();  //实际高度
                    // A scroll offset of zero on release counts as the top.
                    if (scrollY == 0) {
                        // The instanceof test is also false for null, so in any host other than
                        // ProductsActivity the release does nothing.
                        if( getActivity()!=null && getActivity() instanceof ProductsActivity) {
                            ProductsActivity act = (ProductsActivity)getActivity();
                            if(act!=null)
                                act.pager_goods.setCurrentItem(0);
                        }
                        System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);
                    }
                    // At the bottom the scaled content height and height + scrollY differ by under a pixel.
                    if (Math.abs(webview.getContentHeight() * webview.getScale() - (webview.getHeight() + webview.getScrollY())) <= 1){
                        // Example: a content height of 1000 at scale 2.0 gives 2000. A height of
                        // 800 plus scrollY 1200 also gives 2000, so the difference is 0 and the
                        // pager moves to page 2.
                        if( getActivity()!=null && getActivity() instanceof ProductsActivity) {
                            ProductsActivity act = (ProductsActivity)getActivity();
                            if(act!=null)
                                act.pager_goods.setCurrentItem(2);
                        }
                        System.out.println("滑动到了底部 scrollY="+scrollY);
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the WebView, so scrolling and link taps still
            // work.
            return false;
        }
    }
}
