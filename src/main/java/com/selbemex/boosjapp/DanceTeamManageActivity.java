/*
 * Shows a team's dance videos as a paged list and lets the user delete them. onCreate reads the
 * current user and the team id, then init wires the views and requests the first page. Every
 * DanceService call runs on a ThreadPoolUtils worker, stores its result in a field and posts a
 * Message. The handler applies each result on the main thread by what code: 0 for a first page, 1
 * for an appended page, 2 for a reload and 3 for a delete result. Paging depends on the shared
 * currentpage, totalpage and finish fields, and cases 1 and 3 use the videos list and adapter that
 * case 0 creates.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.DanceService;
import com.selbemex.adapter.DanceTeamessageAdapter;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.MylistView;

import java.util.List;
import java.util.Map;

/**
 * 此类管理舞蹈团队 视频
 *
 */
public class DanceTeamManageActivity extends BaseSwipebackActivity {


    private ImageButton backBtn;
    private TextView videnum;
    private MylistView myvideolist;
    private LinearLayout nulldata;
    private List<Videoinfo> videos;// 视频列表
	private VideosLooked videosLooked;
    private DanceTeamessageAdapter videoadapter;

    private List<String> listids;
    private List<Videoinfo> addvideos;
    private VideosLooked addvideosLooked;

    /**
     * Page number sent to the service. It is reset to 1 on refresh and reload, advanced by the
     * scroll listener, and rolled back when an appended page comes back empty.
     */
    private int currentpage=1;//默认当前页
    private int pagesize=10;//每页条数
    /**
     * Stays 0 until a response with a total count arrives, which keeps the scroll listener from
     * paging.
     */
    private int totalpage=0;//总页数
    /**
     * Cleared when a next-page request starts and set again in the handler's case 1, so only one
     * append request is pending at a time.
     */
    private boolean finish=true;//滚动加载控制
    /**
     * True only while a pull-to-refresh request is pending, so case 0 knows to close the list's
     * refresh indicator.
     */
    private Boolean isload=false;
    private CustomProgressDialog pd;//加载
    private View footer;
    private Context context;
    private Itemclick itemclik=new Itemclick();
    /**
     * Position recorded when a row's delete icon is tapped; it is read when the popup's OK button
     * is pressed.
     */
    private int deletepo=0;//删除参数
    private AlertDialog alertDialog;
    private SelectWindow seleteshiwindow;//删除弹出框
    private Userinfo user;//用户
    /**
     * Read from the "teamId" intent extra and passed with every list request.
     */
    private String tid="";//团队ID

