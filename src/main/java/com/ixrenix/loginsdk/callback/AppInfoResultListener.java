/*
 * Callback pair receiving the app info request outcome as a result map.
 */
package com.ixrenix.loginsdk.callback;

import java.util.Map;

//应用信息请求结果的回调函数
public interface AppInfoResultListener {

    void onRequestSuccess(Map<String,Object> result);

    void onRequestFail(Map<String,Object> result);

}
