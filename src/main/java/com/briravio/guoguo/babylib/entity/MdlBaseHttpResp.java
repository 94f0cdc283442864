/*
 * Generic envelope that Gson fills from a server reply's "code", "message" and "result" fields.
 * Code keeps -1000 unless the reply or the int constructor sets it.
 */
package com.briravio.guoguo.babylib.entity;

import com.google.gson.annotations.SerializedName;

public class MdlBaseHttpResp<T> {
	@SerializedName(value = "code")
	public int Code = -1000;

	@SerializedName(value = "message")
	public String Message;

	@SerializedName(value = "result")
	public T Data;


	@Override
	public String toString() {
		return "MdlBaseHttpResp{" +
				"Code=" + Code +
				", Message='" + Message + '\'' +
				", Data=" + Data +
				'}';
	}

	public MdlBaseHttpResp(int code) {
		Code = code;
	}

	public MdlBaseHttpResp() {
	}
}
