/*
 * Byte-array helpers: concat joins two arrays, and noPadding trims an array either to a given
 * length or past its trailing zero bytes.
 */
package com.evledex.richoauthdemo.volley;

/**
 * 数据处理工具类
 *
 */
public class ArrayUtils {

    /**
     * 拼接两个数组
     */
    public static byte[] concat(byte[] byteA, byte[] byteB) {
        // Either argument being null yields null rather than a partial result.
        if (byteA == null || byteB == null) {
            return null;
        }
        byte[] dataall = new byte[byteA.length + byteB.length];
        System.arraycopy(byteA, 0, dataall, 0, byteA.length);
        System.arraycopy(byteB, 0, dataall, byteA.length, byteB.length);
        return dataall;
    }
    /**
     * 去掉array尾部多余的{@code 0}或者nLen长度取byte
     */
    public static byte[] noPadding(byte[] buffer, int nLen) {
        byte[] b = null;
        if (buffer == null) {
            return null;
        }
        // A positive nLen cuts to nLen bytes, returning buffer itself, not a copy, when it is no
        // longer; otherwise trailing zeros are stripped, e.g. {1,2,0,0} becomes {1,2}.
        if (nLen > 0) {
            if (buffer.length > nLen) {
                b = new byte[nLen];
                System.arraycopy(buffer, 0, b, 0, nLen);
            } else {
                b = buffer;
            }
        } else {
            int index = paddingIndex(buffer);
            // An empty or all-zero buffer gives -1, so null is returned.
            if (index > 0) {
                b = new byte[index];
                System.arraycopy(buffer, 0, b, 0, index);
            }
        }
        return b;
    }
    private static int paddingIndex(byte[] str) {
        for (int i = str.length - 1; i >= 0; i--) {
            if (str[i] != 0) {
                return i + 1;
            }
        }
        return -1;
    }
}
