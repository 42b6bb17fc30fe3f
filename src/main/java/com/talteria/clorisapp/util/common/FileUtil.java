/*
 * Resolves subdirectories of the app's cache and external files directories, creating them when
 * absent, and creates temp files in the cache directory. Every method reads its Context from
 * AppContext.
 */
package com.talteria.clorisapp.util.common;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 文件目录工具
 */
public class FileUtil {

    /**
     * 应用缓存目录下的子目录，不存在时创建
     */
    public static File cacheDir(String name) {
        return mkdirs(new File(AppContext.getContext().getCacheDir(), name));
    }

    /**
     * 应用存储目录下的子目录，不存在时创建
     */
    public static File getDirectory(String name) {
        // getExternalFilesDir(null) can return null when shared storage is unavailable. new
        // File(null, name) then treats name as a relative path.
        return mkdirs(new File(AppContext.getContext().getExternalFilesDir(null), name));
    }

    /**
     * 缓存目录下新建的临时文件
     */
    public static File createTempFile() {
        try {
            return File.createTempFile("tmp_", ".jpg", AppContext.getContext().getCacheDir());
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    public static File getFileFromUri(Uri uri, Context context) {
        // Only the URI's path component is used, and the context argument is not read.
        return new File(uri.getPath());
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
