/*
 * Circular avatar for one user id: setInfo sizes the image to 134 times dimens.appScale, then
 * loads the picture on the thread pool and shows it through a handler.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.selbemex.boosjapp.R;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

public class singleHeadView extends LinearLayout{
	private ClipCircleImageView headimage;
	private String _uid;
	private double _uh,_uw;
	private Bitmap userImageBitmap;
	private Handler mHandler;
	public singleHeadView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cheadadapt, this);
		headimage = (ClipCircleImageView) findViewById(R.id.headimage);
	}
	public void setInfo(String _id,String _imageUrl){
		// With appScale 1.5 both sides become 201.0, truncated to 201 px.
		_uh = dimens.appScale*134;
		_uw = dimens.appScale*134;
		headimage.getLayoutParams().height = new Double(_uh).intValue();
			headimage.getLayoutParams().width = new Double(_uw).intValue();
		// Each setInfo installs a new handler; the this == mHandler test drops a bitmap whose
		// request came from an earlier call.
		mHandler = new Handler()
		{
			 /**
			  * 头像加载完成后显示
			  */
			@Override
			public void handleMessage(Message msg) {	
				switch (msg.what) 
				{
					case 2 :
						if(this == mHandler){
							userImageBitmap = (Bitmap) msg.obj;
							headimage.setImageBitmap(userImageBitmap);
						}
					break; 	
					default:
						break;
				}				
			}

		};
		_uid = _id;
		setUserImage(_imageUrl);
	}
	private void setUserImage(String _url){
		final String imgUrl = _url;
		// Captured so the result goes back to the handler that was current when the request was
		// made.
		final Handler h = mHandler;
		try{
			Runnable bmpR = new Runnable()
			{
				@Override
				public void run() {	
					// Both requested dimensions use _uh, read from the field when the task runs.
					Bitmap bmp = imageLoader.returnBitMap(imgUrl,new Double(_uh).intValue(),new Double(_uh).intValue());
	        		  if(bmp != null){
			        	  Message m = new Message();
			        	  m.what = 2;
			        	  m.obj = bmp;
			        	  h.sendMessage(m);
			          }
					
				}
			};
			ThreadPoolUtils.execute(bmpR);
		}catch(Exception e){}	 
	}
	public String getUid(){
		return _uid;
	}
	
}
