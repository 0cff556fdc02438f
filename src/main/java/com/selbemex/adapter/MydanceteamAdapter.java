/*
 * Turns a list of Videoinfo records into rows of the dancemyadapt layout. The constructor keeps
 * the caller's list itself, not a copy, so remove edits that same list. getView reads the list by
 * position through a ViewHolder kept in each row view's tag. All sizes scale with dimens.appScale.
 * The leader, count and venue fields each pair a label span with a value span in two colour
 * resources. The distance and the level icon are hidden when their data cannot be shown.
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
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.vUtils.videoInfoU;
import com.selbemex.values.dimens;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class MydanceteamAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's own list. getCount treats null as empty, but getItem and getView index it
	 * directly.
	 */
	private List<Videoinfo> mytripdata;
	private LayoutInflater inflater;
	private ImageLoaderig imgload;

	public MydanceteamAdapter(Context context, List<Videoinfo> dynamicDate) {
		this.context = context;
		mytripdata = dynamicDate;
		imgload = new ImageLoaderig(context);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Removes the item from the shared list only. The host must refresh the view before the row
	 * disappears.
	 */
	public void remove(int position) {
		mytripdata.remove(position);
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
		// The position doubles as the id, so an item's id changes when an earlier item is removed.
		return postion;
	}

	/**
	 * Holds the views found once for each inflated row, so a recycled row can be rebound without
	 * calling findViewById again.
	 */
	public static class ViewHolder {
		// 依次是视频主图,战绩标志 线名称,带队教练,到达人数,出发地,路径距离, 技术等级标志,
		public ImageView videoimage, recommendImg;
		public LinearLayout conline;
		public TextView dname, leader, peonum, address, juli;
		public ImageView levelIco;
	}

	@Override
	public View getView(final int postion, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
		// Only a fresh row is inflated and searched. A recycled convertView already carries its
		// holder in its tag.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.dancemyadapt, null);
			// 依次是视频主图,战绩标志 线名称,带队教练,到达人数,出发地,路径距离, 技术等级标志,
			hodler.videoimage = (ImageView) convertView
					.findViewById(R.id.videoimage);
			hodler.recommendImg = (ImageView) convertView
					.findViewById(R.id.recommendImg);
			hodler.conline = (LinearLayout) convertView
					.findViewById(R.id.conline);
			hodler.dname = (TextView) convertView.findViewById(R.id.dname);
			hodler.leader = (TextView) convertView.findViewById(R.id.leader);
			hodler.peonum = (TextView) convertView.findViewById(R.id.peonum);
			hodler.address = (TextView) convertView.findViewById(R.id.address);
			hodler.juli = (TextView) convertView.findViewById(R.id.juli);

			hodler.levelIco = (ImageView) convertView
					.findViewById(R.id.levelIco);
			hodler.levelIco = (ImageView) convertView
					.findViewById(R.id.levelIco);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}

		Videoinfo data = mytripdata.get(postion);

		// The thumbnail is 180 units scaled. For example, appScale 1.5 gives 270.0, which intValue
		// truncates to 270 px for each side.
		Double _h = 180 * dimens.appScale;// 添加自定义宽度
		Double _w = 180 * dimens.appScale;

		Double _dh = new Double(_h);
		Double _dw = new Double(_w);

		// The text column scales the same way: 260 × 1.5 = 390 px.
		Double t = 260 * dimens.appScale;
		hodler.conline.getLayoutParams().width = t.intValue();

		// The placeholder is set before loading, so a recycled row does not keep showing the
		// previous item's image while this URL loads. The tag records which URL this view is meant
		// to show.
		hodler.videoimage.setTag(data.getVideoImgurl());
		hodler.videoimage.setImageResource(R.drawable.user_head_default);
		if (hodler.videoimage.getTag() != null && hodler.videoimage.getTag().equals(data.getVideoImgurl())) {
			imgload.DisplayImage(data.getVideoImgurl(), hodler.videoimage, false);
		}
		hodler.videoimage.getLayoutParams().height = _dh.intValue();// 添加自定义宽度
		hodler.videoimage.getLayoutParams().width = _dw.intValue();

		// Each label is three characters including the full-width colon. Span 0..3 colours the
		// label and span 3..length colours the value. A null title still produces text, "null",
		// through string concatenation.
		SpannableString spannableString1 = new SpannableString("领队："
				+ data.getTitle());
		spannableString1.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.color_textg)), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString1.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.color_textg6)), 3, spannableString1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString spannableString2 = new SpannableString("人数："
				+ data.getSize());

		spannableString2.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.color_textg)), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString2.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.color_textg6)), 3, spannableString2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString spannableString3 = new SpannableString("场地："
				+ data.getAddresspath());

		spannableString3.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.color_textg)), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableString3.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.color_textg6)), 3, spannableString3.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		hodler.dname.setText(data.getVideoName());
		hodler.leader.setText(spannableString1);
		hodler.peonum.setText(spannableString2);
		hodler.address.setText(spannableString3);
		// The recommendation badge shows only when isok equals "1". A null isok throws out of
		// getView, since this check is outside any try.
		if (data.getIsok().equals("1"))
			hodler.recommendImg.setVisibility(View.VISIBLE);
		else
			hodler.recommendImg.setVisibility(View.GONE);
		// 设置距离
		try {
			// Visibility is reset first because a recycled row may have been hidden by an earlier
			// item.
			hodler.juli.setVisibility(View.VISIBLE);
			// Videotime holds a distance in metres, or "none". Values above 1000 are shown in km
			// with one decimal: "2345" gives 2.345, formatted as "2.3", shown as 2.3km. Values of
			// 1000 or less keep the raw string, so "850" shows as 850m. A null value or a parse
			// failure reaches the catch and hides the field.
			if (data.getVideotime().equals("none"))
				hodler.juli.setVisibility(View.GONE);
			else {
				Double ad = Double.parseDouble(data.getVideotime());
				NumberFormat nf = new DecimalFormat("0.0");
				if (ad > 1000)
					hodler.juli.setText(Double.parseDouble(nf.format(ad / 1000))
							+ "km");
				else
					hodler.juli.setText(data.getVideotime() + "m");
			}
		} catch (Exception e) {
			hodler.juli.setVisibility(View.GONE);
		}
				// 设置等级图标
				try {
					hodler.levelIco.setVisibility(View.VISIBLE);
					// Level n selects imgName[n - 1], so level 2 gives imgName[1]. A negative
					// level hides the icon, and any exception during the lookup also hides it.
					if (data.getLevelImg() > -1)
						hodler.levelIco.setImageResource(videoInfoU.imgName[data
								.getLevelImg() - 1]);
					else
						hodler.levelIco.setVisibility(View.GONE);
				} catch (Exception e) {
					hodler.levelIco.setVisibility(View.GONE);
				}
				
		return convertView;
	}
}
