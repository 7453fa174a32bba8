/*
 * Holds an icon resource id and a title, both public and unset by default.
 */
package com.dorlaria.widget;

/**
 * 弹出菜单的一项：图标及标题
 */
public class PopupActionItem {

	public int iconRes;
	public CharSequence actionTitle;
}
