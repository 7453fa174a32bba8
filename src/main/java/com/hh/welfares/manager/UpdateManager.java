/*
 * Runs the app's self-update flow. checkUpdate posts to the version endpoint, and versionCompare
 * compares the server's version code with the installed one. A NewVersionDialog offers the update,
 * and doDownload fetches the APK through a DownloadingTask while a DownloadingDialog shows
 * progress. Download callbacks become Handler messages, so dialog updates, dismissal and
 * installApk run on the thread that built the Handler. installApk launches the installer only if
 * the archive's package name and signatures match the installed app. getInstance must have
 * received a non-null activity before checkUpdate, because every step uses it.
 */
package com.hh.welfares.manager;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hh.welfares.activity.BaseActivity;
import com.hh.welfares.dialog.DownloadingDialog;
import com.hh.welfares.dialog.NewVersionDialog;
import com.hh.welfares.net.entity.AppInfo;
import com.hh.welfares.net.entity.Result;
import com.hh.welfares.version.DownloadingTask;
import com.dorlaria.utils.NetworkUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.EntityCallback;

import java.io.File;
import java.util.Arrays;

public class UpdateManager {

    /**
     * Message codes for mHandler: run the check again, show the progress held in arg1, report a
     * failed download, and finish a successful one.
     */
    private static final int MSG_CHECK_UPDATE = 0;
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_ON_ERROR = 2;
    private static final int MSG_SUCESS = 3;

    /**
     * Delay in milliseconds before the check is retried while the device is offline.
     */
    private static final int DELAY_TIME = 300;

    private static UpdateManager mInstance = null;

    public static final String ROOT_PATH_APK = "/mnt/sdcard/hh/file/apk/";

    /**
     * Static and shared, this is replaced by each getInstance call that passes a non-null
     * activity.
     */
    private static BaseActivity mBaseActvity = null;

    /**
     * Set by doDownload and read by installApk, so installing depends on a download having been
     * started first.
     */
    private String fileName = "";

    private DownloadingTask mTask = null;
    private NewVersionDialog mNewVersionDialog = null;

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MSG_CHECK_UPDATE:
                    // Reached from delayCheckUpdate, this keeps retrying every DELAY_TIME while
                    // the network stays unavailable.
                    checkUpdate();
                    break;

                case MSG_UPDATE_PROGRESS:
                    mDownloadingDialog.setData(msg.arg1);
                    break;

                case MSG_ON_ERROR:{
                    mDownloadingDialog.dismiss();
                    mBaseActvity.showHint("更新失败，请稍候重试");
                    break;
                }

