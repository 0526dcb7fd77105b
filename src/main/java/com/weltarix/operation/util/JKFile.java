/*
 * Makes sure a directory exists; returns true if it already existed, there was no parent to make,
 * or mkdirs created it.
 */
package com.weltarix.operation.util;

import java.io.File;

/**
 * 文件帮助类
 */

public class JKFile {

    // isDir为false时path是文件路径，只创建它的父目录；为true时把path本身创建成目录
    public static boolean CreateDir(String path, boolean isDir) {
        File dir = isDir ? new File(path) : new File(path).getParentFile();
        if (dir == null || dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }
}
