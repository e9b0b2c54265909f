package com.nornevel.sdk.extend.observer;

import android.database.Observable;

/**
 * The registered AppsObservers, each told when a package is installed or removed.
 */
public class AppsObservable extends Observable<AppsObserver> {

    public void notifyPackageChaged(boolean add, String packageName) {
        synchronized (mObservers) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onPackageChanged(add, packageName);
            }
        }
    }
}
