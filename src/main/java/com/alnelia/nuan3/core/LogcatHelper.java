/*
 * Captures this process's logcat output into a timestamped file under the app's log folder. A
 * synchronized singleton keeps at most one LogThread. start opens the file in append mode and
 * launches the thread, which runs logcat for this pid and copies its output. stop clears the
 * thread's flag and kills the logcat process.
 */
package com.alnelia.nuan3.core;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// debug包把本进程的logcat写到应用目录的log文件夹
public class LogcatHelper {

    private static final String TAG = "LogcatHelper";
    private static LogcatHelper instance;
    private Context context;
    private LogThread logThread;

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper();
        }
        // Replaced on every call with the application context, so the singleton holds no activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public synchronized void start() {
        // Calling start while a capture is running does nothing.
        if (logThread != null) {
            return;
        }
        File dir = context.getExternalFilesDir("log");
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "log");
        }
        dir.mkdirs();
        // Names are timestamps to the second, so two starts within one second append to the same
        // file.
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
        try {
            logThread = new LogThread(new FileOutputStream(new File(dir, name), true));
            logThread.start();
        } catch (IOException e) {
            Log.e(TAG, "log capture not started", e);
        }
    }

    public synchronized void stop() {
        if (logThread != null) {
            logThread.finish();
            logThread = null;
        }
    }

    private static class LogThread extends Thread {

        private final OutputStream out;
        /**
         * Volatile because stop clears it from a different thread than the one reading it.
         */
        private volatile boolean running = true;
        private java.lang.Process logcat;

        LogThread(OutputStream out) {
            this.out = out;
        }

        void finish() {
            running = false;
            if (logcat != null) {
                // Killing logcat ends its output stream, which unblocks a read that the flag alone
                // cannot stop.
                logcat.destroy();
            }
        }

        @Override
        public void run() {
            try {
                logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time", "--pid=" + Process.myPid()});
                InputStream in = logcat.getInputStream();
                byte[] buf = new byte[4096];
                int n;
                // Ends when the flag clears or when read returns -1 at the end of the stream.
                while (running && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                Log.e(TAG, "log capture failed", e);
            } finally {
                // Runs on every exit path, so the logcat process is destroyed and the file closed
                // even after a failure.
                finish();
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "log file not closed", e);
                }
            }
        }
    }
}
