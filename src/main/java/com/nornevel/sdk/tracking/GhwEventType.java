/*
 * Event name strings for GhwTrackingSDK.trackingEvent, which passes each one unchanged to
 * AFTracking, PclTrackingSDK and FBTracking; every value starts with ghw_. Constant names do not
 * always match their text: INSTALL sends ghw_launch and ONLINE_TIME sends ghw_heartbeat.
 */
package com.nornevel.sdk.tracking;

public interface GhwEventType {
    String SHARE = "ghw_share";
    String CONTENT_VIEW = "ghw_content_view";
    String ACHIEVEMENT_UNLOCKED = "ghw_achievement_unlocked";
    String ADD_TO_CART = "ghw_add_to_cart";
    String ADD_TO_WISH_LIST = "ghw_add_to_wishlist";
    /**
     * The only event trackingEvent also reports to Chartboost, with this same string as the level
     * description.
     */
    String LEVEL_ACHIEVED = "ghw_level_achieved";
    String COMPLETE_PURCHASE = "ghw_purchase";
    String INITIATED_PURCHASE = "ghw_initiated_purchase";
    String COMPLETE_REGISTRATION = "ghw_complete_registration";
    String SEARCH = "ghw_search";
    String SPENT_CREDITS = "ghw_spent_credits";
    String RE_ENGAGE = "ghw_re_engage";
    String UPDATE = "ghw_update";
    String INSTALL = "ghw_launch";
    String STARTUP = "ghw_startup";
    String TASK_UPDATE = "ghw_task_update";
    String INITIATED_PAYMENT = "ghw_initiated_payment";
    String COMPLETE_PAYMENT = "ghw_payment";
    String CUSTOM_EVENT_PREFIX = "ghw_self_";
    String ONLINE_TIME = "ghw_heartbeat";
    String INVITE = "ghw_invite";
    String USER_CREATED = "ghw_user_create";
    String LOGIN = "ghw_login";
    String USER_INFO_UPDATE = "ghw_user_info_update";
    String IMPORT_USER = "ghw_user_import";
    String GOLD_UPDATE = "ghw_gold_update";
    String OPENED_FROM_PUSH_NOTIFICATION = "ghw_opened_from_push_notification";
}
