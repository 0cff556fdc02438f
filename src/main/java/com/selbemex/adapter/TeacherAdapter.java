/*
 * Shows a list of image address strings as rows, one per string, each with an image loaded through
 * ImageLoaderig and two fixed styled texts. The intro text is shorter on even positions, and each
 * text is colored in two parts with a ForegroundColorSpan. Each row has two tappable areas, and a
 * tap on either one calls the ListItemClickHelp callback with the row view, the parent, the
 * position and the id of the tapped child. ViewHolder keeps the child views of a row on that
 * view's tag, so a recycled row skips the lookups.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.List;

public class TeacherAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each string is the image source handed to ImageLoaderig.DisplayImage for its row; a null
	 * list makes getCount report zero rows.
	 */
	private List<String> mytripdata;
	private LayoutInflater inflater;
	private ImageLoaderig imgload;
	
	private ListItemClickHelp callback;
	
	/**
	 * Filled once when a row is inflated and stored as that view's tag, so a recycled row reads
	 * its children from here.
	 */
	public static class ViewHolder {
		public ImageView videoimage;
		public TextView jianjie;
		public TextView dbztext;
		public LinearLayout healine;
		private LinearLayout guanzhu;
	}

	/**
	 * The callback is called from both click listeners without a null check, so it must be
	 * non-null before any row is tapped.
	 */
	public TeacherAdapter(Context context, List<String> datas,ListItemClickHelp callback) {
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
		// The id is only the position, so it does not follow an item when the list changes.
		return postion;
	}

	@Override
	public View getView(final int postion, View convertView, final ViewGroup parent) {
		ViewHolder hodler ;
		// A null convertView means a new row to inflate; otherwise the holder set earlier on that
		// view is taken from its tag.
		if (convertView==null) {
			 hodler=new ViewHolder();
			 convertView = inflater.inflate(R.layout.jinpaiteacheradapt, null);
			 hodler.videoimage = (ImageView) convertView.findViewById(R.id.headimage);
			 hodler.jianjie = (TextView) convertView.findViewById(R.id.jianjie);
			 hodler.dbztext = (TextView) convertView.findViewById(R.id.dbztext);
			 hodler.healine = (LinearLayout) convertView.findViewById(R.id.healine);
			 hodler.guanzhu = (LinearLayout) convertView.findViewById(R.id.guanzhu);
			 convertView.setTag(hodler);
		}else {
			hodler=(TeacherAdapter.ViewHolder) convertView.getTag();
		}


		{
			final String data = mytripdata.get(postion);
			String jianjie = "简介:于2006年底成立，集成海量影视、动漫、游戏等视频内容，形成稳定而庞大的点击人群。经过不断的市场细分，示例网经历变迁，逐步突出自身网站的亮点与特性，明确网站定位。2011年5月，示例网团队重组，并首次融资成功。是中国第一批崛起的视频网络媒体。示例网作为视频服务新媒体，以视频为主要的产品载体，综合其他各类内容与形式的网络产品方式，开发独具特色的网络频道，以内容为主打造示例品牌，让用户体验示例式独特体验以视频为主要的产品载体，综合其他各类内容与形式的网络产品方式，开发独具特色的网络频道，以内容为主打造示例品牌，让用户体验示例式独特体验以视频为主要的产品载体，综合其他各类内容与形式的网络产品方式，开发独具特色的网络频道，以内容为主打造示例品牌，让用户体验示例式独特体验";

			// Positions 0, 2, 4 and so on get the short text, and odd positions keep the long one.
			if (postion % 2 == 0) {
				jianjie = "简介：中国第一神迹";
			}
			SpannableString spannableString2 = new SpannableString(jianjie);
			// The first three characters, the label and its colon, get one color and the rest
			// another; both texts are longer than three characters, so the span ends stay in
			// range.
			spannableString2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_textg)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_textg6)), 3, jianjie.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			hodler.jianjie.setText(spannableString2);

			String str2 = "代表作:<<小苹果>>,<<那一片四年>>,<<梦回草原>>";
			SpannableString spannableString1 = new SpannableString(str2);
			// Here the label is the first four characters, and the rest of the line takes the main
			// color.
			spannableString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_textg)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_miancolor)), 4, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			hodler.dbztext.setText(spannableString1);

			// The listeners are set again on every getView, so a recycled row reports the position
			// it shows now, not the one it was first built for.
			final int p = postion;
			final View view = convertView;
			// The child's own resource id goes to the callback, so the callback can tell a tap on
			// one area from a tap on the other.
			final int gz=hodler.guanzhu.getId();

			final int he=hodler.healine.getId();
			hodler.guanzhu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onClick(view, parent, p, gz);
				}
			});

			hodler.healine.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onClick(view, parent, p, he);
				}
			});

			// The side is 350 scaled by appScale and cut to an int; for example, appScale 1.5
			// gives 525 by 525.
			double _w = 350 * dimens.appScale;
			double _h = 350 * dimens.appScale;
			Double _dh = new Double(_h);
			Double _dw = new Double(_w);
			hodler.videoimage.getLayoutParams().height = _dh.intValue();
			hodler.videoimage.getLayoutParams().width = _dw.intValue();
			imgload.DisplayImage(data, hodler.videoimage, false);

			// The row area height scales the same way; for example, appScale 0.5 gives 300.
			hodler.healine.getLayoutParams().height = new Double(600 * dimens.appScale).intValue();
		}
		return convertView;
	}

}
