/*
 * Shows the signed-in user's shopping cart and keeps its totals and selection state in step with
 * the user's taps. The cart is loaded from two sources at once: a local cached JSON file and a
 * server request, with a second request fetching liked goods for the favorites grid. All results
 * come back as EventBus events to one main-thread subscriber, which rebuilds `lists` (channel
 * groups of cart items) and updates the adapter. The `CartAdapter` callbacks change selection and
 * quantities in place, send modify or delete requests, and recompute the totals. Checkout gathers
 * the selected items into JSON and opens the order screen.
 */
package com.hh.welfares;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.adapter.CartAdapter;
import com.hh.welfares.adapter.FavoriteGridAdapter;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.CartItemBean;
import com.hh.welfares.beans.LikeGoodsBean;
import com.hh.welfares.beans.MyCartBean;
import com.hh.welfares.utils.ShopDataLoadCompleteEvent;
import com.hh.welfares.utils.ShopDataReader;
import com.hh.welfares.utils.ShopDataWriter;
import com.hh.welfares.utils.T;
import com.hh.welfares.widget.CustomSwipeRefreshLayout;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestErrorEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.widget.PublicDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements `CartAdapter.OnCartHandler`, so the adapter routes every row tap back here; `lists`
 * is the one model both the adapter and the summary calculations read.
 */
