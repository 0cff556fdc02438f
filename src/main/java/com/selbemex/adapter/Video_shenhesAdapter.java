/*
 * Shows Videoinfo entries as rows with a scaled image, a name and either a checkbox or an addsate
 * label. A row whose isok is exactly "true" hides the checkbox and shows the label. Check states
 * live in isCheckMap keyed by list position. getchecked and getcheckedlist turn the checked
 * positions into video ids, as a comma-joined string or as a list.
 */
package com.selbemex.adapter;

import android.content.Context;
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
import com.selbemex.values.dimens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Video_shenhesAdapter extends BaseAdapter {
	private Context context;
	private List<Videoinfo> mytripdata;

	/**
	 * One holder field is shared by all getView calls and reassigned on each call.
	 */
	ViewHolder hodler = null;
	private LayoutInflater inflater;
	private ImageLoaderig imgload;

	private Boolean isbianji = true;
	private Boolean isdelte = false;
	private Userinfo user;
	private String vids = "";
	private String type;
	/**
	 * Keys are list positions, so a check stays with a position, not with a video; remove does not
	 * renumber the map.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public Video_shenhesAdapter(Context context, List<Videoinfo> datas,
			Userinfo user, String type) {
		this.user = user;
		this.type = type;
		this.context = context;
		mytripdata = datas;
		imgload = new ImageLoaderig(context);
		inflater = LayoutInflater.from(context);
		// Reads datas.size(), so the list must be non-null.
		configCheckMap(false);
	}

	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	/**
	 * For example, with positions 0 and 2 checked and ids v1 and v3, the result is "v1,v3". Any
	 * exception while reading an entry ends the loop, and the ids gathered before it are returned.
	 */
	public String getchecked() {
		String vids = "";
		for (int i = 0; i < mytripdata.size(); i++) {
			try {
				Boolean id = isCheckMap.get(i);

				if (id) {
					vids += mytripdata.get(i).getVideoid() + ",";
				}
			} catch (Exception e) {
				break;
			}
		}
		if (Stringcommon.isNotblank(vids)) {
			vids = vids.substring(0, vids.length() - 1);
		}

		return vids;
	}

	/**
	 * Collects the same ids as a list with no trailing comma to trim; there is no try block, so an
	 * exception here reaches the caller.
	 */
	public List<String> getcheckedlist() {
		List<String> vids = new ArrayList<String>();
		for (int i = 0; i < mytripdata.size(); i++) {
			Boolean id = isCheckMap.get(i);

			if (id) {
				vids.add(mytripdata.get(i).getVideoid());
			}
		}
		return vids;
	}

	/**
	 * Sets positions 0 to size minus 1 to the given state.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < mytripdata.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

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
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView,
			final ViewGroup parent) {

		final Videoinfo data = mytripdata.get(postion);
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.video_shenhe_dapter, null);
			hodler.videoimage = (ImageView) convertView
					.findViewById(R.id.videoimage);
			hodler.videoname = (TextView) convertView
					.findViewById(R.id.videoname);
			hodler.addsate = (TextView) convertView.findViewById(R.id.addsate);

			convertView.setTag(hodler);

		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		// The checkbox is found on every call instead of through the holder, and it is stored into
		// the holder further down.
		CheckBox cbCheck = (CheckBox) convertView
				.findViewById(R.id.cbCheckBox);

		// The listener is set before setChecked below, so the programmatic check writes to this
		// position and not to the position a recycled view held before.
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCheckMap.put(postion, isChecked);

			}
		});

		// 为勾选框设定初始值，避免列表项复用产生bug
		if (isCheckMap.get(postion) == null) {
			isCheckMap.put(postion, false);
		}

		if (isCheckMap.get(postion) != null && isCheckMap.get(postion)) {
			cbCheck.setChecked(true);
		} else {
			cbCheck.setChecked(false);
		}

		final ViewHolder finalHodler = hodler;
		// The image box is 200 by 130 scaled by appScale; for example, appScale 2 gives 400 by
		// 260.
		double _h = 130 * dimens.appScale;
		double _w = 200 * dimens.appScale;
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);
		finalHodler.videoimage.getLayoutParams().height = _dh.intValue();
		finalHodler.videoimage.getLayoutParams().width = _dw.intValue();
		_dw.intValue();
		_dh.intValue();

		imgload.DisplayImage(data.getVideoImgurl(), finalHodler.videoimage,
				false);
		hodler.videoname.setText(data.getVideoName());
		hodler.cbCheckBox = cbCheck;
		// isok must be non-null; any value other than "true" shows the checkbox.
		if (data.getIsok().equals("true")) {

			hodler.cbCheckBox.setVisibility(View.GONE);
			hodler.addsate.setVisibility(View.VISIBLE);
		} else {
			hodler.cbCheckBox.setVisibility(View.VISIBLE);
			hodler.addsate.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView videoimage;
		public TextView videoname;
		public CheckBox cbCheckBox;
		public TextView addsate;
	}

	public void hidedeiamge(Boolean b) {
		this.isbianji = b;
	}

}
