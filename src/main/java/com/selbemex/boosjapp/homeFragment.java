/*
 * Builds the home screen from a section list that the host activity pushes in, and handles
 * pull-to-refresh, paging on scroll and item taps. The host must implement updataInfoListener,
 * because onAttach casts it and later calls go through mCallback. getListInfo turns each
 * non-slider section into a card whose grid is filled by givedatachage. If the last section has
 * action "1", its grid and list become the paging target. shangladata then fetches further pages
 * on a pool thread, and the handler appends them on its looper thread. The finish flag allows one
 * page request at a time, and compelet clears it and ends the refresh animation.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.HttpUtil;
import com.selbemex.Common.Stringcommon;
import com.selbemex.adapter.GridBySearchAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.scroll_grid.PullToRefreshBase;
import com.selbemex.scroll_grid.PullToRefreshScrollView;
import com.selbemex.values.dimens;
import com.selbemex.view.MyGridView;
import com.selbemex.view.livebtn;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class homeFragment extends Fragment {
    /**
     * Last page requested for the paging grid. The home sections count as page 1. It is raised
     * before each request and lowered again if the response cannot be parsed.
     */
    private int currentpage=1;
    /**
     * Taken from body.page.totalPage of the last paging response, or 1 when that is missing.
     * refershPage resets it to 2.
     */
    private int totalpage=2;
    /**
     * Set once onCreateView has run; compelet touches scrollView only after that.
     */
    private Boolean oncreated=false;
    private Boolean hasUser=false;
    /**
     * Replaced by a fresh list on every givedatachage call, so a list returned earlier is not
     * changed by a later parse.
     */
    private List listdata = new ArrayList();
    private Userinfo user;//用户信息
    private  Context context;
    private GridBySearchAdapter adapterday;
    /**
     * Contract the host activity must fulfil; onAttach rejects any activity that does not
     * implement it.
     */
    public interface updataInfoListener{
        public void homePageAdded();
        public void goGetPicInfo();
        public void openLevel2 (String _nav);
        public void openPartyList ();
        public void openVideo (String _id);
        public void openConference (String _id);
        public void openPersonal (String _id);
        public void openguanzhu ();
    }
    private View thisview;
    private Activity mainActivity;
    private updataInfoListener mCallback;
    private PullToRefreshScrollView scrollView;
    private LinearLayout dataline;
    private ImageView channel_fl;//视频分类
    private ImageView channel_hd;//活动
    private ImageView channel_wq;//群舞
    private ImageView channel_dr;//达人
    private ImageView channel_ds;//导师

    private ImageView goodself;//爱自己的理由

    private LinearLayout footline;
    private MyGridView grid;
    /**
     * Section array last passed to getListInfo. The pull-from-start refresh does nothing while it
     * is null.
     */
    private JSONArray infoObj;
    private int pagesize=6;//换一换每次加载的条数
    /**
     * Sent as box_id by both the paging request and the exchange request.
     */
    private String box_id="4";
    /**
     * Page number sent by the exchange request. It rises only after a successful response and goes
     * back to 2 on refresh.
     */
    private int chageindex=2;//换一换加载的页面索引自增
    /**
     * True while no paging request is in flight.
     */
    private boolean finish=true;
    /**
     * Backing list of the paging grid: the last section's list, which then grows by one page per
     * response.
     */
    private List<Videoinfo> morevideos=new ArrayList<Videoinfo>();
    /**
     * Filled from a section with is_exchange "false" and action "1". cid keeps its default until
     * such a section appears.
     */
    private String waycanshu="";
    private  String cid="1362";
    private String changetoway="";
    private String jsondata="";
    /**
     * Milliseconds after which updataPic ends the refresh animation.
     */
    private  final  int TIME_OUT=5000;
    /**
     * Bound to the looper of the thread that constructs the fragment. Message 0 carries a paging
     * response body as msg.obj.
     */
    private Handler handler =new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loading footer is hidden as soon as any response arrives.
                    footline.setVisibility(View.GONE);
                    String jsondata=(String)msg.obj;
                    // Parsing, and the rest of this case, runs only for a non-blank body.
                    if (!Stringcommon.isblank(jsondata)) {
                        try {
                            JSONObject js= new JSONObject(new String(jsondata));
                            JSONObject json= js.getJSONObject("body");
                            try{
                                Log.i("page",""+currentpage);
                                JSONObject jpage=json.getJSONObject("page");
                                // For example, totalPage "3" with currentpage 3 makes the check
                                // below treat this as the last page.
                                totalpage=Integer.parseInt(jpage.optString("totalPage","0"));
                            }catch(Exception e){
                                // A missing page object or a non-numeric value gives 1, so
                                // currentpage >= totalpage holds and this page counts as the last.
                                totalpage=1;
                                e.printStackTrace();
                            }
                            // Null when "results" cannot be read; the loop guard below then adds
                            // nothing.
                            List<Videoinfo> videos=givedatachage(json);
                            List<Videoinfo> addvideos = videos;
                            //当返回的数据为空或长度为0时，说明没有更多数据，隐藏加载提示
                            if(addvideos==null||addvideos.size()==0){
                                footline.setVisibility(View.GONE);
                            }
                            for (int j = 0; addvideos!=null && j < addvideos.size(); j++) {
                                Videoinfo v = addvideos.get(j);
                                morevideos.add(v);
                            }
                            if(currentpage>=totalpage){
                                footline.setVisibility(View.GONE);
                                // Extends the grid by 150*realscaleH, the same amount as the
                                // footer's bottom margin. For example, realscaleH 1.5 adds 225
                                // pixels.
                                grid.getLayoutParams().height=grid.getHeight()+(new Double(150*dimens.realscaleH)).intValue();
                            }
                            // A new adapter over the whole accumulated list, not only the new
                            // page.
                            GridBySearchAdapter adapter=new GridBySearchAdapter(context,morevideos,"sall");
                            grid.setAdapter(adapter);
                            scrollView.loadingComponent();
                            // Each page holds 10 items (size=10 in the URL). For page 3 this
                            // selects position 20, the first item of the new page.
                            grid.setSelection((currentpage-1)*10);
                            compelet();
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                                // Rolling the page back means the next scroll asks for the same
                                // page again; compelet lets that request go out.
                                currentpage--;
                                scrollView.loadingComponent();
                                compelet();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity=this.getActivity();
        context=mainActivity;
        thisview=inflater.inflate(R.layout.home, container,false);
        scrollView = (PullToRefreshScrollView) thisview.findViewById(R.id.pull_refresh_scrollview);

        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Only a pull from the start acts. The mode is compared by its enum name.
                if (scrollView.mCurrentMode.name().equalsIgnoreCase("PULL_FROM_START")) {
                    if(infoObj!=null){
                        Log.i("refershPage","上拉刷新");
                        footline.setVisibility(View.GONE);
                        // The cards are removed here; addconent_list rebuilds them when
                        // getListInfo is next called.
                        dataline.removeAllViews();
                        refershPage();
                    }
                }
            }
        });

        scrollView.setScrollChangedListener(new PullToRefreshScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(){
                Log.i("refershPage","下拉加载数据");
                // Called on every scroll change. The guards in shangladata keep this to at most
                // one request in flight.
                shangladata();
            }

        });
        dataline=  (LinearLayout)thisview.findViewById(R.id.dataline);

        channel_fl= (ImageView)       thisview.findViewById(R.id.channel_fl);
        channel_hd= (ImageView)       thisview.findViewById(R.id.channel_hd);
        channel_wq= (ImageView)       thisview.findViewById(R.id.channel_wq);
        channel_dr= (ImageView)       thisview.findViewById(R.id.channel_dr);
        channel_ds= (ImageView)       thisview.findViewById(R.id.channel_ds);
        goodself=  (ImageView)       thisview.findViewById(R.id.goodself);


        footline=(LinearLayout)thisview.findViewById(R.id.footline);
        //设置自适应间距
        LinearLayout.LayoutParams lmaing=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin scales with realscaleH and matches the extra grid height added on the
        // last page.
        lmaing.setMargins(5,5,5,(new Double(dimens.realscaleH*150)).intValue());
        footline.setLayoutParams(lmaing);
        //为每个页面设置监听
        goodself.setOnClickListener(changePage);
        channel_ds.setOnClickListener(changePage);
        channel_dr.setOnClickListener(changePage);
        channel_wq.setOnClickListener(changePage);
        channel_fl.setOnClickListener(changePage);
        channel_hd.setOnClickListener(changePage);


        int curWidth = dimens.curWidth;
        // For example, appScale 2 gives a slide height of 600, or 960 when hasUser is true.
        double _h = 300 * dimens.appScale;
        if(hasUser) _h += 180*dimens.appScale;
        Double _dh = new Double(_h);

        View _slidePic = thisview.findViewById(R.id.topPicSlide);
         _slidePic.getLayoutParams().height= _dh.intValue();

        oncreated=true;
        return thisview;
    }
    @Override
    public void onResume (){
        super.onResume();
        Commdata app = ((Commdata)mainActivity.getApplication());
        // Re-read on every resume. openPlayer signs site URLs with this user in its default
        // branch.
        this.user=app.getUser_2 ();//是否有用户
    }
    /**
     * Asks the host to reload the slide pictures, then ends the refresh animation after TIME_OUT
     * whether or not the pictures have arrived.
     */
    private void updataPic (){
        mCallback.goGetPicInfo();
        Handler timeOutHandler = new Handler();
        Runnable compeletRunnable = new Runnable() {
            @Override
            public void run() {
                compelet();
            }
        };
        timeOutHandler.postDelayed(compeletRunnable,TIME_OUT);
    }


    /**
     * Entry point for the host: stores the section array and rebuilds every card from it.
     */
    public void getListInfo (JSONArray _infoList){

        this.infoObj= _infoList;
        addconent_list();

    }




    //首页导航
    private void addconent_list(){
        // An exception stops the loop; cards already added stay on screen.
        try {
            dataline.removeAllViews() ;
            for(int j = 0;j<infoObj.length();j++){
                final JSONObject jitem = infoObj.getJSONObject(j);
                // Items whose is_slider is "true" produce no card.
                if(!jitem.optString("is_slider","").trim().equals("true")) {
                    View vv = View.inflate(context,R.layout.maindata , null);
                    ImageView ico = (ImageView)vv.findViewById(R.id.ico_home);
                    TextView typename = (TextView)vv.findViewById(R.id.typename);
                    TextView chagetext = (TextView)vv.findViewById(R.id.chagetext);
                    ImageView chageico = (ImageView)vv.findViewById(R.id.chageico);
                    LinearLayout chagetochage = (LinearLayout) vv.findViewById(R.id.updataBtn);
                    final MyGridView gridview = (MyGridView) vv.findViewById(R.id.daylist);
                    typename.setText(jitem.optString("title"));
                    final String action=jitem.optString("action","").trim(); //展现形式
                    final String way=jitem.optString("way","").trim();       //请求接口
                    // "true" shows the exchange button, "false" shows "more", and any other value
                    // leaves the layout's default label.
                    final String gotype=jitem.optString("is_exchange","").trim(); //换一换还是更多
                    if(gotype.equals("true")){
                        chageico.setVisibility(View.VISIBLE);
                        chagetext.setText("换一换");
                        // This is a single field, so each 换一换 button sets it to its own way
                        // before requesting.
                        changetoway=way;
                    }else if(gotype.equals("false")){
                        chageico.setVisibility(View.GONE);
                        chagetext.setText("更多");
                        // Later sections overwrite waycanshu and cid, so the last such section
                        // decides what paging requests.
                        if(action.equals("1")){//点击进入详情页面的应有含更多的分类
                            waycanshu= way;
                            cid= jitem.optString("cid","").trim();
                            chagetext.setText("");
                        }

                    }

                    // Every card gets the same icon.
                    ico.setImageResource(R.drawable.ico_home_jingx);

                    // Null if the section has no readable "results"; the adapter and click
                    // listener then receive null.
                    final List<Videoinfo> datas= givedatachage(jitem);
                    GridBySearchAdapter datadapt;

                    // Action "4" uses the "guanzhu" cell style; every other action uses "stype".
                    if(action.equals("4")){
                        datadapt=new GridBySearchAdapter(context,datas,"guanzhu");
                    }else{
                        datadapt=new GridBySearchAdapter(context,datas,"stype");
                    }
                    // Action "0" blanks the button, even after the label set above.
                    if(action.equals("0")) {
                        chageico.setVisibility(View.GONE);
                        chagetext.setText("");
                    }
                    gridview.setAdapter(datadapt);
                    // The listener holds the same list as the adapter, so tap positions map onto
                    // it.
                    gridview.setOnItemClickListener(new ItemClickListener(datas));
                    chagetochage.setOnClickListener(new View.OnClickListener() {
                                @Override
                        public void onClick(View v) {
                        // "true" reloads this grid in place. For "false", action "2" opens
                        // MoreVideoActivity with cid defaulting to "1362", actions "3" and "4" go
                        // to the host, and "0" and "1" do nothing.
                        if(gotype.equals("true")){
                            changetoway=way;
                            chagetochage(gridview);
                        }else if(gotype.equals("false")){
                            //跳转到详情页面
                            if(action.equals("0")){

                            }else if(action.equals("1")){
                            }else if(action.equals("2")){
                                Intent intent=new Intent(context, MoreVideoActivity.class);
                                intent.putExtra("title",jitem.optString("title"));
                                intent.putExtra("way",way);
                                intent.putExtra("cid",jitem.optString("cid","1362").trim());
                                intent.putExtra("type","home");//判断是初始化改页面还是叠加添加数据
                                startActivity(intent);
                            }else if(action.equals("3")){
                                mCallback.openPartyList();
                            }else if(action.equals("4")){
                                mCallback.openguanzhu();
                            }
                        }else if(Stringcommon.isblank(gotype)){
                        }
                        }
                    });

                    // Only the last array entry, and only with action "1", becomes the paging
                    // target. Otherwise grid and morevideos keep their earlier values, and grid
                    // stays null on the first build.
                    if(j==(infoObj.length()-1)&&action.equals("1")){//最后一项的数据重新赋值，当下拉就行数据的加载
                        morevideos=datas;
                        grid=gridview;
                    }
                    dataline.addView(vv);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    //换页加载逻辑
    private void shangladata(){
        // Does nothing before the view exists or before any section has been chosen for paging.
        if(scrollView==null||grid==null){
            return;
        }
        // Stop once every page reported by the last response has been fetched. Home shows page 1
        // and totalpage starts at 2, so before any response only page 2 can be requested.
        int nextPage=currentpage+1;
        if(nextPage>totalpage){
            return;
        }
        // finish is false while a request is in flight, so repeated scroll events are ignored.
        if(finish&&totalpage>=1){
            finish=false;
            footline.setVisibility(View.VISIBLE);
            currentpage++;
            // Uses the paging section's way and cid with 10 items per page. deviceInfo.myToken is
            // appended as is.
            final String url= httpData.rootUrl+"/layout/main_page/exchange?box_id="+ box_id+"&page="+currentpage+"&size=10"+"&way="+ waycanshu+"&cid="+cid+"&version=2.1"+deviceInfo.myToken;
            Runnable rq = new Runnable() {
                @Override
                public void run() {
                    // jsondata is written on a pool thread and read by the handler on the thread
                    // that created it. The handler reads message.obj, not the field.
                    jsondata = HttpUtil.sendGet(url,"");
                    Message message = new Message();
                    message.what = 0;
                    message.obj = jsondata;
                    handler.sendMessage(message);
                }
            };
            // The blocking HTTP call runs on the pool; the result reaches the UI only through the
            // handler.
            ThreadPoolUtils.execute(rq);

        }
    }
    /**
     * Maps each "results" entry to a Videoinfo: id from detail.id, link, up_time from detail, then
     * type, thumb, title and subtitle. Without detail the id stays unset, and the up_time step
     * throws, is caught and logged, so the item is still added. Any other exception, such as
     * missing "results" or a detail without "id", makes the whole call return null.
     */
    private List givedatachage(JSONObject json) {
        try {
            listdata=new ArrayList();
            JSONArray jvs=json.getJSONArray("results");
            for(int i=0;i<jvs.length();i++)
            {
                Videoinfo v=new Videoinfo();
                JSONObject jv=jvs.getJSONObject(i);
                JSONObject jd=jv.optJSONObject("detail");
                if(jd!=null){ v.setVideoid(jd.getString("id"));}
                v.setAddresspath(jv.optString("link",""));
                try{
                    v.setVideotime(Stringcommon.cuototime(jv.optJSONObject("detail").optString("up_time")));
                }catch (Exception e){
                    e.printStackTrace();
                }
                v.setUpstate(jv.optString("type"));
                v.setVideoImgurl(jv.optString("thumb"));
                v.setVideoName(jv.optString("title") );
                v.setTitle(jv.optString("subtitle",""));
                listdata.add(v);
            }
            return listdata;

        } catch (Exception e){
            e.printStackTrace();
            return  null ;
        }
    }
    /**
     * Replaces any earlier button in liveBtnSpace with one built from the name and index. A tap
     * anywhere in the space asks the host to open "livePage".
     */
    public  void creatLiveBtn (String _name, int _index){

        LinearLayout.LayoutParams lpT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout liveBtnSpace = (LinearLayout) thisview.findViewById(R.id.liveBtnSpace);
        livebtn live_lineBtn = new livebtn(mainActivity);
        live_lineBtn.setInfo(_name, _index);
        liveBtnSpace.removeAllViews();
        liveBtnSpace.addView(live_lineBtn, lpT);
        liveBtnSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.openLevel2("livePage");
            }
        });

    }
    private void chagetochage(final MyGridView grid){
        // Uses the shared changetoway, which the button's click handler sets just before this
        // call, with pagesize items per page.
        String url= httpData.rootUrl+httpData.updataChannelUrl+"?box_id="+ box_id+"&page="+this.chageindex+"&size="+pagesize+"&version=2.1"+"&way="+changetoway;
        Log.d("LOGCAT","换一换："+url);
        AsyncHttpClient client=new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {
                try {
                    // On success the grid gets a new adapter and a matching click listener; only
                    // then does chageindex advance. A failed request is only logged.
                    JSONObject json=new JSONObject(new String(bytes));
                    json=json.getJSONObject("body");
                    List<Videoinfo> videos=givedatachage(json);
                    adapterday=new GridBySearchAdapter(context,videos,"stype");
                    grid.setAdapter(adapterday);
                    grid.setOnItemClickListener(new ItemClickListener(videos));
                    chageindex++;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int i, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
    /**
     * Called from the paging handler and from the updataPic timer. It reopens paging and ends the
     * refresh animation once the view has been created.
     */
    public  void compelet(){
        finish=true;
        if (scrollView != null && oncreated){
            scrollView.onRefreshComplete();
        }
    }
    /**
     * Returns the exchange and paging counters to their starting values, so paging starts again at
     * page 2.
     */
    private void refershPage(){
        updataPic();
        chageindex=2;
        currentpage=1;
        totalpage=2;
        scrollView.loadingComponent();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("LOGCAT","homePage onAttach");
        try {
            mCallback = (updataInfoListener) activity;
            mCallback.homePageAdded();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement getImageInfoListener");
        }
    }




    /**
     * Codes come from ItemClickListener: 0 video, 1 conference, 2 personal page, 7 live. Codes 3
     * to 6 fall to the default branch, a web page.
     */
    private void openPlayer (int _type,String _vid,String _url ){
        //0,视频；1，会议
        switch (_type){
            case  0:
                this.openVideo(_vid);
                break;
            case  1:
                this.openConference(_vid);
                break;
            case  2:
                this.openPersonal(_vid);
                break;
            case  7:
                this.openLive(_vid,_url);
                break;

            default:
                Intent intent = new Intent(mainActivity.getApplication(), webActivity.class);
                // Only site URLs get the user token. It is joined with "?" when there is no query
                // yet and "&" otherwise, so "/a" becomes "/a?<token>" and "/a?x=1" becomes
                // "/a?x=1&<token>".
                if(isSiteUrl(_url)) _url += (_url.indexOf('?')>=0?"&":"?")+ mathFactory.userMd5Encode(this.user);
                intent.putExtra("webUrl",_url);
                startActivity(intent);

        }

    }
    /**
     * Compares the lower-cased host with the site's domain, matching the domain itself or any
     * subdomain. A URL with no host, or one that cannot be parsed, gives false.
     */
    private static boolean isSiteUrl(String _url){
        try {
            String host = new URI(_url).getHost();
            if (host == null) return false;
            host = host.toLowerCase(Locale.US);
            return host.equals("dancesite.example") || host.endsWith(".dancesite.example");
        } catch (URISyntaxException e) {
            return false;
        }
    }
    /**
     * Each opener passes the id under the key its activity reads: vid_key here, pid_key for
     * conferences, _pid for personal pages. The live opener also passes vLink.
     */
    public  void openVideo (String _vid){
        Intent intent = new Intent(mainActivity.getApplication(), playerActivity.class);
        intent.putExtra("vid_key", _vid);
        startActivity(intent);
    }
    public  void openConference (String _vid){
        Intent intent = new Intent(mainActivity.getApplication(), partyActivity.class);
        intent.putExtra("pid_key", _vid);
        startActivity(intent);
    }
    public  void openLive (String _vid,String _vLink){
        Intent intent = new Intent(mainActivity.getApplication(), playerLiveActivity.class);
        intent.putExtra("vid_key", _vid);
        intent.putExtra("vLink",_vLink);
        startActivity(intent);
    }
    public  void openPersonal (String _vid){
        Intent intent = new Intent(mainActivity.getApplication(), personalPage.class);
        intent.putExtra("_pid", _vid);
        startActivity(intent);
    }

    /**
     * Holds the list the grid shows and turns each item's type string into an openPlayer code.
     * Unknown types map to 6, a web page.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener
    {
        private List<Videoinfo> videos;
        public ItemClickListener(List<Videoinfo> videos){
            this.videos=videos;
        }
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
        {
            Videoinfo v=videos.get(position);
            if(v.getUpstate().equals("video")) {
                openPlayer(0,v.getVideoid(),v.getAddresspath());
            }else if(v.getUpstate().equals("liveshow")) {
                openPlayer(7,v.getVideoid(),v.getAddresspath());
            }
            else if(v.getUpstate().equals("conference")){
                openPlayer(1,v.getVideoid(),v.getAddresspath());
            }
            else if(v.getUpstate().equals("user")){
                openPlayer(2,v.getVideoid(),v.getAddresspath());
            }
            else if(v.getUpstate().equals("cinema")){
                openPlayer(3,v.getVideoid(),v.getAddresspath());
            }
            else if(v.getUpstate().equals("tag")){
                openPlayer(4,v.getVideoid(),v.getAddresspath());
            }
            else if(v.getUpstate().equals("subject")){
                openPlayer(5,v.getVideoid(),v.getAddresspath());
            }
            else{
                openPlayer(6,v.getVideoid(),v.getAddresspath());//地址链接,其他
            }
        }
    }
    /**
     * Shared by all six channel images: each opens its own activity, picked by view id. The
     * activity channel also passes the device latitude and longitude as strings.
     */
    private View.OnClickListener changePage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId() ) {
                case R.id.goodself:
                    Intent intentself=new Intent(context,SleProductFrament.class);
                    startActivity(intentself);
                    break;
                case R.id.channel_fl:
                    Intent intent1=new Intent();
                    intent1.setClass(mainActivity, SousuofenleiActivity.class);
                    startActivity(intent1);
                    //视频分类
                    break;
                case R.id.channel_hd:
                    Intent intent2=new Intent(context,teamListActivity.class);
                    intent2.putExtra("lat",""+deviceInfo.getLatitude());
                    intent2.putExtra("lon",""+deviceInfo.getLongitude());
                    startActivity(intent2);
                    break;
                case R.id.channel_wq:
                    Intent intent3=new Intent();
                    intent3.setClass(mainActivity, danceActivity.class);
                    startActivity(intent3);

                    break;
                case R.id.channel_dr:
                    Intent intent4=new Intent();
                    intent4.setClass(mainActivity, Gcdaren.class);
                    startActivity(intent4);

                    break;
                case R.id.channel_ds:
                    Intent intent5=new Intent();
                    intent5.setClass(mainActivity, TeacherActivity.class);
                    startActivity(intent5);

                    break;
            }

        }
    };


}
