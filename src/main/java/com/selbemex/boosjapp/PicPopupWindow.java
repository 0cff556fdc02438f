/*
 * Bottom-anchored popup with two buttons: the change button runs the caller's listener, and cancel
 * dismisses. It is full width and content height, focusable and animated, with a semi-transparent
 * background. A touch lifted above the inner alert1_ly panel dismisses it.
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

public class PicPopupWindow extends PopupWindow {

	private Button btn_chang_photo,btn_cancel;
	private View mMenuView;
  
   /**
    * Builds an empty popup; the buttons stay unset and no content view is set.
    */
   public PicPopupWindow(Context context) {
        super(context);
    }

    public PicPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
     }

     public PicPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
     }

    /**
     * The only constructor that inflates the layout, binds both buttons and sets size, focus,
     * animation and background.
     */
    public PicPopupWindow(final Activity context,View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.alertdialog, null);
        btn_chang_photo = (Button) mMenuView.findViewById(R.id.change_usepic);
        btn_cancel = (Button) mMenuView.findViewById(R.id.cancel_usepic);
      
        
        //取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                //销毁弹出框
                dismiss();
            }
        });
        // The caller's listener decides what the change button does; nothing here dismisses the
        // popup after it runs.
        btn_chang_photo.setOnClickListener(itemsOnClick);
        //设置PicPopupWindow的View
        setContentView(mMenuView);
        //设置PicPopupWindow弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        //设置PicPopupWindow弹出窗体的高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置PicPopupWindow弹出窗体可点击
        setFocusable(true);
        //设置PicPopupWindow弹出窗体动画效果
        setAnimationStyle(R.style.AnimBottom);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        //设置PicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            
            public boolean onTouch(View v, MotionEvent event) {
                
                // Both values are measured from mMenuView's top: with the panel top at 600, a lift
                // at y 300 dismisses, while one at 650 lands on the panel and keeps it open.
                int height = mMenuView.findViewById(R.id.alert1_ly).getTop();
                int y=(int) event.getY();
                if(event.getAction()==MotionEvent.ACTION_UP){
                	if(y<height){
                       dismiss();
                	}
                }                 
                // Returning true consumes every touch, including the down, which is what lets the
                // later ACTION_UP reach this listener.
                return true;
            }
        });
    }
    
    /**
     * Relabels the change button; it relies on the listener constructor having bound
     * btn_chang_photo.
     */
    public void setvalue(){
    	btn_chang_photo.setText("上传视频");
    }

}
