/*
 * Application subclass that holds the app's shared services: a Volley request queue, a global
 * image loader, a per-user ORMLite database helper with its DB handler queue, a request dispatcher
 * and a stack of open activities. onCreate publishes the instance for the static accessors and
 * sets up HTTP and image loading. The database exists only after initDAOManager(userId), so
 * getDao, clearBizTable and getDbHandlerQueue rely on that call. The static sendRequest helpers
 * forward to the dispatcher, which must first be installed with setRequestMgr.
 */
package com.dorlaria.app;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dorlaria.beans.gen.MpUsers;
import com.dorlaria.db.DAOHelper;
import com.dorlaria.db.DBHandlerQueue;
import com.dorlaria.file.FilePathConstants;
import com.dorlaria.request.IReuqestDispater;
import com.dorlaria.utils.SharedPreferencesUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Stack;

public class BaseApp extends Application{
	public final static String TAG = "SMAP";
	protected static BaseApp instance;
	private RequestQueue httpManager;
	private IReuqestDispater requestMgr;
	private DAOHelper daoManager;
	private NotificationManager mNotificationManager;
	/**
	 * Null until setCurrentUser is called; getCurrentUserId reports 0 while it is null.
	 */
	protected MpUsers currentUser;
	/**
	 * Created lazily by addActivity and not by finishAllActivity, so finishAllActivity expects at
	 * least one addActivity call first.
	 */
	private Stack<Activity> activityStack;
	public RequestQueue getHttpManager() {
		return httpManager;
	}
	
	public MpUsers getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(MpUsers currentUser) {
		this.currentUser = currentUser;
		// A null user only clears the field; the previously saved LAST_* preferences stay as they
		// were.
		if(currentUser != null){
			SharedPreferencesUtils.setLong("LAST_USER_ID", currentUser.userId);
			SharedPreferencesUtils.setString("LAST_NICK_NAME", currentUser.nickName);
			SharedPreferencesUtils.setString("LAST_USER_AVATAR", currentUser.avatar);
			SharedPreferencesUtils.setString("LAST_USER_NAME", currentUser.userCode);
			SharedPreferencesUtils.setString("LAST_REAL_NAME", currentUser.userName);
			// The generic attribute1..attribute4 fields are stored as token, consumption amount,
			// login type and cart total.
			SharedPreferencesUtils.setString("LAST_USER_TOKEN", currentUser.attribute1);
			SharedPreferencesUtils.setString("LAST_CONSUMPTION_AMOUNT", currentUser.attribute2);
			SharedPreferencesUtils.setString("LAST_LOGIN_TYPE", currentUser.attribute3);
			SharedPreferencesUtils.setString("LAST_USER_TOTAL_CARTS", currentUser.attribute4);
			// The password is written only when non-empty, so a user object without one keeps the
			// password saved earlier.
			if((currentUser.password != null) && (!("".equals(currentUser.password)))){
				SharedPreferencesUtils.setString("LAST_USER_PWD", currentUser.password);
			}
		}
	}

	 
    @Override  
    public void onCreate() {  
        super.onCreate();  
        // Set before any other setup so getInstance is already non-null for the code that follows.
        instance = this;
        httpManager = createHttpManager(); 
        FilePathConstants.initRootPath(this);
        initImageLoader(getApplicationContext());
    } 
    
    public void initClientKey(){
    	
    }
    
    public IReuqestDispater getRequestMgr() {
		return requestMgr;
	}

	public void setRequestMgr(IReuqestDispater requestMgr) {
		this.requestMgr = requestMgr;
	}

	public static BaseApp getApplicationInstance(){
    	return instance;
    }
	
	public static BaseApp getInstance(){
		return instance;
	}
	
	public RequestQueue createHttpManager(){
		return Volley.newRequestQueue(getApplicationContext());
	}
	
	public DAOHelper createDAOManager(long userId){
		// The static name must be set before getHelper so the helper opens a per-user file: userId
		// 42 gives "vp_42.db".
		DAOHelper.DATABASE_NAME="vp_"+userId+".db";
		return OpenHelperManager.getHelper(getApplicationContext(), DAOHelper.class);
	}
	
