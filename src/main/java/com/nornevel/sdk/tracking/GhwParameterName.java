/*
 * Keys for the userValues map given to GhwTrackingSDK.trackingEvent. The map holds Object values
 * and is passed on unchanged to each back end, and LEVEL is the only key trackingEvent reads
 * itself.
 */
package com.nornevel.sdk.tracking;

public interface GhwParameterName {
    String CONTENT_ID = "contentId";
    String CONTENT_TYPE = "contentType";
    String APPROACH = "approach";
    String ITEM_NAME = "itemName";
    String IAP_NAME = "iapName";
    String ITEM_ID = "itemId";
    String IAP_ID = "iapId";
    String TRANSACTION_ID = "transactionId";
    String CURRENCY_AMOUNT = "currencyAmount";
    String CURRENCY_TYPE = "currencyType";
    /**
     * The key text differs from the constant names: virtualCurrency and virtualCoinAmount, so code
     * matching keys by text must use these strings.
     */
    String VERTUAL_COIN_CURRENCY = "virtualCurrency";
    String VERTUAL_COIN_AMOUNT = "virtualCoinAmount";
    String IAP_AMOUNT = "iapAmount";
    String ITEM_AMOUNT = "itemAmount";
    String SEARCH_STRING = "searchString";
    String PAYMENT_TYPE = "paymentType";
    /**
     * trackingEvent reads this key for LEVEL_ACHIEVED; Chartboost gets its text's whole part, or
     * 0 where it is not a number.
     */
    String LEVEL = "level";
    String SCORE = "score";
    String SUCCESS = "success";
    String DESCRIPTION = "description";
    String USER_ID = "userId";
    /**
     * Short keys: tz for TIME_ZONE and op for OPERATORS.
     */
    String TIME_ZONE = "tz";
    String NOW_TIME = "nowTime";
    String DEVICE = "device";
    String MODEL = "model";
    String OPERATORS = "op";
    String NETWORK = "network";
    String OS = "os";
    String RESOLUTION = "resolution";
    String REGISTER_TIME = "registerTime";
    String START_TIME = "startTime";
    String AGE = "age";
    String VIP = "vip";
    String FIGHTING = "fighting";
    String TASK_ID = "taskId";
    String TASK_NAME = "taskName";
    String TASK_TYPE = "taskType";
    String TASK_STATUS = "taskStatus";
    String ACCOUNT_TYPE = "accountType";
    String GENDER = "gender";
    String NICKNAME = "nickname";
    String PRICE = "price";
    String QUANTITY = "quantity";
    String ROLE_TYPE = "roleType";
    String SERVER_ID = "serverId";
    /**
     * The asterisk is part of the key text itself; no code here substitutes it.
     */
    String CUSTOM_PARAMETER = "user-define-*";
    String PRODUCT = "product";
    String GAME_USER_ID = "gameUserId";
    String CURRENT_AMOUNT = "currentAmount";
    String AMOUNT = "amount";
    String GAME_GOLD = "gameGold";
    String DEVICE_TYPE = "deviceType";
    /**
     * As with the virtual-coin keys, the text bindGameGold differs from the constant name.
     */
    String BINDED_GAME_GOLD = "bindGameGold";
    String GOLD_TYPE = "goldType";
}
