/*
 * Keeps one xUtils database configuration in a static field, built on the first getDaoConfig call
 * with DB_PATH plus the current user's phone as the directory. Later calls return that same object
 * until the field is set back to null.
 */
package com.rennevex.ezhuanjiao.utils;

import android.content.Context;

import com.rennevex.ezhuanjiao.config.JYYApplication;
import com.rennevex.ezhuanjiao.constants.DBConstant;

import java.io.File;

import org.xutils.DbManager;

/**
 * 数据库配置：每个登录用户一个数据库（DB_PATH/手机号/zhuanjiao.db），退出登录时daoConfig置空
 */
public class DBUtils {
    public static DbManager.DaoConfig daoConfig;

    public static DbManager.DaoConfig getDaoConfig(Context context) {
        // Built only once, so a different user gets their own directory only after daoConfig has
        // been reset.
        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName(DBConstant.DB_NAME)
                    .setDbDir(new File(DBConstant.DB_PATH + JYYApplication.myself.phone))
                    .setDbVersion(1)
                    .setAllowTransaction(true);
        }
        return daoConfig;
    }
}
