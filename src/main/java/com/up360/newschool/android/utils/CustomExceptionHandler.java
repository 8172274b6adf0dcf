/*
 * The constructor records the default handler in place at that moment. Once this object is
 * installed as the new default, each uncaught exception is written to a crash_<time>.log file
 * holding the thread name, the time and the stack trace. The same thread and exception are then
 * handed to the recorded handler, so the usual crash handling still follows.
 */
package com.up360.newschool.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @desc 未捕获异常处理：把堆栈写入日志目录，再交给原来的默认处理器
 **/
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String logDir;

    /**
     * @param uploadUrl 日志上传地址（本应用传null，只写本地文件）
     */
    public CustomExceptionHandler(Context context, String logDir, String uploadUrl) {
        this.logDir = logDir;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The pattern yyyyMMdd_HHmmss sorts by time and has no characters that are invalid in file
        // names; two crashes in the same second get the same file name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        try {
            // Any failure in creating the directory or writing the file is caught and printed, so
            // the forwarding below still runs.
            FileUtil.createDir(logDir);
            PrintWriter writer = new PrintWriter(new FileWriter(new File(logDir, "crash_" + time + ".log")));
            writer.println(thread.getName() + " " + time);
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
