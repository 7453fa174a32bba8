/*
 * Flattens a list of cart groups into one RecyclerView sequence: each group contributes a header
 * row followed by one row per goods item, and after all groups comes one favorites row when the
 * favorites adapter has entries. getItemCount, getItemViewType and onBindViewHolder each walk the
 * groups with the same arithmetic, subtracting one for the header and then the group's goods count
 * until the position falls inside a group. At bind time each clickable view is tagged with its
 * adapter position, and the click listeners pass that tag to handle methods that repeat the walk
 * to find the group or goods item and report it through OnCartHandler. setItems and
 * setFavoriteAdapter only assign, so the caller must refresh the adapter itself.
 */
package com.hh.welfares.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hh.welfares.R;
import com.hh.welfares.beans.CartItemBean;
import com.hh.welfares.beans.MyCartBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	/**
	 * Values returned by getItemViewType and matched in onCreateViewHolder to choose a layout and
	 * holder class.
	 */
	public static final int VIEW_TYPE_HEADER = 1;
	public static final int VIEW_TYPE_ITEM = 2;
	public static final int VIEW_TYPE_FAVORITE = 3;
	
	private List<MyCartBean> items;
	private FavoriteGridAdapter favoriteAdapter;
	private OnCartHandler cartHandler;
	/**
	 * Always prints two decimals with at least one integer digit, e.g. 0.5 becomes "0.50" and 12.3
	 * becomes "12.30".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private LayoutInflater mInflater;
	
	/**
	 * Each listener below reads the adapter position stored in the view's tag during binding and
	 * ignores views that have no tag.
	 */
	private View.OnClickListener onGroupSelectClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				int position = (Integer)v.getTag();
				handleGroupSelectClick(position);
			}
		}
	};
	
	private View.OnClickListener onItemImageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				int position = (Integer)v.getTag();
				handleItemImageClick(position);
			}
		}
	};
	
	private View.OnClickListener onIncreaseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				int position = (Integer)v.getTag();
				handleItemIncreaseClick(position);
			}
		}
	};
	
	private View.OnClickListener onDescreaseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				int position = (Integer)v.getTag();
				handleItemDecreaseClick(position);
			}
		}
	};
	
	private View.OnClickListener onTrashClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				int position = (Integer)v.getTag();
				handleItemTrashClick(position);
			}
		}
	};
	
	private View.OnClickListener onItemSelectClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getTag() != null){
				int position = (Integer)v.getTag();
				handleItemSelectClick(position);
			}
		}
	};
	
	/**
	 * Walks the groups with the same position arithmetic as onBindViewHolder and fires the
	 * callback only when the position is a header row. With group A holding 2 goods and group B
	 * holding 1, the rows are 0 = A header, 1–2 = A goods, 3 = B header, 4 = B goods. Tracing
	 * position 3: p becomes 2 after A's header, 2 is not less than 2, so p drops to 0, and at i=1
	 * B's header is reported. A position on a goods row breaks the loop without a callback.
	 */
	private void handleGroupSelectClick(int position){
		int p = position;
		int len = items == null ? 0 : items.size();
		for(int i = 0 ; i < len; i++ ){
			if(p == 0){
				if(cartHandler != null){
					cartHandler.onCartGroupHeaderClick(items.get(i));
				}
				break;
			}
			// A group whose goods list is null takes up only this header slot, which matches how
			// getItemCount counts it.
			p--; // 排除head
			MyCartBean bean = items.get(i);
			if(bean.getGoods() != null){
				if(p < bean.getGoods().size()){
					break;
				} else {
					p -= bean.getGoods().size();	
				}
			}
		}
	}
	
	/**
	 * Resolves a goods row to its group and item and reports it as checked. In the two-group
	 * example above, position 4 gives p=3 after A's header, then 1 after A's two goods, then 0
	 * after B's header, so goods index 0 of B is passed. A header position hits p == 0 and exits
	 * without a callback.
	 */
	private void handleItemSelectClick(int position){
		int p = position;
		int len = items == null ? 0 : items.size();
		for(int i = 0 ; i < len; i++ ){
			if(p == 0){
				break;
			}
			p--; // 排除head
			MyCartBean bean = items.get(i);
			if(bean.getGoods() != null){
				if(p < bean.getGoods().size() && p < bean.getGoods().size()){
					if(cartHandler != null){
						cartHandler.onCartItemChecked(bean,bean.getGoods().get(p));
					}
					break;
				} else {
					p -= bean.getGoods().size();	
				}
			}
		}
	}
	
	/**
	 * Same position-to-item mapping as handleItemSelectClick, reporting the resolved item to
	 * onCartItemTrash.
	 */
	private void handleItemTrashClick(int position){
		int p = position;
		int len = items == null ? 0 : items.size();
		for(int i = 0 ; i < len; i++ ){
			if(p == 0){
				break;
			}
			p--; // 排除head
			MyCartBean bean = items.get(i);
			if(bean.getGoods() != null){
				if(p < bean.getGoods().size() && p < bean.getGoods().size()){
					if(cartHandler != null){
						cartHandler.onCartItemTrash(bean,bean.getGoods().get(p));
					}
					break;
				} else {
					p -= bean.getGoods().size();	
				}
			}
		}
	}

	/**
	 * Same position-to-item mapping, reporting the resolved item to onCartItemDecrease.
	 */
	private void handleItemDecreaseClick(int position){
		int p = position;
		int len = items == null ? 0 : items.size();
		for(int i = 0 ; i < len; i++ ){
			if(p == 0){
				break;
			}
			p--; // 排除head
			MyCartBean bean = items.get(i);
			if(bean.getGoods() != null){
				if(p < bean.getGoods().size() && p < bean.getGoods().size()){
					if(cartHandler != null){
						cartHandler.onCartItemDecrease(bean,bean.getGoods().get(p));
					}
					break;
				} else {
					p -= bean.getGoods().size();	
				}
			}
		}
	}
	
	/**
	 * Same position-to-item mapping, reporting the resolved item to onCartItemIncrease.
	 */
	private void handleItemIncreaseClick(int position){
		int p = position;
		int len = items == null ? 0 : items.size();
		for(int i = 0 ; i < len; i++ ){
			if(p == 0){
				break;
			}
			p--; // 排除head
			MyCartBean bean = items.get(i);
			if(bean.getGoods() != null){
				if(p < bean.getGoods().size() && p < bean.getGoods().size()){
					if(cartHandler != null){
						cartHandler.onCartItemIncrease(bean,bean.getGoods().get(p));
					}
					break;
				} else {
					p -= bean.getGoods().size();	
				}
			}
		}
	}
	
	/**
	 * Same position-to-item mapping, reporting the resolved item to onGetCartItemDetail when the
	 * product image is tapped.
	 */
	private void handleItemImageClick(int position){
		int p = position;
		int len = items == null ? 0 : items.size();
		for(int i = 0 ; i < len; i++ ){
			if(p == 0){
				break;
			}
			p--; // 排除head
			MyCartBean bean = items.get(i);
			if(bean.getGoods() != null){
				if(p < bean.getGoods().size() && p < bean.getGoods().size()){
					if(cartHandler != null){
						cartHandler.onGetCartItemDetail(bean,bean.getGoods().get(p));
					}
					break;
				} else {
					p -= bean.getGoods().size();	
				}
			}
		}
	}

	/**
	 * 购物车操作的回调
	 * @return handler
	 */
	public OnCartHandler getCartHandler() {
		return cartHandler;
	}

	/**
	 * May be null, because every handle method checks for a handler before calling it.
	 */
	public void setCartHandler(OnCartHandler cartHandler) {
		this.cartHandler = cartHandler;
	}

	/**
	 * 收藏的商品的适配器
	 * @return adapter
	 */
	public FavoriteGridAdapter getFavoriteAdapter() {
		return favoriteAdapter;
	}

	/**
	 * Changes whether the trailing favorites row exists, but triggers no refresh.
	 */
	public void setFavoriteAdapter(FavoriteGridAdapter favoriteAdapter) {
		this.favoriteAdapter = favoriteAdapter;
	}

	public List<MyCartBean> getItems() {
		return items;
	}

	/**
	 * Assigns the list without notifying, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setItems(List<MyCartBean> items) {
		this.items = items;
	}
	
	 public CartAdapter(LayoutInflater inflater) {
		super();
		mInflater = inflater;
	}
	
	@Override
	public int getItemCount() {
		// Example: group A with 2 goods, group B with 1 and a non-empty favorites adapter give 1+2
		// + 1+1 + 1 = 6 rows.
		int result = 0;
		int len = items == null ? 0 : items.size();
		for(int i = 0; i < len; i ++ ){
			result ++; // header
			MyCartBean b = items.get(i);
			result += b.getGoods() == null ? 0 : b.getGoods().size();	// items
		}
		
		// The same condition guards the favorites row in getItemViewType and onBindViewHolder, so
		// the last position maps consistently to that row.
		if(favoriteAdapter != null && favoriteAdapter.getCount()>0){
			result ++; // favorite
		}
		return result;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder casts below depend on getItemViewType having returned the matching view type
		// for the same position.
		int p = position;
		int len = items == null ? 0 : items.size();
		for(int i = 0; i < len; i ++ ){
			if(p == 0){
				this.onBindHeaderHolder((MyCartHeadHolder)holder, items.get(i), position);
				return;
			}
			p--;
			MyCartBean bean = items.get(i);
			if(bean.getGoods() == null){
				continue;
			}
			if(p < bean.getGoods().size()){
				this.onBindItemViewHolder((MyCartItemHolder)holder, bean, bean.getGoods().get(p), position);
				return;
			}
			p -= bean.getGoods().size();
		}
		// Any position past all group rows is bound as the favorites footer.
		if(favoriteAdapter != null && favoriteAdapter.getCount()>0){
			this.onBindFavorites((MyCartFootHolder)holder);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       if(viewType == VIEW_TYPE_HEADER){
    	   return new MyCartHeadHolder(mInflater.inflate(R.layout.layout_mycart_item_header, parent, false));
       } else if(viewType == VIEW_TYPE_ITEM){
    	   return new MyCartItemHolder(mInflater.inflate(R.layout.list_item_mycart, parent, false));
       } else if(viewType == VIEW_TYPE_FAVORITE){
    	   return new MyCartFootHolder(mInflater.inflate(R.layout.cart_favorite_grid, parent, false));
       }
       return null;
	}
	
	
	
	@Override
	public int getItemViewType(int position) {
		// index holds the position of the current group's header. Tracing position 2 in the
		// example: index 0 is not 2, index becomes 1, and 2+1 > 2, so the row is a goods item.
		// Tracing position 5: both groups are passed, so the favorites type is returned.
		int index = 0;
		int len = items == null ? 0 : items.size();
		for(int i = 0; i < len; i ++ ){
			if(position == index){
				return VIEW_TYPE_HEADER;
			}
			index++;
			MyCartBean b = items.get(i);
			int goods = b.getGoods() == null ? 0 : b.getGoods().size();
			if(goods+index > position){
				return VIEW_TYPE_ITEM;
			}
			index += goods;
		}
		if(favoriteAdapter != null && favoriteAdapter.getCount() > 0){
			return VIEW_TYPE_FAVORITE;
		}
		
		// Only reached when no favorites row exists and the position lies beyond all groups.
		return super.getItemViewType(position);
	}

	private void onBindHeaderHolder(MyCartHeadHolder holder, MyCartBean bean, int position){
		holder.tv_name.setText(bean.getName());
		holder.img_selectall.setSelected(bean.isSelected());
		holder.img_selectall.setOnClickListener(onGroupSelectClick);
		// The tag lets onGroupSelectClick map the tap back to this group.
		holder.img_selectall.setTag(position);
	}
	
	/**
	 * All five clickable views get the same position tag, and the listener attached to each view
	 * decides which cart action runs.
	 */
	private void onBindItemViewHolder(MyCartItemHolder holder, 
				MyCartBean bean, CartItemBean item, int position){
		holder.tv_name.setText(item.goods_name);
		holder.tv_price.setText("¥" + df.format(item.shop_price));
		if(item.goods_image != null){
			ImageLoader.getInstance().displayImage(item.goods_image, holder.img_image, ImageLoadUtils.imageOptions);
		}
		holder.img_image.setOnClickListener(onItemImageClick);
		holder.img_image.setTag(position);
		
		holder.img_decrease.setOnClickListener(onDescreaseClick);
		holder.img_decrease.setTag(position);
		holder.img_increase.setOnClickListener(onIncreaseClick);
		holder.img_increase.setTag(position);
		holder.img_remove.setOnClickListener(onTrashClick);
		holder.img_remove.setTag(position);
		holder.img_select.setOnClickListener(onItemSelectClick);
		holder.img_select.setTag(position);
		holder.txt_qty.setText(""+item.goods_number);
		holder.img_select.setSelected(item.selected);
		// The attribute subtitle is hidden when empty, so rows without attributes collapse that
		// line.
		if(!StringUtils.isNullOrEmpty(item.goods_attr)){
			holder.txt_sub_title.setText(item.goods_attr);
			holder.txt_sub_title.setVisibility(View.VISIBLE);
		}else{
			holder.txt_sub_title.setVisibility(View.GONE);
		}
	}
	
	private void onBindFavorites(MyCartFootHolder holder){
		holder.setFavoriteAdapter(favoriteAdapter);
	}
	
	
	/**
	 * Callbacks receive the group and goods item that the handle methods resolved from the tapped
	 * position.
	 */
	public interface OnCartHandler{
		void onCartGroupHeaderClick(MyCartBean group);
		void onCartSelectAll();
		void onCartUnSelectAll();
		void onCartItemChecked(MyCartBean group, CartItemBean item);
		void onCartItemTrash(MyCartBean group, CartItemBean item);
		void onCartItemDecrease(MyCartBean group, CartItemBean item);
		void onCartItemIncrease(MyCartBean group, CartItemBean item);
		void onGetCartItemDetail(MyCartBean group, CartItemBean item);
	}
}
