/*
 * Shows two tabs of video uploads: tab 0 lists unfinished entries copied from the shared list
 * Stringcommon.upvideos and is refreshed by a Handler loop, and tab 1 lists finished uploads read
 * through DBOService. Row widget clicks from UploadAdapter come back through Uploadcontrol, which
 * starts or cancels MyTask uploads kept in Stringcommon.ths under the video name. Edit mode on a
 * tab lets the user check rows and delete them after a confirm dialog, which cancels any stored
 * task and removes the database row. A connectivity receiver is registered in onCreate and
 * unregistered in onDestroy, where the refresh loop is also stopped.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.DBOService;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Common.Wifichange;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.adapter.UploadAdapter;
import com.selbemex.asynctask.MyTask;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.dimens;

import java.util.ArrayList;
import java.util.List;

public class UploadListActivity extends BaseSwipebackActivity {

	private Context context;
	private AlertDialog alertDialog;
	private TextView downingBtn, nameText, downListBtn;
	private ImageView mTabLineIv;
	private ListView videos;
	private LinearLayout backBtn, bottomBtnBar, nulldata;
	/**
	 * 0 means the in-progress tab and 1 the finished tab; set only in changePage and read by the
	 * row click handler so only finished rows open a player.
	 */
	private int pageIndex;
	private Userinfo user;
	private String headstr = "";
	private Button bianji, delete, all;
	/**
	 * isbianji true means edit mode is off; isall true means the next press of the select button
	 * checks every row.
	 */
	private Boolean isbianji = true, isall = true;
	/**
	 * Comma-separated video names captured when delete is pressed and read later by the dialog's
	 * confirm button.
	 */
	private String checkeditemids;
	private Handler handler = null;
	private Runnable runnable = null;
	private Uploadcontrol control = new Uploadcontrol();
	private UploadAdapter uploadAdapter;
	/**
	 * givedata replaces this with a new list on each call, so the adapter only sees new data after
	 * its own givedata is called with it.
	 */
	private List<Videoinfo> upvideos;
	private BroadcastReceiver networkBroadcast = new Wifichange();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_layout);
		context = this;

		// user is null when nobody is logged in; headstr then stays empty and Uploadcontrol
		// refuses to start uploads.
		Commdata app = ((Commdata) getApplication());
		user = app.getUser_2();
		if (user != null) {
			headstr = user.getHead();
		}
		registerNetworkReceiver();
		init();
	}

	/**
	 * With "ok" the finished list is loaded from DBOService.getData("1") and the empty view is
	 * left to the caller; any other value copies shared entries whose isok is not "ok" and shows
	 * the empty view when none remain, so nulldata must already be bound.
	 */
	public void givedata(String isok) {
		upvideos = new ArrayList<Videoinfo>();
		if (isok.equals("ok")) {
			upvideos = DBOService.getData("1");
		} else {
			for (int i = 0; i < Stringcommon.upvideos.size(); i++) {
				if (!Stringcommon.upvideos.get(i).getIsok().equals("ok"))
					upvideos.add(Stringcommon.upvideos.get(i));
			}
			if (upvideos.size() == 0)
				nulldata.setVisibility(View.VISIBLE);
			else
				nulldata.setVisibility(View.GONE);
		}

	}

	private void init() {
		videos = (ListView) findViewById(R.id.videos);
		downingBtn = (TextView) findViewById(R.id.downingBtn);
		downListBtn = (TextView) findViewById(R.id.downListBtn);
		nameText = (TextView) findViewById(R.id.nameText);
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		bianji = (Button) findViewById(R.id.bianji);
		nulldata = (LinearLayout) findViewById(R.id.nulldataline);
		bottomBtnBar = (LinearLayout) findViewById(R.id.bottomBtnBar);
		all = (Button) findViewById(R.id.all);
		delete = (Button) findViewById(R.id.delete);

		nameText.setOnClickListener(clickBtn);
		backBtn.setOnClickListener(clickBtn);
		bianji.setOnClickListener(clickBtn);
		all.setOnClickListener(clickBtn);
		delete.setOnClickListener(clickBtn);

		bottomBtnBar.setVisibility(View.GONE);
		// Runs after the views are found and before the adapter is built, because the adapter
		// takes this list.
		givedata("no");
		uploadAdapter = new UploadAdapter(context, true, upvideos, control);
		videos.setAdapter(uploadAdapter);
		videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Playback goes through ACTION_VIEW with type video/mp4; any exception, such as no
				// app to handle the intent, only shows a toast.
				if (pageIndex == 1) {
					try {
						Uri uri = Uri.parse(upvideos.get(position).getAddresspath());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(context, "该视频已被删除", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		// Two tabs share the width, so the indicator is half of dimens.curWidth, e.g. 540 for a
		// width of 1080.
		lp.width = dimens.curWidth / 2;
		mTabLineIv.setLayoutParams(lp);

		downingBtn.setOnClickListener(clickBtn);
		downListBtn.setOnClickListener(clickBtn);

		// One dialog is reused; both buttons share alertListener, which tells them apart by the
		// button id.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertListener);
		// dsq only builds the runnable; changePage(0) then posts it, so the handler must exist
		// before the first changePage call.
		dsq();
		changePage(0);
	}

	// Periodically reloads the in-progress upload list every 2.5 seconds
	public void dsq() {
		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				givedata("no");
				uploadAdapter.givedata(upvideos);
				uploadAdapter.notifyDataSetChanged();
				// Reposting itself keeps the loop running until closedsq removes the pending post.
				handler.postDelayed(this, 2500);
			}
		};
	}

	public void closedsq() {
		// Removes every pending post of the runnable, which ends the self-reposting loop.
		handler.removeCallbacks(runnable);
	}

	public void opendsq() {
		// Each call posts one more copy, so the first run comes 2.5 seconds after switching to tab
		// 0.
		handler.postDelayed(runnable, 2500);
	}

	private void changePage(int position) {
		pageIndex = position;
		downingBtn.setTextColor(getResources().getColor(R.color.color_lightgraybg));
		downListBtn.setTextColor(getResources().getColor(R.color.color_lightgraybg));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		// Position 1 shifts the indicator by half the width; other positions leave the margin
		// unchanged.
		if (position == 0)
			lp.leftMargin = 0;
		else if (position == 1)
			lp.leftMargin = (dimens.curWidth / 2) * position;
		mTabLineIv.setLayoutParams(lp);
		switch (position) {
		case 0:
			downingBtn.setTextColor(getResources().getColor(R.color.color_miancolor));
			// Polling runs only on this tab, because each tick calls givedata("no") and would
			// overwrite the finished list shown on tab 1.
			opendsq();
			givedata("no");
			videos.setVisibility(View.VISIBLE);
			bianji.setVisibility(View.GONE);
			if (upvideos != null && upvideos.size() > 0) {
				uploadAdapter.setischuan(true);
				videos.setVisibility(View.VISIBLE);
				nulldata.setVisibility(View.GONE);
				uploadAdapter.givedata(upvideos);
				uploadAdapter.notifyDataSetChanged();
			} else {
				videos.setVisibility(View.GONE);
				nulldata.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			// Stopped before loading finished data so the next tick cannot swap in unfinished
			// entries.
			closedsq();
			downListBtn.setTextColor(getResources().getColor(R.color.color_miancolor));
			givedata("ok");
			videos.setVisibility(View.VISIBLE);
			nulldata.setVisibility(View.GONE);
			if (upvideos != null && upvideos.size() > 0) {
				uploadAdapter.setischuan(false);
				uploadAdapter.givedata(upvideos);
				bianji.setVisibility(View.VISIBLE);
				videos.setVisibility(View.VISIBLE);
				nulldata.setVisibility(View.GONE);
				uploadAdapter.notifyDataSetChanged();
			} else {
				bianji.setVisibility(View.GONE);
				videos.setVisibility(View.GONE);
				nulldata.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Toggles between checking and clearing every row, with the label showing the next
			// action.
			case R.id.all:
				if (isall) {
					uploadAdapter.configCheckMap(true);
					isall = false;
					all.setText("全不选");
				} else {
					uploadAdapter.configCheckMap(false);
					all.setText("全选");
					isall = true;
				}
				uploadAdapter.notifyDataSetChanged();
				break;
			// Back opens UploadvideoActivity and closes this screen, while the title opens it and
			// keeps this screen in the stack.
			case R.id.backBtn:
				Intent intent = new Intent();
				intent.setClass(context, UploadvideoActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.nameText:
				Intent intent2 = new Intent();
				intent2.setClass(context, UploadvideoActivity.class);
				startActivity(intent2);
				break;
			case R.id.downingBtn:
				// Switching tabs always leaves edit mode and hides the bottom bar.
				isbianji = true;
				bottomBtnBar.setVisibility(View.GONE);
				bianji.setText("编辑");
				uploadAdapter.hidedeiamge(isbianji);
				changePage(0);
				break;
			case R.id.downListBtn:
				isbianji = true;
				bottomBtnBar.setVisibility(View.GONE);
				uploadAdapter.hidedeiamge(isbianji);
				bianji.setText("编辑");
				changePage(1);
				break;
			case R.id.bianji:
				// Entering edit mode clears all checks and resets the select button so the first
				// press checks every row.
				if (isbianji) {
					bianji.setText("取消");
					bottomBtnBar.setVisibility(View.VISIBLE);
					isbianji = false;
					all.setText("全选");
					isall = true;
					uploadAdapter.configCheckMap(false);
				} else {
					bottomBtnBar.setVisibility(View.GONE);
					bianji.setText("编辑");
					isbianji = true;
				}
				uploadAdapter.hidedeiamge(isbianji);
				uploadAdapter.notifyDataSetChanged();
				break;
			case R.id.delete:
				// Kept in a field because the delete runs later, from the dialog's confirm button.
				checkeditemids = uploadAdapter.getchecked();

				if (Stringcommon.isblank(checkeditemids)) {
					Toast.makeText(context, "对不起，你没有任何要删除的视频", Toast.LENGTH_SHORT).show();
					break;
				}
				showalert("确定删除选中的视频吗?");
				break;
			default:
				break;
			}

		}
	};

	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				hidealert();
				break;
			case DialogInterface.BUTTON_POSITIVE:
				uploadAdapter.getCheckMap();
				upvideos.size();
				// A comma means several names; otherwise the whole string is treated as one name.
				if (checkeditemids.indexOf(",") > -1) {
					String[] names = checkeditemids.split(",");
					for (int i = 0; i < names.length; i++) {
						MyTask task = Stringcommon.ths.get(names[i]);
						// A stored task is cancelled and removed from the map, and the shared
						// entry is marked ok so the in-progress tab stops listing it.
						if (task != null) {
							task.cancel(true);
							Stringcommon.ths.remove(names[i]);
							for (int y = 0; y < Stringcommon.upvideos.size(); y++) {
								if (Stringcommon.upvideos.get(y).getVideoName().equals(names[i])) {
									Stringcommon.upvideos.get(y).setIsok("ok");
									break;
								}
							}
						}
						DBOService.deleteupvideo(names[i]);
						// The finished list is reloaded after each name, so after the last one the
						// view shows the final state.
						givedata("ok");
						videos.setVisibility(View.VISIBLE);
						nulldata.setVisibility(View.GONE);
						if (upvideos != null && upvideos.size() > 0) {
							uploadAdapter.setischuan(false);
							uploadAdapter.givedata(upvideos);
							bianji.setVisibility(View.VISIBLE);
							videos.setVisibility(View.VISIBLE);
							nulldata.setVisibility(View.GONE);
							uploadAdapter.notifyDataSetChanged();
						} else {
							bianji.setVisibility(View.GONE);
							videos.setVisibility(View.GONE);
							nulldata.setVisibility(View.VISIBLE);
						}
					}
				} else {
					MyTask task = Stringcommon.ths.get(checkeditemids);
					if (task != null) {
						task.cancel(true);
						Stringcommon.ths.remove(checkeditemids);
						for (int y = 0; y < Stringcommon.upvideos.size(); y++) {
							if (Stringcommon.upvideos.get(y).getVideoName().equals(checkeditemids)) {
								Stringcommon.upvideos.get(y).setIsok("ok");
								break;
							}
						}
					}
					DBOService.deleteupvideo(checkeditemids);
					// changePage(1) stops polling and reloads the finished list in one step.
					changePage(1);
				}
				break;
			}
		}
	};

	/**
	 * Receives clicks on row widgets; which is the id of the clicked view and position indexes the
	 * current upvideos list.
	 */
	public class Uploadcontrol implements ListItemClickHelp {
		@Override
		public void onClick(View item, View widget, int position, int which) {
			switch (which) {
			// Toggles an upload: a blank upstate starts a new task, any other value cancels the
			// stored one.
			case R.id.state:
				Videoinfo data = upvideos.get(position);
				// Index of the matching entry in the shared list by video name; stays 0 when no
				// name matches.
				int nump = 0;
				try {
					for (int i = 0; i < Stringcommon.upvideos.size(); i++) {
						if (Stringcommon.upvideos.get(i).getVideoName().equals(data.getVideoName())) {
							nump = i;
							break;
						}
					}
					if (Stringcommon.isblank(data.getUpstate())) {
						if (user == null) {
							Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
							break;
						}
						data.setUpstate("new");
						MyTask mTask1 = new MyTask();
						// Arguments in order: name, size as text, headstr, path, shared-list
						// index, upload url, token, user id, user name; the task is then stored
						// under the video name so later clicks and deletes can find it.
						mTask1.execute(data.getVideoName(), data.getSize() + "", headstr, data.getAddresspath(), nump + "", data.getUpurl(), data.getToken(), user.getId(), user.getName());
						Stringcommon.ths.put(data.getVideoName(), mTask1);
					} else {
						// A task is cancelled and removed only while RUNNING; a pending or
						// finished task stays in the map.
						data.setUpstate("");
						MyTask task = Stringcommon.ths.get(data.getVideoName());
						if (task != null) {
							if (task.getStatus() == AsyncTask.Status.RUNNING) {
								task.cancel(true);
								Stringcommon.ths.remove(data.getVideoName());
							}
						}
					}
					// Copies the new upstate to the shared entry so the next refresh shows the
					// same state.
					Stringcommon.upvideos.get(nump).setUpstate(data.getUpstate());
					givedata("no");
					videos.setVisibility(View.VISIBLE);
					nulldata.setVisibility(View.GONE);
					if (upvideos != null && upvideos.size() > 0) {
						uploadAdapter.givedata(upvideos);
						videos.setVisibility(View.VISIBLE);
						nulldata.setVisibility(View.GONE);
						uploadAdapter.notifyDataSetChanged();
					} else {
						bianji.setVisibility(View.GONE);
						videos.setVisibility(View.GONE);
						nulldata.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Removes the database row, cancels a running task and drops it from the map, then
			// marks the shared entry ok and appends "rnm" to its name so later name lookups no
			// longer match it; the list refreshes on the next timer tick.
			case R.id.cell:
				data = upvideos.get(position);
				int num = -1;
				for (int i = 0; i < Stringcommon.upvideos.size(); i++) {
					if (Stringcommon.upvideos.get(i).getVideoName().equals(data.getVideoName())) {
						num = i;
						break;
					}
				}
				DBOService.deleteupvideo(data.getVideoName());
				MyTask task = Stringcommon.ths.get(data.getVideoName());
				if (task != null) {
					if (task.getStatus() == AsyncTask.Status.RUNNING) {
						task.cancel(true);
					}
					Stringcommon.ths.remove(data.getVideoName());
				}
				if (num >= 0) {
					Stringcommon.upvideos.get(num).setIsok("ok");
					Stringcommon.upvideos.get(num).setVideoName(data.getVideoName() + "rnm");
				}
				break;
			}

		}
	}

	private void showalert(String msg) {
		// The message is set on each call because the single dialog is reused.
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	private void hidealert() {
		alertDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(context, UploadvideoActivity.class);
			startActivity(intent);
		}
		// Returning false leaves normal key handling in place, so Back still closes this screen
		// after UploadvideoActivity is started.
		return false;
	}

	private void registerNetworkReceiver() {
		// Connectivity change broadcasts go to the Wifichange receiver until onDestroy unregisters
		// it.
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkBroadcast, intentFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the loop keeps queued ticks from touching the views and adapter after the
		// screen is destroyed.
		closedsq();
		unregisterReceiver(networkBroadcast);
	}
}
