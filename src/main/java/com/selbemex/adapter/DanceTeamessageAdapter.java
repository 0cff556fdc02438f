/*
 * Lists videos with name, click count, length and a relative upload time, and keeps a per-position
 * check map whose checked item ids can be joined into a string. getView reuses rows through a
 * ViewHolder stored as the row tag and loads the cover through ImageLoaderig. Unless the type is
 * list, it wires the delete icon, the centre block and the cover to the ListItemClickHelp callback
 * with the row position and the tapped child's id.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.values.dimens;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DanceTeamessageAdapter extends BaseAdapter
{
	private List<Videoinfo> mytripdata;
	private LayoutInflater inflater;
	private Context context;
	private Userinfo user;
	private ImageLoaderig imgload;
	private String type;
	private Boolean isbianji = true;
	/**
	 * Keys are list positions; the constructor sets every current position to false through
	 * configCheckMap.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public Map<Integer, Boolean> getCheckMap()
	{
		return isCheckMap;
	}

	/**
	 * Joins the ids of checked positions in list order with commas and drops the final comma when
	 * one was added, so checked ids 3 and 5 give 3,5.
	 */
	public String getchecked()
	{
		String ids = "";
		for (int i = 0; i < mytripdata.size(); i++)
		{
			Boolean id = isCheckMap.get(i);
			if (id)
			{
				ids += mytripdata.get(i).getId() + ",";
			}
		}
		if (Stringcommon.isNotblank(ids))
		{
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}

	/**
	 * Overwrites the flag for each position of the current list, which checks or clears all rows
	 * at once.
	 */
	public void configCheckMap(boolean bool)
	{
		for (int i = 0; i < mytripdata.size(); i++)
		{
			isCheckMap.put(i, bool);
		}
	}

	public DanceTeamessageAdapter(Context context, List<Videoinfo> datas, Userinfo user, String type, ListItemClickHelp callback)
	{
		this.user = user;
		this.callback = callback;
		this.context = context;
		this.type = type;
		mytripdata = datas;
		// 创建ImageLoader对象
		imgload = new ImageLoaderig(context);
		inflater = LayoutInflater.from(context);
		// 初始化map
		configCheckMap(false);
	}

	private ListItemClickHelp callback;

	public void remove(int position)
	{
		mytripdata.remove(position);
	}

	public int getCount()
	{
		return mytripdata != null ? mytripdata.size() : 0;
	}

	public Object getItem(int postion)
	{
		return mytripdata.get(postion);
	}

	public long getItemId(int postion)
	{
		return postion;
	}

	public View getView(final int postion, View convertView, final ViewGroup parent)
	{
		ViewHolder hodler = null;
		if (convertView == null)
		{
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.dancemesageadapt, null);
			hodler.videoimage = (ImageView) convertView.findViewById(R.id.videoimage);
			hodler.deleteimage = (ImageView) convertView.findViewById(R.id.deleteimage);
			hodler.biao = (ImageView) convertView.findViewById(R.id.biao);
			hodler.videoname = (TextView) convertView.findViewById(R.id.videoname);
			hodler.cliknum = (TextView) convertView.findViewById(R.id.cliknum);
			hodler.videotime = (TextView) convertView.findViewById(R.id.videotime);
			hodler.videolen = (TextView) convertView.findViewById(R.id.videolen);
			hodler.cenre = (RelativeLayout) convertView.findViewById(R.id.cenre);

			convertView.setTag(hodler);
		}
		else
		{
			hodler = (ViewHolder) convertView.getTag();
		}

		Videoinfo data = mytripdata.get(postion);
		hodler.videoname.setText(data.getVideoName());

		hodler.cliknum.setText(data.getClicknum());
		hodler.videolen.setText(data.getVideotimelength());

		// The stored time must match yyyy-MM-dd HH:mm:ss. It goes with the current time to
		// mathFactory.DateDistance for the label, and any parse or other failure falls back to a
		// fixed one-day-ago text.
		try
		{
			SimpleDateFormat DateF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			Date startDate = DateF.parse(data.getVideotime());
			Date nowDate = Calendar.getInstance().getTime();

			hodler.videotime.setText(mathFactory.DateDistance(startDate, nowDate));
		}
		catch (Exception e)
		{
			hodler.videotime.setText("一天前");
		}

		// The cover is 220 by 170 units times appScale; at 1.5 that is 330 by 255 pixels.
		double _h = 170 * dimens.appScale;
		double _w = 220 * dimens.appScale;
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);

		hodler.videoimage.setTag(data.getVideoImgurl());
		// The default head drawable replaces whatever a recycled row showed before the loader is
		// asked for this item's URL.
		hodler.videoimage.setImageResource(R.drawable.user_head_default);
		
		if ((hodler.videoimage.getTag() != null) && (hodler.videoimage.getTag().equals(data.getVideoImgurl()))) {
			imgload.DisplayImage(data.getVideoImgurl(), hodler.videoimage, false);
		}
		hodler.videoimage.getLayoutParams().height = _dh.intValue();
		hodler.videoimage.getLayoutParams().width = _dw.intValue();

		final int p = postion;
		final View view = convertView;

		int one = hodler.deleteimage.getId();
		int one1 = hodler.cenre.getId();
		int one2 = hodler.videoimage.getId();

		// List mode only hides the delete icon; every other type wires three targets to the
		// callback.
		if (type.equals("list"))
		{
			hodler.deleteimage.setVisibility(View.GONE);
		}
		else
		{
			hodler.deleteimage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callback.onClick(view, parent, p, one);
				}
			});
			hodler.cenre.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callback.onClick(view, parent, p, one1);
				}
			});
			
			hodler.videoimage.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					callback.onClick(view, parent, p, one2);
				}
			});
		}
		return convertView;
	}

	/**
	 * Child views found once per inflated row and reused through the row's tag.
	 */
	public static class ViewHolder
	{
		public ImageView videoimage;
		public ImageView deleteimage;
		public TextView videoname;
		public TextView videotime;
		public ImageView biao;
		public TextView videolen;
		public TextView cliknum;
		public RelativeLayout cenre;

	}

	public void hidedeiamge(Boolean b)
	{
		isbianji = b;
	}

}
