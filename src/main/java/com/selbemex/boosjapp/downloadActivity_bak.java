/*
 * Shows locally stored media in two tabs, in progress (page 0) and finished (page 1), read from
 * the SQLite table "downList" and rendered as videoPreLocalView rows inside downListPad. Each
 * resume runs setView, then changePage, then gotDownloaded, then creatVideoList, which rebuilds
 * the list from the database. Every bulk operation goes through action2All, which walks the rows
 * and uses pageIndex and nothing to decide what to do. While the in-progress tab is filled, a
 * one-second Timer posts to a main-thread Handler that refreshes progress and drops rows that are
 * finished or no longer tracked. Deletion takes two steps: count the checked rows, then confirm in
 * the dialog.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.selbemex.values.dimens;
import com.selbemex.view.videoPreLocalView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class downloadActivity_bak extends BaseSwipebackActivity {
    /**
     * Created eagerly, but stopPresTimer cancels it and sets it to null, so startPresTimer must be
     * able to build a new one.
     */
    private Timer presTimer = new Timer();
    /**
     * A cancelled TimerTask cannot be scheduled again, so stopPresTimer clears this field and
     * startPresTimer creates a fresh task.
     */
    private TimerTask presTask;
    private ImageView backBtn;//返回按钮
    private View noDownload;//没有下载视频时的提示
    private LinearLayout downListPad;//下载视频的列表容器
    private LinearLayout bottomBtnBar;//底部选项按钮
    private Button selectAllBtn, editBtn, delBtn;//控制按钮
    private ImageView mTabLineIv;//导航标识
    private TextView downingBtn, downListBtn,sdcardText;//标签按钮
    /**
     * Created lazily by startPresTimer on the UI thread. A null value also tells the timer task
     * and downloadVideo that polling has stopped.
     */
    private Handler handler;
    private ProgressBar sdcard_pb;
    private LinearLayout startAllBtn,stopAllBtn;
    private SQLiteDatabase mDB;
    /**
     * Kept between resumes so the helper is built once, while setView asks it for a readable
     * database each time.
     */
    private sqlHelper downloadDbManager = null;
    /**
     * Tracks the state of the select-all toggle so selectAllBtn can switch between selecting and
     * clearing every row.
     */
    private Boolean selectedAll = false;
    private AlertDialog alertDialog;
    private int pageIndex = 0;//0:正在下载，1:已下载
    /**
     * True while the list holds only the noDownload placeholder. action2All then skips its loop so
     * it never casts the placeholder to videoPreLocalView.
     */
    private Boolean nothing = true;//判断含有子项
    private View bg; //阴影区
    private LinearLayout shareLayout,pcLayout,qqLayout,wxLayout,xcLayout;//分享方式

    /**
     * Action codes that action2All receives. The four SHARE_ codes, like CHECKSELECTED, only count
     * the checked rows.
     */
    private final int SELECTALL = 0;
    private final int NOSELECTALL = 1;
    private final int SHOWCHECK = 2;
    private final int HIDECHECK = 3;
    private final int DELLIST = 4;
    private final int QUERYDOWNLOADING = 5;
    private final int CHECKSELECTED = 6;
    private final int STARTALL = 7;
    private final int STOPALL = 8;
    private final int STOPMUSIC = 9;
    private final int SHARE_PC = 10;
    private final int SHARE_QQ = 11;
    private final int SHARE_WX = 12;
    private final int SHARE_XC = 13;

    /**
     * Only the views are bound here; the data is loaded in onResume so the list is rebuilt every
     * time the screen returns to the foreground.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_layout);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the database, the tab and the storage figures on each resume, because downloads
        // may have moved on while the screen was hidden.
        setView();
    }

    private void init() {
        backBtn = (ImageView) findViewById(R.id.btn_com_back);
        mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
        downingBtn = (TextView) findViewById(R.id.downingBtn);
        downListBtn = (TextView) findViewById(R.id.downListBtn);
        sdcardText = (TextView) findViewById(R.id.sdcardText);
        sdcard_pb = (ProgressBar) findViewById(R.id.sdcard_pb);
        downListPad = (LinearLayout) findViewById(R.id.downList);
        bottomBtnBar = (LinearLayout) findViewById(R.id.bottomBtnBar);
        // The delete and select bar stays hidden until the edit button turns on check mode.
        bottomBtnBar.setVisibility(View.INVISIBLE);

        selectAllBtn = (Button) findViewById(R.id.selectAllBtn);
        delBtn = (Button) findViewById(R.id.delBtn);
        editBtn = (Button) findViewById(R.id.editBtn);

        // Inflated without a parent so creatVideoList can add it to downListPad when the query
        // returns no rows.
        noDownload = this.getLayoutInflater().inflate(R.layout.downloadno_l, null);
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

        // One dialog serves every confirmation. Only its message changes, and its positive button
        // always leads to DELLIST.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertListener);

        bg = this.findViewById(R.id.bg);
        shareLayout = (LinearLayout) this.findViewById(R.id.shareView);
        pcLayout = (LinearLayout) this.findViewById(R.id.pc);
        qqLayout = (LinearLayout) this.findViewById(R.id.qq);
        wxLayout = (LinearLayout) this.findViewById(R.id.wx);
        xcLayout = (LinearLayout) this.findViewById(R.id.xc);
        bg.setOnClickListener(clickBtn);
        pcLayout.setOnClickListener(clickBtn);
        qqLayout.setOnClickListener(clickBtn);
        wxLayout.setOnClickListener(clickBtn);
        xcLayout.setOnClickListener(clickBtn);

    }

    /**
     * The tab indicator is half the screen wide because there are two tabs. changePage then moves
     * it by multiples of that width.
     */
    private void setView() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        lp.width = dimens.curWidth / 2;
        mTabLineIv.setLayoutParams(lp);
        if (downloadDbManager == null) {
            downloadDbManager = new sqlHelper(downloadActivity_bak.this);
        }
        mDB = downloadDbManager.getReadableDatabase();
        // Always opens on the in-progress tab, whichever tab was showing before the activity was
        // paused.
        changePage(0);
        getStorageInfo();
    }

    @Override
    public void onBackPressed(){
        doBack();
    }
    /**
     * One shared listener sends every clickable view to its action by view id.
     */
    private View.OnClickListener clickBtn = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_com_back:
                    finish();
                    // The timer is stopped here as well because it keeps running on its own thread
                    // until it is cancelled.
                    stopPresTimer();
                    break;
                case R.id.editBtn:
                    // The bar's visibility doubles as the edit-mode flag: visible means the
                    // checkboxes are shown, and the button label switches between the edit and
                    // cancel text.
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
                    // Only one of the start-all and stop-all controls is visible at a time, so the
                    // one the user tapped is swapped for its opposite.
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
                    // Only counts the checked rows and shows the matching prompt. Nothing is
                    // deleted until the dialog's positive button is pressed.
                    action2All(CHECKSELECTED);
                    break;
                case R.id.bg:
                    doBack();
                    break;
                case R.id.pc:
                    action2All(SHARE_PC);
                    break;
                case R.id.qq:
                    action2All(SHARE_QQ);
                    break;
                case R.id.wx:
                    action2All(SHARE_WX);
                    break;
                case R.id.xc:
                    action2All(SHARE_XC);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A visible share overlay takes the back action first; the activity finishes only when no
     * overlay is showing.
     */
    private void doBack(){
        if(bg.getVisibility()==View.VISIBLE){
            bg.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
        }else{
            finish();
        }
    }
    private void showalert(String msg) {
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    private void hidealert() {
        alertDialog.hide();
    }

    /**
     * The positive button runs DELLIST for every message this dialog shows, including the "nothing
     * selected" prompt, in which case no row is checked and nothing is removed.
     */
    DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog,
                            int which) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    action2All(DELLIST);
                    break;
                case AlertDialog.BUTTON_NEUTRAL:
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    hidealert();
                    break;
            }
        }
    };

    /**
     * Applies one action to every row of downListPad, or only counts checked rows for the delete
     * and share codes, then shows any prompt once the loop has finished.
     */
    public void action2All(int actionType) {
        videoPreLocalView childView;
            int i = 0;
            int selected = 0;
            // When nothing is true the list holds only the placeholder, so the loop is skipped and
            // selected stays 0.
            if (!nothing) {
                for (i = 0; i < downListPad.getChildCount(); i++) {
                    childView = (videoPreLocalView) downListPad.getChildAt(i);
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
                                String _vid = childView.getVid();
                                String _type = childView.getType();
                                // On the in-progress tab the transfer is first dropped from
                                // streamDownLoadManager, then the files and the database record
                                // are removed as on the finished tab.
                                if (pageIndex == 0) {
                                    cancelDownload(_vid);
                                    delVideo(_vid, _type);
                                } else {
                                    delVideo(_vid, _type);
                                }
                                downListPad.removeView(childView);
                                // Removing a child shifts the later children left, so the index is
                                // stepped back. For example, with three rows and row 0 checked, i
                                // becomes -1, the loop raises it to 0, and the former row 1 is
                                // checked next.
                                i--;
                            }
                            break;
                        case QUERYDOWNLOADING:
                            String _vid = childView.getVid();
                            // Runs on each timer tick. A row leaves this tab once it reaches 100
                            // percent or the manager no longer knows its id.
                            int _pec = streamDownLoadManager.queryDownloadPec(_vid);
                            childView.setProgress(_pec);
                            if (_pec == 100 || streamDownLoadManager.findIndex(_vid) == -1) {
                                downListPad.removeView(childView);
                                i--;
                            }
                            break;
                        case SHARE_PC:
                        case SHARE_QQ:
                        case SHARE_WX:
                        case SHARE_XC:
                        case CHECKSELECTED:
                            if (childView.isChecked()) {
                                selected += 1;
                            }
                            break;
                        case STARTALL:
                            childView.startDownload();
                            break;
                        case STOPALL:
                            childView.stopDownload();
                            break;
                        case STOPMUSIC:
                            // Only music rows hold a player, so only they are torn down; the list
                            // is being cleared or the screen is stopping.
                            if (childView.getType().equals("music")) {
                                childView.destroyPlayer();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // The prompt depends on the count: more than one row, exactly one row, or no row
            // selected.
            if (actionType == CHECKSELECTED) {
                if (selected > 1) {
                    showalert("您确实要删除这些文件吗？");
                } else if (selected == 1) {
                    showalert("您确实要删除这个文件吗？");
                } else if (selected == 0) {
                    showalert("您没有选择文件。");
                }
            }
            // Sharing is limited to a single checked row, so more than one gets a refusal and none
            // gets the "no selection" prompt.
            if(actionType==SHARE_PC||actionType==SHARE_QQ||actionType==SHARE_WX||actionType==SHARE_XC){
                if (selected > 1) {
                    showalert("无法同时分享多个视频");
                } else if (selected == 1) {
                    childView = (videoPreLocalView) downListPad.getChildAt(0);
                    if (childView.isChecked()) {
                        childView.getVid();
                        childView.getType();
                    }
                } else if (selected == 0) {
                    showalert("您没有选择文件。");
                }
            }
    }

    /**
     * Switches tabs: resets edit mode, colours both tab labels grey, then highlights the chosen
     * one, moves the indicator and reloads that tab's rows from the database.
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
            // Runs before removeAllViews while the old rows still exist, so any music player on
            // the previous tab is released.
            action2All(STOPMUSIC);
        } else if (position == 1) {
            // Moves the indicator by half the screen width per tab; for position 1 on a
            // 720-pixel-wide screen the left margin becomes 360.
            lp.leftMargin = (dimens.curWidth / 2) * position;
            // The finished tab has no progress to poll, so the one-second refresh is stopped.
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
        }
    }

    /**
     * Shows total and free space on external storage and fills the bar with the used share. The
     * labels assume the manager reports megabytes.
     */
    private void getStorageInfo() {
        if (deviceInfo.getSdcard() == true) {
            String _ts = "";
            sdcard_pb.setVisibility(View.VISIBLE);
            long freeSize = streamDownLoadManager.getSDFreeSize();
            long tatalSize = streamDownLoadManager.getSDAllSize();
            if (tatalSize > 1024) {
                // The int cast binds before the arithmetic, and the integer division keeps two
                // decimals once divided by 100.0. For example, 1536 becomes 153600, then 150, then
                // 1.5, shown as 1.5G.
                _ts += "总空间" + (int) tatalSize * 100 / 1024 / 100.0 + "G";
            } else {
                _ts += "总空间" + (int) tatalSize * 100 / 100.0 + "MB";
            }
            if (freeSize > 1024) {
                _ts += "/剩余" + (int) freeSize * 100 / 1024 / 100.0 + "G";
            } else {
                _ts += "/剩余" + (int) freeSize * 100 / 100.0 + "MB";
            }
            sdcardText.setText(_ts);
            // Used percentage is 100 minus the free percentage; with 3000 total and 750 free, the
            // free share is 25 and the bar shows 75.
            Long _pec = 100 * freeSize / tatalSize;
            sdcard_pb.setProgress(100 - _pec.intValue());
        } else {
            sdcardText.setText("无外部存储器");
            sdcard_pb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds one JSON object per database row, keyed as videoPreLocalView.setInfo expects, for
     * rows whose done column matches the tab, then hands the array to creatVideoList.
     */
    private void gotDownloaded(Boolean _done) {
        String[] columns = {"vid", "type", "vname", "uname", "vUrl", "position"};
        String selection = "done=?";
        String selBoolean;
        if (_done) {
            selBoolean = "1";
        } else {
            selBoolean = "0";
        }
        String[] selectionArgs = {selBoolean};
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;
        // The query selects only the tab's rows; the column order fixes the cursor indexes 0 to 5
        // used below.
        Cursor c = mDB.query("downList", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        c.moveToFirst();
        int listLenth = c.getCount();
        try {
            if (listLenth > 0) {
                JSONObject[] vList = new JSONObject[listLenth];
                for (int i = 0; i < listLenth; i++) {
                    vList[i] = new JSONObject();
                    vList[i].put("id", c.getString(0));
                    vList[i].put("type", c.getString(1));
                    vList[i].put("title", c.getString(2));
                    JSONObject ujs = new JSONObject();
                    ujs.put("name", c.getString(3));
                    vList[i].put("user", ujs);
                    if (!_done) {
                        // A pending row the manager is not yet tracking claims the first empty
                        // slot of the Utils arrays for its id, stored URL and resume position; if
                        // every slot is taken, the row is listed without being queued.
                        if (streamDownLoadManager.findIndex(c.getString(0)) == -1) {
                            for (int t = 0; t < Utils.vid.length; t++) {
                                if (Utils.vid[t].equals("")) {
                                    Utils.vid[t] = c.getString(0);
                                    Utils.url[t] = c.getString(4);
                                    // Starts a background lookup that may later overwrite the URL
                                    // just stored in this slot.
                                    downloadVideo(c.getString(0), t);
                                    Utils.downloadPosition[t] = c.getInt(5);
                                    break;
                                }
                            }
                        }
                        // Pending rows report size 0, and their progress comes from the timer
                        // instead.
                        vList[i].put("size", 0);
                    } else {
                        // The file name is the id plus .mp3 for music or .mp4 for anything else,
                        // inside the manager's download folder; a missing file reports size 0.
                        String fileType = ".mp4";
                        if (c.getString(1).equals("music")) {
                            fileType = ".mp3";
                        }
                        File vFile = new File(streamDownLoadManager.getDownloadPath() + c.getString(0) + fileType);
                        if (vFile.exists()) {
                            vList[i].put("size", vFile.length());
                        } else {
                            vList[i].put("size", 0);
                        }
                    }
                    c.moveToNext();
                }
                // Any JSON or cursor error is swallowed, so the list may stay empty, but the
                // cursor is still closed afterwards.
                creatVideoList(true, vList);
            } else {
                creatVideoList(false, null);
            }
        } catch (Exception e) {
        }
        c.close();
    }

    /**
     * Fetches a fresh download URL off the UI thread and writes it into slot t as url?t, with an
     * empty string for any missing part.
     */
    private void downloadVideo(String _vid, int _t) {
        final String vid = _vid;
        final int t = _t;
        Runnable relatedRun = new Runnable() {
            public void run() {
                String _downUrl;
                JSONObject _downUrlInfo = httpData.getVideoDownloadInfo(vid);
                if (_downUrlInfo != null) {
                    // The result is kept only while the handler exists, that is, while polling has
                    // not been stopped.
                    if (downloadActivity_bak.this.handler != null) {
                        _downUrl = _downUrlInfo.optString("url", "") + "?" + _downUrlInfo.optString("t", "");
                        Utils.url[t] = _downUrl;
                    }
                }
            }
        };
        ThreadPoolUtils.execute(relatedRun);
    }

    /**
     * Removes the transfer from the manager's queue and its database record; the files are removed
     * separately by delVideo.
     */
    private void cancelDownload(String _vid) {
        streamDownLoadManager.removeDownload(_vid);
        streamDownLoadManager.delVideoInDB(_vid);
    }

    /**
     * Removes the media file by type, the jpg thumbnail and the database record. A type other than
     * video or music keeps its media file but loses the thumbnail and the record.
     */
    private void delVideo(String _vid, String _type) {
        String imgF = _vid + ".jpg";
        if (_type.equals("video")) {
            String F = _vid + ".mp4";
            streamDownLoadManager.delSDFile(F);
        } else if (_type.equals("music")) {
            String F = _vid + ".mp3";
            streamDownLoadManager.delSDFile(F);
        }
        streamDownLoadManager.delSDFile(imgF);
        streamDownLoadManager.delVideoInDB(_vid);
    }

    /**
     * Rebuilds the list: one row per entry with its thumbnail path added, or the placeholder with
     * the edit button hidden when there are no entries. It also sets nothing for action2All.
     */
    private void creatVideoList(Boolean _got, JSONObject[] _vList) {
        downListPad.removeAllViews();
        videoPreLocalView preIcon;
        nothing = (_got == false);
        if (_got) {
            editBtn.setVisibility(View.VISIBLE);
            try {
                for (int i = 0; i < _vList.length; i++) {
                    JSONObject _vInfo = _vList[i];
                    _vInfo.put("imageName", streamDownLoadManager.getDownloadPath() + _vInfo.getString("id") + ".jpg");
                    preIcon = new videoPreLocalView(this);
                    preIcon.setInfo(_vInfo);
                    // In-progress rows show a progress bar; on the finished tab only music rows
                    // get play controls.
                    if (pageIndex == 0) {
                        preIcon.showProgress();
                    } else {
                        if (!preIcon.getType().equals("video") && preIcon.getType().equals("music")) {
                            preIcon.showPlayCtrl();
                        }
                    }
                    downListPad.addView(preIcon);
                }
                if (pageIndex == 0) {
                    // Polling starts only after every row is in the list, so the first tick has
                    // rows to update.
                    startPresTimer();
                }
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
        this.startActivity(intent);
    }

    /**
     * The first tick comes one second after scheduling, then one every second. The timer thread
     * only posts message 1, and the Handler runs action2All(QUERYDOWNLOADING) on the UI thread
     * where the views may be changed.
     */
    private void startPresTimer() {
        Log.d("LOGCAT", "startTimer");
        if (presTimer == null) {
            presTimer = new Timer();
        }
        if (handler == null) {
            // Built on the UI thread without a Looper argument, so it is tied to the main looper.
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
                public void run() {
                    // The field is copied to a local so that stopPresTimer setting it to null
                    // between the check and the send cannot cause a null dereference.
                    Handler h = handler;
                    if (h != null) {
                        Message message = new Message();
                        message.what = 1;
                        h.sendMessage(message);
                    }
                }
            };
        }
        presTimer.schedule(presTask, 1000, 1000);
    }

    /**
     * Removes queued tick messages and nulls the handler first, so no tick already in flight
     * reaches the list; then it cancels the task and the timer.
     */
    private void stopPresTimer() {

        if (handler != null) {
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

    /**
     * Players and polling are released whenever the screen leaves view; onResume rebuilds both
     * through setView.
     */
    public void onStop() {
        super.onStop();
        action2All(STOPMUSIC);
        stopPresTimer();
    }

    /**
     * Wraps the video URL, thumbnail, title and description into one share item and opens the
     * share panel for five platforms; results come back to umShareListener.
     */
    private void shareVideo(String videourl,String thumb,String title,String desc){


        UMImage image =new UMImage(downloadActivity_bak.this, thumb);
        UMVideo video =new UMVideo(videourl);
        video.setThumb(image);
        video.setTitle(title);
        video.setDescription(desc);
        
        new ShareAction(this).withText("下载悦动广场舞APP，美妙身材天天见！").withMedia(video).withTitle("悦动广场舞")
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener).open();

    }
    //分享监听
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat","platform"+platform);
            Toast.makeText(getApplicationContext(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw","throw:"+t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results from the platform apps back to the share SDK so the listener callbacks
        // can fire.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
