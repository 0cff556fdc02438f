/*
 * Lets the signed-in user view and edit a profile: nickname, signature, real name, phone, QQ,
 * address, sex, birthday, avatar and cover image. It starts from the user cached in the Commdata
 * application object, fetches fresh data on a background thread and applies it in the handler on
 * the UI thread. A new avatar can come from a server-supplied preset list, the gallery or the
 * camera, and a new cover from the gallery or camera. Gallery and camera pictures pass through the
 * system crop activity and are saved as PNG files in the cache, which also sets up the fields that
 * uploadimage reads. The shared flag choosePic4head decides whether a camera, crop or save result
 * goes to the avatar or the cover. Saving checks two required fields, sends the update on a thread
 * and starts the image uploads; handler case 0 then updates the cached user, broadcasts
 * "updateuserinfo" and closes the screen.
 */
package com.selbemex.boosjapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.asynctask.MyTask;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.config.deviceInfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.dimens;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class Person_CenterActivity extends BaseSwipebackActivity{

	private ImageView imageurl;
	private ImageView bgImg;
	/**
	 * Holds the bitmap from the most recent crop; changeBitmap4Head records whether it was applied
	 * to the avatar (true) or the cover (false).
	 */
	private Bitmap changeBitmap = null;
	private boolean changeBitmap4Head = true;
	/**
	 * Set by saveMyBitmap; the setPicToView methods read it right after saving and set up an
	 * upload only when it is true.
	 */
	private boolean bitmapSaved = false;

	private noticeAlert teshiwindow;
	private EditText nichengtext,qian, realname, telephone, qq, address;
	private TextView birday;
	private Context context;
	private Userinfo updateuser , user;
	/**
	 * Written by the save thread and read by handler case 0 once the message arrives.
	 */
	private Boolean isupdate = false;
	private RadioButton rbMale,rbfaMale;
	private PicPopupWindow menuWindow;
	private SelectPicPopupWindow selectMenuWindow;
	private LayoutInflater inflater;
	/**
	 * Result of the server fetch in getuser(); handler case 1 reads this field rather than
	 * msg.obj.
	 */
	private Userinfo getuser;
	private List<Videoinfo> touxiangs;
	private ItemClickListener itemc = new ItemClickListener();
	private String type="";
	/**
	 * Preset avatar list returned by UserService.getheads(); handler case 3 copies its records
	 * into touxiangs for the popup.
	 */
	private VideosLooked vtouxiang;
	private LinearLayout linebir;
	private Button exit;
	private LinearLayout back;
	private Calendar c = null;
	private String sexstr = "男";
	private String birstr ="1990-05-09";
	/**
	 * uploadimage reads this: "-1" sends nothing for the avatar, "0" sends the preset at index
	 * imagepo, and "1" uploads the cropped file at path.
	 */
	private String loadtype="-1";// 0 s 头像 1 头像
	/**
	 * Only the value "1", set after a cover crop is saved, triggers a cover upload.
	 */
	private String loadtype4Cover="-1";
	/**
	 * Index into touxiangs of the tapped preset; it is set together with loadtype "0".
	 */
	private int imagepo = -1;
	private String path = "";
	private String path4Cover = "";
	private String imagename = "";
	private String imagename4Cover = "";
	
	/**
	 * Both URLs begin as the bare root URL; the setPicToView methods replace them with the avatar
	 * or cover upload endpoint.
	 */
	private  String urlstr4Cover = UserService.getRootUrl()+ "";
	private  String urlstr = UserService.getRootUrl()+ "";
	/**
	 * Chooses the camera output file, the crop shape, the crop target and the saved file name.
	 */
	private boolean choosePic4head = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_userinfodata);
		Commdata data = (Commdata) getApplication();
		user = data.getUser_2();
		this.context = this;
		type = getIntent().getStringExtra("type");
		init();
		if (!type.equals("qiandao")) {
			getuser();//get data from server
		}
	}

	/**
	 * Views are looked up and listeners attached only when a cached user exists.
	 */
	private void init() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		teshiwindow = new noticeAlert(Person_CenterActivity.this, itemsOnClick);
		if (user != null) {
			
			updateuser = user;
			imageurl = (ImageView) findViewById(R.id.imageurl);
			bgImg = (ImageView)findViewById(R.id.bgImg);
			nichengtext = (EditText) findViewById(R.id.nichengtext);
			birday = (TextView) findViewById(R.id.birday);
			back =  (LinearLayout)findViewById(R.id.back);
			qian = (EditText)findViewById(R.id.qian);
			realname = (EditText)findViewById(R.id.realname);
			qq = (EditText)findViewById(R.id.qq);
			telephone = (EditText)findViewById(R.id.telephone);
			address = (EditText)findViewById(R.id.address);
		
			rbMale = (RadioButton)findViewById(R.id.rbMale);//男
			rbfaMale = (RadioButton)findViewById(R.id.rbfaMale);//女
			RadioGroup group = (RadioGroup)this.findViewById(R.id.radiogroup);
			// Keeps sexstr in step with the radio group; the save button reads sexstr and never
			// reads the buttons.
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				public void onCheckedChanged(RadioGroup arg0, int arg1) {
					if (arg0.getCheckedRadioButtonId() == R.id.rbMale) {
						sexstr = "男";
					}else{
						sexstr = "女";
					}
				}
			});
			
			linebir = (LinearLayout)findViewById(R.id.linebir);//生日
			linebir.setOnClickListener(btnlis);
			exit = (Button)findViewById(R.id.exit);
			exit.setOnClickListener(btnlis);
			back.setOnClickListener(btnlis);
			imageurl.setOnClickListener(btnlis);
			bgImg.setOnClickListener(btnlis);
			
			if (user.getImageUrl() != null) {
				// 显示头像
				double _h = 150 * dimens.appScale;
				double _w = 150 * dimens.appScale;
				Double _dh = new Double(_h);
				Double _dw = new Double(_w);
				imageurl.getLayoutParams().height = _dh.intValue();
				imageurl.getLayoutParams().width = _dw.intValue();

				imageLoader.iscui = false;
				try {
					int _fw = _dw.intValue();
					int _fh = _dh.intValue();
					// The download runs on a pool thread, and the bitmap is posted back so the
					// ImageView is changed only on the UI thread.
					Runnable bmpR = new Runnable() {
						public void run() {
							final Bitmap imgbmp = imageLoader.returnBitMap(
									user.getImageUrl(), _fw, _fh);
							imageurl.post(new Runnable() {
								public void run() {
									imageurl.setImageBitmap(imgbmp);
								}
							});
						}
					};
					ThreadPoolUtils.execute(bmpR);
				} catch (Exception e) {
					imageLoader.iscui = true;
				}
			}
			nichengtext.setText(user.getName());
			qian.setText(user.getQian());
			birday.setText(user.getBirday());
		}
	}

	/**
	 * Posts message 1 even when the fetch returns null, so case 1 still refreshes the fields from
	 * the cached user.
	 */
	private void getuser() {
		new Thread() {
			public void run() {
				if (user != null) {
					getuser = UserService.getuserinfo(user.getId(),user.getHead());
					Message message = new Message();
					message.what = 1;
					message.obj = getuser;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	
	/**
	 * Same sizing and background load as in init, called by handler case 1 after a refresh.
	 */
	public void setHeadImg(){
		// 显示头像
		double _h = 150 * dimens.appScale;
		double _w = 150 * dimens.appScale;
		Double _dh = new Double(_h);
		Double _dw = new Double(_w);
		imageurl.getLayoutParams().height = _dh.intValue();
		imageurl.getLayoutParams().width = _dw.intValue();

		int _fw = _dw.intValue();
		int _fh = _dh.intValue();
		Runnable bmpR = new Runnable() {
			public void run() {
				final Bitmap imgbmp = imageLoader.returnBitMap(
						user.getImageUrl(), _fw, _fh);
				imageurl.post(new Runnable() {
					public void run() {
						imageurl.setImageBitmap(imgbmp);
					}
				});
			}
		};
		ThreadPoolUtils.execute(bmpR);
	}
	
	public void setBgImg(){
		// Callers check for null first, because equals() on a null cover path would throw; an
		// empty path leaves the view as it is. The cover is 230x125 scaled by appScale.
		if(!user.getCoverpath().equals("")){
			double _h =125 * dimens.appScale;
			double _w =230 * dimens.appScale;
			Double _dh = new Double(_h);
			Double _dw = new Double(_w);
			bgImg.getLayoutParams().height = _dh.intValue();
			bgImg.getLayoutParams().width = _dw.intValue();
	
			int _fw = _dw.intValue();
			int _fh = _dh.intValue();
			Runnable bmpR = new Runnable() {
				public void run() {
					final Bitmap imgbmp = imageLoader.returnBitMap(
							user.getCoverpath(), _fw, _fh);
					bgImg.post(new Runnable() {
						public void run() {
							bgImg.setImageBitmap(imgbmp);
						}
					});
				}
			};
			ThreadPoolUtils.execute(bmpR);
		}
	}
	/**
	 * Created on the main thread during field setup, so every case below runs on the UI thread: 1
	 * applies fetched data, 0 finishes a save, and 3 shows the preset avatars.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (getuser != null) {
					user.setAddress(getuser.getAddress());
					user.setTephone(getuser.getTephone());
					user.setQq(getuser.getQq());
					user.setRealname(getuser.getRealname());
					user.setName(getuser.getName());
					user.setBirday(getuser.getBirday());
					user.setQian(getuser.getQian());
					// The sex is trimmed before comparing; any value other than "女" checks the
					// male button.
					user.setSex(getuser.getSex().trim());

					if (user.getSex().equals("女")) {
						rbMale.setChecked(false);
						rbfaMale.setChecked(true);
					} else {
						rbMale.setChecked(true);
						rbfaMale.setChecked(false);
					}

					Commdata app = (Commdata) getApplication();
					app.setUser(user);

				}
				// Images and fields are reloaded from the cached user even if the fetch returned
				// null.
				if(user.getImageUrl()!=null)
					setHeadImg();
				if(user.getCoverpath()!=null)
					setBgImg();
				nichengtext.setText(user.getName());
				realname.setText(user.getRealname());
				telephone.setText(user.getTephone());
				qq.setText(user.getQq());
				address.setText(user.getAddress());
				qian.setText(user.getQian());
				birday.setText(user.getBirday());
				break;
			case 0:
				// On failure the screen closes with a toast, and the cached user is left
				// unchanged.
				if (!isupdate) {
					Toast.makeText(context, "抱歉,保存信息失败", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				
				// Concatenating with "" turns each Editable into a String.
				user.setRealname(""+realname.getText());
				user.setTephone(""+telephone.getText());
				user.setQq(""+qq.getText());
				user.setAddress(""+address.getText());
				user.setName(nichengtext.getText().toString());
				user.setBirday(birday.getText().toString().trim());
				user.setQian(qian.getText().toString());
				user.setSex(sexstr);
				
				// Only the most recent crop is held in changeBitmap. If both avatar and cover were
				// cropped, only the one cropped last reaches the cached
				// user.
				if(changeBitmap != null)
				{
					if(changeBitmap4Head)
						user.setBitmapImage(changeBitmap);
					else{
						user.setCoverImage(changeBitmap);
					}
				}
				// Replaces the app-wide user, then sends the "updateuserinfo" broadcast so other
				// screens can refresh.
				Commdata data = (Commdata) getApplication();
				data.setUser(user);
				Intent intent = new Intent();
				intent.setAction("updateuserinfo");
				context.sendBroadcast(intent);
				Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 3://头像
				// The popup appears only if the preset list was fetched; itemc handles taps on its
				// items.
				if(vtouxiang!=null)
				{
					touxiangs = vtouxiang.getRecords();
					selectMenuWindow = new SelectPicPopupWindow(Person_CenterActivity.this, selectItemsOnClick,touxiangs);
					selectMenuWindow.setclick(itemc);
					selectMenuWindow.showAtLocation((View) Person_CenterActivity.this.findViewById(R.id.system_pic_tab),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			default:
				break;
			}

		}
	};

	private OnClickListener btnlis = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.imageurl://头像
				// The avatar popup is not shown here; it opens in handler case 3 once the preset
				// list arrives.
				choosePic4head = true;
				requesttouxiangs();
				hideSoftInput();
				break;
			case R.id.bgImg:
				// The cover popup gets a null list, so only camera and gallery are offered.
				choosePic4head = false;
				selectMenuWindow = new SelectPicPopupWindow(Person_CenterActivity.this, selectItemsOnClick,null);
				selectMenuWindow.showAtLocation((View) Person_CenterActivity.this.findViewById(R.id.system_pic_tab),Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
				hideSoftInput();
				break;
			case R.id.linebir:
				// Builds the dialog through onCreateDialog case 1.
				showDialog(1);
				break;
			case R.id.exit:
				// The values are copied into finals so the save thread can read them after the
				// click returns.
				final  String nichengvalue = nichengtext.getText().toString();// 昵称
				final  String birdayvalue = birday.getText().toString();// 生日
				final  String qianvalue = qian.getText().toString();// 个性签名
				final  String rname = realname.getText().toString().trim();
				final    String tephone = telephone.getText().toString().trim();
				final    String qqtext = qq.getText().toString();
				final    String adres = address.getText().toString();
				final      String sexstr1 = sexstr;
				
				// An empty nickname or real name shows the notice popup and stops the save before
				// any thread starts.
				if (Stringcommon.isblank(nichengvalue)) {
					teshiwindow.settishitext("昵称不能为空");
					teshiwindow.showAtLocation((View) findViewById(R.id.system_pic_tab),
							Gravity.CENTER, 0, 0);
					return;
				}
			
				if (Stringcommon.isblank(rname)) {
					teshiwindow.settishitext("真实姓名不能为空");
					teshiwindow.showAtLocation((View) findViewById(R.id.system_pic_tab),
							Gravity.CENTER, 0, 0);
					return;
				}
				// The user's head value identifies the account for both the update and the
				// uploads.
				final String hstr = user.getHead();
				new Thread(){
					public void run(){
						isupdate = UserService.updateuser(nichengvalue, birdayvalue, qianvalue, hstr, rname,
								tephone, adres, qqtext, sexstr1);
						Message message = new Message();
						message.what = 0;
						message.obj = isupdate;
						handler.sendMessage(message);
					}
				}.start();
				
				// Uploads start right after the update thread starts, without waiting for its
				// result.
				uploadimage();
				break;
			}
		}
	};

	/**
	 * Shared with the noticeAlert popup; btnok only dismisses that notice.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			if (menuWindow != null && menuWindow.isShowing()) {
				menuWindow.dismiss();
			}
			switch (v.getId()) {
			case R.id.change_usepic:
				menuWindow.dismiss();
				requesttouxiangs();
				break;
			case R.id.btnok:
				if (teshiwindow.isShowing()) {
					teshiwindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener selectItemsOnClick = new OnClickListener() {
		// Camera capture uses request 2 and writes to a file named for the target; the gallery
		// uses request 1. Both results go through onActivityResult.
		public void onClick(View v) {
			selectMenuWindow.dismiss();
			switch (v.getId()) {
			case R.id.take_usepic:
				Log.d("ddd", "www==拍照");
				Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if(choosePic4head)
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(deviceInfo.cacheRoot, "xiaoma.jpg")));
				else{
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(deviceInfo.cacheRoot, "fengmian.jpg")));
				}
				startActivityForResult(intent1, 2);
				break;
			case R.id.pick_usepic:
				Log.d("ddd", "www==选择头像");
				Intent intent2 = new Intent(Intent.ACTION_PICK, null);
				intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intent2, 1);

				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * A tap on a preset avatar shows it at once and records position and loadtype "0", so saving
	 * sends the preset's name rather than a file.
	 */
	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
			switch (parent.getId()) {
			case R.id.headimageview:
				selectMenuWindow.closec();
				double _h = 150 * dimens.appScale;
				double _w = 150 * dimens.appScale;
				Double _dh = new Double(_h);
				Double _dw = new Double(_w);
				imageurl.getLayoutParams().height = _dh.intValue();
				imageurl.getLayoutParams().width = _dw.intValue();
				final Videoinfo xouxiang = touxiangs.get(position);
				imagepo = position;

				int _fw = _dw.intValue();
				int _fh = _dh.intValue();
				Runnable bmpR = new Runnable() {
					public void run() {
						final Bitmap imgbmp = imageLoader.returnBitMap(xouxiang.getVideoImgurl(),_fw, _fh);
						imageurl.post(new Runnable() {
							public void run() {
								imageurl.setImageBitmap(imgbmp);
							}
						});
					}
				};
				ThreadPoolUtils.execute(bmpR);
				Log.i("eee", "位置"+position);
				loadtype = "0";
				break;
			}

		}
	}

	@SuppressWarnings("null")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chain runs gallery (1) or camera (2), then crop (startPhotoZoom), then crop result
		// (3); choosePic4head must not change between these steps.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {// 调用系统图片
				Log.d("LOGCAT", "www==直接从相册获取");
				if (data != null) {
					Uri uris = data.getData();
					if (uris != null) {
						startPhotoZoom(uris);
					}
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {// 调用相机拍照时
				Log.d("LOGCAT", "www==调用相机拍照时");
				File temp;
				if(choosePic4head)
					temp = new File(deviceInfo.cacheRoot+ "xiaoma.jpg");
				else
					temp = new File(deviceInfo.cacheRoot+ "fengmian.jpg");
				if (temp.exists()) {
					startPhotoZoom(Uri.fromFile(temp));
				}
			} else {
				// A cancelled capture returns early and skips the super call.
				return;
			}
			break;
		case 3:// 剪切完成,设置图片
			Log.d("LOGCAT", "www==剪切完成-"+choosePic4head);
			if (resultCode == RESULT_OK) {
				if(data != null){
					if(choosePic4head)
						setPicToView4Head(data);
					else
						setPicToView4Cover(data);
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 剪切图片
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		if(choosePic4head){
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 150);
			intent.putExtra("outputY", 150);
		}
		else{
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 9);
			intent.putExtra("aspectY", 5);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 480);
			intent.putExtra("outputY", 260);
		}
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * @param picdata
	 */
	private void setPicToView4Head(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			changeBitmap = extras.getParcelable("data");
			if(changeBitmap != null){
				imageurl.setImageBitmap(changeBitmap);
				changeBitmap4Head = true;
				saveMyBitmap(changeBitmap);	
				if (!bitmapSaved) return;
				
				path = deviceInfo.cacheRoot+ "caijian.png";
				imagename = "caijian.png";
				urlstr = UserService.getRootUrl()+ "/upload/avatar";
				loadtype = "1";
			}
		}
	}
	/**
	 * 保存裁剪之后的图片数据
	 * @param picdata
	 */
	private void setPicToView4Cover(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			changeBitmap = extras.getParcelable("data");	
			if(changeBitmap != null){
				bgImg.setImageBitmap(changeBitmap);
				changeBitmap4Head = false;
				saveMyBitmap(changeBitmap);
				if (!bitmapSaved) return;
				
				path4Cover = deviceInfo.cacheRoot+ "caijian4Cover.png";
				imagename4Cover = "caijian.png";
				urlstr4Cover = UserService.getRootUrl()+ "/upload/cover";
				loadtype4Cover="1";
			}
		}
	}


	/**
	 * The result reaches the popup through handler case 3.
	 */
	private void requesttouxiangs() {
		new Thread() {
			public void run() {
				vtouxiang = UserService.getheads();	
				Message message = new Message();
				message.what = 3;
				message.obj = vtouxiang;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	//上传文件方法  
	private void uploadimage(){
		Log.d("LOGCAT", "up cover:1"+loadtype);
	    if (!loadtype.equals("-1")) {
			if(loadtype.equals("0"))
			{
				new Thread() {
					public void run() {
						// imagepo is valid here because loadtype "0" is set only together with it
						// in ItemClickListener.
						final Videoinfo xouxiang = touxiangs.get(imagepo);					
						Boolean b = UserService.uploadimg(user.getHead(), xouxiang.getVideoName());						
						Message message = new Message();
						message.what = 4;
						message.obj = b;
						handler.sendMessage(message);
					}
				}.start();
				Log.d("LOGCAT", "up cover:2");
			}else if (loadtype.equals("1")) {					
					MyTask.uploadFile(user.getHead(),urlstr, imagename,path);
			}
        }
	    
	    // Covers only file uploads; presets exist only for avatars.
	    Log.d("LOGCAT", "up cover:"+loadtype4Cover+"-"+urlstr4Cover+"-"+imagename4Cover+"-"+path4Cover);
	    if(loadtype4Cover.equals("1")){
	    	MyTask.uploadFile(user.getHead(),urlstr4Cover, imagename4Cover,path4Cover);
	    }
	}
	
	/**
	 * 保存Bitmap到文件
	 * @param bitmap
	 */
	public void saveMyBitmap(Bitmap bitmap) {
		File f;
		if(choosePic4head)
			f = new File(deviceInfo.cacheRoot, "caijian.png");
		else
			f = new File(deviceInfo.cacheRoot, "caijian4Cover.png");
		bitmapSaved = false;
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				bitmapSaved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
		} catch (IOException e1) {
			bitmapSaved = false;
			e1.printStackTrace();
		}
	}
	
	private void hideSoftInput() {
		// peekDecorView returns null while the window has no decor view, and then nothing is
		// hidden.
		View v = this.getWindow().peekDecorView();
		if (v != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 1:
				c = Calendar.getInstance();
				dialog = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker dp, int year,
									int month, int dayOfMonth) {
								birday.setText("      "
                                                + year
                                                + "-"
                                                + (month + 1)
                                                + "-"
                                                + dayOfMonth);
							}
						}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				break;

			default:
				break;
		}
		return dialog;
}
	
	@Override
	protected void onDestroy() {
		// Only the super call; no threads or popups are stopped here.
		super.onDestroy();
	}
}
