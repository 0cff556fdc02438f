/*
 * Full-screen popup over a translucent dark backdrop with a prompt and two buttons, all three
 * sending clicks to the caller's listener. Touching outside the panel closes it, and settishitext
 * changes the prompt text.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class SelectWindow extends PopupWindow {

	private Button btnok, sbtncell,tishitext;
	private View mMenuView;

	public SelectWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.selectkuang, null);
		 tishitext = (Button) mMenuView.findViewById(R.id.tishitext);
		btnok = (Button) mMenuView.findViewById(R.id.sbtnok);
		sbtncell = (Button) mMenuView.findViewById(R.id.sbtncell);

		// One listener serves all three buttons, so the caller has to switch on the view id.
		sbtncell.setOnClickListener(itemsOnClick);
		tishitext.setOnClickListener(itemsOnClick);
		btnok.setOnClickListener(itemsOnClick);

		// 设置SelectWindow的View
		this.setContentView(mMenuView);
		// 设置SelectWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// A release above the panel's top or a press below its bottom dismisses; the root
				// view consumes every touch it receives, since the listener always returns true.
				int height = mMenuView.findViewById(R.id.alert1_ly).getTop();
				int height2 = mMenuView.findViewById(R.id.alert1_ly).getBottom();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					if (y > height2) {
						dismiss();
					}
					
				}
				return true;
			}
		});

	}
	
	/**
	 * Sets the text of the prompt button, which shares the click listener with the other two.
	 */
	public void settishitext(String test){
		
		tishitext.setText(test);
		
		
	}

}
