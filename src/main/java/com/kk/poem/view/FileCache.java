/*
 * Maps URL strings to files in a subfolder of the app cache directory, naming each by the
 * lowercase hex MD5 of the URL's bytes. Writers fill a file with a .temp suffix and then call
 * commitTempFile to rename it to the final name. fileFor, hasFile, pathFor and removeFile all
 * derive that same name, so any URL maps to one file under each instance's folder.
 */
package com.kk.poem.view;

import android.content.Context;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AppState;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FileCache {
    public final static String IMAGE_SUBDIR = "image";
    private File cacheDir;

    public FileCache(Context context, String subDir) {
        cacheDir = new File(AppState.cacheDir, subDir);
        if(!cacheDir.exists()){
            // The folder is created eagerly, including parents, so later lookups can assume it
            // exists.
            cacheDir.mkdirs();
        }
    }

    /**
     * Hex-encodes the 16-byte digest into a 32-character name; getBytes uses the platform default
     * charset.
     */
    private String md5Hex(byte[] bytes) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        String md5str;
        MessageDigest mdTemp = null;
        try {
            mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(bytes);
            byte[] md = mdTemp.digest();
            char str[] = new char[md.length * 2];
            int k = 0;
            for (int i = 0; i < md.length; i++) {
                byte byte0 = md[i];
                // Bytes are signed, so the high nibble is taken with an unsigned shift and mask:
                // byte 0xAB becomes int 0xFFFFFFAB, and >>> 4 then & 0xf gives 0xA, while & 0xf
                // alone gives 0xB, producing ab.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            md5str = new String(str);
        } catch (Exception e) {
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[0];
            ErrorLogger.log(stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber(), e.toString());
            // If hashing fails, the fixed name md5 is used, so every URL would share one file.
            md5str = "md5";
        }
        return md5str;
    }

    /**
     * Walks subfolders depth first and collects only regular files, skipping any folder listFiles
     * cannot read.
     */
    private void collectFiles(File dir, ArrayList<File> fileList) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collectFiles(file, fileList);
                } else {
                    fileList.add(file);
                }
            }
        }
    }

    public File fileFor(String url) {
        String extension = md5Hex(url.getBytes());
        String imageFileName = extension;
        File f = new File(cacheDir, imageFileName);
        return f;
    }

    public File[] listAllFiles() {
        ArrayList<File> fileList = new ArrayList<File>();
        collectFiles(cacheDir, fileList);
        return fileList.toArray(new File[fileList.size()]);
    }

    public File tempFileFor(final String url) {
        String extension = md5Hex(url.getBytes());
        // Same hash as the final name with .temp appended, so commitTempFile can find it from the
        // URL alone.
        String imageFileName = extension + ".temp";
        File f = new File(cacheDir, imageFileName);
        return f;
    }

    public void clear() {
        // Deletes only the top-level entries and ignores each result; a subfolder that still holds
        // files is not removed by File.delete.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * rename temp file as normal cache file
     * @param url
     * @return true if successfully
     */
    public boolean commitTempFile(String url) {
        String extension = md5Hex(url.getBytes());
        String tmpName = extension + ".temp";
        String targetName = extension;
        File target = new File(cacheDir, targetName);
        // renameTo returns false when the temp file is missing or the rename fails, leaving the
        // final name untouched.
        return new File(cacheDir, tmpName).renameTo(target);
    }

    public boolean hasFile(String url) {
        String extension = md5Hex(url.getBytes());
        String imageFileName = extension;
        File f = new File(cacheDir, imageFileName);
        return f.exists();
    }

    public String pathFor(String url){
        String extension = md5Hex(url.getBytes());
        String imageFileName = extension;
        // Returns the path as a string without checking that the file exists.
        return cacheDir + "/" + imageFileName;
    }

    /**
     * Remove cached file
     */
    public boolean removeFile(String url) {
        String extension = md5Hex(url.getBytes());
        File fotemp=new File(cacheDir, extension);
        return fotemp.delete();
    }

}
