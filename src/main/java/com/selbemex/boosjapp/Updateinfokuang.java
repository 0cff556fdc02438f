/*
 * Full-screen popup over a dimmed background, holding one text field and two buttons. The caller's
 * single click listener handles both buttons and can tell them apart by view id. settishitext
 * fills in the text and getuptext reads it back. Touches outside the alert1_ly box close the
 * popup.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

public class Updateinfokuang extends PopupWindow {
	
	private View mMenuView;
	private EditText tishitext;
	private  Button btnok;
    private  Button sbtncell;

	public Updateinfokuang(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		 LayoutInflater inflater = (LayoutInflater)context.
                 getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 mMenuView = inflater.inflate(R.layout.updatebeizhu, null);

	     tishitext =(EditText) mMenuView.findViewById(R.id.tishitext);
	     btnok =(Button)mMenuView.findViewById(R.id.sbmok);
	     sbtncell =(Button)mMenuView.findViewById(R.id.sbmno);
	     
	     //设置按钮监听
	     sbtncell.setOnClickListener(itemsOnClick);
	     btnok.setOnClickListener(itemsOnClick);
	     
	     //设置弹出窗体的View
	     this.setContentView(mMenuView);
	     //设置弹出窗体的宽
	     this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	     //设置弹出窗体的高
	     this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	     //设置弹出窗体可点击
	     this.setFocusable(true);
	     //设置弹出窗体动画效果
	     this.setAnimationStyle(R.style.AnimBottom);
	     // ARGB colour: alpha 0xb0 (about 69%) over black dims the screen behind the dialog.
	     ColorDrawable dw = new ColorDrawable(0xb0000000);
	     this.setBackgroundDrawable(dw);
	     mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
			// Bounds come from alert1_ly and touch y from the root view; comparing them assumes
			// alert1_ly is laid out directly in that root.
			int height = mMenuView.findViewById(R.id.alert1_ly).getTop();
			int height2 = mMenuView.findViewById(R.id.alert1_ly).getBottom();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					// Releasing above the box or pressing below it dismisses the popup; every
					// touch on the root is consumed.
					if(y<height){
						dismiss();
					}
				}
				else if(event.getAction()==MotionEvent.ACTION_DOWN){
					if(y>height2){
						dismiss();
					}
				}			
				return true;
			}
		});
	}
	public void settishitext(String test){
		tishitext.setText(test);
	}
	public String getuptext(){
		// Appending "" turns the Editable into a String; an empty field gives "".
		return tishitext.getText()+"";
	}
}
