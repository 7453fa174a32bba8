/*
 * Checks for a newer app version. When the network is up, the constructor starts a thread that
 * GETs the version endpoint and posts a Bundle to the main-thread Handler: result 0 with the raw
 * body, or -1 on failure. The handler parses the "app" and "version" JSON objects with Gson into
 * MpAppAll and MpAppHis, and parseUpdateAPPData compares the version code with the installed one.
 * A newer version shows a dialog and a notification; otherwise a toast appears only when
 * ModComm.NeedToReply is set. Shared state lives in ModComm (NeedToReply, appAll, appHis) and in
 * the static mUpdateDialog.
 */
package com.hh.welfares.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hh.welfares.AppUpdateActivity;
import com.hh.welfares.R;
import com.hh.welfares.app.ModComm;
import com.hh.welfares.app.ShopApp;
import com.squareup.okhttp.MediaType;
import com.dorlaria.utils.NetworkUtils;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测App版本更新
 */
@SuppressWarnings("deprecation")
public class CheckAppVersion {
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType MEDIA_TYPE_MARKDOWN
            = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * Assigned only when the network check passes; parseUpdateAPPData returns early while it is
     * null.
     */
    Context context;


    /**
     * Static so setUpdateDialogLeftBtn can reach the dialog without an instance; each
     * showUpdateDialog call replaces it.
     */
    private static UpdateDialog mUpdateDialog;
    /**
     * The query "?appid=0&os=ANDROID" is appended to this base when the request is built.
     */
    String url = "https://app-service.example/api/app/";


