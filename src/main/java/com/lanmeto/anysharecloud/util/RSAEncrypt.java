/*
 * Encrypts bytes with an RSA public key. loadPublicKey parses a Base64 X.509 key into the field,
 * callers pass that key from getPublicKey into encrypt, and any failure is raised as
 * AnyShareException.
 */
package com.lanmeto.anysharecloud.util;

import android.content.Context;
import android.util.Base64;

import com.rennorix.any_exception.AnyShareException;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密（RSA/ECB/PKCS1Padding）
 */
public class RSAEncrypt {

	private RSAPublicKey publicKey;

	public RSAEncrypt(Context context) {
	}

	/**
	 * 加载Base64编码的X.509公钥，空白字符被忽略
	 */
	public void loadPublicKey(String publicKeyStr) throws AnyShareException {
		try {
			// Whitespace, such as line breaks inside a wrapped key body, is removed before
			// decoding.
			byte[] buffer = Base64.decode(publicKeyStr.replaceAll("\\s", ""), Base64.DEFAULT);
			publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
		} catch (Exception e) {
			throw new AnyShareException("公钥加载失败");
		}
	}

	public RSAPublicKey getPublicKey() {
		return publicKey;
	}

	/** 公钥加密 */
	public byte[] encrypt(RSAPublicKey publicKey, byte[] plainTextData) throws AnyShareException {
		if (publicKey == null) {
			throw new AnyShareException("公钥为空");
		}
		try {
			// The key used is the parameter, not the loaded field. With PKCS#1 v1.5 padding the
			// data may be at most the key size in bytes minus 11, and longer input ends in an
			// AnyShareException.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(plainTextData);
		} catch (Exception e) {
			throw new AnyShareException("加密失败");
		}
	}
}
