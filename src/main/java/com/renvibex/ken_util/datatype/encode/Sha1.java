package com.renvibex.ken_util.datatype.encode;

public class Sha1 {

    /**
     * @return 40 lowercase hex chars of the SHA-1 of the UTF-8 bytes
     */
    public static String encrypt(String string) {
        return Md5.digest("SHA-1", string);
    }
}
