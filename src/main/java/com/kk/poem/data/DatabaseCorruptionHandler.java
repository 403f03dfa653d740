/*
 * Reports SQLite database corruption without doing file work in the caller. When Android signals
 * corruption, onCorruption takes the database file path and starts a CorruptionReporter thread.
 * That thread checksums the file with CRC32 and sends one report to ErrorLogger that combines the
 * path, the checksum and the device model, so a missing file and an unreadable file produce
 * different checksum values.
 */
package com.kk.poem.data;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The Class DatabaseCorruptionHandler.
 *
 */
public class DatabaseCorruptionHandler implements DatabaseErrorHandler {

    /**
     * Instantiates a new database corruption handler.
     */
    public DatabaseCorruptionHandler() {
        super();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        SQLiteDatabase db = dbObj;
        // Only the path string is handed to the thread, so the reporter never touches the corrupt
        // database object itself.
        String path = db.getPath();
        new CorruptionReporter(path).start();
    }

    /**
     * The Class CorruptionReporter.
     */
    public static class CorruptionReporter extends Thread {

        /** The path. */
        private String path;

        /**
         * Instantiates a new corruption reporter.
         *
         * @param result the database path
         */
        public CorruptionReporter(String result) {
            path = result;
        }

        /**
         * Compute crc32.
         *
         * @param filepath the filepath
         * @return the CRC32 value, or 0 on error
         */
        public static long computeCrc32(String filepath) {
            CRC32 crc = new CRC32();
            try {
                // Reads in 32 KB chunks and feeds only the bytes actually read into the checksum,
                // so a short final chunk is counted correctly.
                int bufferSize = 32768;
                InputStream inputStream = new FileInputStream(filepath);
                byte[] buf = new byte[bufferSize];
                int numBytesRead;
                while ((numBytesRead = inputStream.read(buf, 0, buf.length)) != -1) {
                    crc.update(buf, 0, numBytesRead);
                }
                inputStream.close();
            } catch (Exception e) {
                // Frame zero of a freshly created Throwable is this method, so the logged location
                // names this file and this line.
                StackTraceElement e0 = new Throwable().getStackTrace()[0];
                ErrorLogger.log(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
                return 0;
            }

            return crc.getValue();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            super.run();

            // -1 marks a file that does not exist, while computeCrc32 returns 0 when reading
            // fails; for example, a deleted file is reported as "path(CRC32: -1)(model)".
            long crc = -1;

            if((new File(path)).exists()) {
                crc = computeCrc32(path);
            }

            String content = path + "(CRC32: " + crc + ")" +"(" + Build.MODEL + ")";

            ErrorLogger.report(AppState.application, "database_corruption3", "database_corruption_key", content);
        }
    }
}
