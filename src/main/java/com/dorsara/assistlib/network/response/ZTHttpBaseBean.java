/*
 * Serializable holder for an error code, an error message and the raw server text, all kept in
 * public fields.
 */
package com.dorsara.assistlib.network.response;

import com.dorsara.assistlib.common.NoProguard;

import java.io.Serializable;

public class ZTHttpBaseBean implements NoProguard, Serializable {
	/**
	 * 错误代码
	 */
	public int errorCode;
	/**
	 * 错误信息 可能是错误主体信息
	 */
	public String errorMsg;
	/**
	 * 服务器返回的原始信息，有需要的自己拿回取用
	 */
	public String rawResponse;
}
