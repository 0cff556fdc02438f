/*
 * Shows a full-screen run of five bundled images in a ViewFlipper and pages through them with
 * horizontal swipes. init inflates the layout into this view, sizes the flipper to the screen in
 * pixels and adds one stretched ImageView per drawable. onTouchEvent compares the x positions
 * where a touch starts and ends to choose the direction.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.selbemex.boosjapp.R;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

public class aboutView extends FrameLayout {
	
	private ViewFlipper viewFlipper;
	private Context _context;
	private float startX;
	private float endX;

	public aboutView(Context context) {
		super(context);
		init(context);
	}
	
	public aboutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		// -1 is MATCH_PARENT, so each image fills the flipper; FIT_XY stretches it without keeping
		// its aspect ratio.
		LayoutParams lp=new LayoutParams(-1,-1);
		_context=context;
		LayoutInflater.from(context).inflate(R.layout.aboutview_l, this);
		viewFlipper = (ViewFlipper) findViewById(R.id.aboutList);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		viewFlipper.getLayoutParams().width = dm.widthPixels;
		viewFlipper.getLayoutParams().height = dm.heightPixels;
		int[] imgs = new int[]{R.drawable.s1,R.drawable.s2,R.drawable.s3,R.drawable.s4,R.drawable.s5};
		for (int i=0; i<imgs.length; i++) {
			ImageView iv = new ImageView(context);
			Bitmap imageBitmap =imageLoader.returnBitMapLib(context, imgs[i], dimens.curWidth,dimens.curHeight);
	    	iv.setImageBitmap(imageBitmap);
	            iv.setScaleType(ImageView.ScaleType.FIT_XY);
			viewFlipper.addView(iv,lp);
		}
		
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for ACTION_DOWN keeps this view as the gesture's target, so the matching
		// UP or CANCEL reaches it; other actions return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP ||
				event.getAction() == MotionEvent.ACTION_CANCEL) {
			endX = event.getX();
			// horizontal swipe of more than 100px flips the page
			if (endX - startX > 100) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(_context ,R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(_context ,R.anim.push_right_out));
				viewFlipper.showPrevious();
			}else if (startX - endX > 100) {
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(_context ,R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(_context ,R.anim.push_left_out));
				viewFlipper.showNext();
			}
		} else {
			return false;
		}
		return true;
	}

}
