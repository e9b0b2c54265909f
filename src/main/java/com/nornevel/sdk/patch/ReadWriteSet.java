package com.nornevel.sdk.patch;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A set that is read far more often than written: readers take a snapshot array.
 */
public class ReadWriteSet<T> {

    private final Set<T> mElements = new LinkedHashSet<T>();
    private Object[] mSnapshot = new Object[0];

    public synchronized Object[] getSnapshot() {
        if (mSnapshot.length != mElements.size()) {
            mSnapshot = mElements.toArray();
        }
        return mSnapshot;
    }
}
