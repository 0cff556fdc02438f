/*
 * Shows a full-screen popup listing one of three paged data sets, chosen by a type string: "sp"
 * videos, "fs" participants or "pl" comments. Each set is fetched through UserService on a
 * background thread, and the result comes back as a message to the handler, which updates the
 * views. The constructor inflates the layout, wires dismissal and the comment button, then loads
 * page 1. Handler case 0 builds the adapter on fensis and installs a scroll listener, which
 * requests later pages as case 1 messages tagged with their page number. The fields currentpage,
 * totalpage and finish are shared by these paths so that only one page load runs at a time.
 */
package com.selbemex.Common;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Service.UserService;
import com.selbemex.adapter.CommentAdapter;
import com.selbemex.adapter.FensiadapterAdapter;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.adapter.VideosAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.boosjapp.CustomProgressDialog;
import com.selbemex.boosjapp.LoginActivity;
import com.selbemex.boosjapp.R;
import com.selbemex.boosjapp.partyActivity;
import com.selbemex.boosjapp.personalPage;
import com.selbemex.boosjapp.playerActivity;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;

import java.util.List;

public class WTBWindow extends PopupWindow {
    private Context context;
    /**
     * 1-based number of the page last requested; the scroll listener raises it before a next-page
     * load, and case 1 lowers it again if that load returns null.
     */
    private int currentpage = 1;
    /**
     * Items per page, sent with every request and used to derive totalpage from the total count.
     */
    private int pagesize = 8;
    public ListView datalist;
    /**
     * Records currently shown; adapters are built on this list, and item clicks use their position
     * as an index into it.
     */
    private List<Videoinfo> fensis;
    private List<Videoinfo> addfensis;
    private TextView datanum;
    private TextView titlename;
    private TextView notext;
    private LinearLayout linedata;
    private ImageView closep;
    private CustomProgressDialog pd;
    private BaseAdapter gcdradapterAdapter;
    private VideosLooked totalfs;
    /**
     * Computed in case 0 from the total count; it stays 0 when the count is blank, which stops
     * paging because the scroll listener needs totalpage > 1.
     */
    private int totalpage = 0;
    /**
     * True while no next-page request is outstanding; the scroll listener clears it and case 1
     * sets it back, so page loads never overlap.
     */
    private boolean finish = true;
    private Button btnok;
    private Boolean isload = false;
    /**
     * Selects the data source, title and adapter: "sp", "fs" or "pl"; any other value leaves the
     * title unset and creates no adapter.
     */
    private String type = "";
    private View footer;
    private Itemclick itemclik = new Itemclick();
    private LinearLayout nulldata;
    public Userinfo user;
    /**
     * Result of the last comment post, written on the worker thread and read by handler case 2.
     */
    private Boolean iscomment = false;
    /**
     * Id sent with every request as the item whose videos, participants or comments are listed.
     */
    private String pid = "";
    private View nemu;
    private EditText ping;
    private Button pingbtn;
    private LinearLayout pllin;
    /**
     * The user's head value, set in the constructor and sent with requests; it stays empty when no
     * user is given.
     */
    public String headstr = "";
    /**
     * Forwarded unchanged to the comment, list and like calls; the constructor replaces the
     * default with its argument.
     */
    private int commitType = 1000;

