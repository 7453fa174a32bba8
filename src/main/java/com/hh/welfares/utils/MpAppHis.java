/*
 * Plain bean for one version record of an app: download URL, size, version name and code, minimum
 * version, force-update flag, platforms, config text and audit dates. Unlike MpAppAll it is not
 * Serializable, and its accessors pass values in and out without checks.
 */
package com.hh.welfares.utils;

import java.util.Date;

public class MpAppHis {

    // Fields

    private long appHisId;

    private long appId;

    /**
     * fileSize stays 0 until setFileSize is called.
     */
    private long fileSize;

    private String appUrl;

    /**
     * forceUpdate is a String, so callers decide which values mean a forced update.
     */
    public String getForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(String forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /**
     * 强制更新
     */
    private String forceUpdate;

    public long getLeastVersion() {
        return leastVersion;
    }

    public void setLeastVersion(long leastVersion) {
        this.leastVersion = leastVersion;
    }

    /**
     * leastVersion is a long while versionCode is a String, so comparing them needs a numeric
     * parse of the code first.
     */
    private long leastVersion;

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(String isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * isLocal is a String flag stored exactly as given.
     */
    private String isLocal;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    private String versionName;

    /**
     * If versionCode values are compared as text, "10" sorts before "9".
     */
    private String versionCode;

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getPlatforms() {
        return platforms;
    }

    public void setPlatforms(String platforms) {
        this.platforms = platforms;
    }

    /**
     * platforms is a String here but a long in MpAppAll.
     */
    private String platforms;

    public String getCfg() {
        return cfg;
    }

    public void setCfg(String cfg) {
        this.cfg = cfg;
    }

    /**
     * cfg is free text that this class never parses.
     */
    private String cfg;

    public String getDistributeDesc() {
        return distributeDesc;
    }

    public void setDistributeDesc(String distributeDesc) {
        this.distributeDesc = distributeDesc;
    }

    private String distributeDesc;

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
     * Date fields are stored and returned by reference, so a caller editing one changes this
     * record.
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

    public Date getDistributeDate() {
        return distributeDate;
    }

    public void setDistributeDate(Date distributeDate) {
        this.distributeDate = distributeDate;
    }

    private Date distributeDate;

    public long getAppHisId() {
        return appHisId;
    }

    public void setAppHisId(long appHisId) {
        this.appHisId = appHisId;
    }

    public long getAppId() {
        return appId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
