package com.nornevel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornevel.sdk.observer.NetworkObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for connectivity changes and tells every registered NetworkObserver.
 */
public class NetworkManager {

    private static NetworkManager mInstance;

    private final Context mAppContext;
    private final List<NetworkObserver> mObservers = new ArrayList<NetworkObserver>();
    private NetworkInfo mLastNetwork;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo previous = mLastNetwork;
            NetworkInfo current = getCurrentNetwork();
            mLastNetwork = current;
            List<NetworkObserver> observers;
            synchronized (mObservers) {
                observers = new ArrayList<NetworkObserver>(mObservers);
            }
            for (NetworkObserver observer : observers) {
                observer.onNetworkStateChanged(current != null, current, previous);
            }
        }
    };

    private NetworkManager(Context context) {
        mAppContext = context.getApplicationContext();
        mLastNetwork = getCurrentNetwork();
        mAppContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkManager(context);
        }
        return mInstance;
    }

    public void registerNetworkObserver(NetworkObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public boolean isNetworkConnected() {
        return getCurrentNetwork() != null;
    }

    /**
     * The connected network, or null when offline.
     */
    public NetworkInfo getCurrentNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }
}
