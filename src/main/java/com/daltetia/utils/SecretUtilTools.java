/*
 * Encrypts and decrypts strings with DES and carries the ciphertext as Base64 text, so it can be
 * stored or sent as a string. Both directions build the key the same way from the key string, and
 * the payload is UTF-8 on both sides. A value from encryptForDES therefore decodes with
 * decryptForDES given the same key, as long as that key's bytes are the same in UTF-8 and the
 * default charset.
 */
package com.daltetia.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密和解密工具类
 */
public class SecretUtilTools {

    /**
     * DES 加密，结果为 BASE64 字符串
     */
    public String encryptForDES(String data, String securityKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        // 定义 加密算法,可用 DES,DESede,Blowfish
        String Algorithm = "DES";
        SecureRandom sr = new SecureRandom();
        // 确定计算方法
        DESKeySpec dks = new DESKeySpec(securityKey.getBytes("UTF-8"));
        SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance(Algorithm);
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, key, sr);
        byte[] encryptData = cipher.doFinal(data.getBytes("UTF-8"));
        return new BASE64Encoder().encode(encryptData);
    }

    /**
     * 解密 BASE64 形式的 DES 密文
     */
    public static String decryptForDES(String data, String securityKey) throws InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, IOException, IllegalBlockSizeException,
            BadPaddingException {

        // 定义 加密算法,可用 DES,DESede,Blowfish
        String Algorithm = "DES";
        SecureRandom sr = new SecureRandom();
        // 确定计算方法
        DESKeySpec dks = new DESKeySpec(securityKey.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance(Algorithm);
        SecretKey key = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(Algorithm);
        cipher.init(Cipher.DECRYPT_MODE, key, sr);
        // The Base64 text is decoded before decryption. Failures from either step are thrown to
        // the caller, not caught.
        byte[] decryptData = cipher.doFinal(new BASE64Decoder()
                .decodeBuffer(data));
        return new String(decryptData, "UTF-8");
    }

}
