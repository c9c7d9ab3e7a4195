/*
 * Wraps the app's HTTP API. Each static method packs its arguments into a RequestParams form, adds
 * a fixed version field, and hands the form to one shared AsyncHttpClient for an asynchronous
 * POST; getText alone issues a GET. Every endpoint URL except IP_MALL and GET_QINIU_TOKEN is built
 * by appending a path to domain, and all of them are fixed when the class loads. No method returns
 * anything, so results reach the caller only through the handler passed last, after the method has
 * already returned. The class keeps no session state, so callers must pass the oauth_token and
 * oauth_token_secret pair on every signed-in request.
 */
package com.qualatia.tips.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qualatia.tips.utils.SharedPreUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NetService {
	public final static String TAG = NetService.class.getSimpleName();

	/**
	 * Base for each endpoint written as domain + path. It ends with a slash, so each path is
	 * appended without a leading one, e.g. domain + "User/get_user_info". Changing the host here
	 * moves all of those endpoints at once but leaves IP_MALL and GET_QINIU_TOKEN untouched,
	 * because both are written out in full.
	 */
	public static final String domain = "http://api.scenic-guide.example/api_v3/";
	/**
	 * A standalone base that is not derived from domain, so it keeps its own host when domain
	 * changes.
	 */
	public static final String IP_MALL = "http://shop.travel-mall.example/shopmobile";
	/**
	 * FRIEND_CREATE and FRIEND_DESTORY are posted with the same four fields by friendCreate and
	 * friendCreateCancel; only the URL differs between the two requests.
	 */
	public static final String FRIEND_CREATE = domain + "Friendships/create";// 关注
	public static final String FRIEND_DESTORY = domain + "Friendships/destroy";// 取关
	public static final String GET_FANS_LIST = domain + "User/user_followers";// 粉丝列表
	public static final String GET_FOLLOWED_LIST = domain
			+ "User/followed_users";// 关注列表
	public static final String GET_SNS_CODE = domain + "Oauth/get_sms_code";// 发送验证码
	public static final String BIND_MOBILE = domain + "Oauth/bind_mobile";// 绑定手机
	public static final String LOGIN_WITH_PASSWORD = domain
			+ "Oauth/login_with_password";// 密码登陆
	public static final String LOGIN_WITH_VRCODE = domain
			+ "Oauth/login_with_vrcode";// 验证码登陆
	public static final String REG_WITH_MOBILE = domain
			+ "Oauth/reg_with_mobile";// 手机注册
	public static final String MODIFY_PASSWORD = domain
			+ "Oauth/modify_password";// 修改密码
	public static final String FEED_BACK = domain + "User/save_feedback";// 反馈
	public static final String REPORT = domain + "Oauth/report";// 举报
	public static final String GET_SCENIC_INFO = domain
			+ "Scenic/get_scenic_info";// 获取景区信息
	public static final String GET_SEARCH_HOT = domain
			+ "Index/get_search_hot";// 获取搜索热词
	public static final String GET_SEARCH_INFO = domain
			+ "Index/get_search_info";// 搜索
	public static final String GET_INDEX = domain + "Index/get_index";// APP首页
	public static final String GET_NOTIFY_DETAIL = domain
			+ "Notify/get_notify_detail";// 系统通知
	public static final String GET_SNS_NOTIFY = domain
			+ "Notify/get_sys_notify";// 系统消息
	public static final String GET_CREDIT_HISTORY = domain
			+ "Credit/get_credit_history";// 获取历史积分
	public static final String GET_GROUP_USER = domain
			+ "UserGroup/get_group_user";// 获取景圈部落
	public static final String EXIT_GROUP = domain + "UserGroup/exit_group";// 退出群组
	public static final String CREATE_GROUP = domain
			+ "UserGroup/create_group";
	public static final String JOIN_GROUP = domain + "UserGroup/join_group";
	public static final String GET_USER = domain + "User/get_simple_user";// 获取user基本信息
	public static final String GET_BANNER_INDEX = domain
			+ "Index/get_banner_index";// 主页获取Banner
	public static final String GET_MAIN_BANNERS = domain
			+ "Index/get_banners";// 获取Banners
	public static final String GET_CITY_LIST = domain + "Index/get_area";// 获取城市列表
	/**
	 * Has the same path as MY_LOC_INFO. getCityInfo(Context, double, double) posts coordinates
	 * here as doubles, while getMyLocInfo posts them as Strings.
	 */
	public static final String GET_CITY = domain + "UserGroup/location";// 获取城市
	public static final String GET_SHARE_INFO = domain + "Index/get_app_share";// 获取应用分享信息
	public static final String GET_COLLECT_DATA = domain
			+ "Scenic/get_collections";// 获取已收藏
	public static final String COLLECT_CANCEL = domain
			+ "Scenic/cancel_collect";// 取消收藏
	public static final String COLLECT = domain + "Scenic/collect_scenic";// 收藏
	public static final String GET_TIPS_BY_SPOT = domain
			+ "Scenic/get_tips_by_rid";// 获取tips列表
	public static final String GET_SPOT_BY_TIPS = domain
			+ "Scenic/get_scenic_spot_by_tips";// 从tips获取spots信息
	public static final String GET_PLAY_INFO = domain
			+ "Scenic/get_play_info";// 获取play info
	public static final String GET_LABEL_INFO = domain
			+ "Scenic/get_scenic_by_label";// 从标签获取信息
	public static final String GET_CITY_INFO = domain
			+ "Scenic/get_scenic_by_area";// 按地区获取景区
	public static final String GET_AUDIO_LIST = domain
			+ "Scenic/get_audio_list";// 获取语音数据
	public static final String GET_PALY_LIST = domain + "Scenic/get_play_by_rid";// 获取点数据
	public static final String GET_SPOT_INFO = domain
			+ "Scenic/get_spot_info";// 获取spot info
	public static final String GET_SPOT_LIST = domain
			+ "Scenic/get_spot_by_rid";// 获取spot列表
	public static final String GET_RES_CONFIG = domain
			+ "Scenic/getMarkerTypeIcon";// 获取地图标记图标
	public static final String UPDATE_MAP_DATA = domain
			+ "Maps/getMarkerNameTypeForPacketByRid";// 下载地图数据
	public static final String IS_IN_SCENIC = domain + "Scenic/is_in_scenic";// 是否在景区中
	/**
	 * Written in full rather than built from domain. It uses the index.php form with app, mod and
	 * act in the query string, so getQiniuToken only adds the version field to the POST body.
	 */
	public static final String GET_QINIU_TOKEN = "http://api.scenic-guide.example/index.php?app=api_v2&mod=Oauth&act=get_qiniu_token";// 获取七牛token
	public static final String GET_USER_INFO = domain + "User/get_user_info";// 获取个人信息
	public static final String MODIFY_HEAD = domain + "User/modify_head";// 修改头像
	public static final String MODIFY_NAME = domain + "User/modify_name";// 修改呢称
	public static final String MODIFY_INTRO = domain + "User/modify_intro";// 修改介绍

	public static final String GET_TOPICS = domain + "TravelPhoto/get_topics";// 获取主题

	public static final String FEED_SEND = domain + "TravelPhoto/feed_send";// 发送旅游
	public static final String TRAVEL_DIGG = domain + "TravelPhoto/digg";// 点赞
	public static final String COMMENT_SEND = domain
			+ "TravelPhoto/comment_send";// 评论
	/**
	 * Resolves to the same URL as GET_CITY; both constants must change together to keep the two
	 * location requests on one endpoint.
	 */
	public static final String MY_LOC_INFO = domain + "UserGroup/location";// 位置信息
	
	public static final String TRAVEL_LIST = domain + "TravelPhoto/index";// 游记列表
	public static final String COMMENT_LIST = domain + "TravelPhoto/comment_list";// 获取评论记录
	public static final String TRAVEL_DETAIL = domain + "TravelPhoto/detail";// 游记详情
	public static final String MY_TRAVEL = domain + "TravelPhoto/my_travel";// 我的游记
	public static final String DELETE_MY_TRAVEL = domain + "TravelPhoto/feed_remove";//删除我的游记
	public static final String SCENIC_TRAVEL = domain + "TravelPhoto/scenic_travel";//所有游记
	public static final String DIGGS_LIST = domain + "TravelPhoto/feed_diggs";//点赞列表
	public static final String AUTHORIZE_THIRD_PARTY = domain + "Oauth/authorize_third_party";//授权 
	public static final String GET_USER_GROUPS = domain + "UserGroup/get_user_groups";//群组信息 
	public static final String GET_GROUP_INFO = domain + "UserGroup/get_group_info";//群信息  
	public static final String GET_RONGCLOUD_TOKEN = domain + "UserGroup/get_rongcloud_token";//获取融云token
	public static final String GET_RONG_SECRET = domain + "UserGroup/get_rong_secret";//融云头部密钥
	
	/**
	 * The single client for the whole process, and every method in this class sends through it.
	 * Settings applied to it, such as timeouts or headers, therefore affect all requests. Passing
	 * the caller's Context to post lets the library group requests by that context so they can be
	 * cancelled together later.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Follows the user given by uid. The signed-in user's token pair goes out together with the
	 * target id under user_id. The method returns at once, and the outcome is delivered to
	 * getResponse.
	 */
	public static void friendCreate(Context context, String oauth_token ,
			String oauth_token_secret,String uid, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("user_id", uid);
		client.post(context, FRIEND_CREATE, param, getResponse);
	}
	
	/**
	 * Sends the same four fields as friendCreate, but to FRIEND_DESTORY, so it undoes the follow.
	 */
	public static void friendCreateCancel(Context context, String oauth_token ,
			String oauth_token_secret,String uid, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("user_id", uid);
		client.post(context, FRIEND_DESTORY, param, getResponse);
	}

	/**
	 * Posts the token pair and uid (as user_id) to GET_FANS_LIST. The uid can name any user, not
	 * only the signed-in one.
	 */
	public static void getFansList(Context context, String oauth_token ,
			String oauth_token_secret,String uid, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("user_id", uid);
		client.post(context, GET_FANS_LIST, param, getResponse);
	}

	/**
	 * Same fields as getFansList plus a sex field passed through unchanged, sent to
	 * GET_FOLLOWED_LIST.
	 */
	public static void getFollowedList(Context context, String oauth_token ,
			String oauth_token_secret,String uid,String sex, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("user_id", uid);
		param.put("sex", sex);
		client.post(context, GET_FOLLOWED_LIST, param, getResponse);
	}

	/**
	 * Sends only phone and version; no token pair, since it is used before the user is signed in.
	 * bindMobile, loginWithVrcode, regWithMobile and modifyPassword each post a vrcode next to a
	 * phone number in the same form.
	 */
	public static void getSnsCode(Context context, String phone,
			JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("phone", phone);
		client.post(context, GET_SNS_CODE, param, getResponse);
	}

	/**
	 * Pairs phone with the account named by platform_id, checked by vrcode. No oauth token pair is
	 * sent, so platform_id is the only account key in the request.
	 */
	public static void bindMobile(Context context,String platform_id, String phone,
			String vrcode, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("platform_id", platform_id);
		param.put("phone", phone);
		param.put("vrcode", vrcode);
		client.post(context, BIND_MOBILE, param, getResponse);
	}

	/**
	 * Files a report on source_id. source_type and prob are ints; prob goes out under issue_type
	 * and desc under issue_content, while source_app is fixed to android.
	 */
	public static void report(Context context, String source_id,
			int source_type,int prob,String desc, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("source_id", source_id);
		param.put("source_type", source_type);
		param.put("source_app", "android");
		param.put("issue_type", prob);//类型
		param.put("issue_content", desc);
		client.post(context, REPORT, param, getResponse);
	}

	/**
	 * Posts the third-party profile fields (unionid, openid, head URL, name, nick, int sex) with
	 * platform fixed to android. The post is asynchronous, so the preference lines after it run as
	 * soon as the request is queued, before any reply arrives.
	 */
	public static void authorizeThirdParty(Context context, String unionid ,
			String type,String openid,String headurl ,String name,String nick,int sex,JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("unionid", unionid);
		param.put("platform", "android");
		param.put("type", type);
		param.put("openid", openid);
		param.put("headurl", headurl);
		param.put("name", name);
		param.put("nick", nick);
		param.put("sex", sex);
		client.post(context, AUTHORIZE_THIRD_PARTY, param, getResponse);
		// Removes the token key from the private rong_token preferences file, so a later read
		// finds no cached value whatever the login outcome. commit writes synchronously on the
		// calling thread. The same three-step clear follows the post in loginWithVrcode and
		// loginWithPassword, making three methods in all that do it.
		SharedPreferences token = context.getSharedPreferences("rong_token",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = token.edit();
		editor.remove("token");
		editor.commit();
	}

	/**
	 * Signs in with phone and vrcode instead of a password, then clears the stored rong_token
	 * entry just as loginWithPassword does.
	 */
	public static void loginWithVrcode(Context context, String phone,
			String vrcode, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("phone", phone);
		param.put("vrcode", vrcode);
		client.post(context, LOGIN_WITH_VRCODE, param, getResponse);
		// Cleared right after the request is queued rather than in the handler, so even a failed
		// login leaves no saved token behind.
		SharedPreferences token = context.getSharedPreferences("rong_token",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = token.edit();
		editor.remove("token");
		editor.commit();
	}

	/**
	 * Posts phone and password as plain form fields, then removes the cached token the same way
	 * the other two login paths do.
	 */
	public static void loginWithPassword(Context context, String phone,
			String password, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("phone", phone);
		param.put("password", password);
		client.post(context, LOGIN_WITH_PASSWORD, param, getResponse);
		SharedPreferences token = context.getSharedPreferences("rong_token",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = token.edit();
		editor.remove("token");
		editor.commit();
	}

	/**
	 * Registers with phone, vrcode and password. Unlike the three login paths, it leaves the
	 * rong_token preferences untouched.
	 */
	public static void regWithMobile(Context context, String phone,
			String vrcode, String password, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("phone", phone);
		param.put("vrcode", vrcode);
		param.put("password", password);
		client.post(context, REG_WITH_MOBILE, param, getResponse);
	}

	/**
	 * Sends the same three keys as regWithMobile, with phone_number going out under phone. No
	 * token pair is sent, so the request is identified only by phone and vrcode.
	 */
	public static void modifyPassword(Context context, String phone_number,
					String vrcode, String password, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("phone", phone_number);
		param.put("vrcode", vrcode);
		param.put("password", password);
		client.post(context, MODIFY_PASSWORD, param, getResponse);
	}

	/**
	 * Posts the free text under feed_back, together with the token pair.
	 */
	public static void feedBack(Context context, String feed_back ,
			String oauth_token,String oauth_token_secret, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("feed_back", feed_back);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		client.post(context, FEED_BACK, param, getResponse);
	}

	/**
	 * Lists travel posts filtered by any mix of rid, scenic_spot_id, category, area_id and
	 * topicId. All filters and the paging pair p and since_id are Strings and are put exactly as
	 * given; topicId goes out under topic_id.
	 */
	public static void getScenicTravel(Context context, String oauth_token ,
			String oauth_token_secret,String p,String since_id,String rid,String scenic_spot_id,String category,String area_id,String topicId, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("p", p);
		param.put("since_id", since_id);
		param.put("rid", rid);
		param.put("scenic_spot_id", scenic_spot_id);
		param.put("category", category);
		param.put("area_id", area_id);
		param.put("topic_id",topicId);
		client.post(context, SCENIC_TRAVEL, param, getResponse);
	}

	/**
	 * Pages the signed-in user's own posts. p is an int page number, sent alongside since_id.
	 */
	public static void myTravel(Context context, String oauth_token ,
			String oauth_token_secret,int p,String since_id, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("p", p);
		param.put("since_id", since_id);
		client.post(context, MY_TRAVEL, param, getResponse);
	}

	/**
	 * Posts to the same MY_TRAVEL endpoint as myTravel but sends uid in place of since_id. The URL
	 * alone therefore does not tell the two requests apart; only the fields do.
	 */
	public static void otherTravel(Context context, String oauth_token ,
			String oauth_token_secret,int p,String uid, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("p", p);
		param.put("uid", uid);
		client.post(context, MY_TRAVEL, param, getResponse);
	}

	/**
	 * Publishes a post. feed, attach, category and topic_id are always put. location,
	 * scenic_spot_id, rid and score are added only under the conditions below.
	 */
	public static void feedSend(Context context, String oauth_token ,
			String oauth_token_secret,String feed,String attach,String id,String rid,String score,String category
			,String topic_id,String location, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("feed", feed);
		param.put("attach", attach);
		param.put("category", category);
		// TextUtils.isEmpty is true for both null and empty text, so a blank location falls back
		// to the city name saved by SharedPreUtils. Example: a blank location with a stored city
		// name sends that name as location. If the stored name is also blank, no location key is
		// put at all.
		if(TextUtils.isEmpty(location)){
			String city = SharedPreUtils.getCityName(context);
			if(!TextUtils.isEmpty(city)){
				param.put("location", city);
			}
		}else{
			param.put("location", location);
		}
		// These three fields use null checks, not isEmpty. An empty string is therefore still put,
		// while null leaves the key out. id is sent as scenic_spot_id.
		if (id != null){
			param.put("scenic_spot_id", id);
		}
		if (rid != null){
			param.put("rid", rid);
		}
		if (score != null){
			param.put("score", score);
		}
		param.put("topic_id",topic_id);
		client.post(context, FEED_SEND, param, getResponse);
	}

	/**
	 * Adds comment_data to feed_id. to_comment_id and to_uid are put unconditionally, unlike the
	 * null-checked fields in feedSend.
	 */
	public static void commentSend(Context context, String oauth_token ,
			String oauth_token_secret,String feed_id,String comment_data,String to_comment_id,String to_uid,
		JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("feed_id", feed_id);
		param.put("comment_data",comment_data);
		param.put("to_comment_id",to_comment_id);
		param.put("to_uid",to_uid);
		client.post(context, COMMENT_SEND, param, getResponse);
	}

	/**
	 * Sends lng and lat as Strings, with no token pair. getCityInfo(Context, double, double) hits
	 * the same URL with doubles.
	 */
	public static void getMyLocInfo(Context context, String lng, String lat,
			JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("lng", lng);
		param.put("lat", lat);
		client.post(context, MY_LOC_INFO, param, getResponse);
	}

	/**
	 * Pages the comments of feed_id, with page as an int under p. Unlike most methods here,
	 * feed_id comes before the token pair in the argument order.
	 */
	public static void commentList(Context context, String feed_id ,
			String oauth_token,String oauth_token_secret,int page,String since_id, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("feed_id", feed_id);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("p", page);
		param.put("since_id", since_id);
		client.post(context, COMMENT_LIST, param, getResponse);
	}

	/**
	 * Takes feed_id before the token pair, like commentList, and sends it with that pair to
	 * TRAVEL_DETAIL.
	 */
	public static void travelDetail(Context context, String feed_id ,
			String oauth_token,String oauth_token_secret, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("feed_id", feed_id);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		client.post(context, TRAVEL_DETAIL, param, getResponse);
	}

	/**
	 * Pages the general post list by page and since_id, without the filters getScenicTravel
	 * accepts.
	 */
	public static void travelList(Context context,
			String oauth_token,String oauth_token_secret,int page,String since_id, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("p", page);
		param.put("since_id", since_id);
		client.post(context, TRAVEL_LIST, param, getResponse);
	}

	/**
	 * Sends id under feed_id, together with the token pair, to TRAVEL_DIGG.
	 */
	public static void travelDigg(Context context, String oauth_token ,
			String oauth_token_secret,String id, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("feed_id", id);
		client.post(context, TRAVEL_DIGG, param, getResponse);
	}

	public static void getDiggs(Context context, String oauth_token ,
			String oauth_token_secret,int page,String since_id, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("p", page);
		param.put("feed_id", since_id);
		
		client.post(context, DIGGS_LIST, param, getResponse);
	}

	/**
	 * Posts the token pair and a category String, passed through unchanged, to GET_TOPICS.
	 */
	public static void getTopics(Context context, String oauth_token ,
			String oauth_token_secret,String category, JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("category", category);
		client.post(context, GET_TOPICS, param, getResponse);
	}

	/**
	 * Removes the post feed_id through DELETE_MY_TRAVEL. It is an ordinary POST like the rest, not
	 * an HTTP DELETE.
	 */
	public static void deleteMyTravle(Context context, String oauth_token ,
			String oauth_token_secret, String feed_id, JsonHttpResponseHandler getResponse){

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("feed_id", feed_id);
		
		client.post(context, DELETE_MY_TRAVEL, param, getResponse);
	}

	/**
	 * head is put as a plain string field; no file or stream is attached to this request.
	 */
	public static void modifyHead(Context context, String oauth_token ,
			String oauth_token_secret, String head, JsonHttpResponseHandler getResponse){

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("head", head);
		
		client.post(context, MODIFY_HEAD, param, getResponse);
	}

	/**
	 * The new name goes out under the key uname.
	 */
	public static void modifyName(Context context, String oauth_token ,
			String oauth_token_secret, String name, JsonHttpResponseHandler getResponse){

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("uname", name);
		
		client.post(context, MODIFY_NAME, param, getResponse);
	}

	/**
	 * detail is sent under the key intro.
	 */
	public static void modifyIntro(Context context, String oauth_token ,
			String oauth_token_secret, String detail, JsonHttpResponseHandler getResponse){

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("intro", detail);
		
		client.post(context, MODIFY_INTRO, param, getResponse);
	}

	/**
	 * Posts the token pair and user_id (as uid) to GET_USER_INFO.
	 */
	public static void getUserInfo(Context context, String oauth_token ,
			String oauth_token_secret, String user_id, JsonHttpResponseHandler getResponse){
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("uid", user_id);
		client.post(context, GET_USER_INFO, param, getResponse);
	}

	/**
	 * Builds the same request as getUserInfo: uid plus the token pair, sent to GET_USER_INFO. Only
	 * the argument order differs, with other_id first.
	 */
	public static void getOtherInfo(Context context, String other_id ,
			String oauth_token,String oauth_token_secret, JsonHttpResponseHandler getResponse){
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("uid", other_id);
		client.post(context, GET_USER_INFO, param, getResponse);
	}

	/**
	 * Sends only the version field, because the rest of the request is carried in the query string
	 * of GET_QINIU_TOKEN.
	 */
	public static void getQiniuToken(Context context, JsonHttpResponseHandler getResponse){
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		client.post(context, GET_QINIU_TOKEN, param, getResponse);
	}

	/**
	 * Needs only the id; no token pair is sent.
	 */
	public static void getNotifyDetail(Context context, String id, JsonHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("id", id);
		client.post(context, GET_NOTIFY_DETAIL, param, getResponse);
	}

	/**
	 * The token pair is the only input besides version, so the signed-in user alone selects what
	 * comes back from GET_SNS_NOTIFY.
	 */
	public static void getSnsNotify(Context context, String oauth_token, String oauth_token_secret,
									JsonHttpResponseHandler getResponse) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token",oauth_token);
		param.put("oauth_token_secret",oauth_token_secret);
		client.post(context, GET_SNS_NOTIFY, param, getResponse);
	}

	/**
	 * Like getSnsNotify, it sends only the token pair, here to GET_CREDIT_HISTORY.
	 */
	public static void getCreditHistory(Context context, String oauth_token, String oauth_token_secret,
			JsonHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token",oauth_token);
		param.put("oauth_token_secret",oauth_token_secret);
		client.post(context, GET_CREDIT_HISTORY, param, getResponse);
	}

	/**
	 * One of only two methods that take a plain AsyncHttpResponseHandler (getText is the other),
	 * so the reply is not forced through JSON parsing. retry is an int sent as given.
	 */
	public static void getRongcloudToken(Context context, String oauth_token, String oauth_token_secret,int retry,
			AsyncHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("retry", retry);
		client.post(context, GET_RONGCLOUD_TOKEN, param, getResponse);
	}

	/**
	 * Sends group_id along with lat and lng as doubles and the token pair.
	 */
	public static void getGroupUser(Context context, String oauth_token, String oauth_token_secret,
			String id,double lat,double lng, JsonHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("group_id", id);
		param.put("lat", lat);
		param.put("lng", lng);
		client.post(context, GET_GROUP_USER, param, getResponse);
	}

	/**
	 * Sends id under group_id with the token pair.
	 */
	public static void getGroupInfo(Context context, String oauth_token, String oauth_token_secret,
			String id, JsonHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("group_id", id);
		client.post(context, GET_GROUP_INFO, param, getResponse);
	}

	/**
	 * Sends code alone with the token pair. Unlike joinGroup, no group_id is included.
	 */
	public static void createGroup(Context context, String oauth_token, String oauth_token_secret,
			String code, JsonHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("code", code);
		client.post(context, CREATE_GROUP, param, getResponse);
	}

	/**
	 * The parameter called code is put under group_id, the same key getGroupInfo and joinGroup use
	 * for a group's id.
	 */
	public static void exitGroup(Context context, String oauth_token, String oauth_token_secret,
								 String code, JsonHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version","android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("group_id", code);
		client.post(context, EXIT_GROUP, param, getResponse);
	}

	/**
	 * Sends both group_id (id) and code, combining the keys of getGroupInfo and createGroup.
	 */
	public static void joinGroup(Context context, String oauth_token, String oauth_token_secret,
			String id, String code, JsonHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("group_id", id);
		param.put("code", code);
		client.post(context, JOIN_GROUP, param, getResponse);
	}

	/**
	 * Sends only the token pair, to GET_RONG_SECRET.
	 */
	public static void getRongSecret(Context context, String oauth_token, String oauth_token_secret,
			 JsonHttpResponseHandler getResponse) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		client.post(context, GET_RONG_SECRET, param, getResponse);
	}

	/**
	 * The arguments come as lng then lat, while lat is put first; the order of puts does not
	 * matter for form fields. task is sent under area_id.
	 */
	public static void getUserGroups(Context context, String oauth_token, String oauth_token_secret,
			double lng,double lat,String task, JsonHttpResponseHandler GetUserInfoHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("lat", lat);
		param.put("lng", lng);
		param.put("area_id", task);
		client.post(context, GET_USER_GROUPS, param, GetUserInfoHandler);
	}

	/**
	 * id goes out as scenic_spot_id, with the token pair.
	 */
	public static void getSpotInfo(Context context, String oauth_token ,
			String oauth_token_secret,String id, JsonHttpResponseHandler getSpotHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("scenic_spot_id", id);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		client.post(context, GET_SPOT_INFO, param, getSpotHandler);
	}

	/**
	 * Sends only id, with no token pair.
	 */
	public static void getPlayInfo(Context context, String id,
			 JsonHttpResponseHandler getPlayHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("id", id);
		client.post(context, GET_PLAY_INFO, param, getPlayHandler);
	}

	/**
	 * audio_category_id is added only when id is non-null, so a null id sends rid alone. rid is
	 * always put.
	 */
	public static void getAudioList(Context context, String id,String rid,
			 JsonHttpResponseHandler getSpotHandler) {

		RequestParams param = new RequestParams();
		param.put("version","android_1.2.0");
		if(id!=null){
			param.put("audio_category_id", id);
		}
		param.put("rid", rid);
		client.post(context, GET_AUDIO_LIST, param, getSpotHandler);
	}

	/**
	 * id is sent under the key rid, not scenic_spot_id as in getSpotInfo.
	 */
	public static void getSpotList(Context context, String oauth_token ,
			String oauth_token_secret,String id,JsonHttpResponseHandler getSpotHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("rid", id);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		client.post(context, GET_SPOT_LIST, param, getSpotHandler);
	}

	/**
	 * Sends id as rid, with no token pair, to GET_PALY_LIST.
	 */
	public static void getPlayList(Context context, String id,
			 JsonHttpResponseHandler getPlayHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("rid",id);
		client.post(context, GET_PALY_LIST, param, getPlayHandler);
	}

	/**
	 * Also sends id as rid, but to GET_SPOT_BY_TIPS.
	 */
	public static void getSpotByTips(Context context, String id,
			 JsonHttpResponseHandler getSpotHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("rid", id);
		client.post(context, GET_SPOT_BY_TIPS, param, getSpotHandler);
	}

	/**
	 * Sends id as rid, together with the token pair.
	 */
	public static void getScenicInfo(Context context, String oauth_token ,
			String oauth_token_secret,String id,
			 JsonHttpResponseHandler getScenicHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("rid", id);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		client.post(context, GET_SCENIC_INFO, param, getScenicHandler);
	}

	/**
	 * One of two overloads. This form sends an area id (as area_id) with the token pair to
	 * GET_CITY_INFO, while getCityInfo(Context, double, double) sends coordinates to GET_CITY.
	 */
	public static void getCityInfo(Context context, String oauth_token ,
			String oauth_token_secret, String id, JsonHttpResponseHandler getCityInfo) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("area_id", id);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		client.post(context, GET_CITY_INFO, param,
				getCityInfo);
	}

	/**
	 * id goes out as label_id, with no token pair.
	 */
	public static void getLabelInfo(Context context, String id,
			 JsonHttpResponseHandler getMainHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("label_id", id);
		client.post(context, GET_LABEL_INFO, param, getMainHandler);
	}

	/**
	 * Takes lat before lng, both as Strings; that is the reverse of getMyLocInfo's argument order.
	 * No token pair is sent.
	 */
	public static void iSInScenic(Context context, String lat, String lng,
								   JsonHttpResponseHandler getCity) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("lat", lat);
		param.put("lng", lng);
		client.post(context, IS_IN_SCENIC, param, getCity);
	}

	/**
	 * page, filter and sort are Strings sent as p, type and order; id goes out as rid.
	 */
	public static void getTipsList(Context context, String oauth_token ,
			String oauth_token_secret, String id,String page, String filter,
			String sort, JsonHttpResponseHandler getCityInfo) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("rid", id);
		param.put("p", page);
		param.put("type", filter);
		param.put("order", sort);
		client.post(context, GET_TIPS_BY_SPOT, param, getCityInfo);
	}

	/**
	 * Sends id as rid, together with type. collectCancel posts the same fields to COLLECT_CANCEL.
	 */
	public static void collect(Context context, String oauth_token ,
			String oauth_token_secret, String id,String type,
									JsonHttpResponseHandler getSpotHandler) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("rid", id);
		param.put("type", type);
		client.post(context, COLLECT, param, getSpotHandler);
	}

	/**
	 * Sends the same fields as collect, but to COLLECT_CANCEL.
	 */
	public static void collectCancel(Context context, String oauth_token ,
			String oauth_token_secret, String id,String type,
									JsonHttpResponseHandler getSpotHandler) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("rid", id);
		param.put("type", type);
		client.post(context, COLLECT_CANCEL, param, getSpotHandler);
	}

	public static void getCollected(Context context, String oauth_token ,
			String oauth_token_secret, int page, JsonHttpResponseHandler getScenicHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("type", page);
		client.post(context, GET_COLLECT_DATA, param, getScenicHandler);
	}

	public static void getMapRes(Context context, String city_code,
			String time, JsonHttpResponseHandler getResConfig) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("theme", "");
		param.put("engine", time);
		client.post(context, GET_RES_CONFIG, param, getResConfig);
	}

	/**
	 * city_code goes out as rid and time as engine.
	 */
	public static void updateMapData(Context context, String city_code,
			String time, JsonHttpResponseHandler getMapData) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("rid", city_code);
		param.put("engine", time);
		client.post(context, UPDATE_MAP_DATA, param, getMapData);
	}

	/**
	 * Sends only the version field, as do getCityList, getSearchHot, getShareInfo and
	 * getBannerIndex.
	 */
	public static void getMainBanners(Context context,
			JsonHttpResponseHandler getMainBannersHandler) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		client.post(context, GET_MAIN_BANNERS, param, getMainBannersHandler);
	}

	public static void getCityList(Context context,
			JsonHttpResponseHandler getCityList) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		client.post(context, GET_CITY_LIST, param, getCityList);
	}

	/**
	 * Sends keyword exactly as given.
	 */
	public static void getSearchInfo(Context context, String keyword,
			JsonHttpResponseHandler getSearchInfoHandler) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("keyword", keyword);
		client.post(context, GET_SEARCH_INFO, param, getSearchInfoHandler);
	}

	public static void getSearchHot(Context context,
			JsonHttpResponseHandler getSearchHotHandler) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		client.post(context, GET_SEARCH_HOT, param, getSearchHotHandler);
	}

	/**
	 * id is sent as the key p.
	 */
	public static void getIndex(Context context, String id,
			JsonHttpResponseHandler getIndexHandler) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("p", id);
		client.post(context, GET_INDEX, param, getIndexHandler);
	}

	public static void getShareInfo(Context context,
			JsonHttpResponseHandler getShareHandler) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		client.post(context, GET_SHARE_INFO, param, getShareHandler);
	}

	public static void getBannerIndex(Context context,
			JsonHttpResponseHandler getBannerIndex) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		client.post(context, GET_BANNER_INDEX, param, getBannerIndex);
	}

	/**
	 * Sends lng and lat as doubles to GET_CITY, the same URL that getMyLocInfo posts Strings to.
	 */
	public static void getCityInfo(Context context, double lng, double lat,
			JsonHttpResponseHandler getCityInfo) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("lng", lng);
		param.put("lat",lat);
		client.post(context, GET_CITY, param, getCityInfo);
	}

	/**
	 * info is sent under uid, together with the token pair, to GET_USER.
	 */
	public static void getUser(Context context, String info, String oauth_token ,
			String oauth_token_secret,JsonHttpResponseHandler getCityInfo) {

		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		param.put("uid", info);
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		client.post(context, GET_USER, param, getCityInfo);
	}

	/**
	 * Posts only the version field to a url the caller supplies, rather than one of the constants
	 * above, so the caller owns the full address.
	 */
	public static void getWXOrder(Context context, String url,
			JsonHttpResponseHandler getOrder) {
		RequestParams param = new RequestParams();
		param.put("version", "android_1.2.0");
		client.post(context, url, param, getOrder);
	}
	
	/**
	 * The only GET in this class and the only request with no params, not even version. url is
	 * fetched as given, and the response goes straight to getText.
	 */
	public static void getText(Context context, String url,
			AsyncHttpResponseHandler getText) {
		client.get(context, url, getText);
	}
}
