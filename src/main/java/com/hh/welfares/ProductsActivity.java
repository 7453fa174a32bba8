/*
 * Shows one product page and handles its cart, buy and like actions. Product JSON comes first from
 * a cached file and then from the server, and both go into loadProductInfo. That method fills the
 * first fragment and the like icon, and for multi-SKU goods it requests the SKU tree. Every server
 * reply and file load reaches the main thread through the single EventBus handler onEvent, which
 * branches on the `what` code. Product, SKU and like codes are offset by stampTag, while cart
 * codes are shared constants. With isBuy set, a successful add-to-cart triggers a cart fetch,
 * finds the added line and opens OrderPendingActivity with it.
 */
package com.hh.welfares;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.hh.welfares.adapter.ProductsFragmentAdapter;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.beans.CartItemBean;
import com.hh.welfares.beans.ItemBean;
import com.hh.welfares.beans.SkuBean;
import com.hh.welfares.beans.SkuChildBean;
import com.hh.welfares.beans.SkuOptionsBean;
import com.hh.welfares.utils.ShopDataLoadCompleteEvent;
import com.hh.welfares.utils.ShopDataReader;
import com.hh.welfares.utils.ShopDataWriter;
import com.hh.welfares.utils.T;
import com.dorlaria.app.BaseApp;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.request.RequestUtils;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsActivity extends AppCompatActivity implements View.OnClickListener {

	public ViewPager pager_goods;
	/**
	 * Set by onClick before addToCart or the SKU picker runs. It is read when the add-to-cart
	 * reply arrives to choose between a toast and the order page, and addOrder resets it.
	 */
	boolean isBuy=false;
	private ProductsFragmentAdapter fragmentAdapter;
	private Toolbar toolbar;
	/**
	 * Index order is the tab and pager order: initToolbar reads titles[0..2] for tabs 0..2, and
	 * the adapter gets the same array.
	 */
	private String[] titles = new String[] { "商品", "详情", "评论" };
	TabLayout tlTitle;
	private TextView tv_info;
	private TextView tv_review;
	private TextView tv_detail;
	private TextView tv_cartnum;
	/**
	 * Filled only by the stampTag + 3003 SKU reply. While it is null, showSKUPopupWindow does
	 * nothing, so buy and add-to-cart on a multi-SKU product have no effect until the SKU reply
	 * arrives.
	 */
	private SkuBean sku = null;
	private  List<SkuChildBean> childs = null;
	private List<SkuOptionsBean> options = null;
	private SkuChildBean select_suk = null;
	/**
	 * sku_childs, sku_options and sku_selected keep the raw JSON text so it can be passed
	 * unchanged to ProductSkuActivity. Only one of sku_childs and sku_options is filled, depending
	 * on sku.level.
	 */
	private String sku_childs = null;
	private String sku_options = null;
	private String sku_selected = null;
	/**
	 * Non-null only between a successful buy-mode add and addOrder. The cart-fetch handler ignores
	 * replies while it is null, and parseCartGoods matches on its sku_id.
	 */
	CartItemBean addCartItem = null;
	private long goods_id = 0;
	private long stock_id = 0;
	//本页的请求标识(同PromotionActivity)：栈中另一商品页的商品、sku、收藏回复不由本页处理
	int stampTag = (int) System.currentTimeMillis();

	TextView tv_like=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);
		// Registration comes before any reader or request is started so their completion events
		// cannot arrive unheard; onDestroy unregisters.
		EventBus.getDefault().register(this);
		tv_like=(TextView)findViewById(R.id.tv_like);

		Intent intent = getIntent();
		if (intent.hasExtra("goods_id")) {
			goods_id = intent.getLongExtra("goods_id", 0);
			stock_id = intent.getLongExtra("stock_id", 0);
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			tlTitle = (TabLayout) findViewById(R.id.tlTitle);
			initViewPager();
			initToolbar();
			initFooterView();
			// Example: a cart sync 30 s ago gives 30000 < 40000, so the cached cart file is read;
			// 50 s ago gives 50000, so refreshCart asks the server.
			long lastSyncCart = SharedPreferencesUtils.getLong("lastSyncCart", 0);
			if (BaseApp.getInstance().getCurrentUser() == null || (System.currentTimeMillis() - lastSyncCart) < 40000) {
				//当当前用户为空，或者当前时间与最后一次同步购物车时长小于40秒时，通过购物车文件同步购物车
				ShopDataReader r = new ShopDataReader();
				r.eventType = 2012;
				r.fileName = FilePathConstants.APP_FILE_ROOT_PATH + ShopApp.getCurrentUserId() + "cart.json";
				r.start();

			}else{
				refreshCart();
			}

			//通过商品详情文件加载数据
			ShopDataReader r = new ShopDataReader();
			// The cached product is read even when the network check below fails, so a previously
			// visited product still shows offline data; a later server reply overwrites it.
			r.eventType = stampTag + 2013;
			r.fileName = FilePathConstants.APP_FILE_ROOT_PATH + goods_id + "product.json";
			r.start();
			if (!NetworkUtils.checkNet(this)) {
				Toast.makeText(ProductsActivity.this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
			} else {

				// The mask is dismissed inside loadProductInfo, which both the cached-file load
				// and the server reply call.
				showMask("福利汇", "操作中，请稍后...");
				if (ShopApp.getInstance().getCurrentUser() == null) {
					// Only the logged-in request carries user_id. loadProductInfo uses the reply's
					// like_status to choose the like icon.
					RequestUtils.rest(0, "http://api.welfare.example/product/fetch/?goods_id=" + goods_id, null, stampTag + 3000);
				} else {
					RequestUtils.rest(0, "http://api.welfare.example/product/fetch/?goods_id=" + goods_id + "&user_id=" + ShopApp.getCurrentUserId(), null, stampTag + 3000);
				}
			}
		} else {
			Toast.makeText(this, "商品不存在!", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * The reply is handled under REQUEST_EVENT_QUERY_REMOTE_CART_DATA, which recomputes the badge
	 * and rewrites the cart cache file.
	 */
	void refreshCart() {

		if (!NetworkUtils.checkNet(this)) {
			Toast.makeText(ProductsActivity.this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
		} else {
			showMask("福利汇", "操作中，请稍后...");
			RequestUtils.rest(0, "http://api.welfare.example/cart/get?user_id=" + ShopApp.getCurrentUserId(), null, Constants.REQUEST_EVENT_QUERY_REMOTE_CART_DATA);
		}
	}

	/**
	 * ThreadMode.MAIN delivers events on the UI thread, so every branch below can update views and
	 * dialogs directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Object o){
		//处理网络请求完成及本地文件加载完成的事件回调，根据what来决定不同的处理
		if (o instanceof RequestCompleteEvent) {
			RequestCompleteEvent res = (RequestCompleteEvent) o;
			if (res.response != null) {
				//请求结果在res.response中
				if(res.what==stampTag + 3000){
					JSONObject jsonObj = (JSONObject) res.response;//因为请求的是个对象，所以返回一个JSONObject对象
					// A reply without "result" is neither shown nor cached, and the mask opened in
					// onCreate stays up unless the cached file already dismissed it.
					if(jsonObj.has("result")){

						loadProductInfo(jsonObj);

						//将请求到的数据保存到文件中
						ShopDataWriter r = new ShopDataWriter();
						// The reply text is cached per goods_id for the file reader started in
						// onCreate on a later visit.
						r.fileName = goods_id + "product.json";
						r.token = jsonObj.toString();
						r.start();

					}
				}else if(res.what == stampTag + 3022){	//收藏商品
					hideMask();
					JSONObject jsonObj = (JSONObject) res.response;//因为请求的是个对象，所以返回一个JSONObject对象

					try {
						// A missing "success" key is treated the same as false, and the server's
						// "message" is shown.
						if(!jsonObj.has("success")||!jsonObj.getBoolean("success")){
							//收藏失败
							T.showShort(this,jsonObj.getString("message"));
						}else if(jsonObj.has("success")){
							//收藏成功
							item.like_status=1;
							T.showShort(this,"收藏成功");

							Drawable drawable = this.getResources().getDrawable(R.drawable.icon_like_press);
							tv_like.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
							// Broadcasts what = 3106 to every other subscriber after a successful
							// like change; this page ignores it because 3106 matches none of its
							// branches.
							RequestCompleteEvent r = new RequestCompleteEvent();
							r.what = 3106;
							EventBus.getDefault().post(r);
						}
					}catch (JSONException e){
						T.showShort(ProductsActivity.this,"数据出错了");
					}

				}else if(res.what == stampTag + 3025){	//取消收藏商品
					hideMask();
					JSONObject jsonObj = (JSONObject) res.response;//因为请求的是个对象，所以返回一个JSONObject对象
					try {
						if(!jsonObj.has("success")||!jsonObj.getBoolean("success")){
							//取消收藏失败
							T.showShort(this,jsonObj.getString("message"));
						}else if(jsonObj.getBoolean("success")){
							//取消收藏成功
							item.like_status=0;
							T.showShort(this,"取消收藏成功");

							Drawable drawable = this.getResources().getDrawable(R.drawable.icon_like);
							tv_like.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);

							RequestCompleteEvent r = new RequestCompleteEvent();
							r.what = 3106;
							EventBus.getDefault().post(r);
						}
					}catch (JSONException e){
						T.showShort(ProductsActivity.this,"数据出错了");
					}

				}else if(res.what == Constants.REQUEST_EVENT_ADDTO_CART_DATA){ //加入购物车请求完成事件处理
					try {
						//请求结果在res.response中
						JSONObject jo = (JSONObject)res.response;
						if(jo.has("success")){
							if(jo.getBoolean("success")){
								//获取购物车中商品总数
								if(jo.getJSONObject("result").getInt("total_carts")>0){
									String attr = String.valueOf(jo.getJSONObject("result").getInt("total_carts"));
									ShopApp.getInstance().getCurrentUser().attribute4 = attr;
									SharedPreferencesUtils.setString("LAST_USER_TOTAL_CARTS",attr);
									tv_cartnum.setVisibility(View.VISIBLE);
									tv_cartnum.setText(attr);
								}else{
									tv_cartnum.setVisibility(View.GONE);
								}

								if(isBuy){	//跳转到订单页面
									// In buy mode the order line is built from the loaded item.
									// goods_number is set to the cart total for now, and addOrder
									// later replaces it with the matching cart line's own count.
									addCartItem = new CartItemBean();
									addCartItem.goods_id = item.goods_id;

									addCartItem.goods_image = item.goods_image;
									addCartItem.goods_name = item.goods_name;
									addCartItem.goods_sn = item.goods_sn;
									addCartItem.goods_number = jo.getJSONObject("result").getInt("total_carts");
									addCartItem.rec_id = jo.getJSONObject("result").getLong("rec_id");
									addCartItem.market_price = item.market_price;

									addCartItem.sku_id = item.sku_id;
									addCartItem.shop_price = item.shop_price;

									// The mask stays up; the
									// REQUEST_EVENT_GET_CARTS_AT_PRODUCT_DATA branch dismisses it
									// once the full cart arrives.
									RequestUtils.rest(0, "http://api.welfare.example/cart/get?user_id=" + ShopApp.getCurrentUserId(), null, Constants.REQUEST_EVENT_GET_CARTS_AT_PRODUCT_DATA);

								}else{
									hideMask();
									//弹窗提示
									T.showShort(ProductsActivity.this,"加入购物车成功");
								}

							}else{
								hideMask();
								T.showShort(ProductsActivity.this,jo.getString("message"));
							}
						}

					} catch (JSONException e) {
						hideMask();
						T.showShort(ProductsActivity.this,"数据出错了");
					}
				}else if(res.what == stampTag + 3003){
					//加载产品sku
					hideMask();
					try {
						JSONObject skus = null;
						Gson gson = new Gson();
						JSONObject jo = (JSONObject)res.response;
						// Without result.skus every SKU field keeps its previous value, including
						// null.
						if(jo.has("result") && jo.getJSONObject("result").has("skus")){
							skus = jo.getJSONObject("result").getJSONObject("skus");
							sku = new SkuBean();
							sku.level = skus.getInt("level");
							sku.name = skus.getString("name");

							// select_sku holds a JSON string, kept raw for the picker intent and
							// parsed here for the current price.
							sku_selected = jo.getJSONObject("result").getString("select_sku");
							select_suk = gson.fromJson(sku_selected, SkuChildBean.class);

							// Level 1 is a flat list of children; level 2 is a list of options,
							// each holding its own child list. Any other level parses neither
							// list.
							if(sku.level == 1){
								sku_childs = jo.getJSONObject("result").getJSONObject("skus").getString("child");
								childs = gson.fromJson(sku_childs, new TypeToken<List<SkuChildBean>>(){}.getType());
							}else if(sku.level == 2){
								sku_options = jo.getJSONObject("result").getJSONObject("skus").getString("options");
								options = gson.fromJson(sku_options, new TypeToken<List<SkuOptionsBean>>(){}.getType());
							}
							System.out.print(res.response);
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(res.what == Constants.REQUEST_EVENT_GET_CARTS_AT_PRODUCT_DATA){ //根据商品id从购物车获取当前商品数据,添加商品后的处理
					// A cart reply with no pending buy-mode item is ignored, and the mask is left
					// as it is.
					if(addCartItem == null){
						return;
					}
					hideMask();	//商品不在任何购物车分组时也关闭加载框

					try {
						JSONObject jo = (JSONObject) res.response;
						if(jo.has("result")){

							//将最新购物车数据保存到文件中
							ShopDataWriter r = new ShopDataWriter();
							r.fileName = ShopApp.getCurrentUserId() + "cart.json";
							r.token = jo.toString();
							r.start();

							Gson gson = new Gson();
							//京东商品
							CartItemBean item = parseCartGoods(gson, jo, "jdcarts", "京东商品", 1);
							if (item != null) {
								addOrder(item);
							} else {
								//苏宁商品
								item = parseCartGoods(gson, jo, "sncarts", "苏宁商品", 2);
								if (item != null) {
									addOrder(item);
								} else {
									//自营
									item = parseCartGoods(gson, jo, "zycarts", "自营商品", 3);
									if (item != null) {
										addOrder(item);
									} else {
										//图书
										item = parseCartGoods(gson, jo, "bookcarts", "图书", 5);
										if (item != null) {
											addOrder(item);
										}
									}
								}
							}
						}
					}catch (JSONException e){
						hideMask();
						e.printStackTrace();
					}

				}else if(res.what == Constants.REQUEST_EVENT_QUERY_REMOTE_CART_DATA){ //同步线上购物车

					hideMask();

					try {
						JSONObject joCart = (JSONObject) res.response;
						//刷新购物车商品总数
						JSONArray jd = joCart.getJSONObject("result").getJSONArray("jdcarts");
						int total = 0;
						for(int i=0;i<jd.length();i++){
							total+=jd.getJSONObject(i).getInt("goods_number");
						}
						jd = joCart.getJSONObject("result").getJSONArray("sncarts");
						for(int i=0;i<jd.length();i++){
							total+=jd.getJSONObject(i).getInt("goods_number");
						}
						jd = joCart.getJSONObject("result").getJSONArray("zycarts");
						for(int i=0;i<jd.length();i++){
							total+=jd.getJSONObject(i).getInt("goods_number");
						}

						jd = joCart.getJSONObject("result").getJSONArray("bookcarts");
						for(int i=0;i<jd.length();i++){
							total+=jd.getJSONObject(i).getInt("goods_number");
						}
						ShopApp.getInstance().getCurrentUser().attribute4 = String.valueOf(total);
						SharedPreferencesUtils.setString("LAST_USER_TOTAL_CARTS",String.valueOf(total));

						//刷新购物车中商品数
						if (total == 0) {
							tv_cartnum.setVisibility(View.GONE);
						} else if (total > 0 && total < 99) {
							tv_cartnum.setVisibility(View.VISIBLE);
							tv_cartnum.setText(String.valueOf(total));
						} else {
							tv_cartnum.setVisibility(View.VISIBLE);
							tv_cartnum.setText("99+");
						}

						//将最新购物车数据保存到文件中
						ShopDataWriter r = new ShopDataWriter();
						r.fileName = ShopApp.getCurrentUserId() + "cart.json";
						r.token = joCart.toString();
						r.start();

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else {
				// Any RequestCompleteEvent with a null response, whatever its what code, triggers
				// a remote cart refresh.
				refreshCart();
			}
		} else if (o instanceof ShopDataLoadCompleteEvent) {
			ShopDataLoadCompleteEvent r = (ShopDataLoadCompleteEvent) o;
			// A missing or corrupt cached product file throws inside the try and is only printed,
			// so the page waits for the server reply.
			if(r.what == stampTag + 2013){

				try {
					JSONObject jsonObj = new JSONObject(r.payload);
					loadProductInfo(jsonObj);
					System.out.print(jsonObj.toString());
				}catch (Exception e){
					e.printStackTrace();
				}
			}else if(r.what == Constants.REQUEST_EVENT_LOCAL_READER_CART){
				//刷新购物车中商品数
				try {
					JSONObject jo = new JSONObject(r.payload);
					// The cached-cart count sums jdcarts, sncarts and zycarts. Any value above 0
					// is shown as the exact number, without the "99+" cap used for the remote
					// cart.
					JSONArray jd = jo.getJSONObject("result").getJSONArray("jdcarts");
					int total = 0;
					for(int i=0;i<jd.length();i++){
						total+=jd.getJSONObject(i).getInt("goods_number");
					}
					jd = jo.getJSONObject("result").getJSONArray("sncarts");
					for(int i=0;i<jd.length();i++){
						total+=jd.getJSONObject(i).getInt("goods_number");
					}
					jd = jo.getJSONObject("result").getJSONArray("zycarts");
					for(int i=0;i<jd.length();i++){
						total+=jd.getJSONObject(i).getInt("goods_number");
					}

					ShopApp.getInstance().getCurrentUser().attribute4 = String.valueOf(total);
					SharedPreferencesUtils.setString("LAST_USER_TOTAL_CARTS",String.valueOf(total));
					if (total > 0) {
						tv_cartnum.setVisibility(View.VISIBLE);
						tv_cartnum.setText(String.valueOf(total));
					} else {
						tv_cartnum.setVisibility(View.GONE);
					}
				}catch (Exception e){
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Sends a one-line order to OrderPendingActivity: addCartItem is given the quantity from the
	 * matched cart line, serialized with Gson as "cartItems", and the line's goods_from becomes
	 * region_type. It then clears isBuy and addCartItem so later cart replies are ignored.
	 */
	void addOrder(CartItemBean item){
		hideMask();
		isBuy = false;
		List<CartItemBean> its = new ArrayList<CartItemBean>();
		addCartItem.goods_number = item.goods_number;	//获取购物车中已存在商品的数量
		its.add(addCartItem);

		if(its!=null && its.size()>0){
			Gson gson = new Gson();
			Intent it = new Intent();
			it.putExtra("cartItems", gson.toJson(its));
			it.putExtra("region_type", item.goods_from);
			it.setClass(ProductsActivity.this, OrderPendingActivity.class);
			startActivity(it);

			addCartItem = null;
		}
	}
	/**
	 * Returns the first line in group `name` whose goods_id equals this page's goods_id and whose
	 * sku_id equals addCartItem.sku_id. It returns null when the group is absent, empty or has no
	 * match, and it needs addCartItem to be non-null.
	 */
	private CartItemBean parseCartGoods(Gson gson, JSONObject jo, String name, String channel, int channelId) throws JsonSyntaxException, JSONException{
		CartItemBean item = null;
		if (jo.getJSONObject("result").has(name)) {
			JSONArray jd = jo.getJSONObject("result").getJSONArray(name);
			if (jd != null && jd.length() > 0) {
				// The JSONArray is used only for the emptiness check; the same array is parsed
				// again as text into CartItemBean objects.
				List<CartItemBean> cartItems = gson.fromJson(jo.getJSONObject("result").getString(name),
						new TypeToken<List<CartItemBean>>() {
						}.getType());
				for (int i = 0; i < cartItems.size(); i++) {
					if (goods_id == cartItems.get(i).goods_id && addCartItem.sku_id == cartItems.get(i).sku_id) {
						item = cartItems.get(i);
						break;
					}
				}
			}
		}
		return item;
	}

	ItemBean item;
	/**
	 * Can run twice per visit, once for the cached file and once for the server reply. Each run
	 * replaces item and, for multi-SKU goods, issues another SKU request.
	 */
	void loadProductInfo(JSONObject jsonObj) {
		hideMask();
		try {
			Gson gson = new Gson();
			// The whole item is replaced, so a sku_id or shop_price set earlier by the picker is
			// overwritten by the newer copy.
			item = gson.fromJson(jsonObj.getJSONObject("result").getJSONObject("goods").toString(), ItemBean.class);

			((GoodsInfoFragment)fragmentAdapter.getItem(0)).updateView(item);

			Drawable drawable;
			if(item.like_status==0){
				drawable= this.getResources().getDrawable(R.drawable.icon_like);
			}else{
				drawable= this.getResources().getDrawable(R.drawable.icon_like_press);
			}
			tv_like.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			if(item.multiSKU != 0){
				//调用sku接口
				RequestUtils.rest(0, "http://api.welfare.example/product/sku?goods_id=" + goods_id + "&sku_id=" + item.sku_id, null, stampTag + 3003);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	void initFooterView() {
		TextView tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_buy.setOnClickListener(this);
		TextView tv_joincar = (TextView) findViewById(R.id.tv_joincart);
		tv_joincar.setOnClickListener(this);
		TextView tv_car = (TextView) findViewById(R.id.tv_cart);
		tv_car.setOnClickListener(this);
		// Looks up the same view as the tv_like field, so clicks on the like button reach onClick
		// with R.id.tv_like.
		TextView tv_like = (TextView) findViewById(R.id.tv_like);
		tv_like.setOnClickListener(this);
		tv_cartnum = (TextView) findViewById(R.id.tv_cartnum);

	}

	void initViewPager() {
		pager_goods = (ViewPager) findViewById(R.id.pager_goods);
		fragmentAdapter = new ProductsFragmentAdapter(getSupportFragmentManager(), titles, goods_id);
		pager_goods.setAdapter(fragmentAdapter);

		// Keeps the tab strip following swipes; taps go the other way through the tab listener in
		// initToolbar.
		pager_goods.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				tlTitle.getTabAt(position).select();
			}

		});
	}

	void initToolbar() {
		// An empty title leaves the toolbar space to the tab strip.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back_grey);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tlTitle.setSelectedTabIndicatorColor(getResources().getColor(R.color.red));
		tlTitle.setTabTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.red));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;

		// Each tab uses its own TextView as a custom view so the selected tab can turn red at size
		// 15 while the others stay black at 14.
		tv_info = new TextView(this);
		tv_info.setLayoutParams(lp);
		tlTitle.addTab(tlTitle.newTab().setCustomView(tv_info));
		tv_info.setText(titles[0]);
		tv_info.setTextColor(getResources().getColor(R.color.red));
		tv_info.setTextSize(15);

		tv_detail = new TextView(this);
		tv_detail.setLayoutParams(lp);
		tlTitle.addTab(tlTitle.newTab().setCustomView(tv_detail));
		tv_detail.setText(titles[1]);
		tv_detail.setTextColor(getResources().getColor(R.color.black));
		tv_detail.setTextSize(14);

		tv_review = new TextView(this);
		tv_review.setLayoutParams(lp);
		tlTitle.addTab(tlTitle.newTab().setCustomView(tv_review));
		tv_review.setText(titles[2]);
		tv_review.setTextColor(getResources().getColor(R.color.black));
		tv_review.setTextSize(14);

		// onTabUnselected resets all three labels, so the final look depends on it running before
		// onTabSelected highlights the new tab.
		tlTitle.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabReselected(TabLayout.Tab arg0) {
			}
			@Override
			public void onTabSelected(TabLayout.Tab arg0) {
				pager_goods.setCurrentItem(arg0.getPosition());
				if (arg0.getPosition() == 0) {
					tv_info.setTextColor(getResources().getColor(R.color.red));
					tv_info.setTextSize(15);
				} else if (arg0.getPosition() == 1) {
					tv_detail.setTextColor(getResources().getColor(R.color.red));
					tv_detail.setTextSize(15);
				} else if (arg0.getPosition() == 2) {
					tv_review.setTextColor(getResources().getColor(R.color.red));
					tv_review.setTextSize(15);
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab arg0) {
				tv_info.setTextColor(getResources().getColor(R.color.black));
				tv_info.setTextSize(14);
				tv_detail.setTextColor(getResources().getColor(R.color.black));
				tv_detail.setTextSize(14);
				tv_review.setTextColor(getResources().getColor(R.color.black));
				tv_review.setTextSize(14);
			}
		});
	}

	/*
* 底部按钮的点击事件
* */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_buy) {	//立即购买
			if (!NetworkUtils.checkNet(ProductsActivity.this)) {
				Toast.makeText(ProductsActivity.this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
			}else{
				isBuy = true;
				//加入购物车(判断是否多sku)
				if (item != null && item.multiSKU == 0) {
					addToCart();
				} else {
					showSKUPopupWindow();
				}
			}
		} else if (id == R.id.tv_joincart) {	//加入购物车
			if (!NetworkUtils.checkNet(ProductsActivity.this)) {
				Toast.makeText(ProductsActivity.this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
			}else{
				isBuy = false;
				//加入购物车(判断是否多sku)
				if (item != null && item.multiSKU == 0) {
					addToCart();
				} else {
					showSKUPopupWindow();
				}
			}
		} else if (id == R.id.tv_cart) {
			// Both the cart and the login screen are opened from here; the login intent uses the
			// application context, which needs FLAG_ACTIVITY_NEW_TASK.
			if(ShopApp.getInstance().getCurrentUser() == null){
				Intent it = new Intent(ShopApp.getInstance(), LoginByAccountActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			}else{
				Intent it = new Intent(ProductsActivity.this,CartActivity.class);
				startActivity(it);
			}
		} else if (id == R.id.tv_like) {
			addToLike();
		}
	}

	/**
	 * 收藏商品
	 */
	void addToLike(){
		// The network is checked first, then login, then whether the product has loaded.
		// like_status picks the add or delete endpoint, and the two use different what codes so
		// onEvent can tell the replies apart.
		if(!NetworkUtils.checkNet(this)){
			Toast.makeText(ProductsActivity.this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
		}else if(ShopApp.getInstance().getCurrentUser() == null){
			Intent it = new Intent(ShopApp.getInstance(),LoginByAccountActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}else if(item != null){
			try {
				showMask("福利汇","操作中，请稍后...");
				JSONObject joParam = new JSONObject();
				joParam.put("user_id", ShopApp.getCurrentUserId());
				joParam.put("goods_id", item.goods_id);	//商品id
				// The token sent is the current user's attribute1.
				joParam.put("token", ShopApp.getInstance().getCurrentUser().attribute1);
				if(item.like_status==0){//addLike
					RequestUtils.rest(1, "https://api.welfare.example/like/add", joParam, stampTag + 3022);
				}else{
					RequestUtils.rest(1, "https://api.welfare.example/like/delete", joParam, stampTag + 3025);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 添加商品到购物车
	 */
	void addToCart(){
		// Always adds quantity 1 of item.sku_id, which onActivityResult updates from the picker.
		// Callers only reach here once item is non-null.
		if(ShopApp.getInstance().getCurrentUser() == null){
			Intent it = new Intent(ShopApp.getInstance(),LoginByAccountActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		}else{
			try {
				showMask("福利汇","操作中，请稍后...");
				JSONObject joParam = new JSONObject();
				joParam.put("user_id", ShopApp.getCurrentUserId());
				joParam.put("goods_id", item.goods_id);	//商品id
				joParam.put("sku_id", item.sku_id);	//商品skuId
				joParam.put("goods_number", 1);	//商品数量
				RequestUtils.rest(1, "http://api.welfare.example/cart/addgoods", joParam, Constants.REQUEST_EVENT_ADDTO_CART_DATA);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭加载中...
	 */
	protected void hideMask() {
		if (dlgLoadingMask != null && dlgLoadingMask.isShowing()) {
			dlgLoadingMask.dismiss();
		}
	}

	protected View maskView;
	protected Dialog dlgLoadingMask;
	/**
	 * 弹出加载中...
	 */
	public void showMask(String title, String content) {
		// One dialog is reused across requests. While it is showing, a new call changes nothing,
		// including its title and content.
		if(dlgLoadingMask == null || !dlgLoadingMask.isShowing()){
			if(dlgLoadingMask == null){
				dlgLoadingMask = new Dialog(this);
				dlgLoadingMask.requestWindowFeature(Window.FEATURE_NO_TITLE);
				maskView = View.inflate(this, R.layout.dialog_progress_wheel, null);
				dlgLoadingMask.setContentView(maskView);
				dlgLoadingMask.setCancelable(false);
			}
			TextView tt = (TextView)maskView.findViewById(R.id.txt_title);
			tt.setText(title);
			// A null title hides the title line instead of showing empty text.
			tt.setVisibility(title==null?View.GONE:View.VISIBLE);
			TextView tc = (TextView)maskView.findViewById(R.id.txt_content);
			tc.setText(content);
			dlgLoadingMask.show();
			// Runs after show() so the mask view is attached and its parent chain exists.
			clearParentsBackgrounds(maskView);
		}
	}

	/**
	 * 遍历清除父容器背景
	 * @param view
	 */
	public static void clearParentsBackgrounds(View view) {
		// Walks up the parents and clears each background with resource 0. It stops at the first
		// parent that is not a View, which is the window's root.
		while(view != null){
			ViewParent parentView = view.getParent();
			if(parentView instanceof View){
				view = (View)parentView;
				view.setBackgroundResource(0);
			}else{
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code used by showSKUPopupWindow.
		if(resultCode == Activity.RESULT_OK && requestCode == 1001){
			if(data != null){
				Gson gson = new Gson();
				sku_selected = data.getStringExtra("sku_selected");
				select_suk = gson.fromJson(sku_selected, SkuChildBean.class);
				// If the picker sends no sku_id, the current one is kept. The price comes from the
				// selected child, and isBuy still holds the value set before the picker opened, so
				// addToCart continues in the same buy or add-only mode.
				item.sku_id = data.getLongExtra("sku_id", item.sku_id);
				item.shop_price = select_suk.shop_price;
				((GoodsInfoFragment)fragmentAdapter.getItem(0)).updateView(item);
				addToCart();
			}
		}
	}

	void showSKUPopupWindow(){
		if(sku == null){	//商品或sku未加载
			return;
		}
		Intent it = new Intent(this,ProductSkuActivity.class);
		// Only level 1 or 2 passes a list; for other levels the picker gets just the selection,
		// level and name.
		if(sku.level == 1){
			it.putExtra("sku_childs", sku_childs);
		}else if(sku.level ==2){
			it.putExtra("sku_options", sku_options);
		}
		it.putExtra("sku_selected", sku_selected);
		it.putExtra("sku_level", sku.level);
		it.putExtra("sku_name", sku.name);
		it.putExtra("isBuy", isBuy);
		it.putExtra("goods_image", item.goods_image);
		startActivityForResult(it, 1001);
	}

	void initTest(){
		//测试代码
		options = new ArrayList<SkuOptionsBean>();

		childs = new ArrayList<SkuChildBean>();
		SkuChildBean c1 = new SkuChildBean();
		c1.sku_id = 426;
		c1.name = "L";
		c1.shop_price = 111;
		c1.market_price = 111;
		c1.stock_number = 111;
		childs.add(c1);

		SkuChildBean c2 = new SkuChildBean();
		c2.sku_id = 428;
		c2.name = "M";
		c2.shop_price = 222;
		c2.market_price = 222;
		c2.stock_number = 222;
		childs.add(c2);

		SkuChildBean c3 = new SkuChildBean();
		c3.sku_id = 430;
		c3.name = "S";
		c3.shop_price = 333;
		c3.market_price = 333;
		c3.stock_number = 333;
		childs.add(c3);

		SkuOptionsBean p1 = new SkuOptionsBean();
		p1.id = 16;
		p1.name = "红";
		p1.child = childs;
		options.add(p1);

		childs = new ArrayList<SkuChildBean>();
		SkuChildBean c4 = new SkuChildBean();
		c4.sku_id = 433;
		c4.name = "XL";
		c4.shop_price = 777;
		c4.market_price = 777;
		c4.stock_number = 777;
		childs.add(c4);

		childs = new ArrayList<SkuChildBean>();
		SkuChildBean c5 = new SkuChildBean();
		c5.sku_id = 432;
		c5.name = "L";
		c5.shop_price = 444;
		c5.market_price = 444;
		c5.stock_number = 444;
		childs.add(c5);

		SkuChildBean c6 = new SkuChildBean();
		c6.sku_id = 434;
		c6.name = "M";
		c6.shop_price = 555;
		c6.market_price = 555;
		c6.stock_number = 555;
		childs.add(c6);

		SkuChildBean c7 = new SkuChildBean();
		c7.sku_id = 436;
		c7.name = "S";
		c7.shop_price = 666;
		c7.market_price = 666;
		c7.stock_number = 666;
		childs.add(c7);

		SkuOptionsBean p2 = new SkuOptionsBean();
		p2.id = 18;
		p2.name = "蓝";
		p2.child = childs;
		options.add(p2);


		sku = new SkuBean();
		sku.level = 2;
		sku.name = "规格";

		select_suk = new SkuChildBean();
		select_suk.sku_id = 426;
		select_suk.name = "L";
		select_suk.shop_price = 111;
		select_suk.market_price = 111;
		select_suk.stock_number = 111;

		Gson gson = new Gson();
		sku_selected = gson.toJson(select_suk);
		sku_options = gson.toJson(options);

	}
}
