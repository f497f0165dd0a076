/*
 * Keeps one process-wide DiskLruCache that stores byte arrays (read back as Bitmaps) and strings
 * under MD5-hashed names. The cache lives in a "bitMap" folder, placed in the external cache
 * directory when storage is mounted and write permission is granted, else in the internal cache
 * directory. getInstant builds the single instance, whose constructor works out and memoises that
 * folder path and opens the cache in it. Every save and load method then goes through that cache,
 * storing one value (index 0) per key. The path helpers reuse the memoised folder, so they point
 * where the cache was opened until initCaseCachePath clears it.
 */
package com.renvibex.ken_util.save_and_load.cache.diskltucache;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvibex.ken_util.datatype.encode.Md5;
import com.jakewharton.disklrucache.DiskLruCache;
import com.renvibex.ken_util.info.AppUtils;
import com.renvibex.ken_util.info.Li;
import com.renvibex.ken_util.save_and_load.sd_card.MySDUtil2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * @describe 磁盘缓存工具类（bitmap与字符串）
 */
public class DiskLruCacheUtil {

    private Context context;

    private static DiskLruCacheUtil diskLruCacheUtil;

    /**
     * Opened once in the constructor; flush and every save and load method go through this one
     * instance.
     */
    private DiskLruCache diskLruCache;

    private final String PATH_NAME = "bitMap";

    /**
     * Value slot for every entry; the cache is opened with one value per key, so 0 is the only
     * valid index.
     */
    private final int INDEX = 0;

    /**
     * Memo for getDiskCacheDirPath holding the full folder path including "bitMap"; it is null
     * until first computed or after initCaseCachePath.
     */
    private String baseCachePath;

