/*
 * Fills a teacher card: the constructor inflates jinpaiteacheradapt and finds its views, and
 * setInfo writes the name, follow state, intro, representative work and formatted fan count.
 * setInfo then sizes the head image and text widths to 380 scaled units and starts a background
 * avatar load. The worker sends what=2 to a Handler that sets the bitmap. setInfo keeps the
 * teacherInfo, and setguanzhu later flips its follow flag together with the icon and label, so
 * setguanzhu needs setInfo to have run first.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.bean.Userinfo;
import com.selbemex.bean.teacherInfo;
import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

public class teacherPreView extends LinearLayout {
	private ImageView headimage;
	private TextView namewu;
	private TextView stateg;
	private TextView jianjie;
	private TextView dbztext;
	private TextView fanCount_t;

	private double _uh;
	private double _uw;
	private teacherInfo teainfo;
	private Handler mHandler;
	private Bitmap userImageBitmap;
	private Userinfo user;
	private ImageView guanzhi_ico;

	/**
	 * Public, so code outside the class can reach the follow area directly.
	 */
	public LinearLayout guanzhu;

	public teacherPreView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.jinpaiteacheradapt, this);
		headimage = (ImageView) findViewById(R.id.headimage);
		namewu = (TextView) findViewById(R.id.namewu);
		jianjie = (TextView) findViewById(R.id.jianjie);
		stateg = (TextView) findViewById(R.id.stateg);
		dbztext = (TextView) findViewById(R.id.dbztext);
		fanCount_t = (TextView) findViewById(R.id.fanCount_t);
		guanzhu = (LinearLayout) findViewById(R.id.guanzhu);
		guanzhi_ico = (ImageView) findViewById(R.id.guanzhi_ico);
	}

	public void setInfo(teacherInfo _info) {
		namewu.setText(_info.getname());
		// Only the string "1" shows the followed icon and 已关注. Any other value shows the
		// unfollowed state.
		if (_info.getIsguanzhu().equals("1")) {
			guanzhi_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_jpds_guanz_aft));
			stateg.setText("已关注");
		} else {
			guanzhi_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_jpds_guanz_bef));
			stateg.setText("关注");
		}
		jianjie.setText("简介:" + _info.getinfo());
		// An empty work string clears the label, so a reused card does not keep an earlier 代表作
		// line.
		if (_info.getwork().equals("")) {
			dbztext.setText("");
		} else {
			dbztext.setText("代表作:" + _info.getwork());
		}
		fanCount_t.setText(mathFactory.changeCountFormat(_info.getFanCount()));

		// The name, intro and work labels get the same width as the 380-unit square image, so the
		// text wraps within the image's width.
		_uh = dimens.appScale * 380;
		_uw = dimens.appScale * 380;
		headimage.getLayoutParams().height = new Double(_uh).intValue();
		headimage.getLayoutParams().width = new Double(_uw).intValue();
		namewu.getLayoutParams().width = new Double(_uw).intValue();
		jianjie.getLayoutParams().width = new Double(_uw).intValue();
		dbztext.getLayoutParams().width = new Double(_uw).intValue();

		// The Handler is created before setUserImage queues the worker, so the worker always finds
		// it set.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					headimage.setImageBitmap(userImageBitmap);
				}
			}
		};
		// Kept so getteaInfo and setguanzhu act on the same object this card was filled from.
		teainfo = _info;

		setUserImage(_info.getimageUrl());
	}

	private void setUserImage(String _url) {

		String imgUrl = _url;

		// 启动线程去加载网络图片
		try {
			Runnable bmpR = new Runnable() {

				@Override
				public void run() {
					// _uw and _uh are read from the fields when the task runs, not captured when
					// it is queued.
					userImageBitmap = imageLoader.returnBitMap(imgUrl,
							new Double(_uw).intValue(),
							new Double(_uh).intValue());
					if (userImageBitmap != null) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					}
				}
			};
			ThreadPoolUtils.execute(bmpR);
		} catch (Exception e) {
		}

	}

	public teacherInfo getteaInfo() {
		return teainfo;
	}

	/**
	 * Code 0 records a follow as "1". Any other code records "0". The model flag and the icon and
	 * label change together, so a later setInfo with this object shows the same state.
	 */
	public void setguanzhu(int code) {
		if (code == 0) {
			teainfo.setIsguanzhu("1");
			guanzhi_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_jpds_guanz_aft));
			stateg.setText("已关注");
		} else {
			teainfo.setIsguanzhu("0");
			guanzhi_ico.setImageDrawable(getResources().getDrawable(
					R.drawable.ico_jpds_guanz_bef));
			stateg.setText("关注");
		}
	}

}
