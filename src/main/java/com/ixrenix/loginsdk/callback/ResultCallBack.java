/*
 * Per-carrier number results: mobile gets a code and JSONObject, the other two raw strings.
 */
package com.ixrenix.loginsdk.callback;

import org.json.JSONObject;

//各运营商取号结果的回调函数
public interface ResultCallBack {

    void onMobileResult(int resultCode, JSONObject jo);

    void onUnicomResult(String jo);

    void onTelecomResult(String jo);

}
