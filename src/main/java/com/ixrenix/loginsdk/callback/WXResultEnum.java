/*
 * Result codes with Chinese messages: 0 success, 1 in progress, 2000 to 2002 errors.
 */
package com.ixrenix.loginsdk.callback;

public enum WXResultEnum {
    success(0,"成功"),               //成功
    handler(1,"处理中"),               //处理中
    error(2000,"缺少必传参数"),          //错误
    lackParams(2001,"缺少参数"),          //缺少参数
    unknown(2002,"未知错误");

    /**
     * Int copies of the enum codes, usable as switch case labels.
     */
    public static final int CODE_SUCCESS=0;   //成功
    public static final int CODE_HANDLER=1;   //处理中
    public static final int CODE_LACKPARAMS=2001;   //缺少参数
    public static final int CODE_ERROR=2000;   //缺少必传参数
    private Integer code;
    private String msg;
    WXResultEnum(Integer code,String msg ){
        this.code=code;
        this.msg=msg;
    }

    public Integer getCode() {
        return code;
    }

    /**
     * Changes the shared constant itself, so every later getCode on it, including maps built by
     * WXResultsUtils, sees the new value.
     */
    public WXResultEnum setCode(Integer code) {
        this.code = code;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public WXResultEnum setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
