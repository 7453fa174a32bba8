/*
 * Turns a GalleryBean's link into a screen launch. linkType 2 opens the product screen with a
 * numeric goods id, 1 and 3 open the promotion screen with the bean's parameters, and any other
 * type opens the in-app browser with stored cookie values. A null link launches nothing.
 */
package com.hh.welfares.utils;

import android.content.Context;
import android.content.Intent;

import com.hh.welfares.BroswerActivity;
import com.hh.welfares.ProductsActivity;
import com.hh.welfares.PromotionActivity;
import com.hh.welfares.beans.GalleryBean;
import com.dorlaria.utils.SharedPreferencesUtils;

public class ShopLinkParser {

	public static void toActivity(GalleryBean _gbn, Context _mContext,
			boolean isflash) {

		if (_gbn.link != null) {
			if (_gbn.linkType == 2) {
				String goods_id = null;
				if (_gbn.parameter == null) {

				} else {
					goods_id = _gbn.parameter.get("goods_id");
				}
				if (goods_id == null) {
					// Without a goods_id parameter, the id is cut from the link path, e.g.
					// "/products/123.html" becomes "123".
					goods_id = _gbn.link.replace("/products/", "").replace(
							".html", "");
				}
				if (goods_id != null) {
					long gid = 0;
					try {
						// A non-numeric id aborts, so no screen opens.
						gid = Long.parseLong(goods_id);
					} catch (Exception ex) {
						ex.printStackTrace();
						return;
					}
					String sku = null;
					if (_gbn.parameter == null) {

					} else {
						sku = _gbn.parameter.get("sku_id");
					}

					long sid = 0;
					if (sku != null) {
						try {
							// An unparsable sku_id only leaves sid at 0, which drops stock_id
							// instead of aborting the launch.
							sid = Long.parseLong(sku);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					Intent it = new Intent();
					it.setClass(_mContext, ProductsActivity.class);
					it.putExtra("goods_id", gid);
					it.putExtra("isflash", isflash);
					if (sid != 0)
						it.putExtra("stock_id", sid);
					_mContext.startActivity(it);
				}

			} else if (_gbn.linkType == 1) {
				Intent it = new Intent();
				it.setClass(_mContext, PromotionActivity.class);
				it.putExtra("showSearch", true);
				it.putExtra("isflash", isflash);
				// Type 1 sends all parameters as one joined query string. specialName and
				// promotionTitle are added only when that string exists and the map holds
				// special_name.
				String p = ShopParameterParse.combineUrlParams(_gbn.parameter);
				if (p != null) {
					it.putExtra("urlParams", p);
					if (_gbn.parameter != null
							&& _gbn.parameter.containsKey("special_name")) {
						it.putExtra("specialName", _gbn.parameter
								.get("special_name"));
						it.putExtra("promotionTitle", _gbn.title);
					}
				}
				_mContext.startActivity(it);
			} else if (_gbn.linkType == 3) {
				Intent it = new Intent();
				it.setClass(_mContext, PromotionActivity.class);
				it.putExtra("showSearch", true);
				it.putExtra("isflash", isflash);
				// Type 3 instead puts each parameter in as its own string extra under its key.
				if (_gbn.parameter != null && _gbn.parameter.size() > 0) {
					java.util.Iterator<java.util.Map.Entry<String, String>> iter = _gbn.parameter
							.entrySet().iterator();
					while (iter.hasNext()) {
						java.util.Map.Entry<String, String> entry = iter.next();
						it.putExtra(entry.getKey().toString(), entry.getValue()
								.toString());
					}
				}
				_mContext.startActivity(it);
			} else {
				String url = _gbn.link;
				// A link containing no "http" anywhere is treated as a relative path on the shop
				// host.
				if (url.indexOf("http") < 0)
					url = "http://m.shop.example" + url;
				Intent intent = new Intent(_mContext, BroswerActivity.class);
				// Cookie values come from SharedPreferences and default to empty strings, so all
				// four extras are always present.
				intent.putExtra("cookie_userid", SharedPreferencesUtils.getString("cookie_userid", ""));
				intent.putExtra("cookie_username", SharedPreferencesUtils.getString("cookie_username", ""));
				intent.putExtra("cookie_usertoken", SharedPreferencesUtils.getString("cookie_usertoken", ""));
				intent.putExtra("cookie_fromApp", SharedPreferencesUtils.getString("cookie_fromApp", ""));
				intent.putExtra("title", _gbn.title == null ? "" : _gbn.title);
				intent.putExtra("url", url);
				_mContext.startActivity(intent);
			}
		}

	}
}
