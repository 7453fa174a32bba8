/*
 * Holds the title TextView of a category section header, looked up once so that CategoryAdapter
 * can bind its name, id tag and click listener.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hh.welfares.R;

public class CategoryTitleHolder extends RecyclerView.ViewHolder {
	public TextView txtTitle;
	public CategoryTitleHolder(View itemView) {
		super(itemView);
		initView();
	}
	
	private void initView(){
		txtTitle = (TextView) itemView.findViewById(R.id.txt_title);
	}

}
