/*
 * Encrypts and decrypts strings with AES under a key derived from a seed string, and converts
 * between bytes and uppercase hex text. encrypt derives the key through getRawKey, enciphers the
 * string's bytes and hex-encodes the result. decrypt derives the key the same way, turns the hex
 * back into bytes with toByte, deciphers them and builds a string. Text can only be read back when
 * both sides derive the same key from the same seed.
 */
package com.galrebex.accounting.common;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class SimpleCryptography
{
	private static final String	HEX	= "0123456789ABCDEF";

	// ======================================================================
	// Public Methods
	// ======================================================================

	public static String encrypt(final String seed, final String cleartext) throws Exception
	{
		final byte[] rawKey = getRawKey(seed.getBytes());
		final byte[] result = encrypt(rawKey, cleartext.getBytes());
		return toHex(result);
	}

	public static String decrypt(final String seed, final String encrypted) throws Exception
	{
		final byte[] rawKey = getRawKey(seed.getBytes());
		final byte[] enc = toByte(encrypted);
		final byte[] result = decrypt(rawKey, enc);
		return new String(result);
	}

	// ======================================================================
	// Private Methods
	// ======================================================================
	private static byte[] getRawKey(final byte[] seed) throws Exception
	{
		final KeyGenerator kgen = KeyGenerator.getInstance("AES");
		final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(128, sr);
		final SecretKey skey = kgen.generateKey();
		final byte[] raw = skey.getEncoded();
		return raw;
	}

	private static byte[] encrypt(final byte[] raw, final byte[] clear) throws Exception
	{
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		// "AES" with no mode or padding takes the provider's default transformation; encrypt and
		// decrypt pass the same string so that the two match.
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		final byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	private static byte[] decrypt(final byte[] raw, final byte[] encrypted) throws Exception
	{
		final SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		final Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		final byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}

	/**
	 * Uses the platform default charset for the conversion to bytes.
	 */
	public static String toHex(String txt)
	{
		return toHex(txt.getBytes());
	}

	/**
	 * Convert hex to string.
	 * 
	 * @param hex
	 * @return convert hex to string
	 */
	public static String fromHex(final String hex)
	{
		return new String(toByte(hex));
	}

	/**
	 * Convert hex to byte array.
	 * 
	 * @param hexString
	 * @return convert hex to byte array
	 */
	public static byte[] toByte(final String hexString)
	{
		// Reads two characters per byte and drops an odd trailing character, so "4A1" gives one
		// byte, 0x4A. "FF" parses to 255 and byteValue turns that into -1; a character that is not
		// hex throws NumberFormatException.
		final int len = hexString.length() / 2;
		final byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
		return result;
	}

	public static String toHex(final byte[] buf)
	{
		// A null array gives an empty string rather than an exception.
		if (buf == null) return "";
		final StringBuffer result = new StringBuffer(2 * buf.length);
		int i = 0;
		for (i = 0; i < buf.length; i++)
			appendHex(result, buf[i]);
		return result.toString();
	}

	private static void appendHex(final StringBuffer sb, final byte b)
	{
		// Writes the high nibble first, then the low one; the mask removes sign extension, so byte
		// -1 gives 15 and 15, which is "FF".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

}
