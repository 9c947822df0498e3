/*
 * File helpers for the app. The byte writers route through write, which returns the absolute path,
 * or "" on failure. Stream copies share one 8 KB copy loop. Most methods log IOExceptions and
 * carry on, while readFile and zipFiles pass them to the caller.
 */
package com.zalletia.saas.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.zalletia.saas.app.SaaSApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件读写
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * 当前用户文件目录下的 dir 目录（不存在时创建），见 SaaSApplication.getMyFilesDir
     */
    public static File getfile(String dir) {
        return SaaSApplication.getInstance().getMyFilesDir(dir);
    }

    /**
     * 应用外部文件目录下的 dir 目录路径
     */
    public static String getExternalFilesDir(Context context, String dir) {
        // getExternalFilesDir returns null when external storage is unavailable, in which case
        // this call throws a NullPointerException.
        return context.getExternalFilesDir(dir).getAbsolutePath();
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /**
     * 把数据写到 fileDir/fileName（目录不存在时创建）
     *
     * @return 文件路径，写入失败时为 ""
     */
    public static String byte2File(byte[] buf, String fileDir, String fileName) {
        File dir = new File(fileDir);
        // The mkdirs result is ignored; if the folder cannot be made, write fails and returns "".
        dir.mkdirs();
        return write(buf, new File(dir, fileName));
    }

    /**
     * 把数据写到完整路径 filePath（fileName 只用于日志）
     *
     * @return 文件路径，写入失败时为 ""
     */
    public static String byte2File2(byte[] buf, String filePath, String fileName) {
        File file = new File(filePath);
        // filePath must include a directory, because getParentFile is null for a bare file name.
        file.getParentFile().mkdirs();
        L.d(TAG, "保存文件 " + fileName + " => " + filePath);
        return write(buf, file);
    }

    private static String write(byte[] buf, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(buf);
            fos.close();
            // The path is returned only after the bytes have been written and the stream closed.
            return file.getAbsolutePath();
        } catch (IOException e) {
            L.e(TAG, e.toString());
            // Callers detect failure by checking for the empty string, not for null.
            return "";
        }
    }

    /**
     * 删除文件或整个目录
     */
    public static void delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion
        // there. Children are removed first because a folder must be empty before it can be
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is ignored, so a file that cannot be removed is left in place without any
        // report.
        file.delete();
    }

    public static void createFolder(String path, String folderName) {
        new File(path, folderName).mkdirs();
    }

    /**
     * 以 UTF-8 保存文本
     */
    public static void saveFile(String path, String content) {
        try {
            // write already catches and logs its own failures, so this catch only ever sees the
            // encoding lookup.
            write(content.getBytes("UTF-8"), new File(path));
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
    }

    /**
     * 以 JPEG（质量 100）保存图片
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        try {
            FileOutputStream fos = new FileOutputStream(path);
            // Quality 100 gives the largest JPEG output, and any alpha channel is dropped, since
            // JPEG cannot store it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
    }

    public static void copyFile(String from, String to) {
        try {
            FileInputStream in = new FileInputStream(from);
            // Opened only after the source opens, so a missing source never creates the target; an
            // existing target is overwritten.
            FileOutputStream out = new FileOutputStream(to);
            copy(in, out);
            in.close();
            out.close();
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
    }

    /**
     * 读出流的全部文本（UTF-8）并关闭流
     */
    public static String readFile(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Closes the caller's stream even though this method did not open it, so callers must not
        // reuse the stream afterwards.
        in.close();
        // All bytes are collected first and decoded once, so a multi-byte character split across
        // two 8 KB reads is still decoded correctly.
        return out.toString("UTF-8");
    }

    /**
     * 把文件打成 zip，每个文件放在包的根目录
     *
     * @param comment zip 的注释
     */
    public static void zipFiles(File[] files, String zipPath, String comment) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
        for (File file : files) {
            // Entries are named by file name alone, so two files with the same name from different
            // folders make putNextEntry throw a duplicate-entry ZipException.
            zos.putNextEntry(new ZipEntry(file.getName()));
            FileInputStream in = new FileInputStream(file);
            copy(in, zos);
            in.close();
            zos.closeEntry();
        }
        // The comment can be set at any point before close, which is when the central directory is
        // written.
        zos.setComment(comment);
        zos.close();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            // Writes exactly len bytes on each pass, since a single read can fill less than the
            // whole buffer.
            out.write(buffer, 0, len);
        }
    }
}
