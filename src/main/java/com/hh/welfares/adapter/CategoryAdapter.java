/*
 * Shows a two-level category tree through the SectionedRecyclerViewAdapter hooks: each top-level
 * CategoryBean becomes a section header, and its sub list becomes that section's items. A click on
 * a header or an item records the selected id and name, and a child click also moves the header
 * selection to that child's parent; both kinds of click then notify the OnCategoryClick listener.
 * With maskSelectedElement on, a selection change redraws the list, and binding colors the
 * selected header and item red. setCategories clears all selection state and refreshes.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.beans.CategoryBean;

import java.util.List;

public class CategoryAdapter extends SectionedRecyclerViewAdapter<CategoryTitleHolder, CategoryNameHolder,RecyclerView.ViewHolder> {
	private OnCategoryClick onCategoryClick;
	private List<CategoryBean> categories;
	private String selectedHeaderId;
	private String selectedHeaderName;
	private String selectedItemId;
	private String selectedItemName;
	private boolean maskSelectedElement;
	private LayoutInflater mInflater;
	
	/**
	 * Nothing happens, including selection tracking, while no OnCategoryClick is set. Ids are
	 * compared ignoring case, and choosing a different header clears the item selection. The
	 * listener is still notified when the same header is tapped again.
	 */
	private View.OnClickListener onHeaderClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onCategoryClick != null) {
				TextView txt = (TextView) v;
				String c = v.getTag().toString();
				if(!c.equalsIgnoreCase(selectedHeaderId)){
					selectedHeaderId = v.getTag().toString();
					selectedHeaderName = txt.getText().toString();
					selectedItemId = null;
					selectedItemName = null;
					if (maskSelectedElement) {
						notifyDataSetChanged();
					}
				}

				onCategoryClick.onHeaderSectionClick(
										v.getTag().toString(),
										txt.getText().toString());

			}
		}
	};

	/**
	 * A new item selection also moves the header selection to the section containing that item,
	 * through changeSelectedHeaderByChild.
	 */
	private View.OnClickListener onItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onCategoryClick != null) {
				TextView txt = (TextView) v;
				String c = v.getTag().toString();
				if(!c.equalsIgnoreCase(selectedItemId)){
					selectedItemId = v.getTag().toString();
					selectedItemName = txt.getText().toString();
					changeSelectedHeaderByChild();
					if(maskSelectedElement){
						notifyDataSetChanged();	
					}
				}
				onCategoryClick.onItemClick(v.getTag().toString(),
						txt.getText().toString());
			}
		}
	};

	public OnCategoryClick getOnCategoryClick() {
		return onCategoryClick;
	}

	public void setOnCategoryClick(OnCategoryClick onCategoryClick) {
		this.onCategoryClick = onCategoryClick;
	}

	public CategoryAdapter(LayoutInflater inflater) {
		super();
		mInflater = inflater;
	}

	public String getSelectedHeaderId() {
		return selectedHeaderId;
	}

	public String getSelectedHeaderName() {
		return selectedHeaderName;
	}

	public String getSelectedItemId() {
		return selectedItemId;
	}

	public String getSelectedItemName() {
		return selectedItemName;
	}
	
	/**
	 * Scans every section's sub list and keeps the first parent whose child id matches
	 * selectedItemId. If no child matches, the header selection stays unchanged.
	 */
	private void changeSelectedHeaderByChild(){
		int len = categories.size();
		for (int i = 0; i < len; i++) {
			CategoryBean b = categories.get(i);
			int subCount = b.sub == null ? 0 : b.sub.size();
			for(int j = 0; j < subCount; j++){
				CategoryBean cb = b.sub.get(j);
				if(cb.id.equalsIgnoreCase(selectedItemId)){
					this.selectedHeaderId = b.id;
					this.selectedHeaderName = b.name;
					return;
				}
			}
		}
	}

	public boolean isMaskSelectedElement() {
		return maskSelectedElement;
	}

	/**
	 * Affects only later binds and clicks, and does not redraw by itself.
	 */
	public void setMaskSelectedElement(boolean maskSelectedElement) {
		this.maskSelectedElement = maskSelectedElement;
	}

	public List<CategoryBean> getCategories() {
		return categories;
	}

	/**
	 * Resets every selected id and name, so any selection that belonged to the old list does not
	 * carry over.
	 */
	public void setCategories(List<CategoryBean> categories) {
		this.categories = categories;
		this.selectedHeaderId = null;
		this.selectedHeaderName = null;
		this.selectedItemId = null;
		this.selectedItemName = null;
		notifyDataSetChanged();
	}
	
	
	@Override
	protected int getSectionCount() {
		return categories == null ? 0 : categories.size();
	}

	/**
	 * A null sub list yields an empty section.
	 */
	@Override
	protected int getItemCountForSection(int section) {
		CategoryBean c = categories.get(section);
		return c.sub == null ? 0 : c.sub.size();
	}

	/**
	 * No section has a footer, so the footer create and bind hooks below do nothing.
	 */
	@Override
	protected boolean hasFooterInSection(int section) {
		return false;
	}
	
	
	@Override
	protected CategoryTitleHolder onCreateSectionHeaderViewHolder(
			ViewGroup parent, int viewType) {
		return new CategoryTitleHolder(mInflater.inflate(R.layout.holder_item_category_title,parent, false));
	}
	@Override
	protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(
			ViewGroup parent, int viewType) {
		return null;
	}
	@Override
	protected CategoryNameHolder onCreateItemViewHolder(
			ViewGroup parent, int viewType) {
		return new CategoryNameHolder(mInflater.inflate(R.layout.holder_item_category_names,parent, false));
	}

	@Override
	protected void onBindSectionHeaderViewHolder(CategoryTitleHolder holder,
			int section) {
		CategoryBean b = categories.get(section);
		holder.txtTitle.setText(b.name);
		holder.txtTitle.setTag(b.id);
		holder.txtTitle.setOnClickListener(onHeaderClick);
		// Colors are set only in masked mode: red for the selected header and a fixed opaque color
		// for all others.
		if(maskSelectedElement){
			if (b.id.equalsIgnoreCase(selectedHeaderId)) {
				holder.txtTitle.setTextColor(holder.txtTitle.getContext()
						.getResources().getColor(R.color.chinese_red));
			} else {
				holder.txtTitle.setTextColor(0xFF18191B);
			}
		}
	}

	@Override
	protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
	}

	@Override
	protected void onBindItemViewHolder(CategoryNameHolder holder, int section,
			int position) {
		// sub is non-null here, because a section with a null sub list reports zero items and
		// never binds an item.
		CategoryBean b = categories.get(section).sub.get(position);
		holder.txtName.setText(b.name);
		holder.txtName.setTag(b.id);
		holder.txtName.setOnClickListener(onItemClick);
		if(maskSelectedElement){
			if(b.id.equalsIgnoreCase(selectedItemId)){
				((View)holder.txtName.getParent()).setBackgroundResource(R.drawable.shape_red_border_all);
				holder.txtName.setTextColor(holder.txtName.getContext().getResources().getColor(R.color.chinese_red));
			} else {
				((View)holder.txtName.getParent()).setBackgroundResource(R.drawable.shape_deepgray_border_all);
				holder.txtName.setTextColor(0xFF6E6E6E);
			}
			
		}
	}

	public interface OnCategoryClick {
		public void onHeaderSectionClick(String categoryId, String categoryName);
		public void onItemClick(String categoryId, String categoryName);
	}

}