	/**
	 * Order matters: the helper is created first, then a fresh DBHandlerQueue, then the
	 * initClientKey hook, which is empty here.
	 */
	public void initDAOManager(long userId){
		daoManager = createDAOManager(userId);
		initDBHandlerQueuer();
		initClientKey();
	}
	
	public void initDBHandlerQueuer(){
		this.dbHandlerQueue = new DBHandlerQueue();
	}

	public DAOHelper getDaoManager() {
		return daoManager;
	}

	public void setDaoManager(DAOHelper daoManager) {
		this.daoManager = daoManager;
	}

	public void setHttpManager(RequestQueue httpManager) {
		this.httpManager = httpManager;
	}
	
	private DBHandlerQueue dbHandlerQueue;
	
	 private  void initImageLoader(Context context)
	  {
	    DisplayImageOptions options = new DisplayImageOptions.Builder()
	    .cacheInMemory(true)
	    .cacheOnDisc(true)
	    .imageScaleType(ImageScaleType.EXACTLY)
	    .considerExifParams(true)
	    .bitmapConfig(Bitmap.Config.RGB_565).build();
	    
	    File localFile = new File(FilePathConstants.APP_IMAGE_ROOT_PATH);
	    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
	      getApplicationContext());
	    config.threadPriority(3);
	    // Keeps only one decoded size of each image in the memory cache.
	    config.denyCacheImageMultipleSizesInMemory();
	    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
	    // 200 * 1024 * 1024 = 209,715,200 bytes, a 200 MB disk cache.
	    config.diskCacheSize(200 * 1024 * 1024); 
	    // LIFO loads the most recently requested images first, which suits fast-scrolling lists.
	    config.tasksProcessingOrder(QueueProcessingType.LIFO);
	    ImageLoader.getInstance().init(config.build());
	   }

	public DBHandlerQueue getDbHandlerQueue() {
		return dbHandlerQueue;
	}

	public void setDbHandlerQueue(DBHandlerQueue dbHandlerQueue) {
		this.dbHandlerQueue = dbHandlerQueue;
	}
	
	/**
	 * Requires setRequestMgr to have installed a dispatcher and the app to have started, since
	 * both getInstance and getRequestMgr are dereferenced directly.
	 */
	public static void sendRequest(int requestKey,Object... data){
		getInstance().getRequestMgr().sendRequest(requestKey, data);
	}
	
	public static void sendRequest(int requestKey,HashMap<String,Object> map){
		getInstance().getRequestMgr().sendRequest(requestKey, map);
	}
	
	/**
	 * Works only after initDAOManager, since the DAO manager is null until then.
	 */
	public static Dao getDao(Class clazz) throws SQLException{
		return getInstance().getDaoManager().getDao(clazz);
	}
	
	/**
	 * Returns 0 as the no-user value instead of throwing.
	 */
	public static long getCurrentUserId(){
		return getInstance().getCurrentUser()==null?0:getInstance().getCurrentUser().userId;
	}
	
	public void clearBizTable(String tableName){
		daoManager.truncateTable(tableName);
	}
	
	public void clearBizTable(Class clzz){
		daoManager.truncateTable(clzz);
	}
	
	public void addActivity(Activity pActivity) {
		if (activityStack == null) {
			activityStack = new Stack<Activity>();
		}
		activityStack.add(pActivity);
	}
	
	public NotificationManager getNotificationManager(){
		if(mNotificationManager==null){
			mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}
	
	
	public void finishAllActivity() {
		// The size is read once and items are finished by index from the bottom up, then the stack
		// is cleared so no finished activity stays referenced.
		int count = activityStack.size();
		for (int i = 0; i < count; i++) {
			if (activityStack.get(i) != null) {
				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	public void AppExit() {
		try {
			// Any exception from finishing activities is ignored, so exiting never throws.
			finishAllActivity();
		} catch (Exception e) {
		}
	}
	
	public void restartApp(Context context){
		finishAllActivity();
		// Rebuilds the package's launch intent; FLAG_ACTIVITY_CLEAR_TOP makes it start from the
		// passed context after all tracked activities are finished.
		Intent i = getBaseContext().getPackageManager()
			.getLaunchIntentForPackage( getBaseContext().getPackageName() );
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		context.startActivity(i);
	}
		

	
}
