/*
 * Holds a GridView for a cart footer and installs a FavoriteGridAdapter into it only once, unless
 * the installed adapter is empty.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.hh.welfares.R;

public class MyCartFootHolder extends RecyclerView.ViewHolder {

    private GridView grid;
    private FavoriteGridAdapter favoriteAdapter;
    public MyCartFootHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView(){
        grid=(GridView) itemView.findViewById(R.id.grd_items);
    }

    public FavoriteGridAdapter getFavoriteAdapter() {
        return favoriteAdapter;
    }

    public void setFavoriteAdapter(FavoriteGridAdapter favoriteAdapter) {
        // A later adapter is ignored while the current one has items. An installed argument must
        // be non-null, since notifyDataSetChanged is called on it.
        if(this.favoriteAdapter == null || this.favoriteAdapter.getCount() == 0){
            grid.setAdapter(favoriteAdapter);
            this.favoriteAdapter = favoriteAdapter;
            this.favoriteAdapter.notifyDataSetChanged();
        }
    }
}
