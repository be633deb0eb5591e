package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTDomainSwitch;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.https.ZTCerDownload;
import com.quadania.mobileappsdk.http.httpservice.request.ZTGetBuilder;
import com.quadania.mobileappsdk.http.httpservice.request.ZTPostBuilder;
import com.dorsara.assistlib.network.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要用于处理加载配置信息及相关数据收集相关方法：启动、配置、应用检测、QQ群加入、绑定账号
 * 其他功能接口：插件调用
 */

@Keep
public class ZTBaseUtils {
	private static String qqGroupKey;
	private static String TAG ="giant";
	private static List<ApplicationInfo> mApplicationInfos = new ArrayList<>();


	/**
	 * 网络质量检测
	 * @param activity
	 * @param mapJsonObject 检测内容及参数
	 */
	public static void measureNetworkRate(final Activity activity, JSONObject mapJsonObject){
		try {
			ArrayList<String> result = getArrayFromJSONArray(mapJsonObject);
			if (result!= null){
				if(result.size()>0){
					new NetworkRateMeasureThread(activity,getArrayFromJSONArray(mapJsonObject)).start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取出 JSONObject 的所有 key
	 * @param mapJsonObject
	 * @return
	 */
	private static ArrayList<String> getArrayFromJSONArray(JSONObject mapJsonObject){
		ArrayList<String> strings = new ArrayList<>();
		try {
			Iterator<String> iterator = mapJsonObject.keys();
			while(iterator.hasNext()){
				String key = iterator.next();
				strings.add(key);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return strings;
	}



	/**
	 * 打开配置中的论坛地址
	 * @param context
	 * @param gameId
	 * @param channelId
	 * @param needAuth
	 */
	@Deprecated
	public static void openBBSZTGame(Activity context , String gameId ,String channelId,boolean needAuth) {
		Log.d(TAG , "openBBS quadania");
		try {
			String str = ZTSharedPrefs.getString(context , "GAMECONFIG" ,"GAMECONFIG");
			if(TextUtils.isEmpty(str)){
				return;
			}
			JSONObject o = new JSONObject(str);
			String strExtra = o.getString("extra");
			JSONObject jsonExtra = new JSONObject(strExtra);
			if(jsonExtra.has("bbs_url")){
				String url = jsonExtra.getString("bbs_url");
				String authReq = "http://bbs.gamesdk.example/passport.php?action=auth&game_id="+gameId;
				authReq +="&auth_code="+(needAuth?ZTSharedPrefs.getString(context,"auth_code"):"");
				String urlLast =  authReq+"&url="+url;
				Log.d(TAG, "bbs url: " + url);
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse(urlLast));
				context.startActivity(it);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取qq群 key
	 * @return
	 */
	public static String isHasJoinQQGroup(){
		qqGroupKey = "";
		try {
			String str = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext() , "GAMECONFIG" ,"GAMECONFIG");
			JSONObject jsonObject = new JSONObject(str);
			JSONObject channelConfig = null;
			if(jsonObject.has("channel_config")){
				channelConfig = jsonObject.getJSONObject("channel_config");
			}
			if(channelConfig!=null){
				String data = "";
				if(channelConfig.has("qq_group_key")){
					data = channelConfig.getString("qq_group_key");
				}
				if(!TextUtils.isEmpty(data)){
					qqGroupKey = data;
				}else{
					Log.d(TAG , "quadania not config the key of QQ group");
				}
			}
		} catch (Exception e) {
			Log.d(TAG , "quadania get channel config error");
		}
		return qqGroupKey;
	}

	public static void joinQQGroup( Activity context ){
		Log.d(TAG , "joinQQGroup quadania qqGroupKey="+qqGroupKey);
		joinQQGroupWithKey(context, qqGroupKey);
	}


	private static void joinQQGroupWithKey( Activity context ,String qqGroupKey){
		try {
			Intent intent = new Intent();
			intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qqGroupKey));
			context.startActivity(intent);
		} catch (Exception e) {
			//有可能未安装手Q ，或者安装的版本太低，不支持此接口
			ZTGiantCommonUtils.ZTToast.showLong(context, "未安装手Q或安装的版本不支持");
		}
	}

	/**
	 * 判断是否安装了配置中指定的应用
	 * @param activity
	 * @param packageName
	 * @param interval
	 */
	@Deprecated
	public static void isHasWaiGua( Activity activity, String packageName, int interval) {

		final ZTMessage message = new ZTMessage();
		message.errcode = -1;
		try {
			String str = ZTSharedPrefs.getString(activity, "GAMECONFIG", "GAMECONFIG");
			JSONObject jsonObject = new JSONObject(str);

			JSONObject jsonExtra = null;
			if(jsonObject.has("extra")){
				jsonExtra = jsonObject.getJSONObject("extra");
			}

			if(jsonExtra != null){
				String waiguaConfig = jsonExtra.optString("waigua_config");
				if (!TextUtils.isEmpty(waiguaConfig)){
					if (waiguaConfig.contains("_")){
						String[] packs = waiguaConfig.split("_");
						if (packs != null && packs.length>0){
							for (String pack:packs){
								if (isExistPack(activity,pack)){
									message.errcode = 0;
									break;
								}
							}
						}
					} else {
						if (isExistPack(activity,waiguaConfig)){
							message.errcode = 0;
						}
					}
				}
			} else {
				message.errcode = -1;
			}
		} catch (Exception e) {
			message.errcode = -1;
		}

		IZTLibBase.getInstance().sendMessage(24, message);
	}

	/**
	 * 检测服务是否开启
	 * @param activity
	 * @return
	 */
	public static boolean isServiceRunning(Activity activity) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);

		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.quadania.mobileappsdk.sdk.logserver.LogHTTPService".equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 检测设备是否安装相应的app
	 * @param activity
	 * @param packageName
	 * @return
	 */
	@Deprecated
	public static boolean isExistPack( Activity activity ,String packageName){
		boolean result = false;
		try {
			if (mApplicationInfos.size() == 0) {
				mApplicationInfos = activity.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			}
			for (ApplicationInfo packageInfo: mApplicationInfos) {
				if ( packageInfo.packageName.equals(packageName)) {
					result = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * 1、清理上次的配置内容
	 * 2、获取版本相关信息
	 * 3、请求games/startup 配置相关接口信息
	 */
	public static void startup(String gameId , final Activity mActivity) {
		ZTSharedPrefs.putPair(mActivity, "GAMECONFIG" ,"");
		ZTSharedPrefs.putPair(mActivity, "GAMECONFIG" ,"", "GAMECONFIG");// 清理上次的数据

		String currentVersion = ZTDeviceInfo.getInstance().getAppVersionName(); //获取APP的版本号
		String lastVersion = ZTSharedPrefs.getString(mActivity, "LatestVersion");
		if(lastVersion!=null && lastVersion!=""){
			ZTGiantCommonUtils.ZTLog.d("initQuadaNia", "game latest version: " + lastVersion);
		}

		RequestParams params = new RequestParams();
		params.put("game_id", gameId);
		params.put("os_type", "android");
		params.put("sdk_ver", IZTLibBase.getInstance().getFrameworkVersion());
		params.put("channel" , String.valueOf(IZTLibBase.getInstance().getPlatform()));
		params.put("package", mActivity.getPackageName());
		params.put("udid", ZTDeviceInfo.getInstance().getDeviceId());
		if(TextUtils.isEmpty(lastVersion)){
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = new Date(System.currentTimeMillis());
			IZTLibBase.getUserInfo().set("firstrun", "1");
			ZTSharedPrefs.putPair(mActivity, "firstInstallTime", sDateFormat.format(date));
			ZTSharedPrefs.putPair(mActivity, "LatestVersion", currentVersion);
			params.put("first", "1");
		} else if (!ZTSharedPrefs.getString(mActivity, "LatestVersion").equals(currentVersion)) {
			ZTSharedPrefs.putPair(mActivity, "LatestVersion", currentVersion);
			params.put("first", "0");
		}else {
			params.put("first", "0");
		}

		ZTGiantCommonUtils.ZTLog.d("startup", ZTConsts.Config.CONFIG_SDK_APIS_URL + ZTConsts.Config.GAME_STARTUP + "?" + params.toString());
		ZTPostBuilder ztPostBuilder = ZTHttpService.post().url(ZTConsts.Config.CONFIG_SDK_APIS_URL + ZTConsts.Config.GAME_STARTUP);
		ztPostBuilder.addParams(params);
		ztPostBuilder.addHeader(ZTDeviceUtil.requestHeader())
					.enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
			@Override
			public void onSuccess(ZTHttpBaseBean bean) {
				super.onSuccess(bean);
				int errorCode = bean.errorCode;
				String response = bean.rawResponse;
				if (200 == errorCode) {
					try{
						JSONObject json = new JSONObject(response);
						ZTSharedPrefs.putPair(mActivity, "GAMECONFIG" ,json.toString(), "GAMECONFIG");
						//解析出  extra
						JSONObject jsonExtra = null;
						if(json.has("extra")){
							jsonExtra = json.getJSONObject("extra");
						}
						if(jsonExtra != null && jsonExtra.has("gaplay")){
							String gaplay = jsonExtra.optString("gaplay");
							IZTLibBase.getUserInfo().set("gaplaySignSwitch", gaplay);
						}
						if (jsonExtra != null && jsonExtra.has("buriedpointswitch")) {
							ZTBuriedPoint.BURIEDPOINTSWITCH = jsonExtra.optString("buriedpointswitch");

							try {
								ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
										.method("instance", IZTLibBase.getInstance().mActivity)
										.field("buriedPointSwitch", jsonExtra.optString("buriedpointswitch"));
							} catch (Throwable thr) {

							}
						}

						try {
							if (jsonExtra != null && jsonExtra.has("giant_log")) {
								if (ZTDeviceInfo.getInstance().getDeviceId() != null
										&& ZTDeviceInfo.getInstance().getDeviceId().equals(jsonExtra.optString("giant_log"))) {
									IZTLibBase.getInstance().enableDebugMode();
									ZTBuriedPoint.APPOINTED_SWITCH = true;
								}
							}
						} catch (Throwable e) {

						}

						if (jsonExtra != null && jsonExtra.has("cer_close")) {
							ZTCerDownload.ISOPENCERVALIDITY = "1".equals(jsonExtra.optString("cer_close")) ? false : true;
						}else {
							ZTCerDownload.ISOPENCERVALIDITY = true;
						}
						if (jsonExtra != null && jsonExtra.has("realNameAuth_Close")) {
							String realNameAuth_Close = jsonExtra.optString("realNameAuth_Close");
							IZTLibBase.getUserInfo().set("realNameAuth_Close", realNameAuth_Close);
						}

						if (jsonExtra != null && jsonExtra.has("pay_page_type")) {
							String strPayPageType = jsonExtra.optString("pay_page_type");
							ZTSharedPrefs.putPair(mActivity, "pay_page_type",strPayPageType);
						}
						if (jsonExtra != null && jsonExtra.has("checkActived_Close")) {
							String checkActived_Close = jsonExtra.optString("checkActived_Close");
							IZTLibBase.getUserInfo().set("checkActived_Close", checkActived_Close);
						}
						if (jsonExtra != null && jsonExtra.has("funLogin_Close")) {
							String funLogin_Close = jsonExtra.optString("funLogin_Close");
							IZTLibBase.getUserInfo().set("funLogin_Close", funLogin_Close);
						}
						if (jsonExtra != null && jsonExtra.has("privacy_china")) {
							String privacy_china = jsonExtra.optString("privacy_china");
							IZTLibBase.getUserInfo().set("privacy_china", privacy_china);
						}
						if (jsonExtra != null && jsonExtra.has("dataUpload_Close")) {
							try {
								String dataUpload_Close = jsonExtra.optString("dataUpload_Close");
								IZTLibBase.getUserInfo().set("dataUpload_Close", dataUpload_Close);
								if (ZTGiantTools.isOverseas() && !TextUtils.isEmpty(dataUpload_Close) && "1".equals(dataUpload_Close)) {
									initDataPlugin(mActivity,IZTLibBase.getUserInfo().get("game_id"));
								}
							} catch (Throwable t) {
							}
						}
						if (jsonExtra != null && jsonExtra.has("privacy_oversea")) {
							String privacy_oversea = jsonExtra.optString("privacy_oversea");
							IZTLibBase.getUserInfo().set("privacy_oversea", privacy_oversea);
						}
						if (jsonExtra != null && jsonExtra.has("switch2.0")) {
							JSONObject jsonObject = new JSONObject(jsonExtra.optString("switch2.0"));
							if (jsonObject.has("record")) {
								String sr = jsonObject.optString("record");
								IZTLibBase.getUserInfo().set("record", sr);
							}
							if (jsonObject.has("shotscreen")) {
								String shotscreen = jsonObject.optString("shotscreen");
								IZTLibBase.getUserInfo().set("shotscreen", shotscreen);
							}
							if (jsonObject.has("voice")) {
								String voice = jsonObject.optString("voice");
								IZTLibBase.getUserInfo().set("voice", voice);
							}
							if (jsonObject.has("barrage")) {
								String barrage = jsonObject.optString("barrage");
								IZTLibBase.getUserInfo().set("barrage", barrage);
							}
						}

						JSONObject serverList = null;
						if (json.has("server_list")) {
							serverList = json.getJSONObject("server_list");
						}
						if (serverList != null) {
							try{
								ZTDomainSwitch.getInstance().setServerList(serverList);
								ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), "server_list_spkey", serverList.toString());
							}catch (Throwable t) {

							}
						}
						if (serverList != null) {
							try {
								measureNetworkRate(IZTLibBase.getInstance().getActivity(),serverList);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}

						// 下载证书
						if (json.has("cer_exp")) {
							String cer_exp = json.optString("cer_exp");
							ZTCerDownload.downloadCerFile(mActivity.getApplicationContext(), cer_exp);
						}
						return;
					}catch (Throwable tr){
						tr.printStackTrace();
					}
				}

				ZTSharedPrefs.putPair(mActivity, "GAMECONFIG" ,"", "GAMECONFIG");
			}

			@Override
			public void onServerFailure(int errorCode, String message) {
				super.onServerFailure(errorCode, message);
			}

			@Override
			public void onNetFailure(Throwable e) {
				super.onNetFailure(e);
			}

		});

	}

	public static void setParams(String param, String key, RequestParams params) {
		if(!TextUtils.isEmpty(param)) {
			params.put(key, param);
		}else {
			ZTGiantCommonUtils.ZTLog.i("setParams","没有取到数据" + key);
		}
	}

	/**
	 * 上报已安装的非系统应用列表
	 * @param context
	 * @param productId
	 * @param channelId
	 */
	public static void competitiveComparison(Context context, String productId,String channelId) {
		JSONArray appJson = new JSONArray();
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

		for(ApplicationInfo packageInfo: packages){
			if ((packageInfo.flags& ApplicationInfo.FLAG_SYSTEM)>0) {
			}else {
				try{
					JSONObject jsonObject = new JSONObject();
					jsonObject.put(packageInfo.packageName, packageInfo.loadLabel(packageManager).toString());
					appJson.put(jsonObject);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		RequestParams params = new RequestParams();
		params.put("app_list", appJson.toString());
		params.put("product_id",productId);
		params.put("channel_id",channelId);
		params.put("app_type", "2");
		params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
		params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		params.put("android_id",ZTDeviceInfo.getInstance().getAndroidid() );
		ZTGiantCommonUtils.ZTLog.d("competitiveComparison",ZTConsts.Config.CONFIG_SDK_DATA_COLLECT+"?"+params.toString());
		ZTPostBuilder ztPostBuilder = ZTHttpService.post().url(ZTConsts.Config.CONFIG_SDK_DATA_COLLECT);
		ztPostBuilder.addParams(params)
				.enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
					@Override
					public void onSuccess(ZTHttpBaseBean bean) {
						super.onSuccess(bean);
						ZTGiantCommonUtils.ZTLog.d("competitiveComparison-"+bean.rawResponse);
					}
					@Override
					public void onServerFailure(int errorCode, String message) {
						super.onServerFailure(errorCode, message);
						ZTGiantCommonUtils.ZTLog.d("competitiveComparison-"+message);
					}

					@Override
					public void onNetFailure(Throwable e) {
						super.onNetFailure(e);
					}

				});

	}

	/**
	 * xg推送绑定账号
	 * @param curAccout
	 */
	public static void bindAccount(String curAccout) {
		try {
			ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush")
					.method("getInstance")
					.method("bindAccount", curAccout);
			String desc = String.format("bindAccount|openId:%s", curAccout);
			ZTBuriedPoint.clientBuriedPoint8001(1, "21", 0, desc);
		} catch (Throwable e) {
			GiantSDKLog.getInstance().v(TAG, "ZTBaseUtils:bindAccount|Exception:" + e.getMessage());
			String desc = String.format("bindAccount exception|openId:%s,exception:%s", curAccout, e.getMessage());
			ZTBuriedPoint.clientBuriedPoint8001(1, "21", -1, desc);
		}
	}

	/**
	 * 添加本地推送消息
	 * @param params 通知参数
     */
	public static void addLocalNotification(Map<String, String> params) {
		try {
			ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush")
					.method("getInstance")
					.method("addLocalNotification", params);
			String desc = String.format("addLocalNotification|param:%s", params);
			ZTBuriedPoint.clientBuriedPoint8001(1, "22", 0, desc);
		} catch (Throwable e) {
			Log.e("giant", "addLocalNotification not found");
			String desc = String.format("addLocalNotification exception|param:%s,exception:%s", params, e.getMessage());
			ZTBuriedPoint.clientBuriedPoint8001(1, "22", -1, desc);
		}
	}

	/**
	 * 通知消除
	 * @param id 通知id
     */
	public static void cancelNotification(int id) {
		try {
			ReflectUtils.reflect("com.quadania.mobileappsdk.xgplugin.XGPush")
					.method("getInstance")
					.method("cancelNotification", id);
		} catch (Throwable e) {
			Log.e("giant", "cancelNotifaction not found");
		}
	}


	/**
	     *
	     * Method: 在Application中调用，初始化某些信息<br/>
	     *
	     * @param application
	     */

	public static void initApplication(Application application){
		GiantSDKLog.getInstance().init(application.getApplicationContext());
		ZTSafeLooper.installWithUploadUrl(application, "https://data.gamesdk.example/crasher");

		try {
			ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
					.method("instance", application.getApplicationContext())
					.method("hookApplicationCallbacks", application.getApplicationContext());
		} catch (Throwable e) {
			GiantSDKLog.getInstance().v(TAG,"ZTBaseUtils|initApplication:hookApplicationCallbacks-"+e.getMessage());
		}

		//收集相关数据
		try {
			ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.other.IGADCBase")
					.method("newInstance", application.getApplicationContext());
			ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.other.IGADCBase")
					.method("getInstance")
					.method("onApplicationCreate", application);
		} catch (Throwable e) {
			GiantSDKLog.getInstance().v(TAG,"ZTBaseUtils|initApplication:IGADCBase|Exception-"+e.getMessage());
		}

		//初始化 GADCBaseMsa
		try {
			ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.data.GADCBaseMsa")
					.method("initEntry", application.getApplicationContext());
		} catch (Throwable e) {
			GiantSDKLog.getInstance().v(TAG, "ZTBaseUtils|initApplication:initEntry|Exception：" + e.getMessage());
		}

		//初始化 Athena webview
		try {
			ReflectUtils.reflect("com.quadania.athena.web.AtheanApplication")
					.method("initAthenaWebView", application);
		} catch (Throwable e) {
			GiantSDKLog.getInstance().v(TAG,"ZTBaseUtils|initApplication:initAthenaWebView|Exception："+e.getMessage());
		}
	}

	public static void initDataPlugin(Context cxt, String defaultGameId) {
		//启用debug功能
		if (IZTLibBase.getInstance().getDebugModeGame()) {
			ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
					.method("instance", cxt)
					.method("isEnableDebug", true);
		}

		String dataGameId = "";
		String pfUsed = "";
		try {
			dataGameId = IZTLibBase.getUserInfo().get("config.dataGameId");
			pfUsed = ""+IZTLibBase.getInstance().getPlatform();
		}catch (Throwable t) {

		}
		Log.d(TAG, "PluginUtils:init");

		//初始化SDK
		ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
				.method("instance", cxt)
				.method("registerSDK", TextUtils.isEmpty(dataGameId)? defaultGameId : dataGameId,null,TextUtils.isEmpty(pfUsed)?"":pfUsed);


		//可以开始收集数据
		ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
				.method("instance", cxt)
				.method("startTracking", !TextUtils.isEmpty(dataGameId)? dataGameId : defaultGameId);

	}

	public static void startLog(Activity mActivity) {

	}

	/**
	 * 获取公告信息
	 * @param params
     */
	public static void getNoticeInfo(Map<String, String> params) {
		RequestParams map = new RequestParams();
		String notice_group=null;String language=null;String zone_id=null;String extra=null;
		if(params!=null){
			if(params.containsKey("notice_group")){
				notice_group = params.get("notice_group");
			}
			if(params.containsKey("language")){
				language = params.get("language");
			}
			if(params.containsKey("zone_id")){
				zone_id = params.get("zone_id");
			}
			if(params.containsKey("extra")){
				extra = params.get("extra");
			}

			map.putAll(params);
		}
		String channel = IZTLibBase.getInstance().getPlatform() + "";
		String gameId = IZTLibBase.getUserInfo().get("game_id");
		String versionName = "";
		try {
			versionName = IZTLibBase.getInstance().getContext().getPackageManager().getPackageInfo(IZTLibBase.getInstance().getContext().getPackageName(), 0).versionName;
		}catch (Throwable t) {

		}
		map.put("channel_id", channel);
		map.put("os_type", "android");
		map.put("open_id", IZTLibBase.getUserInfo().get("accid"));
		map.put("device_udid", ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance().getContext()));
		map.put("game_version", versionName);
		map.put("game_id", TextUtils.isEmpty(gameId)? ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "game_id") : gameId);

		ZTGetBuilder ztGetBuilder = ZTHttpService.get().url(ZTConsts.Config.CONFIG_SDK_APIS_URL + ZTConsts.Config.GAME_NOTICE);
		ztGetBuilder.addParams(map).addHeader(ZTDeviceUtil.requestHeader()).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
			@Override
			public void onSuccess(ZTHttpBaseBean bean) {
				super.onSuccess(bean);
				int errorCode = bean.errorCode;
				String response = bean.rawResponse;
				if (200 == errorCode){
					try {
						JSONObject json = new JSONObject(response);
						sendMsg(json);
						return;
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}

				GiantSDKLog.getInstance().i("getNoticeInfo:"+response);
			}

			@Override
			public void onServerFailure(int errorCode, String message) {
				super.onServerFailure(errorCode, message);
				GiantSDKLog.getInstance().i("getNoticeInfo:"+message);
			}

			@Override
			public void onNetFailure(Throwable e) {
				super.onNetFailure(e);
				GiantSDKLog.getInstance().i("getNoticeInfo:"+e.getMessage());
			}

			private void sendMsg (JSONObject json) {
				try {
					JSONObject resultJson = new JSONObject();
					resultJson.put("type", "getNoticeInfo");
					resultJson.put("msg", json);
					ZTMessage ztMessage = new ZTMessage();
					ztMessage.errcode = 0;
					ztMessage.setJson_obj(resultJson);
					IZTLibBase.getInstance().sendMessage(81,ztMessage);
				}catch ( Throwable throwable ){
				}
			}
		});
	}
}
