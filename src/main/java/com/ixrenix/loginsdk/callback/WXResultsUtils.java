/*
 * Builds Map<String,Object> results in the shape AppInfoResultListener takes. Each method returns
 * a new HashMap with exactly the keys code, msg and data. Data is null unless given, and code and
 * msg come from a WXResultEnum constant or from the caller's arguments.
 */
package com.ixrenix.loginsdk.callback;

import java.util.HashMap;
import java.util.Map;

public class WXResultsUtils {

    /**
     * Code 0 and the success message, plus the given data, which may be null.
     */
    public static Map<String, Object> success(Object data){
        WXResultEnum weEnum=WXResultEnum.success;
        Map<String, Object> res=new HashMap<>();
        res.put("code",weEnum.getCode());
        res.put("msg",weEnum.getMsg());
        res.put("data",data);
        return res;
    }

    public static Map<String, Object> other(int code,String msg){
        Map<String, Object> res=new HashMap<>();
        res.put("code",code);
        res.put("msg",msg);
        // Data is put explicitly as null so the key exists: containsKey("data") is true while
        // get("data") is null.
        res.put("data",null);
        return res;
    }
    public static Map<String, Object> other(int code,String msg,Object data){
        Map<String, Object> res=new HashMap<>();
        res.put("code",code);
        res.put("msg",msg);
        res.put("data",data);
        return res;
    }
    /**
     * Reads code and msg from the constant on each call, so a prior setCode or setMsg on it
     * changes the result.
     */
    public static Map<String, Object> other(WXResultEnum resultEnum,Object data){
        Map<String, Object> res=new HashMap<>();
        res.put("code",resultEnum.getCode());
        res.put("msg",resultEnum.getMsg());
        res.put("data",data);
        return res;
    }

    public static Map<String, Object> error(WXResultEnum weEnum){
        Map<String, Object> res=new HashMap<>();
        res.put("code",weEnum.getCode());
        res.put("msg",weEnum.getMsg());
        res.put("data",null);
        return res;
    }
    public static Map<String, Object> error(String msg){
        Map<String, Object> res=new HashMap<>();
        // The hard-coded 2000 matches WXResultEnum.error and CODE_ERROR, but msg is the caller's
        // text, not the enum message.
        res.put("code",2000);
        res.put("msg",msg);
        res.put("data",null);
        return res;
    }
    public static Map<String, Object> lackParams(){
        WXResultEnum weEnum=WXResultEnum.lackParams;
        Map<String, Object> res=new HashMap<>();
        res.put("code",weEnum.getCode());
        res.put("msg",weEnum.getMsg());
        res.put("data",null);
        return res;
    }
    public static Map<String, Object> unknown(){
        WXResultEnum weEnum=WXResultEnum.unknown;
        Map<String, Object> res=new HashMap<>();
        res.put("code",weEnum.getCode());
        res.put("msg",weEnum.getMsg());
        res.put("data",null);
        return res;
    }
}
