/*
 * Shows text messages one per row and highlights a single row chosen through setpos. Only the row
 * at pos is drawn in orange and the rest in black. The first row is padded with spaces depending
 * on the length of the second message, for example three spaces when the second message is "abcd".
 */
package com.selbemex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbemex.Common.ImageLoaderig;
import com.selbemex.bean.MessageInfo;
import com.selbemex.boosjapp.R;

import java.util.List;

public class sousuofenleidapterAdapter extends BaseAdapter {

	private List<MessageInfo> mytripdata;
	private Context context;
	private LayoutInflater inflater;

	private ImageLoaderig imgload;
	/**
	 * The highlighted position; -1 matches no row.
	 */
	private int pos = -1;
	private ListItemClickHelp callback;

	public sousuofenleidapterAdapter(Context context, List<MessageInfo> places,
			ListItemClickHelp callback) {
		this.callback = callback;
		this.context = context;
		this.mytripdata = places;
		this.inflater = LayoutInflater.from(context);
		imgload = new ImageLoaderig(context);
	}

	/**
	 * Does not trigger a redraw; the new colour appears the next time getView binds that row.
	 */
	public void setpos(int po) {
		pos = po;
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
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder hodler = null;
		if (convertView == null) {
			hodler = new ViewHolder();
			convertView = inflater.inflate(R.layout.hisorhot_adapter, null);
			hodler.histext = (TextView) convertView.findViewById(R.id.histext);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		// A row is bound only when the requested position equals the parent's current child count,
		// that is, when it is the next child being added. On any other call the view is returned
		// with its earlier or layout text and colour unchanged.
		if (postion == parent.getChildCount()) {
			MessageInfo data = mytripdata.get(postion);

			hodler.histext.setText(data.getMsg());

			// The first row gets two or three leading spaces depending on the second message's
			// length; with a single item no spaces are added.
			if (postion == 0 && mytripdata.size() > 1 && mytripdata.get(1).getMsg().length() > 3) {
				hodler.histext.setText("   " + data.getMsg());
			} else if (postion == 0 && mytripdata.size() > 1 && mytripdata.get(1).getMsg().length() <= 3) {
				hodler.histext.setText("  " + data.getMsg());
			}
			if (postion == pos) {
				hodler.histext.setTextColor(context.getResources().getColor(
						R.color.orange));
			} else {
				hodler.histext.setTextColor(context.getResources().getColor(
						R.color.black));
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView histext;
	}

}
