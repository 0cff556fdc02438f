/*
 * Shows one square image per Videoinfo in a grid of head pictures, using only each item's image
 * url. Cells are recycled through a ViewHolder in the view tag, and no click listener is attached.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.List;

public class HeadImagehAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	private List<Videoinfo> mytripdata;

	public static class ViewHolder {
		public ImageView videoimage;// 背景
	}

	private LayoutInflater inflater;
	private ImageLoaderig imgload;
	public HeadImagehAdapter(Context context, List<Videoinfo> datas) {
		this.context = context;
		this.mytripdata = datas;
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

	@Override
	public View getView(final int postion,final View convertView1, final ViewGroup parent) {
		  View convertView=convertView1;
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.headadapt, null);
			hodler.videoimage = (ImageView) convertView
					.findViewById(R.id.headimage);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
			// Binds the item's image on every call, so a reused cell always shows its
			// current position.
			{
		String data = mytripdata.get(postion).getVideoImgurl();
				// The side length fits four pictures per row: the screen width minus 60 scaled
				// units, divided by 4, minus 18 scaled units. With curWidth 720 and appScale 1
				// this is 660/4-18 = 147, which is passed as both width and height.
				double _w = ((dimens.curWidth-60 * dimens.appScale)
						/4-18* dimens.appScale);
				Double _dw = new Double(_w);
				imgload.DisplayImage(data,	hodler.videoimage,_dw.intValue(),_dw.intValue());
		}

		return convertView;
	}

}