                case MSG_SUCESS:{
                    mDownloadingDialog.dismiss();
                    installApk();
                    break;
                }
            }
        }
    };

    /**
     * Holds the last progress value sent to the handler, so repeated reports of the same value
     * post no extra message.
     */
    private int mProgress = 0;
    private DownloadingDialog mDownloadingDialog = null;

    private UpdateManager(){

    }

    public static UpdateManager getInstance(BaseActivity baseActivity){
        if(mInstance == null){
            mInstance = new UpdateManager();
        }

        // A null argument keeps the activity stored earlier, so later callers may pass null.
        if(baseActivity != null){
            mBaseActvity = baseActivity;
        }
        return mInstance;
    }

    public void checkUpdate(){
        Log.d("VersionCheck", "begin to checkUpdate---------------------");
        // When offline, no request is made and a retry is scheduled instead.
        if(!NetworkUtils.isConnectingToInternet(mBaseActvity)) {
            Log.d("VersionCheck", "the net work is not available,delay to check");
            delayCheckUpdate();
        }else {
            Log.d("VersionCheck", "get the version info from server");
            OkHttpUtils.post()
                    .url("http://api.welfare.example/api/app")
                    .addParams("appId", "0")
                    .addParams("os", "ANDROID")
                    .build()
                    .execute(new EntityCallback<AppInfo>(AppInfo.class) {
                        @Override
                        public void onError(Result result, int id) {
                            Log.d("VersionCheck", "get the version info from server  failed !!!");
                        }

                        @Override
                        public void onsucceed(Result<AppInfo> result, int id) {
                            Log.d("VersionCheck", "get the version info from server  succeed !!!");
                            versionCompare(result.getData());
                        }
                    });
        }
    }

    private void versionCompare(AppInfo appInfo){
        Log.d("VersionCheck", "begin to version compare");
        PackageManager packageManager = mBaseActvity.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mBaseActvity.getPackageName(), 0);
            // Only a strictly higher server code offers the update; for example, installed 12
            // against server 13 shows the dialog, while 13 against 13 does nothing.
            if(packInfo.versionCode < appInfo.getVersion().getVersionCode()){      //存在新版本
                Log.d("VersionCheck", "got a new version from server");
                showNewVersionDialog(appInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void showNewVersionDialog(final AppInfo appInfo){
        mNewVersionDialog = new NewVersionDialog(mBaseActvity);
        mNewVersionDialog.setCallback(new NewVersionDialog.Callback() {
            @Override
            public void onConfirm() {
                // The dialog does not close itself, so it is dismissed here before the download
                // dialog replaces it.
                mNewVersionDialog.dismiss();
                doDownload(appInfo);
            }

            @Override
            public void onCancel() {
                mNewVersionDialog.dismiss();
            }
        });
        mNewVersionDialog.setData(appInfo);
        if(!mNewVersionDialog.isShowing()){
            mNewVersionDialog.show();
        }
    }

    private void doDownload(AppInfo appInfo){
        mDownloadingDialog = new DownloadingDialog(mBaseActvity);
        mDownloadingDialog.show();

        // For example, version code 13 gives "hhwelfares13.apk" inside ROOT_PATH_APK, and
        // installApk rebuilds that same path.
        fileName = "hhwelfares" + appInfo.getVersion().getVersionCode() + ".apk";

        mTask = new DownloadingTask(appInfo.getVersion().getAppUrl(), ROOT_PATH_APK, fileName);
        mTask.setCallback(new DownloadingTask.DownloadCallback() {
            @Override
            public void onProgressChanged(int progress) {
                // For example, reports of 40, 40 and 41 post only two messages.
                if(mProgress != progress) {
                    Message message = mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
                    message.arg1 = progress;
                    mHandler.sendMessage(message);

                    mProgress = progress;
                }
            }

            @Override
            public void onError(int errorCode) {
                Message message = mHandler.obtainMessage(MSG_ON_ERROR);
                message.arg1 = errorCode;
                mHandler.sendMessage(message);
            }

            @Override
            public void onSucceed() {
                // The success path is handled on the handler's thread, which dismisses the
                // progress dialog and then calls installApk.
                mHandler.sendEmptyMessage(MSG_SUCESS);
            }
        });
        mTask.doDownload();
    }

    private void installApk(){
        File file = new File(ROOT_PATH_APK + fileName);
        if (file.exists()) {
            // A file that fails the signature check is deleted, so it is not kept on the device.
            if(!isSignedLikeInstalledApp(file)){
                file.delete();
                mBaseActvity.showHint("更新失败，请稍候重试");
                return;
            }
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            mBaseActvity.startActivity(intent);
        }else{
            Toast.makeText(mBaseActvity, "安装文件，未找到", Toast.LENGTH_LONG).show();
        }
    }

    private boolean isSignedLikeInstalledApp(File file){
        PackageManager packageManager = mBaseActvity.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A null result means the archive could not be parsed, and a different package name
        // rejects the file before signatures are compared.
        if(archiveInfo == null || archiveInfo.signatures == null
                || !mBaseActvity.getPackageName().equals(archiveInfo.packageName)){
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(mBaseActvity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same signatures in the same order, compared element by
            // element.
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void delayCheckUpdate(){
        // Posts MSG_CHECK_UPDATE after DELAY_TIME milliseconds, which calls checkUpdate again on
        // the handler's thread.
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE,
                DELAY_TIME);
    }
}
