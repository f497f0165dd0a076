/*
 * Stores each string value as a text file named key + ".txt" under one directory, behind the
 * IKeyValueSaveUtil interface. A single instance is shared, but the directory lives in a static
 * field that each getInstance call overwrites, so the latest call decides where every holder reads
 * and writes.
 */
package com.renvibex.ken_util.save_and_load;

import android.content.Context;

import com.renvibex.ken_util.info.AppUtils;
import com.renvibex.ken_util.save_and_load.sd_card.MySDUtil2;

import java.io.File;

/**
 * 保存在SD卡，每个key对应一个txt文件
 */
public class SDKeyValueSaveUtil implements IKeyValueSaveUtil {

    private static SDKeyValueSaveUtil sdKeyValueSaveUtil;
    private static String savePath;

    // <editor-fold defaultstate="collapsed" desc="单例">

    private SDKeyValueSaveUtil() {
    }

    public static SDKeyValueSaveUtil getInstance(Context context) {
        String savePath = MySDUtil2.getSDPath(AppUtils.getAppName(context));//保存在以应用名命名的文件夹下
        return getInstance(savePath);
    }

    public static SDKeyValueSaveUtil getInstance(String savePath) {
        if (sdKeyValueSaveUtil == null) {
            sdKeyValueSaveUtil = new SDKeyValueSaveUtil();
        }

        SDKeyValueSaveUtil.savePath = savePath;
        // MySDUtil2.getPathFile is called on the path each time, before the instance is returned.
        MySDUtil2.getPathFile(savePath);
        return sdKeyValueSaveUtil;
    }

    // </editor-fold>

    /**
     * @param key    直接用作文件名，不能有 斜线 反斜线 星号 问号 冒号 空格
     * @param string
     */
    @Override
    public void saveString(String key, String string) {
        // Example: key "token" maps to token.txt in the current savePath.
        MySDUtil2.saveStringToSD(string, savePath, key + ".txt");
    }

    @Override
    public String loadString(String key) {
        return MySDUtil2.loadStringFromSD(savePath, key + ".txt");
    }

    @Override
    public void remove(String key) {
        File file = new File(savePath, key + ".txt");
        // Removing an absent key does nothing.
        if (file.exists()) {
            file.delete();
        }
    }


}
