/*
 * Logging contract with five pairs of methods. Each pair takes a tag and a message, has an
 * overload that adds a Throwable, and returns an int.
 */
package com.rennevex.ezhuanjiao.imagelarge;

/**
 * 日志输出
 */
public interface Logger {

    public int v(String tag, String msg);
    public int v(String tag, String msg, Throwable tr);

    public int d(String tag, String msg);
    public int d(String tag, String msg, Throwable tr);

    public int i(String tag, String msg);
    public int i(String tag, String msg, Throwable tr);

    public int w(String tag, String msg);
    public int w(String tag, String msg, Throwable tr);

    public int e(String tag, String msg);
    public int e(String tag, String msg, Throwable tr);

}
