package com.tencent.msdk.webview;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

// RSA/ECB/PKCS1Padding for the page bridge's encrypt and decrypt. Keys are Base64, PEM header lines allowed.
public class RSA {
  private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

  // key: an X.509 public key; the result is Base64 without line breaks
  public static String encrypt(String data, String key) throws Exception {
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKey(key))));
    return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
  }

  // key: a PKCS#8 private key; data: Base64 as encrypt gives it
  public static String decrypt(String data, String key) throws Exception {
    Cipher cipher = Cipher.getInstance(TRANSFORMATION);
    cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeKey(key))));
    return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
  }

  private static byte[] decodeKey(String key) {
    return Base64.decode(key.replaceAll("-----[A-Z ]*-----", "").replaceAll("\\s", ""), Base64.DEFAULT);
  }
}
