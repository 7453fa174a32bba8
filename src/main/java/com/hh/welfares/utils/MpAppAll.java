/*
 * Plain bean describing an app entry: identity, name, description, logo, package, keys, status,
 * counters and audit dates, plus an int progress value. Every accessor stores or returns its field
 * directly with no validation, so null strings are kept and unset long fields read as 0.
 */
package com.hh.welfares.utils;

import java.util.Date;

/**
 * The fully qualified java.io.Serializable is needed because this package declares its own
 * Serializable interface, which would otherwise be picked. No serialVersionUID is declared, so one
 * is computed from the class shape, and adding or removing fields makes earlier serialized bytes
 * unreadable.
 */
public class MpAppAll implements java.io.Serializable {

    public String getIsSystem() {
        return isSystem;
    }

    public void setIsSystem(String isSystem) {
        this.isSystem = isSystem;
    }

    /**
     * Primitive ids and counts default to 0, which cannot be told apart from a real 0 value.
     */
    private long appId;

    private long seqNo;

    public String getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(String appConfig) {
        this.appConfig = appConfig;
    }

    private String appConfig;

    public long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(long downloadCount) {
        this.downloadCount = downloadCount;
    }

    private long downloadCount;

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    private String appStatus;

    public String getAdminMail() {
        return adminMail;
    }

    public void setAdminMail(String adminMail) {
        this.adminMail = adminMail;
    }

    private String adminMail;

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    private String appLogo;

    /**
     * isSystem and appStatus are Strings, so any flag value is stored exactly as given.
     */
    private String isSystem;

    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    private String author;

    public long getPlatforms() {
        return platforms;
    }

    public void setPlatforms(long platforms) {
        this.platforms = platforms;
    }

    /**
     * platforms is a long here but a String in MpAppHis, so copying between the two needs a
     * conversion.
     */
    private long platforms;

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * secretKey and appKey are not transient, so both are written out whenever an instance is
     * serialized.
     */
    private String secretKey;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    private String appKey;

    public long getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public void setLastUpdatedBy(long lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    private long lastUpdatedBy;

    public long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    private long createdBy;

    /**
     * Date getters and setters share the same mutable instance; changing a returned Date changes
     * this bean.
     */
    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    private Date lastUpdateDate;

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    private Date creationDate;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    private String appType;

    public Date getDistributeDate() {
        return distributeDate;
    }

    public void setDistributeDate(Date distributeDate) {
        this.distributeDate = distributeDate;
    }

    private Date distributeDate;

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    private String appDesc;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    private String appName;

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    private String packageName;

    /**
     * setProgress accepts any int as is, with no range clamping.
     */
    private int progress;
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
