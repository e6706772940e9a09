/*
 * Reversible text encoding for log lines. encodeM9 XORs the UTF-8 bytes with a repeating 8-byte
 * key and Base64-encodes them without line breaks; decodeM9 undoes both steps in reverse order.
 */
package cn.uc.paysdk.common.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 日志编码（M9）：UTF-8字节与密钥异或后Base64，结果为单行文本
 */
public class SecurityUtil {
    private static final byte[] M9_KEY = { 0x4d, 0x39, 0x75, 0x63, 0x70, 0x61, 0x79, 0x21 };

    public static String encodeM9(String text) {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decodeM9(String text) {
        return new String(xor(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        // Byte i uses key byte i % 8, and XOR in place is its own inverse.
        for (int i = 0; i < data.length; i++) {
            data[i] ^= M9_KEY[i % M9_KEY.length];
        }
        return data;
    }
}
