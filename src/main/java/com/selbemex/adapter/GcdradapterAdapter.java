/*
 * Binds rows of followed people from Videoinfo items, using the same row layout as
 * FensiadapterAdapter but without the sex icon or upstate handling. A ViewHolder in the view tag
 * saves the child lookups on recycled rows. Each bind sets the name, address, content, a fixed
 * state label and a square picture scaled by appScale. It then attaches listeners that pass the
 * row view, the parent, the position and a widget id to ListItemClickHelp.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.List;

public class GcdradapterAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	private List<Videoinfo> mytripdata;
	public static class ViewHolder {
		public ImageView drimage;// 背景
		public ImageView guanzhuimage;
		public TextView rname;// 名称
		public TextView addre;//地址
		public TextView nicheng;//内容
		public TextView stateg;//状态
		public LinearLayout guanzhul;
		public  RelativeLayout linedaren;
	}

	private LayoutInflater inflater;
	private ImageLoaderig imgload;
	public GcdradapterAdapter(Context context, List<Videoinfo> datas,ListItemClickHelp callback) {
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
	public View getView(final int postion,final  View convertView1, final ViewGroup parent) {
	 View convertView=convertView1;
		ViewHolder hodler;
		// Only a freshly inflated row looks up its children; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.wuyoudradapter, null);
			hodler.drimage = (ImageView) convertView
					.findViewById(R.id.drimage);
			hodler.guanzhuimage = (ImageView) convertView
					.findViewById(R.id.guanzhuimage);
			hodler.rname = (TextView) convertView.findViewById(R.id.rname);
			hodler.addre = (TextView) convertView.findViewById(R.id.addre);
			hodler.nicheng = (TextView) convertView.findViewById(R.id.nicheng);
			hodler.stateg= (TextView) convertView.findViewById(R.id.stateg);
			hodler.guanzhul=(LinearLayout)convertView.findViewById(R.id.guanzhul);
			hodler.linedaren= (RelativeLayout) convertView.findViewById(R.id.linedaren);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		// Every row, new or recycled, is bound with the data and listeners of its own position.
		{

		Videoinfo data = (Videoinfo) mytripdata.get(postion);
		
		hodler.rname.setText(data.getVideoName());
		hodler.addre.setText(data.getAddresspath());
		// Content is set as given, with no placeholder for blank text.
		hodler.nicheng.setText(data.getContent());
		hodler.stateg.setText("已关注");
		// The picture is 150 by 150 base units; with appScale 1.5 it becomes 225 by 225 pixels,
		// and intValue truncates any fraction.
		double _w = 150 * dimens.appScale;
		double _h = 150 * dimens.appScale;
		Double _dw = new Double(_w);
		Double _dh = new Double(_h);
		hodler.drimage.getLayoutParams().height=_dh.intValue();
		hodler.drimage.getLayoutParams().width=_dw.intValue();
		imgload.DisplayImage(data.getVideoImgurl(), hodler.drimage, false);
		// Final copies captured by the listeners. The follow area and the state text both report
		// guanzhul's id, so the callback cannot tell them apart, while the row body reports
		// linedaren's id.
		final  int p = postion;
		final int vi =hodler.linedaren.getId();
		final int re=hodler.guanzhul.getId();
		final View view = convertView;
		hodler.linedaren.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, vi);
			}
		});
		hodler.guanzhul.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				callback.onClick(view, parent, p, re);
			}
		});
		hodler.stateg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, re);
			}
		});
		}
		return convertView;
	}

}
