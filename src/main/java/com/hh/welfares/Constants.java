/*
 * Holds the shared string and int constants the app uses to talk to the shop server. The strings
 * are endpoint addresses, each built by joining a host prefix and a path. The ints are codes that
 * tag each request so its completion event can be told apart from all others. A caller passes an
 * address (plus any query text) and a code to RequestUtils.rest. When the reply arrives it matches
 * the code against the event's what field, as CouponListActivity does for the coupon list.
 */
package com.hh.welfares;

/**
 * Every field is a compile-time constant (a literal, or a concatenation of literals and other
 * constants), so javac inlines each value into the classes that read it; after changing a value,
 * recompile every user or it keeps the old one.
 */
public class Constants {
	
	/**
	 * Private root: every public address below is built on SHOP_HOST, which is derived from it,
	 * except the one product-detail address built on M_SHOP_HOST.
	 */
	private static final String BASE_HOST = "https://api.welfare-mall.example";
	/**
	 * Adds the trailing slash, which is why every path joined to SHOP_HOST starts without one;
	 * SHOP_HOST+"cart/get?" gives the root followed by "/cart/get?".
	 */
	public final static String SHOP_HOST = BASE_HOST+"/";
	/**
	 * Has no trailing slash, so its one user, the product detail address, supplies its own leading
	 * "/productdetail/".
	 */
	public final static String M_SHOP_HOST = "https://m.welfare-mall.example";
	//-------------------------------
	//首页数据
	public final static String REQUEST_HOME_PAGE_DATA = SHOP_HOST+"homepage/get"; 
	public final static String REQUEST_SEARCH_PRODUCT = SHOP_HOST+"product/list";
	public final static String REQUEST_CHECK_UPDATE = SHOP_HOST+"api/app";
	//首页广告
	public final static String REQUEST_GET_HOMEAD_DATA = SHOP_HOST+"activity/get?name=android";
	
	//---------喜爱的商品-------------------
	public final static String REQ_QUERY_LIKE_GOODS = SHOP_HOST+"like/get";
	//获取喜爱商品列表+分页
	public final static String REQ_QUERY_LIKE_GOODS_LIST = SHOP_HOST+"like/list";
	//添加喜爱商品
	public final static String REQUEST_ADD_LIKE_DATA = SHOP_HOST+"like/add";
	//删除喜爱商品
	public final static String REQUEST_DELETE_LIKE_DATA = SHOP_HOST+"like/delete";
	/**
	 * Built from the same path as REQUEST_DELETE_LIKE_DATA, so both names reach one endpoint, yet
	 * each is a separate constant and editing one leaves the other unchanged.
	 */
	public final static String REQUEST_DELETE_FAVORITE = SHOP_HOST+"like/delete";
	//删除购物车商品
	public final static String REQ_REMOVE_CART_ITEM = SHOP_HOST+"cart/delete";
	
	//品牌数据-----------------
	public final static String REQUEST_QUERY_BRAND = SHOP_HOST+"brand/get/";
	
	//分类数据-----------------
	public final static String REQUEST_CATEGORY_DATA = SHOP_HOST+"category/get";
	
	//专题活动数据
	public final static String REQUEST_SPECIAL_DATA = SHOP_HOST+"special/get"; 
	
	//-------------商品详情页面--------------------------------
	//商品简单基本规格
	public final static String REQUEST_PRODUCT_INFO_PAGE_DATA = SHOP_HOST+"product/fetch/?";
	//商品详情
	public final static String REQUEST_GET_PRODUC_DETAIL_PAGE_DATA = M_SHOP_HOST+"/productdetail/";
	//商品SKU
	public final static String REQUEST_GET_PRODUCT_SKU_PAGE_DATA = SHOP_HOST+"product/sku?";
	//商品评论
	public final static String REQUEST_GET_PRODUCT_REVIEWS_DATA = SHOP_HOST+"product/comment/?";
	
