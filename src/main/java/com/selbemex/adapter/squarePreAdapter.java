/*
 * Builds activity-feed rows in which each entry describes a user action on a video or event,
 * showing the name, action, title, duration, plays, likes, comments, publish age, avatar and
 * thumbnail. getView inflates a new row on every call, stores its views in instance fields and
 * fills them from the item. It then queues two background downloads on ThreadPoolUtils. Each
 * download posts its bitmap to a Handler made for that row, which sets it on that row's image
 * views on the thread that called getView. Because the fields are shared, setUserImage and
 * setVideoImg must run right after the handler and sizes for the same row are set.
 */
package com.selbemex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.bean.squareViewInfo;
import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;
import com.selbemex.view.ClipCircleImageView;

import java.util.List;

public class squarePreAdapter extends BaseAdapter {

    private List<squareViewInfo> mData;
    
    private LayoutInflater mInflater;
    private Context context;
    /**
     * This field and the view fields below hold only the row most recently built; the next getView
     * overwrites them.
     */
    private View preView;
    
    private TextView userNameT;//用户名称
    private TextView userActionT;//用户动作
    private TextView videoNameT;//视频名称
    private TextView videoTimeT;//视频时长
    private TextView playCountT;//播放次数
    private TextView infoT;//视频发布时间
    
    private TextView zanCountT;//视频点赞数
    private TextView chatCountT;//评论数
    private ClipCircleImageView userImg;//用户头像
    private ImageView videoImg;//视频占位图
    
    private String _uid,_vid;
    
    private Handler mHandler;
    
    
    //根据高度固定布局高度
    private double _h,_w;
    private double _uh,_uw;
    //类型
    private String[] typeName={"评论了","赞了","分享了","下载了","上传了"};
    //活动
    private String[] actName={"视频","活动","发布"};
    
    public squarePreAdapter(LayoutInflater inflater, List<squareViewInfo> data){
        this.mInflater = inflater;
        this.mData = data;
        Log.d("LOGCAT","creat");
        
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the squareViewInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup viewGroup) {
        
        // convertview is ignored, so every call inflates a fresh row and no visibility or text
        // needs resetting.
        preView = mInflater.inflate(R.layout.square_list_view, null);
        userNameT = (TextView) preView.findViewById(R.id.userNameT);
        userActionT = (TextView) preView.findViewById(R.id.userActionT);
        videoNameT = (TextView) preView.findViewById(R.id.videoNameT);
        videoTimeT = (TextView) preView.findViewById(R.id.videoTimeT);
        playCountT = (TextView) preView.findViewById(R.id.playCountT);
        infoT = (TextView) preView.findViewById(R.id.infoT);
        zanCountT = (TextView) preView.findViewById(R.id.zanCountT);
        chatCountT = (TextView) preView.findViewById(R.id.chatCountT);
        userImg = (ClipCircleImageView) preView.findViewById(R.id.userImg);
        videoImg = (ImageView) preView.findViewById(R.id.videoImg);
        //重置用户头像大小
        _uh = 80 * dimens.appScale;
        _uw = 80 * dimens.appScale;
        userImg.getLayoutParams().height =new Double(_uh).intValue();
        userImg.getLayoutParams().width = new Double(_uw).intValue();
        _h = 151 * dimens.appScale;
        _w = 232 * dimens.appScale;
        //重置视频图片大小
        videoImg.getLayoutParams().height =new Double(_h).intValue();
        videoImg.getLayoutParams().width = new Double(_w).intValue();
        //创建handle用于改变图片
        final ImageView rowVideoImg = videoImg;
        final ClipCircleImageView rowUserImg = userImg;
        // what 1 sets the thumbnail and what 2 the avatar; other codes are ignored. The
        // no-argument Handler uses the looper of the thread calling getView.
        mHandler=new Handler(){  
            @Override  
            public void handleMessage(Message msg){  
                if(msg.what ==1){  
                    rowVideoImg.setImageBitmap((Bitmap) msg.obj);
                }else if(msg.what ==2){  
                    rowUserImg.setImageBitmap((Bitmap) msg.obj);
                } 
            }  
        };
        //通过listview中执行idx 对应的数据对象设置数据
        squareViewInfo viewinfo = mData.get(position);
        _uid = viewinfo.getuid();
        _vid = viewinfo.getvid();
        userNameT.setText(viewinfo.getuname());
        int _type = viewinfo.gettype();
        int _acttype = viewinfo.getacttype();
        // type runs from 1 to 5 and acttype from 1 to 3. For example, type 2 with acttype 1 gives
        // 赞了视频, "liked" plus "video". Values outside those ranges throw
        // ArrayIndexOutOfBoundsException.
        String _msg = typeName[_type-1]+actName[_acttype-1];
        userActionT.setText(_msg);
        videoNameT.setText(viewinfo.gettitle());
        // Any exception while setting the play count is swallowed, and the view keeps its layout
        // text.
        try {
            playCountT.setText(viewinfo.getclick());
        } catch (Exception e) {
           
        }
        // -1 marks no duration; otherwise seconds become milliseconds, so 90 is passed to ms2HMS
        // as 90000.
        if(viewinfo.gettime() == -1){
            videoTimeT.setVisibility(View.INVISIBLE);
        }else{
            videoTimeT.setText(mathFactory.ms2HMS(viewinfo.gettime()*1000));
        }
        
        zanCountT.setText(viewinfo.getsupportCount());
        chatCountT.setText(viewinfo.getcommentCount());
        infoT.setText(mathFactory.DateDistance2now(viewinfo.getpubDate())+"发布");

        // Both loaders read mHandler and the size fields, so they must follow the handler and size
        // setup above.
        setUserImage(viewinfo.getuserImg());
        
        setVideoImg(viewinfo.getvideoImg());

        return preView;
    }
    private void setVideoImg(String _url) {
        final String imgUrl=_url;
        // The size and handler are copied into finals before queueing, so a later getView cannot
        // change them for this download.
        final int picW=new Double(_w).intValue();
        final int picH=new Double(_h).intValue();
        final Handler rowHandler=mHandler;
        final   Runnable bmpR = new Runnable() {  
            public void run() {
                Bitmap bmp=imageLoader.returnBitMap(imgUrl,picW,picH);  
                // A null bitmap posts nothing, and the row keeps its placeholder.
                if(bmp!=null){  
                    Message msg = new Message();  
                    msg.what = 1;
                    msg.obj = bmp;
                    rowHandler.sendMessage(msg);  
                }  
            }
        };
        // If queueing throws, the error is dropped and no image is loaded.
        try{
            ThreadPoolUtils.execute(bmpR);
        }catch (Exception ex){
        }          
    }
    private void setUserImage(String _url) {
        final String imgUrl=_url;
        final Handler rowHandler=mHandler;
         final   Runnable bmpR = new Runnable() {  
 public void run() {
     // The task reads _uh when it runs rather than when it is queued, and uses it for both sides,
     // which requests a square avatar.
     Bitmap bmp=imageLoader.returnBitMap(imgUrl,new Double(_uh).intValue(),new Double(_uh).intValue());  
     if(bmp!=null){  
         Message msg = new Message();  
         msg.what = 2;
         msg.obj = bmp;
         rowHandler.sendMessage(msg);  
     }  
 }
 };
 try{
ThreadPoolUtils.execute(bmpR);
 }catch (Exception ex){
 }          
 }
}
