/*
 * Shows a travel-companion screen. It finds the user's position, either from preferences or from a
 * fresh location fix, then asks the server for the city and for the group chats around that point,
 * and fills the header picture, place name, private room and public group list. A full load goes
 * through getUserGroup and resolveData, which also starts the header picture load. When the
 * picture finishes loading, blur crops the lower half of a screen snapshot and sets a blurred copy
 * as the content panel's background. onResume reloads only the public list through
 * refreshTravelList, using the stored location and mAreaId; mAreaId is set when a city is picked
 * in AllCity and returned to onActivityResult.
 */
package com.qualatia.tips;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.qualatia.tips.adpter.GroupChatAdapter;
import com.qualatia.tips.base.LActivity;
import com.qualatia.tips.chat.Chat;
import com.qualatia.tips.chat.Push;
import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.entity.GroupChat;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.utils.BlurUtils;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.ImageLoadUtils;
import com.qualatia.tips.utils.L;
import com.qualatia.tips.utils.LoadingBar;
import com.qualatia.tips.utils.LocationUtils;
import com.qualatia.tips.utils.ScreenUtils;
import com.qualatia.tips.utils.SharedPreUtils;
import com.qualatia.tips.utils.ToastUtils;
import com.qualalia.mapsdk.MapLonlat;
import com.qualalia.mapsdk.MapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelingActivity extends LActivity {
    private TextView mTvPlace;
    private LinearLayout mLinContent;
    /**
     * Half of the header height computed in initData; blur snapshots twice this height and keeps
     * the lower half.
     */
    private int mBlurHeight;
    private TextView myRoom;
    private LocationUtils locationUtils;
    /**
     * Filled only in place, by clear then addAll and then notifyDataSetChanged, in resolveData and
     * refreshTravelList; the field itself is never reassigned.
     */
    private List<GroupChat> mGroupList = new ArrayList<GroupChat>();
    private GroupChatAdapter mGroupChatAdapter;
    private TextView mGroupNumber;
    /**
     * Private room parsed by the latest resolveData; null until a full load gets that far.
     */
    private GroupChat myConversation = null;
    /**
     * Set once by initMyConversation; while it is non-null, later loads do not install a new
     * listener.
     */
    private View.OnClickListener clickListener = null;
    private ListView mListView;
    /** 选择的城市id，未选择时为空 */
    private String mAreaId;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_traveling);
    }

    @Override
    protected void initUI() {
        //播放栏
        View bar = findViewById(R.id.player_bar);
        setPlayerView(bar);
    }

    @Override
    protected void initData() {
        Push.getInstance().hintNewMsg();
        // Index 0 is longitude and index 1 latitude, matching putLocation(lng, lat); a 0 in either
        // means no position is saved yet, so a fresh fix is requested instead.
        double[] loc = SharedPreUtils.getLocation(getActivity());
        if(loc[0]==0||loc[1]==0){
            locationUtils = new LocationUtils(this);
            long  time_interval = 2000;
            locationUtils.startLocation(time_interval, new LocationUtils.OnLocationListener() {
                @Override
                public void onSuccess(AMapLocation location) {
                    // The first result is enough, so location updates stop before anything else is
                    // done.
                    locationUtils.onDestroy();

                    // The fix is converted through MapUtils.gdConvert2WGS, and the converted pair
                    // is what gets sent and saved; the casts to float drop precision from the
                    // doubles.
                    MapLonlat lonlat = MapUtils.gdConvert2WGS((float)location.getLongitude(),(float)location.getLatitude());
                    double lng = lonlat.getLongitude();
                    double lat = lonlat.getLatitude();
                    //获取城市信息
                    getCityInfo(lng,lat);
                    //加载数据
                    getUserGroup(lng, lat, null);

                    // Saved only after both requests are sent; from then on initData and onResume
                    // use this stored pair without asking for a new fix.
                    SharedPreUtils.putLocation(getActivity(), lng, lat);
                }

                @Override
                public void onError(int errorCode, String errorInfo, String errorDetail) {
                    // Updates stop on error too; no request is made, so neither the city nor the
                    // groups are loaded.
                    locationUtils.onDestroy();
                    ToastUtils.show(getActivity(), "定位失败");
                }
            });
        }else{
            // The stored pair is reused directly, with no area id for the group request.
            getCityInfo(loc[0],loc[1]);
            getUserGroup(loc[0], loc[1], null);
        }


        ImageView mImgBack = getId(R.id.img_trvel_back);
        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        //设置顶部图片
        int pic_width = 1080;
        int pic_height = 800;
        int mScreenWidth = ScreenUtils.getScreenWidth(getActivity());
        // Keeps the header at the 1080:800 ratio of the picture; integer math rounds down, e.g. a
        // 720 px wide screen gives 720*800/1080 = 533.
        int mTopRelHeight = mScreenWidth*pic_height/pic_width;

        LinearLayout.LayoutParams lp_top_rel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mTopRelHeight);
        RelativeLayout mRelTop = getId(R.id.rel_travel_top);
        mRelTop.setLayoutParams(lp_top_rel);

        //设置底部内容
        mBlurHeight = mTopRelHeight/2;
        RelativeLayout.LayoutParams lp_top_rel_content = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mTopRelHeight/2);
        RelativeLayout mRelContent = getId(R.id.rel_content_travel);
        mRelContent.setLayoutParams(lp_top_rel_content);

        // mLinContent covers the lower half of the header: top margin 266 and height 270 in the
        // 533 example, 4 px taller than the half it sits on.
        RelativeLayout.LayoutParams lp_top_lin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,mTopRelHeight/2+4);
        lp_top_lin.topMargin = mTopRelHeight/2;
        mLinContent = getId(R.id.lin_content_travel);
        mLinContent.setLayoutParams(lp_top_lin);

        mTvPlace = getId(R.id.tv_place_travel);
        myRoom = getId(R.id.tv_qunliao_count);
        bold(mTvPlace);
        bold(myRoom);


        mListView = getId(R.id.lv_qunliao);
        mGroupChatAdapter = new GroupChatAdapter(getActivity(),mGroupList);
        mListView.setAdapter(mGroupChatAdapter);

        mGroupNumber = getId(R.id.my_group_number);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void startFunction() {

    }

    /**
     * Runs when the header picture has loaded. With mBlurHeight 266 and width 720, getBitmap
     * returns a 720x532 region, and the crop starts at row 266 with height 266; the blurred crop
     * becomes mLinContent's background and the panel is shown again.
     */
    private void blur(){
        int screen_width = ScreenUtils.getScreenWidth(getActivity());
        Bitmap bm = getBitmap(screen_width,mBlurHeight*2);
        Bitmap picNewRes = Bitmap.createBitmap(bm, 0, bm.getHeight()/2, bm.getWidth(), bm.getHeight()/2);

        Drawable drawable = new BitmapDrawable(BlurUtils.doBlur(picNewRes,10,true));
        mLinContent.setBackground(drawable);
        mLinContent.setVisibility(View.VISIBLE);
    }

    private Bitmap getBitmap(int w,int h){
        // The snapshot starts below the status bar; w and h must fit inside it, or
        // Bitmap.createBitmap throws.
        Bitmap bm_screen = ScreenUtils.snapShotWithoutStatusBar(getActivity());
        Bitmap bm = Bitmap.createBitmap(Bitmap.createBitmap(bm_screen, 0, 0, w, h));
        return bm;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // locationUtils is only created when no stored position existed, so it may be null here.
        if(locationUtils!=null){
            locationUtils.onDestroy();
        }
        // hintNewMsg is called both when the screen loads its data and when it is destroyed.
        Push.getInstance().hintNewMsg();
    }

    private void bold(TextView tv){
    }


    /**
     * 通过经纬度返回城市 ID
     */
    private void getCityInfo(double lng ,double lat){
        // The returned area_name is shown as the place and saved together with area_id through
        // putCity; if data, area_id or area_name is missing, the catch is reached before setText,
        // so the place text stays unchanged.
        NetService.getCityInfo(getActivity(), lng, lat, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    String msg = response.getString("msg");

                    JSONObject jsonData = response.getJSONObject("data");
                    String area_id = jsonData.getString("area_id");
                    String area_name = jsonData.getString("area_name");
                    mTvPlace.setText(area_name);

                    SharedPreUtils.putCity(getActivity(),area_name,area_id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e("tag","获取城市信息失败");
            }
        });
    }


    /**
     * This is sent with the picked city's id (none before a city is picked) and updates only the
     * public groups. The private room, header image and place name are left as they are.
     */
    private void refreshTravelList(double lng,double lat){
        String oauth_token = ConfigUtils.getUserToken(getActivity());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());
        L.e("tag","同游lng: "+lng);
        L.e("tag","同游lat: "+lat);
        // The area comes from mAreaId rather than a parameter, so after a city is picked this
        // keeps asking for that city's groups.
        NetService.getUserGroups(getActivity(),oauth_token,oauth_token_secret,lng,lat,mAreaId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                super.onSuccess(statusCode, headers, json);
                L.e("tag","刷新同游列表成功："+json.toString());
                List<GroupChat> mList = new ArrayList<GroupChat>();
                try {
                    int status = json.getInt("status");
                    String msg = json.getString("msg");

                    // Only status 1 counts as success; any other value shows the server's msg and
                    // leaves the list as it was.
                    if(status!=1){
                        ToastUtils.show(getActivity(),msg);
                    }else {
                        JSONObject jsonData = json.getJSONObject("data");
                        JSONArray jsonPublic = jsonData.getJSONArray("public");
                        for(int i=0;i<jsonPublic.length();i++){
                            JSONObject jsonObject = jsonPublic.getJSONObject(i);
                            GroupChat group = getGroupData(jsonObject);
                            mList.add(group);
                        }
                        // The list is swapped only after every entry is read, so a JSONException
                        // while reading the array keeps the old entries.
                        mGroupList.clear();
                        mGroupList.addAll(mList);
                        mGroupChatAdapter.notifyDataSetChanged();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e("tag","刷新同游列表失败");
            }
        });
    }

    private void getUserGroup(double lng, double lat,String area_id){
        L.e("tag","数据："+lng+"--"+lat);
        String oauth_token = ConfigUtils.getUserToken(getActivity());
        String oauth_token_secret = ConfigUtils.getUserTokenSecret(getActivity());

        NetService.getUserGroups(getActivity(), oauth_token, oauth_token_secret, lng, lat, area_id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                L.e("tag", "获取同游列表成功：" + response.toString());
                // The whole page is rebuilt from this response: header picture, private room and
                // public list.
                resolveData(response);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                L.e("tag", "获取同游列表失败");
            }
        });
    }

    private void  resolveData(JSONObject json){
        List<GroupChat> mList = new ArrayList<GroupChat>();
        try {
            int status = json.getInt("status");
            String msg = json.getString("msg");


            // Steps run in order, and any missing key jumps to the catch with earlier steps
            // already applied; e.g. without public, the header and private room update but the old
            // list is kept.
            JSONObject jsonData = json.getJSONObject("data");

            String code = jsonData.getString("code");
            String area_name = jsonData.getString("area_name");
            String area_pic = jsonData.getString("area_pic");
            // Starts the header picture load, which hides mLinContent until the load ends.
            loadTravel(area_pic);

            String  area_id = jsonData.getString("area_id");

            //resolve my conversation
            JSONObject jsonPrivate = jsonData.getJSONObject("private");
            myConversation = getGroupData(jsonPrivate);
            mGroupNumber.setText("您的私人群号："+myConversation.getCode());

            // The private room id is also stored in preferences.
            SharedPreUtils.putMyChatId(getActivity(),myConversation.getId());
            // Shown as the name followed by (user_count/total), e.g. a room with 3 of 20 members
            // ends in (3/20).
            myRoom.setText(myConversation.getName()+"  ("+myConversation.getUser_count()+"/"+myConversation.getTotal()+")");
            // Only the first successful load installs the click listener, so the room it opens is
            // the id read at that time.
            initMyConversation();
            //resolve groups
            JSONArray jsonPublic = jsonData.getJSONArray("public");
            for(int i=0;i<jsonPublic.length();i++){
                JSONObject jsonObject = jsonPublic.getJSONObject(i);
                GroupChat group = getGroupData(jsonObject);

                mList.add(group);
            }
            mGroupList.clear();
            mGroupList.addAll(mList);
            mGroupChatAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private  void loadTravel(String url){
        // Hidden so the panel doesn't appear before its blurred background is ready; failure and
        // cancellation show it directly, success shows it inside blur.
        mLinContent.setVisibility(View.INVISIBLE);
        ImageView mImgTravel = getId(R.id.img_travel_bg);

        ImageLoadUtils loadUtils = ImageLoadUtils.getLoadUtils();
        loadUtils.load(url, mImgTravel, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mLinContent.setVisibility(View.VISIBLE);
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                blur();
            }
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                mLinContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 获取群对象
     */
    private GroupChat getGroupData(JSONObject jsonObject){
        // id, code, is_system, rid and name are required; user_count and total default to 0 and
        // pic to null when absent. A missing required key or a wrong type sends control to the
        // catch, and null is returned.
        GroupChat group = null;
        try {
            String id = jsonObject.getString("id");
            int user_count = 0;
            if(jsonObject.has("user_count")) {
                user_count = jsonObject.getInt("user_count");
            }
            String pic = null;
            if(jsonObject.has("pic")) {
                pic = jsonObject.getString("pic");
            }
            String code_pulic = jsonObject.getString("code");
            int is_system = jsonObject.getInt("is_system");
            int rid = jsonObject.getInt("rid");
            String name = jsonObject.getString("name");
            int total = 0;
            if(jsonObject.has("total")) {
                total = jsonObject.getInt("total");
            }
            group = new GroupChat();
            group.setId(id);
            group.setUser_count(user_count);
            group.setPic(pic);
            group.setCode(code_pulic);
            group.setIs_system(is_system);
            group.setRid(rid);
            group.setName(name);
            group.setTotal(total);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 获取城市列表
     */
    private void getCityInfo(){
        NetService.getCityList(getActivity(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

            }
        });
    }

    /**
     * Dispatches on the clicked view's id: rel_switch opens the city list expecting a result and
     * logs an analytics event, rel_add opens ChatPasswordActivity, and any other id does nothing.
     */
    public void onItemClick(View v){
        int id  = v.getId();
        switch (id){
            case R.id.rel_switch:
                nextForResult(AllCity.class);
                MobclickAgent.onEvent(this,"tp_tongyou_change");
                break;
            case R.id.rel_add:
                next(ChatPasswordActivity.class);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode only; requestCode is not checked.
        switch (resultCode){
            // result code returned after a city has been chosen
            case 13:
                // The chosen city arrives as a serializable CityInfo under the CITY_INFO extra.
                CityInfo city = (CityInfo) data.getSerializableExtra("CITY_INFO");
                ToastUtils.show(getActivity(),"当前选择："+city.getName());
                double[] loc = SharedPreUtils.getLocation(getActivity());
                // A chosen city is applied only when a stored position exists, because the group
                // request needs coordinates; otherwise place, mAreaId and the list stay as they
                // were.
                if(loc[0]!=0&&loc[1]!=0){
                    mTvPlace.setText(city.getName());
                    // Storing the id makes each later onResume refresh ask for this city's groups.
                    mAreaId = city.getId();
                    // A full reload, so the header picture and private room also come from the
                    // chosen city's response.
                    getUserGroup(loc[0],loc[1],city.getId());
                }else{
                    ToastUtils.show(getActivity(),"获取地理位置失败");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化私人聊天室
     */
    private void initMyConversation(){
        // The guard makes this take effect once per activity instance, although resolveData calls
        // it on every full load.
        if(clickListener==null) {
            final String myRoomId = myConversation.getId();
            LinearLayout mLinConversaton = getId(R.id.lin_my_conversation);
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Chat chat = Chat.getInstance();
                    chat.startMyChatRoom(getActivity(), myRoomId, "我的私人房间");
                    MobclickAgent.onEvent(TravelingActivity.this,"tp_tongyou_me");
                }
            };
            mLinConversaton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any visible loading bar is removed when the screen leaves the foreground; onPageEnd
        // pairs with onPageStart in onResume under the same page name.
        LoadingBar.getInstance().remove();
        MobclickAgent.onPageEnd("同游");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("同游");
        MobclickAgent.onResume(this);
        double[] loc = SharedPreUtils.getLocation(getActivity());
        // This refreshes with the stored location. Before the first fix is saved, that is 0, 0,
        // and nothing is requested.
        if(loc[0]!=0&&loc[1]!=0){
            refreshTravelList(loc[0],loc[1]);
        }
    }
}
