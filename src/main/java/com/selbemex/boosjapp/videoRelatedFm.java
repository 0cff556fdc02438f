package com.selbemex.boosjapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbemex.view.videoPre2View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The player's related videos as tiles, two to a row. A tap opens the video through the host; a
 * full page (pageSize entries) also shows 更多, which asks the host for more. The list may arrive
 * before or after the view is created.
 */
public class videoRelatedFm extends Fragment {

	public interface attachListener {
		void openVideo(String vid);

		void getMore();
	}

	private static final int PER_ROW = 2;

	private attachListener mCallback;
	private View thisview;
	private LinearLayout relatedList;
	private View moreBtn;
	private JSONObject listInfo;
	private int pageSize;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			mCallback = (attachListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement videoRelatedFm.attachListener");
		}
		thisview = inflater.inflate(R.layout.videorelated_fm, container, false);
		relatedList = (LinearLayout) thisview.findViewById(R.id.relatedList);
		moreBtn = thisview.findViewById(R.id.relatedMore);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mCallback.getMore();
			}
		});
		showList();
		return thisview;
	}

	/**
	 * @param _listInfo holds "resources", an array of videos (id, title, imageUrl, click, user.name)
	 * @param _pageSize the number of videos a full page holds
	 */
	public void gotListInfo(JSONObject _listInfo, int _pageSize) {
		listInfo = _listInfo;
		pageSize = _pageSize;
		showList();
	}

	private void showList() {
		if (thisview == null || listInfo == null) return;
		relatedList.removeAllViews();
		JSONArray videos = listInfo.optJSONArray("resources");
		int count = videos == null ? 0 : videos.length();
		LinearLayout row = null;
		for (int i = 0; i < count; i++) {
			JSONObject info = videos.optJSONObject(i);
			if (info == null) continue;
			if (row == null || row.getChildCount() == PER_ROW) {
				row = new LinearLayout(getActivity());
				relatedList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			videoPre2View tile = new videoPre2View(getActivity());
			tile.setType(1000);
			tile.setInfo(info);
			tile.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String vid = ((videoPre2View) v).getVid();
					if (vid != null) mCallback.openVideo(vid);
				}
			});
			row.addView(tile, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		}
		// A last row with one tile keeps its tile at half width.
		if (row != null && row.getChildCount() < PER_ROW) {
			row.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 0, 1f));
		}
		moreBtn.setVisibility(count >= pageSize && pageSize > 0 ? View.VISIBLE : View.GONE);
	}
}
