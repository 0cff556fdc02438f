/*
 * Binds a person-style row for each Videoinfo: a sex icon taken from the item's user, a name, an
 * address, content with fallback text, a follow image chosen by upstate, and a scaled picture
 * loaded by ImageLoaderig. Rows are recycled through a ViewHolder kept in the view tag. Each bind
 * attaches listeners that send the row view, the parent, the position and a widget id to
 * ListItemClickHelp. Tapping the follow area or the state text reports the same id.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.List;

public class FensiadapterAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	private List<Videoinfo> mytripdata;
	public static class ViewHolder {
		public ImageView drimage;// 背景
		public ImageView seximg;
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
	public FensiadapterAdapter(Context context, List<Videoinfo> datas,ListItemClickHelp callback) {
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
			convertView = inflater.inflate(R.layout.wuyoudradapter, null);
			hodler.drimage = (ImageView) convertView
					.findViewById(R.id.drimage);
			hodler.seximg = (ImageView) convertView
					.findViewById(R.id.seximg);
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
		Videoinfo data = (Videoinfo) mytripdata.get(postion);
		// Any sex value other than 女, including null, gets the boy icon.
		if("女".equals(data.getUser().getSex())){
			hodler.seximg.setImageResource(R.drawable.ico_dr_girl);
		}else{
			hodler.seximg.setImageResource(R.drawable.ico_dr_boy);
		}
		hodler.rname.setText(data.getVideoName());
		hodler.addre.setText(data.getAddresspath());
		// Blank content is replaced by a fixed placeholder text, so the row never shows an empty
		// line.
		if(Stringcommon.isblank(data.getContent())){
			hodler.nicheng.setText("主人很懒什么都没有留下");
		}else{
			hodler.nicheng.setText(data.getContent());
		}

		// The state text ends up hidden on every bind; the branches below only change its text
		// color.
		hodler.stateg.setVisibility(View.VISIBLE);
		hodler.stateg.setVisibility(View.GONE);
		// This is restored to visible first because the last branch hides it. Without the reset, a
		// recycled row that once had another upstate would stay hidden.
		hodler.guanzhuimage.setVisibility(View.VISIBLE);
		// Upstate must be non-null. Values 0 and 1 pick the two follow backgrounds, and any other
		// value hides the follow image.
		if (data.getUpstate().equals("0")) {
			hodler.stateg.setTextColor(context.getResources().getColor(R.color.greens2));
			hodler.guanzhuimage.setBackgroundResource(R.drawable.btn_dr_guanz_bef);
		}else if (data.getUpstate().equals("1")) {
			hodler.stateg.setTextColor(context.getResources().getColor(R.color.color_yellow3));
			hodler.guanzhuimage.setBackgroundResource(R.drawable.btn_dr_guanz_aft);
		}else {
			hodler.stateg.setVisibility(View.GONE);
			hodler.guanzhuimage.setVisibility(View.GONE);
		}

		// The picture is 130 wide by 135 high in base units; with appScale 2 it becomes 260 by 270
		// pixels.
		double _w = 130 * dimens.appScale;
		double _h = 135 * dimens.appScale;
		Double _dw = new Double(_w);
		Double _dh = new Double(_h);
		hodler.drimage.getLayoutParams().height=_dh.intValue();
		hodler.drimage.getLayoutParams().width=_dw.intValue();
		// The tag is set to this item's url and the placeholder image is shown before loading.
		// When the url is null the tag reads back null, so the load is skipped and the placeholder
		// stays.
		hodler.drimage.setTag(data.getVideoImgurl());
		hodler.drimage.setImageResource(R.drawable.videoimg);
		if(hodler.drimage.getTag()!=null && hodler.drimage.getTag().equals(data.getVideoImgurl())) {
			imgload.DisplayImage(data.getVideoImgurl(), hodler.drimage, false);
		}
		Log.i("url","img:"+postion+"-"+data.getVideoImgurl());
		final  int p = postion;
		final int vi =hodler.linedaren.getId();
		// The follow area and the state text both report guanzhul's id, so the callback handles
		// them as one action.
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

		return convertView;
	}

}
