/*
 * Makes sure a directory exists. A path that already exists as a plain file gives false, since
 * isDirectory fails and mkdirs cannot create it.
 */
package com.up360.newschool.android.utils;

import java.io.File;

/**
 * @desc 文件工具类
 **/
public class FileUtil {

    /**
     * 创建目录（含上级目录），已存在或创建成功时返回true
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
