/*
 * Maps one row of the MP_USERS table onto public fields through ORMLite annotations, with userId
 * as the primary key and a mix of String, Date, long and double columns. getValue and setValue
 * give by-name access to every column field through one long chain of case-insensitive
 * comparisons, boxing primitives on read and casting to an exact wrapper type on write. Unknown
 * names read as null and write nothing. The fields userId, userCode, userName, avatar and
 * pushChannelId carry the same names and types as the properties of the user interface, but this
 * class implements only IWPTBean, so it cannot be passed where that interface is required.
 */
package com.dorlaria.beans.gen;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dorlaria.beans.IWPTBean;

import java.util.Date;

/**
 * MpUsers
 *
 * 该TABLE对应的数据键值对
 *
 */
@DatabaseTable(tableName = "MP_USERS")
public class MpUsers implements IWPTBean {

    /**
     * The property name for getValue and setValue is "ahthorMethod" exactly as spelt here,
     * matching the column name AHTHOR_METHOD; it is a separate field from authorType.
     */
    @DatabaseField(columnName = "AHTHOR_METHOD")
    public String ahthorMethod; // 授权方法
    /**
     * Fifteen spare String columns, declared in descending order ATTRIBUTE15 down to ATTRIBUTE1;
     * both by-name methods check them first in that same order.
     */
    @DatabaseField(columnName = "ATTRIBUTE15")
    public String attribute15; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE14")
    public String attribute14; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE13")
    public String attribute13; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE12")
    public String attribute12; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE11")
    public String attribute11; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE10")
    public String attribute10; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE9")
    public String attribute9; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE8")
    public String attribute8; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE7")
    public String attribute7; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE6")
    public String attribute6; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE5")
    public String attribute5; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE4")
    public String attribute4; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE3")
    public String attribute3; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE2")
    public String attribute2; // 预留字段
    @DatabaseField(columnName = "ATTRIBUTE1")
    public String attribute1; // 预留字段
    @DatabaseField(columnName = "AUTH_STATUS")
    public String authStatus; // 认证状态
    @DatabaseField(columnName = "AUTHOR_TYPE")
    public String authorType; // 授权方式
    @DatabaseField(columnName = "AVATAR")
    public String avatar; // 头像
    @DatabaseField(columnName = "COVER")
    public String cover; // 封面
    /**
     * Stored as a primitive double, so setValue needs a Double for "createdBy": a Long or Integer
     * ID throws ClassCastException. lastUpdatedBy below follows the same rule.
     */
    @DatabaseField(columnName = "CREATED_BY")
    public double createdBy; // 创建人ID
    @DatabaseField(columnName = "CREATION_DATE")
    public Date creationDate; // 创建时间
    /**
     * A primitive long defaulting to 0, so an unset device number reads back as Long 0 rather than
     * null.
     */
    @DatabaseField(columnName = "DEVICE_ID")
    public long deviceId; // 移动设备号
    @DatabaseField(columnName = "DISABLE_DATE")
    public Date disableDate; // 失效日期
    @DatabaseField(columnName = "EMAIL")
    public String email; // 邮件地址
    @DatabaseField(columnName = "GENDER")
    public String gender; // 性别
    /**
     * A String column rather than a boolean, so any locked/unlocked meaning lies in the text the
     * caller stores; the same holds for isPublic.
     */
    @DatabaseField(columnName = "IS_LOCKED")
    public String isLocked; // 是否锁定
    @DatabaseField(columnName = "IS_PUBLIC")
    public String isPublic; // 是否共享
    @DatabaseField(columnName = "LAST_UPDATE_DATE")
    public Date lastUpdateDate; // 最近更新日期
    @DatabaseField(columnName = "LAST_UPDATED_BY")
    public double lastUpdatedBy; // 最近更新人
    @DatabaseField(columnName = "MOBILE_FIRST_LOGIN")
    public Date mobileFirstLogin; // 移动端首次登陆时间
    @DatabaseField(columnName = "NICK_NAME")
    public String nickName; // 昵称
    /**
     * Primitive long, so setValue needs a Long and rejects an Integer with ClassCastException.
     */
    @DatabaseField(columnName = "ORG_ID")
    public long orgId; // 组织ID
    @DatabaseField(columnName = "OS_NAME")
    public String osName; // 操作系统
    @DatabaseField(columnName = "OS_VERSION")
    public String osVersion; // 操作系统版本
    /**
     * Held and returned as the plain String assigned to it; getValue("password") returns that same
     * String.
     */
    @DatabaseField(columnName = "PASSWORD")
    public String password; // 密码
    @DatabaseField(columnName = "PASSWORD_EXPIRED_DATE")
    public Date passwordExpiredDate; // 密码过期时间
    @DatabaseField(columnName = "PC_FIRST_LOGIN")
    public Date pcFirstLogin; // PC首次登陆时间
    @DatabaseField(columnName = "PHONE_MODEL")
    public String phoneModel; // 手机型号
    @DatabaseField(columnName = "PHONE_VENDOR")
    public String phoneVendor; // 手机生产商
    /**
     * Same name and String type as the push channel property of the user interface, though this
     * class does not implement it.
     */
    @DatabaseField(columnName = "PUSH_CHANNEL_ID")
    public String pushChannelId; // 用户离线推送通道ID
    @DatabaseField(columnName = "QQ")
    public String qq; // 腾讯QQ
    @DatabaseField(columnName = "SIGNATURE")
    public String signature; // 个性签名
    @DatabaseField(columnName = "SOURCE_CODE")
    public String sourceCode; // 注册方式
    /**
     * A String here, unlike the long sourceId of the download task class, so setValue("sourceId",
     * 5L) throws ClassCastException on this class while the same call works on a download task.
     */
    @DatabaseField(columnName = "SOURCE_ID")
    public String sourceId; // 来源ID
    @DatabaseField(columnName = "SYS_VERSION")
    public String sysVersion; // 系统版本
    @DatabaseField(columnName = "TEL_NO")
    public String telNo; // 联系电话
    @DatabaseField(columnName = "USER_AREA")
    public String userArea; // 用户区域
    @DatabaseField(columnName = "USER_CODE")
    public String userCode; // 用户登陆帐号
    /**
     * id = true makes userId the ORMLite primary key, and canBeNull = false declares it NOT NULL;
     * as a primitive long it is 0 until set, so a new user left unset carries key 0.
     */
    @DatabaseField(columnName = "USER_ID", canBeNull = false, id = true)
    public long userId; // ID
    @DatabaseField(columnName = "USER_NAME")
    public String userName; // 用户姓名
    @DatabaseField(columnName = "USER_PY_NAME")
    public String userPyName; // 用户姓名拼音
    @DatabaseField(columnName = "USER_PY_SHORT_NAME")
    public String userPyShortName; // 用户姓名拼音缩写
    @DatabaseField(columnName = "USER_STATUS")
    public String userStatus; // 用户状态
    @DatabaseField(columnName = "UUID")
    public String uuid; // 唯一识别码
    @DatabaseField(columnName = "WECHAT_NO")
    public String wechatNo; // 微信号码
    
    
    /***************************以上是物理类，以下是扩展方法*******************/
    /**
     * 返回属性的值,根据属性名称
     */
    @Override
    public Object getValue(String pro) {
        // Tests attribute15 first and authStatus last, so a late property such as "authStatus" is
        // found only after all 55 earlier comparisons fail; a null name throws
        // NullPointerException on the first comparison.
        if (pro.equalsIgnoreCase("attribute15"))
            return this.attribute15;
        if (pro.equalsIgnoreCase("attribute14"))
            return this.attribute14;
        if (pro.equalsIgnoreCase("attribute13"))
            return this.attribute13;
        if (pro.equalsIgnoreCase("attribute12"))
            return this.attribute12;
        if (pro.equalsIgnoreCase("attribute11"))
            return this.attribute11;
        if (pro.equalsIgnoreCase("attribute10"))
            return this.attribute10;
        if (pro.equalsIgnoreCase("attribute9"))
            return this.attribute9;
        if (pro.equalsIgnoreCase("attribute8"))
            return this.attribute8;
        if (pro.equalsIgnoreCase("attribute7"))
            return this.attribute7;
        if (pro.equalsIgnoreCase("attribute6"))
            return this.attribute6;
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
        if (pro.equalsIgnoreCase("creationDate"))
            return this.creationDate;
        // Returned as a boxed Double, for example 12.0 when the stored ID is 12, so callers that
        // need a long must convert it.
        if (pro.equalsIgnoreCase("lastUpdatedBy"))
            return this.lastUpdatedBy;
        if (pro.equalsIgnoreCase("lastUpdateDate"))
            return this.lastUpdateDate;
        if (pro.equalsIgnoreCase("createdBy"))
            return this.createdBy;
        if (pro.equalsIgnoreCase("uuid"))
            return this.uuid;
        if (pro.equalsIgnoreCase("isPublic"))
            return this.isPublic;
        if (pro.equalsIgnoreCase("mobileFirstLogin"))
            return this.mobileFirstLogin;
        if (pro.equalsIgnoreCase("pcFirstLogin"))
            return this.pcFirstLogin;
        if (pro.equalsIgnoreCase("userPyShortName"))
            return this.userPyShortName;
        if (pro.equalsIgnoreCase("userPyName"))
            return this.userPyName;
        if (pro.equalsIgnoreCase("phoneModel"))
            return this.phoneModel;
        if (pro.equalsIgnoreCase("phoneVendor"))
            return this.phoneVendor;
        if (pro.equalsIgnoreCase("sysVersion"))
            return this.sysVersion;
        if (pro.equalsIgnoreCase("osVersion"))
            return this.osVersion;
        if (pro.equalsIgnoreCase("sourceId"))
            return this.sourceId;
        if (pro.equalsIgnoreCase("sourceCode"))
            return this.sourceCode;
        if (pro.equalsIgnoreCase("osName"))
            return this.osName;
        if (pro.equalsIgnoreCase("pushChannelId"))
            return this.pushChannelId;
        // Primitive fields such as deviceId, orgId and userId come back boxed as Long and are
        // never null, even when never set.
        if (pro.equalsIgnoreCase("deviceId"))
            return this.deviceId;
        if (pro.equalsIgnoreCase("disableDate"))
            return this.disableDate;
        if (pro.equalsIgnoreCase("userStatus"))
            return this.userStatus;
        if (pro.equalsIgnoreCase("wechatNo"))
            return this.wechatNo;
        if (pro.equalsIgnoreCase("userArea"))
            return this.userArea;
        if (pro.equalsIgnoreCase("qq"))
            return this.qq;
        if (pro.equalsIgnoreCase("email"))
            return this.email;
        if (pro.equalsIgnoreCase("signature"))
            return this.signature;
        if (pro.equalsIgnoreCase("gender"))
            return this.gender;
        if (pro.equalsIgnoreCase("nickName"))
            return this.nickName;
        if (pro.equalsIgnoreCase("cover"))
            return this.cover;
        if (pro.equalsIgnoreCase("avatar"))
            return this.avatar;
        if (pro.equalsIgnoreCase("telNo"))
            return this.telNo;
        // Only the exact letters of "ahthorMethod" match, ignoring case; "authorMethod" falls
        // through every test and returns null.
        if (pro.equalsIgnoreCase("ahthorMethod"))
            return this.ahthorMethod;
        if (pro.equalsIgnoreCase("authorType"))
            return this.authorType;
        if (pro.equalsIgnoreCase("passwordExpiredDate"))
            return this.passwordExpiredDate;
        if (pro.equalsIgnoreCase("isLocked"))
            return this.isLocked;
        if (pro.equalsIgnoreCase("password"))
            return this.password;
        if (pro.equalsIgnoreCase("userName"))
            return this.userName;
        if (pro.equalsIgnoreCase("userCode"))
            return this.userCode;
        if (pro.equalsIgnoreCase("orgId"))
            return this.orgId;
        if (pro.equalsIgnoreCase("userId"))
            return this.userId;
        if (pro.equalsIgnoreCase("authStatus"))
            return this.authStatus;
        // Reached for any name not in the chain, including column names such as "USER_ID" written
        // with underscores, since only the camel-case field names are compared.
        return null;
    }

