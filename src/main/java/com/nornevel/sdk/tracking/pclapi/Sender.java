/*
 * Abstract transport that Model.post hands each model to. Subclasses such as HttpSender implement
 * post.
 */
package com.nornevel.sdk.tracking.pclapi;

import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.model.Model;

import java.io.Serializable;

/**
 *
 * <b>数据发送者</b>
 *
 */
public abstract class Sender implements Serializable {

	/**
	 * Static, so setRequestURL on any instance changes the URL for every Sender; it stays empty
	 * until something sets it.
	 */
	protected static String mRequestURL = "";

	protected static final String TAG = "GHWSDK_3.3.0.3_PCLTRACKING";

	public void setRequestURL(String url){
		mRequestURL = url;
	}

	public abstract Result post(Model m) throws ConnectionException, TimeoutException;

}
