/*
 * Runs the app's main screen: a toolbar with a search box and a scan button above a four-page
 * pager that a bottom tab bar drives. onCreate configures the image loader, inflates the layout,
 * binds and styles the tabs and wires the pager, and only after that starts login, the update
 * check and push registration. Page changes, tab taps and refresh events from EventBus all end in
 * onPageChanged, which recolours the tabs and re-applies the pager's paging rules from the stored
 * user id. The cart and member pages need a current user; without one a registration prompt shows
 * instead. Scanned codes return through onActivityResult and are checked before any request is
 * sent.
 */
package com.hh.welfares;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hh.welfares.activity.BaseActivity;
import com.hh.welfares.activity.PayBusinessActivity;
import com.hh.welfares.adapter.PortalFragmentAdapter;
import com.hh.welfares.app.ModComm;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.manager.UpdateManager;
import com.hh.welfares.net.entity.QRCode;
import com.hh.welfares.net.entity.Result;
import com.hh.welfares.service.PushHandleService;
import com.hh.welfares.utils.FileUtils;
import com.hh.welfares.utils.ImageLoadUtils;
import com.hh.welfares.utils.LoginUtil;
import com.hh.welfares.widget.ScrollbleViewPager;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.dorlaria.app.BaseApp;
import com.dorlaria.request.RequestCompleteEvent;
import com.dorlaria.utils.NetworkUtils;
import com.dorlaria.utils.SharedPreferencesUtils;
import com.dorlaria.utils.StringUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class MainActivity extends BaseActivity{

	/**
	 * Index of the last selected page; the refresh event uses it to restyle that page's tab and
	 * then resets it to 0.
	 */
	private int currentTab = 0;
	
	private Toolbar toolbar;
	private View img_clear;
	private EditText edt_search_cond;
	private View lyt_toolbar_input_container;

	// 首页
	private View item_home;
	// 分类
	private View item_category;
	// 购物车
	private View  item_cart;
	// 会员
	private View  item_member;
	
	public ScrollbleViewPager pager_shop;
    private PortalFragmentAdapter adapter;
	
	/**
	 * Request code for the scanner activity; onActivityResult matches on it.
	 */
	public static final int REQUEST_CODE = 111;
	public static final int REQUEST_IMAGE = 112;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the image loader is configured before the layout is
		// inflated.
		initImageLoad();
		setContentView(R.layout.activity_main);
		
		// EventBus rejects registering the same subscriber twice, so the check keeps a second
		// registration from throwing.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		
		super.setTheme(R.style.FinestWebViewTheme);

		bindViews();
		layoutViews();

		initializeViews();
		// Login runs here only when the stored login type is anything other than by account,
		// including when no type is stored.
		if (!"byaccount".equals(SharedPreferencesUtils.getString("LAST_LOGIN_TYPE", "")))
			//进行登录
		new LoginUtil(this.getApplication());
		
		UpdateManager.getInstance(this).checkUpdate();
		
		// 注册个推推送
		PushManager.getInstance().initialize(this.getApplicationContext(), null);
		// The push intent service is registered right after the push SDK is initialised.
		PushManager.getInstance().registerPushIntentService(getApplicationContext(), PushHandleService.class);
		
	}

	/**
	 * Unregisters from EventBus so no events reach this activity once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		//注销EventBus
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	//EventBus回调
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(Object data) throws JSONException {
		// Only request-complete events carrying the refresh code are acted on; every other posted
		// object is ignored.
		if (data instanceof RequestCompleteEvent) {

			RequestCompleteEvent event = (RequestCompleteEvent) data;
			// When the last page was not home, that page's tab styling and paging rules are
			// re-applied and currentTab is reset to 0; the pager itself is not moved. When the
			// last page was home, only the paging rules are refreshed.
			if(event.what == Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA && currentTab != 0) {
				onPageChanged(currentTab);
				currentTab = 0;
			}else if (event.what == Constants.REQUEST_EVENT_REFRESH_USERINFO_DATA){
				refreshViewPager();
			}
		}
	}

	private void initializeViews() {

		setSupportActionBar(toolbar);

		// The status bar colour can only be set from Lollipop on; the translucent flag must be
		// cleared and the bar-background flag added for setStatusBarColor to take effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.jd_red));
		}

		((EditText) findViewById(R.id.edt_search_cond)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;

				// Search fires for the keyboard's send action or for a hardware Enter key; event
				// is null for plain IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEND ||
						event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					doSearch();
					handled = true;
				}

				return handled;
			}
		});

		pager_shop = (ScrollbleViewPager) findViewById(R.id.pager_shop);
		pager_shop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int arg0) {
				// adapter is assigned after this listener is attached, so the check covers a
				// selection that happens before setAdapter.
				if (adapter != null){
					adapter.refresh(arg0);
				}
				
				System.out.print("onPageSelected");
				currentTab = arg0;
				// Without a current user, cart (2) and member (3) show the registration prompt and
				// return without restyling the tabs, though currentTab has already been set.
				if (ShopApp.getInstance().getCurrentUser() == null) {
					if ((arg0 == 3) || (arg0 == 2)) {
						ShopApp.getInstance().showRegiest(MainActivity.this.getApplication());
						return;
					}
					onPageChanged(arg0);
					return;
				}

					onPageChanged(arg0);
			}
		
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				System.out.print("onPageScrolled");
			}
		
			public void onPageScrollStateChanged(int arg0) {
				System.out.print("onPageScrollStateChanged");
			}
		});

		adapter = new PortalFragmentAdapter(getSupportFragmentManager());
		pager_shop.setAdapter(adapter);
		// Applies the swipe and offscreen limits for the stored user right after the adapter is
		// attached.
		refreshViewPager();
		
		img_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The scanner needs a logged-in user; otherwise the account login screen opens.
				// The scan result comes back through onActivityResult with REQUEST_CODE.
				if(ShopApp.getInstance().getCurrentUser() == null){
					Intent in = new Intent(MainActivity.this,LoginByAccountActivity.class);
					startActivity(in);
				}else{
					Intent intent = new Intent(MainActivity.this.getApplication(), CaptureActivity.class);
		    		startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});
	}

	/**
	 * Each bottom tab is an included layout sharing the same child ids, so text and icon are
	 * looked up inside each tab view. Home starts highlighted red and the rest gray; the tags 0 to
	 * 3 are the pager indexes that onTabClick and switchTab read.
	 */
	private void bindViews() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);

		img_clear = findViewById(R.id.img_clear);
		edt_search_cond = (EditText) findViewById(R.id.edt_search_cond);
		lyt_toolbar_input_container = findViewById(R.id.lyt_toolbar_input_container);

		//首页
		item_home = findViewById(R.id.item_home);

		TextView homeText = (TextView) item_home.findViewById(R.id.tv_tab_bottom);
		homeText.setText("首页");

		ImageView homeIcon = (ImageView) item_home.findViewById(R.id.iv_tab_bottom);
		homeIcon.setImageResource(R.drawable.home_tab_icon);
		homeIcon.setSelected(true);

		homeText.setTextColor(getResources().getColor(R.color.chinese_red));

		item_home.setTag(0);
		item_home.setOnClickListener(onTabClick);
		// 分类
		item_category = findViewById(R.id.item_category);
		TextView categoryText = (TextView) item_category.findViewById(R.id.tv_tab_bottom);
		categoryText.setText("分类");
		categoryText.setTextColor(getResources().getColor(R.color.tab_text_gray));

		ImageView categoryIcon = (ImageView) item_category.findViewById(R.id.iv_tab_bottom);
		categoryIcon.setImageResource(R.drawable.category_tab_icon);
		item_category.setTag(1);
		item_category.setOnClickListener(onTabClick);

		//购物车
		item_cart = findViewById(R.id.item_cart);
		TextView cartText = (TextView) item_cart.findViewById(R.id.tv_tab_bottom);
		cartText.setText("购物车");
		cartText.setTextColor(getResources().getColor(R.color.tab_text_gray));

		ImageView cartIcon = (ImageView) item_cart.findViewById(R.id.iv_tab_bottom);
		cartIcon.setImageResource(R.drawable.cart_tab_icon);
		item_cart.setTag(2);
		item_cart.setOnClickListener(onTabClick);

		//会员
		item_member = findViewById(R.id.item_member);
		TextView memberText= (TextView) item_member.findViewById(R.id.tv_tab_bottom);
		memberText.setText("会员");
		memberText.setTextColor(getResources().getColor(R.color.tab_text_gray));

		ImageView memberIcon = (ImageView) item_member.findViewById(R.id.iv_tab_bottom);
		memberIcon.setImageResource(R.drawable.member_tab_icon);
		item_member.setTag(3);
		item_member.setOnClickListener(onTabClick);
	}

	private void layoutViews(){

		setSupportActionBar(toolbar);
		setTitle("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result_type 1 carries the decoded text and 2 means decoding failed; any other type, or a
		// missing bundle, is ignored.
		if(requestCode == REQUEST_CODE && data != null){
			Bundle bundle = data.getExtras();
			if(bundle != null){
				if(bundle.getInt("result_type") == 1){
					String result = bundle.getString("result_string");
					payUrlAuth(result);
				}else if(bundle.getInt("result_type") == 2){
					Toast.makeText(MainActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void payUrlAuth(String url) {

		// Empty text, or a URL outside the shop domain, is rejected with a toast before any
		// network request is made.
		if ((TextUtils.isEmpty(url)) || (!isShopUrl(url))) {
			Toast.makeText(this, "二维码识别错误", Toast.LENGTH_SHORT).show();
			return;
		}


		showLoading("努力加载中");
		// Posts to the scanned URL; both callbacks dismiss the loading dialog, and on success the
		// QRCode data is handed to the payment screen under the data extra.
		OkHttpUtils.post()
				.url(url)
				.build()
				.execute(new ResultCallback<QRCode>(QRCode.class) {

					@Override
					public void onError(Result result, int id) {
						cancelLoading();
						Toast.makeText(MainActivity.this, "请求失败，请稍候重试", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onsucceed(Result<QRCode> result, int id) {
						cancelLoading();
						Intent in = new Intent(MainActivity.this, PayBusinessActivity.class);
						in.putExtra("data",result.getData());
						startActivity(in);

					}
				});

	}

	/**
	 * Accepts only http or https URLs, in any case, whose lower-cased host is the shop domain
	 * itself or a subdomain of it. The leading dot in endsWith means a host that merely ends in
	 * the same letters, without a dot before them, fails. Unparseable text, or a URL without a
	 * scheme or host such as a relative path, returns false.
	 */
	private static boolean isShopUrl(String url) {
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if (scheme == null || host == null) {
				return false;
			}
			if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
				return false;
			}
			host = host.toLowerCase(Locale.ROOT);
			return host.equals("shop.example") || host.endsWith(".shop.example");
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Image loader settings: three worker threads below normal priority, newest requests served
	 * first (LIFO), a 5 MB LRU memory cache (5 * 1024 * 1024 = 5,242,880 bytes), MD5-named files
	 * in the app's image directory, and 5 s connect and 30 s read timeouts.
	 */
	private void initImageLoad() {

		File cacheDir = new File(FileUtils.getImageRootPath(this));

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCacheExtraOptions(480, 800) // max width, max height
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().memoryCache(new LruMemoryCache(5 * 1024 * 1024)).memoryCacheSize(5 * 1024 * 1024).discCacheSize(80 * 1024 * 1024).discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100).discCache(new UnlimitedDiskCache(cacheDir)).defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(getApplicationContext(), 5 * 1000, // connectTimeout (five s), 
																																													 // 设置连接超时，五秒
				30 * 1000)) // readTimeout (thirty s)
				.build();

		// Display options are prepared before the global loader is initialised with the
		// configuration.
		ImageLoadUtils.initOptions();
		ImageLoader.getInstance().init(config);

	}


	/**
	 * 点击“底部tab”切换
	 */
	private View.OnClickListener onTabClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tags are the Integers set in bindViews; parsing through toString turns them back
			// into the page index.
			int tab = Integer.valueOf(v.getTag().toString());
			if ((ShopApp.getInstance().getCurrentUser() == null) && ((tab == 3) || (tab == 2))){
				ShopApp.getInstance().showRegiest(MainActivity.this.getApplication());
				return;
			}

			switchTab(v);
		}
	};

	private void switchTab(View v) {
		// A tab view already marked selected is left alone; otherwise the pager moves and
		// onPageSelected does the restyling.
		if (v.isSelected()) {
			return;
		}
		pager_shop.setCurrentItem((Integer) v.getTag());

	}

	/**
	 * A stored user id of 0 means nobody is logged in: swiping is disabled and one page is kept on
	 * either side. Otherwise swiping is enabled and a limit of 3 keeps all four pages alive.
	 */
	void refreshViewPager() {
		if (SharedPreferencesUtils.getLong("LAST_USER_ID", 0L) == 0L){
			pager_shop.setScrollble(false);
			pager_shop.setOffscreenPageLimit(1);
		}else{
			pager_shop.setScrollble(true);
			pager_shop.setOffscreenPageLimit(3);
		}
	}

	/**
	 * Hides the toolbar on the member page and re-applies the paging rules, then paints the chosen
	 * tab red and the others gray. Pages 0 to 2 each have their own branch; any other value is
	 * treated as the member page.
	 */
	private void onPageChanged(int page) {

			//工具栏显示控制
		toolbar.setVisibility(page == 3 ? View.GONE : View.VISIBLE);
		refreshViewPager();
		if(page == 0){
			ImageView homeIcon = (ImageView) item_home.findViewById(R.id.iv_tab_bottom);

			homeIcon.setSelected(true);

			TextView homeText = (TextView) item_home.findViewById(R.id.tv_tab_bottom);
			homeText.setTextColor(getResources().getColor(R.color.chinese_red));

			ImageView categoryIcon = (ImageView) item_category.findViewById(R.id.iv_tab_bottom);

			categoryIcon.setSelected(false);

			TextView categoryText = (TextView) item_category.findViewById(R.id.tv_tab_bottom);
			categoryText.setTextColor(getResources().getColor(R.color.tab_text_gray));


			ImageView cartIcon = (ImageView) item_cart.findViewById(R.id.iv_tab_bottom);

			cartIcon.setSelected(false);

			TextView cartText = (TextView) item_cart.findViewById(R.id.tv_tab_bottom);
			cartText.setTextColor(getResources().getColor(R.color.tab_text_gray));

			ImageView memberIcon = (ImageView) item_member.findViewById(R.id.iv_tab_bottom);

			memberIcon.setSelected(false);

			TextView memberText = (TextView) item_member.findViewById(R.id.tv_tab_bottom);
			memberText.setTextColor(getResources().getColor(R.color.tab_text_gray));
		}else if(page == 1){
			ImageView categoryIcon = (ImageView) item_category.findViewById(R.id.iv_tab_bottom);

			categoryIcon.setSelected(true);

			TextView categoryText = (TextView) item_category.findViewById(R.id.tv_tab_bottom);
			categoryText.setTextColor(getResources().getColor(R.color.chinese_red));

			ImageView homeIcon = (ImageView) item_home.findViewById(R.id.iv_tab_bottom);
			homeIcon.setSelected(false);

			TextView homeText = (TextView) item_home.findViewById(R.id.tv_tab_bottom);
			homeText.setTextColor(getResources().getColor(R.color.tab_text_gray));

			ImageView cartIcon = (ImageView) item_cart.findViewById(R.id.iv_tab_bottom);

			cartIcon.setSelected(false);

			TextView cartText = (TextView) item_cart.findViewById(R.id.tv_tab_bottom);
			cartText.setTextColor(getResources().getColor(R.color.tab_text_gray));

			ImageView memberIcon = (ImageView) item_member.findViewById(R.id.iv_tab_bottom);

			memberIcon.setSelected(false);

			TextView memberText = (TextView) item_member.findViewById(R.id.tv_tab_bottom);
			memberText.setTextColor(getResources().getColor(R.color.tab_text_gray));
		}else if(page == 2){
			ImageView cartIcon = (ImageView) item_cart.findViewById(R.id.iv_tab_bottom);

			cartIcon.setSelected(true);

			TextView cartText = (TextView) item_cart.findViewById(R.id.tv_tab_bottom);
			cartText.setTextColor(getResources().getColor(R.color.chinese_red));

			ImageView homeIcon = (ImageView) item_home.findViewById(R.id.iv_tab_bottom);
			homeIcon.setSelected(false);

			TextView homeText = (TextView) item_home.findViewById(R.id.tv_tab_bottom);
			homeText.setTextColor(getResources().getColor(R.color.tab_text_gray));

			ImageView categoryIcon = (ImageView) item_category.findViewById(R.id.iv_tab_bottom);

			categoryIcon.setSelected(false);

			TextView categoryText = (TextView) item_category.findViewById(R.id.tv_tab_bottom);
			categoryText.setTextColor(getResources().getColor(R.color.tab_text_gray));

			ImageView memberIcon = (ImageView) item_member.findViewById(R.id.iv_tab_bottom);

			memberIcon.setSelected(false);

			TextView memberText = (TextView) item_member.findViewById(R.id.tv_tab_bottom);
			memberText.setTextColor(getResources().getColor(R.color.tab_text_gray));
		}else{
			ImageView memberIcon = (ImageView) item_member.findViewById(R.id.iv_tab_bottom);
			memberIcon.setSelected(true);

			TextView memberText = (TextView) item_member.findViewById(R.id.tv_tab_bottom);
			memberText.setTextColor(getResources().getColor(R.color.chinese_red));

			ImageView homeIcon = (ImageView) item_home.findViewById(R.id.iv_tab_bottom);
			homeIcon.setSelected(false);

			TextView homeText = (TextView) item_home.findViewById(R.id.tv_tab_bottom);
			homeText.setTextColor(getResources().getColor(R.color.tab_text_gray));

			ImageView categoryIcon = (ImageView) item_category.findViewById(R.id.iv_tab_bottom);

			categoryIcon.setSelected(false);

			TextView categoryText = (TextView) item_category.findViewById(R.id.tv_tab_bottom);
			categoryText.setTextColor(getResources().getColor(R.color.tab_text_gray));

			ImageView cartIcon = (ImageView) item_cart.findViewById(R.id.iv_tab_bottom);

			cartIcon.setSelected(false);

			TextView cartText = (TextView) item_cart.findViewById(R.id.tv_tab_bottom);
			cartText.setTextColor(getResources().getColor(R.color.tab_text_gray));
		}

	}

	public void doSearch() {

		// With no network only a toast shows, and the field keeps its text.
		if (!NetworkUtils.checkNet(this)){
			Toast.makeText(this, "亲，网络不给力哦", Toast.LENGTH_LONG).show();
		} else {
			EditText edt_srch_cond = (EditText) findViewById(R.id.edt_search_cond);

			if (edt_srch_cond.getText() != null) {
				String keyword = edt_srch_cond.getText().toString().trim();

				// Input that is only whitespace trims to empty and starts nothing; once a search
				// starts, the field is cleared.
				if (!StringUtils.isNullOrEmpty(keyword)){
					Intent it = new Intent();

					it.setClass(this, SearchResultActivity.class);
					it.putExtra("keyword", keyword);
					startActivity(it);
					edt_srch_cond.setText(null);
				}
			}
		}

	}

	/**
	 * Only the cart tab shows a badge. With no user, or a user id of 0, it is hidden whatever the
	 * count. Counts of 0 or less hide it, 1 to 98 show the number, and 99 or more show 99+; for
	 * example 99 fails the what < 99 test and shows 99+.
	 */
	public void refreshPorletBudget(int what, PortalFragment portlet) {
		int  index = adapter.getPortalletIndex(portlet);
		if ((BaseApp.getInstance().getCurrentUser() == null) || (BaseApp.getCurrentUserId() == 0)){
				TextView txt = (TextView) item_cart.findViewById(R.id.tv_tab_bottom_unread);
				txt.setVisibility(View.GONE);

			return;
		}
		// 仅购物车tab显示角标
		if (index == 2){
			TextView txt = (TextView) item_cart.findViewById(R.id.tv_tab_bottom_unread);
			if (what <= 0) {
				txt.setVisibility(View.GONE);
			} else if ((what > 0) && (what < 99)) {
				txt.setVisibility(View.VISIBLE);
				txt.setText("" + what);
			} else {
				txt.setVisibility(View.VISIBLE);
				txt.setText("99+");
			}
		}
	}

	/**
	 *  获取积分商城地址
	 */
	void getIntegralUrl() {
		// Runs the request on a new thread so the blocking HTTP call stays off the main thread.
		// The result is written to the shared ModComm.integralurl; any failure only prints a stack
		// trace and leaves the previous value.
		if(ShopApp.getInstance().getCurrentUser() != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String iurl = null;
					HttpClient httpClient = new DefaultHttpClient();
					try {
						HttpGet getMethod = new HttpGet("https://api.shop.example/integralurl/get?user_id=" + ShopApp.getCurrentUserId() + "&token=" + ShopApp.getInstance().getCurrentUser().attribute1);
						HttpResponse response = httpClient.execute(getMethod);
						//按指定编码转换结果实体为String类型
						iurl = EntityUtils.toString(response.getEntity(), "utf-8");
						// Splits the reply on colons and rebuilds the URL from pieces 2 to 4,
						// dropping the first character of piece 2 and the last two characters of
						// piece 4, so a usable reply needs at least five pieces.
						String[] parts = iurl.split(":");
						ModComm.integralurl = parts[2].substring(1) + ":" + parts[3] + ":" + parts[4].substring(0,parts[4].length()-2);
						System.out.print(ModComm.integralurl);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						// a reply with fewer colons than a url with a port (e.g. an error message)
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
