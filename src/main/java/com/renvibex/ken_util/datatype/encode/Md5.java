package com.renvibex.ken_util.datatype.encode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5 {

    /**
     * @return 32 lowercase hex chars of the MD5 of the UTF-8 bytes
     */
    public static String encrypt(String string) {
        return digest("MD5", string);
    }

    /**
     * Lowercase, zero-padded hex of the digest of the UTF-8 bytes.
     */
    static String digest(String algorithm, String string) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
