/*
 * Lets the user fill in a team name and a place name, choose an avatar, and post all of them to
 * the server as one multipart upload. Tapping the avatar fetches a list of preset avatars on a
 * pool thread, and handler message 3 then opens a popup offering the camera, the gallery or a
 * preset. Camera and gallery images pass through a square crop into teamIco.png in cacheRoot, and
 * a chosen preset is downloaded into that same file. createTeam checks the inputs and calls
 * createTeamInfo, which builds the URL and hands it to getResult for the post. The reply is stored
 * in _Oj and handled by message 33, which opens the team page. The fields path, imagename,
 * loadtype and _Oj carry this state between the steps.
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

/********************************************************************
 * @Description:创建舞队
 *********************************************************************/
public class creatTeam extends BaseSwipebackActivity {
    //定义全局对象和参数
    private Context context;
    /**
     * The app-wide user. Its getHead value is sent as the passport header, and its team id and
     * position are written once a team is created.
     */
    private Userinfo user;
    private ImageView backBtn,headImg;
    private LinearLayout headEditBtn;
    private EditText teamName_t,local_t;
    private Button createBtn;
    private SelectPicPopupWindow selectMenuWindow;
    /**
     * Result of UserService.getheads. It is written on a pool thread and read in the handler for
     * message 3.
     */
    private VideosLooked vtouxiang;
    /**
     * Records of the preset list. ItemClickListener indexes them by the grid position that was
     * tapped.
     */
    private List<Videoinfo> touxiangs;
    private ItemClickListener itemc = new ItemClickListener();
    /**
     * Created in onCreate on the main thread, so messages 3 and 33 sent from pool threads are
     * handled on the UI thread.
     */
    private Handler mHandle; //handle线程

    /**
     * "-1" until an avatar is chosen, "0" after a preset is picked and "1" after a cropped image
     * is set.
     */
    private String loadtype = "-1";
    /**
     * Grid position of the last preset picked, or -1 before any pick.
     */
    private  int imagepo = -1;
    /**
     * Full path of the avatar file to upload. createTeam refuses to send while it is empty.
     */
    private String path = "";
    private  String imagename = "";

    //定义返回的json对象
    private JSONObject _Oj;
    private Bitmap changeBitmap = null;

