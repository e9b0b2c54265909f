package com.nornevel.sdk.extend.observer;

/**
 * 观察者
 */
public abstract class AppsObserver {

    /**
     * 包状态改变
     *
     * @param add          是否添加
     * @param packageName 包名
     */
    public abstract void onPackageChanged(boolean add, String packageName);
}
