/*
 * Full-screen popup on a translucent dark background, with a message button and an OK button. Only
 * the Activity-and-listener constructor inflates content; the other three just pass their
 * arguments to PopupWindow. OK dismisses the popup, tapping the message calls the caller's
 * listener, and some touches above or below the alert1_ly box also dismiss it. settishitext works
 * only on a popup built by that constructor.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class noticeAlert extends PopupWindow
{
	private Button btnok;
	private Button tishitext;
	private View mMenuView;

	/**
	 * Sets no content view, so tishitext and btnok stay null.
	 */
	public noticeAlert(Context context) {
		
		super(context);
		
	}
	

	public noticeAlert(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
		
	}


	public noticeAlert(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
	
	}
	

	public noticeAlert(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the popup's size comes from the setWidth and setHeight
		// calls below.
		mMenuView = inflater.inflate(R.layout.noticealert, null);
		
		tishitext = (Button) mMenuView.findViewById(R.id.tishitext);
		btnok = (Button) mMenuView.findViewById(R.id.btnok);
		btnok.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
				dismiss();

			}
		});
		// The caller's listener receives the message button as its view, so it can tell this tap
		// apart by id.
		tishitext.setOnClickListener(itemsOnClick);
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		
		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Top and bottom of the box in mMenuView's coordinates; event.getY is in the same
				// frame because the listener sits on mMenuView.
				int height = mMenuView.findViewById(R.id.alert1_ly).getTop();
				int height2 = mMenuView.findViewById(R.id.alert1_ly)
						.getBottom();
				
				
				int y = (int) event.getY();

				// A release above the box or a press below it dismisses; a touch within the box's
				// vertical span never does. Returning true consumes every touch that reaches the
				// root.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}else if(event.getAction() == MotionEvent.ACTION_DOWN){
					if( y > height2){
						dismiss();
					}
				}
					
				return true;
			}
		});

	}


	/**
	 * Needs the two-argument constructor, the only one that sets tishitext.
	 */
	public void settishitext(String test){
		tishitext.setText(test);
	}

}
