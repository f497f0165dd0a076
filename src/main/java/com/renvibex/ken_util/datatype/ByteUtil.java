/*
 * Byte-array helpers: a naive search for one array inside another, and a copy that drops a leading
 * prefix.
 */
package com.renvibex.ken_util.datatype;

public class ByteUtil {

    public static int byteIndexOf(byte[] data1, byte[] data2) {
        if(data1 == null || data2 == null || data1.length == 0 || data2.length == 0) {
            return -1;
        }
        int length1 = data1.length;
        int length2 = data2.length;
        // If data2 is longer than data1 the loop never runs and -1 results; for {1,2,3} and {2,3}
        // the match starts at 1.
        for(int i = 0; i <= length1 - length2; i++) {
            for(int j = 0; j < length2; j++) {

                if(data1[i+j] != data2[j]) {
                    break;
                }
                if(j == length2 - 1) {

                    return i;
                }
            }
        }
        return -1;
    }

    public static byte[] skipBytes(byte[] data, int skipLength) {
        // A skipLength equal to the length yields an empty array; a null array or a longer
        // skipLength returns data unchanged.
        if(data != null && data.length >= skipLength) {

            byte[] newBytes = new byte[data.length - skipLength];


            System.arraycopy(data, skipLength, newBytes, 0, newBytes.length);
            return newBytes;
        }
        return data;
    }
}
