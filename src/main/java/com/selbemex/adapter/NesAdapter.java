/*
 * Turns Videoinfo messages into newsadapt rows showing the sender's avatar, name, content and
 * time, with an optional selection checkbox and an accept button. Selection is stored in
 * isCheckMap, keyed by list position. The constructor fills the map with false, each row's
 * checkbox listener writes to it, and getchecked and getcheckedlist read it back as item ids.
 * hidedeiamge turns the checkbox column off or on for later binds. Taps on the avatar, name, title
 * and accept button all go to one ListItemClickHelp callback, together with the view id of the
 * tapped child.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class NesAdapter extends BaseAdapter {
	private Context context;
	private List<Videoinfo> mytripdata;
	private LayoutInflater inflater;
	private ImageLoaderig imgload;
	private ListItemClickHelp callback;
	private Userinfo user;
	private String type;

	/**
	 * Holds the holder of the most recently bound row. It is a field shared across getView calls,
	 * not a local.
	 */
	ViewHolder hodler = null;
	/**
	 * True hides every checkbox. It starts as true, so selection stays off until
	 * hidedeiamge(false) is called.
	 */
	private Boolean isbianji = true;


	private String vids = "";
	/**
	 * Maps position to checked state. A position with no entry counts as unchecked.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public NesAdapter(Context context, List<Videoinfo> dynamicDate,
			Userinfo user, String type, ListItemClickHelp callback) {
		this.user = user;
		this.type = type;
		this.context = context;
		this.mytripdata = dynamicDate;
		
		imgload = new ImageLoaderig(context);
		this.callback = callback;
		inflater = LayoutInflater.from(context);
		configCheckMap(false);
	}

	/**
	 * Returns the live map, so changes made by the caller affect what rows show and what
	 * getchecked returns.
	 */
	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	/**
	 * Returns ids of checked rows joined by commas, e.g. "3,7," trimmed to "3,7"; with nothing
	 * checked it returns the empty string. A row without a map entry, such as one appended and
	 * not yet drawn, counts as unchecked.
	 */
	public String getchecked() {
		String ids = "";

		for (int i = 0; i < mytripdata.size(); i++) {
			Boolean id = isCheckMap.get(i);
			if (id != null && id)
				ids += mytripdata.get(i).getId() + ",";
		}

		if (Stringcommon.isNotblank(ids))
			ids = ids.substring(0, ids.length() - 1);

		return ids;
	}

	/**
	 * Same rule as getchecked: a row without a map entry counts as unchecked.
	 */
	public List<String> getcheckedlist() {
		List<String> ids = new ArrayList<String>();

		for (int i = 0; i < mytripdata.size(); i++) {
			Boolean id = isCheckMap.get(i);
			if (id != null && id)
				ids.add(mytripdata.get(i).getId());
		}

		return ids;
	}

	/**
	 * Sets every current position to bool, as in select-all or clear-all. Positions added to the
	 * list later get entries only when they are drawn.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < mytripdata.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}
	
	/**
	 * Removes the item from the shared list. isCheckMap keeps its entries under their old
	 * positions.
	 */
	public void remove(int position){  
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
		// The position doubles as the id.
		return postion;
	}

	public static class ViewHolder {

		public TextView videoname, username, videotime, videotext;

		public ImageView userimg;
		public CheckBox cbCheckBox;
		public LinearLayout conline;

		public Button acceptBtn;

	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		// The checkbox is not stored in the holder when the row is inflated. It is looked up again
		// on every bind below.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.newsadapt, null);

			hodler.videoname = (TextView) convertView
					.findViewById(R.id.videoname);

			hodler.username = (TextView) convertView
					.findViewById(R.id.username);

			hodler.videotime = (TextView) convertView
					.findViewById(R.id.videotime);
			hodler.videotext = (TextView) convertView
					.findViewById(R.id.videotext);

			hodler.userimg = (ImageView) convertView
					.findViewById(R.id.userimg);
			hodler.conline = (LinearLayout) convertView
					.findViewById(R.id.conline);
			hodler.acceptBtn = (Button) convertView
					.findViewById(R.id.acceptBtn);

			convertView.setTag(hodler);

		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		CheckBox cbCheck = (CheckBox) convertView
				.findViewById(R.id.cbCheckBox);

		// Each bind replaces the previous listener. A recycled box therefore writes to the
		// position it now shows, not the position it was created for.
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				isCheckMap.put(postion, isChecked);
			}
		});
		
		Videoinfo data = mytripdata.get(postion);
		
		// Sources "12" and "13" hide the title text, and "12" alone shows the accept button. Any
		// other source shows the title and hides the button.
		if (data.getSource().equals("13")||data.getSource().equals("12")) {
			hodler.videotext.setVisibility(View.GONE);
			if(data.getSource().equals("12"))
				hodler.acceptBtn.setVisibility(View.VISIBLE);
			else
				hodler.acceptBtn.setVisibility(View.GONE);
		}
		else{
			 hodler.videotext.setVisibility(View.VISIBLE);
			 hodler.videotext.setText(data.getTitle());
			 hodler.acceptBtn.setVisibility(View.GONE);
		}
		hodler.videoname.setText(data.getContent());

		hodler.username.setText(data.getUser().getName());

		hodler.videotime.setText(data.getVideotime());
		imgload.DisplayImage(data.getUser().getImageUrl(), hodler.userimg, false);
		
		// The avatar is 100 units scaled, so appScale 2.0 gives 200 px per side.
		Double _h = 100 * dimens.appScale;// 添加自定义宽度
		Double _w = 100 * dimens.appScale;
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);
		hodler.userimg.getLayoutParams().height = _dh.intValue();// 添加自定义宽度
		hodler.userimg.getLayoutParams().width = _dw.intValue();
		
		// The text column is 300 scaled units, widened to 360 when Stringcommon.isblank reports
		// the title blank. At appScale 1.5 that is 450 or 540 px.
		hodler.conline.getLayoutParams().width = new Double(
				300 * dimens.appScale).intValue();// 添加自定义宽度

		if (Stringcommon.isblank(data.getTitle()))
			hodler.conline.getLayoutParams().width = new Double(
					360 * dimens.appScale).intValue();



		// A row drawn for the first time gets an explicit false entry.
		if (isCheckMap.get(postion) == null) {
			isCheckMap.put(postion, false);
		}

		// The listener is already attached, so any setChecked call that changes the box also
		// writes the new value into isCheckMap for this position. In hidden mode, a box recycled
		// in the checked state therefore stores false for this position.
		if (isbianji) {
			cbCheck.setChecked(false);
			cbCheck.setVisibility(View.GONE);
		} else {
			cbCheck.setVisibility(View.VISIBLE);
			if (isCheckMap.get(postion) != null
					&& isCheckMap.get(postion) == true)
				cbCheck.setChecked(true);// 按记录的勾选状态设置该项的checkBox
			else
				cbCheck.setChecked(false);
		}
		hodler.cbCheckBox = cbCheck;

		final View view = convertView;
		final int p = postion;

		// The child view ids are captured so the shared callback can tell which child was tapped.
		// view and p fix the row and position for the listeners.
		final int one = hodler.userimg.getId();
		final int two = hodler.username.getId();
		final int three = hodler.videotext.getId();
		final int four = hodler.acceptBtn.getId();
		hodler.userimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, one);
			}
		});
		hodler.username.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, two);
			}
		});
		hodler.videotext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, three);
			}
		});
		// After reporting the tap, the button hides itself. The next bind of this row sets its
		// visibility again from the source.
		hodler.acceptBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, four);
				v.setVisibility(View.GONE);
			}
		});
		return convertView;
	}

	/**
	 * True hides the checkboxes and false shows them. Rows already on screen keep their state
	 * until they are bound again.
	 */
	public void hidedeiamge(Boolean b) {
		this.isbianji = b;
	}

}