	//------------用户购物车-------------------------------------------
	public final static String REQUEST_ADDTO_CART_PAGE_DATA = SHOP_HOST+"cart/addgoods";
	/**
	 * Like the other addresses ending in "?", the caller appends name=value pairs joined by "&"
	 * straight onto this string, as the coupon screen does with user_id and order_amount.
	 */
	public final static String REQUEST_GET_CARTS_DATA = SHOP_HOST+"cart/get?";
    /**
     * Unlike REQUEST_GET_CARTS_DATA just above, this one has no "?", so any query text appended to
     * it must bring its own separator.
     */
    public final static String REQUEST_CART_MODIFY_DATA = SHOP_HOST+"cart/modify";
	
	//------------账户登录-------------------------------------------
	//用户手机验证码获取
	public final static String REQUEST_USERLOGIN_GET_MOBILECODE_DATA = SHOP_HOST+"mobilecode/login";
	//用户登录(手机号)
	public final static String REQUEST_USERLOGIN_BYMOBILE_DATA = SHOP_HOST+"login/bymobile";
	//用户登录(账号)
	public final static String REQUEST_USERLOGIN_BYACCOUNT_DATA = SHOP_HOST+"login/byaccount";
	//用户登录(用户名)
	public final static String REQUEST_USERLOGIN_BYNAME_DATA = SHOP_HOST+"login/byname";
	//用户登录(身份证号/员工号)
	public final static String REQUEST_USERLOGIN_BYNO_DATA = SHOP_HOST+"login/byno";
	//登录获取短信验证码
	public final static String REQUEST_USER_LOGIN_MOBILECODE_DATA = SHOP_HOST+"mobilecode/loginmob";
	
	//用户忘记密码验证码获取
	public final static String REQUEST_USER_FORGET_PWD_DATA = SHOP_HOST+"mobilecode/forget";
	//用户注册验证码获取
	public final static String REQUEST_USER_REGISTER_MOBILECODE_DATA = SHOP_HOST+"mobilecode/register";
	//用户注册
	public final static String REQUEST_USER_REGISTER_DATA = SHOP_HOST+"user/register";
	
	//用户获取积分地址
	public final static String REQUEST_USER_GET_INTEGRALURL_DATA = SHOP_HOST+"integralurl/get";
	
	//------------用户地址管理-------------------------------------------
		//用户地址列表
		public final static String REQUEST_USER_ADDRESS_LIST_DATA = SHOP_HOST+"address/list?";
		
		//用户地址添加
		public final static String REQUEST_USER_ADDRESS_ADD_DATA = SHOP_HOST+"address/add";
		
		//地址删除
		public final static String REQUEST_DELETE_ADDRESS_DATA = SHOP_HOST+"address/delete";
		
		//地址更新
		public final static String REQUEST_UPDATE_ADDRESS_DATA = SHOP_HOST+"address/update";
	//修改密码
	public final static String REQUEST_UPDATE_PWD_DATA = SHOP_HOST+"user/updatepwd";
	//修改支付密码
	public final static String REQUEST_UPDATE_PAYPWD_DATA = SHOP_HOST+"user/updatepaypwd";

	//----用户头像处理-------------------------------
	//获取用户头像
	public final static String REQUEST_GET_USER_PROFILE_DATA = SHOP_HOST+"user/profile?";
	//更新用户头像
	public final static String REQUEST_UPDATE_USER_PROFILE_DATA = SHOP_HOST+"user/updateprofile";
	
	//----------订单处理--------------------------------
	//获取区域
	public final static String REQUEST_GET_REGION_DATA = SHOP_HOST+"region/getitem?";
	//购物车的商品添加到订单
	public final static String REQUEST_ORDER_GET_ORDER = SHOP_HOST+"scan/addgoods";
	public final static String REQUEST_ORDER_PAY = SHOP_HOST+"scan/add";
	//获取用户优惠券列表
	public final static String REQUEST_USER_COUPON_LIST_DATA = SHOP_HOST+"coupon/list?";//user_id=...&order_amount=...
	//-----------订单处理-----------------------------------
	
	//获取订单详情
	public final static String REQUEST_FETCH_ORDER_DETAIL = SHOP_HOST+"order/fetch";
	
