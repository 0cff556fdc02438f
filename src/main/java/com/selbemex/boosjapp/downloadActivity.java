/*
 * Shows a two-tab screen of downloads backed by the "downList" table: tab 0 lists unfinished items
 * with live progress, tab 1 lists finished files. changePage clears the list and calls
 * gotDownloaded, which queries the table, queues pending items into the shared Utils slot arrays
 * and hands JSON entries to creatVideoList to build one videoPreLocalView per row. Bulk actions on
 * those rows all go through action2All. While tab 0 has items, a Timer posts to a Handler once per
 * second to refresh progress on the UI thread. Item views call toShare back, which opens a share
 * overlay whose buttons send the file to another app or copy it.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.asynctask.Utils;
import com.selbemex.config.deviceInfo;
import com.selbemex.math.sqlHelper;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.sl.util.LogUtil;
import com.selbemex.values.dimens;
import com.selbemex.view.videoPreLocalView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class downloadActivity extends BaseSwipebackActivity implements videoPreLocalView.VideoShareCallback {

	/**
	 * Action types
	 */
	private final int SELECTALL = 0;
	private final int NOSELECTALL = 1;
	private final int SHOWCHECK = 2;
	private final int HIDECHECK = 3;
	private final int DELLIST = 4;
	private final int QUERYDOWNLOADING = 5;
	private final int CHECKSELECTED = 6;
	private final int STARTALL = 7;// 开始下载
	private final int STOPALL = 8;// 停止下载
	private final int STOPMUSIC = 9;// 停止播放音乐
	private final int SHARE_PC = 10;
	private final int SHARE_QQ = 11;
	private final int SHARE_WX = 12;
	private final int SHARE_XC = 13;

	/**
	 * Widget
	 */
	private ImageView backBtn, mTabLineIv;
	private TextView downingBtn, downListBtn, sdcardText, shareCancel;
	private ProgressBar sdcard_pb;
	private LinearLayout downListPad,bottomBtnBar;
	private Button selectAllBtn, delBtn, editBtn;
	private View noDownload, bg;
	private LinearLayout startAllBtn, stopAllBtn, shareLayout, pcLayout,qqLayout,wxLayout,xcLayout;

	/**
	 * Object
	 */
	private AlertDialog alertDialog;
	/**
	 * presTask, presTimer and handler form the progress-polling loop; stopPresTimer nulls all
	 * three so startPresTimer can rebuild them, because a cancelled Timer cannot schedule again.
	 */
	private TimerTask presTask;
	private Timer presTimer = new Timer();
	private sqlHelper downloadDbManager = null;
	private Handler handler;
	/**
	 * Set by toShare from an item view and read by the share buttons: filePath is the source file,
	 * DCIM the destination path used when copying.
	 */
	String filePath,DCIM;
	private SQLiteDatabase mDB;
	private ProgressDialog progressDialog;

	/**
	 * variable
	 */
	private Boolean selectedAll = false;
	private int pageIndex = 0;
	private Boolean nothing = true;

	/**
	 * OnClick Listener
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_com_back:
				finish();
				stopPresTimer();
				break;
			case R.id.editBtn:
				// The bottom bar's visibility doubles as the edit-mode flag: leaving edit mode
				// hides the checkboxes on every row, entering shows them.
				if (bottomBtnBar.getVisibility() == View.VISIBLE) {
					bottomBtnBar.setVisibility(View.INVISIBLE);
					editBtn.setText("编辑");
					action2All(HIDECHECK);
				} else {
					bottomBtnBar.setVisibility(View.VISIBLE);
					editBtn.setText("取消");
					action2All(SHOWCHECK);
				}
				break;
			case R.id.downingBtn:
				changePage(0);
				break;
			case R.id.downListBtn:
				changePage(1);
				break;
			case R.id.startAllBtn:
				stopAllBtn.setVisibility(View.VISIBLE);
				startAllBtn.setVisibility(View.INVISIBLE);
				action2All(STARTALL);
				break;
			case R.id.stopAllBtn:
				stopAllBtn.setVisibility(View.INVISIBLE);
				startAllBtn.setVisibility(View.VISIBLE);
				action2All(STOPALL);
				break;
			case R.id.selectAllBtn:
				if (selectedAll) {
					selectAllBtn.setText("全选");
					selectedAll = false;
					action2All(NOSELECTALL);
				} else {
					selectAllBtn.setText("全不选");
					selectedAll = true;
					action2All(SELECTALL);
				}
				break;
			case R.id.delBtn:
				// Only counts checked rows here; the confirmation dialog it opens runs the actual
				// deletion (DELLIST) through alertListener's positive button.
				action2All(CHECKSELECTED);
				break;
			case R.id.bg:
			case R.id.cancel_share:
				doBack();
				break;
			case R.id.pc:
				initShareVideoIntent(SHARE_TO_PC,filePath);
				break;
			case R.id.qq:
				initShareVideoIntent(SHARE_TO_QQ,filePath);
				break;
			case R.id.wx:
				initShareVideoIntent(SHARE_TO_WECHAT,filePath);
				break;
			case R.id.xc:
				Toast.makeText(downloadActivity.this, "分享中...", Toast.LENGTH_LONG).show(); 
				// Copies the shared file to the DCIM path; copyFile returns 0 on success and -1
				// otherwise, which picks the toast shown.
				int aaa = copyFile(filePath, DCIM);
				if(aaa == 0){
					Toast.makeText(downloadActivity.this, "文件分享成功！！！", Toast.LENGTH_LONG).show(); 
				}else{
					Toast.makeText(downloadActivity.this, "文件分享失败！！！", Toast.LENGTH_LONG).show(); 
				}
				break;
		}
		}
	};
    /**
     * Substrings matched against the class names of activities that accept a video send intent;
     * initShareVideoIntent targets the first activity whose name contains one.
     */
    String SHARE_TO_WECHAT = "com.tencent.mm.ui.tools.ShareImgUI";
    String SHARE_TO_QQ = "com.tencent.mobileqq.activity.JumpActivity";
    String SHARE_TO_PC = "com.tencent.mobileqq.activity.qfileJumpActivity";
	/**
	 * Result callback for the share panel opened by shareVideo; it only reports the outcome with a
	 * toast.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat","platform"+platform);
			Toast.makeText(downloadActivity.this,platform + " 分享成功啦",Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(downloadActivity.this,platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
	// Dialog Button Listener
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface alertDialog, int btn) {
			switch (btn) {
			case DialogInterface.BUTTON_POSITIVE:
				action2All(DELLIST);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				hidealert();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * init
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layout);
		init();
		setView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (pageIndex == 0 && !nothing && presTimer == null)
			startPresTimer();
	}

	/**
	 * init Widget
	 */
	private void init() {
		backBtn = (ImageView) findViewById(R.id.btn_com_back);
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		downingBtn = (TextView) findViewById(R.id.downingBtn);
		downListBtn = (TextView) findViewById(R.id.downListBtn);
		sdcardText = (TextView) findViewById(R.id.sdcardText);
		sdcard_pb = (ProgressBar) findViewById(R.id.sdcard_pb);
		downListPad = (LinearLayout) findViewById(R.id.downList);
		bottomBtnBar = (LinearLayout) findViewById(R.id.bottomBtnBar);
		// Starts outside edit mode; changePage also resets this on every tab switch.
		bottomBtnBar.setVisibility(View.INVISIBLE);
		selectAllBtn = (Button) findViewById(R.id.selectAllBtn);
		delBtn = (Button) findViewById(R.id.delBtn);
		editBtn = (Button) findViewById(R.id.editBtn);
		// Placeholder for an empty list; creatVideoList adds it in place of rows.
		noDownload = getLayoutInflater().inflate(R.layout.downloadno_l, null);
		startAllBtn = (LinearLayout) findViewById(R.id.startAllBtn);
		stopAllBtn = (LinearLayout) findViewById(R.id.stopAllBtn);
		backBtn.setOnClickListener(clickBtn);
		downingBtn.setOnClickListener(clickBtn);
		downListBtn.setOnClickListener(clickBtn);
		selectAllBtn.setOnClickListener(clickBtn);
		delBtn.setOnClickListener(clickBtn);
		editBtn.setOnClickListener(clickBtn);
		startAllBtn.setOnClickListener(clickBtn);
		stopAllBtn.setOnClickListener(clickBtn);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				alertListener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				alertListener);
		
		bg = findViewById(R.id.bg);
		shareLayout = (LinearLayout)findViewById(R.id.shareView);
		pcLayout = (LinearLayout)findViewById(R.id.pc);
		qqLayout = (LinearLayout)findViewById(R.id.qq);
		wxLayout = (LinearLayout)findViewById(R.id.wx);
		xcLayout = (LinearLayout)findViewById(R.id.xc);
		shareCancel = (TextView)findViewById(R.id.cancel_share);
		bg.setOnClickListener(clickBtn);
		shareCancel.setOnClickListener(clickBtn);
		pcLayout.setOnClickListener(clickBtn);
		qqLayout.setOnClickListener(clickBtn);
		wxLayout.setOnClickListener(clickBtn);
		xcLayout.setOnClickListener(clickBtn);
	}

	private void setView() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		// Tab indicator is half the screen wide, so changePage can move it by multiples of half
		// the width.
		lp.width = dimens.curWidth/2;
		mTabLineIv.setLayoutParams(lp);
		// The readable database is kept in mDB for every later gotDownloaded query.
		if(downloadDbManager == null)
			downloadDbManager = new sqlHelper(this);
		mDB = downloadDbManager.getReadableDatabase();
		changePage(pageIndex);
		getStorageInfo();
	}

	@Override
	public void showProgressDialog(Object msg) {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			} else if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				return;
			}

			progressDialog.setCanceledOnTouchOutside(false);
			if (msg instanceof String) {
				progressDialog.setMessage((String) msg);
			} else if (msg instanceof Integer) {
				progressDialog.setMessage(getString(((Integer) msg).intValue()));
			}

			progressDialog.show();
		} catch (Exception e) {
			Log.i("url", "showProgressDialog() E" + e.toString());
		}
	}

	@Override
	public void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.i("dismissProgressDialog() E" + e.toString());
		}
	}
	
	@Override
	public void onBackPressed(){
		doBack();
	}

	@Override
	public void toShare(String filePath,String dcim) {
		Log.i("url", "---toshare---");
		this.filePath = filePath;
		DCIM = dcim;
		bg.setVisibility(View.VISIBLE);
		shareLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 复制单个文件
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf.txt
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf.txt
	 * @return int 成功返回0，失败返回-1
	 */
	public int copyFile(String oldPath, String newPath) {
		int bytesum = 0;
		int byteread = 0;
		int result = 0;
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { //文件存在时
				inStream = new FileInputStream(oldPath); //读入原文件
				fs = new FileOutputStream(newPath);
				// Copies in 1444-byte chunks; the running byte total is only printed and does not
				// affect the result.
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; //字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
			}else{
				result = -1;
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			result = -1;
		} finally {
			try {
				if (inStream != null)
					inStream.close();
			} catch (Exception e) {
			}
			try {
				if (fs != null)
					fs.close();
			} catch (Exception e) {
			}
		}
		return result;

	}

	/**
	 * 复制整个文件夹内容
	 * @param oldPath
	 *            String 原文件路径 如：c:/fqf
	 * @param newPath
	 *            String 复制后路径 如：f:/fqf/ff
	 * @return int 成功返回0，失败返回-1
	 */
	public int copyFolder(String oldPath, String newPath) {
		int result = 0;

		try {
			(new File(newPath)).mkdirs(); //如果文件夹不存在 则建立新文件夹
			File file, oldDir = new File(oldPath);
			String[] file_s = oldDir.list();
			int len_s = file_s.length;
			for (int index = 0; index < len_s; index++) {
				// Avoids a doubled separator when oldPath already ends with one; for example "a/"
				// and "x" give "a/x", as do "a" and "x".
				if (oldPath.endsWith(File.separator)) {
					file = new File(oldPath + file_s[index]);
				} else {
					file = new File(oldPath + File.separator + file_s[index]);
				}
				if (file.isFile()) {
					
					FileInputStream input = new FileInputStream(file);
					FileOutputStream output = new FileOutputStream(newPath + "/" + (file.getName()).toString());
					byte[] buffer = new byte[1024 * 5];
					int len = -1;
					while ((len = input.read(buffer)) != -1) {
						output.write(buffer, 0, len);
					}
					output.flush();
					output.close();
					input.close();
				}
				// Subfolders are copied by recursion into a same-named folder under newPath.
				if (file.isDirectory()) {
					copyFolder(oldPath + "/" + file_s[index], newPath + "/"
							+ file_s[index]);
				}
			}
		} catch (Exception e) {
			System.out.println("复制整个文件夹内容操作出错");
			e.printStackTrace();
			result = -1;
		}
		return result;
	}
	private void initShareVideoIntent(String type,String filePath) {
		//获取视频的路径，视频类型
		boolean b = false;
		Intent share_intent = new Intent();
		share_intent.setAction(Intent.ACTION_SEND);//设置分享行为
		share_intent.setType("video/*");//设置分享内容的类型
		// Lists activities able to receive a video send; if none has a class name containing type,
		// no activity is started and nothing is reported.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share_intent,PackageManager.MATCH_DEFAULT_ONLY);
		if(!resInfo.isEmpty()) {
			for(ResolveInfo info : resInfo) {
	            if(info.activityInfo.name.contains(type)) {
	            	// The Uri is built from the file path and given to the chosen activity as the
	            	// stream extra, with package and class set explicitly so the system shows no
	            	// chooser.
	            	Uri u = Uri.fromFile(new File(filePath));
	            	share_intent.putExtra(Intent.EXTRA_STREAM, u);//把视频文件转换成Uri并添加到extra中
		            share_intent.setPackage(info.activityInfo.packageName);//分享到指定的应用
		            share_intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		            b = true;
		            break;
	            }
			}
			if(b)startActivity(share_intent);
		}
	}
	/**
	 * Opens the share panel of the Umeng social library with the video, its thumbnail and fixed
	 * promo text, reporting results to umShareListener.
	 */
	private void shareVideo(String videourl,String thumb,String videotitle,String desc){
	    UMImage image = new UMImage(this, thumb);
	    UMVideo video = new UMVideo(videourl);
	    video.setTitle(videotitle);
	    video.setThumb(image);
	    video.setDescription(desc);
		new ShareAction(this).withText("下载播视广场APP，美妙身材天天见！").withMedia(video)
        .withTitle("播视广场")
        .setDisplayList(SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).open();
	}
	/**
	 * Back first closes the share overlay if it is open; only a back press with the overlay hidden
	 * closes the screen.
	 */
	private void doBack() {
		if(bg.getVisibility() == View.VISIBLE){
			bg.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		}else
			finish();
	}

	private void showalert(String msg) {
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	private void hidealert() {
		alertDialog.dismiss();
	}

	/**
	 * Applies one action to every row in downListPad. For CHECKSELECTED it only counts the checked
	 * rows in the loop and then shows a dialog whose message depends on the count; with an empty
	 * list the count stays 0 and the "nothing selected" message appears.
	 */
	public void action2All(int actionType) {
		int selected = 0;
		if (!nothing) {
			for (int i = 0; i < downListPad.getChildCount(); i++) {
				videoPreLocalView childView = (videoPreLocalView)downListPad.getChildAt(i);
				switch (actionType) {
				case SELECTALL:
					childView.setChecked(true);
					break;
				case NOSELECTALL:
					childView.setChecked(false);
					break;
				case SHOWCHECK:
					childView.showCheckBox();
					break;
				case HIDECHECK:
					childView.hideCheckBox();
					break;
				case DELLIST:
					if (childView.isChecked()) {
						String _title = childView.getTitle();
						String _vid = childView.getVid();
						String _type = childView.getType();
						// On the downloading tab the transfer is also removed from the download
						// manager before files and the database row are deleted.
						if (pageIndex == 0) {
							cancelDownload(_vid);
							delVideo(_title, _vid, _type);
						} else
							delVideo(_title, _vid, _type);
						downListPad.removeView(childView);
						// Stepping back after removing keeps the next child, which shifts into
						// index i, from being skipped; with rows A, B, C and A removed at i = 0, i
						// becomes -1 and the loop increment lands on B at 0.
						i--;
					}
					break;
				case QUERYDOWNLOADING:
					String _vid = childView.getVid();
					// Rows leave the downloading list once progress reaches 100 or the manager no
					// longer tracks the vid; the same index step-back as in DELLIST applies.
					int _pec = streamDownLoadManager.queryDownloadPec(_vid);
					childView.setProgress(_pec);
					if (_pec == 100 || streamDownLoadManager.findIndex(_vid) == -1) {
						downListPad.removeView(childView);
						i--;
					}
					break;
				case CHECKSELECTED:
					if (childView.isChecked())
						selected++;
					break;
				case STARTALL:
					childView.startDownload();
					break;
				case STOPALL:
					childView.stopDownload();
					break;
				case STOPMUSIC:
					if (childView.getType().equals("music"))
						childView.destroyPlayer();
					break;
				default:
					break;
				}
			}
		}
		if (actionType == CHECKSELECTED) {
			if (selected > 1) {
				showalert("您确实要删除这些文件吗？");
			} else if (selected == 1) {
				showalert("您确实要删除这个文件吗？");
			} else if (selected == 0) {
				showalert("您没有选择文件。");
			}
		}
	}

	/**
	 * Switches tabs: resets edit mode, moves the indicator, sets the start/stop buttons, then
	 * reloads the list from the database. For example with curWidth 1080, tab 1 sets leftMargin to
	 * 540.
	 */
	private void changePage(int position) {
		pageIndex = position;
		bottomBtnBar.setVisibility(View.INVISIBLE);
		editBtn.setText("编辑");
		downingBtn.setTextColor(getResources().getColor(R.color.color_lightgraybg));
		downListBtn.setTextColor(getResources().getColor(R.color.color_lightgraybg));

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		if (position == 0) {
			lp.leftMargin = 0;
			stopAllBtn.setVisibility(View.VISIBLE);
			// Music players on the current rows are released before removeAllViews discards those
			// rows.
			action2All(STOPMUSIC);
		} else if (position == 1) {
			lp.leftMargin = dimens.curWidth / 2 * position;
			// Progress polling is only needed on the downloading tab, so leaving it stops the
			// timer.
			stopPresTimer();
			stopAllBtn.setVisibility(View.INVISIBLE);
		}
		startAllBtn.setVisibility(View.INVISIBLE);

		mTabLineIv.setLayoutParams(lp);
		downListPad.removeAllViews();
		switch (position) {

		case 0:
			downingBtn.setTextColor(getResources().getColor(R.color.orange));
			gotDownloaded(false);
			break;
		case 1:
			downListBtn.setTextColor(getResources().getColor(R.color.orange));
			gotDownloaded(true);
			break;
		default:
			break;
		}
	}

	/*
	 * 获取存储卡的使用情况
	 */
	private void getStorageInfo() {
		if (deviceInfo.getSdcard()) {
			sdcard_pb.setVisibility(View.VISIBLE);
			long freeSize = streamDownLoadManager.getSDFreeSize();
			long tatalSize = streamDownLoadManager.getSDAllSize();
			String _ts = "";
			// Sizes are labelled as MB, switching to G above 1024. For example a total of 2048
			// gives 2048*100/1024 = 200, then 200/100.0 = 2.0, so "2.0G"; a free size of 512 gives
			// 512.0 "MB".
			if (tatalSize > 1024) {
				_ts = _ts
						+ "总空间" + (int) tatalSize * 100 / 1024
						/ 100.0 + "G";
			} else {
				_ts = _ts + "总空间" + (int) tatalSize * 100 / 100.0
						+ "MB";
			}
			if (freeSize > 1024) {
				_ts = _ts + "/剩余" + (int) freeSize * 100 / 1024 / 100.0
						+ "G";
			} else {
				_ts = _ts + "/剩余" + (int) freeSize * 100 / 100.0 + "MB";
			}
			sdcardText.setText(_ts);
			// Bar shows used space as a percentage: with 512 free of 2048, 100*512/2048 = 25 free,
			// so progress is 75.
			Long _pec = 100 * freeSize / tatalSize;
			sdcard_pb.setProgress(100 - _pec.intValue());
		} else {
			sdcardText.setText("无外部存储器");
			sdcard_pb.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads rows whose done column is "1" (finished) or "0" (pending) and turns each into a JSON
	 * entry with id, type, title, user.name and size for creatVideoList. Any exception while
	 * building entries is swallowed, so the list may stay unbuilt.
	 */
	private void gotDownloaded(Boolean _done) {
		String[] columns = new String[] { "vid", "type", "vname", "uname","vUrl","position" };
		String selection = "done=?";
		String selBoolean;
		if (_done){
			selBoolean = "1";
		}else 
			selBoolean = "0";
		String[] selectionArgs = new String[] {selBoolean };
		String groupBy = null;
		String having = null;
		String orderBy = null;
		String limit = null;
		Cursor cursor = mDB.query("downList", columns, selection,selectionArgs, groupBy, having, orderBy, limit);

		cursor.moveToFirst();
		int listLenth = cursor.getCount();
		try {
			if (listLenth > 0) {
				JSONObject[] vList = new JSONObject[listLenth];
				for (int i = 0; i < listLenth; i++) {
					vList[i] = new JSONObject();
					vList[i].put("id", cursor.getString(0));
					vList[i].put("type", cursor.getString(1));
					vList[i].put("title", cursor.getString(2));
					JSONObject ujs = new JSONObject();
					ujs.put("name", cursor.getString(3));
					vList[i].put("user", ujs);
					if (!_done) {
						// A pending item that the download manager does not yet track takes the
						// first free slot in the shared Utils arrays, one whose vid is empty; if
						// every slot is taken, the item is listed but not queued.
						if (streamDownLoadManager.findIndex(cursor.getString(0)) == -1) {
							for (int t = 0; t < Utils.vid.length; t++) {
								if (Utils.vid[t].equals("")) {
									Utils.vid[t] = cursor.getString(0);
									Utils.url[t] = cursor.getString(4);
									Utils.title[t] = cursor.getString(2);
									// Starts a background lookup that later replaces the url just
									// stored in this slot with a fresh download link.
									downloadVideo(cursor.getString(0),t);
									Utils.downloadPosition[t] = cursor.getInt(5);// 开始下载时更新下载位置
									break;
								}
							}
						}
						vList[i].put("size", 0);
					} else {
						// Finished items report the size of their file in the download folder,
						// named by title plus .mp3 for music or .mp4 otherwise, or 0 if that file
						// is missing.
						String fileType = ".mp4";
						if (cursor.getString(1).equals("music"))
							fileType = ".mp3";
						File vFile = new File(streamDownLoadManager.getDownloadPath()+
								cursor.getString(2) + fileType);
						if(vFile.exists()){
							vList[i].put("size", vFile.length());
						}else{
							vList[i].put("size", 0);
						}
					}
					cursor.moveToNext();
				}
				creatVideoList(true, vList);
			} else {
				creatVideoList(false, null);
			}
		} catch (Exception e) {

		}
		cursor.close();
	}
	private void downloadVideo(final String _vid,final int _t) {
		// Runs on the thread pool; the new link is the "url" field plus "?" plus the "t" field of
		// the response, written into the slot only while handler is set.
		Runnable relatedRun = new Runnable() {
			@Override
			public void run() {
				JSONObject _downUrlInfo = httpData.getVideoDownloadInfo(_vid);
				if (_downUrlInfo != null) {
					if (handler != null) {
						String _downUrl = _downUrlInfo.optString("url", "") + "?" + _downUrlInfo.optString("t", "");
						Utils.url[_t] = _downUrl;
					}
				}
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}
	/**
	 * Drops the transfer from the download manager and its database row; delVideo then removes the
	 * files.
	 */
	private void cancelDownload(String _vid) {
		streamDownLoadManager.removeDownload(_vid);
		streamDownLoadManager.delVideoInDB(_vid);
	}

	/**
	 * Deletes the media file chosen by type (.mp4 for video, .mp3 for music, none for other
	 * types), then the .jpg thumbnail and the database row.
	 */
	private void delVideo(String _title, String _vid, String _type) {
		String imgF = _title + ".jpg";
		String F = "";
		if (_type.equals("video")) {
			F = _title + ".mp4";
			streamDownLoadManager.delSDFile(F);
		} else if (_type.equals("music")) {
			F = _title + ".mp3";
			streamDownLoadManager.delSDFile(F);
		}
		streamDownLoadManager.delSDFile(imgF);
		streamDownLoadManager.delVideoInDB(_vid);
	}

	/**
	 * Builds the row views: each entry gets a thumbnail path from the download folder and its
	 * title, and the row's callback is this activity so sharing returns through toShare. An empty
	 * result hides the edit button and fills the list with the placeholder.
	 */
	private void creatVideoList(Boolean _got, JSONObject[] _vList) {
		downListPad.removeAllViews();
		nothing = !_got;
		if (_got) {
			editBtn.setVisibility(View.VISIBLE);
			try {
				for (int i = 0; i < _vList.length; i++) {
					JSONObject _vInfo = _vList[i];
					_vInfo.put("imageName",
							streamDownLoadManager.getDownloadPath() + _vInfo.getString("title") + ".jpg");
					videoPreLocalView preIcon = new videoPreLocalView(this);
					preIcon.setCallback(this);
					preIcon.setInfo(_vInfo);
					// Downloading rows show progress and start the polling timer; on the finished
					// tab only music rows get play controls.
					if (pageIndex == 0) {
						preIcon.showProgress();
					} else {
						if (preIcon.getType().equals("video")) {
						} else if (preIcon.getType().equals("music")) {
							preIcon.showPlayCtrl();
						}
					}
					downListPad.addView(preIcon);
				}
				if (pageIndex == 0)
					startPresTimer();
			} catch (Exception e) {

			}
		} else {
			editBtn.setVisibility(View.GONE);
			downListPad.addView(noDownload, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
	}

	private void openPlayerView(String _vid) {
		Intent intent = new Intent(getApplication(), playerActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
	}

	private void startPresTimer() {
		Log.d("LOGCAT", "startTimer");
		if (presTimer == null)
			presTimer = new Timer();
		if (handler == null) {
			// Created on the thread that calls startPresTimer, so messages from the timer thread
			// run action2All on that thread, where the views can be changed.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						action2All(QUERYDOWNLOADING);
						break;
					}
					super.handleMessage(msg);
				}
			};
		}
		if (presTask == null) {
			presTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread; the handler is read once into a local so the null
					// check and the send use the same reference even if stopPresTimer clears the
					// field meanwhile.
					Message message = new Message();
					message.what = 1;
					Handler _h = handler;
					if (_h != null)
						_h.sendMessage(message);
				}
			};
		}
		// First refresh after one second, then one every second.
		presTimer.schedule(presTask, 1000, 1000);
	}

	private void stopPresTimer() {
		if (handler != null) {
			// Dropping pending refresh messages keeps an already queued tick from running
			// action2All after polling has stopped.
			handler.removeMessages(1);
			handler = null;
		}
		if (presTask != null) {
			presTask.cancel();
			presTask = null;
		}
		if (presTimer != null) {
			presTimer.cancel();
			presTimer = null;
		}
		Log.d("LOGCAT", "stopPresTimer");
	}
	@Override
	public void onStop() {
		super.onStop();
		action2All(STOPMUSIC);
		stopPresTimer();
	}

}
