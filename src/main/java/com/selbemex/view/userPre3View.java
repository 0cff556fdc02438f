/*
 * Shows a square user image over a name label: init inflates userpre3_layout and creates a Handler
 * for what=1 messages. Both setInfo overloads set the target size _w and _h, read id and name, and
 * pass imageUrl to creatPre. creatPre sizes the image and label, and loads the bitmap on
 * ThreadPoolUtils only when the URL is non-empty. The worker stores the bitmap in imageBitmap, and
 * the Handler applies it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

import org.json.JSONObject;

public class userPre3View extends FrameLayout {
	private ImageView mAlbumImageView;
	private JSONObject mInfo;
	private TextView uName;
	private String Vid;
	private Bitmap imageBitmap;
	private Handler mHandler;
	/**
	 * Target pixel size shared by both setInfo overloads and creatPre. It must be set before
	 * creatPre reads it.
	 */
	private int _w;
	private int _h;
     private LinearLayout mainbody;
	public userPre3View(Context context) {
		super(context);
		init(context);
	}

	public userPre3View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.userpre3_layout, this);
		uName = (TextView) findViewById(R.id.namet);
		mainbody = (LinearLayout) findViewById(R.id.mainbody);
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

		// The one-argument form uses a 130-unit square. For example, 130*2.0 gives 260 px.
		Double _dh = new Double(130 * dimens.appScale);
		Double _dw = new Double(130 * dimens.appScale);
		_w = _dw.intValue();
		_h = _dh.intValue();

		try {
			mInfo = _info;
			Vid = mInfo.getString("id");
			uName.setText(mInfo.getString("name"));
			// optString returns "" when imageUrl is absent, which creatPre treats as no image
			// instead of throwing.
			creatPre(mInfo.optString("imageUrl", ""));
		} catch (Exception e) {

		}

	}

	/**
	 * The caller's width and height are used as pixels, with no appScale applied.
	 */
	public void setInfo(JSONObject _info, int w, int h) {
		_w = w;
		_h = h;
		try {
			mInfo = _info;
			Vid = mInfo.getString("id");
			uName.setText(mInfo.getString("name"));
			creatPre(mInfo.optString("imageUrl", ""));
		} catch (Exception e) {

		}

	}

	private void creatPre(String _imgUrl) {

		String imgUrl = _imgUrl;

		// Looked up here, before the load is queued, so the Handler never runs before this field
		// is set.
		mAlbumImageView = (ImageView) findViewById(R.id.userImage);

		mAlbumImageView.getLayoutParams().height = _h;
		mAlbumImageView.getLayoutParams().width = _w;

		// The name label is as wide as the image, so the text stays within the card.
		uName.getLayoutParams().width = _w;

		int picW = _w;
		int picH = _h;
		// 启动线程去加载网络图片
		if (!imgUrl.equals("")) {
			try {
				Runnable bmpR = new Runnable() {
					@Override
					public void run() {
						imageBitmap = imageLoader
								.returnBitMap(imgUrl, picW, picH);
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
	}

	public void setVid(String _id) {
		Vid = _id;
	}

	public String getVid() {
		return Vid;
	}
}
