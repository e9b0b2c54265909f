/*
 * Callback fired when a list asks for its next page of data.
 */
package com.nornevel.sdk.extend.widget.pullview;

/**
 * 加载更多监听接口
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