	//下单微信支付
	public final static String REQUEST_NEWORDER_BYWEIXIN_DATA = SHOP_HOST+"wxpay.php?";
	//下单支付宝支付
	public final static String REQUEST_NEWORDER_BYALI_DATA = SHOP_HOST+"alipay/index.php?";
	
	public final static String REQUEST_USER_USER_GET_COOKITE_DATA = SHOP_HOST+"system/cookieencode?";
	//用户余额
	public final static String REQUEST_GET_USER_BALANCE = SHOP_HOST+"user/info";
	//用户登录状态判断
	public final static String REQUEST_USER_LOGINSTATUS_DATA =SHOP_HOST+"user/loginstatus";
	//福利支付
	public final static String REQUEST_PAYNOTIFY_WXPAY = SHOP_HOST+"paynotify/weipay";
	public final static String REQUEST_PAYNOTIFY_ALIPAY = SHOP_HOST+"paynotify/alipay";
	//查询订单
	public final static String REQUEST_QUERY_ORDER_LIST1 = SHOP_HOST+"order/list";
	//确认为订单收货
	public final static String REQUEST_ORDER_RECEIVE = SHOP_HOST+"order/receive";
	//取消订单
	public final static String REQUEST_ORDER_CANCEL = SHOP_HOST+"order/cancel";
	//保存订单
	public final static String REQUEST_SAVE_ORDER = SHOP_HOST+"order/add";
	
	//支付金额修改
	public final static String REQUEST_UPDATE_PAYMENT = SHOP_HOST+"order/updatepayment";
	
	//股份申请
	public final static String REQUEST_USER_GUFEN_AUTH = SHOP_HOST+"stock/index";
	public final static String REQUEST_USER_GUFEN_TRANSFER = SHOP_HOST+"stock/transfer";
	
	/**
	 * These codes, 4000 to 4004 and 4011, use values that no REQUEST_EVENT_ constant uses, so the
	 * two groups never collide on the same integer.
	 */
	public final static int REQUEST_MODAL_SELECT_ADDRESS = 4000;
	public final static int REQUEST_MODAL_COMMENT_NOTICE = 4001;
	public final static int REQUEST_MODAL_TO_PAY = 4002;
	public final static int REQUEST_MODAL_BALANCE_PAY = 4003;
	public final static int REQUEST_MODAL_SELECT_COUPON = 4004;
	public final static int REQUEST_MODAL_PRODUCT_FILTER = 4011;
		
	/**
	 * Request event codes: each is passed as the last argument of RequestUtils.rest and returns as
	 * RequestCompleteEvent.what, where a switch picks the handler. A subscriber that takes every
	 * posted object sees every reply, so a code shared by two requests would route one reply to
	 * both handlers. Being constant expressions, these are legal case labels. Their order in the
	 * file does not follow their values.
	 */
	public final static int REQUEST_EVENT_PRODUCT_INFO_DATA = 3000;
	public final static int REQUEST_EVENT_HOME_DATA = 1000;
	public final static int REQUEST_EVENT_CATEGORY_DATA = 1001;
	public final static int REQUEST_EVENT_SPECIAL_DATA = 1002;
	public final static int REQUEST_EVENT_SEARCH_PRODUCT = 1003;
	public final static int REQUEST_EVENT_LOADMORE_PRODUCT = 1004;
	public final static int REQUEST_EVENT_LIKE_GOODS = 3006;//添加喜爱的商品请求
	public final static int REQUEST_EVENT_REMOVE_CART_ITEM = 3007;//删除购物车商品
	public final static int REQUEST_EVENT_LIKE_GOODS1 = 4007; //查询喜爱商品
	