    /**
     * 构造函数
     *
     * @param mContext 上下文
     */
    public CheckAppVersion(Context mContext) {
        // Without a network nothing is started and no message is sent, so ModComm.NeedToReply
        // keeps its current value.
        if (NetworkUtils.checkNet(mContext)) {//如果已连接网络
                context = mContext;
                // The blocking HTTP call runs off the constructing thread, and results come back
                // only through handler messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        HttpGet getMethod = new HttpGet(url + "?appid=0&os=ANDROID");

                        HttpClient httpClient = new DefaultHttpClient();
                        try {
                            org.apache.http.HttpResponse response = httpClient
                                    .execute(getMethod);
                            // The body is read as UTF-8 whatever the HTTP status, and any body is
                            // reported as result 0.
                            String value = EntityUtils.toString(
                                    response.getEntity(), "utf-8");
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            // 0 marks success and "value" carries the raw JSON text for the
                            // handler to parse.
                            bundle.putInt("result", 0);
                            bundle.putString("value", value);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } catch (ClientProtocolException e) {
                            // Each failure path clears NeedToReply and sends result -1, which
                            // handleMessage ignores, so the user sees nothing.
                            ModComm.NeedToReply = false;
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", -1);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } catch (IOException e) {
                            ModComm.NeedToReply = false;
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", -1);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } catch (org.apache.http.ParseException e) {
                            ModComm.NeedToReply = false;
                            Message message = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putInt("result", -1);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                }).start();
        }
    }

    /**
     * Field initializers run before the constructor body, so this Handler exists before the thread
     * posts to it. The no-argument Handler binds to the constructing thread's Looper, so the class
     * must be built on a Looper thread such as the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A missing "result" key reads as 0, while -1 messages fall through without action.
            int result = msg.getData().getInt("result");
            if (result == 0) {
                try {
                    JSONObject jo = new JSONObject(msg.getData().getString("value"));
                    // Dates in the model JSON are expected as yyyy-MM-dd.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                    // jo.get throws JSONException when "app" or "version" is absent; that is
                    // caught below and the update check ends silently.
                    MpAppAll appAll = gson.fromJson(jo.get("app").toString(), MpAppAll.class);
                    MpAppHis appHis = gson.fromJson(jo.get("version").toString(), MpAppHis.class);
                    parseUpdateAPPData(appAll, appHis);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * @Description: 解析更新数据
     */
    private void parseUpdateAPPData(MpAppAll appAll, MpAppHis appHis) {
        // All three guards stop silently: no dialog, no toast, and NeedToReply left unchanged.
        if (context == null) return;
        if (appAll == null) return;
        if (appHis == null) return;
        int newVerCode = 0;
        // For example, versionCode "12" against an installed code of 11 shows the update, while 11
        // or lower takes the else branch.
        newVerCode = Integer.valueOf(appHis.getVersionCode());
        if (newVerCode > Config.getVerCode(context)) {
            try {
                // The dialog is built first; if it throws Resources.NotFoundException, the
                // notification is skipped and the exception is only logged.
                showUpdateDialog(appAll, appHis);
                showUpdateNotify(appAll, appHis);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Drops every message and callback still queued on this handler, whether or not
                // showing succeeded.
                handler.removeCallbacksAndMessages(null);
            }
            ModComm.NeedToReply = false;
        } else {
            // The "already latest" toast appears only when NeedToReply is true, and clearing it
            // first ensures it shows once per request.
            if (ModComm.NeedToReply) {
                ModComm.NeedToReply = false;
                T.showShort(context, "当前已经是最新版本.");
            }
        }
    }

    /**
     * @throws JSONException
     * @throws Resources.NotFoundException
     * @Description: 更新通知
     */
    @SuppressWarnings("deprecation")
    private void showUpdateNotify(MpAppAll appAll, MpAppHis appHis) throws Resources.NotFoundException, JSONException {

        // Builds the same text as showUpdateDialog: the current version, then the new version
        // name, then a description that prefers the version's distribute text over the app
        // description.
        String verName = Config.getVerName(context);
        StringBuffer sb = new StringBuffer();
        sb.append(context.getResources().getString(R.string.dialg_update_current_version));
        sb.append(verName);
        sb.append("\r\n" + context.getResources().getString(R.string.dialg_update_found_newversion));
        sb.append(appHis.getVersionName());
        if (appHis.getDistributeDesc() != null) {
            // Html.fromHtml strips the markup; concatenating with a String keeps only the plain
            // text.
            sb.append("\r\n" + Html.fromHtml(appHis.getDistributeDesc()));
        } else {
            sb.append("\r\n" + Html.fromHtml(appAll.getAppDesc()));
        }

        int icon = R.drawable.ic_launcher;

        Notification notification = new Notification();
        notification.flags = Notification.FLAG_NO_CLEAR;

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //将铃声URL封装成Parcelabler类型的对象并设置为提醒事件的铃声
        notification.sound = uri;
        //给整形数组中放入静止,振动参数,分别代表不振动,振动0.1秒,静止0.2,振动0.3秒.
        long[] longs = {0, 100, 200, 300};
        notification.vibrate = longs;


        // Stores both models in ModComm statics, since the intent below carries only ids and a
        // flag.
        ModComm.appAll = appAll;
        ModComm.appHis = appHis;
        Intent pIntent = new Intent(context, AppUpdateActivity.class);
        // "upDate" carries the app id, "hisId" the version history id, and "isNotify" marks a
        // launch from this notification.
        pIntent.putExtra("upDate", appHis
                .getAppId());
        pIntent.putExtra("hisId", appHis
                .getAppHisId());
        pIntent.putExtra("isNotify", true);
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                0,
                pIntent,
                0);

        //注意:这里的R.layout.layout_notification_update必须和你要应用的layout文件相同
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notification_update);
        //设置显示到底层RemoteView
        notification.contentView = contentView;
        //通过RemoteView的setXXXX设置要显示的内容
        notification.contentView.setTextViewText(R.id.dialog_message, sb);
        notification.icon = icon;
        notification.tickerText = context.getResources().getString(R.string.update_app_title);

        // Tapping the notification opens AppUpdateActivity through contentIntent; the text line is
        // the app name followed by the new version name.
        Notification.Builder builder = new Notification.Builder(context)
                .setAutoCancel(true)
                //设置通知消息的标题(第一行)
                .setContentTitle(context.getResources().getString(R.string.update_app_content))
                        //设置通知的内容(第二行)
                .setContentText(context.getResources().getString(R.string.app_name) + appHis.getVersionName())
                        //设置显示在状态栏的小图标(只能使用alpha图层的图片进行设置)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true);

        // The notification actually posted is the one the builder produces, replacing the object
        // assigned above.
        notification = builder.getNotification();
        // Fixed id 0, so a later check replaces this notification instead of adding another.
        ShopApp.getInstance().getNotificationManager().notify(0, notification);
    }

    /**
     * @Description: 显示更新窗口
     */
    private void showUpdateDialog(final MpAppAll appAll, final MpAppHis appHis) {

        String verName = Config.getVerName(context);
        StringBuffer sb = new StringBuffer();
        sb.append(context.getResources().getString(R.string.dialg_update_current_version));
        sb.append(verName);
        sb.append("\r\n" + context.getResources().getString(R.string.dialg_update_found_newversion));
        sb.append(appHis.getVersionName());
        if (appHis.getDistributeDesc() != null) {
            sb.append("\r\n" + Html.fromHtml(appHis.getDistributeDesc()));
        } else {
            sb.append("\r\n" + Html.fromHtml(appAll.getAppDesc()));
        }
        // A fresh dialog on every call; the static field then points to this newest one.
        mUpdateDialog = new UpdateDialog(context);
        mUpdateDialog.setTitle("升级提示");
        mUpdateDialog.setContent(sb.toString());
        mUpdateDialog.setLeftButton("确定");
        // The confirm button binds DownloadService and dismisses the dialog at once, without
        // waiting for the connection.
        mUpdateDialog.setLeftButtonClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once bound, the binder yields the service, which downloads the new version's URL
                // with arguments 0 and "hhwelfares".
                ServiceConnection conn = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }

                    @Override
                    public void onServiceConnected(
                            ComponentName name, IBinder service) {
                        // 取得下载服务的实例
                        DownloadService mService = ((DownloadService.ServiceBinder) service)
                                .getService();

                        // 调用方法开始下载
                        if (mService != null) {
                            mService.downNewFile(appHis.getAppUrl(), 0, "hhwelfares");
                        }
                    }
                };
                // BIND_AUTO_CREATE creates DownloadService if it is not running; the intent is
                // built from the application instance, while binding uses the checker's context.
                Intent downloadService = new Intent(ShopApp.getInstance(), DownloadService.class);
                context.bindService(downloadService, conn, Context.BIND_AUTO_CREATE);
                mUpdateDialog.dismissDialog();

            }
        });
        // Only the exact string "Y" forces the update: the dialog cannot be cancelled and the
        // right button quits the app. Null or any other value gives a plain cancel button.
        if (appHis.getForceUpdate() != null && appHis.getForceUpdate().equals("Y")) {
                mUpdateDialog.setCancelable(false);
                mUpdateDialog.setRightButtonVisible(true);
                mUpdateDialog.setRightButton("退出");
                mUpdateDialog.setRightButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Broadcasts the finish action before dismissing and calling AppExit, so
                        // registered receivers can close themselves.
                        context.sendBroadcast((new Intent("broadcast_finish_actiity")));
                        mUpdateDialog.dismissDialog();

                        ShopApp.getInstance().AppExit();
                    }
                });
        } else {
                mUpdateDialog.setRightButtonVisible(true);
                mUpdateDialog.setRightButton("取消");
                mUpdateDialog.setRightButtonClick(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mUpdateDialog.dismissDialog();
                    }
                });
        }
        mUpdateDialog.showDialog();
    }

    /**
     * Changes the left button's text and clickability on the current update dialog, and does
     * nothing if no dialog exists or it is not showing.
     */
    public static void setUpdateDialogLeftBtn(String aText, boolean clickable) {
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.setLeftButton(aText);
            mUpdateDialog.setLeftButtonClickable(clickable);
        }
    }
}
