/*
 * Holds the name TextView of a category item row, looked up once from the inflated layout so that
 * CategoryAdapter can bind its text, tag and click listener.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.hh.welfares.R;

public class CategoryNameHolder extends RecyclerView.ViewHolder{
	public TextView txtName;

	public CategoryNameHolder(View itemView) {
		super(itemView);
		initView();
	}
	
	private void initView(){
		txtName = (TextView) itemView.findViewById(R.id.txt_name);
	}
}
