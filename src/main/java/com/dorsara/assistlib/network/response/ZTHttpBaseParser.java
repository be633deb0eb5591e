package com.dorsara.assistlib.network.response;

import okhttp3.Response;

/**
 * 网络请求返回数据解析类
 * 
 *
 * @param <T>
 *            解析返回的类对象
 */
public interface ZTHttpBaseParser<T> {
	/**
	 * 解析函数
	 * 
	 * @param response
	 *            okhttp返回的的reponse，包含头部、主体s数据；其中头部还包含了cookies信息；
	 * @return 解析后的对象。
	 */
	T parse(Response response);
}
