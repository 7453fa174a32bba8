/*
 * Shows the installed and the new version numbers plus release notes, taken from the app-wide
 * ModComm.appAll and ModComm.appHis objects, and starts the download of the new package. The
 * update button starts and binds DownloadService through the application object, asks the bound
 * service to download the URL, then closes this screen while the service keeps running. A
 * forced-update flag from the version record blocks both the back key and the back image. If the
 * shared version objects are missing, the screen shows only its layout defaults and the button
 * does nothing.
 */
package com.hh.welfares;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.hh.welfares.app.ModComm;
import com.hh.welfares.app.ShopApp;
import com.hh.welfares.utils.Config;
import com.hh.welfares.utils.DownloadService;
import com.hh.welfares.utils.MpAppAll;
import com.hh.welfares.utils.MpAppHis;
import com.hh.welfares.utils.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUpdateActivity extends Activity implements OnClickListener {
	private ProgressDialog mProgressDialog;
	private String mDownloadUrl;
	/**
	 * Passed to DownloadService.downNewFile as the name of the file to download.
	 */
	String mDownloadAppName = "MicroPlatform";

	private Button btnUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.activity_appupdate);
		((TextView) findViewById(R.id.public_top_title_tv)).setText("检查新版本");
		findViewById(R.id.public_back_img).setOnClickListener(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Available from API 11; keeps the window open when the user taps outside it.
			setFinishOnTouchOutside(false);
		}

		try {
			Intent intent = getIntent();
			// Both shared objects must be set; otherwise mDownloadUrl stays null and the update
			// button does nothing.
			if (ModComm.appHis != null && ModComm.appAll != null) {
				MpAppAll appAll = ModComm.appAll;
				MpAppHis appHis = ModComm.appHis;

				mDownloadUrl = appHis.getAppUrl();

				// Both extras default to 0. The check below needs a non-zero hisId and an appId
				// other than -1, so a missing appId still passes, while a missing hisId leaves the
				// views unfilled.
				long appUpdateId = intent.getLongExtra("appId", 0);
				long hisId = intent.getLongExtra("hisId", 0);

				if (appUpdateId != -1 && hisId != 0) {
					Config.getVerName(this);
					TextView curVis = (TextView) findViewById(R.id.current_vision);
					curVis.setText(Config.getVerName(this));
					TextView newVis = (TextView) findViewById(R.id.new_vision);
					newVis.setText(appHis.getVersionName());
					TextView txtContent = (TextView) findViewById(R.id.tv_content);
					// Prefers the version's own release notes and falls back to the general app
					// description; both are rendered from HTML after a leading line break.
					if (appHis.getDistributeDesc() != null) {
						txtContent.setText("\r\n" + Html.fromHtml(appHis.getDistributeDesc()));
					} else {
						txtContent.setText("\r\n" + Html.fromHtml(appAll.getAppDesc()));
					}

					// Only "Y" forces the update. A null flag throws here, and the catch below
					// shows the exception message as a toast.
					if (appHis.getForceUpdate().equals("Y")) {
						IsNeedUpDate = true;
					} else {
						IsNeedUpDate = false;
					}
				}
			}
		} catch (Exception err) {
			T.showShort(this, err.getMessage());
		}

		btnUpdate = (Button) findViewById(R.id.btn_update);
		// While a download is already running, the button is greyed out and gets no click
		// listener, so a second download cannot start from here.
		if (DownloadService.isRunning) {
			btnUpdate.setTextColor(getResources().getColor(R.color.txt_grey));
			btnUpdate.setBackgroundColor(getResources().getColor(R.color.middle_grey));
			btnUpdate.setText("正在下载");
		} else {
			btnUpdate.setTextColor(getResources().getColor(R.color.white));
			btnUpdate.setBackgroundColor(getResources().getColor(R.color.dodgerblue));
			btnUpdate.setText("更新");
			btnUpdate.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_update:
			// Runs once the service is bound: it starts the download, then unbinds itself from the
			// application, since the started service keeps running on its own.
			ServiceConnection serviceConn = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					mService = ((DownloadService.ServiceBinder) service).getService();
					if (mService != null) {
						mService.downNewFile(mDownloadUrl, 0, mDownloadAppName);
					}
					ShopApp.getInstance().unbindService(this);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {
					mService = null;
				}
			};

			// Without a URL the click does nothing and the screen stays open.
			if (mDownloadUrl != null) {
				Intent downloadService = new Intent(ShopApp.getInstance(), DownloadService.class);
				// started, so the download goes on once unbound; bound by the app, as this screen finishes now
				ShopApp.getInstance().startService(downloadService);
				ShopApp.getInstance().bindService(downloadService, serviceConn, BIND_AUTO_CREATE);
				finish();
			}
			break;
		case R.id.public_back_img:
			onBackPressed();
			break;
		}
	}

	class DownloadHandler implements Runnable {
		private String url = null;

		public DownloadHandler(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			FileOutputStream fileOutputStream = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				// 显示进度条
				if (is != null) {

					mProgressDialog.setMax((int) length / 1024);

					File file = new File(Environment.getExternalStorageDirectory(), Config.UPDATE_APKNAME);
					fileOutputStream = new FileOutputStream(file);

					byte[] buf = new byte[1024 * 10];
					int ch = -1;
					int count = 0;
					while ((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
						count += ch;
						mProgressDialog.setProgress(count / 1024);
					}
				}
				fileOutputStream.flush();

				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", "1");
				message.setData(bundle);
				updatahandler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("result", "0");
				message.setData(bundle);
				updatahandler.sendMessage(message);
			} finally {
				mProgressDialog.dismiss();
			}
		}
	}

	Handler updatahandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (msg.getData().get("result").toString().equals("0")) {
				T.showShort(AppUpdateActivity.this, getResources().getString(R.string.dialg_update_download_error));
			} else {
				UpdateApp();
			}
		}
	};

	/**
	 * Hands the downloaded package under ModComm.getAPKROOTPATH() to the system installer by its
	 * package-archive MIME type, with request code 11.
	 */
	void UpdateApp() {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(new File(ModComm.getAPKROOTPATH(), Config.UPDATE_APKNAME)),
				"application/vnd.android.package-archive");
		startActivityForResult(intent, 11);
	}

	private DownloadService mService = null;

	/**
	 * Set from the version's force flag in onCreate; onBackPressed reads it, and the back image
	 * also goes through onBackPressed.
	 */
	boolean IsNeedUpDate = false;

	@Override
	public void onBackPressed() {
		// When the update is forced, the screen cannot be left by going back, only by starting the
		// update.
		if (IsNeedUpDate) {
			T.showShort(this, "当前版必须更新，否则不能正常使用。");
		} else {
			finish();
		}
	}
}
