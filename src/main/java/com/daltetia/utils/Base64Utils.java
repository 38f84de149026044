/*
 * Static Base64 helpers: encryptBASE64 and decryptBASE64 run five rounds each way on
 * default-charset text, encode and decode run one UTF-8 round, and decodeImg returns the raw
 * decoded bytes. Decoding errors are printed and turned into an empty string or null rather than
 * thrown.
 */
package com.daltetia.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.StringUtils;

public class Base64Utils {
    /**
     * 解密
     */
    public static String decryptBASE64(String key) {// 五次解码
        // Only plain spaces are stripped, after trimming; a null key throws NullPointerException.
        key = key.trim().replace(" ", "");
        int count = 5;
        while (count > 0) {
            try {
                // Each round decodes the previous round's output, so five rounds undo the five
                // rounds of encryptBASE64.
                byte[] b_t = (new BASE64Decoder()).decodeBuffer(key);
                key = new String(b_t);
                count--;
            } catch (IOException e) {
                e.printStackTrace();
                // A failure in any round discards partial progress and yields an empty string.
                return "";
            }
        }

        return key;
    }

    /**
     * 加密
     */
    public static String encryptBASE64(String key) {// 五次编码
        key = key.trim().replace(" ", "");
        int count = 5;
        while (count > 0) {
            // Bytes come from the platform default charset, and the text grows by about a third
            // each round, so five rounds give roughly four times the input length.
            byte[] b = key.getBytes();
            key = (new BASE64Encoder()).encodeBuffer(b);
            count--;
        }
        return key;
    }

    /**
     * 对字符串进行BASE64编码
     */
    public static String encode(String s) {
        byte[] b = null;
        String base64 = null;
        try {
            b = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (b != null) {
            base64 = new BASE64Encoder().encode(b);
        }
        return base64;
    }

    public static String decode(String s) {
        if (s != null) {
            BASE64Decoder decoder = new BASE64Decoder();
            try {
                byte[] b = decoder.decodeBuffer(s);
                return new String(b, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Gives null both for a null argument and for any decoding failure.
        return null;
    }

    /**
     * 解码图片
     */
    public static byte[] decodeImg(String str) {

        byte[] bt = null;
        if (!StringUtils.isNotBlank(str)) {
            return null;
        }
        try {

            BASE64Decoder decoder = new BASE64Decoder();
            bt = decoder.decodeBuffer(str);
            for (int i = 0; i < bt.length; ++i) {
                if (bt[i] < 0) {// 调整异常数据
                    bt[i] += 256;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bt;
    }

}
