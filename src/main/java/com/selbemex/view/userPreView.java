/*
 * Shows a circular avatar card from a JSON record with title, subtitle, thumb and a nested detail
 * object: init inflates userpre_layout and creates a Handler for what=1 messages. setInfo fills
 * the labels and passes thumb to creatPre. creatPre sizes the avatar to 152 scaled units and the
 * name to 290, then loads the image on ThreadPoolUtils. The worker stores the bitmap in
 * imageBitmap, and the Handler sets it. A JSON read that throws ends setInfo at that key.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

import org.json.JSONObject;

public class userPreView extends FrameLayout {
	private CircleImageView mAlbumImageView;
	private JSONObject mInfo;
	private TextView guanzhuT;
	private TextView dianzanT;
	private TextView uName;
	private String Vid;
	private Bitmap imageBitmap;
	private Handler mHandler;

	public userPreView(Context context) {
		super(context);
		init(context);
	}

	public userPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.userpre_layout, this);
		guanzhuT = (TextView) findViewById(R.id.guanzhuinfo);
		dianzanT = (TextView) findViewById(R.id.dianzaninfo);
		uName = (TextView) findViewById(R.id.uname);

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
		try {
			mInfo = _info;

			// getJSONObject throws when "detail" is missing, which skips every later line.
			// optString gives "" when detail has no id.
			Vid = mInfo.getJSONObject("detail").optString("id", "");
			uName.setText(mInfo.getString("title"));
			// The like label is cleared on every fill, so a reused view shows nothing there.
			dianzanT.setText("");
			// subtitle is shown in the label that init found as guanzhuinfo.
			guanzhuT.setText(mInfo.getString("subtitle"));
			creatPre(mInfo.getString("thumb"));

		} catch (Exception e) {

		}

	}

	private void creatPre(String _imgUrl) {

		String imgUrl = _imgUrl;

		// Looked up before the worker is queued, so it is set by the time the Handler receives
		// what=1.
		mAlbumImageView = (CircleImageView) findViewById(R.id.userImg);
		double _h = 152 * dimens.appScale;
		double _w = 152 * dimens.appScale;
		double _w2 = 290 * dimens.appScale;

		Double _dh = new Double(_h);
		Double _dw = new Double(_w);

		Double _dw2 = new Double(_w2);

		mAlbumImageView.getLayoutParams().height = _dh.intValue();
		mAlbumImageView.getLayoutParams().width = _dw.intValue();

		// The name label gets 290 units against the avatar's 152, so the name can be wider than
		// the image.
		uName.getLayoutParams().width = _dw2.intValue();

		// The pixel size is captured here, so the task does not depend on later changes.
		int picW = _dw.intValue();
		int picH = _dh.intValue();
		// 启动线程去加载网络图片
		try {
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

	/**
	 * Overrides the id that setInfo read from detail.
	 */
	public void setVid(String _id) {
		Vid = _id;
	}

	public String getVid() {
		return Vid;
	}

}
