/*
 * Holds chat constants: string codes for module, message, send-state and group types, and long
 * values for special marking flags.
 */
package com.dorlaria.utils;

public class ChatConstance {

	public static String ChatModuleType_SINGLE = "SINGLE";
	public static String ChatModuleType_GROUP = "GROUP";
	public static String ChatModuleType_WORKCIRCLE = "WORKCIRCLE";
	public static String ChatModuleType_PUBLICNO = "PUBLICNO";
	/**
	 * 标记聊天
	 * */
	//移动端推送
	public static long ChatSpecialFlag_PUSH_MOBLICE = 1;
	//pc端推送
	public static long ChatSpecialFlag_PUSH_PC = 2;
	//标记推送(包含两者)
	public static long ChatSpecialFlag_PUSH = 3;
	//SMS
	public static long ChatSpecialFlag_SMS = 4;
	//邮件
	public static long ChatSpecialFlag_EMAIL = 8;


	public static String ChatMsgType_TEXT = "TEXT";
	public static String ChatMsgType_IMAGE = "IMAGE";
	public static String ChatMsgType_VIDEO = "VIDEO";
	public static String ChatMsgType_AUDIO = "AUDIO";
	public static String ChatMsgType_FILE = "FILE";
	public static String ChatMsgType_WEB = "WEB";
	public static String ChatMsgType_LINK = "LINK";

	/**
	 * 标记消息
	 * */
	public static long ChatSpecialFlag_NULL = 0;
	/**
	 * These message flags reuse 0, 1 and 2, which overlap the push flags above, so a flag's
	 * meaning depends on which field it is compared with. The push flags are single bits (1, 2, 4,
	 * 8) apart from 3, which is 1 | 2, so they combine with bitwise OR.
	 */
	public static long ChatSpecialFlag_AT = 1;
	public static long ChatSpecialFlag_EMOJI = 2;

	/**
	 * 发送状态
	 * */
	public static String ChatSendState_PENDING = "PENDING";
	public static String ChatSendState_NORMAL = "NORMAL";
	public static String ChatSendState_ERROR = "ERROR";
	/**
	 * 常量
	 * */
	public static String ChatGroupType_PERSONAL = "PERSONAL";
	public static String ChatGroupType_DEPT = "DEPT";
	public static String ChatGroupType_ORG = "ORG";

}
