/*
 * Holds two key strings as static fields, shared process-wide.
 */
package com.wellebex.hybrid.utils;

/**
 * 3DES加密密钥（由启动页设置，各8个字节）
 */
public class Encrypt3Des {
    public static String sEncryptKey1;
    public static String sEncryptKey2;
}