    private DiskLruCacheUtil(Context context) {
        // Keeps the application context, since the static instance outlives any Activity or
        // Service passed in.
        this.context = context.getApplicationContext();
        try {
            File pathFile = new File(getDiskCacheDirPath(context, PATH_NAME));
            if (!pathFile.exists()) {
                pathFile.mkdirs();
            }
            // Opened with the app version, one value per entry and a 10 * 1024 * 1024 = 10485760
            // byte limit; DiskLruCache evicts least recently used entries above that size and
            // starts empty when the version differs from the one in its journal.
            diskLruCache = DiskLruCache.open(pathFile, AppUtils.getAppVersion(context), 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first caller's context decides the folder; later calls return the same object and ignore
     * their argument.
     */
    public static DiskLruCacheUtil getInstant(Context context) {
        if (diskLruCacheUtil == null) {
            diskLruCacheUtil = new DiskLruCacheUtil(context);
        }
        return diskLruCacheUtil;
    }

    public void flush() {
        try {
            diskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the memoised folder so the next path lookup checks storage state and permission
     * again; the cache already opened keeps its folder.
     */
    public void initCaseCachePath() {
        baseCachePath = null;
    }

    /**
     * uniqueName is only used when nothing is memoised; once baseCachePath is set, any name
     * returns the same path.
     */
    private String getDiskCacheDirPath(Context context, String uniqueName) {
        if (baseCachePath == null) {
            String cachePath;
            // 判断sd卡是否存在,并且有存储权限,并且存在外部缓存SD卡的外部cache文件目录
            if (MySDUtil2.checkSD() && hasExternalStoragePermission(context)) {
                // getExternalCacheDir can return null even when storage reports mounted, and the
                // internal cache folder is used then.
                File file = context.getExternalCacheDir();
                if (file != null) {
                    cachePath = file.getPath();
                } else {
                    cachePath = context.getCacheDir().getPath();
                }
            } else {
                cachePath = context.getCacheDir().getPath();
            }
            // For example, an external cache folder R/cache gives R/cache/bitMap.
            baseCachePath = cachePath + File.separator + uniqueName;
        }
        return baseCachePath;
    }

    /**
     * 检查有没有存储权限
     *
     * @return true:有存储权限，false:无存储权限
     */
    private static boolean hasExternalStoragePermission(Context context) {
        // checkCallingOrSelfPermission grants if either this app or the calling process holds the
        // permission.
        int perm = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    // -------------------------------- 图片缓存 -------------------------------------

    /**
     * 磁盘缓存写入数据
     */
    public boolean saveToDiskLruCache(byte[] bytes, String name) {
        boolean result = false;
        // The same name always hashes to the same key, so loadBitMapFromDiskLruCache finds what
        // this stored.
        String key = Md5.encrypt(name);
        OutputStream outputStream = null;
        try {
            // edit returns null while another editor is open on this key; then nothing is written
            // and false is returned.
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor != null) {
                outputStream = editor.newOutputStream(INDEX);
                outputStream.write(bytes);
                // Commit publishes the written bytes; the stream itself is closed afterwards in
                // finally.
                editor.commit();
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(outputStream);
        }
        return result;
    }

    /**
     * 磁盘缓存读取数据
     */
    public Bitmap loadBitMapFromDiskLruCache(String name) {
        String key = Md5.encrypt(name);
        DiskLruCache.Snapshot snapshot = null;
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // get returns null when the key has no committed entry.
            snapshot = diskLruCache.get(key);
            if (snapshot == null) {
                return null;
            }
            inputStream = snapshot.getInputStream(INDEX);
            // decodeStream gives null when the bytes are not a decodable image, so such an entry
            // also comes back as null.
            bitmap = BitmapFactory.decodeStream(inputStream);
            Li.i("------->从磁盘缓存读取bitmap");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(inputStream);
            // The stream is closed before the snapshot that owns it.
            close(snapshot);
        }
        return bitmap;
    }

    // ---------------------------- 字符串缓存 -----------------------------------------------

    public boolean saveString(String string, String fileName) {
        boolean result = false;
        String key = Md5.encrypt(fileName);
        BufferedWriter bufferedWriter = null;
        try {
            DiskLruCache.Editor editor = diskLruCache.edit(key);
            if (editor != null) {
                // Uses the platform default charset, which loadString also reads with.
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(editor.newOutputStream(INDEX)));
                bufferedWriter.write(string);
                bufferedWriter.flush();
                editor.commit();
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(bufferedWriter);
        }
        return result;
    }

    public String loadString(String fileName) {
        // When the cache holds no value file "<md5>.0" for the name, null is returned without
        // consulting the cache.
        if (getDefaultCacheFile(Md5.encrypt(fileName) + "." + INDEX).exists()) {
            String key = Md5.encrypt(fileName);
            DiskLruCache.Snapshot snapshot = null;
            BufferedReader bufferedReader = null;
            try {
                snapshot = diskLruCache.get(key);
                if (snapshot != null) {
                    bufferedReader =
                            new BufferedReader(new InputStreamReader(snapshot.getInputStream(INDEX)));
                    StringBuilder stringBuilder = new StringBuilder();
                    String string;
                    // readLine drops line breaks, so a stored "a\nb" comes back as "ab".
                    while ((string = bufferedReader.readLine()) != null) {
                        stringBuilder.append(string);
                    }
                    return stringBuilder.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                close(bufferedReader);
                close(snapshot);
            }
        }
        return null;
    }

    /**
     * 获取指定文件名的缓存路径
     * @return 完整路径
     */
    public String getDiskLruCachePath(String name) {
        // The suffix comes from a substring match with jpg checked first: "x.png" gives <dir>/<md5
        // of "x.png">.png, "x.jpg.png" gives .jpg, and "x.gif" gets no suffix.
        String type = "";
        if (name.contains(".jpg")) {
            type = ".jpg";
        } else if (name.contains(".png")) {
            type = ".png";
        }
        return getDiskCacheDirPath(context, PATH_NAME) + "/" + Md5.encrypt(name) + type;
    }

    public String getDefaultCachePath() {
        return getDiskCacheDirPath(context, PATH_NAME);
    }

    public File getDefaultCacheFile(String name) {
        return new File(getDefaultCachePath(), name);
    }

    public String getDefaultCacheFilePath(String name) {
        return getDefaultCacheFile(name).getPath();
    }

    public boolean fileExit(String name) {
        // True only if the file at getDiskLruCachePath(name) exists, e.g. <dir>/<md5>.png for
        // "a.png".
        File file = new File(getDiskLruCachePath(name));
        return file.exists();
    }

    /**
     * Accepts null; an IOException on close is printed and swallowed.
     */
    public void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
