/*
 * Reads a file fully into memory and returns its Base64 text, made with Android's DEFAULT flag,
 * which inserts line breaks. fileBase64 takes a path and copies in 1 KB chunks, while fileToBase64
 * reads a File in one call and prefixes a PNG data-URI header.
 */
package com.rendalin.lingtong.ui.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 文件转码BASE64
     * @param strFilePath	文件路径及文件名
     * @return
     */
    public static String fileBase64(String strFilePath) {

        FileInputStream objFileIS = null;
        try {
            // A missing file returns null before any stream needs closing.
            objFileIS = new FileInputStream(strFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream objByteArrayOS = new ByteArrayOutputStream();
        byte[] byteBufferString = new byte[1024];
        try {
            // If a read fails partway, the bytes copied so far are still encoded and returned.
            for(int readNum; (readNum = objFileIS.read(byteBufferString)) != -1;) {
                objByteArrayOS.write(byteBufferString, 0, readNum);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                objFileIS.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return Base64.encodeToString(objByteArrayOS.toByteArray(), Base64.DEFAULT);
    }

    public static String fileToBase64(File file){

        try {
            String base64 = null;
            InputStream in = null;

            try {
                in = new FileInputStream(file);
                // The buffer is sized from available() and filled by a single read; only the count
                // actually read is encoded.
                byte[] bytes = new byte[in.available()];
                int length = in.read(bytes);
                base64 = Base64.encodeToString(bytes, 0, length, Base64.DEFAULT);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in!=null){
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // If the file could not be opened or read, base64 is still null and the result ends in
            // the text "null".
            return "data:image/png;base64," + base64;
        }catch (Throwable ex){
            throw ex;
        }
    }
}
