/*
 * Shows team members as rows, styling each as leader or member. A per-position map of check flags
 * yields the ids of checked items as a list or as a comma-joined string. The constructor marks
 * every current position unchecked, and getView fills a new or recycled row through a ViewHolder.
 * The type string decides whether the row offers its delete and edit targets, and taps on those go
 * to the ListItemClickHelp callback with the row position and the tapped child's id.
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
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DanceJoinermessageAdapter extends BaseAdapter
{
	private List<Videoinfo> mytripdata;
	/**
	 * Kept as a field rather than a local, but each getView call assigns it in both branches
	 * before use, so it refers to the row bound in that call.
	 */
	ViewHolder hodler = null;
	private LayoutInflater inflater;
	private Context context;
	private Userinfo user;
	private ImageLoaderig imgload;
	private String type;
	private Boolean isbianji = true;
	private String vids = "";
	/**
	 * Keys are list positions, not item ids.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public Map<Integer, Boolean> getCheckMap()
	{
		return isCheckMap;
	}

	/**
	 * Walks the positions in order and appends each checked item's id with a comma, then trims the
	 * final comma when something was appended. For example, checked positions 0 and 2 holding ids
	 * 7 and 9 give 7,9.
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
	 * Same walk as getchecked, but returns the ids in position order as a list without separators.
	 */
	public List<String> getcheckedlist()
	{
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < mytripdata.size(); i++)
		{
			Boolean id = isCheckMap.get(i);
			if (id)
			{
				ids.add(mytripdata.get(i).getId());
			}
		}
		return ids;
	}

	/**
	 * Sets the flag for each position of the current list, so it checks or clears all rows at
	 * once. The constructor calls it with false so every starting position has an entry; positions
	 * added later get none until it runs again.
	 */
	public void configCheckMap(boolean bool)
	{
		for (int i = 0; i < mytripdata.size(); i++)
		{
			isCheckMap.put(i, bool);
		}
	}

	public DanceJoinermessageAdapter(Context context, List<Videoinfo> datas, Userinfo user, String type, ListItemClickHelp callback)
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

		if (convertView == null)
		{
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.dancejoinermesageadapt, null);
			hodler.videoimage = (ImageView) convertView.findViewById(R.id.videoimage);
			hodler.deleteimage = (ImageView) convertView.findViewById(R.id.deleteimage);

			hodler.state = (ImageView) convertView.findViewById(R.id.state);
			hodler.videoname = (TextView) convertView.findViewById(R.id.videoname);
			hodler.statetext = (TextView) convertView.findViewById(R.id.statetext);
			hodler.beizhu = (TextView) convertView.findViewById(R.id.beizhu);
			hodler.upbeizhu = (ImageView) convertView.findViewById(R.id.upbeizhu);
			hodler.cenre = (LinearLayout) convertView.findViewById(R.id.cenre);
			convertView.setTag(hodler);
		}
		else
		{
			hodler = (ViewHolder) convertView.getTag();

		}

		Videoinfo data = mytripdata.get(postion);
		
		// If anything in this block throws, the row is returned with only what was set so far, and
		// image sizing and click wiring are skipped.
		try
		{
		hodler.videoname.setText(data.getVideoName());
		
		// Biaoqian 1 marks the leader, shown in orange with the leader icon and label. Any other
		// value, null included, is styled as a member.
		if ("1".equals(data.getBiaoqian()))
		{
			hodler.videoname.setTextColor(context.getResources().getColor(R.color.orange));
			hodler.state.setImageResource(R.drawable.ico_wd_lingdui);
			hodler.statetext.setText("领队");

		}
		else
		{
			hodler.videoname.setTextColor(context.getResources().getColor(R.color.color_deepgraybg));
			hodler.state.setImageResource(R.drawable.ico_wd_duiyuan);
			hodler.statetext.setText("队员");
		}
		}catch (Exception e)
		{
			return convertView;
		}

		// The picture is a square of 150 units and the centre block is 300 units wide, both times
		// appScale; at a scale of 2 that is 300 and 600 pixels.
		double _h = 150 * dimens.appScale;
		double _w = 150 * dimens.appScale;
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);
		hodler.videoimage.getLayoutParams().height = _dh.intValue();
		hodler.videoimage.getLayoutParams().width = _dw.intValue();
		hodler.cenre.getLayoutParams().width = (new Double(300 * dimens.appScale)).intValue();
		imgload.DisplayImage(data.getVideoImgurl(), hodler.videoimage, false);

		final int p = postion;
		final View view = convertView;

		int one = hodler.deleteimage.getId();
		int one1 = hodler.cenre.getId();
		int one2 = hodler.videoimage.getId();
		int one3 = hodler.upbeizhu.getId();
		int one4 = hodler.beizhu.getId();
		
		// Any type other than delete gives a read-only row, with the delete and edit icons hidden
		// and the note prefixed by its label.
		if (!type.equals("delete"))
		{
			hodler.deleteimage.setVisibility(View.GONE);
			hodler.upbeizhu.setVisibility(View.GONE);
			SpannableString spannableString1 = new SpannableString("备注：" + data.getTitle());
			// The first three characters, the label 备注：, get one colour and the rest of the note
			// another.
			spannableString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_textg)), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_textg6)), 3, spannableString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			hodler.beizhu.setText(spannableString1);
		}
		else
		{
			// In delete mode the note text is shown alone, and five children each report their own
			// id to the callback for this position.
			hodler.beizhu.setText(data.getTitle());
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
			
			hodler.upbeizhu.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					callback.onClick(view, parent, p, one3);
				}
			});
			
			hodler.beizhu.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					callback.onClick(view, parent, p, one4);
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
		public TextView beizhu;
		public ImageView state;
		public TextView statetext;
		public LinearLayout cenre;
		public ImageView upbeizhu;
	}

	public void hidedeiamge(Boolean b)
	{
		isbianji = b;
	}

}
