/*
 * Carries a response code, its message, the raw server text and a detail string, and can be passed
 * between Android components as a Parcelable.
 */
package com.dorsara.assistlib.network.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ZTSynResponse implements Parcelable {
	/**
	 * 返回码
	 */
	public int code;
	/**
	 * 返回码解析成的消息
	 */
	public String message;
	/**
	 * 服务器返回的原始信息，有需要的自己拿回取用
	 */
	public String rawResponse;
	/**
	 * 错误信息，或其它解析的主体信息；
	 */
	public String detail;

	public ZTSynResponse() { }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.code);
		dest.writeString(this.message);
		dest.writeString(this.rawResponse);
		dest.writeString(this.detail);
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them: the int code first, then the
	 * three strings. Changing either order would put values into the wrong fields.
	 */
	protected ZTSynResponse(Parcel in) {
		this.code = in.readInt();
		this.message = in.readString();
		this.rawResponse = in.readString();
		this.detail = in.readString();
	}
	public static final Parcelable.Creator<ZTSynResponse> CREATOR = new Parcelable.Creator<ZTSynResponse>() {
		@Override
		public ZTSynResponse createFromParcel(Parcel source) {
			return new ZTSynResponse(source);
		}

		@Override
		public ZTSynResponse[] newArray(int size) {
			return new ZTSynResponse[size];
		}
	};
}
