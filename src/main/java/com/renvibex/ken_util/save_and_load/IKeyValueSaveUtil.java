/*
 * Declares string storage by key: save, load and remove.
 */
package com.renvibex.ken_util.save_and_load;

/**
 * 键值保存
 */
public interface IKeyValueSaveUtil {
    void saveString(String key, String string);

    String loadString(String key);

    void remove(String key);
}
