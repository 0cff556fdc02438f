/*
 * Turns Videoinfo items into single_adapter rows and binds only each item's title into the vname
 * text view. A freshly inflated row stores its found views in a holder in its tag, and a recycled
 * row reuses that holder.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;

import java.util.List;

public class SingleVideohAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	/**
	 * The caller's list, not a copy. getCount treats null as empty, while getItem and getView
	 * index it directly.
	 */
	private List<Videoinfo> mytripdata;
	private LayoutInflater inflater;
	private ImageLoaderig imgload;

	public SingleVideohAdapter(Context context, List<Videoinfo> dynamicDate) {
		this.context = context;
		mytripdata = dynamicDate;
		inflater = LayoutInflater.from(context);
		imgload = new ImageLoaderig(context);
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

	public static class ViewHolder {
		public ImageView videoimage;
		public TextView vname;
		
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
		
		// Views are looked up only for a freshly inflated row. Recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.single_adapter, null);
			hodler.videoimage = (ImageView) convertView.findViewById(R.id.headimage);
			hodler.vname = (TextView) convertView.findViewById(R.id.vname);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		Videoinfo data = mytripdata.get(postion);
		// The title is the only field bound, so a recycled row needs nothing else reset here.
		hodler.vname.setText(data.getTitle());
		
		return convertView;
	}
}