    /**
     * Created with no explicit Looper, so it binds to the thread that constructs the window and
     * all view updates run there; worker threads only send messages. Message codes: 0 is a
     * first-page result, 1 a later page, 2 a comment result and 3 a like result.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 刷新
                    // A null result means the load failed, so the empty view is shown and adapter
                    // setup is skipped; the progress dialog is dismissed first in either case.
                    totalfs = (VideosLooked) msg.obj;
                    pd.dismiss();
                    if (isload) {
                        isload = false;
                    }
                    if (totalfs == null) {
                        nulldata.setVisibility(View.VISIBLE);
                        datalist.setVisibility(View.GONE);
                        return;
                    }
                    if (Stringcommon.isNotblank(totalfs.getTotalCount()))
                    {
                        int allcount=Integer.parseInt(totalfs.getTotalCount());
                        // Ceiling division: 17 items with pagesize 8 gives 17 % 8 = 1 > 0, so 2 +
                        // 1 = 3 pages; 16 items give exactly 2.
                        totalpage = allcount % pagesize > 0 ? (allcount
                                / pagesize + 1) : (allcount / pagesize);
                    }
                    datanum.setText(totalfs.getTotalCount());
                    // fensis is replaced on each case 0, so a reload after a comment starts from a
                    // fresh first page rather than appending.
                    fensis = totalfs.getRecords();
                    if (fensis == null || fensis.size() == 0) {
                        nulldata.setVisibility(View.VISIBLE);
                        datalist.setVisibility(View.GONE);
                    } else {
                        datalist.setVisibility(View.VISIBLE);
                        nulldata.setVisibility(View.GONE);
                    }
                    // VideosAdapter is given the fixed mode string "shoucang"; the other two
                    // adapters get itemclik so that taps on row widgets reach Itemclick.
                    if (type.equals("sp")) {
                        gcdradapterAdapter = new  VideosAdapter(context, fensis,
                                user, "shoucang");
                    } else if (type.equals("fs")) {
                        gcdradapterAdapter = new FensiadapterAdapter(context,
                                fensis, itemclik);
                    } else if (type.equals("pl")) {
                        gcdradapterAdapter = new CommentAdapter(context, fensis,
                                itemclik);
                    }
                    // Adding a footer before setAdapter makes ListView wrap the adapter for
                    // footers, which older Android versions require before the scroll listener can
                    // add the footer later; it is removed at once so it only shows while a page
                    // loads.
                    datalist.addFooterView(footer);
                    datalist.setAdapter(gcdradapterAdapter);
                    datalist.removeFooterView(footer);

                    // Rows for "sp" and "fs" open the player with the record's video id; comment
                    // rows ignore whole-row clicks.
                    datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Videoinfo videoinfo = (Videoinfo) datalist
                                    .getItemAtPosition(position);
                            if (!type.equals("pl")) {
                                Intent intent = new Intent(context,
                                        playerActivity.class);
                                intent.putExtra("vid_key",
                                        videoinfo.getVideoid());
                                context.startActivity(intent);
                            }

                        }

                    });
                    // Each case 0 installs a new listener that replaces the previous one, so
                    // paging always reads the current fields.
                    datalist.setOnScrollListener(new MyOnScrollListener());
                    break;
                case 1:// 下一页
                    // This appends to fensis, so it needs a first-page load with records to have
                    // come before it. A page from before a reset, or a failed load, is dropped.
                    VideosLooked pageResult = (VideosLooked) msg.obj;
                    // msg.arg1 is the page the worker loaded; example: currentpage 3 returns null,
                    // it drops back to 2, and the next scroll to the end asks for page 3 again.
                    if (msg.arg1 != currentpage || pageResult == null) {
                        if (msg.arg1 == currentpage) {
                            currentpage--;
                        }
                        finish = true;
                        if (datalist.getFooterViewsCount() > 0) {
                            datalist.removeFooterView(footer);
                        }
                        break;
                    }
                    // New rows are appended to fensis, the list the adapter received in case 0,
                    // and then the adapter is notified.
                    addfensis = pageResult.getRecords();
                    for (int index = 0; index < addfensis.size(); index++) {
                        Videoinfo v = addfensis.get(index);
                        fensis.add(v);
                    }
                    gcdradapterAdapter.notifyDataSetChanged();
                    finish = true;
                    // The footer is removed only while it is attached, since both this path and
                    // the drop path above may run after the footer was already removed.
                    if (datalist.getFooterViewsCount() > 0) {
                        datalist.removeFooterView(footer);
                    }
                    break;
                case 2:// 评论
                    // iscomment is written on the worker thread before the message is sent, so its
                    // value here matches msg.obj.
                    if (iscomment) {
                        Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT)
                                .show();
                        // Resetting to page 1 makes any page load still in flight arrive with a
                        // different arg1, so case 1 drops it instead of appending to the reloaded
                        // list.
                        currentpage = 1;
                        // The reload sends a case 0 message only on a non-null result, so a failed
                        // reload leaves the current list in place.
                        new Thread() {
                            public void run() {
                                VideosLooked result = UserService.videoComments(
                                        commitType, ""
                                                + currentpage, ""
                                                + pagesize, pid,
                                        headstr)[0];
                                if (result != null) {
                                    android.os.Message msg = new android.os.Message();
                                    msg.what = 0;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            }
                        }.start();
                        ping.setText("");
                        // The host may be either activity; the cast that does not match throws and
                        // is swallowed, so only the matching host's chatFm is refreshed for pid.
                        try {
                            ((partyActivity) context).chatFm.getvid(pid,
                                    false);
                        } catch (Exception e) {

                        }
                        try {
                            ((playerActivity) context).chatFm.getvid(pid,
                                    false);
                        } catch (Exception e) {

                        }

                    } else {
                        Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                // The like result is ignored; the count was already raised locally before the
                // request.
                case 3:
                    break;
            }

        }
    };

    /**
     * Builds the popup and starts the first-page load at once; _user may be null, in which case
     * headstr stays empty and actions that need login send the user to LoginActivity.
     */
    public WTBWindow(Context context, Userinfo _user, String _type,
                     String pid_ac, int _commitType) {
        super(context);
        commitType = _commitType;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.user = _user;
        this.type = _type;
        this.pid = pid_ac;
        if(user!=null){
            headstr= user.getHead();
        }
        nemu = inflater.inflate(R.layout.mydatainfo, null);
        footer = View.inflate(context, R.layout.footmore, null);

        titlename = (TextView) nemu.findViewById(R.id.titlename);
        notext = (TextView) nemu.findViewById(R.id.notext);
        ping = (EditText) nemu.findViewById(R.id.ping);
        pingbtn = (Button) nemu.findViewById(R.id.pingbtn);

        pingbtn.setOnClickListener(btnlis);
        pllin = (LinearLayout) nemu.findViewById(R.id.pllin);
        pd = CustomProgressDialog.createDialog(context);
        pd.setMessage("正在加载...");

        // Only the comment type shows the input row pllin.
        if (_type.equals("sp")) {
            titlename.setText("视频");
        } else if (_type.equals("fs")) {
            titlename.setText("参与者");
        } else if (_type.equals("pl")) {
            titlename.setText("评论");
            pllin.setVisibility(View.VISIBLE);
        }

        datanum = (TextView) nemu.findViewById(R.id.datanum);
        closep = (ImageView) nemu.findViewById(R.id.closep);
        datalist = (ListView) nemu.findViewById(R.id.datalist);
        nulldata = (LinearLayout) nemu.findViewById(R.id.nulldata);
        linedata = (LinearLayout) nemu.findViewById(R.id.alert1_ly);

        closep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Full-screen with a translucent black ARGB backdrop; the popup is focusable so that the
        // EditText can receive keyboard input.
        this.setContentView(nemu);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // A failure to load the entry animation is only logged, and the popup still opens.
        try {
            linedata.setAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.widalphx));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

