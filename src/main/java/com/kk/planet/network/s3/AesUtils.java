/*
 * Decrypts Base64 text with AES. decryptWithKey decodes both the key and the ciphertext from
 * Base64, builds the key through buildAesKey and runs a fresh cipher in decrypt mode. decrypt only
 * supplies a built-in key to it. The methods are static and keep no state between calls.
 */
package com.kk.planet.network.s3;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * 将传入的字符串进行解密，使用固定密钥。
     * @param str the encrypted string
     * @return plain text
     * @throws IllegalBlockSizeException if the given data length is invalid.
     * @throws InvalidKeyException if the key is invalid.
     * @throws BadPaddingException if not successfully decrypted.
     * @throws NoSuchAlgorithmException if not supporting the transform in this systerm.
     * @throws NoSuchPaddingException if not supporting the padding in this systerm.
     */
    public static String decrypt(String str) throws IllegalBlockSizeException, InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
        // The key is passed on as Base64 text, so its decoded byte length (16, 24 or 32) picks the
        // AES key size; any other length makes cipher.init throw InvalidKeyException.
        return decryptWithKey(str, "CfJBAetuj55ngnDL0Fdjag==");
    }

    /**
     * 使用传入的Base64密钥解密字符串
     * @param data the encrypted string
     * @param base64Key the secret key
     * @return plain text
     * @throws NoSuchPaddingException if not supporting the padding in this systerm.
     * @throws NoSuchAlgorithmException if not supporting the transform in this systerm.
     * @throws InvalidKeyException if the given key is invalid.
     * @throws IllegalBlockSizeException if the given data length is invalid.
     * @throws BadPaddingException if not successfully decrypted.
     */
    public static String decryptWithKey(String data, String base64Key) throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // 解码base64密钥
        byte[] keyBytes = Base64.decode(base64Key, Base64.DEFAULT);
        // 创建AES密钥材料
        Key key = buildAesKey(keyBytes);

        // ECB takes no IV, so init needs only the key. With PKCS5 padding the decoded ciphertext
        // must be a whole number of 16-byte blocks, or doFinal throws IllegalBlockSizeException; a
        // wrong key or corrupt data usually ends in BadPaddingException.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // 使用解密模式初始化
        cipher.init(Cipher.DECRYPT_MODE, key);

        // 解码密文
        byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
        // 解密
        byte[] decrypted = cipher.doFinal(encrypted);
        // The bytes become text with the platform default charset, which is UTF-8 on Android.
        return new String(decrypted);
    }

    /**
     * 密钥规格，用于生成密钥
     * @param keyBytes raw key bytes
     * @return the AES secret key.
     */
    public static Key buildAesKey(byte[] keyBytes) {
        // SecretKeySpec does not check the key length, so a bad size shows up only when a cipher
        // is initialised with this key.
        return new SecretKeySpec(keyBytes, "AES");
    }
}
