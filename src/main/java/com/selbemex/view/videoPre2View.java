/*
 * Fills a video preview tile: init inflates videopre2_layout and creates a Handler for what=1
 * messages. setInfo reads the title, then reads id, play count and user name from one of two JSON
 * layouts chosen by _type. It then sizes the preview to 232 by 151 scaled units and loads imageUrl
 * on ThreadPoolUtils. The worker stores the bitmap in imageBitmap, and the Handler sets it. A JSON
 * read that throws ends setInfo at that key and stops the image load.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

import org.json.JSONObject;

public class videoPre2View extends FrameLayout {
	private ImageView mAlbumImageView;
	private JSONObject mInfo;
	private TextView countT;
	private TextView nameT;
	private TextView titleT;
	private String Vid;
	private Bitmap imageBitmap;
	private Handler mHandler;
	// selects which JSON field names setInfo reads
	private int _type=1000;
	 
	 

	public  videoPre2View(Context context) {
		super(context);
		init(context);
	}

	public  videoPre2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.videopre2_layout, this);
		countT = (TextView) findViewById(R.id.countinfo);
		nameT = (TextView) findViewById(R.id.username);
		titleT = (TextView) findViewById(R.id.videotitle);
		// 接收线程的消息，将Bitmap绑定到ImageView中
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					mAlbumImageView.setImageBitmap(imageBitmap);
				}  
			}
		};
	}

	public void setInfo(JSONObject _info) {
		mInfo = _info;
		try {
			titleT.setText(mInfo.getString("title"));
			// Type 1000 expects id and click at the top level and the name in a nested user
			// object. Any type other than 1000 or 6000 sets only the title and image, so Vid,
			// count and name keep their earlier values.
			if(_type==1000){
			Vid = mInfo.getString("id");
			// The raw click string is formatted by changeCountFormat and shown after the 播放:
			// prefix.
			countT.setText("播放:"+mathFactory.changeCountFormat((mInfo.getString("click"))));
			JSONObject uJs = mInfo.getJSONObject("user");
			nameT.setText(uJs.getString("name"));
			}else   if(_type==6000){
				
				// Type 6000 reads the flat fields userName, videoId and clickNum.
				nameT.setText(mInfo.getString("userName"));
				Vid = mInfo.getString("videoId");
				countT.setText("播放:"+mathFactory.changeCountFormat((mInfo.getString("clickNum"))));
				 
			}
			 
			mAlbumImageView = (ImageView) findViewById(R.id.preImage);
			// The tile is 232 by 151 units. For example, appScale 1.0 gives 232 by 151 px, and
			// appScale 1.5 gives 348 by 226 px after truncation.
			double _h = 151*dimens.appScale;
			double _w = 232*dimens.appScale;
			Double _dh = new Double(_h);
			Double _dw = new Double(_w);

			mAlbumImageView.getLayoutParams().height = _dh.intValue();
			mAlbumImageView.getLayoutParams().width = _dw.intValue();
			// imageUrl is required, so a missing key throws here and no load is queued.
			String imgUrl = mInfo.getString("imageUrl");
			int picW = _dw.intValue();
			int picH = _dh.intValue();
			// 启动线程去加载网络图片
			Runnable bmpR = new Runnable() {
				@Override
				public void run() {
					imageBitmap = imageLoader.returnBitMap(imgUrl, picW, picH);
					if (imageBitmap != null) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
				}
			};
			ThreadPoolUtils.execute(bmpR);
		} catch (Exception e) {

		}

	}

	public void setVid(String _id) {
		Vid = _id;
	}

	public String getVid() {
		return Vid;
	}
	
	/**
	 * Changes only what the next setInfo reads, so it has to be called before setInfo to take
	 * effect.
	 */
	public void setType(int _t){
		
		_type=_t;
		
	}
}
