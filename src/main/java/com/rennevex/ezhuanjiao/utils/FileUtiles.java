/*
 * Moves voice data between files and Base64 strings, and names new voice files. Encoding reads the
 * whole file into memory; decoding writes the whole string out.
 */
package com.rennevex.ezhuanjiao.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 文件工具：语音消息以Base64放在消息体里收发
 */
public class FileUtiles {

    /**
     * 语音文件名
     */
    public static String generalFileName() {
        // A random UUID with ".dat" keeps names from colliding.
        return UUID.randomUUID().toString() + ".dat";
    }

    /**
     * 读取文件，转成Base64字符串（作为消息内容发送）
     */
    public static String doFileUpload(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4 KB chunks into memory, then encodes the whole file at once; any IO
            // failure, including a missing file, returns an empty string.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Base64字符串解码后保存到文件
     */
    public static void base64ToFile(String base64, String path) {
        try {
            File file = new File(path);
            // Creates parent directories and overwrites any existing file with the decoded bytes;
            // errors are only printed.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            out.write(Base64.decode(base64, Base64.DEFAULT));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
