/*
 * Builds storage root paths: the external storage root, checked with isSDCardEnable, or the app's
 * internal files directory. Each returned path ends with a separator, so file names can be
 * appended directly.
 */
package com.rennevex.ezhuanjiao.utils;

import android.os.Environment;

import java.io.File;

import org.xutils.x;

/**
 * 存储路径
 */
public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 没有SD卡时用应用自己的存储目录
     */
    public static String getRootDirectoryPath() {
        // Uses x.app() instead of a Context, so xUtils must be initialised first.
        return x.app().getFilesDir().getAbsolutePath() + File.separator;
    }
}
