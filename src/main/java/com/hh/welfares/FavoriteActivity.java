/*
 * Shows the current user's liked goods in a two-column grid, loaded page by page from a list
 * endpoint. onCreate registers with EventBus, rewinds the Page cursor and issues the first
 * request; the response arrives on the main thread in onEvent, which replaces the list for the
 * first page or appends to it otherwise, then advances the cursor. The adapter asks for the next
 * page when its last cell is bound, unless a request is pending or the last page was short.
 * Pull-to-refresh restarts from page one at most once every 20 seconds, and a list-update event
 * restarts it unconditionally.
 */
package com.hh.welfares;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.LikeGoodsBean;
import com.hh.welfares.utils.ImageLoadUtils;
import com.hh.welfares.widget.CustomSwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorlaria.beans.Page;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FavoriteActivity extends AppCompatActivity implements CustomSwipeRefreshLayout.IScrollupStateProvider {
	private SearchAdapter adapter;
	private View img_clear;
	private ViewSwitcher switcher;
	private CustomSwipeRefreshLayout refresh_layout;
	private GridView grd_items;
	private Toolbar toolbar;
	private List<LikeGoodsBean> favoriteGoods;

	Animation slide_in_left;
	Animation slide_out_right;
	Page page;
	/**
	 * Prices always show two decimals, e.g. 12.5 becomes "12.50" and 3 becomes "3.00".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * Time in ms of the last accepted pull-to-refresh; starting at 0 lets the first pull through.
	 */
	private long lastSync = 0;
	/**
	 * Set by doSearch and cleared only when a matching response with a body arrives, so the
	 * adapter does not fire a second page request meanwhile.
	 */
	private boolean loading;
	private SwipeRefreshLayout.OnRefreshListener onRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			long t = System.currentTimeMillis();
			// A pull within 20000 ms of the last accepted one only stops the spinner, e.g.
			// lastSync 100000 and t 115000 gives 15000, so nothing is reloaded.
			if (t - lastSync >= 20000) {
				resetPage();
				doSearch();

				lastSync = t;
			} else
				refresh_layout.setRefreshing(false);
		}
	};

	/**
	 * Rewinds the cursor to the first page; begin 0 makes onEvent replace the list instead of
	 * appending, and length 10 matches the page size doSearch sends and is the EOF threshold.
	 */
	private void resetPage() {
		if (page == null)
			page = new Page();
		page.setEof(false);
		page.setPageNum(0);
		page.setBegin(0);
		page.setLength(10);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The guard avoids registering the same subscriber twice, which EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		// Must run before doSearch, which reads page.
		resetPage();
		setContentView(R.layout.activity_my_favorite_goods);
		bindViews();
		layoutViews();
		initializeViews();
		// The spinner stays until onEvent receives any bus event.
		refresh_layout.setRefreshing(true);
		doSearch();
	}

	private void bindViews() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeCurrentPage();
			}
		});
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));

		img_clear = findViewById(R.id.img_clear);
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		refresh_layout = (CustomSwipeRefreshLayout) findViewById(R.id.refresh_layout);
		// Lets the refresh layout ask the grid whether it can still scroll up; see allowScrollUp.
		refresh_layout.setScrollupStateProvider(this);
		grd_items = (GridView) findViewById(R.id.grd_items);
		refresh_layout.setOnRefreshListener(onRefresh);
		grd_items.setNumColumns(2);
		adapter = new SearchAdapter();
		grd_items.setAdapter(adapter);
		grd_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// Opens the product page for the tapped goods, passing its goods and stock ids.
				LikeGoodsBean item = (LikeGoodsBean) adapterView.getItemAtPosition(position);
				Intent it = new Intent();
				it.setClass(FavoriteActivity.this, ProductsActivity.class);
				it.putExtra("goods_id", item.goods_id);
				it.putExtra("stock_id", item.stock_id);
				startActivity(it);
			}
		});
	}

	private void layoutViews() {
		setSupportActionBar(toolbar);
	}

	private void initializeViews() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Solid colored status bar
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.jd_red));
		}
		slide_in_left = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		slide_out_right = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		switcher.setInAnimation(slide_in_left);
		switcher.setOutAnimation(slide_out_right);
		// Child 0 stays until a first page arrives with items; onEvent then shows child 1.
		switcher.setDisplayedChild(0);
		setTitle("");
		toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_button));
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeCurrentPage();

			}
		});
	}

	private void closeCurrentPage() {
		finish();
	}

	/**
	 * Opens search results for the trimmed keyword and clears the field; a blank keyword does
	 * nothing.
	 */
	private void queryData() {
		EditText edt = (EditText) findViewById(R.id.edt_search_cond);
		if (edt.getText() != null) {
			String tk = edt.getText().toString().trim();
			if (!StringUtils.isNullOrEmpty(tk)) {
				Intent it = new Intent();
				it.setClass(this, SearchResultActivity.class);
				it.putExtra("keyword", tk);
				startActivity(it);
				edt.setText(null);
			}
		}
	}

	private void doSearch() {
		// The server page is pageNum + 1 with 10 items each, e.g. after the first response pageNum
		// is 1, so the next call asks for page=2.
		String url = "http://api.shop.example/like/list?user_id=" + ShopApp.getCurrentUserId() + "&page=" + (page.getPageNum() + 1) + "&page_num=" + 10;
		loading = true;
		RequestUtils.rest(0, url, null, Constants.REQUEST_EVENT_LIKE_GOODS1);
	}

	@Override
	public void onDestroy() {

		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Object event) {
		// Any posted event stops the spinner, not only this screen's responses.
		refresh_layout.setRefreshing(false);
		if (event instanceof RequestCompleteEvent) {
			RequestCompleteEvent evt = (RequestCompleteEvent) event;
			if (evt.response != null && evt.what == Constants.REQUEST_EVENT_LIKE_GOODS1) {
				loading = false;
				JSONObject response = (JSONObject) evt.response;
				try {
					if (response != null && response.has("result")) {
						if (response.get("result") == null) {
							return;
						}
						JSONObject result = response.getJSONObject("result");

						if (result.has("goods_list")) {
							String goods_list = result.getJSONArray("goods_list").toString();
							Gson gson = new Gson();
							List<LikeGoodsBean> goods = gson.fromJson(goods_list, new TypeToken<List<LikeGoodsBean>>() {
							}.getType());
							// Begin 0 means first page: the list is replaced and the switcher
							// picks child 0 for none or empty, 1 otherwise.
							if (page.getBegin() == 0) {
								this.favoriteGoods = goods;
								switcher.setDisplayedChild((this.favoriteGoods == null || this.favoriteGoods.size() == 0) ? 0 : 1);
							} else {
								if (favoriteGoods != null)
									favoriteGoods.addAll(goods);
							}
							// A short page ends paging, e.g. 7 items < 10 sets EOF and the adapter
							// stops requesting.
							if (goods == null || goods.size() < page.getLength())
								page.setEof(true);
							// The cursor moves by a full page length whatever the item count.
							page.setBegin(page.getBegin() + page.getLength());
							page.setPageNum(page.getPageNum() + 1);
						} else {
							// A result without goods_list empties the grid, since getCount then
							// returns 0.
							favoriteGoods = null;
						}
						adapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (evt.what == Constants.REQUEST_EVENT_UPDATE_LIST_FAVORITE_DATA) {
				// Posted from elsewhere to force a reload from page one.
				resetPage();
				doSearch();
			}
		}
	}

	@Override
	public boolean allowScrollUp() {
		// Direction -1 checks upward scrolling: true while the grid is not at its top, so the
		// layout does not start a pull.
		return ViewCompat.canScrollVertically(grd_items, -1);
	}

	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return favoriteGoods == null ? 0 : favoriteGoods.size();
		}

		@Override
		public Object getItem(int i) {
			return favoriteGoods.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			View v = view;

			SearchItemHolder holder;
			if (v == null) {
				v = View.inflate(FavoriteActivity.this, R.layout.grid_item_product_info, null);
				holder = new SearchItemHolder();
				v.setTag(holder);
				holder.img_item = (ImageView) v.findViewById(R.id.img_item);
				holder.tv_desc = (TextView) v.findViewById(R.id.tv_desc);
				holder.txt_new_price = (TextView) v.findViewById(R.id.txt_new_price);
				holder.txt_old_price = (TextView) v.findViewById(R.id.txt_old_price);

			} else {
				holder = (SearchItemHolder) v.getTag();
			}

			LikeGoodsBean goods = favoriteGoods.get(i);
			ImageLoader.getInstance().displayImage(goods.goods_image, holder.img_item, ImageLoadUtils.imageOptions);
			holder.tv_desc.setText(goods.goods_name + "\n  ");
			holder.txt_new_price.setText("¥" + df.format(goods.shop_price));
			holder.txt_old_price.setText("¥" + df.format(goods.market_price));
			// setFlags replaces the paint's flags with only strike-through, drawing the market
			// price crossed out.
			holder.txt_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Binding the last cell means the user has scrolled to the end of the loaded items.
			if (i == (favoriteGoods == null ? 0 : favoriteGoods.size()) - 1) {
				// 自动加载更多
				if (page.isEof() == false && !loading)
					doSearch();

			}
			return v;
		}
	}

	/**
	 * Cached in each cell's tag so recycled cells skip the findViewById lookups.
	 */
	private class SearchItemHolder {

		public ImageView img_item;
		public TextView tv_desc;
		public TextView txt_new_price;
		public TextView txt_old_price;
	}
}