	public final static int REQUEST_EVENT_USERLOGIN_GET_MOBILECODE_DATA = 3010;
	public final static int REQUEST_EVENT_USER_REGISTER_MOBILECODE_DATA = 3011;
	public final static int REQUEST_EVENT_USER_REGISTER_DATA = 3012;
	public final static int REQUEST_EVENT_CART_MODIFY_DATA = 3013;
	public final static int REQUEST_EVENT_USER_FORGET_PWD_DATA = 3014;
	public final static int REQUEST_EVENT_USER_ADDRESS_LIST_DATA = 3015;
	public final static int REQUEST_EVENT_GET_REGION_DATA = 3016;
	public final static int REQUEST_EVENT_REFRESH_USERINFO_DATA =3017;
	public final static int REQUEST_EVENT_USER_ADDRESS_ADD_DATA =3018;
	public final static int REQUEST_EVENT_UPDATE_PWD_DATA=3019;
	public final static int REQUEST_EVENT_GET_USER_PROFILE_DATA = 3020;
	public final static int REQUEST_EVENT_UPDATE_USER_PROFILE_DATA = 3021;
	public final static int REQUEST_EVENT_ADD_LIKE_DATA = 3022;
	public final static int REQUEST_EVENT_UPDATE_ADDRESS_DATA = 3023;
	public final static int REQUEST_EVENT_DELETE_ADDRESS_DATA = 3024;
	public final static int REQUEST_EVENT_DELETE_LIKE_DATA = 3025;
	public final static int REQUEST_EVENT_UPDATE_PAYPWD_DATA=3026;
	/**
	 * Declared out of order; with 3008 below, it fills the gap so that 3000 to 3026 are all taken
	 * in this series. A new code here would start at 3027 to stay unique.
	 */
	public final static int REQUEST_EVENT_USERLOGIN_BYACCOUNT_DATA = 3009;
	public final static int REQUEST_EVENT_USERLOGIN_BYNO_DATA = 3008;
	
	public final static int REQUEST_EVENT_DELETE_FAVORITE1 = 7003;
	
	/**
	 * A second series starting at 3101, apart from the 3000 to 3026 run; it covers 3101 to 3106.
	 */
	public final static int REQUEST_EVENT_USER_GET_COOKITE_USERID_DATA = 3101;
	public final static int REQUEST_EVENT_USER_GET_COOKITE_USERNAME_DATA = 3102;
	public final static int REQUEST_EVENT_USER_GET_COOKITE_USERTOKEN_DATA = 3103;
	public final static int REQUEST_EVENT_SET_DEFAULT_ADDRESS_DATA = 3104;
	public final static int REQUEST_EVENT_UPDATE_LIST_ADDRESS_DATA = 3105;
	public final static int REQUEST_EVENT_UPDATE_LIST_FAVORITE_DATA = 3106;
	public final static int REQUEST_EVENT_USERLOGIN_BYNAME_DATA = 3001;
	public final static int REQUEST_EVENT_ADDTO_CART_DATA = 3002;
	public final static int REQUEST_EVENT_GET_CARTS_DATA = 3004;
	/**
	 * A cart-fetch code distinct from REQUEST_EVENT_GET_CARTS_DATA (3004). Two screens issuing the
	 * same cart request can each match only the reply tagged with their own code.
	 */
	public final static int REQUEST_EVENT_GET_CARTS_AT_PRODUCT_DATA = 13004;
	public final static int REQUEST_EVENT_GET_PRODUCT_REVIEWS_DATA = 3005;
	public final static int REQUEST_EVENT_GET_PRODUCT_SKU_DATA = 3003;
	/**
	 * The order codes from 2019 to 2033 are declared partly in descending order; 2019, 2020 and
	 * 2021 appear here as 2021, 2020, 2019.
	 */
	public final static int REQUEST_EVENT_FETCH_ORDER_ADDRESS = 2021;
	public final static int REQUEST_EVENT_SAVE_ORDER = 2020;
	public final static int REQUEST_EVENT_QUERY_ORDER_LIST1 = 2019;
	//微信支付数据
	public final static int REQUEST_EVENT_WX_ORDER = 2022;
	public final static int REQUEST_EVENT_WX_PAYREQ = 2023;
	public final static int REQUEST_EVENT_PAYNOTIFY_ALIPAY = 2024;
	public final static int REQUEST_EVENT_PAYNOTIFY_WXPAY = 2025;
	public final static int REQUEST_EVENT_REFRESH_ORDERLIST = 2026;
	public final static int REQUEST_EVENT_UPDATE_PAYMENT = 2027;
	public final static int REQUEST_EVENT_PAYED_NOTIFY_WELFARES=2028;
	public final static int REQUEST_EVENT_WX_PAYREQ_ERROR = 2029;
	public final static int REQUEST_EVENT_ORDER_RECEIVE = 2030;
	/**
	 * Each _CLICK code sits one above its action code (2030/2031 here, 2032/2033 below).
	 */
	public final static int REQUEST_EVENT_ORDER_RECEIVE_CLICK = 2031;
	public final static int REQUEST_EVENT_ORDER_CANCEL = 2032;
	public final static int REQUEST_EVENT_ORDER_CANCEL_CLICK = 2033;
	
