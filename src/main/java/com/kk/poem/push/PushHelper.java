/*
 * Holds the hour-granular push timestamp recorder used by the push handlers, and a small store of
 * share entries kept as newline-separated lines in a file named kkpush_share under the app's files
 * directory. saveShareEntry is the only public way into the store: it writes the first entry
 * directly and otherwise rewrites the file through updateShareFile, which keeps a bounded number
 * of older lines. File failures are caught and reported to ErrorLogger, tagged with the file and
 * line of the catching frame, instead of being thrown.
 */
package com.kk.poem.push;

import android.content.Context;
import android.text.TextUtils;

import com.kk.poem.analytics.ErrorLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PushHelper {

    public static final String TAG =  "PushTag";

    /**
     * Number of existing lines kept before the new entry is added, so after any rewrite the file
     * holds at most four lines.
     */
    private static final int MAX_KEPT_LINES = 3;


    /**
     * Calendar.MONTH counts from zero, hence the +1. Fields are not zero-padded, so 9 o'clock
     * gives "9:00:00".
     */
    public static void recordPushTime(Context context, String key){
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String timeString = String.format("%d-%d-%d %d:00:00", year, month, day, hour);
        ErrorLogger.record(context, key, "push_time_key",  timeString);
    }


    /**
     * The stream is opened without append mode, so the file ends up holding only this line and its
     * newline.
     */
    private static void appendLine(File file, String line){
        StringBuffer sb = new StringBuffer()
                .append(line)
                .append("\n");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(sb.toString().getBytes());
            fos.flush();
        } catch (Exception ex) {
            StackTraceElement elem = new Throwable().getStackTrace()[0];
            ErrorLogger.log(elem.getFileName() + ":" + elem.getLineNumber(), ex.toString());
        } finally {
            try{
                if(fos != null) {
                    fos.close();
                }
            }catch (IOException e){
                StackTraceElement elem = new Throwable().getStackTrace()[0];
                ErrorLogger.log(elem.getFileName() + ":" + elem.getLineNumber(), e.toString());
            }
        }
    }

    private static void ensureDirectory(String dir){
        File file = new File(dir);
        if(!file.exists()){
            file.mkdirs();
        }
    }

    private static boolean containsIgnoreCase(String[] items, String item){
        boolean result = false;
        for(String i : items){
            if(i.equalsIgnoreCase(item)){
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Returns true only when the entry was already present, compared ignoring case. A null or
     * empty entry, a first write or a newly added entry all return false.
     */
    public static boolean saveShareEntry(Context context, String entry){
        boolean hasCopy = false;
        String filePath = null;
        File file = null;

        if(!TextUtils.isEmpty(entry)) {
            String parentPath = context.getFilesDir().getPath();
            ensureDirectory(parentPath);
            filePath = parentPath + "/kkpush_share";
            file = new File(filePath);

            // A missing or zero-length file takes the direct write path; any other file is checked
            // line by line.
            if(!file.exists() || file.length() <= 0)
                appendLine(file, entry);
            else
                hasCopy = updateShareFile(file, entry);

        }

        return hasCopy;
    }

    private static boolean updateShareFile(File file, String entry){
        FileInputStream fis = null;
        FileOutputStream fos = null;
        boolean updated = false;
        try{
            byte[] buffer = new byte[(int)file.length()];
            fis = new FileInputStream(file);
            if(-1 != fis.read(buffer, 0, buffer.length)){
                String temp = new String(buffer, "UTF-8");
                if(!TextUtils.isEmpty(temp)){
                    String[] lines = temp.split("\n");
                    // On a match the file is left untouched and true is reported.
                    if(containsIgnoreCase(lines, entry)) {
                        updated = true;
                    }else {
                        StringBuffer sb = new StringBuffer();
                        // Example: with lines a,b,c,d and entry e, the first three are kept,
                        // giving a,b,c,e. Each new entry therefore replaces the fourth line while
                        // the first three stay.
                        if (lines.length >= MAX_KEPT_LINES) {
                            for (int index = 0; index < MAX_KEPT_LINES; index++) {
                                sb.append(lines[index]);
                                sb.append("\n");
                            }
                        } else {
                            // With fewer than three lines the whole text is kept; text written by
                            // this class already ends in a newline.
                            sb.append(temp);
                        }
                        sb.append(entry).append("\n");

                        fos = new FileOutputStream(file);
                        fos.write(sb.toString().getBytes());
                        fos.flush();
                    }
                }
            }
        }catch(Exception ex){
            StackTraceElement elem = new Throwable().getStackTrace()[0];
            ErrorLogger.log(elem.getFileName() + ":" + elem.getLineNumber(), ex.toString());
        } finally {
            try {
                if (fos != null)
                    fos.close();
                if (fis != null){
                    fis.close();
                }
            } catch (IOException io){
                StackTraceElement elem = new Throwable().getStackTrace()[0];
                ErrorLogger.log(elem.getFileName() + ":" + elem.getLineNumber(), io.toString());
            }
        }

        return updated;
    }

}