    /********************************************************************
     * @Description:按钮回调
     *********************************************************************/
    private View.OnClickListener clickBtn = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    creatTeam.this.finish();
                    break;
                case R.id.headImg:
                case R.id.headEditBtn:
                    // The popup is not opened here. It appears only when message 3 arrives after
                    // the preset list has loaded.
                    requesttouxiangs();
                    hideSoftInput();
                    break;
                case R.id.createBtn:
                    createTeam();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teamcreat_l);
        context = this;
        Commdata app = (Commdata) this.getApplication();
        user = app.getUser_2();
        mHandle = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3://头像框
                        // When getheads returns null, no popup is shown and the tap has no visible
                        // effect.
                        if (vtouxiang != null) {
                            touxiangs = vtouxiang.getRecords();
                            // The popup gets selectItemsOnClick for its camera and gallery
                            // buttons, and itemc for taps on the preset grid.
                            selectMenuWindow = new SelectPicPopupWindow(creatTeam.this, selectItemsOnClick, null);//实例化SelectPicPopupWindow
                            selectMenuWindow.setclick(itemc);
                            //显示窗口
                            selectMenuWindow.showAtLocation((View) findViewById(R.id.mainBody), Gravity.BOTTOM| Gravity.CENTER, 0, 0); //设置菜单显示的位置
                        }
                        break;
                    // Reads _Oj, which getResult sets just before it posts this message. The team
                    // id falls back to "0" when the body has no id, and "0" keeps the user on this
                    // page. Any parse failure shows a message and also leaves the user here.
                    case 33://数据请求结果
                        try{
                            JSONObject _info = _Oj.getJSONObject("body");
                            //将自己的teamID存在本地缓存中
                            user.setTeamId(_info.optString("id","0"));
                            user.setTeamPosition(1);
                            if(!user.getTeamId().equals("0")){
                                //创建成功要跳转，如果没加入成功就留在页面
                                Intent teamIntent = new Intent();
                                teamIntent.setClass(context, teamInfo.class);
                                teamIntent.putExtra("teamId",user.getTeamId());
                                startActivity(teamIntent);
                                finish();
                            }
                        }catch (Exception e){
                            Toast.makeText(context,"创建失败",Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            }
        };
        // Runs after mHandle is assigned, so any view callback that ends up posting to the handler
        // finds it set.
        init();
    }

    /********************************************************************
     * @Description:初始页面
     *********************************************************************/
    private void init(){
        backBtn = (ImageView) findViewById(R.id.backBtn);
        headEditBtn = (LinearLayout) findViewById(R.id.headEditBtn);
        teamName_t = (EditText) findViewById(R.id.teamName_t);
        local_t = (EditText) findViewById(R.id.local_t);
        createBtn = (Button) findViewById(R.id.createBtn);
        headImg = (ImageView) findViewById(R.id.headImg);
        backBtn.setOnClickListener(clickBtn);
        headEditBtn.setOnClickListener(clickBtn);
        createBtn.setOnClickListener(clickBtn);
        headImg.setOnClickListener(clickBtn);
    }
    /********************************************************************
     * @param
     * @return void
     * @Description:获取头像列表
     *********************************************************************/
    private void requesttouxiangs(){
        Runnable getHead = new Runnable() {
            @Override
            public void run() {
                vtouxiang = UserService.getheads();
                Message message = new Message();
                message.what = 3;
                message.obj = vtouxiang;
                mHandle.sendMessage(message);
            }
        };
        ThreadPoolUtils.execute(getHead);

    }

    // 裁剪图片
    public void startPhotoZoom(Uri uri) {
        // Asks for a 1:1 crop at 150 by 150 pixels with return-data true, so the cropped bitmap
        // comes back in the "data" extra that setPicToView reads. Request code 3 routes the result
        // to that method.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }

    // 将进行剪裁后的图片显示到UI界面上
    private void setPicToView(Intent picdata) {
        // When there are no extras or no "data" bitmap, nothing changes and path keeps its earlier
        // value.
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            changeBitmap = bundle.getParcelable("data");
            if (changeBitmap != null) {
                headImg.setImageBitmap(changeBitmap);
                //将裁剪后的图片保存到本地
                saveMyBitmap(changeBitmap);
                // path is set here after a crop result, and after a preset is saved, so createTeam's
                // avatar check passes only once an image has been saved. It names the same file that
                // saveMyBitmap just wrote, so the upload sends that file.
                path = deviceInfo.cacheRoot + "teamIco.png";
                imagename = "teamIco.png";
                loadtype = "1";
            }
        }
    }

    /********************************************************************
     * @param
     * @return void
     * @Description:创建
     *********************************************************************/
    private void createTeam(){
        // Stays empty when the user's head value is blank, and an empty passport header is then
        // sent.
        String _passport = "";
        if(Stringcommon.isNotblank(user.getHead())){
            //登陆的token
            _passport = user.getHead();
        }
        String _ps = _passport;
        String _name = teamName_t.getText().toString();
        String _local = local_t.getText().toString();
        // The checks run in order: name, then place, then avatar, and only the first missing one
        // shows a message. Only an exactly empty string fails, so a name made of spaces passes.
        if(_name.equals("")){
            Toast.makeText(context,"请添加舞队名",Toast.LENGTH_SHORT).show();
        }else if(_local.equals("")){
            Toast.makeText(context,"请添加场地名",Toast.LENGTH_SHORT).show();
        }
        else if(path.equals("")){
            Toast.makeText(context,"请添加舞队头像",Toast.LENGTH_SHORT).show();
        }
        else{
            // Longitude and latitude are turned into strings by concatenating them with "".
            createTeamInfo(_ps,_name,_local,deviceInfo.getLongitude() + "",deviceInfo.getLatitude() + "",imagename,path);
        }
    }
    /********************************************************************
     * @方法功能描述  将bitmap转成文件保存在本地
     * @param
     * @return void
     ********************************************************************/
    public void saveMyBitmap(Bitmap mBitmap) {
        // Every save writes the same file, so the latest crop or preset replaces the one before
        // it. createNewFile returns false when the file already exists, but FileOutputStream
        // truncates it anyway.
        File f = new File(deviceInfo.cacheRoot, "teamIco.png");
        try {
            f.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            // A write failure is only logged. The callers still set path to this file afterwards.
            e.printStackTrace();
        }
    }
    /********************************************************************
     * @方法功能描述 处理相册、拍照和裁剪的返回结果
     * @param
     * @return void
     ********************************************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时响应
        switch (requestCode) {
            case 1://直接从相册获取
                // A picked image goes on to the crop step, which comes back as request code 3.
                if (resultCode == RESULT_OK) {
                    Log.d("LOGCAT", "www==直接从相册获取");
                    if (data != null && data.getData() != null) {
                        startPhotoZoom(data.getData());
                    }
                }
                break;
            case 2://调用相机拍照时
                if (resultCode == RESULT_OK) {
                    Log.d("LOGCAT", "www==调用相机拍照时");
                    // The camera was told to write to this file with EXTRA_OUTPUT when request 2
                    // was started, and the crop starts only if the file exists.
                    File temp = new File(deviceInfo.cacheRoot + "teamHead.jpg");
                    if (temp.exists()) {
                        startPhotoZoom(Uri.fromFile(temp));
                    }
                } else {
                    return;
                }
                break;
            case 3: //取得裁剪后的图片
                // resultCode is not checked here, so any returned intent with extras is passed on
                // to setPicToView.
                if (data != null) {
                    setPicToView(data);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /********************************************************************
     * @param
     * @return void
     * @Description:获取创建舞队
     *********************************************************************/
    public JSONObject createTeamInfo(String _passport,String name,String local,String longitude,String latitude,String _imageName,String _image) {
        String _url = httpData.rootUrl + httpData.createTeamUrl;
        RequestParams params;
        try {
            // The name and the place are URL-encoded as UTF-8, so "A B" becomes "A+B", while the
            // file name, longitude and latitude are appended as they are.
            _url = _url+"?filename="+_imageName+"&name="+ URLEncoder.encode(name,"UTF-8")
                    +"&square="+URLEncoder.encode(local,"UTF-8")+"&lon="+longitude+"&lat="+latitude;
            // If _image names no existing file, RequestParams.put throws FileNotFoundException,
            // and the catch below shows the failure message.
            File file=new File(_image);
            params = new RequestParams();
            params.put("image", file, "multipart/form-data");
            // The server reply is not returned from this method. It arrives later through _Oj and
            // handler message 33, so this method always returns null. Any exception here means no
            // request is sent and a failure message is shown.
            getResult(_passport,_url, params);
        } catch (Exception e) {
            Toast.makeText(context,"创建失败",Toast.LENGTH_SHORT).show();
        }

        return null;
    }

    /********************************************************************
     * @Description:头像列表的点击回调
     *********************************************************************/
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position,
                                long rowid) {
            // Only taps on the preset grid are handled, and other adapter views are ignored.
            switch (parent.getId()) {
                case R.id.headimageview:
                    selectMenuWindow.closec();
                    // The target size is 150 scaled by dimens.appScale, and intValue truncates the
                    // result. For example, a scale of 1.5 gives 225 px and a scale of 2.0 gives
                    // 300 px.
                    double _h = 150 * dimens.appScale;
                    double _w = 150 * dimens.appScale;
                    Double _dh = new Double(_h);
                    Double _dw = new Double(_w);
                    headImg.getLayoutParams().height = _dh.intValue();
                    headImg.getLayoutParams().width = _dw.intValue();
                    // touxiangs holds the records that were loaded before the popup opened, so
                    // position indexes the same list the grid shows.
                    final Videoinfo touxiang = touxiangs.get(position);
                    imagepo = position;
                    final int _fw =  _dw.intValue();
                    final int _fh =  _dh.intValue();
                    Runnable bmpR = new Runnable() {
                        @Override
                        public void run() {
                            // Downloads the preset at the avatar's pixel size on a pool thread and
                            // saves it to teamIco.png before any UI update.
                            final Bitmap imgbmp = imageLoader.returnBitMap(touxiang.getVideoImgurl(),_fw,_fh);
                            if (imgbmp != null) {
                                saveMyBitmap(imgbmp);
                            }
                            // The view must be changed on the main thread, so this update is
                            // posted to the view. The image is set even when the download failed,
                            // which clears it, but path is set only on success.
                            headImg.post(new Runnable() {
                                @Override
                                public void run() {
                                    headImg.setImageBitmap(imgbmp);
                                    if (imgbmp != null) {
                                        path = deviceInfo.cacheRoot + "teamIco.png";
                                        imagename = "teamIco.png";
                                    }
                                }
                            });

                        }
                    };
                    ThreadPoolUtils.execute(bmpR);
                    Log.i("LOGCAT","位置" + position);
                    // "0" marks a preset avatar and "1" marks a cropped one. Choosing a preset
                    // clears path until the preset image has been saved.
                    loadtype = "0";
                    path = "";
                    break;
            }
        }

    }

    /********************************************************************
     * @param
     * @return
     * @Description:弹窗的回调动作
     *********************************************************************/
    private View.OnClickListener selectItemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //隐藏弹出窗口
            selectMenuWindow.dismiss();
            switch (v.getId()) {
                case R.id.take_usepic:
                    Log.d("LOGCAT", "www==拍照");
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The photo is written to teamHead.jpg in cacheRoot, and onActivityResult
                    // reads it back under request code 2.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(deviceInfo.cacheRoot,"teamHead.jpg")));
                    startActivityForResult(intent, 2);
                    break;
                case R.id.pick_usepic:
                    Log.d("LOGCAT", "www==选择头像");
                    // Opens the gallery for images. The result comes back under request code 1 and
                    // goes on to be cropped.
                    Intent intent2 = new Intent(
                            Intent.ACTION_PICK, null);
                    intent2.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    startActivityForResult(intent2, 1);
                    break;
                default:
                    break;
            }
        }

    };

    /********************************************************************
     * @param
     * @return void
     * @Description:隐藏键盘
     *********************************************************************/
    private void hideSoftInput(){
        // peekDecorView returns null when the window's decor has not been created yet, and the
        // keyboard is then left as it is.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /********************************************************************
     * @param
     * @return void
     * @Description:添加新舞队申请
     *********************************************************************/
    private void getResult(final String _passport,final String _url,final RequestParams params) {
        try {
            // deviceInfo.myToken is appended as it stands to the end of the URL, after the lat
            // value.
            String url = _url + deviceInfo.myToken;
            AsyncHttpClient client = new AsyncHttpClient();
            // The wait is limited to 5000 ms.
            client.setTimeout(5000); //修改链接等待时间
            client.addHeader("selbemex-passport",_passport);
            // AsyncHttpResponseHandler delivers its callbacks on the looper of the thread that
            // created it, here the main thread, so the Toast in onFailure runs on the UI thread.
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    // called when response HTTP status is "200 OK"
                    if (statusCode == 200) {
                        try {
                            // _Oj is assigned before message 33 is sent, so the handler reads the
                            // new reply. A body that is not valid JSON is only logged, and no
                            // message is sent.
                            _Oj = new JSONObject(new String(bytes));
                            Message msg = new Message();
                            msg.what = 33;
                            mHandle.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    throwable.printStackTrace();
                    Toast.makeText(context,"创建失败",Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Log.d("LOGCAT", "get url fail:" + e.toString());
        }
    }

}
