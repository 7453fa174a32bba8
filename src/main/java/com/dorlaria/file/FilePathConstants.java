/*
 * Builds per-user directory paths into static fields and creates each directory on disk.
 * initRootPath must run before any field is read; until then every field is null. Most paths sit
 * under the external storage path, then the package name, then the user id. The *_INNER paths sit
 * under the app's internal files directory instead. Calling initRootPath again with another user
 * id repoints every field at that user's tree.
 */
package com.dorlaria.file;

import android.content.Context;

import java.io.File;

/**
 * <p>
 * 描述：文件路径常量类<br>
 *
 * </p>
 */
public class FilePathConstants {

    /**
     * The per-user root directory. Every non-INNER path is nested inside it.
     */
    public static String APP_ROOT_PATH;

    public static String APP_AUDIO_ROOT_PATH;

    public static String APP_VIDEO_ROOT_PATH;

    public static String APP_IMAGE_ROOT_PATH;

    public static String APP_AVATAR_ROOT_PATH;

    public static String APP_FILE_ROOT_PATH;

    public static String APP_CRASH_ROOT_PATH;

    public static String PUGINROOTPATH;

    public static String HYBRIDROOTPATH;

    public static String HYBRIDROOTPATH_INNER;

    public static String PUGINROOTPATH_INNER;

    public static String WEBAPPS_ROOTPATH;

    public static String WEBAPPS_ROOTPATH_INNER;

    public static String APKROOTPATH_INNER;

    public static String HYBRIDROOTPATH_TMP;

    public static String APKROOTPATH;

    public static String APP_IMAGE_CACHE_PATH;

    public static String APP_MAP_ROOT_PATH;

    /**
     * 初始化系统目录
     */
    public static void initRootPath(Context context) {
        // Uses user id 0, giving paths such as <sd>/<package>/0/audio/.
        initRootPath(context, 0l);
    }

    /**
     * 初始化系统目录
     */
    public static void initRootPath(Context context, long userId) {
        String packageName = context.getPackageName();
        String sdPath = FileUtils.getSdPath();
        // getFilesDir gives no trailing slash, so one is added here, and each INNER path then adds
        // another. java.io.File collapses the doubled separator when checkDir runs.
        String sdFilePath = context.getApplicationContext().getFilesDir()+"/";
        // For user 42 this gives <sd>/<package>/42/. Each subdirectory below appends a fixed name
        // to that prefix.
        APP_ROOT_PATH = sdPath + "/" + packageName + "/" + userId + "/";
        checkDir(APP_ROOT_PATH);
        APP_AUDIO_ROOT_PATH = sdPath + "/" + packageName + "/" + userId + "/audio/";
        checkDir(APP_AUDIO_ROOT_PATH);
        APP_VIDEO_ROOT_PATH = sdPath + "/" + packageName + "/" + userId + "/video/";
        checkDir(APP_VIDEO_ROOT_PATH);
        APP_IMAGE_ROOT_PATH = sdPath + "/" + packageName + "/" + userId + "/image/";
        checkDir(APP_IMAGE_ROOT_PATH);
        APP_IMAGE_CACHE_PATH = sdPath + "/" + packageName + "/" + userId + "/imagecache/";
        checkDir(APP_IMAGE_CACHE_PATH);
        APP_AVATAR_ROOT_PATH = sdPath + "/" + packageName + "/" + userId + "/avatar/";
        checkDir(APP_AVATAR_ROOT_PATH);
        APP_CRASH_ROOT_PATH = sdPath + "/" + packageName + "/" + userId + "/crash/";
        checkDir(APP_CRASH_ROOT_PATH);
        APP_FILE_ROOT_PATH = sdPath + "/" + packageName + "/" + userId + "/files/";
        checkDir(APP_FILE_ROOT_PATH);
        // Plugin, hybrid and apk directories are nested under the files directory, so
        // APP_FILE_ROOT_PATH is created first.
        PUGINROOTPATH = sdPath + "/" + packageName + "/" + userId + "/files/pugin/";
        checkDir(PUGINROOTPATH);
        HYBRIDROOTPATH = sdPath + "/" + packageName + "/" + userId + "/files/hybrid/";
        checkDir(HYBRIDROOTPATH);
        // Nested inside the hybrid directory. mkdirs would also create the parents if they were
        // missing.
        HYBRIDROOTPATH_TMP = sdPath + "/" + packageName + "/" + userId + "/files/hybrid/tmp/";
        checkDir(HYBRIDROOTPATH_TMP);
        WEBAPPS_ROOTPATH = sdPath + "/" + packageName + "/" + userId + "/webApps/";
        checkDir(WEBAPPS_ROOTPATH);
        APKROOTPATH = sdPath + "/" + packageName + "/" + userId + "/files/apk/";
        checkDir(APKROOTPATH);
        // The INNER copies repeat the same package/user/subpath layout under internal storage.
        PUGINROOTPATH_INNER = sdFilePath + "/" + packageName + "/" + userId + "/files/pugin/";
        checkDir(PUGINROOTPATH_INNER);
        HYBRIDROOTPATH_INNER = sdFilePath + "/" + packageName + "/" + userId + "/files/hybrid/";
        checkDir(HYBRIDROOTPATH_INNER);
        WEBAPPS_ROOTPATH_INNER = sdFilePath + "/" + packageName + "/" + userId + "/webApps/";
        checkDir(WEBAPPS_ROOTPATH_INNER);
        APKROOTPATH_INNER = sdFilePath + "/" + packageName + "/" + userId + "/files/apk/";
        checkDir(APKROOTPATH_INNER);
        // Created last, but it does not depend on any earlier directory except the user root.
        APP_MAP_ROOT_PATH = sdPath + "/" + packageName + "/" + userId + "/map/";
        checkDir(APP_MAP_ROOT_PATH);
    }

    /**
     * 检查该目录是否存在，不存在则新建
     */
    private static void checkDir(String path) {
        File f = new File(path);
        // Existing directories are left alone. mkdirs creates any missing parents, and its result
        // is not checked.
        if (!f.exists()) {
            f.mkdirs();
        }
    }
}
