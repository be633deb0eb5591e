/*
 * Status codes for interface responses: 0 success, -1 error.
 */
package com.ixrenix.loginsdk.config;

public class HttpConfig {
    /**
     * 接口返回成功码
     */
    final public static int SUCCESS = 0;

    /**
     * 接口异常
     */
    final public static int ERROR = -1;

}
