/*
 * Backs a list of videos whose rows show the title, the uploader's sex icon, the click count, the
 * duration, how long ago the video was posted and a thumbnail, plus an optional checkbox for
 * multi-selection. Check state lives in isCheckMap, keyed by list position. The constructor,
 * configCheckMap and each checkbox listener fill it, and getchecked and getcheckedlist read it
 * back as item ids. hidedeiamge switches rows between plain display and selection mode, and type
 * chooses whether the status text shows watch progress or review state. Rows are reused through
 * ViewHolder tags, so any view getView touches may still carry state from an earlier row.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.values.dimens;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideosAdapter extends BaseAdapter {

	/**
	 * True hides the checkboxes and forces them unchecked; false shows them with their stored
	 * state. It is set through hidedeiamge.
	 */
	private Boolean isbianji = true;
	private List<Videoinfo> mytripdata;
	private Context context;

	/**
	 * Keys are list indexes, not item ids, so each flag describes whatever item currently sits at
	 * that index.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	private LayoutInflater inflater;

	private String type;

	private ImageLoaderig imgload;

	/**
	 * Shared across getView calls and overwritten on each one; it only holds the holder of the row
	 * being bound.
	 */
	ViewHolder hodler = null;

	double _h, _w;
	int count = 0;

	/**
	 * Bound to the thread that builds the adapter; a message with what 0 looks up the item at arg1
	 * and logs its video id.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String videoid = mytripdata.get(msg.arg1).getVideoid();
				Log.d("vid==", "vid==" + videoid);
			}
		}
	};

	public VideosAdapter(Context context, List<Videoinfo> places, Userinfo uid,
			String type) {
		this.type = type;
		this.context = context;
		this.mytripdata = places;
		this.imgload = new ImageLoaderig(context);
		this.inflater = LayoutInflater.from(context);
		// Every row starts unchecked; getchecked and getcheckedlist count a row without an entry,
		// such as one appended and not yet drawn, as unchecked.
		configCheckMap(false);

	}

	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	/**
	 * Joins the ids of checked rows with commas and drops the trailing comma. For example, rows 0
	 * and 2 checked with ids 7 and 9 give "7,9".
	 */
	public String getchecked() {
		String ids = "";

		for (int i = 0; i < mytripdata.size(); i++) {
			Boolean id = isCheckMap.get(i);
			if (id != null && id) {
				ids += mytripdata.get(i).getId() + ",";
			}
		}

		if (Stringcommon.isNotblank(ids)) {
			ids = ids.substring(0, ids.length() - 1);
		}

		return ids;

	}

	/**
	 * Same selection as getchecked, returned as a list in position order.
	 */
	public List<String> getcheckedlist() {
		List<String> ids = new ArrayList<String>();

		for (int i = 0; i < mytripdata.size(); i++) {
			Boolean id = isCheckMap.get(i);
			if (id != null && id) {
				ids.add(mytripdata.get(i).getId());
			}
		}

		return ids;

	}

	/**
	 * Writes the flag for each current position from 0 to size-1; keys at or past the size, left
	 * from a longer list, keep their old value. Views are not redrawn here.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < mytripdata.size(); i++) {
			isCheckMap.put(i, bool);
		}

	}

	/**
	 * Only the list shrinks; isCheckMap keeps its position keys, so the flag stored for an index
	 * now applies to the item that moved into it.
	 */
	public void remove(int position) {
		mytripdata.remove(position);
	}

	@Override
	public int getCount() {
		return mytripdata != null ? mytripdata.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		return mytripdata.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		// The position doubles as the id, so ids shift when items are removed.
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.lookedinfo, null);
			hodler.videoimage = (ImageView) convertView
					.findViewById(R.id.videoimage);
			hodler.seximg = (ImageView) convertView.findViewById(R.id.seximg);
			hodler.biao = (ImageView) convertView.findViewById(R.id.biao);
			hodler.videoname = (TextView) convertView
					.findViewById(R.id.videoname);
			hodler.cliknum = (TextView) convertView.findViewById(R.id.cliknum);
			hodler.videolen = (TextView) convertView.findViewById(R.id.videolen);
			hodler.videotime = (TextView) convertView
					.findViewById(R.id.videotime);
			hodler.jindu = (TextView) convertView.findViewById(R.id.jindu);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		// Looked up on every bind rather than read from the holder.
		CheckBox cbCheck = (CheckBox) convertView
				.findViewById(R.id.cbCheckBox);

		// A new listener replaces the one from the row's previous position, so toggles write to
		// the position being bound. It is attached before the setChecked calls below, so those
		// calls also write their value into isCheckMap; in hidden mode that stores false for this
		// position.
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				isCheckMap.put(postion, isChecked);
			}
		});

		final Videoinfo data = mytripdata.get(postion);

		hodler.videoname.setText(data.getVideoName());

		if (data.getUser() == null) {
			hodler.seximg.setVisibility(View.GONE);
		} else {
			hodler.seximg.setVisibility(View.VISIBLE);
			// Only the exact string 女 picks the girl icon; any other value, null included, picks
			// the boy icon.
			if ("女".equals(data.getUser().getSex())) {
				hodler.seximg.setImageResource(R.drawable.ico_dr_girl);
			} else {
				hodler.seximg.setImageResource(R.drawable.ico_dr_boy);
			}
		}
		// A count of exactly "0" hides both the number and its icon.
		if (data.getClicknum().equals("0")) {
			hodler.cliknum.setText("");
			hodler.biao.setVisibility(View.GONE);
		} else {
			hodler.cliknum.setText(data.getClicknum());
			hodler.biao.setVisibility(View.VISIBLE);
		}
		if (data.getVideotimelength().equals("")) {
			hodler.videolen.setVisibility(View.GONE);
		} else {
			hodler.videolen.setVisibility(View.VISIBLE);
		}
		// The text is set even when hidden, so a recycled row never keeps the previous duration.
		hodler.videolen.setText(data.getVideotimelength());

		// If the stored time does not parse with this pattern, or anything else here throws, the
		// raw string is shown instead of the elapsed time.
		try {
			SimpleDateFormat DateF = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			java.util.Date startDate = DateF.parse(data.getVideotime());
			java.util.Date nowDate = Calendar.getInstance().getTime();
			hodler.videotime.setText(mathFactory
					.DateDistance(startDate, nowDate));
		} catch (Exception e) {
			hodler.videotime.setText(data.getVideotime());
		}

		if (isCheckMap.get(postion) == null) {
			isCheckMap.put(postion, false);
		}
		if (isbianji) {
			cbCheck.setChecked(false);
			cbCheck.setVisibility(View.GONE);

		} else {
			cbCheck.setVisibility(View.VISIBLE);
			if (isCheckMap.get(postion) != null
					&& isCheckMap.get(postion).booleanValue() == true) {
				cbCheck.setChecked(true);
			} else
				cbCheck.setChecked(false);
		}

		// The size scales with the app's screen factor; with appScale 1.5 the thumbnail becomes
		// 330 wide by 255 high, with fractions dropped by intValue.
		_h = 170 * dimens.appScale;
		_w = 220 * dimens.appScale;
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);
		hodler.videoimage.getLayoutParams().height = _dh.intValue();
		hodler.videoimage.getLayoutParams().width = _dw.intValue();

		// The placeholder goes in first so a recycled row does not keep the previous thumbnail.
		// The tag was just set from this URL, so loading starts whenever the URL is non-null.
		hodler.videoimage.setTag(data.getVideoImgurl());
		hodler.videoimage.setImageResource(R.drawable.videoimg);
		if (hodler.videoimage.getTag() != null &&  hodler.videoimage.getTag().equals(  data.getVideoImgurl())) {
			imgload.DisplayImage(data.getVideoImgurl(), hodler.videoimage,
					false);
		}
		Log.i("url", "img:" + postion +"-" +data.getVideoImgurl());

		// In look mode the click-count slot shows watch progress instead, and the click icon is
		// hidden.
		if ("look".equals(type)) {
			hodler.biao.setVisibility(View.GONE);
			hodler.jindu.setVisibility(View.VISIBLE);
			hodler.cliknum.setText("已观看 " + data.getJindu());
		} else if ("myvideo".equals(type)) {
			// Codes 1002 (approved) show green, 1001 (rejected) shows orange, and 101 or any other
			// code shows gray pending. For types other than look and myvideo, jindu keeps whatever
			// the layout or a previous row set.
			if (data.getJindu().equals("1002")) {
				hodler.jindu.setTextColor(context.getResources().getColor(
						R.color.greens2));
				hodler.jindu.setText("审核通过");
			} else if (data.getJindu().equals("1001")) {
				hodler.jindu.setTextColor(context.getResources().getColor(
						R.color.orange));
				hodler.jindu.setText("审核未通过");
			} else if (data.getJindu().equals("101")) {
				hodler.jindu.setTextColor(context.getResources().getColor(
						R.color.grayWord));
				hodler.jindu.setText("审核中");
			} else {
				hodler.jindu.setTextColor(context.getResources().getColor(
						R.color.grayWord));
				hodler.jindu.setText("审核中");
			}
		}
		hodler.cbCheckBox = cbCheck;
		return convertView;

	}

	/**
	 * Only stores the flag; the list must be redrawn for rows to show or hide their checkboxes.
	 */
	public void hidedeiamge(Boolean b) {
		isbianji = b;
	}

	public static class ViewHolder {

		public ImageView videoimage;
		public TextView videoname;

		public ImageView seximg;
		public ImageView biao;

		public TextView videolen;
		public TextView videotime;
		public TextView cliknum;

		public TextView jindu;
		public CheckBox cbCheckBox;

	}

}
