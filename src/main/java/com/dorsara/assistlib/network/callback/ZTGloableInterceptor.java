package com.dorsara.assistlib.network.callback;

import java.util.Map;

/**
 * 全局拦截器
 */
public interface ZTGloableInterceptor {
    /**
     * 某些url的处理需要用到http或https
     * @param protocol 现有的http协议标志
     * @return 修改后的协议标志
     */
    int protocolInterceptor(int protocol);
    /**
     * 公共头部添加部分参数到请求的header中
     * @param headers okhttp请求的headers数据拦截器；
     * @return 修改后返回
     */
    Map<String, Object> headersInterceptor(Map<String, Object> headers);

    /**
     * 公共参数添加部分参数到请求的params中
     * @param params okhttp请求的params数据拦截器；
     * @return 修改后返回
     */
    Map<String, Object> paramsInterceptor(Map<String, Object> params);
}
