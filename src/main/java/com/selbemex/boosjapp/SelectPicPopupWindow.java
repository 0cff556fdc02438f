/*
 * Bottom-sliding popup with two action buttons, a cancel button and an optional four-column grid
 * of head images, all from one inflated layout. The caller's listener handles the two action
 * buttons, setclick attaches an item listener to the grid, and a touch above the dialog panel or
 * on cancel dismisses it. Only the Activity constructor inflates the layout. After the other
 * constructors the button and grid fields stay null, so hideopaizhao and setclick need an instance
 * built by it.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.selbemex.adapter.HeadImagehAdapter;
import com.selbemex.bean.Videoinfo;
import com.selbemex.values.dimens;

import java.util.List;

/**
 * @公用
 *     
 */
public class SelectPicPopupWindow extends PopupWindow{

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;

	private GridView headimageview;//头像选择

	
	/**
	 * 视频拍照隐藏
	 * */
	public void hideopaizhao(){
		// Relabels the two action buttons for video, one to record a video and one to pick a local
		// video; their shared listener is unchanged.
		btn_take_photo.setText("录制视频");
		btn_pick_photo.setText("本地视频");
	}
 



	public SelectPicPopupWindow(Context context) {
		super(context);
	}


	public SelectPicPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectPicPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,List<Videoinfo> touxiangs) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.alertselectdialog, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.take_usepic);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.pick_usepic);
		btn_cancel = (Button) mMenuView.findViewById(R.id.cancel_1_usepic);
		headimageview = (GridView) mMenuView.findViewById(R.id.headimageview);
		// Moves are consumed so the grid itself does not scroll; down and up return false so item
		// clicks still reach the grid.
		headimageview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:

					break;

				case MotionEvent.ACTION_MOVE:
					return true;
				case MotionEvent.ACTION_UP:
					
					break;
				}
				return false;
			}
		});
		// The grid stays hidden unless a list of images is given.
		headimageview.setVisibility(View.GONE);
		if (null != touxiangs) {
			HeadImagehAdapter headapter = new HeadImagehAdapter(context, touxiangs);
		
			headimageview.setStretchMode(GridView.NO_STRETCH);
			headimageview.setVisibility(View.VISIBLE);
			
			headimageview.setNumColumns(4);
			// Fits four columns to the screen width: with curWidth 1080 and appScale 1, (1080 -
			// 52) / 4 - 10 = 247.
			int wi =(int) ((dimens.curWidth - 52 * dimens.appScale) / 4 - 10
					* dimens.appScale);
			headimageview.setColumnWidth(wi);// 设置列表项宽
			android.view.ViewGroup.LayoutParams s = headimageview.getLayoutParams();
			// The height is written into the grid's existing layout params object, scaled from a
			// base of 300.
			s.height=new Double(300*dimens.realscaleH).intValue();
			headimageview.setHorizontalSpacing(4*dimens.appScale.intValue() ); // 设置列表项水平间距
		
			headimageview.setAdapter(headapter);
		}

		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		// 设置按钮监听
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// Top edge of the panel; a release above it counts as a tap outside. Returning
				// true makes the root view consume every touch it receives.
				int height = mMenuView.findViewById(R.id.alert2_ly).getTop();

				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

	}
	 public void setclick(AdapterView.OnItemClickListener item){
		 
		 // Only has a visible effect when a list was passed to the constructor, since the grid is
		 // otherwise hidden.
		 headimageview.setOnItemClickListener(item);
	 }
	 
	
		 
	 public void closec(){
		 dismiss();
	 }
	

}
