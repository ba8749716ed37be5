package com.torneto.service.util;

import android.os.Environment;

import com.torneto.service.SDKInitializer;
import com.torneto.service.net.type.Jpeg;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具：应用数据目录、头像图片存取、目录大小与清理
 */
public class FileUtils {

    /**
     * Directory name under the app's private files dir, created when missing.
     */
    public static File getDataDir(String name) {
        File dir = new File(SDKInitializer.getContext().getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Writes the first getSize() bytes of the image, as MessageCodec sends them. A null image
     * writes nothing and returns false.
     */
    public static boolean saveJpegToFile(File file, Jpeg jpeg) {
        if (jpeg == null || jpeg.getData() == null) {
            return false;
        }
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(jpeg.getData(), 0, (int) jpeg.getSize());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Saves under <external storage>/lingtong/<userName>/, the folder the UI reads head portraits
     * from.
     */
    public static boolean saveJpegToTestFile(String userName, Jpeg jpeg, String fileName) {
        File dir = new File(Environment.getExternalStorageDirectory(), "/lingtong/" + userName);
        return saveJpegToFile(new File(dir, fileName), jpeg);
    }

    /**
     * Returns null when the path is empty or the file cannot be read.
     */
    public static Jpeg loadJpegFromTestFile(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int offset = 0;
            int count;
            while (offset < data.length && (count = in.read(data, offset, data.length - offset)) != -1) {
                offset += count;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
        Jpeg jpeg = new Jpeg();
        jpeg.setSize(data.length);
        jpeg.setData(data);
        return jpeg;
    }

    public static void writeFile(File file, String content) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public static boolean isFileExist(String path) {
        return path != null && path.length() != 0 && new File(path).exists();
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            cleanDir(file);
        }
        file.delete();
    }

    public static void deleteDir(String path) {
        deleteFile(new File(path));
    }

    /**
     * Empties the directory and keeps the directory itself.
     */
    public static void cleanDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    /**
     * Total length of all files below dir; a plain file gives its own length.
     */
    public static long dirSize(File dir) {
        if (!dir.isDirectory()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += dirSize(file);
            }
        }
        return size;
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
