/*
 * Reports connectivity through ConnectivityManager and forwards connectivity-change broadcasts to
 * one registered callback, as a lazily created process-wide singleton. It reaches the system
 * through HybridApplication's application context, so HybridApplication must be initialized before
 * any method here is used. The broadcast receiver is created and registered once and then stays
 * registered. Later calls only swap the callback it reads.
 */
package com.wellebex.gmubase.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.hybrid.manager.HybridApplication;

/**
 * 网络状态管理：查询当前是否联网，监听网络连接变化
 */
public class NetworkManager {

    private static final String TAG = "NetworkManager";

    private static NetworkManager sInstance = null;

    /**
     * Replaced on each setNetWorkStatWatcher call; setting null mutes notifications without
     * unregistering the receiver.
     */
    private NetWorlStateCallBack mWatcher = null;

    private BroadcastReceiver mReceiver = null;

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkManager();
        }
        return sInstance;
    }

    private Context getContext() {
        return HybridApplication.getInstance().getContext();
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which isNetworkConnected reports as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 当前是否有可用网络
     */
    public boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 设置网络状态监听（只保留最后设置的一个）
     */
    public synchronized void setNetWorkStatWatcher(NetWorlStateCallBack callBack) {
        mWatcher = callBack;
        // Only the first call creates and registers the receiver; later calls just change the
        // callback it reads.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The field is read once into a local, so the same callback handles the whole
                // event even if it is swapped meanwhile.
                NetWorlStateCallBack watcher = mWatcher;
                if (watcher == null) {
                    return;
                }
                // Connectivity is queried again rather than taken from the broadcast, so the
                // reported type is the network active now.
                NetworkInfo info = getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    LogUtils.d(TAG, "network connected: %s", info.getTypeName());
                    watcher.onConnect(info.getTypeName());
                } else {
                    // On loss, the type comes from the network named in the broadcast extra, or is
                    // "" when the extra is absent.
                    NetworkInfo lost = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    String type = lost == null ? "" : lost.getTypeName();
                    LogUtils.d(TAG, "network disconnected: %s", type);
                    watcher.onDisConnect(type);
                }
            }
        };
        getContext().registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
