package com.renvibex.ken_util.save_and_load;

import java.io.File;

public class FileUtil {

    /**
     * @return the extension with its dot, case kept ("a/b.JPG" gives ".JPG"); "" when there is none
     */
    public static String getFileType(String uri) {
        if (uri == null) {
            return "";
        }
        String name = new File(uri).getName();
        int index = name.lastIndexOf('.');
        return index < 0 ? "" : name.substring(index);
    }
}
