/*
 * Writes a log file for any exception no other handler catches, then passes the exception on.
 * getInstance installs the one instance as the thread default handler and keeps the handler it
 * replaced. uncaughtException writes the log, then delegates to that earlier handler. The log
 * directory comes from the application context, which must be a CrashApplication. Calling
 * getInstance again only swaps the context that is read.
 */
package com.renvibex.ken_util.crash_exception;

import android.content.Context;
import android.os.Build;

import com.renvibex.ken_util.info.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局捕获未处理的异常：每次崩溃在 CrashApplication.getCrashPath() 下写一个日志文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created on first use and shared by every getInstance call.
     */
    private static CrashHandler crashHandler;
    private Context mContext;
    /**
     * The handler that was default before this one, or null if there was none; it still gets every
     * crash after the log is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * Installs the one instance as the default handler, keeping the one it replaces; the latest
     * context is the one whose crash path is used.
     */
    public static synchronized CrashHandler getInstance(Context context) {
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        crashHandler.mContext = context;
        // Without this check, a second getInstance call would store this handler as its own
        // predecessor, and uncaughtException would then call itself endlessly.
        if (Thread.getDefaultUncaughtExceptionHandler() != crashHandler) {
            crashHandler.mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        return crashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    private void saveCrashInfo(Throwable ex) throws IOException {
        // The cast throws if the application class is not a CrashApplication; mkdirs on an
        // existing directory does no harm.
        File dir = new File(((CrashApplication) mContext.getApplicationContext()).getCrashPath());
        dir.mkdirs();
        // Millisecond precision gives crashes within the same second separate file names.
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(new Date());
        PrintWriter writer = new PrintWriter(new FileOutputStream(new File(dir, "crash-" + time + ".log")));
        try {
            writer.println("time=" + time);
            writer.println("versionCode=" + AppUtils.getAppVersion(mContext));
            writer.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " SDK " + Build.VERSION.SDK_INT);
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}
