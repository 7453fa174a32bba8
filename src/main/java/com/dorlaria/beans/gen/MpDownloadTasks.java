/*
 * Maps one row of the MP_DOWNLOAD_TASKS table onto public fields through ORMLite annotations, one
 * field per column, with clientId as the primary key. Besides direct field access, getValue and
 * setValue give by-name access to every column field, matching the property name
 * case-insensitively against a fixed chain of tests. The primitive fields (progress, size, error
 * count, source ID) are boxed on read and must be passed as exactly the matching wrapper type on
 * write. An unknown name reads as null and writes nothing, so a misspelt property fails silently
 * rather than with an error.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MpDownloadTasks
 *
 * 该TABLE对应的数据键值对
 *
 */
@DatabaseTable(tableName = "MP_DOWNLOAD_TASKS")
public class MpDownloadTasks implements IWPTBean {

    /**
     * Five spare String columns ATTRIBUTE1 to ATTRIBUTE5, with no typed meaning here; getValue and
     * setValue reach them as "attribute1" to "attribute5" like any other field.
     */
    @DatabaseField(columnName = "ATTRIBUTE1")
    public String attribute1; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE2")
    public String attribute2; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE3")
    public String attribute3; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE4")
    public String attribute4; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE5")
    public String attribute5; // 预留字段
    /**
     * id = true makes this String the ORMLite primary key, so lookups and updates by ID go through
     * it, and canBeNull = false declares the column NOT NULL, so a row needs a clientId before it
     * is stored.
     */
    @DatabaseField(columnName = "CLIENT_ID", canBeNull = false, id = true)
    public String clientId; // 下载编码
    /**
     * A primitive float defaulting to 0; getValue hands it back as a Float and setValue accepts
     * only a Float.
     */
    @DatabaseField(columnName = "DOWNLOAD_PROGRESS")
    public float downloadProgress; // 下载进度
    @DatabaseField(columnName = "END_DATE")
    public Date endDate; // 结束时间
    /**
     * Both errorCount and fileSize are primitive longs that start at 0, so reading them by name
     * never gives null.
     */
    @DatabaseField(columnName = "ERROR_COUNT")
    public long errorCount; // 错误次数
    @DatabaseField(columnName = "FILE_SIZE")
    public long fileSize; // 文件大小
    @DatabaseField(columnName = "FILE_TITLE")
    public String fileTitle; // 文件标题
    @DatabaseField(columnName = "LOCAL_FILE")
    public String localFile; // 本地文件
    @DatabaseField(columnName = "LOCAL_PATH")
    public String localPath; // 本地目录
    @DatabaseField(columnName = "SERVER_URL")
    public String serverUrl; // 文件链接地址
    @DatabaseField(columnName = "SHOW_NOTIFICATION")
    public String showNotification; // 通知标志
    @DatabaseField(columnName = "SOURCE_CODE")
    public String sourceCode; // 来源类型编码
    /**
     * Held as a long here, so setValue needs a Long for "sourceId"; the same property name is a
     * String in the user table class.
     */
    @DatabaseField(columnName = "SOURCE_ID")
    public long sourceId; // 来源类型ＩＤ
    @DatabaseField(columnName = "START_DATE")
    public Date startDate; // 开始时间
    @DatabaseField(columnName = "TASK_STATUS")
    public String taskStatus; // 任务状态
   
    
    /***************************以上是物理类，以下是扩展方法*******************/
    /**
     * 返回属性的值,根据属性名称
     */
    @Override
    public Object getValue(String pro) {
        // Tests the name against each property in turn and returns the first match; for example
        // getValue("FILESIZE") on a task whose fileSize is 2048 passes the first test, matches the
        // second because case is ignored, and returns Long 2048. A null name throws
        // NullPointerException on the first comparison.
        if (pro.equalsIgnoreCase("fileTitle"))
            return this.fileTitle;
        if (pro.equalsIgnoreCase("fileSize"))
            return this.fileSize;
        if (pro.equalsIgnoreCase("downloadProgress"))
            return this.downloadProgress;
        if (pro.equalsIgnoreCase("showNotification"))
            return this.showNotification;
        if (pro.equalsIgnoreCase("localFile"))
            return this.localFile;
        if (pro.equalsIgnoreCase("localPath"))
            return this.localPath;
        if (pro.equalsIgnoreCase("serverUrl"))
            return this.serverUrl;
        if (pro.equalsIgnoreCase("endDate"))
            return this.endDate;
        if (pro.equalsIgnoreCase("startDate"))
            return this.startDate;
        if (pro.equalsIgnoreCase("errorCount"))
            return this.errorCount;
        if (pro.equalsIgnoreCase("taskStatus"))
            return this.taskStatus;
        if (pro.equalsIgnoreCase("attribute5"))
            return this.attribute5;
        if (pro.equalsIgnoreCase("attribute4"))
            return this.attribute4;
        if (pro.equalsIgnoreCase("attribute3"))
            return this.attribute3;
        if (pro.equalsIgnoreCase("attribute2"))
            return this.attribute2;
        if (pro.equalsIgnoreCase("attribute1"))
            return this.attribute1;
        if (pro.equalsIgnoreCase("sourceId"))
            return this.sourceId;
        if (pro.equalsIgnoreCase("sourceCode"))
            return this.sourceCode;
        if (pro.equalsIgnoreCase("clientId"))
            return this.clientId;
        // Reached only when no property name matched; a matched reference field that holds null
        // returns null too, so callers cannot tell the two apart from the result.
        return null;
    }

