package com.nornevel.sdk.login;

import com.nornevel.sdk.model.GhwCallback;

/**
 * 绑定/登录账号回调
 *
 */
public interface GhwBindingCallback extends GhwCallback<GhwBindingResult> {

    /**
     * 执行绑定流程后，触发该回调，让用户决策绑定/登录流程
     *
     * @param loginType 当前第三方的登录类型
     */
    void onLoginAccount(GhwLogin.AccountType loginType);

    /**
     * 执行绑定流程后，触发该回调，让用户决策绑定/登录流程
     *
     * @param platformUserId  绑定平台的用户id
     * @param accountType 当前第三方的登录类型
     */
    void onBindingAccount(String platformUserId, GhwLogin.AccountType accountType);

}
