/*
 * Converts between bitmaps and byte arrays, between numeric strings and doubles, and into
 * formatted decimal text. Failures are caught and turned into fallback values (null, 0 or the
 * input) instead of being thrown. stringToDouble is the shared parser, and the formatting methods
 * all end in doubleFormat with a DecimalFormat pattern. stringToDouble(String, int) chains the
 * two: parse, format to a fixed number of decimals, then parse again.
 */
package com.renvibex.ken_util.datatype;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvibex.ken_util.info.Li;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 多样数据类型间的转换
 */
public class DataTransferUtil {

    /**
     * 位图转字节数组
     * @param bitmap
     * @param quality 输出质量0~100之间
     * @param format 位图格式，请参考文档CompressFormat类
     */
    public static byte[]  bitMapToBytes(Bitmap bitmap,int quality,Bitmap.CompressFormat format){
        // bitmap转byte[]
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);// 压缩图片至baos
        byte[] bytes = baos.toByteArray();
        try {
            baos.close();// 关闭baos
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * 字节数组转位图
     */
    public static Bitmap bytesToBitMap(byte[] bytes){
        // A null array throws on bytes.length; undecodable data makes BitmapFactory return null.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 将接收的字符串按格式输出
     *
     * @param input
     *            输入字符串
     * @param format
     *            格式
     */
    public static String doubleStringFormat(String input, String format) {
        // Unparseable or empty input is formatted as 0, because stringToDouble falls back to 0.
        double d = DataTransferUtil.stringToDouble(input);
        return DataTransferUtil.doubleFormat(d, format);
    }

    /**
     * 将接收的Double型数字按格式输出
     *
     * @param input
     *            输入数字
     * @param format
     *            格式
     */
    public static String doubleFormat(double input, String format) {
        // An invalid pattern throws inside the try and this method returns null.
        String out = null;
        try {
            // A point is always the decimal separator, whatever the locale, so stringToDouble
            // reads the text back.
            DecimalFormat df = new DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.US));
            out = df.format(input);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return out;
    }

    /**
     * 将接收的Double型数字按格式输出
     *
     * @param input
     *            输入数字
     * @param decimalCount
     *            小数点后位数
     */
    public static String doubleFormat(double input, int decimalCount) {
        String format;
        // Zero or negative counts use the integer-only "#" pattern; a count of 3 builds "#0.000",
        // so 1.5 becomes "1.500".
        if (decimalCount <= 0) {
            format = "#";
        } else {
            StringBuilder sb = new StringBuilder("#0.");
            for (int i = 0; i < decimalCount; i++) {
                sb.append("0");
            }
            format = sb.toString();

        }
        return DataTransferUtil.doubleFormat(input, format);
    }

    /**
     * 自动将输入的double值去除小数点后多余的0
     */
    public static String autoDoubleFormat(double input) {
        String d = input + "";
        try {
            // Plain notation, so 1.0E7 gives "10000000" rather than losing its exponent.
            d = BigDecimal.valueOf(input).toPlainString();
            // Takes the text after the point; "2.0" gives "0", so the result is cut to "2", while
            // "3.5" keeps its fraction. NaN or infinity make BigDecimal.valueOf throw, and the
            // plain toString text is returned instead.
            String temp = d.substring(d.indexOf(".") + 1);
            if (!TextUtils.isEmpty(temp)) {
                double x = Double.parseDouble(temp);
                if (x == 0) {
                    d = d.substring(0, d.indexOf("."));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * 自动将输入的double值去除小数点后多余的0
     *
     * @param inputNum
     *            输入字符串类型的数字
     */
    public static String autoDoubleFormat(String inputNum) {
        return autoDoubleFormat(stringToDouble(inputNum));
    }

    /**
     * 对数字末尾保留比率小数
     *
     * @param val
     *            输入的值
     * @param precision
     *            保留的小数点后位数
     * @return 返回值为处理后的数字
     */
    public static double doubleRound(double val, int precision) {
        try {
            // Scales, rounds to a long, then scales back: doubleRound(1.26, 1) gives 12.6, rounds
            // to 13 and returns 1.3. A negative precision rounds to tens or hundreds instead, so
            // (1234, -2) gives 1200.
            double factor = Math.pow(10, precision);
            long tmp = Math.round(val * factor);
            return tmp / factor;
        } catch (Exception e) {
            e.printStackTrace();
            Li.i("类型转换失败");
        }
        return val;
    }

    /**
     * 对数字末尾保留比率小数
     *
     * @param val
     *            输入的值
     * @param precision
     *            保留的小数点后位数
     * @return 返回值为处理后的数字
     */
    public static double doubleCeil(double val, int precision) {
        try {
            double factor = Math.pow(10, precision);
            // Rounds toward positive infinity: (1.21, 1) gives 12.1, then 13, then 1.3; (-1.29, 1)
            // gives -1.2.
            double tmp = Math.ceil(val * factor);
            return tmp / factor;
        } catch (Exception e) {
            e.printStackTrace();
            Li.i("类型转换失败");
        }
        return val;
    }

    /**
     * 对数字末尾保留比率小数
     *
     * @param val
     *            输入的值
     * @param precision
     *            保留的小数点后位数
     * @return 返回值为处理后的数字
     */
    public static double doubleFloor(double val, int precision) {
        try {
            double factor = Math.pow(10, precision);
            // Rounds toward negative infinity: (1.29, 1) gives 12.9, then 12, then 1.2.
            double tmp = Math.floor(val * factor);
            return tmp / factor;
        } catch (Exception e) {
            e.printStackTrace();
            Li.i("类型转换失败");
        }
        return val;
    }

    /**
     * 将字符串数字转化为double
     *
     * @param inputNum
     *            输入的值
     */
    public static double stringToDouble(String inputNum) {
        double result = 0;
        if (!TextUtils.isEmpty(inputNum)) {
            try {
                // Thousands separators are stripped, so "1,234.5" parses as 1234.5; null, empty or
                // unparseable text leaves the result at 0.
                if (inputNum.contains(",")) {
                    inputNum = inputNum.replace(",", "");
                }
                result = Double.parseDouble(inputNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 将字符串数字转化为double
     *
     * @param inputNum
     *            输入的值
     * @param decimalCount
     *            保留的小数位数
     */
    public static double stringToDouble(String inputNum, int decimalCount) {
        double result = DataTransferUtil.stringToDouble(inputNum);
        // Round-trips through text: "3.14159" with 2 decimals becomes "3.14" and then 3.14; a null
        // from doubleFormat parses back as 0.
        String temp = DataTransferUtil.doubleFormat(result, decimalCount);
        return DataTransferUtil.stringToDouble(temp);
    }

    /**
     * 将字符串数字转换成int整型，例如："200",若输入是"200.45258"返回值为200
     */
    public static int stringToInt(String inputNum) {
        try {
            return Integer.parseInt(inputNum);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback parses as a double and truncates toward zero: "200.45" gives 200,
            // "-1.9" gives -1, and invalid text gives 0.
            double d = stringToDouble(inputNum);
            return (int) d;
        }
    }

}
