/*
 * Computes RC4 over a string's UTF-8 bytes and returns as many bytes as the input encodes to.
 */
package com.alnelia.nuan3.core;

import java.nio.charset.StandardCharsets;

public class RC4 {

    // 用key对data的UTF-8字节做RC4加密
    public static byte[] encry_RC4_string(String data, String key) {
        byte[] input = data.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Bytes are masked with 0xff so they are read as unsigned. An empty key makes i %
            // k.length throw ArithmeticException.
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[input.length];
        // Keystream loop: each step swaps two state entries and XORs one keystream byte into the
        // input.
        for (int n = 0, i = 0, j = 0; n < input.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (input[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
