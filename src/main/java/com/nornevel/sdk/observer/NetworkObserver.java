package com.nornevel.sdk.observer;

import android.net.NetworkInfo;

/**
 * Told by NetworkManager each time connectivity changes.
 */
public abstract class NetworkObserver {
    /**
     * @param isNetworkAlive whether a network is connected now
     * @param currentNetwork the network now, null when offline
     * @param previousNetwork the network before the change, null when there was none
     */
    public abstract void onNetworkStateChanged(boolean isNetworkAlive, NetworkInfo currentNetwork,
                                               NetworkInfo previousNetwork);
}
