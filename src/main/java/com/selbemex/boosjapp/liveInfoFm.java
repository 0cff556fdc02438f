/*
 * Shows a live event's title, start time and a numbered list of item names taken from one JSON
 * object. setInfo and onCreateView can come in either order; each sets its flag and calls
 * showInfo, which renders once data and views both exist.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class liveInfoFm extends Fragment {

	private Activity mainActivity;
	private View thisview;
	private JSONObject _info;
	private TextView vTitle;
	private TextView vTime;
	private TextView listT;
	private Boolean oncreated = false;
	private Boolean getInfo = false;
	private Boolean showed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainActivity = getActivity();
		thisview = inflater.inflate(R.layout.liveinfo_l, container, false);
		findView();
		oncreated = true;
		// showed is reset because a new view was just inflated, so the stored info is rendered
		// into it again.
		showed = false;
		showInfo();
		return thisview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	// find view
	private void findView() {
		vTitle = (TextView) thisview.findViewById(R.id.vTitle);
		vTime = (TextView) thisview.findViewById(R.id.vTime);
		listT = (TextView) thisview.findViewById(R.id.listT);
	}
	// to set liveinfo
	public void setInfo(JSONObject _vInfo){
		_info = _vInfo;
		getInfo = true;
		showInfo();
	}

	private void showInfo(){
		// Whichever of setInfo and onCreateView comes second does the render. showed makes it
		// happen once for each view, so later setInfo calls change nothing.
		if (getInfo && oncreated && !showed){
			try {
				// A missing title, begin or items key throws, and the catch leaves showed false,
				// so a later setInfo retries the render.
				vTitle.setText(_info.getString("title"));
				vTime.setText(_info.getString("begin"));
				JSONArray nameList = _info.getJSONArray("items");
				String listString = "";
				int _count = nameList.length();
				for (int i = 0;i < _count;i ++) {
					// Builds one numbered line per entry, e.g. items ["A","B"] gives "1.A\n2.B\n".
					listString += (i+1) + "." + nameList.optString(i) + "\n";
				}
				listT.setText(listString);
				showed = true;
			} catch (Exception e) {
			}
		}

	}

}
