// Stand-in for the host's static string encryptor (com.applimation.server.util.StringEncryptor): encrypts and
// decrypts strings with the key of the System property "amhome.stringEncryptor.key" (a setting of amhome.properties,
// which the host start copies into System properties). The text form has no line breaks.
package com.applimation.server.util;

import com.applimation.encrypt.Encryptor;

public class StringEncryptor {

	public static final String KEY_PROPERTY = "amhome.stringEncryptor.key";

	private static String currentKey;

	private static Encryptor encryptor;

	public static String encrypt(String text) {
		return encryptor().encrypt(text);
	}

	public static String decrypt(String encrypted) {
		return encryptor().decrypt(encrypted);
	}

	private static synchronized Encryptor encryptor() {
		String key = System.getProperty(KEY_PROPERTY);
		if (key == null || key.length() == 0) {
			throw new IllegalStateException("The System property " + KEY_PROPERTY + " (the string encryption key) is not set");
		}
		if (!key.equals(currentKey)) {
			encryptor = new Encryptor(key);
			currentKey = key;
		}
		return encryptor;
	}
}
