/*
 * Turns Videoinfo items into heacridadapt rows, each showing one image loaded from the item's
 * addresspath. Each image is as wide as the screen less 10 px and 400 scaled units tall. Views are
 * cached in a holder stored in the row's tag and reused on recycling.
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

public class SingleImagehAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	/**
	 * The caller's list, not a copy. getCount treats null as empty.
	 */
	private List<Videoinfo> mytripdata;
	private LayoutInflater inflater;
	private ImageLoaderig imgload;

	public SingleImagehAdapter(Context context, List<Videoinfo> dynamicDate) {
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
		
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
		
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.heacridadapt, null);
			hodler.videoimage = (ImageView) convertView.findViewById(R.id.headimage);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		Videoinfo data = mytripdata.get(postion);
		
		// The height is 400 × appScale, so appScale 1.5 gives 600 px. The width is curWidth − 10,
		// so a curWidth of 720 gives 710.
		Double _h = 400 * dimens.appScale;// 添加自定义宽度
		Double _dw = new Double(_h);
		hodler.videoimage.getLayoutParams().height =_dw.intValue();// 添加自定义宽度
		hodler.videoimage.getLayoutParams().width = dimens.curWidth-10;
		
		// The loader receives the image width and half of it. With curWidth 720 these are 710 and
		// 355.
		imgload.DisplayImage(data.getAddresspath(), hodler.videoimage, new Double(
				dimens.curWidth-10).intValue(), ( dimens.curWidth-10)/2);

		return convertView;
	}
}
