/*
 * Shows a list of image url strings as square pictures of 120 scaled units, loading each through
 * ImageLoaderig. Views are recycled through a ViewHolder in the tag. Tapping a picture calls
 * ListItemClickHelp with the row view, the parent, the position and the image view's id.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.List;

public class HeadcriImagehAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	private List<String> mytripdata;

	public static class ViewHolder {
		public ImageView videoimage;// 背景
	}

	private LayoutInflater inflater;
	private ImageLoaderig imgload;
	public HeadcriImagehAdapter(Context context, List<String> datas, ListItemClickHelp callback) {
		this.callback=callback;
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
	public View getView(final int postion, final View convertView1, final ViewGroup parent) {
		View convertView=convertView1;
		ViewHolder hodler;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.heacridadapt, null);
			hodler.videoimage = (ImageView) convertView
					.findViewById(R.id.headimage);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
			// Binds the image, the size and the listener on every call, including recycled views.
			{
		String data = mytripdata.get(postion);
				imgload.DisplayImage(data,	hodler.videoimage,false);
				// With appScale 1.5 the side is 180 pixels; the same value sets both height and
				// width.
				double _h = 120 * dimens.appScale;
				Double _dw = new Double(_h);
				hodler.videoimage.getLayoutParams().height=_dw.intValue();
				hodler.videoimage.getLayoutParams().width=_dw.intValue();

				// Final copies for the listener, which is replaced on each bind so that a recycled
				// view reports the position it now shows.
				final  int p = postion;
				final int vi =hodler.videoimage.getId();
				final View view = convertView;
				hodler.videoimage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callback.onClick(view, parent, p, vi);
					}
				});
		}

		return convertView;
	}

}