    /**
     * 根据属性名称处理属性值
     */
    @Override
    public void setValue(String pro, Object n) {
        // Runs every comparison without else; because the names are distinct, at most one branch
        // assigns, and an unmatched name leaves the object unchanged with no error.
        if (pro.equalsIgnoreCase("attribute15"))
            this.attribute15 = (String) n;
        if (pro.equalsIgnoreCase("attribute14"))
            this.attribute14 = (String) n;
        if (pro.equalsIgnoreCase("attribute13"))
            this.attribute13 = (String) n;
        if (pro.equalsIgnoreCase("attribute12"))
            this.attribute12 = (String) n;
        if (pro.equalsIgnoreCase("attribute11"))
            this.attribute11 = (String) n;
        if (pro.equalsIgnoreCase("attribute10"))
            this.attribute10 = (String) n;
        if (pro.equalsIgnoreCase("attribute9"))
            this.attribute9 = (String) n;
        if (pro.equalsIgnoreCase("attribute8"))
            this.attribute8 = (String) n;
        if (pro.equalsIgnoreCase("attribute7"))
            this.attribute7 = (String) n;
        if (pro.equalsIgnoreCase("attribute6"))
            this.attribute6 = (String) n;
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
        // Each Date branch takes the caller's Date instance as is, so the caller and this object
        // share that instance after the call.
        if (pro.equalsIgnoreCase("creationDate"))
            this.creationDate = (Date) n;
        // Needs a Double: setValue("lastUpdatedBy", 7.0) stores 7.0, while
        // setValue("lastUpdatedBy", 7L) throws ClassCastException and null throws
        // NullPointerException on unboxing.
        if (pro.equalsIgnoreCase("lastUpdatedBy"))
            this.lastUpdatedBy = (Double) n;
        if (pro.equalsIgnoreCase("lastUpdateDate"))
            this.lastUpdateDate = (Date) n;
        if (pro.equalsIgnoreCase("createdBy"))
            this.createdBy = (Double) n;
        if (pro.equalsIgnoreCase("uuid"))
            this.uuid = (String) n;
        if (pro.equalsIgnoreCase("isPublic"))
            this.isPublic = (String) n;
        if (pro.equalsIgnoreCase("mobileFirstLogin"))
            this.mobileFirstLogin = (Date) n;
        if (pro.equalsIgnoreCase("pcFirstLogin"))
            this.pcFirstLogin = (Date) n;
        if (pro.equalsIgnoreCase("userPyShortName"))
            this.userPyShortName = (String) n;
        if (pro.equalsIgnoreCase("userPyName"))
            this.userPyName = (String) n;
        if (pro.equalsIgnoreCase("phoneModel"))
            this.phoneModel = (String) n;
        if (pro.equalsIgnoreCase("phoneVendor"))
            this.phoneVendor = (String) n;
        if (pro.equalsIgnoreCase("sysVersion"))
            this.sysVersion = (String) n;
        if (pro.equalsIgnoreCase("osVersion"))
            this.osVersion = (String) n;
        // The cast here is to String, matching this class's String sourceId.
        if (pro.equalsIgnoreCase("sourceId"))
            this.sourceId = (String) n;
        if (pro.equalsIgnoreCase("sourceCode"))
            this.sourceCode = (String) n;
        if (pro.equalsIgnoreCase("osName"))
            this.osName = (String) n;
        if (pro.equalsIgnoreCase("pushChannelId"))
            this.pushChannelId = (String) n;
        // Casts to Long and unboxes into the primitive field, so n must be a non-null Long.
        if (pro.equalsIgnoreCase("deviceId"))
            this.deviceId = (Long) n;
        if (pro.equalsIgnoreCase("disableDate"))
            this.disableDate = (Date) n;
        if (pro.equalsIgnoreCase("userStatus"))
            this.userStatus = (String) n;
        if (pro.equalsIgnoreCase("wechatNo"))
            this.wechatNo = (String) n;
        if (pro.equalsIgnoreCase("userArea"))
            this.userArea = (String) n;
        if (pro.equalsIgnoreCase("qq"))
            this.qq = (String) n;
        if (pro.equalsIgnoreCase("email"))
            this.email = (String) n;
        if (pro.equalsIgnoreCase("signature"))
            this.signature = (String) n;
        if (pro.equalsIgnoreCase("gender"))
            this.gender = (String) n;
        if (pro.equalsIgnoreCase("nickName"))
            this.nickName = (String) n;
        if (pro.equalsIgnoreCase("cover"))
            this.cover = (String) n;
        if (pro.equalsIgnoreCase("avatar"))
            this.avatar = (String) n;
        if (pro.equalsIgnoreCase("telNo"))
            this.telNo = (String) n;
        if (pro.equalsIgnoreCase("ahthorMethod"))
            this.ahthorMethod = (String) n;
        if (pro.equalsIgnoreCase("authorType"))
            this.authorType = (String) n;
        if (pro.equalsIgnoreCase("passwordExpiredDate"))
            this.passwordExpiredDate = (Date) n;
        if (pro.equalsIgnoreCase("isLocked"))
            this.isLocked = (String) n;
        if (pro.equalsIgnoreCase("password"))
            this.password = (String) n;
        if (pro.equalsIgnoreCase("userName"))
            this.userName = (String) n;
        if (pro.equalsIgnoreCase("userCode"))
            this.userCode = (String) n;
        // Same Long-only rule as deviceId; setValue("orgId", 10) fails because 10 boxes to
        // Integer.
        if (pro.equalsIgnoreCase("orgId"))
            this.orgId = (Long) n;
        // Writing userId changes the primary key, so a following ORMLite update or delete by ID
        // targets the row with the new value, not the one this object was loaded from.
        if (pro.equalsIgnoreCase("userId"))
            this.userId = (Long) n;
        // Last test in the chain; a name matching none of the branches ends here with nothing
        // assigned.
        if (pro.equalsIgnoreCase("authStatus"))
            this.authStatus = (String) n;
    }
 
}
