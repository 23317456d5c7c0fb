/*
 * Records uncaught exceptions in a crash log file and uploads that file on a later start. After
 * init installs this object as the process-wide default handler, uncaughtException calls
 * handleCrash, which builds a text entry in recordCrash and passes it to appendCrashLog to be
 * written on a new thread; the process is then killed. Each init also runs uploadPendingCrashLog,
 * which reads the whole file on a background thread, sends it through ApiRequests.uploadCrash and
 * deletes it only when the upload reports success. appContext, set by init, supplies every file
 * path and the package name in each entry.
 */
package com.sylavik.games.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.sylavik.games.sdk.api.ApiCallback;
import com.sylavik.games.sdk.api.ApiRequests;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CheckUtils;
import com.sylavik.games.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler that was installed before init ran. It is null until init runs or when no
     * handler was set, and it is only called for a null throwable.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private static CrashHandler instance;
    private Context appContext;

    private CrashHandler() {
    }

    /**
     * Lazy singleton; synchronized so that first calls from two threads still create only one
     * instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // handleCrash returns false only for a null throwable, so only that case reaches the
        // previous handler; with no previous handler, the else branch still kills the process.
        if (!handleCrash(e) && defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            try {
                // recordCrash writes the entry on a separate thread, so this one-second pause is
                // the time that write has to finish before the process is killed.
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                Logger.logError("error : ", ie);
            }
            // On this path the previous handler never sees the throwable.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * Must run before any crash is handled, because recordCrash and appendCrashLog read
     * appContext. Each call also starts a new upload attempt for the pending log.
     */
    public void init(Context context) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        uploadPendingCrashLog();
    }

    /**
     * Prints the trace to standard error as well, then renders it into a string and appends one
     * entry: a line with the formatted time, package name and SDK version, a braced line with
     * model, brand and Android version, then the full trace and a newline.
     */
    private void recordCrash(Throwable ex) {
        ex.printStackTrace();
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        pw.flush();
        pw.close();
        String result = sw.toString();
        appendCrashLog("time:" + CheckUtils.formatTime(System.currentTimeMillis())
                + " ,packageName:" + appContext.getPackageName()
                + " ,sdkVer:1.1.0"
                + "\n{" + "model:" + CheckUtils.getModel()
                + ",brand:" + CheckUtils.getBrand()
                + ",android_version:" + CheckUtils.getAndroidVersion() + "}\n"
                + result + "\n");

    }

    private void uploadPendingCrashLog() {
        // Uses the same file name that appendCrashLog writes, so all entries from earlier crashes
        // go up together as one body.
        final File crashFile = new File(AppUtils.getLogDir(appContext), "ujoy_crash.log");
        // With no file or no network nothing happens, and the file waits for the next init.
        if (crashFile.exists() && AppUtils.isNetworkAvailable(appContext)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String logContent = readFile(crashFile);
                    if (!TextUtils.isEmpty(logContent)) {
                        // A null result from a failed read counts as empty here, so nothing is
                        // sent.
                        ApiRequests.uploadCrash(logContent, new ApiCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                // The file is deleted only on success; after a failure it is kept
                                // whole for the next attempt.
                                crashFile.delete();
                            }

                            @Override
                            public void onFailure(Throwable error, int code) {
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Any non-null throwable is recorded and reported as handled.
     */
    private boolean handleCrash(Throwable t) {
        if (t == null) {
            return false;
        }
        recordCrash(t);
        return true;
    }

    /**
     * Each call starts its own thread and opens the file in append mode, so entries build up
     * across crashes until an upload deletes the file. If the file can't be created the entry is
     * dropped, and any I/O exception is printed and swallowed.
     */
    private void appendCrashLog(final String log) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(AppUtils.getLogDir(appContext),
                            "ujoy_crash.log");
                    Logger.logInfo("crash path:" + file.getAbsolutePath());
                    if (!file.exists()) {
                        boolean sucess = file.createNewFile();
                        if (!sucess) {
                            return;
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(file, true);
                    // getBytes uses the platform default charset, the same one the decode in
                    // readFile uses.
                    fos.write(log.getBytes());
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and returns null if opening or reading
     * throws.
     */
    private String readFile(File file) {
        String content = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            // decoded once at the end, so no character is split between two chunks
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int len = -1;
            // read returns -1 at end of file, which ends the loop.
            while ((len = fis.read(buffer)) > 0) {
                bytes.write(buffer, 0, len);
            }
            content = bytes.toString();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

}
