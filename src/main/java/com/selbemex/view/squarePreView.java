/*
 * Fills one activity-feed row from a squareViewInfo: the constructor inflates square_list_view and
 * finds its views, and setInfo sizes the avatar and preview images by dimens.appScale, writes the
 * texts, then starts two image loads on ThreadPoolUtils. Each worker posts a Message to the
 * Handler built in setInfo, so the bitmap is set on that Handler's thread. A no-argument Handler
 * binds to the Looper of the thread that calls setInfo, so setInfo has to run on a thread with a
 * Looper, normally the UI thread. A per-row sequence number keeps a slow preview load from an
 * earlier setInfo from replacing a newer one when the row is reused. getUid and getVid return the
 * ids stored by the most recent setInfo.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.bean.squareViewInfo;
import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

public class squarePreView extends LinearLayout {
	private Context _context;
	private double _h;
	private double _w;
	private double _uh;
	private double _uw;
	 
	private TextView userNameT;
	private TextView userActionT;
	private TextView videoNameT;
	private TextView videoTimeT;
	private TextView playCountT;
	private TextView infoT;
	private TextView zanCountT;
	private TextView chatCountT;
	
	private ClipCircleImageView userImg;
	private ImageView videoImg;
	private Handler mHandler;
	
	/**
	 * Both arrays are indexed by the one-based codes from squareViewInfo, so type must be 1 to 5
	 * and acttype 1 to 3. Any other value throws ArrayIndexOutOfBoundsException in setInfo.
	 */
	private String[] typeName={"评论了","赞了","分享了","下载了","上传了"};
	private String[] actName={"视频","活动","发布"};
	private String _uid;
	private String _vid;
	
	public squarePreView(Context context) {
		super(context);
		_context = context;
		init(_context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.square_list_view, this);
		 
		userNameT= (TextView)findViewById(R.id.userNameT);
		userActionT= (TextView)findViewById(R.id.userActionT);
		videoNameT= (TextView)findViewById(R.id.videoNameT);
		videoTimeT= (TextView)findViewById(R.id.videoTimeT);
		playCountT= (TextView)findViewById(R.id.playCountT);
		infoT= (TextView)findViewById(R.id.infoT);
		zanCountT= (TextView)findViewById(R.id.zanCountT);
		chatCountT= (TextView)findViewById(R.id.chatCountT);
		
		userImg=(ClipCircleImageView)findViewById(R.id.userImg);
		videoImg=(ImageView) findViewById(R.id.videoImg);

		
	}

	public void setInfo(squareViewInfo viewinfo){
		
		// Sizes are design units times appScale, and intValue truncates them. With appScale 1.5
		// the avatar is 80*1.5 = 120 px and the preview is 232*1.5 = 348 by 151*1.5 = 226.5, so
		// 226 px.
		_uh=dimens.appScale*80;
		_uw=dimens.appScale*80;
		
		userImg.getLayoutParams().height =new Double(_uh).intValue();
		userImg.getLayoutParams().width  =new Double(_uw).intValue();
		
		_h=dimens.appScale*151;
		_w=dimens.appScale*232;
		
		videoImg.getLayoutParams().height =new Double(_h).intValue();
		videoImg.getLayoutParams().width  =new Double(_w).intValue();
		
		// 接收线程的消息，将Bitmap绑定到ImageView中
		mHandler = new Handler() {
			// Preview messages carry their bitmap and are shown only if they belong to the latest
			// load. Avatar messages carry none; the field is read when the message is delivered.
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (msg.arg1 == _videoSeq) {
						imageBitmap = (Bitmap) msg.obj;
						videoImg.setImageBitmap(imageBitmap);
					}
				} else if (msg.what == 2) {
					userImg.setImageBitmap(userImageBitmap);
				}
			}
		};
		
		
		
		// These ids are kept so the getters can report which user and video this row shows.
		_uid=viewinfo.getuid();
		_vid=viewinfo.getvid();
		
		userNameT.setText(viewinfo.getuname());
		
		int _type=viewinfo.gettype();
		int _acttype=viewinfo.getacttype();
		 
		// Joins a verb with a noun. For example, type 2 and acttype 1 give typeName[1]+actName[0],
		// which is "赞了视频".
		String _msg=typeName[_type-1]+actName[_acttype-1];
		
		userActionT.setText(_msg);
		
		videoNameT.setText(viewinfo.gettitle());
		// If reading or setting the play count throws, the exception is dropped and the rest of
		// setInfo still runs.
		try{
		playCountT.setText(viewinfo.getclick());}catch(Exception e){
			
		}
		
		// A time of -1 marks an entry with no duration. INVISIBLE hides the label but keeps its
		// space, so the layout does not shift between rows.
		if(viewinfo.gettime()==-1){
			   
			videoTimeT.setVisibility(View.INVISIBLE);
			
		}else{
		videoTimeT.setVisibility(View.VISIBLE);
		// The time is in seconds and is scaled to milliseconds for ms2HMS. For example, 125
		// becomes 125000.
		videoTimeT.setText(mathFactory.ms2HMS(viewinfo.gettime()*1000));}
		
		zanCountT.setText(viewinfo.getsupportCount());
		chatCountT.setText(viewinfo.getcommentCount());
		
		// Shows how long ago pubDate was, followed by the fixed suffix 发布.
		infoT.setText(mathFactory.DateDistance2now(viewinfo.getpubDate())+"发布");
		 
		setUserImage(viewinfo.getuserImg() );
		
		setVideoImg(viewinfo.getvideoImg());
		
	}
	
	private Bitmap imageBitmap;
	/**
	 * Counts preview loads on this row. The Handler accepts only a message whose arg1 equals the
	 * current value.
	 */
	private int _videoSeq;
	 
	private void setVideoImg(String _url){
		
		String imgUrl=_url;
		// The token is taken on the calling thread before the task is queued. If the row is
		// reused, load 3 is superseded by load 4, so a late message with arg1 3 is ignored.
		final int seq = ++_videoSeq;
		
		// The pixel size is captured now, so the worker decodes to the size that was set in this
		// same setInfo.
		int picW=	new Double(_w).intValue();
		int picH=	new Double(_h).intValue();
		
		// 启动线程去加载网络图片
		try {
			Runnable bmpR = new Runnable() {
				 
				@Override
				public void run() {
					Bitmap bmp = imageLoader.returnBitMap(imgUrl,picW,picH);
					// A null result sends no message, so the preview keeps whatever bitmap it had.
					if (bmp != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = seq;
						msg.obj = bmp;
						mHandler.sendMessage(msg);
					}
				}
			};
			ThreadPoolUtils.execute(bmpR);
		} catch (Exception e) {
		}
		
		
	}
	
	/**
	 * Written by the worker thread and read by the Handler only when the what=2 message is
	 * handled. A later avatar load can overwrite the field before an earlier message is delivered.
	 */
	private Bitmap userImageBitmap;
		
		private void setUserImage(String _url){
			
			String imgUrl=_url;
			
			// 启动线程去加载网络图片
			try {
				Runnable bmpR = new Runnable() {
					 
					@Override
					public void run() {
						// _uh is passed for both width and height. Both come from the same 80
						// scale, so the request is square.
						userImageBitmap = imageLoader.returnBitMap(imgUrl,	new Double(_uh).intValue(), new Double(_uh).intValue());
						if (userImageBitmap != null) {
							Message msg = new Message();
							msg.what = 2;
							mHandler.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(bmpR);
			} catch (Exception e) {
			}
			
			
		}

		public String getUid() {
			return _uid;
		}
		
		
		public String getVid() {
			return _vid;
		}
}