    /**
     * Taken from the logged-in user's getHead() when a user exists, otherwise left empty; it is
     * sent with every list and delete request.
     */
    private String headstr="";
    /**
     * Written by the delete worker thread and read by the handler's case 3 after the message
     * arrives.
     */
    private Boolean isdelete=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dancemessage);
        // The current user comes from the application object; with no user, headstr stays empty.
        Commdata data=(Commdata)getApplication();
        user=data.getUser_2();
        if(user!=null){
            headstr=user.getHead();
        }
        tid=getIntent().getStringExtra("teamId");
        context=this;
        init();


    }

    private void init()
    {
        backBtn=(ImageButton) findViewById(R.id.backBtn);
        videnum=(TextView) findViewById(R.id.videnum);
        myvideolist=(MylistView) findViewById(R.id.myvideolist);
        nulldata=(LinearLayout) findViewById(R.id.nulldata);

        backBtn.setOnClickListener(clickBtn);
        footer=View.inflate(this, R.layout.footmore, null);
        // The progress dialog must exist before rquestsubmit, because rquestsubmit shows it.
        pd = CustomProgressDialog.createDialog(context);
        pd.setMessage("正在加载...");
        // The first load starts before the delete popup is built; the popup is only used once a
        // row is tapped, which can happen only after the response fills the list.
        rquestsubmit();
        seleteshiwindow = new SelectWindow(this, itemsOnClick);
        seleteshiwindow.settishitext("确定删除该舞蹈视频吗？");


    }



    /*删除舞蹈视频*/
    public void deletemeber(final Videoinfo video)
    {
        // The service call runs on a pool thread. The video itself travels in the message so that
        // case 3 can remove that exact object from the list.
        Runnable rqdelete =new Runnable() {
            @Override
            public void run() {
                isdelete= DanceService.delelookedvideo(video.getId(), headstr);
                Message message=new Message();
                message.what=3;
                message.obj=video;
                handler.sendMessage(message);

            }
        };
        ThreadPoolUtils.execute(rqdelete);
    }



    public void rquestsubmit()
    {
        // The guard avoids calling show again when a reload starts while the dialog is already
        // visible.
        if (!pd.isShowing()) {
            pd.show();
        }
        Runnable rq=new Runnable() {
            @Override
            public void run() {
                // Uses whatever currentpage holds; callers set it to 1 first for a fresh load.
                videosLooked= DanceService.dancevideolist(""+currentpage,""+pagesize,headstr,tid);
                Message message=new Message();
                message.what=0;
                message.obj=videosLooked;
                handler.sendMessage(message);

            }
        };
        ThreadPoolUtils.execute(rq);

    }

    /***
     * 上拉下拉视频的更新
     */
    private Handler handler = new Handler() {
        // Runs on the main thread and dispatches by msg.what: 0 replaces the list with a first
        // page, 1 appends a further page, 2 reloads from page 1, and 3 applies a delete result.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// videos初始化
                    videosLooked=(VideosLooked)msg.obj;

                    // Pull-to-refresh also delivers here, so its indicator is closed before the
                    // data is applied.
                    if(isload)
                    {
                        myvideolist.onRefreshFinished();
                        isload=false;

                    }
                    pd.dismiss();

                    // A null response shows the empty view and a zero count and leaves the
                    // existing adapter and listeners as they were.
                    if(videosLooked ==null)
                    {
                        nulldata.setVisibility(View.VISIBLE);
                        videnum.setText("0");
                        break;
                    }
                    if(Stringcommon.isNotblank(videosLooked.getTotalCount()))
                    {
                        int allcount=Integer.parseInt(videosLooked.getTotalCount());
                        // Rounds up: a total of 25 with pagesize 10 gives 25/10+1 = 3 pages, while
                        // 20 gives exactly 2.
                        totalpage=allcount%pagesize>0?allcount/pagesize+1:allcount/pagesize;

                    }
                    videnum.setText(videosLooked.getTotalCount());
                    videos=videosLooked.getRecords();
                    if(videos==null||videos.size()==0)
                    {
                        nulldata.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        nulldata.setVisibility(View.GONE);

                    }
                    // A new adapter is built on every first-page load, so a refresh discards any
                    // pages appended before it.
                    videoadapter = new DanceTeamessageAdapter(context, videos, user, "delete",itemclik);
                    // Adding the footer before setAdapter and removing it right after makes the
                    // list wrap the adapter with footer support, which the later addFooterView
                    // calls during paging rely on in older Android versions.
                    myvideolist.addFooterView(footer);
                    myvideolist.setAdapter(videoadapter);
                    myvideolist.removeFooterView(footer);
                    // The refresh listener fetches page 1 into addvideosLooked and reports with
                    // what 0, so a refresh follows the same path as the first load.
                    myvideolist.setOnRefreshListener( new MylistView.OnRefreshListener() {
                        @Override
                        public void toRefresh() {
                            currentpage=1;
                            isload=true;
                            Runnable ru =new Runnable() {
                                @Override
                                public void run() {
                                    addvideosLooked= DanceService.dancevideolist(""+currentpage,""+pagesize,headstr,tid);
                                    Message message=new Message();
                                    message.what=0;
                                    message.obj=addvideosLooked;
                                    handler.sendMessage(message);

                                }
                            };

                            ThreadPoolUtils.execute(ru);
                        }
                    });
                    // 添加滚动监听器
                    myvideolist.setOnScrollListener(new MyOnScrollListener());

                    break;

                case 1://追加数据
                    // Reads the field the scroll worker wrote. A null response or null records
                    // undo the page increment, so the same page is requested again on the next
                    // scroll to the bottom.
                    addvideos =addvideosLooked==null?null:addvideosLooked.getRecords();
                    if(addvideos==null)
                    {
                        currentpage=currentpage-1;
                        finish=true;
                        if (myvideolist.getFooterViewsCount() > 0) {
                            myvideolist.removeFooterView(footer);
                        }
                        break;
                    }
                    // New records go onto the videos list that was passed to the adapter in case
                    // 0, and then the adapter is notified.
                    for (int i = 0; i < addvideos.size(); i++) {
                        Videoinfo v=addvideos.get(i);
                        videos.add(v);
                    }
                    videoadapter.notifyDataSetChanged();
                    // Re-opens paging and hides the footer that the scroll listener added.
                    finish=true;
                    if (myvideolist.getFooterViewsCount() > 0) {
                        myvideolist.removeFooterView(footer);
                    }
                    break;

                case 2://删除后重新加载
                    // Starts over at page 1 with the progress dialog shown.
                    currentpage=1;
                    rquestsubmit();

                    break;
                case 3://删除视频结果
                    // Reads the isdelete field written by the worker thread; the message object
                    // carries the video that was sent for deletion.
                    if(!isdelete)
                    {
                        Toast.makeText(context,"抱歉，操作失败",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The deleted video is removed locally instead of reloading the page.
                    videos.remove(msg.obj);

                    try {
                        // Decrements the shown count, so "12" becomes "11"; text that is not a
                        // number is caught and the count is left as it is.
                        videnum.setText(""+(Integer.parseInt(videnum.getText().toString().trim())-1));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    videoadapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Receives row clicks from the adapter, with the id of the tapped widget in which.
     */
    private class Itemclick implements ListItemClickHelp
    {
        @Override
        public void onClick(View item, View widget, int position, int which) {

           switch (which)
           {
               // Tapping videoimage or cenre opens playerActivity the same way, passing the row's
               // video id under vid_key.
               case R.id.videoimage:
                   Intent intent=new Intent(getApplication(),playerActivity.class);
                   intent.putExtra("vid_key",videos.get(position).getVideoid());
                   startActivity(intent);
                   break;
               case R.id.cenre:
                   Intent intent2=new Intent(getApplication(),playerActivity.class);
                   intent2.putExtra("vid_key",videos.get(position).getVideoid());
                   startActivity(intent2);
                   break;
               // Remembers the row and shows the confirm popup centred over the dancem view;
               // deletion starts only from the popup's OK button.
               case R.id.deleteimage:
                   deletepo=position;
                   seleteshiwindow.showAtLocation((View) findViewById(R.id.dancem), Gravity.CENTER, 0, 0);

                   break;

           }

        }
    }

    /***
     * 滚动监听
     */
    private final class MyOnScrollListener implements AbsListView.OnScrollListener {


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Keeps the list's firstItemIndex in step with scrolling.
            myvideolist.firstItemIndex = firstVisibleItem;
            int totalCount = firstVisibleItem + visibleItemCount;
            // Example: with totalpage 3 and currentpage 1, reaching the last row asks for page 2.
            // At currentpage 3, nextPage is 4 and nothing loads. finish must also be true and
            // totalpage above 1.
            int nextPage = currentpage + 1;
            // 当滚动到最后一行且最后一行可见的时候

            if (totalCount == totalItemCount
                    && nextPage <= totalpage
                    && finish && totalpage > 1) {

                // The gate and page number change before the request, so scroll callbacks that
                // follow don't start a second load.
                finish = false;
                currentpage = currentpage + 1;
                // 加载更多功能的代码
                myvideolist.addFooterView(footer);
                // Although it is built as a Thread, it is only handed to the pool as a Runnable;
                // its result lands in addvideosLooked and is handled in case 1.
                Runnable rq=new Thread() {
                    @Override
                    public void run() {
                        addvideosLooked=DanceService.dancevideolist(""+currentpage,""+pagesize,headstr,tid);
                        Message message=new Message();
                        message.what=1;
                        message.obj=addvideosLooked;
                        handler.sendMessage(message);
                    }
                };
                ThreadPoolUtils.execute(rq);
            }
        }

    }


    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                // OK closes the popup and deletes the video at the remembered position.
                case R.id.sbtnok:
                    if(seleteshiwindow.isShowing()){
                        seleteshiwindow.dismiss();
                    }

                    deletemeber(videos.get(deletepo));
                    break;
                case R.id.sbtncell:
                    if(seleteshiwindow.isShowing()){
                        seleteshiwindow.dismiss();
                    }
                    break;
            }
        }
    };
    private void showalert(String msg)
    {
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    private void hidealert()
    {
        alertDialog.hide();
    }
    DialogInterface.OnClickListener alertListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which)
            {
                case AlertDialog.BUTTON_NEGATIVE:
                    hidealert();
                    break;
                case AlertDialog.BUTTON_POSITIVE:
                    Map<Integer, Boolean> map = videoadapter.getCheckMap();
                    int count=videoadapter.getCount();
                    for(int i=0;i<(count);i++)
                    {
                        int position=i-(count-videoadapter.getCount());
                        if (map.get(i)!=null&&map.get(i)) {
                            Videoinfo item = (Videoinfo) videoadapter.getItem(position);
                            videoadapter.getCheckMap().remove(i);
                            videoadapter.remove(position);

                        }

                    }
                    videoadapter.configCheckMap(false);
                    videoadapter.notifyDataSetChanged();
                    videosLooked=null;
                    myvideolist.setAdapter(null);
                    Runnable rq=new Runnable() {
                        @Override
                        public void run() {
                            Boolean isd= true;
                            if(isd)
                            {
                                Message message=new Message();
                                message.what=2;
                                message.obj=isd;
                                handler.sendMessage(message);

                            }

                        }
                    };

                    ThreadPoolUtils.execute(rq);
                    break;
            }
        }
    };

    /**
     * This listener is attached only to the back button, and a click closes the activity.
     */
    private View.OnClickListener clickBtn=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.backBtn:
                    finish();
                    break;
            }


        }
    };
}
