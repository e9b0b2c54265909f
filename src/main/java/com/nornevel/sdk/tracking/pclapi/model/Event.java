/*
 * A Model for a named event with a numeric value. Extra fields go into the inherited context map,
 * and validate requires an event name and an appId before the model can be serialized.
 */
package com.nornevel.sdk.tracking.pclapi.model;

import com.nornevel.sdk.tracking.pclapi.Sender;
import com.nornevel.sdk.tracking.pclapi.exception.ParamRequiredException;
import com.nornevel.sdk.tracking.pclapi.util.ValidateUtil;

import java.util.Map;

public class Event extends Model {

	public Event(String appId, String deviceId, String channelId, Sender sender,
				 String event, float value) {
		super(appId, sender);
		this.event = event;
		this.value = value;
		this.channelId = channelId;
		this.deviceId = deviceId;
	}

	/**
	 * Leaves value at 0.0 and deviceId and channelId at Model's defaults.
	 */
	public Event(String appId, Sender sender, String event) {
		super(appId, sender);
		this.event = event;
	}

	/**
	 * Copies every entry into context, overwriting keys that already exist. A null map is ignored,
	 * and the method returns this so calls can be chained.
	 */
	public Event setUserDefine(Map<String, Object> context) {
		if (context != null) {
			this.context.putAll(context);
		}
		return this;
	}

	public Event setUserDefine(String key, String value) {
		this.context.put(key, value);
		return this;
	}

	@Override
	protected void validate() {
		if (!ValidateUtil.isValid(event)) {
			throw new ParamRequiredException("eventName must be set in event");
		}
		if (!ValidateUtil.isValid(appId)) {
			throw new ParamRequiredException("appId must be set in event");
		}
	}
}
