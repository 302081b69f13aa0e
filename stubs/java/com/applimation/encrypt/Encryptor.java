// Stand-in for the host's encryptor bean (com.applimation.encrypt.Encryptor, bean "encryptor"): encrypts and decrypts
// secrets such as the archive passwords kept in repository attributes. AES-GCM with a key made from a passphrase
// (property "key", set from a setting); the text form is Base64 of a random IV followed by the cipher text.
package com.applimation.encrypt;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";

	private static final int IV_LENGTH = 12;

	private static final int TAG_BITS = 128;

	private static final SecureRandom random = new SecureRandom();

	private SecretKeySpec secretKey;

	public Encryptor() {
	}

	public Encryptor(String key) {
		setKey(key);
	}

	/** The passphrase the AES key is made from (SHA-256, first 128 bits). */
	public void setKey(String key) {
		if (key == null || key.length() == 0) {
			throw new IllegalArgumentException("The encryption key is empty");
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
			secretKey = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot make the encryption key", e);
		}
	}

	public String encrypt(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
			byte[] sealed = cipher.doFinal(text.getBytes(UTF8));
			byte[] all = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, all, 0, iv.length);
			System.arraycopy(sealed, 0, all, iv.length, sealed.length);
			return Base64.getEncoder().encodeToString(all);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt", e);
		}
	}

	public String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		byte[] all = decodeBase64(encrypted.trim());
		if (all.length <= IV_LENGTH) {
			throw new IllegalArgumentException("Not an encrypted value");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, all, 0, IV_LENGTH));
			return new String(cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH), UTF8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Cannot decrypt the value (not encrypted with this key?)", e);
		}
	}

	private static byte[] decodeBase64(String text) {
		try {
			return Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Not an encrypted value", e);
		}
	}

	private SecretKeySpec key() {
		if (secretKey == null) {
			throw new IllegalStateException("The encryptor has no key");
		}
		return secretKey;
	}
}
