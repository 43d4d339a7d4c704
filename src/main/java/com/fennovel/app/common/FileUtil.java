package com.fennovel.app.common;

import java.io.File;

/**
 * File system helpers.
 */
public class FileUtil {

    /** Creates the directory and its missing parents; true when it exists afterwards. */
    public static boolean initDir(String pPath) {
        File vDir = new File(pPath);
        return vDir.isDirectory() || vDir.mkdirs();
    }
}
