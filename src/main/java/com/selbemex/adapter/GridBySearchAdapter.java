/*
 * Fills a grid cell for each Videoinfo found by a search: a picture sized to half the screen
 * width, a name, a subtitle and, only when the adapter type is guanzhu, how long ago the item's
 * time was. The type is fixed in the constructor, so every cell of one adapter takes the same
 * branch. No callback is passed in and no click listeners are attached here.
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
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.values.dimens;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GridBySearchAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	private String type="";
	public static class ViewHolder {
		public ImageView videoimage;// 背景
		public TextView videoname;// 名称
		public TextView vname_fu;// 名称
		public TextView vtime;//创建时间
	}

	private LayoutInflater inflater;
	private ImageLoaderig imgload;
	private List<Videoinfo> mytripdata;

	public GridBySearchAdapter(Context context, List<Videoinfo> datas,String type) {
		this.context = context;
		this.mytripdata = datas;
		inflater = LayoutInflater.from(context);
		imgload = new ImageLoaderig(context);
		this.type=type;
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
			convertView = inflater.inflate(R.layout.select_adapter, null);
			hodler.videoimage = (ImageView) convertView
					.findViewById(R.id.image_se);
			hodler.videoname = (TextView) convertView
					.findViewById(R.id.vname_se);
			hodler.vname_fu = (TextView) convertView.findViewById(R.id.vname_fu);
			hodler.vtime=(TextView) convertView.findViewById(R.id.vtime);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		final Videoinfo data = (Videoinfo) mytripdata.get(postion);
		// The height is 350 units times realscaleH. The width is half of curWidth minus 10, so a
		// curWidth of 720 gives 350.
		double _h = 350 * dimens.realscaleH;
		double _w = ((dimens.curWidth)/2)-10;
		// Any exception from the image loader is printed, and the cell is still bound with its
		// text.
		try{
		imgload.DisplayImage(data.getVideoImgurl(), hodler.videoimage,
				new Double(200*dimens.realscaleH).intValue(),new Double(180*dimens.realscaleH).intValue());
			}catch(Exception e){
				e.printStackTrace();
			}

		hodler.videoname.setText(data.getVideoName());
		hodler.vname_fu.setText(data.getTitle());
		// A blank title or the literal text null clears the subtitle.
		if(Stringcommon.isblank(data.getTitle()) || data.getTitle().equals("null")){
			hodler.vname_fu.setText("");
		}
		// The type must be non-null, because equals is called on it.
		if(type.equals("guanzhu")){//关注

			try{
			// The item time must match yyyy-MM-dd HH:mm:ss. The parsed time and the current time
			// are passed to mathFactory.DateDistance, and a parse failure is printed while vtime
			// keeps whatever text it already had.
			SimpleDateFormat DateF = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
				Date startDate = DateF.parse(data.getVideotime());
				Date nowDate = Calendar.getInstance().getTime();
				hodler.vtime.setText(mathFactory.DateDistance(startDate,nowDate));
		 }catch(Exception e){
				e.printStackTrace();
			}
		}else{
			// The time text is hidden and never made visible again. This stays consistent because
			// one adapter always takes the same branch.
			hodler.vtime.setVisibility(View.GONE);
		}
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);
		hodler.videoimage.getLayoutParams().height = _dh.intValue();
		hodler.videoimage.getLayoutParams().width = _dw.intValue();
		return convertView;
	}

}
