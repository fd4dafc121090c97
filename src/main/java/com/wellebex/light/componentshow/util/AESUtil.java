/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding under a fixed key and IV,
 * turning the ciphertext into a hex string and back. The shared instance holds no state, and each
 * call builds its own Cipher.
 */
package com.wellebex.light.componentshow.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密（收藏夹分享链接的参数），密文为十六进制字符串
 */
public class AESUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "PinkeGroupShare!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "PinkeShareIv0123".getBytes(StandardCharsets.UTF_8);

    private static AESUtil sInstance;

    public static synchronized AESUtil getInstance() {
        if (sInstance == null) {
            sInstance = new AESUtil();
        }
        return sInstance;
    }

    /**
     * 加密
     * @param content 明文
     * @return 十六进制密文
     */
    public String encrypt(String content) throws Exception {
        byte[] result = getCipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            // Writes two upper-case hex digits per byte, and a negative byte is formatted
            // unsigned, so -1 becomes FF. The output is twice as long as the ciphertext, which is
            // padded to a multiple of 16 bytes; a 5-byte input gives 32 characters.
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * 解密
     * @param content 十六进制密文
     * @return 明文
     */
    public String decrypt(String content) throws Exception {
        // Each pair of hex digits becomes one byte. An odd trailing digit is ignored, a non-hex
        // pair throws NumberFormatException, and the cast wraps 0xFF to -1.
        byte[] data = new byte[content.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(content.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private Cipher getCipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
