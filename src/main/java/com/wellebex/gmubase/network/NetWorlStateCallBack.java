package com.wellebex.gmubase.network;

/**
 * 网络状态变化回调
 */
public interface NetWorlStateCallBack {

    /**
     * 网络已连接
     *
     * @param type 网络类型，如 WIFI、MOBILE
     */
    void onConnect(String type);

    /**
     * 网络已断开
     *
     * @param type 断开的网络类型，未知时为空串
     */
    void onDisConnect(String type);
}
