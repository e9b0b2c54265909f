package com.nornevel.sdk.tracking.pclapi;

/**
 * 活动id
 */
public enum GhwCampaignId {
    /**
     * 无渠道
     */
	_organic,
    /**
     * 未知渠道
     */
	_unknown;
}
