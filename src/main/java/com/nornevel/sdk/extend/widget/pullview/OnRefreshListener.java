/*
 * Callback for pull-down refresh, with error codes for refreshing and loading-more states.
 */
package com.nornevel.sdk.extend.widget.pullview;

/**
 * 刷新监听接口
 */
public interface OnRefreshListener {

    int ERROR_CODE_REFRESHING = 0;
    int ERROR_CODE_LOADINGMORE = 1;

    /**
     * 下拉刷新
     */
    void onRefresh();
}
