/*
 * Fills each list row with one Videoinfo: a scaled cover image, a shortened name, the owner's
 * name, counts, a time, and an action button whose look depends on the item's token and upstate.
 * getView reuses a row's ViewHolder, which is kept in the view tag. It then binds the data and
 * attaches listeners that forward clicks to the ListItemClickHelp callback with the row view, the
 * parent, the position and the id of the tapped widget. The constructor stores the caller's list
 * reference, so remove changes that same list.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FabuhuiListAdapter extends BaseAdapter {
	private Context context;
	private ListItemClickHelp callback;
	private List<Videoinfo> mytripdata;
	public static class ViewHolder {
		public ImageView videoimage;// 背景
		public TextView videoname;// 名称
		public TextView vtime;//时间
		public Button baoming;//报名
		public TextView wuduinum;
		public TextView videonum;
		public TextView fname;
		public LinearLayout itemone;//item
	}

	private LayoutInflater inflater;
	private ImageLoaderig imgload;
	private Bitmap imageBitmap;
	/**
	 * Shared across calls: getView overwrites it with the current row's holder each time, so it
	 * only refers to the right row during a single getView call.
	 */
	ViewHolder hodler = null;// 声明文章控制器
	public FabuhuiListAdapter(Context context, List<Videoinfo> datas,Userinfo user,ListItemClickHelp callback) {
		this.user = user;
		this.context = context;
		this.mytripdata = datas;
		imgload = new ImageLoaderig(context);
		inflater = LayoutInflater.from(context);
		this.callback=callback;
	}
	private Boolean isbianji=true;//是否编辑
	private Boolean isdelte=false;
	private String vids="";
	private Userinfo user;

	/**
	 * Drops the item at this position from the backing list. The list view only redraws after
	 * notifyDataSetChanged is called, and an index outside 0 to size-1 throws.
	 */
	public void remove(int position) {
		mytripdata.remove(position);
	}

	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	private String type;

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still call methods on the list
		// directly.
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
		// Only a freshly inflated row looks up its child views; a recycled row brings its holder
		// back through its tag.
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.fabuhui_adapter, null);
			hodler.videoimage = (ImageView) convertView
					.findViewById(R.id.videoimage);
			hodler.videoname = (TextView) convertView
					.findViewById(R.id.videoname);
			hodler.vtime = (TextView) convertView.findViewById(R.id.vtime);
			hodler.baoming = (Button) convertView.findViewById(R.id.baoming);
			hodler.wuduinum = (TextView) convertView.findViewById(R.id.wuduinum);
			hodler.videonum = (TextView) convertView.findViewById(R.id.videonum);
			hodler.fname = (TextView) convertView.findViewById(R.id.fname);
            hodler.itemone=(LinearLayout)convertView.findViewById(R.id.itemone);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		    Videoinfo data = (Videoinfo) mytripdata.get(postion);
		ViewHolder finalHodler = hodler;
		// The cover is 130 by 200 base units scaled by appScale. With appScale 1.5 this gives a
		// height of 195 and a width of 300, and intValue drops any fraction.
		double _h = 130  * dimens.appScale;
		double _w = 200 * dimens.appScale;
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);
		finalHodler.videoimage.getLayoutParams().height = _dh.intValue();
		finalHodler.videoimage.getLayoutParams().width = _dw.intValue();
		imgload.DisplayImage(data.getVideoImgurl(), finalHodler.videoimage,
				false);

		// Names longer than 25 characters after trimming are cut to their first 20. A 30-character
		// name therefore shows 20 characters, while a 24-character name shows in full.
		if (data.getVideoName().trim().length() > 25) {
			hodler.videoname.setText(data.getVideoName().trim().substring(0, 20));
		} else {
			hodler.videoname.setText(data.getVideoName().trim());
		}
		hodler.fname.setText(data.getUser().getName());
		hodler.wuduinum.setText(data.getSize());
		hodler.videonum.setText(data.getClicknum());
		hodler.vtime.setText(data.getVideotime());
		// Final copies captured by the listeners. The position and the ids of the button and the
		// row container let the callback tell which widget was tapped.
		final  int p = postion;
		final int one=hodler.baoming.getId();
		final int re=hodler.itemone.getId();
		final View view = convertView;
		// Only token "1" gets a button click listener; "2" and "3" set text and background and
		// clear the listener, and any other token leaves the button as it was.
		if("1".equals(data.getToken())) {
			// Upstate must be non-null here. Values 0 and 1 keep the normal rounded background
			// with different labels, and any other value switches to the gray shape.
			if (data.getUpstate().equals("0")) {
				hodler.baoming.setText("报名");
				hodler.baoming.setBackgroundResource(R.drawable.rounded_shape);
			} else if (data.getUpstate().equals("1")) {
				hodler.baoming.setBackgroundResource(R.drawable.rounded_shape);
				hodler.baoming.setText("添加");
			} else {
				hodler.baoming.setBackgroundResource(R.drawable.rounded_shape_gray);
				hodler.baoming.setText("报名");
			}
			hodler.baoming.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onClick(view, parent, p, one);
				}
			});
		}else if("3".equals(data.getToken())){
			hodler.baoming.setText("已结束");
			hodler.baoming.setBackgroundResource(R.drawable.rounded_shape_gray);
			hodler.baoming.setOnClickListener(null);
		}else if("2".equals(data.getToken())){
			hodler.baoming.setText("进行中");
			hodler.baoming.setBackgroundResource(R.drawable.rounded_shape);
			hodler.baoming.setOnClickListener(null);

		}
		// This listener is replaced on every bind, so a recycled row reports its new position and
		// the container's id.
		hodler.itemone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, re);
			}
		});

		return convertView;
	}
	public void hidedeiamge(Boolean b) {
		this.isbianji=b;
	}
	
	

}
