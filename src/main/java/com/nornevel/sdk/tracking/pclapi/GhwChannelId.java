package com.nornevel.sdk.tracking.pclapi;

/**
 * ChannelId
 */

public enum GhwChannelId {
	/**
	 *  无渠道
	 */
	_organic,
	/**
	 * 未知渠道
	 */
	_unknown;
}