	//查询品牌
	public final static int REQUEST_EVENT__QUERY_BRAND = 7002;
	public final static int REQUEST_EVENT__GET_USER_INFO = 7004;
	public final static int REQUEST_EVENT__GET_USER_BALANCE = 7001;
	
	public final static int REQUEST_EVENT_USER_GET_INTEGRALURL_DATA = 7004;
	
	//首页广告-----------------
	public final static int REQUEST_EVENT_GET_HOMEAD_DATA = 7005;
	//查看登录状态
	public final static int REQUEST_EVENT_USER_LOGINSTATUS_DATA = 7006;
	//登录获取短信验证码
	public final static int REQUEST_EVENT_USER_LOGIN_MOBILECODE_DATA = 7007;
	public final static int REQUEST_EVENT_USERLOGIN_BYMOBILE_DATA = 7008;
	//优惠券
	public final static int REQUEST_EVENT_USER_COUPON_LIST_DATA = 7009;
	//下单微信支付数据
	public final static int REQUEST_EVENT_NEWORDER_BYWEIXIN_DATA = 7010;
	//下单支付宝支付数据
	public final static int REQUEST_EVENT_NEWORDER_BYALI_DATA = 7011;
	
	/**
	 * LOCAL_READER codes tag reads of cached JSON files rather than network calls; ShopDataReader
	 * takes one as its eventType, as CouponListActivity does with
	 * REQUEST_EVENT_LOCAL_READER_COUPON.
	 */
	public final static int REQUEST_EVENT_LOCAL_READER_HOME = 2009;
	public final static int REQUEST_EVENT_LOCAL_READER_CATEGORY = 2010;
	/**
	 * 20101 extends the category value 2010 with an extra digit instead of taking the next number,
	 * 2011, which SPECIAL already holds.
	 */
	public final static int REQUEST_EVENT_LOCAL_READER_CATEGORY_FILTER = 20101;
	public final static int REQUEST_EVENT_LOCAL_READER_SPECIAL = 2011;
	public final static int REQUEST_EVENT_LOCAL_READER_CART = 2012;
	public final static int REQUEST_EVENT_LOCAL_READER_PRODUCT = 2013;
	public final static int REQUEST_EVENT_LOCAL_READER_ADDRESS = 2014;
	public final static int REQUEST_EVENT_LOCAL_READER_REGION = 2015;
	public final static int REQUEST_EVENT_LOCAL_READER_COUPON = 2016;
	
	/**
	 * 4012 and 4013 stay clear of the 4000 to 4004 and 4011 modal codes above.
	 */
	public final static int REQUEST_EVENT_QUERY_REMOTE_CART_DATA = 4012;
	public final static int REQUEST_EVENT_REFRESH_REMOTE_CART_DATA = 4013;
	public final static int REQUEST_EVENT_FETCH_ORDER_DETAIL = 5000;
	
	/**
	 * A separate pair from the payment-notify codes 2024/2025 and the order-by-payment codes
	 * 7010/7011.
	 */
	public final static int REQUEST_EVENT_ALI_PAY = 6001;
	public final static int REQUEST_EVENT_WX_PAY = 6002;
	
}
