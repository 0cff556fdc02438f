/*
 * Lets the user edit a dance team's name, location and icon, dissolve the team, or open its video
 * and member management screens. onCreate reads the team fields from intent extras, then init
 * fills the form and starts loading the current icon. A new icon can come from a preset list
 * fetched through UserService, from the camera, or from the gallery through a crop step. Each of
 * these routes writes the bitmap to teamIco.png under deviceInfo.cacheRoot and points path at that
 * file. Saving posts the form and that file as multipart data, with the value of user.getHead()
 * sent as the passport header. Worker threads from ThreadPoolUtils report back through mHandle,
 * whose message codes 0, 2, 3 and 33 drive the UI updates.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.config.deviceInfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.dimens;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class teamSet extends BaseSwipebackActivity {
    private Context context;
    private ImageView backBtn, headImg;
    private LinearLayout headEditBtn, videoListBtn, memberListBtn;
    private TextView nameText, quitBtn;
    private EditText teamName_t, local_t;
    private Button saveBtn;
    private Intent intent;

    /**
     * Popup offering preset icons plus camera and gallery buttons; a new instance is built each
     * time message 3 is handled, so it is null until the first preset fetch completes.
     */
    private SelectPicPopupWindow selectMenuWindow;
    /**
     * Handles taps on the preset icon grid inside selectMenuWindow; it only reacts when the grid's
     * id is headimageview.
     */
    private ItemClickListener itemc = new ItemClickListener();
    /**
     * Starts at "-1", becomes "0" after a preset is picked and "1" after a cropped photo; it is
     * only written in this class.
     */
    private String loadtype = "-1";
    private Userinfo user;
    /**
     * Preset icon records taken from vtouxiang when message 3 is handled; ItemClickListener
     * indexes this list by the tapped grid position.
     */
    private List<Videoinfo> touxiangs;

    /**
     * Written on a pool thread in requesttouxiangs and read on the main thread when message 3
     * arrives.
     */
    private VideosLooked vtouxiang;

    /**
     * Confirmation popup for dissolving the team; its buttons are handled by itemsOnClick.
     */
    private SelectWindow seleteshiwindow;

    /**
     * Position of the last preset tapped, or -1 if none has been chosen.
     */
    private int imagepo = -1;

    /**
     * Created in onCreate on the main thread, so handleMessage runs there; worker threads send 0
     * for the dissolve result, 2 when the current icon has loaded, 3 when presets are ready and 33
     * for the save result.
     */
    private Handler mHandle;

    /**
     * Local file to upload with the settings; while it is empty, getResult sends no image part.
     */
    private String path = "";
    private String imagename = "teamIco.png";
    /**
     * These defaults are replaced in onCreate, where getStringExtra yields null for any extra the
     * caller did not supply.
     */
    private String teamId = "0", teamName = "", teamLoc = "", teamIco = "";

    /**
     * Set either by setUserImage's worker thread, which handler case 2 then shows, or by
     * setPicToView after a crop.
     */
    private Bitmap changeBitmap = null;
    /**
     * Set by the dissolve worker only when the server returns code 1000; handler case 0 reads it
     * to choose between closing and showing a failure toast.
     */
    private boolean dissolved = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teamset_l);
        context = this;
        Commdata app = (Commdata) getApplication();
        user = app.getUser_2();

        intent = getIntent();
        teamId = intent.getStringExtra("teamId");
        teamName = intent.getStringExtra("teamName");
        teamLoc = intent.getStringExtra("teamLoc");
        teamIco = intent.getStringExtra("teamIco");

        // The handler is built before init runs, because setUserImage inside init starts a thread
        // that posts to mHandle.
        mHandle = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Message 0 is only sent after a dissolve response was parsed, and
                        // dissolved is true only for code 1000, so the activity closes just on
                        // success.
                        if (dissolved) {
                            finish();
                            Toast.makeText(context, "请求成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 33://保存设置信息之后的返回消息
                        // The bundle's msg is shown, or a fallback text if it is missing; the
                        // screen closes only on code 1000 and otherwise stays open for another
                        // attempt.
                        Toast.makeText(context, msg.getData().getString("msg", "提交失败"), Toast.LENGTH_SHORT).show();
                        if (msg.getData().getInt("code", 0) == 1000) {
                            finish();
                        }
                        break;
                    case 2:
                        // Shows the icon that setUserImage's worker stored in changeBitmap; this
                        // message is only sent when that bitmap is non-null.
                        headImg.setImageBitmap(changeBitmap);
                        break;
                    case 3:
                        //弹出头像选择菜单
                        if (vtouxiang != null) {
                            touxiangs = vtouxiang.getRecords();
                            // selectItemsOnClick handles the camera and gallery buttons, while
                            // itemc handles taps on the preset grid.
                            selectMenuWindow = new SelectPicPopupWindow(teamSet.this, selectItemsOnClick, null);
                            selectMenuWindow.setclick(itemc);
                            selectMenuWindow.showAtLocation((View) findViewById(R.id.mainBody), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        }
                        break;

                }
            }
        };

        init();
    }

    private void init() {
        backBtn = (ImageView) findViewById(R.id.backBtn);
        headImg = (ImageView) findViewById(R.id.headImg);
        videoListBtn = (LinearLayout) findViewById(R.id.videoListBtn);
        memberListBtn = (LinearLayout) findViewById(R.id.memberListBtn);
        headEditBtn = (LinearLayout) findViewById(R.id.headEditBtn);
        nameText = (TextView) findViewById(R.id.nameText);
        teamName_t = (EditText) findViewById(R.id.teamName_t);
        local_t = (EditText) findViewById(R.id.local_t);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        quitBtn = (TextView) findViewById(R.id.quitBtn);

        //解散、删除警告
        seleteshiwindow = new SelectWindow(this, itemsOnClick);

        backBtn.setOnClickListener(clickBtn);
        saveBtn.setOnClickListener(clickBtn);
        headEditBtn.setOnClickListener(clickBtn);
        videoListBtn.setOnClickListener(clickBtn);
        quitBtn.setOnClickListener(clickBtn);
        memberListBtn.setOnClickListener(clickBtn);
        headImg.setOnClickListener(clickBtn);

        teamName_t.setText(teamName);
        local_t.setText(teamLoc);

        //球队头像
        setUserImage(teamIco);
    }

    private void setUserImage(final String _url) {
        // The icon is a square of 150 scaled by dimens.appScale; for example, a scale of 1.33
        // gives 199.5, which intValue truncates to 199 px.
        final double _h = 150.0 * dimens.appScale;
        final double _w = 150.0 * dimens.appScale;

        Double _dh = new Double(_h);
        Double _dw = new Double(_w);

        headImg.getLayoutParams().height = _dh.intValue();
        headImg.getLayoutParams().width = _dw.intValue();

        final String imgUrl = _url;
        final Double _df = _dh;
        final Double _fk = _dw;
        try {
            Runnable bmpR = new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread and posts message 2 only when loading succeeded, so a
                    // failed load leaves the layout's default image in place.
                    changeBitmap = imageLoader.returnBitMap(imgUrl, _fk.intValue(), _df.intValue());
                    if (changeBitmap != null) {
                        Message msg = new Message();
                        msg.what = 2;
                        mHandle.sendMessage(msg);
                    }
                }
            };
            // Exceptions thrown inside the runnable happen later on the pool thread, so this catch
            // only covers submitting the task.
            ThreadPoolUtils.execute(bmpR);
        } catch (Exception e) {
        }
    }

    private View.OnClickListener clickBtn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.saveBtn://保存信息
                    saveSetting();
                    break;
                case R.id.headImg:
                    // The preset list is fetched in the background; the menu opens later, when
                    // message 3 arrives.
                    requesttouxiangs();
                    hideSoftInput();
                    break;
                case R.id.quitBtn:
                    // Only opens the confirmation popup; the actual dissolve request starts from
                    // the sbtnok button in itemsOnClick.
                    showAlert("确定要解散舞队吗？");
                    break;
                case R.id.videoListBtn:
                    // The video and member screens both receive the team id and type "delete".
                    intent = new Intent();
                    intent.setClass(context, DanceTeamManageActivity.class);
                    intent.putExtra("teamId", teamId);
                    intent.putExtra("type", "delete");
                    startActivity(intent);
                    break;
                case R.id.memberListBtn:
                    intent = new Intent();
                    intent.setClass(context, DanceJoinerManageActivity.class);
                    intent.putExtra("teamId", teamId);
                    intent.putExtra("type", "delete");
                    startActivity(intent);
                    break;
            }
        }
    };

    private void saveSetting() {
        String _passport = "";
        // The passport falls back to an empty string when the user's head value is blank, and is
        // then sent as a request header.
        if (Stringcommon.isNotblank(user.getHead())) {
            _passport = user.getHead();
        }
        final String _ps = _passport;

        String _name = teamName_t.getText().toString();
        String _local = local_t.getText().toString();
        // The name and location are sent as typed, along with path (empty unless a new icon was
        // chosen) and the current coordinates converted to strings.
        getSaveTeamSettingInfo(_ps, _name, _local, imagename, path, deviceInfo.getLongitude() + "", deviceInfo.getLatitude() + "");
    }

    private void requesttouxiangs() {
        Runnable getHead = new Runnable() {

            @Override
            public void run() {
                // The message is sent even when the service returns null; handler case 3 checks
                // for that before building the menu.
                vtouxiang = UserService.getheads();
                Message message = new Message();
                message.what = 3;
                message.obj = vtouxiang;
                mHandle.sendMessage(message);
            }
        };
        ThreadPoolUtils.execute(getHead);
    }

    private void showAlert(String msg) {
        // The prompt text is set before the popup is shown centred over mainBody.
        seleteshiwindow.settishitext(msg);
        seleteshiwindow.showAtLocation((View) findViewById(R.id.mainBody), Gravity.CENTER, 0, 0);

    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long rowid) {
            switch (parent.getId()) {
                case R.id.headimageview:
                    // The menu closes first, then the chosen preset loads in the background at the
                    // same scaled 150 px size used by setUserImage.
                    selectMenuWindow.closec();
                    //头像设置
                    double _w = 150;
                    double _h = 150;
                    double _ih = _w * dimens.appScale;
                    double _iw = _h * dimens.appScale;
                    Double _dh = new Double(_ih);
                    Double _dw = new Double(_iw);
                    headImg.getLayoutParams().height = _dh.intValue();
                    headImg.getLayoutParams().width = _dw.intValue();
                    // The preview changes here, and path points at the saved preset once it loads.
                    final Videoinfo touxiang = touxiangs.get(position);
                    imagepo = position;
                    final Double _df = _dh;
                    final Double _fk = _dw;
                    int _fw = _fk.intValue();
                    int _fh = _df.intValue();
                    Runnable bmpR = new Runnable() {
                        @Override
                        public void run() {
                            Bitmap imgbmp = imageLoader.returnBitMap(touxiang.getVideoImgurl(), _fw, _fh);
                            if (imgbmp != null) {
                                // The file is written on the worker before posting to the UI
                                // thread, so it already exists when path is pointed at it.
                                saveMyBitmap(imgbmp);
                            }
                            // Views may only be touched on the UI thread; setImageBitmap also runs
                            // when loading failed, passing null.
                            headImg.post(new Runnable() {
                                @Override
                                public void run() {
                                    headImg.setImageBitmap(imgbmp);
                                    if (imgbmp != null) {
                                        // path changes only when a bitmap was loaded and saved, so
                                        // a failed load keeps whatever path was set earlier.
                                        path = deviceInfo.cacheRoot + "teamIco.png";
                                        imagename = "teamIco.png";
                                    }
                                }
                            });
                        }
                    };
                    ThreadPoolUtils.execute(bmpR);
                    Log.i("LOGCAT", "位置" + position);
                    // loadtype is set straight away, before the background load finishes.
                    loadtype = "0";
                    break;
            }

        }

    }

    // 为弹出窗口实现监听类

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                // Dismisses the popup, then sends the dissolve request on a pool thread; that call
                // passes only the passport value.
                case R.id.sbtnok://解散队伍
                    if (seleteshiwindow.isShowing()) {
                        seleteshiwindow.dismiss();
                    }
                    String _passport = "";
                    if (Stringcommon.isNotblank(user.getHead())) {
                        _passport = user.getHead();
                    }
                    final String _ps = _passport;
                    Runnable dissolveTeam = new Runnable() {

                        @Override
                        public void run() {
                            JSONObject json = httpData.getDissolveInfo(_ps);
                            // A null response or a missing handler sends no message, so the user
                            // gets no toast at all.
                            if (json != null && mHandle != null) {
                                int _code = json.optInt("code", 0);
                                json.optString("msg", "");

                                if (_code == 1000) {
                                    dissolved = true;
                                }
                                Message msg = new Message();
                                msg.what = 0;
                                mHandle.sendMessage(msg);
                            }
                        }
                    };
                    ThreadPoolUtils.execute(dissolveTeam);
                    break;
                // Cancel just closes the confirmation popup.
                case R.id.sbtncell:
                    if (seleteshiwindow.isShowing()) {
                        seleteshiwindow.dismiss();
                    }
                    break;
            }
        }
    };
    //头像设置按键监听
    private View.OnClickListener selectItemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The menu closes on any button tap, before the chosen action starts.
            selectMenuWindow.dismiss();
            switch (v.getId()) {
                case R.id.take_usepic:
                    Log.d("LOGCAT", "www==拍照");
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size photo to teamHead.jpg in cacheRoot; request
                    // code 2 routes the result to the crop step.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(deviceInfo.cacheRoot, "teamHead.jpg")));
                    startActivityForResult(intent, 2);
                    break;
                case R.id.pick_usepic:
                    Log.d("LOGCAT", "www==选择头像");
                    // Gallery pick uses request code 1; the returned URI is then sent to
                    // startPhotoZoom.
                    Intent in = new Intent(Intent.ACTION_PICK, null);
                    in.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(in, 1);
                    break;
            }
        }

    };

    public void startPhotoZoom(Uri uri) {
        // Crops to a 1:1 image of 150 by 150; return-data true puts the bitmap in the result
        // extras under "data", which is where setPicToView reads it, and request code 3 routes the
        // result there.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 3);
    }

    private void setPicToView(Intent picdata) {
        // With no extras or no "data" bitmap, the icon, path and loadtype stay unchanged.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            changeBitmap = extras.getParcelable("data");
            if (changeBitmap != null) {
                headImg.setImageBitmap(changeBitmap);
                // This writes the same file a preset choice uses, so whichever pick happened last
                // is the one uploaded.
                saveMyBitmap(changeBitmap);
                path = deviceInfo.cacheRoot + "teamIco.png";//图片本地路径
                imagename = "teamIco.png";//图片名称
                loadtype = "1";
            }
        }
    }

    public void saveMyBitmap(Bitmap bitmap) {
        // Always overwrites teamIco.png in cacheRoot; PNG is lossless, so the quality value of 100
        // has no effect.
        File f = new File(deviceInfo.cacheRoot, "teamIco.png");
        try {
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            // Write errors are only printed, and callers are not told the save failed.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 gallery pick, 2 camera photo, 3 crop result.
        switch (requestCode) {
            // 如果是直接从相册获取
            case 1:
                if (resultCode == RESULT_OK) {
                    Log.d("LOGCAT", "www==直接从相册获取");
                    // Cropping starts only when the picker returned a URI.
                    if (data != null && data.getData() != null) {
                        startPhotoZoom(data.getData());
                    }
                }
                break;
            // 如果是调用相机拍照时
            case 2:
                if (resultCode == RESULT_OK) {
                    Log.d("LOGCAT", "www==调用相机拍照时");
                    // The camera's output file must exist before it is handed to the crop step.
                    File temp = new File(deviceInfo.cacheRoot + "/teamHead.jpg");
                    if (temp.exists()) {
                        startPhotoZoom(Uri.fromFile(temp));
                    }
                    break;
                }
                // A cancelled camera shot returns here, skipping the super call at the end.
                return;
            // 取得裁剪后的图片
            case 3:
                /**
                 * 非空判断大家一定要验证，如果不验证的话， 在剪裁之后如果发现不满意，要重新裁剪，丢弃
                 * 当前功能时，会报NullException
                 */
                if (data != null) {
                    // This runs whenever data is non-null, even if the crop was cancelled;
                    // setPicToView's extras check covers that case.
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getSaveTeamSettingInfo(String _passport, final String _n,
                                       final String _l, final String _imageName, final String _image,
                                       final String _lo, final String _la) {
        // The name and location are URL-encoded as UTF-8, so "A B" becomes "A+B", while the file
        // name and coordinates are appended unencoded.
        String _url =
                httpData.rootUrl +
                        httpData.saveTeamSettingUrl;
        try {
            _url = _url +
                    "?filename=" +
                    _imageName +
                    "&name=" +
                    URLEncoder.encode(_n, "UTF-8") +
                    "&square=" +
                    URLEncoder.encode(_l, "UTF-8") +
                    "&lon=" +
                    _lo +
                    "&lat=" +
                    _la;

            Log.d("LOGCAT", "_image:" + _image);
            // Any exception here, such as one thrown by encoding, is dropped and no request is
            // sent.
            getResult(_passport, _url, _image);

        } catch (Exception t) {

        }

    }

    //隐藏键盘
    private void hideSoftInput() {
        // peekDecorView returns null before the window's decor exists, and in that case the
        // keyboard call is skipped.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void getResult(String _passport, final String _url, String _image) {
        try {
            // deviceInfo.myToken is appended as-is after the lat value.
            final String url = _url + deviceInfo.myToken;
            AsyncHttpClient client = new AsyncHttpClient();
            // Requests time out after 5000 ms.
            client.setTimeout(5000);
            client.addHeader("selbemex-passport", _passport);
            RequestParams params = new RequestParams();
            // With no image path, no file part is added and a multipart Content-Type header is set
            // by hand instead.
            if (!_image.equals("")) {
                File file = new File(_image);
                params.put("image", file, "multipart/form-data");
            } else {
                client.addHeader("Content-Type", "multipart/form-data; boundary=--------------------qwertyuiop");
            }
            // the token is left out of the log
            Log.d("LOGCAT", "url:" + _url);
            // The response handler runs asynchronously, and message 33 carries the server's code
            // and msg back to the handler.
            client.post(url, params, new AsyncHttpResponseHandler() {

                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.d("LOGCAT", "code:" + statusCode);
                    // Only status 200 is parsed; any other success status is ignored.
                    if (statusCode == 200) {
                        try {
                            // The body is decoded with the platform's default charset, and JSON
                            // parse errors fall into the catch below, where they are only logged.
                            JSONObject json = new JSONObject(new String(responseBody));
                            if (json != null && mHandle != null) {

                                int _code = json.optInt("code", 0);
                                String _msg = json.optString("msg", "");
                                Log.d("LOGCAT", "set msg:" + _msg);
                                Message msg = new Message();
                                msg.what = 33;
                                Bundle bundle = new Bundle();
                                bundle.putInt("code", _code);
                                bundle.putString("msg", _msg);
                                msg.setData(bundle);
                                mHandle.sendMessage(msg);
                            }
                        } catch (Exception t) {
                            Log.d("LOGCAT", "get url fail:" + t.toString());
                        }
                    }

                }

                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // Failures are only logged, so the user sees no toast.
                    Log.d("LOGCAT", "get url fail:" + error.toString());
                }

            });

        } catch (Exception t) {
            Log.d("LOGCAT", "get url fail:" + t.toString());
        }

    }
}
