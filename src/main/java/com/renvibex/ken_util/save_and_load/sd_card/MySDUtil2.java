/*
 * Static helpers that read and write files on external storage as bytes, strings or compressed
 * Bitmaps. Writes go through getFileOutputStream, which yields null when storage is not mounted
 * and otherwise creates the parent folders via getFile and getPathFile before opening. Reads go
 * through getFileInputStream, which yields null when storage is unmounted or the file is missing.
 * The byte and string save and load methods catch I/O exceptions themselves, so callers see
 * failure as false or null. Each of them closes its stream through close.
 */
package com.renvibex.ken_util.save_and_load.sd_card;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.renvibex.ken_util.datatype.DataTransferUtil;
import com.renvibex.ken_util.save_and_load.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * SD卡工具类
 */
public class MySDUtil2 {

    /**
     * 检测sd卡是否存在或者可以存储文件
     */
    public static boolean checkSD() {
        // Only MEDIA_MOUNTED counts; a read-only mount or removed storage gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取组合了path的sd卡路径
     * @param path 文件名
     * @return "/sdcard/path"
     */
    public static String getSDPath(String path) {
        // Builds the path only, with nothing checked or created: root R and "logs" give R/logs.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
    }

    /**
     * Treats path as a folder and creates it with any missing parents; the mkdirs result is not
     * checked, so the returned File may still not exist.
     */
    public static File getPathFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Creating the folder is a side effect, so even a plain lookup leaves the folder behind.
     */
    public static File getFile(String path, String fileName) {
        return new File(getPathFile(path), fileName);
    }

    /**
     * Splits a full path into folder and name, e.g. "/a/b/c.txt" into "/a/b" and "c.txt", so
     * "/a/b" gets created; any exception gives null.
     */
    public static File getFile(String uri) {
        File file = null;
        try {
            File file0 = new File(uri);
            String path = file0.getParent();
            String fileName = file0.getName();
            file = getFile(path, fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 获取输出流对象
     * @param path     指定文件夹路径
     * @param fileName 指定文件名称
     */
    public static FileOutputStream getFileOutputStream(String path, String fileName) throws FileNotFoundException {
        // Overwrites rather than appends.
        return getFileOutputStream(path,fileName,false);
    }

    /**
     * 获取输出流对象
     * @param path     指定文件夹路径
     * @param fileName 指定文件名称
     */
    public static FileOutputStream getFileOutputStream(String path, String fileName, boolean append) throws FileNotFoundException {
        // Null when storage is not mounted; a FileNotFoundException from opening still reaches the
        // caller.
        FileOutputStream fileOutputStream = null;
        if (checkSD()) {
            fileOutputStream = new FileOutputStream(getFile(path, fileName), append);
        }
        return fileOutputStream;
    }

    /**
     * 获取文件的输出流
     * @param path   文件全路径
     * @return 失败返回null
     */
    public static FileOutputStream getFileOutputStream(String path, boolean append) throws FileNotFoundException {
        FileOutputStream fos = null;
        // A bare file name has no folder, so getFile gives null and so does this.
        File file = checkSD() ? getFile(path) : null;
        if (file != null) {
            fos = new FileOutputStream(file, append);
        }
        return fos;
    }

    /**
     * 获取文件的输出流
     * @param path 文件全路径
     * @return 失败返回null
     */
    public static FileOutputStream getFileOutputStream(String path) throws FileNotFoundException {
        FileOutputStream fos = null;
        // A bare file name has no folder, so getFile gives null and so does this.
        File file = checkSD() ? getFile(path) : null;
        if (file != null) {
            fos = new FileOutputStream(file, false);
        }
        return fos;
    }

    /**
     * Unlike the output helpers this creates no folders.
     */
    public static FileInputStream getFileInputStream(String path) throws FileNotFoundException {
        FileInputStream fileInputStream = null;
        if (checkSD()) {
            File file = new File(path);
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
            }
        }
        return fileInputStream;
    }

    public static boolean saveBitmapToSD(Bitmap bitmap, String fileUri, int quality) {
        // The compression format follows the file's extension, and quality is passed straight to
        // the conversion.
        byte[] bitmapBytes = DataTransferUtil.bitMapToBytes(bitmap, quality, getCompressFormat(fileUri));
        return saveToSD(bitmapBytes, fileUri);
    }

    public static Bitmap.CompressFormat getCompressFormat(String fileUri) {
        // 通过后缀名得到图片类型
        String type = FileUtil.getFileType(fileUri);
        // Only a ".png" type, compared ignoring case, gives PNG; any other type, or none, falls
        // back to JPEG.
        if (".png".equalsIgnoreCase(type)) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    /**
     * 将Bytes写入sd卡中
     * @param b      将要写入的byte[]
     * @param path   指定文件夹路径
     * @param fileName 指定文件名称
     */
    public static boolean saveToSD(byte[] b, String path, String fileName) {
        // Joins folder and name with the platform separator, then writes through the full-path
        // overload.
        return saveToSD(b, path + File.separator + fileName);
    }

    /**
     * 将Bytes写入sd卡中
     * @param b      将要写入的byte[]
     * @param fileUri 全路径(带后缀名)
     */
    public static boolean saveToSD(byte[] b, String fileUri) {
        // Null or empty data is refused before any file or folder is touched.
        if (b == null || b.length == 0) {
            return false;
        }
        boolean isWriteFinish = false; // 是否写入完成
        FileOutputStream fos = null;
        try {
             // Opens without append, so an existing file is truncated; null here means storage is
             // unmounted or the path had no folder part.
             fos = getFileOutputStream(fileUri);
            if (fos != null) {
                fos.write(b);
                fos.flush();
                isWriteFinish = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(fos);
        }
        return isWriteFinish;
    }

    /**
     * 将字符串写入sd卡中
     * @param path   指定文件夹路径
     * @param fileName 指定文件名称
     */
    public static boolean saveStringToSD(String string, String path, String fileName) {
        // TextUtils.isEmpty is true for both null and "", so neither creates a file.
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        boolean isWriteFinish = false; // 是否写入完成
        BufferedWriter bw = null;
        try {
            // Writes in the platform default charset and overwrites any existing file.
            bw = new BufferedWriter(new OutputStreamWriter(getFileOutputStream(path, fileName)));
            bw.write(string);
            bw.flush();
            isWriteFinish = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Unmounted storage gives a null stream.
            e.printStackTrace();
        } finally {
            close(bw);
        }
        return isWriteFinish;
    }

    /**
     * 将字符串写入sd卡中
     * @param fileUri 指定文件路径
     */
    public static boolean saveStringToSD(String string, String fileUri) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        boolean isWriteFinish = false; // 是否写入完成
        BufferedWriter bw = null;
        try {
            // A null stream, from unmounted storage or a bare file name, makes the writer
            // constructor throw, and the general catch turns that into false.
            bw = new BufferedWriter(new OutputStreamWriter(getFileOutputStream(fileUri)));
            bw.write(string);
            bw.flush();
            isWriteFinish = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(bw);
        }
        return isWriteFinish;
    }

    /**
     * 从sd卡 作为byte流读取文件
     * @param path   指定文件夹路径
     * @param fileName 指定文件名称
     */
    public static byte[] loadFromSD(String path, String fileName) {
        // Joins with "/" and delegates to the full-path overload.
        return loadFromSD(path + "/" + fileName);
    }

    /**
     * 从sd卡 作为byte流读取文件
     * @param fileUri  指定文件路径
     */
    public static byte[] loadFromSD(String fileUri) {
        // Stays null when storage is unmounted, the file is missing or reading fails.
        byte[] b = null;
        InputStream is = null;
        try {
            InputStream is0 = getFileInputStream(fileUri);
            if (is0 != null) {
                is = new BufferedInputStream(is0);
                // The buffer is sized from available(), the count the stream reports as readable
                // without blocking; an existing empty file gives a zero-length array, not null.
                int len = is.available();
                b = new byte[len];
                if (len > 0) {
                    is.read(b);
                }
            }
         } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            close(is);
        }
        return b;
    }

    /**
     * 从sd卡中读取字符串
     * @param path   指定文件夹路径
     * @param fileName 指定文件名称
     */
    public static String loadStringFromSD(String path, String fileName) {
        // Joins with "/" rather than File.separator, then delegates.
        return loadStringFromSD(path + "/" + fileName);
    }

    /**
     * 从sd卡中读取字符串 失败返回null
     */
    public static String loadStringFromSD(String fileUri) {
        BufferedReader br = null;
        try {
            InputStream is = getFileInputStream(fileUri);
            if (is == null) {
                return null;
            }
            br = new BufferedReader(new InputStreamReader(is));
            String lineStr;
            StringBuilder sb = new StringBuilder();
            // Line breaks are dropped, so a file holding "a\nb" yields "ab", and an empty file
            // yields "".
            while ((lineStr = br.readLine()) != null) {
                sb.append(lineStr);
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(br);
        }
        return null;
    }

    /**
     * 关闭所有的Stream
     */
    public static void close(Closeable closeable) {
        // Accepts null and swallows the IOException from close, so callers can use it in finally
        // blocks.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除指定文件
     */
    public static boolean deleteFile(String path, String fileName) {
        // Refuses to act when storage is not mounted, whatever folder the path names.
        if (!checkSD()) {
            return false;
        }
        File file = new File(path, fileName);
        // delete runs only when the file exists; false covers a missing file and a failed delete
        // alike.
        return file.exists() && file.delete();
    }
}
