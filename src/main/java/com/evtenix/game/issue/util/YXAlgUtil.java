/*
 * Provides two string transforms: an MD5 digest as lowercase hex, which YXUtil.getSign uses, and
 * DES/ECB encryption encoded as Base64. Both read their input as UTF-8 and return an empty string
 * instead of throwing on any error.
 */
package com.evtenix.game.issue.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 加密算法工具类
 */
public class YXAlgUtil {

	/**
	 * MD5摘要
	 *
	 * @return 32位小写十六进制字符串，出错时返回空字符串
	 */
	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Writes the high nibble and then the low nibble of each byte, keeping leading
				// zeros; e.g. byte 0x0a becomes "0a", so the 16-byte digest always gives 32
				// characters.
				sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
				sb.append(Character.forDigit(b & 0x0f, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * DES加密（DES/ECB/PKCS5Padding），结果为Base64字符串（不换行）
	 *
	 * @return 密文，出错时返回空字符串
	 */
	public static String encryptDes(String text, String key) {
		try {
			// DESKeySpec uses only the first 8 bytes of the key and throws when fewer are given,
			// which the catch turns into an empty string.
			DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
			SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] bytes = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
