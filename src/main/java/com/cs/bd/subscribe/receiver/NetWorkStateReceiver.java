/*
 * Process-wide receiver for connectivity broadcasts. The first getInstance call creates it and
 * registers it on the application context, where it stays registered, and later calls return the
 * same object. On each broadcast whose active network is connected, every current listener gets
 * onConnected with whether that network is Wi-Fi. Disconnections are not reported to listeners.
 */
package com.cs.bd.subscribe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络状态的监听, 网络连上时通知各监听者
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

    private static NetWorkStateReceiver sInstance;

    /**
     * Copy-on-write, so a listener may add or remove itself inside onConnected without disturbing
     * the loop in onReceive.
     */
    private final List<NetWorkConnectedListener> mListeners = new CopyOnWriteArrayList<>();

    public interface NetWorkConnectedListener {
        void onConnected(boolean wifiEnable);
    }

    public static synchronized NetWorkStateReceiver getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetWorkStateReceiver();
            context.getApplicationContext().registerReceiver(sInstance,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return sInstance;
    }

    public void addListener(NetWorkConnectedListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(NetWorkConnectedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network leaves info null, and the broadcast is ignored.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            // Any other connected type, such as mobile data, gives false.
            boolean wifiEnable = info.getType() == ConnectivityManager.TYPE_WIFI;
            for (NetWorkConnectedListener listener : mListeners) {
                listener.onConnected(wifiEnable);
            }
        }
    }
}
