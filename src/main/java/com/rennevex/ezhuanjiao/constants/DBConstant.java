/*
 * Builds storage paths under an ezhuanjiao folder, on the SD card when SDCardUtils reports it
 * usable and under the root directory otherwise. DB_PATH is fixed when the class loads, while the
 * two methods compute their paths on each call and add the signed-in user's phone.
 */
package com.rennevex.ezhuanjiao.constants;

import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.utils.SDCardUtils;

/**
 * - 存储录音录像的路径
 */
public class DBConstant {
    public static final String DB_PATH = SDCardUtils.isSDCardEnable() ? (SDCardUtils.getSDCardPath() + "ezhuanjiao/") : (SDCardUtils.getRootDirectoryPath() + "ezhuanjiao/");
    /**
     * Requires JYYApplication.myself to be set; with it null, this throws NullPointerException.
     */
    public static String getRecordPath() { return SDCardUtils.isSDCardEnable() ? (SDCardUtils.getSDCardPath() + "ezhuanjiao/" + JYYApplication.myself.phone) : (SDCardUtils.getRootDirectoryPath() + "ezhuanjiao/" + JYYApplication.myself.phone); }
    public static String getPicTempPath() { return SDCardUtils.isSDCardEnable() ? (SDCardUtils.getSDCardPath() + "ezhuanjiao/" + JYYApplication.myself.phone + "/temp/header.png") : (SDCardUtils.getRootDirectoryPath() + "ezhuanjiao/" + JYYApplication.myself.phone + "/temp/header.png"); }

    //数据库名称
    public static final String DB_NAME = "zhuanjiao.db";
}
