/*
 * Copies the process's logcat output into a LogFileWriter on a background thread, with one shared
 * instance per process. The writer must be set with setFileWriter before start. start first calls
 * stop to shut down any earlier run, then launches a LogcatThread that runs the logcat command and
 * writes each line it reads. stop destroys the logcat process, interrupts the worker and waits up
 * to one second for it. Status messages go to MPRLog and also, with a prefix, into the same file.
 */
package com.renlatec.common.util.log;

import com.renlatec.common.mypermissions.core.utils.ExceptionTools;
import com.renlatec.common.mypermissions.core.utils.LogFileWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogCatFileWriter {

    private static final String TAG = "LogCatFileWriter";

    /* singleton field */
    private static LogCatFileWriter sInstance;

    private LogFileWriter mFileWriter;
    private Thread mWorkerThread;
    /**
     * Assigned by the worker thread. It is destroyed by stop on the caller's thread and again in
     * the worker's finally block.
     */
    private Process mLogcatProcess;

    /**
     * Synchronized lazy creation, so concurrent first calls get the same instance.
     */
    public static synchronized LogCatFileWriter instance() {
        if (sInstance == null) {
            sInstance = new LogCatFileWriter();
        }

        return sInstance;
    }

    public LogFileWriter getFileWriter() {
        return mFileWriter;
    }

    public void setFileWriter(LogFileWriter fileWriter) {
        this.mFileWriter = fileWriter;
    }

    public void start() {
        logDirectlyToFile("LogCatFileWriter: start: ");
        if (this.mFileWriter == null) {
            MPRLog.e(TAG, "start: LogFileWriter was not set, aborting");
            return;
        }

        // stop & clean previous runs
        logDirectlyToFile("LogCatFileWriter: start: resetting previous state");
        // Shuts down any previous thread and process before a new one starts writing into the same
        // file.
        stop();
        this.mWorkerThread = new LogcatThread();
        this.mWorkerThread.start();
    }

    public void stop() {
        logDirectlyToFile("LogCatFileWriter: stop: ");
        if (this.mLogcatProcess != null) {
            this.mLogcatProcess.destroy();
        }

        if (this.mWorkerThread != null && this.mWorkerThread.isAlive()) {
            // cleanup previous runs...
            this.mWorkerThread.interrupt();
            try {
                // Waits at most 1000 ms. If the old thread is still alive after that, start
                // carries on and launches the new thread anyway.
                this.mWorkerThread.join(1000);
            } catch (InterruptedException e) {
                logDirectlyToFile("stop: timeout while attempting to join previous logcat thread: " + e);
                logDirectlyToFile(ExceptionTools.getStackTrace(e));
            }
        }
    }

    private void logDirectlyToFile(String message) {
        MPRLog.d(TAG, "logDirectlyToFile: " + message);
        // Without a writer, messages reach only MPRLog.
        if (this.mFileWriter == null) return;
        try {
            this.mFileWriter.write("\nDIRECT LOG: " + message + "\n");
        } catch (IOException e) {
            MPRLog.e(TAG, "logDirectlyToFile: " + e);
            e.printStackTrace();
        }
    }

    private String getFormattedTimeForLogFile() {
        // The pattern gives year-month-day-hour:minute:second in the default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    private class LogcatThread extends Thread {
        @Override
        public void run() {
            logDirectlyToFile("LogcatThread: run: starting logcat");
            try {
                mLogcatProcess = Runtime.getRuntime().exec(new String[]{"logcat"});
            } catch (Exception e) {
                logDirectlyToFile("\n\nERROR RUNNING LOGCAT: " + e.getMessage() + getFormattedTimeForLogFile() + "\n\n");
                logDirectlyToFile(ExceptionTools.getStackTrace(e));
                return;
            }

            try {
                logDirectlyToFile("\n\nLOGCAT REDIRECTING STARTED: " + getFormattedTimeForLogFile() + "\n\n");
                BufferedReader reader = new BufferedReader(new InputStreamReader(mLogcatProcess.getInputStream()));

                String line;
                // The interrupt flag is checked only after readLine returns. An interrupt alone
                // does not wake a blocked read, so destroying the process in stop is what lets the
                // loop reach the check or see end of stream.
                while ((line = reader.readLine()) != null && !isInterrupted()) {
                    mFileWriter.write(line + "\n");
                }

                // line is null when logcat's output ended. It is non-null when the interrupt check
                // stopped the loop, because the && tests the read first.
                logDirectlyToFile("Logging ended: isInterrrupted=" + isInterrupted() + " line=" + line);

            } catch (Exception e) {
                logDirectlyToFile("\n\nERROR WHILE REDIRECTING LOGCAT: " + e.getMessage() + getFormattedTimeForLogFile() + "\n\n");
                logDirectlyToFile(ExceptionTools.getStackTrace(e));
            } finally {
                logDirectlyToFile("LogcatThread: run: destroying logcat process");
                // Runs whether reading ended normally or with an exception, so the process is not
                // left running after the thread exits.
                mLogcatProcess.destroy();
                logDirectlyToFile("\n\nLOGCAT REDIRECTING ENDED: " + getFormattedTimeForLogFile() + "\n\n");
            }
        }
    }
}
