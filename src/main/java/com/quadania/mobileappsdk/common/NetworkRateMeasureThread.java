/*
 * Pings each host in a list on a background thread, parses packet loss and round-trip figures from
 * the output, and reports them as one analytics event. run fills pingResult with one row per host
 * and then posts a message to a handler bound to the main looper. handleMessage builds a JSON
 * object with the game id, the channel and the results converted by ConvertToJSON. It passes that
 * object by reflection to the data SDK's event method as pt.9001. pingResult is written on the
 * worker thread and is read on the main thread only after the message is posted.
 */
package com.quadania.mobileappsdk.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkRateMeasureThread extends Thread {

	private static final String TAG = "Network";
	private static final int NETWORK_WIFI = 1;
	private static final int NETWORK_CLASS_4_G = 4;
	private static final int NETWORK_CLASS_3_G = 3;
	private static final int NETWORK_CLASS_2_G = 2;
	private static final int NETWORK_CLASS_UNKNOWN = 5;
	private static final String DATA_COLLECT_URL = "http://stats.example/sdk/net-detect";
	private static final String GAME_RUN_COUNT_WITH_RATIO = "network_speed_collect_count";
	private static final int NETWORK_UPLOAD_DATA = 100;
	private Context mContext;
	private ArrayList<String> pingUrlList;
	/**
	 * Holds one row per host, in the same order as pingUrlList, and is null when no list was
	 * given.
	 */
	private String [][] pingResult;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == NETWORK_UPLOAD_DATA) {
					JSONObject evt = new JSONObject();
					evt.put("gameid", IZTLibBase.getUserInfo().get("game_id"));
					evt.put("channelid", IZTLibBase.getInstance().getPlatform() + "");
					// Without a host list, the event carries only the game and channel ids.
					if (pingUrlList != null) {
						JSONArray pingArrayObj = new JSONArray(ConvertToJSON.array2json(pingResult));
						evt.put("ping", pingArrayObj);
					}

					GiantSDKLog.getInstance().d(TAG, "NETWORK_UPLOAD_DATA: " + evt.toString());

					// Any Throwable from building or sending the event is ignored.
					ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi").method("instance",
							IZTLibBase.getInstance().getActivity()).method("event", "pt.9001",
							evt.toString(), 0, false);

				}
			} catch (Throwable ignored) {
			}
		}
	};
	
	public NetworkRateMeasureThread (Context context, ArrayList<String> urlList) {
		super("InternetMeasureThread");
		// Keeping only the application context stops the thread from holding an activity while it
		// pings.
		mContext = context.getApplicationContext();
		pingUrlList = urlList;
		if (pingUrlList != null) {        
		  pingResult = new String[pingUrlList.size()][5];
		} else {
		  pingResult = null;
		}
	}
	
	@Override
	public void run () {
		if (pingUrlList != null) {
			for (int i = 0; i < pingUrlList.size(); i++) {
				pingResult[i] = executePing(pingUrlList.get(i));
				
			}
		}
	    // A pending upload from this handler is dropped before the new message is queued.
	    mHandler.removeMessages(NETWORK_UPLOAD_DATA);
	    Message msg = new Message ();
	    msg.what = NETWORK_UPLOAD_DATA;
	    mHandler.sendMessage(msg);
	}
	
	private String[] executePing(String url) {
		String []result = new String[5];
		Process p = null;
	    try {   
	    	// Ten echo requests are sent and waitFor blocks until ping exits; a nonzero status
	    	// skips parsing and leads to the empty-array return.
	    	p = Runtime.getRuntime().exec("/system/bin/ping -c 10 " + url);  
	    	int status = p.waitFor();   
	    	GiantSDKLog.getInstance().d(TAG, "ping callback: " + status);
	    	StringBuilder pingRetAll = new StringBuilder();
	    	if (status == 0) {   
	    		BufferedReader buf = new BufferedReader(new InputStreamReader(p.getInputStream()));  
	    		String line = "";   
	    		while ((line = buf.readLine()) != null) {   
	    			pingRetAll.append(line);
	    		} 
	    		buf.close();
		    	GiantSDKLog.getInstance().d(TAG, "ping callback: " + pingRetAll.toString());
		    	// Captures the loss percentage and then the four slash-separated values before "
		    	// ms", as in "0% packet loss ... = 10.1/12.3/15.0/2.1 ms".
		    	String mRegexp = ".*?(\\d+%)\\spacket\\sloss.*?=\\s([^\\/]*)\\/([^\\/]*)\\/([^\\/]*)\\/(.*?)\\sms";
		    	Matcher matcher = Pattern.compile(mRegexp,
		    			Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(pingRetAll); 
		    	while (matcher.find()){ 		    		
		    		for (int i = 0; i < matcher.groupCount(); i++) {
		    			result[i] = matcher.group(i);		    			
		    		}
		    	} 
		    	// Slot 0 is then set to the host, and the percent sign is stripped from slot 1, so
		    	// "20%" is stored as "20".
		    	result[0] = url;
		    	result[1] = result[1].replace("%", "");
		    	p.destroy();
		    	return result;
	    	}
	    	
		} catch (Throwable ex) {
			ex.printStackTrace();
		} finally {
			// The process is destroyed on every exit, including the early success return.
			if (p != null) {
				p.destroy();
			}

		}  
		  
		return new String [0];
	}
}
