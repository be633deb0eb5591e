/*
 * Static helpers for random strings and for AES in CBC mode with PKCS5 padding, with the
 * ciphertext carried as Base64 through ZTBase64Utils. The key is the raw bytes of the caller's
 * string, so its byte length must be a valid AES size (16, 24 or 32). Other lengths make
 * Cipher.init throw. The two-argument Encrypt and Decrypt turn such exceptions into a null return.
 */
package com.quadania.mobileappsdk.common;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class ZTAESUtil {
	
	/**
	 * 生成随机AES密钥，返回密钥字节数组的toString结果
	 */
	public static String getAutoCreateAESKey(int keysize) throws NoSuchAlgorithmException{       
	        KeyGenerator keyGen = KeyGenerator.getInstance("AES");       
	        keyGen.init(keysize);    
	        SecretKey tempKey = keyGen.generateKey();       
	        byte[] keyBytes = tempKey.getEncoded();   
	        return keyBytes.toString();
	}
	
	/**
	 * Each character is drawn uniformly from 36 lowercase letters and digits; a length of zero or
	 * less gives an empty string.
	 */
	public static String getRandomString(int length){
		String str="abcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random=new SecureRandom();
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<length;i++){
			int number=random.nextInt(36);
			sb.append(str.charAt(number));
		}
		return sb.toString();
	}
	
	/**
	 * Wraps the three-argument form, printing any exception and returning null.
	 */
	public static String Encrypt(String sSrc, String sKey) {
		try{
			StringBuilder strKey = new StringBuilder();
			strKey.append(getAutoCreateAESKey(128));
			strKey.append("@");
			strKey.append("quadania-crypt");
			
			return Encrypt(sSrc, sKey, strKey.toString());
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("AES加密异常......");
		}
		
		return null;
	}

	public static String Encrypt(String sSrc, String sKey, String encodeRules)
			throws Exception {
		// A null key returns null without throwing.
		if (sKey == null) {
			System.out.print("Key为空null");
			return null;
		}
		// Key and plaintext bytes use the platform default charset.
		byte[] raw = sKey.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(
				("0102030405060708").getBytes()));
		byte[] encrypted = cipher.doFinal(sSrc.getBytes());

		return ZTBase64Utils.encode(encrypted);
	}

	// 解密
	public static String Decrypt(String sSrc, String sKey) {
		try {
			// 判断Key是否正确
			if (sKey == null) {
				System.out.print("Key为空null");
				return null;
			}
			// The key is read as UTF-8 here, while the plaintext below is decoded with the default
			// charset.
			byte[] raw = sKey.getBytes("UTF-8");
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");// "算法/模式/补码方式"

			// 偏移
			final byte[] iv = ("0102030405060708").getBytes();

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
			byte[] encrypted1 = ZTBase64Utils.decode(sSrc);// 先用base64解密

			try {
				// Padding or key mismatches during doFinal are caught here and give null, just as
				// setup failures do in the outer catch.
				byte[] original = cipher.doFinal(encrypted1);
				String originalString = new String(original);
				return originalString;
			} catch (Exception e) {
				System.out.println(e.toString());
				return null;
			}
		} catch (Exception ex) {
			System.out.println(ex.toString());
			return null;
		}
	}
	
}
