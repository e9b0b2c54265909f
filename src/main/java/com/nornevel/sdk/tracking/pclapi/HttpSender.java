/*
 * Posts a tracking Model as a UTF-8 JSON body over HttpURLConnection to the URL held in Sender,
 * and returns a Result with the HTTP status and a message. The payload comes from Model.toString,
 * which validates before it serializes. Any exception raised inside the try block, including a
 * validation failure, is rethrown as ConnectionException, except socket timeouts, which become
 * TimeoutException. The finally block closes every stream that was opened and then disconnects.
 */
package com.nornevel.sdk.tracking.pclapi;

import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.model.Model;
import com.nornevel.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

/**
 * <b>HttpPost方式实现</b>
 * 
 */

public class HttpSender extends Sender {

	/**
	 * Connect timeout in milliseconds; the read timeout does not use it and stays fixed at
	 * PCLConfig.PCL_POST_READ_TIMEOUT.
	 */
	private int timeout;

	public HttpSender(int timeout) {
		super();
		this.timeout = timeout;
	}

	@Override
	public Result post(Model m) throws ConnectionException, TimeoutException {
		Result result = new Result();
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		ByteArrayOutputStream dataout = null;
		try {

			// mRequestURL is static and shared by every Sender. An empty or malformed URL throws
			// here, and the catch below reports it as ConnectionException; only a connect or read
			// timeout is a TimeoutException.
			URL url = new URL(mRequestURL);
			// 获取一个Http连接
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(PCLConfig.PCL_POST_READ_TIMEOUT);
			conn.setRequestProperty("Content-Type", "application/json;charset=utf8");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Send a POST request
			String data = m.toString();
			LogUtil.d(TAG,m.getEvent()+"--Request data: " + data);
			out = conn.getOutputStream();
			// Encoded as UTF-8 to match the charset declared in the Content-Type header.
			out.write(data.getBytes("UTF-8"));
			out.flush();

			String responseData;
			// Get the response: an error status has its body on the error stream
			in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			// The body is copied through a 16 KB buffer into a ByteArrayOutputStream that starts
			// at 1 byte and grows as data arrives.
			byte[] redata = new byte[16 * 1024];
			dataout = new ByteArrayOutputStream(1);
			int rc;
			while ((rc = in.read(redata)) != -1) {
				dataout.write(redata, 0, rc);
			}
			dataout.flush();
			byte[] resultData = dataout.toByteArray();

			responseData = new String(resultData, "UTF-8");
			// HttpURLConnection caches the status after the first getResponseCode call, so this
			// call does not send the request again.
			result.setCode(conn.getResponseCode());
			// Only a status of exactly 200 uses the status-line message; any other code, 201
			// included, has its body parsed as JSON.
			if (200 == result.getCode()) {
				result.setMessage(conn.getResponseMessage());
			} else {
				// A body that is not JSON, such as an empty one, makes this throw JSONException,
				// which the generic catch turns into ConnectionException.
				JSONObject json = new JSONObject(responseData);
				String errmsg = json.optString("errmsg");
				result.setMessage(errmsg);
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so this catch has to come before catch
			// (Exception) or it would never be reached.
			result.setCode(0);
			result.setMessage(e.getMessage());
			throw new TimeoutException(e.getMessage(), e);
		} catch (Exception e) {
			result.setCode(0);
			result.setMessage(e.getMessage());
			throw new  ConnectionException(e.getMessage(), e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (dataout != null) {
				try {
					dataout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs after the streams are closed, so the connection is released on both success and
			// failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static String readFromStream(InputStream response) throws IOException {
		String rv = "";
		if (response == null) {
			rv = "";
		} else {
			ByteArrayOutputStream dataout = null;
			try {
				byte[] redata = new byte[2048];
				dataout = new ByteArrayOutputStream(1);
				int rc;
				while ((rc = response.read(redata)) != -1) {
					dataout.write(redata, 0, rc);
				}
				dataout.flush();
				byte[] resultData = dataout.toByteArray();
				rv = new String(resultData, "UTF-8");
			} finally {
				if (dataout != null) {
					dataout.close();
				}
			}
		}
		return rv;
	}

}
