/*
 * Binds a list of Videoinfo items to rows that show either a user comment or an advert, chosen per
 * item by whether getAdFlag returns an ad object. getView inflates the comment layout once per new
 * row and keeps the child views in a ViewHolder stored as the row's tag. It then fills either the
 * comment area or one of two ad areas. Taps on the avatar, the dianline area or an ad area go to
 * the ListItemClickHelp callback with the row position and the tapped child's id, so one callback
 * can tell the targets apart.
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
import android.widget.TextView;

import com.telnenor.config.MMUAdInfo;
import com.selbemex.Common.ImageLoaderig;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.List;

public class CommentAdapter extends BaseAdapter
{
	private List<Videoinfo> mytripdata;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoaderig imgload;
	/**
	 * Set anew on each getView call from the item being bound, so it only describes the row
	 * currently being built.
	 */
	private MMUAdInfo _adInfo = null;
	private ListItemClickHelp callback;

	public CommentAdapter(Context context, List<Videoinfo> datas, ListItemClickHelp callback)
	{
		this.context = context;
		mytripdata = datas;
		inflater = LayoutInflater.from(context);
		
		// 创建ImageLoader对象
		imgload = new ImageLoaderig(context);

		this.callback = callback;
	}

	public int getCount()
	{
		// A null list counts as empty, so the list shows no rows instead of failing.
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
		
		Videoinfo data = mytripdata.get(postion);
		_adInfo = data.getAdFlag();
		
		// New rows are inflated and their children looked up once; recycled rows reuse the holder
		// stored as the tag.
		if (convertView == null)
		{
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.comment, null);
			hodler.videoimage = (ImageView) convertView.findViewById(R.id.videoimage);
			hodler.hotIco = (ImageView) convertView.findViewById(R.id.hotIco);
			hodler.dianline = (LinearLayout) convertView.findViewById(R.id.dianline);
			hodler.forChat = (LinearLayout) convertView.findViewById(R.id.forChat);
			hodler.forAd1 = (LinearLayout) convertView.findViewById(R.id.forAd1);
			hodler.forAd2 = (LinearLayout) convertView.findViewById(R.id.forAd2);
			hodler.videoname = (TextView) convertView.findViewById(R.id.videoname);
			hodler.content = (TextView) convertView.findViewById(R.id.content);
			hodler.videotime = (TextView) convertView.findViewById(R.id.videotime);

			hodler.zancount = (TextView) convertView.findViewById(R.id.zancount);
			hodler.zanid = (ImageView) convertView.findViewById(R.id.zanid);

			// for Ad
			hodler.bigPic = (ImageView) convertView.findViewById(R.id.bigPic);
			hodler.smallPic = (ImageView) convertView.findViewById(R.id.smallPic);
			hodler.source = (TextView) convertView.findViewById(R.id.source);
			hodler.title_t = (TextView) convertView.findViewById(R.id.title_t);
			hodler.info_t = (TextView) convertView.findViewById(R.id.info_t);

			convertView.setTag(hodler);
			
			// hide comment and AD areas at start.
			hodler.forChat.setVisibility(View.GONE);
			hodler.forAd1.setVisibility(View.GONE);
			hodler.forAd2.setVisibility(View.GONE);
		}
		else
		{
			hodler = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the visibility of the areas again, because a recycled row may last
		// have shown the other kind of item.
		if (_adInfo == null) 
		{
			// display comment as normal.
			hodler.forChat.setVisibility(View.VISIBLE);
			hodler.forAd1.setVisibility(View.GONE);
			hodler.forAd2.setVisibility(View.GONE);
			
			// The avatar is a square scaled by dimens.appScale and truncated by intValue; for
			// example, a scale of 1.5 gives 135 by 135 pixels.
			double _h = 90 * dimens.appScale;
			double _w = 90 * dimens.appScale;
			Double _dh = new Double(_h);
			Double _dw = new Double(_w);
			hodler.videoimage.getLayoutParams().height = _dh.intValue();
			hodler.videoimage.getLayoutParams().width = _dw.intValue();

			String _url = data.getUser().getImageUrl();
			imgload.DisplayImage(_url, hodler.videoimage, false);
			// The liked icon is used when the support flag is set, or when the upstate text,
			// ignoring surrounding spaces, is exactly true.
			if (data.getIssupport() || data.getUpstate().trim().equals("true"))
			{
				hodler.zanid.setImageResource(R.drawable.btn_com_zan_aft);
			}
			else
			{
				hodler.zanid.setImageResource(R.drawable.btn_com_zan_hui);
			}

			String _supportCount = data.getSupport();
			hodler.zancount.setText(_supportCount);
			hodler.source.setText(" 来自 " + data.getSource());
			hodler.videoname.setText(data.getUser().getName());
			hodler.videotime.setText(data.getVideotime());
			hodler.content.setText(data.getContent());
			
			// The hot icon is hidden first so a recycled row does not keep it. It is then shown
			// only for hot items whose support count, parsed as an integer, is 10 or more; a hot
			// item with 9 supports stays plain.
			hodler.hotIco.setVisibility(View.GONE);
			if (data.getHot() == true)
			{
				if (Integer.valueOf(_supportCount) >= 10)
				{
					hodler.hotIco.setVisibility(View.VISIBLE);
				}
			}

			// Final copies let the listeners capture this row's position and view; the child id
			// passed along tells the callback which part was tapped.
			final int p = postion;
			final View view = convertView;
			hodler.zanid.getId();
			int two = hodler.videoimage.getId();
			int three = hodler.dianline.getId();

			hodler.videoimage.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					callback.onClick(view, parent, p, two);
				}
			});

			hodler.dianline.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					callback.onClick(view, parent, p, three);
				}
			});
		}
		else
		{
			int ad1 = hodler.forAd1.getId();
			int ad2 = hodler.forAd2.getId();
			final int _p = postion;
			final View _view = convertView;
			
			// display as AD.
			hodler.forChat.setVisibility(View.GONE);			
			String image_url = _adInfo.getContentValue("img_url");
			_adInfo.attachAdView(null);
			
			hodler.forAd1.setVisibility(View.GONE);
			hodler.forAd2.setVisibility(View.GONE);
			// rtid picks the ad style: 1 shows the wide banner and 2 the small picture with
			// subtitle. Any other value leaves the chat area and both ad areas hidden, so the row
			// shows nothing.
			switch (_adInfo.rtid)
			{
			case 1:
				hodler.forAd1.setVisibility(View.VISIBLE);
				// AD this line
				hodler.forAd1.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						callback.onClick(_view, parent, _p, ad1);
						Log.d("LOGCAT", "click AD:" + _view.toString());
					}
				});

				hodler.title_t.setText("(广告)" + _adInfo.getContentValue("title"));
				
				// The banner height keeps a 750 to 120 ratio to the current width. The product and
				// division are whole numbers before the Double wraps them, so a width of 1080
				// gives 129600 / 750 = 172.
				int adHeight = new Double(dimens.curWidth * 120 / 750).intValue();
				hodler.bigPic.getLayoutParams().height = adHeight;
				hodler.bigPic.getLayoutParams().width = dimens.curWidth;
				imgload.DisplayImage(image_url, hodler.bigPic, false);
				break;
			case 2:
				hodler.forAd2.setVisibility(View.VISIBLE);
				// AD this line
				hodler.forAd2.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						callback.onClick(_view, parent, _p, ad2);
						Log.d("LOGCAT", "click AD:" + _view.toString());
					}
				});
				
				hodler.info_t.setText("(广告)" + _adInfo.getContentValue("sub_title"));
				
				// The small ad picture is a 120 unit square scaled like the avatar; at a scale of
				// 2 it is 240 by 240 pixels.
				double _h = 120 * dimens.appScale;
				double _w = 120 * dimens.appScale;
				Double _dh = new Double(_h);
				Double _dw = new Double(_w);
				hodler.smallPic.getLayoutParams().height = _dh.intValue();
				hodler.smallPic.getLayoutParams().width = _dw.intValue();
				imgload.DisplayImage(image_url, hodler.smallPic, false);
				break;
			}
		}
		
		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation, so rebinding a recycled row skips the
	 * lookups.
	 */
	public static class ViewHolder
	{
		public ImageView hotIco;
		public ImageView videoimage;
		public TextView source;
		public TextView videoname;
		public TextView content;
		public TextView videotime;
		public LinearLayout dianline;
		public LinearLayout forChat;
		public LinearLayout forAd1;
		public LinearLayout forAd2;

		public TextView zancount;
		public ImageView zanid;

		// for Adcontent
		public ImageView bigPic;
		public TextView info_t;

		public ImageView smallPic;
		public TextView title_t;

	}
}
