package emo.system;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The error log of the program: errors, codes and messages go, with the time, to error.log in the
 * user's data folder (AppPaths id 4) and to the standard error stream. Trace and debug lines are
 * written only while AppContext2.debugMode is set.
 */
public class ErrorLog {

    private static PrintStream out;

    /** Opens the log for appending and marks the start of a run. */
    public static synchronized void init() {
        if (out != null) {
            return;
        }
        try {
            out = new PrintStream(new FileOutputStream(new File(AppPaths.getPath(4), "error.log"), true), true, "UTF-8");
            out.println("---- " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " start");
        } catch (IOException e) {
            out = null;
        }
    }

    /** Writes one entry: a code (or null), then a message or an exception with its stack. */
    private static synchronized void write(String code, Object what) {
        init();
        String head = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + (code != null ? " " + code : "");
        PrintStream[] to = out != null ? new PrintStream[] {out, System.err} : new PrintStream[] {System.err};
        for (int i = 0; i < to.length; i++) {
            if (what instanceof Throwable) {
                to[i].println(head);
                ((Throwable) what).printStackTrace(to[i]);
            } else {
                to[i].println(head + " " + what);
            }
        }
    }

    public static void log(Object what) {
        write(null, what);
    }

    public static void log(String code, Throwable e) {
        write(code, e);
    }

    public static void reportException(Throwable e) {
        write(null, e);
    }

    public static void error(String message) {
        write(null, message);
    }

    public static void logMessage(Object what) {
        write(null, what instanceof Throwable ? ((Throwable) what).getMessage() : what);
    }

    /** Logs to the file only, not to the error stream. */
    public static synchronized void logSilently(Throwable e) {
        init();
        if (out != null) {
            e.printStackTrace(out);
        }
    }

    public static void trace(Object what) {
        if (AppContext2.debugMode) {
            write("trace", what);
        }
    }

}