    /**
     * 根据属性名称处理属性值
     */
    @Override
    public void setValue(String pro, Object n) {
        // Runs every test without else, but the names are distinct so at most one field is
        // assigned; the cast on that branch fixes the accepted type, for example
        // setValue("errorCount", 3) throws ClassCastException because the literal boxes to
        // Integer, while 3L works.
        if (pro.equalsIgnoreCase("fileTitle"))
            this.fileTitle = (String) n;
        // Casting then unboxing into a primitive field throws NullPointerException when n is null,
        // which also applies to downloadProgress, errorCount and sourceId below.
        if (pro.equalsIgnoreCase("fileSize"))
            this.fileSize = (Long) n;
        if (pro.equalsIgnoreCase("downloadProgress"))
            this.downloadProgress = (Float) n;
        if (pro.equalsIgnoreCase("showNotification"))
            this.showNotification = (String) n;
        if (pro.equalsIgnoreCase("localFile"))
            this.localFile = (String) n;
        if (pro.equalsIgnoreCase("localPath"))
            this.localPath = (String) n;
        if (pro.equalsIgnoreCase("serverUrl"))
            this.serverUrl = (String) n;
        // The two Date fields take the object as passed, so the caller and this task share the
        // same Date instance after the call.
        if (pro.equalsIgnoreCase("endDate"))
            this.endDate = (Date) n;
        if (pro.equalsIgnoreCase("startDate"))
            this.startDate = (Date) n;
        if (pro.equalsIgnoreCase("errorCount"))
            this.errorCount = (Long) n;
        if (pro.equalsIgnoreCase("taskStatus"))
            this.taskStatus = (String) n;
        if (pro.equalsIgnoreCase("attribute5"))
            this.attribute5 = (String) n;
        if (pro.equalsIgnoreCase("attribute4"))
            this.attribute4 = (String) n;
        if (pro.equalsIgnoreCase("attribute3"))
            this.attribute3 = (String) n;
        if (pro.equalsIgnoreCase("attribute2"))
            this.attribute2 = (String) n;
        if (pro.equalsIgnoreCase("attribute1"))
            this.attribute1 = (String) n;
        if (pro.equalsIgnoreCase("sourceId"))
            this.sourceId = (Long) n;
        if (pro.equalsIgnoreCase("sourceCode"))
            this.sourceCode = (String) n;
        // Assigning a new clientId changes the primary key this object carries, so a later ORMLite
        // update or delete by ID targets the row with the new value, not the one the object was
        // read from.
        if (pro.equalsIgnoreCase("clientId"))
            this.clientId = (String) n;
    }
 
}
