/*
 * Builds a toolbar with a back button that finishes the activity, then adds a new CartFragment
 * into lyt_cart_content on first creation only.
 */
package com.hh.welfares;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Stand-alone cart screen opened from the product page. It hosts the same CartFragment that the
 * main cart tab shows, under a toolbar with a back button.
 */
public class CartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first, since the toolbar and the container lyt_cart_content live in
        // activity_cart.
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("购物车");
        toolbar.setNavigationIcon(R.drawable.ic_back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After a recreation the FragmentManager restores the fragment by itself.
        if (savedInstanceState == null) {
            // Without this check, a recreated activity would hold two CartFragment instances
            // stacked in the container.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lyt_cart_content, new CartFragment())
                    .commit();
        }
    }
}