public class CartFragment extends PortalFragment implements CartAdapter.OnCartHandler{
	private View fragmentView;
	LayoutInflater inflater;
	View viewNoData;
	private CartAdapter mAdapter;
	private TextView tv_buy;
	private TextView txt_total_amount, txt_total_count;
	private RecyclerView recView_review;
	protected Dialog dlgLoadingMask;
	protected View maskView;;
	private List<MyCartBean> lists;
	private List<LikeGoodsBean> favoriteGoods;
	private List<LikeGoodsBean> items;
	/**
	 * Item that a modify or delete request in flight refers to; it is set before the request and
	 * cleared when the response or a failure is handled, so the event handler knows which item to
	 * act on.
	 */
	private CartItemBean currentCartItem;
	private PublicDialog dlg;
	private FavoriteGridAdapter mylikeAdapter;
	private CustomSwipeRefreshLayout refresh_layout;
	// reload at most once every 10 seconds
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Because `lastStamp` starts at 0, the first pull always reloads; after that, a pull
			// within 10000 ms of the last accepted one only stops the spinner, e.g. pulls at t=0 s
			// and t=4 s give one load.
			if (System.currentTimeMillis() - lastStamp > 10000L) {
				lastStamp = System.currentTimeMillis();
				loadData();
			} else {
				refresh_layout.setRefreshing(false);
			}
		}
	};
	private long lastStamp = 0;
	/**
	 * Formats amounts with exactly two decimals and at least one integer digit, e.g. 24.8 becomes
	 * "24.80" and 0.3 becomes "0.30".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	
	/**
	 * Only dismisses; the dialog instance is kept so `showMask` can reuse it.
	 */
	protected void hideMask() {
		if (dlgLoadingMask != null) {
			dlgLoadingMask.dismiss();
		}
	}

	public void showMask(String title, String content) {
		// When the mask is already showing, the call does nothing, so a second caller's title and
		// content are not shown.
		if (dlgLoadingMask == null || !dlgLoadingMask.isShowing()) {
			// The dialog and its inflated view are built once and reused, so `maskView` is only
			// valid after the first call.
			if (dlgLoadingMask == null) {
				dlgLoadingMask = new Dialog(getActivity());
				dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
				maskView = View.inflate(getContext(), R.layout.dialog_progress_wheel, null);
				dlgLoadingMask.setContentView(maskView);
				dlgLoadingMask.setCancelable(false);
			}
			TextView tt = (TextView)maskView.findViewById(R.id.txt_title);
			tt.setText(title);
			// A null title hides the title line and leaves only the content text.
			tt.setVisibility(title==null?View.GONE:View.VISIBLE);
			TextView tc = (TextView)maskView.findViewById(R.id.txt_content);
			tc.setText(content);
			dlgLoadingMask.show();
			// Runs after `show()` because the dialog's view is only attached to its window parents
			// once shown.
			clearParentsBackgrounds(maskView);
		}
    }
	
	/**
	 * Clears all the parents background color.
	 * @param view the view
	 */
	public static void clearParentsBackgrounds(View view){
	    // Climbs parent by parent, setting each background resource to 0, and stops at the first
	    // parent that is not a `View`, such as the window root.
	    while(view != null){
	        ViewParent parent = view.getParent();
	        if (parent instanceof View) {
	            view = (View) parent;
	            view.setBackgroundResource(0);
	        } else {
	            view = null;
	        }
	    }
	}
	@Override
	public View onCreateView(LayoutInflater minflater,
			ViewGroup container, Bundle savedInstanceState) {
		 // The check avoids a double-registration error when the view is created again for the
		 // same fragment instance.
		 if(!EventBus.getDefault().isRegistered(this)){
			 EventBus.getDefault().register(this);
	     }
		inflater = minflater;
		loadView();
		return fragmentView;
	}
	/**
	 * Builds the view only once and keeps it across `onCreateView` calls, so later calls only
	 * refresh data and the badge.
	 */
	void loadView(){
		if(fragmentView == null){
			fragmentView = inflater.inflate(R.layout.fragment_cart_page, null);
			viewNoData = fragmentView.findViewById(R.id.tv_nodata);
			tv_buy = (TextView)fragmentView.findViewById(R.id.tv_buy);
			tv_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					toPay();
				}
			});
			txt_total_amount = (TextView)fragmentView.findViewById(R.id.txt_total_amount);
			txt_total_count = (TextView)fragmentView.findViewById(R.id.txt_total_count);
			recView_review = (RecyclerView)fragmentView.findViewById(R.id.recView_review);
			recView_review.setHasFixedSize(true);
			refresh_layout = 
					(CustomSwipeRefreshLayout)fragmentView.findViewById(R.id.refresh_layout);
			refresh_layout.setOnRefreshListener(onRefresh);
		}
		// The adapters are created together on the first call; `mylikeAdapter` is handed to the
		// cart adapter later, when cart data arrives.
		if( mAdapter == null){
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
			recView_review.setLayoutManager(layoutManager);
			mAdapter = new CartAdapter(inflater);
			mAdapter.setCartHandler(this);
			recView_review.setAdapter(mAdapter);
			mylikeAdapter = new FavoriteGridAdapter();
			mylikeAdapter.setOnGoodsClick(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The favorite row's image view carries its list position as a tag; the bounds
					// check skips clicks whose position no longer exists in `favoriteGoods`.
					int position = (Integer)v.findViewById(R.id.img_item).getTag();
					if(favoriteGoods != null && favoriteGoods.size() > position){
						Intent it = new Intent();
						it.putExtra("goods_id", favoriteGoods.get(position).goods_id);
						it.putExtra("stock_id",  favoriteGoods.get(position).stock_id);
						it.setClass(CartFragment.this.getContext(), ProductsActivity.class);
						startActivity(it);
					}
				}	
			});
		}
		// Loads only when no cart groups are held, so returning to the tab with data already shown
		// sends no new requests.
		if(lists == null || lists.size() == 0){
			loadData();
		}

		// The kept view may still be attached to the container of an earlier `onCreateView`, and a
		// view cannot have two parents.
		if(fragmentView.getParent() != null){
			((ViewGroup)fragmentView.getParent()).removeView(fragmentView);
		}
		//刷新
		if(getActivity()!= null && getActivity() instanceof MainActivity){
			MainActivity act = (MainActivity) getActivity();
			act.refreshPorletBudget(getAllItemCount(), this);
		}
	}
	protected void refreshCart() {
		
	}
	/**
	 * Starts three independent loads whose results arrive in any order as events: the cached cart
	 * file, the server cart and the liked goods.
	 */
	private void loadData(){
		ShopDataReader r = new ShopDataReader();
		r.eventType = Constants.REQUEST_EVENT_LOCAL_READER_CART;
		r.fileName = FilePathConstants.APP_FILE_ROOT_PATH + ShopApp.getCurrentUserId() + "cart.json";
		r.start();
		RequestUtils.rest(0, "http://api.shop.example/cart/get?user_id="+ShopApp.getCurrentUserId(), null, Constants.REQUEST_EVENT_GET_CARTS_DATA);
		RequestUtils.rest(0, "http://api.shop.example/like/get?user_id="+ShopApp.getCurrentUserId(), null, Constants.REQUEST_EVENT_LIKE_GOODS);
	}
	@Override
	public void onDestroy() {
		// Unregisters here, not in a view callback, matching the kept view and registration that
		// outlive `onCreateView`.
		EventBus.getDefault().unregister(this);
		if(mylikeAdapter != null){
			mylikeAdapter.setContext(null);
		}
		super.onDestroy();
	}
	
	/**
	 * Precondition: `lists` must already be a new list, since `parseCartGoods` only appends to it.
	 */
	private void loadCartDataFromJSON(JSONObject json) throws JsonSyntaxException, JSONException {
		Gson gson = new Gson();
		parseCartGoods(gson, json, "jdcarts", "京东商品", 1);
		parseCartGoods(gson, json, "sncarts", "苏宁商品", 2);
		parseCartGoods(gson, json, "zycarts", "自营商品", 3);
		parseCartGoods(gson, json, "bookcarts", "图书", 5);
		
		mAdapter.setItems(lists);
		mAdapter.setFavoriteAdapter(mylikeAdapter);
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Adds one `MyCartBean` group for the named array under "result" when it has at least one
	 * item; a missing key or an empty array adds nothing, and a missing "result" object throws
	 * `JSONException`.
	 */
	private void parseCartGoods(Gson gson, JSONObject json, String goodsName, String title, int channelId)
			throws JsonSyntaxException, JSONException {
		if (json.getJSONObject("result").has(goodsName)) {
			JSONArray jd = json.getJSONObject("result").getJSONArray(goodsName);
			if (jd != null && jd.length() > 0) {
				// The array is parsed a second time as a string so Gson can map it into
				// `CartItemBean` objects.
				List<CartItemBean> cartItems = gson.fromJson(json.getJSONObject("result").getString(goodsName), new TypeToken<List<CartItemBean>>() {
				}.getType());
				if (cartItems.size() > 0) {
					MyCartBean channel = new MyCartBean();
					channel.setName(title);
					channel.setId(channelId);
					channel.setGoods(cartItems);
					lists.add(channel);
				}
			}
		}
	}
	/**
	 * Subscribes to `Object`, so every posted event reaches this method on the main thread; each
	 * one hides the mask and stops the refresh spinner before the type checks.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final Object obj) {
		hideMask();
		if (this.refresh_layout != null) {
			this.refresh_layout.setRefreshing(false);
		}
		if(obj instanceof RequestCompleteEvent){
			RequestCompleteEvent evt = (RequestCompleteEvent)obj;
			
			// A user-info refresh resets the badge to 0 and reloads everything for the current
			// user id.
			if(evt.what == Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA){
				MainActivity act = (MainActivity)getActivity();
				if(act != null){
					act.refreshPorletBudget(0, this);
				}
				loadData();
			}
			
			
			else if(evt.response != null){
				if (evt.what == Constants.REQUEST_EVENT_GET_CARTS_DATA) {
					JSONObject json;
					try {
						json = (JSONObject) evt.response;
						if(json.has("result")){
							Gson gson = new Gson();
							// A fresh list replaces the old groups, so server data always
							// overrides cached or edited state; the four calls fix the group order
							// shown.
							lists = new ArrayList<>();
							parseCartGoods(gson, json, "jdcarts", "京东商品", 1);
							parseCartGoods(gson, json, "sncarts", "苏宁商品", 2);
							parseCartGoods(gson, json, "zycarts", "自营商品", 3);
							parseCartGoods(gson, json, "bookcarts", "图书", 5);
							
							if(lists != null && lists.size() > 0){
								viewNoData.setVisibility(View.GONE);
								recView_review.setVisibility(View.VISIBLE);
								mAdapter.setItems(lists);
								mAdapter.setFavoriteAdapter(mylikeAdapter);
								mAdapter.notifyDataSetChanged();
							}
							else{
								viewNoData.setVisibility(View.VISIBLE);
								recView_review.setVisibility(View.GONE);
							}
							// The raw server response is cached so the next start can show the
							// cart before the network answers.
							ShopDataWriter w = new ShopDataWriter();
							w.fileName = ShopApp.getCurrentUserId()+"cart.json";
							w.token = json.toString();
							w.start();
							// Runs whether or not any group was found, so an empty cart shows a
							// zero count and "¥0.00".
							refreshCartSummary();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (evt.what == Constants.REQUEST_EVENT_LIKE_GOODS) {
					JSONObject json = (JSONObject) evt.response;
					if(null!=json){
						try {
							// The liked-goods list feeds the grid inside the cart list, so the
							// cart adapter is redrawn as well.
							if(json.has("result")&&json.get("result")!=null){
								String token = json.getJSONArray("result").toString();
								Gson gson = new Gson();
								favoriteGoods = gson.fromJson(token, new TypeToken<List<LikeGoodsBean>>() {}.getType());
								mylikeAdapter.setContext(getContext());
								mylikeAdapter.setFavorites(favoriteGoods);
								mAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							
							e.printStackTrace();
						}
					}
				}

				else if (evt.what == Constants.REQUEST_EVENT_CART_MODIFY_DATA) {
					try {
						// The quantity was already changed locally before the request; a response
						// with "success" just ends the pending edit.
						if(((JSONObject)evt.response).has("success")){
							currentCartItem = null;
						}
					} catch (Exception e) {
						currentCartItem = null;
						T.showShort(getActivity(), "数据出错了");
					}

				}else if(evt.what == Constants.REQUEST_EVENT_REMOVE_CART_ITEM){
					Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
					
					// The server response body is not inspected here; any response for this event
					// removes `currentCartItem` locally.
					afterRemoveCartItem();
				}else if(evt.what == Constants.REQUEST_EVENT_SAVE_ORDER){
					refreshCartSummary();
				}
			}
		}
		
		else if(obj instanceof RequestErrorEvent){
			RequestErrorEvent evt = (RequestErrorEvent)obj;
			if(evt.what == Constants.REQUEST_EVENT_REMOVE_CART_ITEM){
				Toast.makeText(getContext(), "亲,网络不给力哦", Toast.LENGTH_LONG).show();

			}
		} else if(obj instanceof ShopDataLoadCompleteEvent) {
			ShopDataLoadCompleteEvent evt = (ShopDataLoadCompleteEvent)obj;
			// Cached data is used only while `lists` is still null, i.e. before the server cart
			// arrived; if the server answered first, the cached file is ignored.
			if(evt.what == Constants.REQUEST_EVENT_LOCAL_READER_CART && lists == null) {
				try {
					lists = new ArrayList<>();
					JSONObject json = new JSONObject(evt.payload);
					loadCartDataFromJSON(json);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Finds the pending item by reference, not by id, removes it, and drops its group when that
	 * group becomes empty. The early return after one removal keeps the changed list sizes from
	 * affecting the loops.
	 */
	private void afterRemoveCartItem() {
		if(lists!=null){
			int len = lists.size();
			for(int i = 0;i < len;i++){
				MyCartBean bean = lists.get(i);
				int jl = bean.getGoods() == null?0:bean.getGoods().size();
				for(int j = 0; j < jl;j ++){
					CartItemBean it = bean.getGoods().get(j);
					if(it == currentCartItem){
						bean.getGoods().remove(j);
						if(bean.getGoods()== null||bean.getGoods().size() == 0){
							lists.remove(i);
						}
						mAdapter.notifyDataSetChanged();
						refreshCartSummary();
						currentCartItem = null;
						return;
					}
				}
			}
		}
	}
	@Override
	public void onCartSelectAll() {
		visitAndSelectAll(true);
	}
	
	@Override
	public void onCartUnSelectAll() {
		visitAndSelectAll(false);
	}
	/**
	 * Sets both the group flags and every item flag, so group checkboxes and item checkboxes agree
	 * after select-all or unselect-all.
	 */
	private void visitAndSelectAll(boolean isSelect){
		if(lists!=null){
			int len = lists.size();
			for(int i = 0;i < len; i++){
				MyCartBean b = lists.get(i);
				b.setSelected(isSelect);
				if(b.getGoods() != null){
					int gl = b.getGoods().size();
					for(int j = 0;j < gl;j ++){
						CartItemBean it = b.getGoods().get(j);
						it.selected = isSelect;
					}
				}
			}
			mAdapter.notifyDataSetChanged();
			refreshCartSummary();
		}
	}
	@Override
	public void onCartGroupHeaderClick(MyCartBean cartGroup) {
		// The group's new state comes from its own flag, so all its items follow the group even if
		// only some were selected before.
		boolean b = cartGroup.isSelected();
		cartGroup.setSelected(!b);
		if(cartGroup.getGoods() != null){
			List<CartItemBean> it = cartGroup.getGoods();
			int len = it.size();
			for(int i = 0;i < len;i++){
				it.get(i).selected = !b;
			}
		}
		mAdapter.notifyDataSetChanged();
		refreshCartSummary();
	}
	@Override
	public void onCartItemChecked(MyCartBean cartGroup, CartItemBean cartItem) {
		cartItem.selected = !cartItem.selected;
		//更新checkAll
		List<CartItemBean> gs = cartGroup.getGoods();
		int jl = gs == null? 0 : gs.size();
		// With two or more items, the group counts as selected only when every item is; with one
		// item it mirrors that item.
		if(jl > 1){
			boolean flag = true;
			for(int j=0;j<jl;j++){
				if(!gs.get(j).selected){
					flag = false;
					break;
				}
			}
			cartGroup.setSelected(flag);
		}
		else
			cartGroup.setSelected(cartItem.selected);
		mAdapter.notifyDataSetChanged();
		refreshCartSummary();
	}
	@Override
	public void onCartItemDecrease(MyCartBean cartGroup, CartItemBean cartItem) {
		// Quantity never drops below 1: at 1, m is 0, so a toast is shown and nothing changes or
		// is sent.
		int m = Math.max(0, cartItem.goods_number - 1);
		if(m == 0){
			Toast.makeText(getActivity(), "商品数量必须大于0", Toast.LENGTH_LONG).show();
		}
		else{
			cartItem.goods_number = m;
			// The summary and list update at once, before the server confirms the new quantity.
			currentCartItem = cartItem;
			refreshCartSummary();
			modifyGoodsItemNum();
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onCartItemIncrease(MyCartBean cartGroup, CartItemBean cartItem) {
		cartItem.goods_number ++;
		currentCartItem = cartItem;
		refreshCartSummary();
		modifyGoodsItemNum();
		mAdapter.notifyDataSetChanged();
	}
	void modifyGoodsItemNum(){
		// Without a network the pending edit is dropped, but the local quantity change made by the
		// caller stays.
		if(!NetworkUtils.checkNet(getContext())){
			Toast.makeText(getContext(), "亲, 网络不给力啊", Toast.LENGTH_LONG).show();;
			currentCartItem = null;
		}
		else{
			showMask("福利汇", "正在修改购物车记录，请稍后");
			try{
				JSONObject json = new JSONObject();
				json.put("user_id", ShopApp.getCurrentUserId());
				// Reads `currentCartItem`, so callers must set it before calling.
				json.put("rec_id", currentCartItem.rec_id);
				json.put("goods_number", currentCartItem.goods_number);
				RequestUtils.rest(1, "http://api.shop.example/cart/modify",
						json, Constants.REQUEST_EVENT_CART_MODIFY_DATA);
			}
			catch(Exception e){
				currentCartItem = null;
				e.printStackTrace();
				hideMask();
			}
		}
	}
	@Override
	public void onGetCartItemDetail(MyCartBean cartGroup, CartItemBean cartItem) {
		Intent it = new Intent();
		it.putExtra("goods_id", cartItem.goods_id);
		it.putExtra("stock_id", cartItem.sku_id);
		it.setClass(getContext(), ProductsActivity.class);
		startActivity(it);
	}
	@Override
	public void onCartItemTrash(MyCartBean cartGroup, CartItemBean cartItem) {
		if(!NetworkUtils.checkNet(getContext())){
			Toast.makeText(getContext(), "亲, 网络不给力啊", Toast.LENGTH_LONG).show();
		}
		else{
			// The item is stored now because the confirm button's listener calls `removeCartItem`
			// later with no arguments.
			currentCartItem = cartItem;
			dlg = new PublicDialog(getContext()); 
			dlg.setTitle("福利汇");						
			dlg.setContent("确定要删除该商品吗?");
			dlg.setLeftButtonVisible(true);
			dlg.setRightButtonVisible(true);
			dlg.setLeftButton("确定");
			dlg.setLeftButtonClick(new PublicDialog.OnClickListener(){

				@Override
				public void onClick(View v) {
					removeCartItem();
				}
				
			});
			dlg.setRightButtonClick(new PublicDialog.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Cancel clears the pending item so a later delete response cannot remove it.
					dlg.dismissDialog();
					dlg = null;
					currentCartItem = null;
				}
				
				});
			dlg.showDialog();
		}
	}
	private void removeCartItem() {
		// The confirm dialog is not dismissed on either path here.
		if(!NetworkUtils.checkNet(getContext())){
			Toast.makeText(getContext(), "亲, 网络不给力啊", Toast.LENGTH_LONG).show();
		}
		else{
			showMask("福利汇", "正在删除购物车记录，请稍后");
			try{
				JSONObject json = new JSONObject();
				json.put("user_id", ShopApp.getCurrentUserId());
				json.put("rec_id", currentCartItem.rec_id);
				RequestUtils.rest(1, "http://api.shop.example/cart/delete",
						json, Constants.REQUEST_EVENT_REMOVE_CART_ITEM);
			}
			catch(Exception e){
				e.printStackTrace();
				hideMask();
			}
		}	
	}
	/**
	 * The button shows the selected quantity, while the main screen's badge gets the quantity of
	 * every item, selected or not.
	 */
	public void refreshCartSummary(){
		int count = getSelectedItemCount();
		double amount = getSelectedItemAmount();
		tv_buy.setText("去结算("+count+")");
		txt_total_amount.setText("¥"+df.format(amount));
		txt_total_count.setText("¥"+df.format(amount));
		//刷新
		count = getAllItemCount();
		if(getActivity()!= null && getActivity() instanceof MainActivity){
			MainActivity act = (MainActivity) getActivity();
			act.refreshPorletBudget(count, this);
		}
	}
	/**
	 * Sums quantity times unit price for selected items, e.g. 2 × 9.9 plus 1 × 5 gives 24.8.
	 */
	private double getSelectedItemAmount() {
		double result = 0;
		if(lists == null)return result;
		int len = lists.size();
		for(int i = 0;i<len;i++){
			List<CartItemBean> goods = lists.get(i).getGoods();
			int jl = goods == null ? 0 : goods.size();
			for(int j=0;j<jl;j++){
				if(goods.get(j).selected){
					result += (goods.get(j).goods_number * goods.get(j).shop_price);
				}
			}
		}
		return result;
	}
	/**
	 * Returns true, after a toast, as soon as a selected item's `goods_from` differs from an
	 * earlier selected one; the variable starts at 0, so the first selected item sets the
	 * reference.
	 */
	private boolean isConflictChannel(){
		int count=0;
		int gf=0;
		if(lists!=null){
			int len = lists.size();
			for(int i = 0;i < len;i++){
				List<CartItemBean> goods = lists.get(i).getGoods();
				int jl = goods == null ? 0 : goods.size();
				for(int j=0;j<jl;j++){
					if(goods.get(j).selected){
						count+=goods.get(j).goods_number;
						CartItemBean c = goods.get(j);
						if(gf != 0 && c.goods_from != gf){
							Toast.makeText(getActivity(), "自营商品、苏宁商品、京东商品、京东图书不能合并购买", Toast.LENGTH_LONG).show();
							return true;
						}
						gf = c.goods_from;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Counts units, not lines: two selected rows with quantities 2 and 3 give 5.
	 */
	private int getSelectedItemCount() {
		int count=0;
		if(lists!=null){
			int len = lists.size();
			for(int i = 0;i < len;i++){
				List<CartItemBean> goods = lists.get(i).getGoods();
				int jl = goods == null ? 0 : goods.size();
				for(int j=0;j<jl;j++){
					if(goods.get(j).selected)
					count+=goods.get(j).goods_number;
				}
			}
		}
		return count;
	}
	private int getAllItemCount() {
		int count=0;
		if(lists!=null){
			int len = lists.size();
			for(int i = 0;i < len;i++){
				List<CartItemBean> goods = lists.get(i).getGoods();
				int jl = goods == null ? 0 : goods.size();
				for(int j=0;j<jl;j++){
					count+=goods.get(j).goods_number;
				}
			}
		}
		return count;
	}
	/**
	 * Checkout needs at least one selected unit and a single `goods_from` among the selected
	 * items.
	 */
	private void toPay(){
		int ic = getSelectedItemCount();
		if(ic == 0){
			Toast.makeText(getContext(), "亲，至少选择一个商品哦", Toast.LENGTH_LONG).show();
		}
		else if(isConflictChannel()){
	
		}
		else{
			if(lists != null){
				int goods_from = 0;
				List<CartItemBean>its = new ArrayList<CartItemBean>();
				int len = lists.size();
				for(int i = 0; i < len; i ++){
					List<CartItemBean> goods = lists.get(i).getGoods();
					int jl = goods == null ? 0 : goods.size();
					for(int j=0;j<jl;j++){
						if(goods.get(j).selected){
							its.add(goods.get(j));
							// Only `goods_from` values 3, 4 and 5 are passed on as "region_type";
							// the conflict check means every selected item shares one value, so
							// the last one read is that shared value.
							if(goods.get(j).goods_from == 3 || goods.get(j).goods_from == 4 || goods.get(j).goods_from == 5){
								goods_from = goods.get(j).goods_from;
							}
						}
					}
				}
				if(its != null && its.size() > 0){
					Gson gson = new Gson();
					Intent it = new Intent();
					// The order screen receives the selected items as a JSON array string under
					// "cartItems".
					it.putExtra("cartItems", gson.toJson(its));
					if(goods_from == 3 || goods_from == 4 || goods_from == 5)
						it.putExtra("region_type", goods_from);
					it.setClass(getContext(), OrderPendingActivity.class);
					startActivityForResult(it, Constants.REQUEST_MODAL_TO_PAY);
				}
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result with "refresh" set to true reloads the cart, and only from the server,
		// not from the cached file.
		if(Constants.REQUEST_MODAL_TO_PAY == requestCode && resultCode == Activity.RESULT_OK && data != null){
			if(data.hasExtra("refresh") && data.getBooleanExtra("refresh", false)){
				showMask("福利汇", "正在刷新购物车记录,请稍后...");
				RequestUtils.rest(0, "http://api.shop.example/cart/get?user_id="+ShopApp.getCurrentUserId(), null, Constants.REQUEST_EVENT_GET_CARTS_DATA);
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

		
}
