/*
 * Shows a circular user avatar with a name and fan count: init inflates userpre2_layout and
 * creates a Handler for what=1 messages. setInfo reads id, name, fansCount and following from a
 * JSON object and then calls creatPre. creatPre sizes the avatar to 152 scaled units and the name
 * to 290, then loads the image on ThreadPoolUtils. The worker stores the bitmap in imageBitmap and
 * posts what=1, and the Handler sets it. If any JSON read throws, the catch ends setInfo at that
 * key, so later labels keep old text and no image load starts.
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

public class userPre2View extends FrameLayout {
	private CircleImageView mAlbumImageView;
	private JSONObject mInfo;
	private TextView guanzhuT;
	private TextView uName;
	private String Vid;
	private Bitmap imageBitmap;
	private Handler mHandler;

	public userPre2View(Context context) {
		super(context);
		init(context);
	}

	public userPre2View(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.userpre2_layout, this);
		guanzhuT = (TextView) findViewById(R.id.guanzhuinfo);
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
			// getString throws on a missing key, so a record without "id" leaves every label
			// unchanged.
			Vid = mInfo.getString("id");
			uName.setText(mInfo.getString("name"));
			guanzhuT.setText(mInfo.getString("fansCount"));
			// getBoolean throws when "following" is missing or is not a boolean, and the catch
			// then skips creatPre.
			Boolean isfollow=mInfo.getBoolean("following");
			
			creatPre(mInfo.getString("imageUrl"));

		} catch (Exception e) {

		}
		 

	}



	private void creatPre(String _imgUrl) {

		String imgUrl = _imgUrl;

		// The avatar view is looked up here, not in init. The Handler still finds it, because its
		// message can only come from a task queued after this line.
		mAlbumImageView = (CircleImageView) findViewById(R.id.userImg);
		double _h = 152 * dimens.appScale;
		double _w = 152 * dimens.appScale;
		double _w2 = 290 * dimens.appScale;

		Double _dh = new Double(_h);
		Double _dw = new Double(_w);

		Double _dw2 = new Double(_w2);

		mAlbumImageView.getLayoutParams().height = _dh.intValue();
		mAlbumImageView.getLayoutParams().width = _dw.intValue();

		// The name label is about twice the avatar's width: 290 against 152 scaled units.
		uName.getLayoutParams().width = _dw2.intValue();

		// The pixel size is fixed before the task is queued, so the worker decodes to these exact
		// dimensions.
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
	 * Overrides the id that setInfo read from the JSON.
	 */
	public void setVid(String _id) {
		Vid = _id;
	}

	public String getVid() {
		return Vid;
	}

}
