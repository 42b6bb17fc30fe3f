package com.talteria.clorisapp.widget.dialog.pop;

import android.view.View;

/**
 * 底部弹出框点击事件
 */
public interface ConfirmBottomListener {
	/**
	 * 顶部按钮监听事件
	 */
	void onTopClick(View v);

	/**
	 * 底部按钮监听事件
	 */
	void onBottomClick(View v);
}
