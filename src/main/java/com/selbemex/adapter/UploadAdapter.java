/*
 * Renders a list of Videoinfo upload entries and has two independent modes chosen by flags. When
 * ischuan is true, each row shows a start or stop icon, a cell button and progress parsed from the
 * jindu string; otherwise those views are hidden and the image is dimmed. When isbianji is false,
 * a checkbox shows on each row, and its state goes into isCheckMap keyed by video name, which
 * getchecked joins into a comma-separated string. Taps on the state icon and on the cell go to the
 * ListItemClickHelp callback with the tapped child's id. The setters only store values, and rows
 * show them the next time getView runs.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbemex.Common.FileHelper;
import com.selbemex.Common.ImageLoaderig;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.values.dimens;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadAdapter extends BaseAdapter {
	private Context context;
	private List<Videoinfo> videos;
	private LayoutInflater inflater;
	private ImageLoaderig imgload;
	private ListItemClickHelp callback;
	private Boolean ischuan;
	private String type;
	private Userinfo user;
	/**
	 * true hides the checkboxes and false shows them.
	 */
	private Boolean isbianji = true;
	private Boolean isdelte = false;
	private String vids = "";
	/**
	 * Keys are video names, so two videos with the same name share one check state.
	 */
	private Map<String, Boolean> isCheckMap = new HashMap<String, Boolean>();

	public UploadAdapter(Context context, Boolean ischuan,
			List<Videoinfo> videos, ListItemClickHelp callback) {
		this.context = context;
		this.ischuan = ischuan;
		this.videos = videos;
		this.callback = callback;
		imgload = new ImageLoaderig(context);
		inflater = LayoutInflater.from(context);
		// Reads videos.size(), so the list passed in must be non-null.
		configCheckMap(false);
	}

	public Map<String, Boolean> getCheckMap() {
		return isCheckMap;
	}

	/**
	 * Sets every video now in the list to the given state; entries for names no longer in the list
	 * stay in the map.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < videos.size(); i++) {
			isCheckMap.put(videos.get(i).getVideoName(), bool);

		}
	}

	/**
	 * Removes only from the list; the check state for that name stays in the map.
	 */
	public void remove(int position) {
		videos.remove(position);
	}

	@Override
	public int getCount() {
		return videos != null ? videos.size() : 0;
	}

	@Override
	public Object getItem(int postion) {
		return videos.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	/**
	 * Swaps in a new list without rebuilding the map; a name not seen before gets a false entry
	 * the first time its row is drawn.
	 */
	public void givedata(List<Videoinfo> vis) {
		videos = vis;
	}

	@Override
	public View getView(final int postion, View convertView,
			final ViewGroup parent) {

		final Videoinfo data = videos.get(postion);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.uploadlist, null);
		}

		ImageView videoimage = (ImageView) convertView
				.findViewById(R.id.videoimage);
		TextView videoname = (TextView) convertView.findViewById(R.id.videoname);
		final ImageView zanting = (ImageView) convertView
				.findViewById(R.id.state);
		final TextView cell = (TextView) convertView.findViewById(R.id.cell);
		TextView jindu = (TextView) convertView.findViewById(R.id.jindu);
		ProgressBar mPgBar = (ProgressBar) convertView
				.findViewById(R.id.pb_filebrowser_uploading);

		CheckBox cbCheck = (CheckBox) convertView
				.findViewById(R.id.cbCheckBox);

		// The listener is replaced before the setChecked calls below, so those calls write to this
		// row's video and not to the video a recycled view showed before.
		cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isCheckMap.put(data.getVideoName(), isChecked);

			}
		});

		// Covers videos added after the constructor filled the map.
		if (isCheckMap.get(data.getVideoName()) == null) {
			isCheckMap.put(data.getVideoName(), false);
		}

		if (!isbianji) {
			cbCheck.setVisibility(View.VISIBLE);
			if (isCheckMap.get(data.getVideoName()) != null && isCheckMap.get(data.getVideoName())) {
				cbCheck.setChecked(true);
			} else {
				cbCheck.setChecked(false);
			}
		} else {

			// The listener set above fires here and stores false for this video, so any row drawn
			// while the checkboxes are hidden loses its selection.
			cbCheck.setChecked(false);
			cbCheck.setVisibility(View.GONE);

		}

		// The thumbnail box is 290 by 189 scaled by appScale; for example, appScale 1 gives 290 by
		// 189.
		double _h = 189 * dimens.appScale;
		double _w = 290 * dimens.appScale;
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);
		videoimage.getLayoutParams().height = _dh.intValue();
		videoimage.getLayoutParams().width = _dw.intValue();
		_dw.intValue();
		_dh.intValue();
		// The thumbnail is read from the path on disk, and any exception is only logged.
		try {
			videoimage.setImageBitmap(FileHelper.getDiskBitmap(data
					.getVideoImgurl()));

		} catch (Exception e) {
			Log.d("error", "当前地址没有取到");
		}
		// A title longer than 15 characters is cut; for example, a 20-character title shows its
		// first 15 characters plus "...".
		if (data.getTitle().length() > 15) {
			videoname.setText(data.getTitle().substring(0, 15) + "...");
		} else {
			videoname.setText(data.getTitle());
		}

		if (ischuan) {

			videoimage.setAlpha(255);
			zanting.setAlpha(200);
			videoimage.setBackgroundColor(context.getResources().getColor(R.color.gray));
			zanting.setBackgroundColor(context.getResources().getColor(R.color.gray));
			cell.setVisibility(View.VISIBLE);
			zanting.setVisibility(View.VISIBLE);
			// A blank upload state shows the start icon, and any other value shows the stop icon.
			if (Stringcommon.isblank(data.getUpstate())) {
				zanting.setImageResource(R.drawable.down_start_w);
			} else {
				zanting.setImageResource(R.drawable.down_stop_w);
			}
			mPgBar.setVisibility(View.VISIBLE);
			jindu.setVisibility(View.VISIBLE);
			// jindu holds a label and a percent split by "a"; for example, "3M/10Ma30" shows the
			// text "3M/10M" and sets progress to 30. Without an "a" the progress is 0 and the text
			// is left unchanged.
			if (data.getJindu().indexOf("a") > -1) {

				mPgBar.setProgress(Integer.parseInt(data.getJindu()
						.split("a")[1]));
				jindu.setText(data.getJindu().split("a")[0]);
			} else {
				mPgBar.setProgress(0);
			}
		} else {
			videoimage.setAlpha(200);
			videoimage.setBackgroundColor(context.getResources().getColor(R.color.white));
			cell.setVisibility(View.GONE);
			zanting.setVisibility(View.GONE);
			mPgBar.setVisibility(View.GONE);
			jindu.setVisibility(View.GONE);

		}
		// Copied into finals so the click listeners capture this row's position, ids and view.
		final int p = postion;
		final int zantingid = zanting.getId();
		final int cellid = cell.getId();
		final View view = convertView;
		zanting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, zantingid);
			}
		});
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onClick(view, parent, p, cellid);
			}
		});
		return convertView;
	}

	/**
	 * Walks the list in order and keeps names whose entry is true; for example, checked names x
	 * and z give "x,z". The final substring drops the trailing comma, and with nothing checked the
	 * result is empty.
	 */
	public String getchecked() {
		String vids = "";
		for (int i = 0; i < videos.size(); i++) {
			Boolean id = isCheckMap.get(videos.get(i).getVideoName());

			if (null != id) {
				if (id) {
					vids += videos.get(i).getVideoName() + ",";
				}

			}
		}
		if (Stringcommon.isNotblank(vids)) {
			vids = vids.substring(0, vids.length() - 1);
		}

		return vids;
	}

	public void hidedeiamge(Boolean b) {
		this.isbianji = b;
	}

	public void setischuan(Boolean b) {
		this.ischuan = b;
	}

	/*******
	 * * 根据视频的路径生成视频的缩略图
	 * 
	 * @param filePath
	 *            视频的路径
	 * @param width
	 *            指定输出视频缩略图的宽度
	 * @param height
	 *            指定输出视频缩略图的高度度
	 * @param kind
	 *            参照MediaStore.Images.Thumbnails类中的常量MINI_KIND和MICRO_KIND。
	 *            其中，MINI_KIND: 512 x 384，MICRO_KIND: 96 x 96
	 * @return 指定大小的视频缩略图
	 */
	private Bitmap getVideoThumbnail(String filePath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(filePath, kind);
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// Scales and crops the frame to width by height; OPTIONS_RECYCLE_INPUT recycles the bitmap
		// made by createVideoThumbnail.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * On message 0, arg1 is an index into Stringcommon.upvideos, and that entry's video id is
	 * logged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				String vid = Stringcommon.upvideos.get(msg.arg1).getVideoid();
				Log.d("vid==", "vid==" + vid);

				break;

			}
		}
	};

}
