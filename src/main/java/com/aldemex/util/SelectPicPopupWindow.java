/*
 * Builds a full-width popup menu for choosing a picture. The take, pick and delete buttons all
 * report to the caller's single listener, which tells them apart by the clicked view, while cancel
 * only dismisses the popup.
 */
package com.aldemex.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.aldemex.R;

/**
 * 选择图片的弹出菜单：拍照、从相册选择、删除（showDelete 时显示）、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick, boolean showDelete) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		View deleteButton = menuView.findViewById(R.id.btn_delete_photo);
		deleteButton.setOnClickListener(itemsOnClick);
		// GONE removes the delete button from layout, so the menu shrinks when there is nothing to
		// delete instead of leaving a blank row.
		deleteButton.setVisibility(showDelete ? View.VISIBLE : View.GONE);
		// 取消按钮关闭菜单
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup receive key events such as back while it is shown.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
