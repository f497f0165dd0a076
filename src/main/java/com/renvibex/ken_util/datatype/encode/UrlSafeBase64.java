package com.renvibex.ken_util.datatype.encode;

import android.util.Base64;

class UrlSafeBase64 {

	/**
	 * 对字节数组进行URLSafe Base64编码.
	 * 
	 * @param data
	 *            需要编码的数据
	 * @return String Base64编码后的字符串
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP)
				.replaceAll("=", "");
	}

	/**
	 * 对字符串进行URLSafeBase64解码.
	 * 
	 * @param data
	 *            需要解码的数据
	 * @return byte[] 解码后的数据
	 */
	public static byte[] decode(String data) {
		int padCount = data.length() % 4;
		if (padCount > 0) {
			for (int i = 0, len = 4 - padCount; i < len; i++) {
				data += "=";
			}
		}
		return Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