        // Compares the touch y with the panel's top and bottom in the root's coordinates. Example:
        // with top 200 and bottom 900, lifting at y 150 or pressing at y 950 dismisses the popup.
        // Returning true consumes the gesture on the root.
        nemu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = nemu.findViewById(R.id.alert1_ly).getTop();
                int height2 = nemu.findViewById(R.id.alert1_ly).getBottom();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y > height2) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // Called last, after every view and field it uses has been set.
        requestSubmit();
    }

    /**
     * When the host is partyActivity, its headImg is made visible again before closing; with other
     * hosts the cast throws and is ignored.
     */
    public void dismiss() {
        try {
            ((partyActivity) context).findViewById(R.id.headImg)
                    .setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
        super.dismiss();
    }

    private View.OnClickListener btnlis = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pingbtn:
                    // A missing user or a blank name counts as logged out, and the login screen
                    // opens.
                    if(user==null || Stringcommon.isblank(user.getName())){
                        Toast.makeText(context, "此功能需要登录，您还未登录！",
                                Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    }else{
                        if (Stringcommon.isEmpty(ping.getText() + "")) {
                            Toast.makeText(context, "请输入评论信息",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The comment is posted on a new thread and its boolean result reaches
                            // handler case 2; the keyboard is hidden at once rather than after the
                            // reply.
                            new Thread() {
                                public void run() {
                                    iscomment = UserService.commentVideo(
                                            commitType, pid,
                                            ping.getText() + "", user.getHead());
                                    android.os.Message msg = new android.os.Message();
                                    msg.what = 2;
                                    msg.obj = iscomment;
                                    handler.sendMessage(msg);
                                }
                            }.start();
                            InputMethodManager imm = (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(ping.getWindowToken(), 0); // 强制隐藏键盘
                        }
                    }

            }
        }
    };
    /**
     * Shows the progress dialog, dismissing it first if it is already up, then loads currentpage
     * for the current type on the pool. A case 0 message is always sent, even with a null result,
     * so the dialog is always dismissed.
     */
    public void requestSubmit() {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        pd.show();
        Runnable gedar = new Runnable() {
            @Override
            public void run() {
                if (type.equals("sp")) {
                    totalfs = UserService.videoBypart(pid,
                            "" + currentpage, "" + pagesize);
                } else if (type.equals("fs")) {
                    totalfs = UserService.getjionerByid(
                            "" + currentpage, "" + pagesize,
                            headstr, pid);
                } else if (type.equals("pl")) {
                    totalfs = UserService.videoComments(commitType,
                            "" + currentpage, ""
                                    + pagesize, pid, headstr)[0];
                }
                android.os.Message message = new android.os.Message();
                message.what = 0;
                message.obj = totalfs;
                handler.sendMessage(message);
            }
        };
        ThreadPoolUtils.execute(gedar);
    }
    /**
     * Sends a follow or unfollow request with _code on the pool and returns nothing to the UI; any
     * exception while preparing it, such as a missing user, is swallowed.
     */
    private void getFollowInfo(final String userid,final int _code){
        try{
            final String _head=user.getHead();
            Runnable httpRun=new Runnable() {
                @Override
                public void run() {
                    httpData.getAttentionInfo(_head,userid,_code);
                }
            };
            ThreadPoolUtils.execute(httpRun);
        }catch(Exception e){

        }
    }
    /**
     * Routes taps on widgets inside rows by the widget id in which; position is used directly as
     * an index into fensis.
     */
    public class Itemclick implements ListItemClickHelp {
        @Override
        public void onClick(View item, View widget, int position, int which) {
            switch (which) {
                case R.id.dianline:
                    if(user==null || Stringcommon.isblank(user.getName())){
                        Toast.makeText(context, "您未登录,不能赞此评论",
                                Toast.LENGTH_SHORT).show();
                    }else{
                        // A comment counts as already liked when upstate is "true" or issupport is
                        // set. Otherwise the count is raised locally and issupport is set before
                        // the request, so repeated taps are refused; example: support "4" becomes
                        // "5".
                        final String cid = (fensis.get(position)).getVideoid();
                        if ((fensis.get(position)).getUpstate().trim().equals("true")
                                || (fensis.get(position)).getIssupport()) {
                            Toast.makeText(context, "您已经赞过此条评论了",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d("LOGCAT", "111");
                            int zanc = Integer.parseInt((fensis.get(position))
                                    .getSupport());
                            if (!(fensis.get(position)).getIssupport()) {
                                zanc++;
                                (fensis.get(position)).setIssupport(true);
                                (fensis.get(position)).setSupport(zanc + "");
                                gcdradapterAdapter.notifyDataSetChanged();
                                Log.d("LOGCAT", "333");
                                new Thread() {
                                    public void run() {
                                        Boolean zanp = UserService
                                                .zanpinglun(cid, pid,headstr,commitType+"");
                                        android.os.Message msg = new android.os.Message();
                                        msg.what = 3;
                                        msg.obj = zanp;
                                        handler.sendMessage(msg);
                                    }
                                }.start();
                            }
                            Log.d("LOGCAT", "222");
                        }
                    }

                    break;
                case R.id.videoimage:
                    // Opens the comment author's profile only when that author id is not blank.
                    if(!Stringcommon.isblank((fensis.get(position)).getUser().getId())){
                        Intent intent = new Intent(context,
                                personalPage.class);
                        intent.putExtra("_pid", (fensis.get(position)).getUser().getId());
                        context.startActivity(intent);
                    }
                    break;
                case R.id.linedaren:
                    Intent intent = new Intent(context,
                            personalPage.class);
                    // Participant rows open the profile for the record's own id.
                    intent.putExtra("_pid", (fensis.get(position)).getId());
                    context.startActivity(intent);
                    break;

                case R.id.guanzhul:
                    if(user==null)
                    { // 未登陆
                        Intent itn = new Intent();
                        itn.setClass(context, LoginActivity.class);
                        context.startActivity(itn);
                    }
                    else if((fensis.get(position)).getId().equals(user.getId()))
                    {
                        Toast.makeText(context, "不能关注个人", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Toggles the follow state locally: "0" becomes "1" and sends code 0, "1"
                        // becomes "0" and sends code 1, and "-1" returns with no change. Any other
                        // value keeps code -1 and still refreshes and sends.
                        int code=-1;
                        String at = (fensis.get(position)).getUpstate();
                        if (at.equals("0")) {
                            (fensis.get(position)).setUpstate("1");
                            code=0;

                        } else if (at.equals("1")) {
                            (fensis.get(position)).setUpstate("0");
                            code=1;

                        } else if (at.equals("-1")) {
                            return;
                        }
                        gcdradapterAdapter.notifyDataSetChanged();
                        getFollowInfo((fensis.get(position)).getId(), code);
                    }
                    break;

            }

        }
    }

    /**
     * 下拉加载更多
     *
     */
    private final class MyOnScrollListener implements
            android.widget.AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        /**
         * Loads the next page when the list is scrolled to its end. Example: first visible 3 plus
         * 5 visible equals 8 total items, with currentpage 1 and totalpage 3, so page 2 is
         * requested.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            int totalCount = firstVisibleItem + visibleItemCount;
            int temppage = currentpage + 1;
            if (totalCount == totalItemCount && (temppage) <= totalpage
                    && finish && totalpage > 1) {
                finish = false;
                currentpage++;

                datalist.addFooterView(footer);
                // This copy travels with the message as arg1, so case 1 can tell whether
                // currentpage moved on while the request ran.
                final int loadpage = currentpage;
                new Thread() {
                    public void run() {
                        VideosLooked result = null;
                        if (type.equals("sp")) {
                            result = UserService.videoBypart(pid,
                                    "" + loadpage, "" + pagesize);
                        } else if (type.equals("fs")) {
                            result = UserService.getjionerByid(
                                    "" + loadpage, "" + pagesize,
                                    headstr, pid);
                        } else if (type.equals("pl")) {
                            result = UserService.videoComments(commitType,
                                    "" + loadpage, ""
                                            + pagesize, pid, headstr)[0];
                        }
                        android.os.Message msg = new android.os.Message();
                        msg.what = 1;
                        msg.arg1 = loadpage;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    };
                }.start();
            }

        }

    }
}
