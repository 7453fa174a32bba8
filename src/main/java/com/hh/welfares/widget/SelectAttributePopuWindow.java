/*
 * Popup for choosing SKU attributes before placing an order. It sends clicks on its close icon and
 * its add-to-cart text to a single listener given by the caller.
 */
package com.hh.welfares.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hh.welfares.R;
import com.hh.welfares.beans.SkuBean;

import java.util.List;

/***
 * 选择属性下单弹出框
 * 
 */
public class SelectAttributePopuWindow extends SKUPopupWindow<SkuBean> {
	private View view;
	private View.OnClickListener clickListener;

	/**
	 * This constructor sets no listener and does not call initViews, so no click handlers are
	 * attached.
	 */
	public SelectAttributePopuWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
		this.view = contentView;
	}

	public SelectAttributePopuWindow(int width, int height,
			List<SkuBean> m_skuAttributes, View OrderLayout,
			View.OnClickListener clickListener) {
		super(OrderLayout, width, height, true, m_skuAttributes);
		this.view = OrderLayout;
		this.clickListener = clickListener;
		// Runs last because initViews reads the view and clickListener fields set just above.
		this.initViews();
	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params) {
	}

	@Override
	public void initViews() {
		// The layout must contain img_close and tv_joincart, or the lookups return null and
		// setting the listeners fails.
		ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
		img_close.setOnClickListener(clickListener);
		TextView tv_joincart = (TextView)view.findViewById(R.id.tv_joincart);
		tv_joincart.setOnClickListener(clickListener);

	}

	@Override
	public void initEvents() {
	}

	@Override
	public void init() {

	}

	public void updateSKU(List<SkuBean> m_skuBean) {

	}

}
