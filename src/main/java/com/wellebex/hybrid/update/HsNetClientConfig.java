package com.wellebex.hybrid.update;

/**
 * HsNetClient的网络参数（HsRequestProcessor读取静态值）
 */
public class HsNetClientConfig {

    /** 连接超时（毫秒） */
    public static long connectionTimeout = 30 * 1000;

    /** 读取超时（毫秒） */
    public static long readTimeout = 30 * 1000;

    /** 请求头 user-agent */
    public static String userAgent = "Hybrid";
}
