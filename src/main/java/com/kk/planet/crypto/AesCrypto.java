/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, using a single key and IV set up
 * once in static fields. The string methods convert text to UTF-8 bytes and wrap the byte methods,
 * using URL-safe Base64 for the ciphertext.
 */
package com.kk.planet.crypto;

import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {

  public static final AesCrypto instance = new AesCrypto();
  private static SecretKeySpec secretKey;
  /**
   * One Cipher is shared by every call and re-initialised each time, so the methods are
   * synchronized on the single instance to keep one call's init and doFinal from interleaving with
   * another's.
   */
  private static Cipher cipher;
  private static AlgorithmParameterSpec iv = new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});


  static {
    try {
      cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      secretKey = new SecretKeySpec("REPLACE_WITH_KEY".getBytes(StandardCharsets.UTF_8), "AES");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    }
  }

  private AesCrypto() {
  }

  public final synchronized String encrypt(String plainText) throws Exception {
    // PKCS5 padding always adds at least one byte; 5 plaintext bytes become 16 cipher bytes, or 24
    // Base64 characters, and 16 bytes become 32, or 44 characters.
    var bytes = encrypt(plainText.getBytes(StandardCharsets.UTF_8));
    return new String(Base64.getUrlEncoder().encode(bytes), StandardCharsets.UTF_8);
  }

  public final synchronized String decrypt(String cryptText) throws Exception {
    var bytes = decrypt(Base64.getUrlDecoder().decode(cryptText.getBytes(StandardCharsets.UTF_8)));
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public final synchronized byte[] encrypt(byte[] origin) throws Exception {
    // Re-initialising before each doFinal resets the cipher, so every call starts fresh and does
    // not depend on the previous one.
    cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
    return cipher.doFinal(origin);
  }

  public final synchronized byte[] decrypt(byte[] origin) throws Exception {
    cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
    return cipher.doFinal(origin);
  }

}
