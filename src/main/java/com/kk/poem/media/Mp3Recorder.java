/*
 * Records mono 16-bit PCM from the microphone at 44100 Hz and encodes it to MP3 in a file.
 * initRecorder sizes the buffer, opens AudioRecord and creates the encoder and a status handler;
 * startRecording then runs a worker thread that reads, encodes and writes until stopRecording
 * clears the recording flag. Pausing and resuming only toggle a volatile flag the worker polls.
 * Status changes from both threads are posted as messages and reach RecordCallback on the
 * handler's thread. The worker releases AudioRecord when it ends, so initRecorder must run again
 * before another recording.
 */
package com.kk.poem.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.kk.poem.analytics.ErrorLogger;
import com.kk.poem.util.AbiChecker;
import com.kk.poem.util.Logger3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder {

    private int bufferSize;
    private AudioRecord audioRecord;
    /**
     * Volatile because the main thread writes it and the worker polls it; clearing it ends the
     * loop.
     */
    private volatile boolean recording;
    private RecordThread recordThread;
    private int reserved;
    private String outputPath;

    private MP3Encoder encoder;
    private static final int SAMPLE_RATE = 44100;

    private int bitRate;
    private static final int DEFAULT_BITRATE = 32;
    private static final int DEFAULT_QUALITY = 5;
    private static final int ENCODE_CHUNK = 256;
    private static final int BLOCK_SIZE = 64;

    private int encoderThreads;
    private int quality;

    private static final int WHAT_STATUS = 1;
    private static final int WHAT_NOOP = 2;

    public static final int STATE_IDLE = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_ERROR = 4;

    private RecordHandler statusHandler;
    private RecordCallback callback;
    /**
     * Set only when the worker throws; getState reports ERROR ahead of any other state while it is
     * true.
     */
    private volatile boolean error;
    private volatile boolean paused;

    public Mp3Recorder(String output) {
        checkMainThread();

        this.outputPath = output;
    }

    private void checkMainThread() {
        // Only logs when called off the main thread; execution continues.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Logger3.logMessage("Must Call in Main Thread!");
        }
    }

    private void chooseThreadCount() {
        int processors = Runtime.getRuntime().availableProcessors();
        if (processors <= 1) {
            encoderThreads = 4;
        } else if (processors <= 3) {
            encoderThreads = 3;
        } else {
            encoderThreads = 2;
        }
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    public boolean init() {
        checkMainThread();
        return initRecorder(DEFAULT_BITRATE, DEFAULT_QUALITY);
    }

    public boolean initRecorder(int bitRate, int quality) {
        checkMainThread();

        // When this check fails nothing is allocated and false is returned.
        if (!AbiChecker.supportsAbi("armeabi-v7a")) {
            return false;
        }

        // Negative results are error codes, so setup stops there.
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize < 0) {
            return false;
        }

        this.bitRate = bitRate;
        this.quality = quality;

        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (Exception e) {
            // Frame 0 is this method, so the logged key is this file and the line where the
            // Throwable was built.
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            StackTraceElement traceElement = stackTraceElements[0];
            ErrorLogger.logError(traceElement.getFileName() + ":" +
                    traceElement.getLineNumber(), e.toString());
            return false;
        }

        // An AudioRecord that failed to initialize is released at once so the microphone is not
        // held.
        if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            return false;
        }

        encoder = new MP3Encoder();
        // Created on the calling thread, so callbacks run on its looper; start, pause and resume
        // post to it unchecked and need a successful init first.
        statusHandler = new RecordHandler();
        return true;
    }

    public int getState() {
        checkMainThread();
        // stopRecording clears paused, so after a stop this reads IDLE unless error was set.
        if (error) {
            return STATE_ERROR;
        } else if (paused) {
            return STATE_PAUSED;
        }

        return recording ? STATE_RECORDING : STATE_IDLE;
    }

    /**
     * STATE_RECORDING is reported before the thread starts, and recording is set true here,
     * before the thread runs.
     */
    public void startRecording() {
        checkMainThread();

        Message msg = new Message();
        msg.what = WHAT_STATUS;
        msg.obj = STATE_RECORDING;
        statusHandler.sendMessage(msg);

        recording = true;
        recordThread = new RecordThread();
        recordThread.start();
    }

    public void pauseRecording() {
        checkMainThread();

        Message msg = new Message();
        msg.what = WHAT_STATUS;
        msg.obj = STATE_PAUSED;
        statusHandler.sendMessage(msg);

        paused = true;
    }

    public void resumeRecording() {
        checkMainThread();

        Message msg = new Message();
        msg.what = WHAT_STATUS;
        msg.obj = STATE_RECORDING;
        statusHandler.sendMessage(msg);

        paused = false;
    }

    public void stopRecording() {
        checkMainThread();

        // The worker leaves its loop after the current read and then flushes and closes the file
        // on its own thread, so the file may still be written after IDLE is delivered.
        recording = false;
        paused = false;

        // Checked because stop may be called without a successful init.
        if (statusHandler != null) {
            Message msg = new Message();
            msg.what = WHAT_STATUS;
            msg.obj = STATE_IDLE;
            statusHandler.sendMessage(msg);
        }
    }

    public static interface RecordCallback {
        public void onStatus(int state);
    }

    private class RecordThread extends Thread {
        private short[] buffer;

        private byte[] shortsToBytes(short[] data) {
            byte[] buffer = new byte[data.length * 2];
            for (int i = 0; i < data.length; i++) {
                buffer[2 * i] = (byte) (data[i] & 0xff);
                buffer[2 * i + 1] = (byte) ((data[i] >>> 8) & 0xff);
            }
            return buffer;
        }

        @Override
        public void run() {
            super.run();
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            FileOutputStream fos = null;
            boolean encoderOpen = false;
            try {

                fos = new FileOutputStream(new File(outputPath));
                // encoderOpen is set only after init returns, so finally closes only an encoder
                // that was opened.
                encoder.initEncoder(SAMPLE_RATE, 1, SAMPLE_RATE, bitRate, quality);
                encoderOpen = true;

                audioRecord.startRecording();

                buffer = new short[bufferSize];

                // 128 KiB output buffer reused for each encode and for the final flush.
                byte[] encoded = new byte[1024 * 128];

                while (recording) {

                    // AudioRecord stays started but nothing is read or encoded while paused; the
                    // loop keeps spinning.
                    if (paused) {
                        sleep(0);
                        continue;
                    }

                    int readSize = audioRecord.read(buffer, 0, bufferSize);

                    // A negative read is reported and ends the loop; the normal teardown and flush
                    // below still run.
                    if (readSize < 0) {
                        Message msg = new Message();
                        msg.what = WHAT_STATUS;
                        msg.obj = STATE_ERROR;
                        statusHandler.sendMessage(msg);
                        break;
                    } else if (readSize == 0) {

                    } else {
                        // The same buffer is passed twice with readSize samples; a negative result
                        // ends the loop like a read error, and 0 writes nothing.
                        int compressedLength = encoder.encodeBuffer(buffer, buffer, readSize, encoded);
                        if (compressedLength < 0) {
                            Message msg = new Message();
                            msg.what = WHAT_STATUS;
                            msg.obj = STATE_ERROR;
                            statusHandler.sendMessage(msg);
                            break;
                        } else if (compressedLength > 0) {
                            fos.write(encoded, 0, compressedLength);
                        }
                    }
                }

                // Releasing and nulling here on the normal path keeps finally from releasing it
                // again.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
                audioRecord = null;

                // Writes output the encoder still holds after the last buffer.
                int flushLength = encoder.flushBuffer(encoded);

                if (flushLength < 0) {
                    Message msg = new Message();
                    msg.what = WHAT_STATUS;
                    msg.obj = STATE_ERROR;
                    statusHandler.sendMessage(msg);
                } else if (flushLength > 0) {
                    fos.write(encoded, 0, flushLength);
                }

                // Cleared before closing, so finally does not close the encoder a second time if
                // closeEncoder throws.
                encoderOpen = false;
                encoder.closeEncoder();
            } catch (Exception e) {
                // Any exception, including failure to open the file or start the encoder, lands
                // here.
                error = true;
                Message msg = new Message();
                msg.what = WHAT_STATUS;
                msg.obj = STATE_ERROR;
                statusHandler.sendMessage(msg);
                e.printStackTrace();
            } finally {
                // Non-null here only when the normal teardown did not run.
                if (audioRecord != null) {
                    if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.stop();
                    }
                    audioRecord.release();
                    audioRecord = null;
                }
                if (encoderOpen) {
                    encoder.closeEncoder();
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class RecordHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case WHAT_NOOP:
                    break;

                case WHAT_STATUS:
                    if (callback != null) {
                        // Unboxes the Integer state put in msg.obj; without a callback the message
                        // is dropped.
                        int status = (Integer) msg.obj;
                        callback.onStatus(status);
                    }
                    break;

                // Unknown codes are only logged.
                default:
                    Logger3.logValue(msg.what);
            }
        }
    }

}
