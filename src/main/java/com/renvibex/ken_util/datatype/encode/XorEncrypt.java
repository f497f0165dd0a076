/*
 * Obscures a string reversibly. encode XORs each character with a hash of a fresh random value and
 * puts that hash character in front of each result. It then XORs the whole text with a hash
 * derived from the key and Base64-encodes the bytes. decode undoes these steps in reverse order.
 * Because the random hash travels inside the output, encoding the same value twice normally gives
 * different text, yet decode needs only the key.
 */
package com.renvibex.ken_util.datatype.encode;

import android.util.Base64;

import com.renvibex.ken_util.datatype.Regular;

import java.security.SecureRandom;

public class XorEncrypt {

	public static void main(String[] args) {
		String value = "01";
		String key = "";
		System.out.println("value:" + value);
		String encode = encode(value, key);
		System.out.println("encode:" + encode);

		String decode = decode(encode, key);
		System.out.println("decode:" + decode);
	}

	public static String encode(String string, String key) {
		String rand = getRand32();
		String mergeRand = xorMergeRand(string, rand);
		String mergeKey = xorKey(mergeRand, key);

		return Base64.encodeToString(mergeKey.getBytes(), Base64.DEFAULT).trim();
	}

	public static String decode(String encode, String key) {
		if (!Regular.checkPattern("", encode)) {
			System.out.println("存在非法字符");
			return null;
		}
		String decodeB64 = new String(Base64.decode(encode, Base64.DEFAULT));
		String decodeKey = xorKey(decodeB64, key);
		return xorSeparateRand(decodeKey, key);
	}

	/**
	 * Appends whole random ints until the text is at least 32 characters long, so it can run past
	 * 32; the value is only ever hashed afterwards.
	 */
	private static String getRand32() {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 32) {
			int n = random.nextInt();
			sb.append(n);
		}
		return sb.toString();
	}

	/**
	 * @param string
	 *            传递进来的字符串
	 * @param rand
	 *            产生的随机数
	 * @return
	 */
	private static String xorMergeRand(String string, String rand) {
		String s = Sha1.encrypt(rand); // 加密之后的随机数
		StringBuilder sb = new StringBuilder();
		// Each input character becomes two, the hash character c1 and c1 XOR the input, so the
		// result is twice as long; for "01" the output is s0, s0^'0', s1, s1^'1'.
		for (int i = 0; i < string.length(); i++) {
			char c1 = s.charAt(i % s.length());
			char c2 = string.charAt(i);
			char c3 = (char) (c1 ^ c2);
			sb.append(c1);
			sb.append(c3);
		}
		return sb.toString();
	}

	private static String xorKey(String string, String key) {
		// The key stream is the SHA-1 of the MD5 of the key; XOR with the same stream is its own
		// inverse, so encode and decode both call this one method.
		String s = Sha1.encrypt(Md5.encrypt(key));
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < string.length(); i++) {
			char c1 = string.charAt(i);
			char c2 = s.charAt(i % s.length());
			char c3 = (char) (c1 ^ c2);
			sb.append(c3);
		}
		return sb.toString();
	}

	private static String xorSeparateRand(String string, String key) {
		StringBuilder sb = new StringBuilder();
		// Reads characters in pairs and XORs each pair, which undoes xorMergeRand: s0 ^ (s0^'0')
		// gives back '0'.
		for (int i = 0; i < string.length(); i++) {
			char c1 = string.charAt(i);
			char c2 = string.charAt(++i);
			char c3 = (char) (c1 ^ c2);
			sb.append(c3);
		}
		return sb.toString();
	}
}
