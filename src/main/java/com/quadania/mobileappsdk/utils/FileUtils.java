package com.quadania.mobileappsdk.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    /** Makes the file and its folders when they are missing; whether the file is there now. */
    public static boolean createOrExistsFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
