/*
 * Turns a string into Base64 text and back with a passphrase. Both directions build the same key
 * through key, and decrypt expects exactly the layout that encrypt writes.
 */
package com.telletia.infra.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric string cipher: AES/CBC/PKCS5Padding keyed by the first 16 bytes of SHA-256 of the
 * passphrase, a random IV before the cipher text, Base64 without line breaks.
 */
public class Protector {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	public static String encrypt(String text, String passphrase) throws Exception {
		byte[] iv = new byte[16];
		// A fresh IV on each call, so the same text and passphrase give different output.
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(Cipher.ENCRYPT_MODE, key(passphrase), new IvParameterSpec(iv));
		byte[] enc = c.doFinal(text.getBytes("UTF-8"));
		// The layout is 16 IV bytes, then the cipher text. A 5-byte text pads to 16 cipher bytes,
		// 32 bytes in all, which is 44 Base64 characters.
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return java.util.Base64.getEncoder().encodeToString(out);
	}

	public static String decrypt(String text, String passphrase) throws Exception {
		// trim drops surrounding whitespace such as a trailing newline; bytes 0-15 are the IV and
		// the rest is the cipher text.
		byte[] in = java.util.Base64.getDecoder().decode(text.trim());
		Cipher c = Cipher.getInstance(TRANSFORMATION);
		c.init(Cipher.DECRYPT_MODE, key(passphrase), new IvParameterSpec(in, 0, 16));
		return new String(c.doFinal(in, 16, in.length - 16), "UTF-8");
	}

	private static SecretKeySpec key(String passphrase) throws Exception {
		byte[] h = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes("UTF-8"));
		// 16 bytes give an AES-128 key.
		return new SecretKeySpec(Arrays.copyOf(h, 16), "AES");
	}
}
