/*
 * A list row for one downloaded or downloading item, either a video or a music track, filled from
 * a JSON record passed to setInfo. One layout is inflated, and the goonBtn/waitBtn pair of image
 * views is reused: while the progress bar is visible the pair resumes or stops the download, and
 * otherwise, for music, it plays or pauses the local mp3. Video thumbnails are decoded on a thread
 * pool and posted back through a Handler. Tapping the thumbnail opens the player activity, and the
 * send button passes file paths to a callback the caller supplies. The click handlers read _type,
 * so setInfo or setType must run before any click.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.boosjapp.downloadActivity;
import com.selbemex.boosjapp.playerActivity;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.values.dimens;

import java.io.File;

import org.json.JSONObject;

public class videoPreLocalView extends LinearLayout{
	private TextView nameT,titleT,pecText,send2pcBtn;
	/**
	 * Item size in kilobytes; zero means unknown, and setProgress then asks the download manager
	 * for it.
	 */
	private int _size=0;
	private CheckBox delCheck;
	private ProgressBar downloadPec;
	private ImageView preImage,headIco;
	private Bitmap imageBitmap;
	private Handler mHandler;
	private String _type;
	private String _title;
	private String imgUrl;
	private String Vid;
	private RelativeLayout btnSpace;
	private JSONObject mInfo;
	private Activity mainActivity;
	private MediaPlayer mPlayer=null;
	private ImageView goonBtn,waitBtn;
	/**
	 * Message code passed to downloadActivity.action2All before this row starts its own playback.
	 */
	private final int STOPMUSIC=9;
	/**
	 * Set by showProgress; once true, setInfo leaves the download-start icon on a music row
	 * instead of the play icon.
	 */
	private boolean forDownload=false;
	private VideoShareCallback callback;
	public videoPreLocalView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	public videoPreLocalView(Context context) {
		super(context);
		init(context);
	}
	public void setCallback(VideoShareCallback callback) {
		this.callback = callback;
	}
	private void init(Context context){
		
		// The context must be an Activity; playMusic and openPlayerView use it to reach the host
		// screen.
		mainActivity=(Activity)context;
		LayoutInflater.from(context).inflate(R.layout.videopredown_layout, this);
		nameT=(TextView)findViewById(R.id.username);
		titleT=(TextView)findViewById(R.id.videotitle);
		btnSpace=(RelativeLayout)findViewById(R.id.btnSpace);
		delCheck=(CheckBox)findViewById(R.id.delCheck);
		goonBtn=(ImageView)findViewById(R.id.goonBtn);
		waitBtn=(ImageView)findViewById(R.id.waitBtn);
		headIco=(ImageView)findViewById(R.id.headIco);
		preImage=(ImageView)findViewById(R.id.preImage);
		pecText=(TextView)findViewById(R.id.pecText);
		send2pcBtn=(TextView)findViewById(R.id.send2pcBtn);
		downloadPec=(ProgressBar)findViewById(R.id.downloadPec);
		goonBtn.setVisibility(View.INVISIBLE);
		waitBtn.setVisibility(View.INVISIBLE);
		downloadPec.setVisibility(View.INVISIBLE);
		send2pcBtn.setVisibility(View.INVISIBLE);
		goonBtn.setOnClickListener(clickBtn);
		waitBtn.setOnClickListener(clickBtn);
		send2pcBtn.setOnClickListener(clickBtn);
		preImage.setOnClickListener(clickBtn);
		// delCheck keeps its reference from findViewById but is detached from btnSpace until
		// showCheckBox adds it back, so showCheckBox should only be called while the box is
		// detached.
		hideCheckBox();
		// The no-argument Handler binds to the thread running init, normally the UI thread, so
		// message 1 from the pool thread sets the bitmap there.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what==1){
					preImage.setImageBitmap(imageBitmap);
				}
			}
		};
	}
	/**
	 * The first call builds a player for downloadPath + title + ".mp3", prepares it asynchronously
	 * and starts it once prepared. Later calls only resume a paused player. If setup throws, the
	 * player is released and nulled so the next call starts over.
	 */
	public void playMusic(){
		Log.d("LOGCAT", "class name:"+mainActivity.getLocalClassName());
		// The class-name string check limits the stop broadcast to rows hosted in
		// downloadActivity.
		if(mainActivity.getLocalClassName().equals("downloadActivity"))
		{
			((downloadActivity)(mainActivity)).action2All(STOPMUSIC);
		}
		goonBtn.setVisibility(View.INVISIBLE);
		waitBtn.setVisibility(View.VISIBLE);
		if(mPlayer==null){
			try{
				mPlayer=new MediaPlayer();
				String path=streamDownLoadManager.getDownloadPath()+_title+".mp3";
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setDataSource(path);
				mPlayer.prepareAsync();
				mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
					@Override
					public void onPrepared(MediaPlayer mp) {
						mPlayer.start();					
					}
					
				});
				Log.d("LOGCAT", "Start:"+path);
			}catch(Exception e){
				Log.d("LOGCAT", "err:"+e.toString());
				if(mPlayer!=null){
					mPlayer.release();
					mPlayer=null;
				}
			}
		}else if(!mPlayer.isPlaying()){
			Log.d("LOGCAT", "retart");
			mPlayer.start();
		}
	}
	public void pauseMusic(){
		goonBtn.setVisibility(View.VISIBLE);
		waitBtn.setVisibility(View.INVISIBLE);
		if(mPlayer!=null){
			Log.d("LOGCAT", "pause");
			mPlayer.pause();
		}
	}
	/**
	 * Nulling the player makes the next playMusic build a fresh one; the icons are reset only when
	 * a player existed.
	 */
	public void destroyPlayer(){
		if(mPlayer!=null)
		{
			goonBtn.setVisibility(View.VISIBLE);
			waitBtn.setVisibility(View.INVISIBLE);
			mPlayer.release();
			mPlayer=null;
		}
	}
	public void stopDownload(){
		// The visibility of waitBtn is the run state: visible means the download is running.
		// startDownload mirrors this with goonBtn.
		if(waitBtn.getVisibility()==View.VISIBLE){
			goonBtn.setVisibility(View.VISIBLE);
			waitBtn.setVisibility(View.INVISIBLE);
			streamDownLoadManager.downloadStop(Vid);
		}
		
	}
	public void startDownload(){
		if(goonBtn.getVisibility()==View.VISIBLE){
			goonBtn.setVisibility(View.INVISIBLE);
			waitBtn.setVisibility(View.VISIBLE);
			streamDownLoadManager.downloadRestart(Vid);
		}
		
	}
	/**
	 * Any missing required key ("id", "type", "user", "size") throws, and the catch skips the rest
	 * of the setup; fields already assigned keep their values.
	 */
	public void setInfo(JSONObject _info){
		mInfo=_info;
		try{
			Vid=mInfo.getString("id");
			_type=mInfo.getString("type");
			JSONObject uJs=mInfo.getJSONObject("user");
			nameT.setText(uJs.optString("name", ""));
			if(uJs.optString("name", "").equals(""))
			{
				headIco.setVisibility(View.GONE);
			}
			else{
				headIco.setVisibility(View.VISIBLE);
			}
			_title=mInfo.optString("title", "");
			titleT.setText(_title);
			// Integer division turns bytes into kilobytes, e.g. 5,000,000 bytes become 4882 KB.
			_size=(int)(mInfo.getLong("size")/1024);
			pecText.setText(mathFactory.changeSizeFormat(_size));
			send2pcBtn.setVisibility(View.VISIBLE);
			
			// The preview box is 290x189 scaled by appScale; at scale 1.5 the height 283.5
			// truncates to 283 and the width is 435.
			double _h=189*dimens.appScale;
			double _w=290*dimens.appScale;
			final Double _dh=new Double(_h);
			final Double _dw=new Double(_w);
			preImage.getLayoutParams().height=_dh.intValue();
			preImage.getLayoutParams().width=_dw.intValue();
			// Only videos load a thumbnail from the path in "imageName"; music rows use a fixed
			// drawable.
			if(_type.equals("video")){
				imgUrl=mInfo.getString("imageName");
				File file=new File(imgUrl);
				if(file.exists()){
				}
				final int picW=_dw.intValue();
				final int picH=_dh.intValue();
				
				// decode the local preview image off the UI thread
				Runnable bmpR=new Runnable(){
					@Override
					public void run(){
						// imageBitmap is written on the pool thread and read by the handler; a
						// null result sends no message, so the old image stays.
						imageBitmap =imageLoader.returnBitMapLocal(imgUrl,picW,picH);
						if(imageBitmap!=null){
							Message msg=new Message();
							msg.what=1;
							mHandler.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(bmpR);
			}
			else if(_type.equals("music")){
				if(!forDownload)
				{
					goonBtn.setImageDrawable(getResources().getDrawable(R.drawable.down_play));
				}
				preImage.setImageDrawable(getResources().getDrawable(R.drawable.songbg));
			}
		}catch(Exception e){
			
		}
	}
	
	public void showCheckBox(){
		btnSpace.addView(delCheck);
	}
	public void hideCheckBox(){
		btnSpace.removeView(delCheck);
	}
	public void setVid(String _id){
		this.Vid=_id;
	}
	public String getVid(){
		return this.Vid;
	}
	public String getTitle(){
		return this._title;
	}
	public void setType(String type){
		this._type=type;
	}
	public String getType(){
		return this._type;
	}
	public Boolean isChecked(){
		return delCheck.isChecked();
	}
	public void setChecked(Boolean _check){
		delCheck.setChecked(_check);
	}
	/**
	 * _pec is a percentage; with _size 2048 KB and _pec 25 the text reads "25%" followed by the
	 * formatted 512 KB over the formatted 2048 KB.
	 */
	public void setProgress(int _pec){
		downloadPec.setSecondaryProgress(_pec);
		pecText.setText(_pec+"%");
		if(_size==0)
		{
			_size=streamDownLoadManager.queryFileSize(Vid)/1024;
		}
		pecText.setText(_pec+"%  "+mathFactory.changeSizeFormat(_size*_pec/100)+"/"+mathFactory.changeSizeFormat(_size));
	}
	/**
	 * Switches the row to download mode. The manager's loading state picks which control shows
	 * first, and the send button is hidden.
	 */
	public void showProgress(){
		forDownload=true;
		if(_type.equals("music"))
		{
			goonBtn.setImageDrawable(getResources().getDrawable(R.drawable.down_start_w));
		}
		if(streamDownLoadManager.isLoading(Vid))
		{
			waitBtn.setVisibility(View.VISIBLE);
		}
		else
		{
			goonBtn.setVisibility(View.VISIBLE);
		}
		downloadPec.setVisibility(View.VISIBLE);
		send2pcBtn.setVisibility(View.INVISIBLE);
	}
	public void showPlayCtrl(){
		goonBtn.setVisibility(View.VISIBLE);
	}
	private View.OnClickListener clickBtn=new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.preImage:
				if(_type.equals("video")){
					openPlayerView(Vid);
				}
				break;
			case R.id.waitBtn:
				// A visible progress bar means download mode, so music rows in that mode control
				// the download rather than playback.
				if((_type.equals("video"))||(downloadPec.getVisibility()==View.VISIBLE)){
					stopDownload();
				}
				else if(_type.equals("music")){
					pauseMusic();
				}
				break;
			case R.id.goonBtn:
				if((_type.equals("video"))||(downloadPec.getVisibility()==View.VISIBLE)){
					startDownload();
				}
				else if(_type.equals("music")){
					playMusic();
				}
				break;
			case R.id.send2pcBtn:
				// Builds the source path and a DCIM target from the title, adding .mp4 for video
				// or .mp3 for music; any other type gets no extension.
				String newFileName=_title+"_compress";
				String path=streamDownLoadManager.getDownloadPath()+_title;
				String newPath=streamDownLoadManager.getDownloadPath()+newFileName;
				String DCIM=Environment.getExternalStorageDirectory().toString() + "/DCIM/"+_title;
				if(_type.equals("video")){
					path=path+".mp4";
					newPath=newPath+".mp4";
					DCIM=DCIM+".mp4";
				}
				else if(_type.equals("music")){
					path=path+".mp3";
					newPath=newPath+".mp3";
					DCIM=DCIM+".mp3";
				}
				Log.i("url",path);
				File file=new File(newPath);
				if(file.exists())
				{
				}
				if (callback != null) {
					callback.toShare(path, DCIM);
				}
				break;
			default:
				break;
			}		
		}	
	};
	
	/**
	 * The player activity receives the item id under "vid_key" and the title under "name_key".
	 */
	private void openPlayerView(String _vid)
	{
		Intent intent = new Intent(mainActivity.getApplication(), playerActivity.class);
		intent.putExtra("vid_key", _vid);
		intent.putExtra("name_key", _title);
		mainActivity.startActivity(intent);
	}
	/**
	 * Implemented by the host to act on the local file path and the DCIM destination path.
	 */
	public interface VideoShareCallback{
		void toShare(String path, String DCIM);
	}
}
