/*
 * Base payload for PCL tracking. Its fields hold IDs, an event name and value, and a free-form
 * context map, with defaults from GhwConfig and GhwSdkProperties. toString first calls the
 * subclass's validate, then builds JSON from the map that BeanRefUtils.getFieldValueMap returns
 * for this instance; HttpSender sends that string. post hands the instance to the Sender given to
 * the constructor.
 */
package com.nornevel.sdk.tracking.pclapi.model;

import com.nornevel.sdk.GhwConfig;
import com.nornevel.sdk.GhwSdkProperties;
import com.nornevel.sdk.tracking.GhwGender;
import com.nornevel.sdk.tracking.pclapi.Result;
import com.nornevel.sdk.tracking.pclapi.Sender;
import com.nornevel.sdk.tracking.pclapi.exception.ConnectionException;
import com.nornevel.sdk.tracking.pclapi.exception.TimeoutException;
import com.nornevel.sdk.tracking.pclapi.util.ValidateUtil;
import com.nornevel.sdk.util.BeanRefUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Model implements Serializable {

	/**
	 * 玩家id，内部ID
	 */
	protected String userId = GhwConfig.FIELD_VALUE_INVALID;
	/**
	 * 游戏玩家id
	 */
	protected String gameUserId = GhwConfig.FIELD_VALUE_INVALID;
	/**
	 * appId, 必填
	 */
	protected String appId = null;
	/**
	 * 服务器id
	 */
	protected String serverId = GhwConfig.FIELD_VALUE_UNKNOWN;
	/**
	 * 平台id
	 */
	protected String platform = GhwSdkProperties.DEFAULT_PLATFORM;
	/**
	 * 设备id
	 */
	protected String deviceId = GhwConfig.FIELD_VALUE_UNKNOWN;
	/**
	 * 渠道id
	 */
	protected String channelId = GhwConfig.FIELD_VALUE_UNKNOWN;
	/**
	 * 指纹id
	 */
	protected String fingerId = GhwConfig.FIELD_VALUE_UNKNOWN;
	/**
	 * 活动id
	 */
	protected String campaignId = GhwConfig.FIELD_VALUE_UNKNOWN;
	/**
	 * 事件名称
	 */
	protected String event;
	/**
	 * 事件数值
	 */
	protected float value;
	/**
	 * 自定义数据
	 */
	protected Map<String, Object> context = new HashMap<>();

	/**
	 * Serialization leaves this out, because fromMap and formatOutput drop any Sender value.
	 */
	private Sender sender;

	protected Model(String appId, Sender sender) {
		super();
		this.appId = appId;
		this.sender = sender;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGameUserId() {
		return gameUserId;
	}

	public void setGameUserId(String gameUserId) {
		this.gameUserId = gameUserId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setFingerId(String fingerId) {
		this.fingerId = fingerId;
	}

	public String getFingerId() {
		return fingerId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public String getCampaignId() {
		return campaignId;
	}

	public Map<String, Object> getContext() {
		// Returns the live map, not a copy, or null when ValidateUtil.isValid rejects it, so
		// callers must handle null.
		return ValidateUtil.isValid(context) ? context : null;
	}

	public String toString() {
		// validate may throw here before any JSON is built; HttpSender calls this to build the
		// request body.
		this.validate();
		String json = this.toJSON();
		return json;
	}

	private String toJSON() {
		Map<String, Object> modelMap = BeanRefUtils.getFieldValueMap(this);
		JSONObject modelJSON = fromMap(modelMap);
		return modelJSON.toString();
	}

	private JSONObject fromMap(Map<String, Object> map) {
		JSONObject jsonObject = new JSONObject();
		Set<String> keys = map.keySet();
		for (String key : keys) {
			Object value = map.get(key);
			// A null value is written as an empty string; for example, a null campaignId becomes
			// "campaignId":"".
			if (value == null) {
				try {
					jsonObject.put(key, "");
				} catch (JSONException e) {
					continue;
				}
			} else if (value instanceof Sender) {
				continue;
			}  else if (value instanceof GhwGender) {
				try {
					jsonObject.put(key, ((GhwGender) value).value());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (value instanceof Map) {
				try {
					// Nested maps such as context are converted recursively into nested JSON
					// objects.
					jsonObject.put(key, fromMap((Map<String, Object>) value));
				} catch (JSONException e) {
					continue;
				}
			} else {
				try {
					jsonObject.put(key, value);
				} catch (JSONException e) {
					// A key that JSONObject refuses is left out instead of failing the whole
					// payload; for example, value set to Float.NaN drops the "value" key.
					continue;
				}
			}
		}
		return jsonObject;
	}

	/**
	 * Walks the same field map as toJSON to build key：value lines for display, with null shown as
	 * blank and maps as JSON. It never calls validate, so it also works on incomplete models.
	 */
	public String formatOutput() {
		StringBuilder sb = new StringBuilder();
		Map<String, Object> model = BeanRefUtils.getFieldValueMap(this);
		Set<String> keys = model.keySet();
		for (String key : keys) {
			Object value = model.get(key);
			if (value == null) {
				sb.append(key).append("：").append("\n");
			} else if (value instanceof Sender) {
				continue;
			} else if (value instanceof GhwGender) {
				sb.append(key).append("：").append(((GhwGender) value).value()).append("\n");
			} else if (value instanceof Map) {
				sb.append(key).append("：").append(fromMap((Map<String, Object>) value)).append("\n");
			} else {
				sb.append(key).append("：").append(value).append("\n");
			}
		}
		return sb.toString();
	}

	public Result post() throws ConnectionException, TimeoutException {
		// A validation failure inside toString reaches the caller from HttpSender as
		// ConnectionException.
		return this.sender.post(this);
	}

	protected abstract void validate();
}
