/*
 * Mirrors log messages and exception traces into append-only text files on external storage.
 * Logging and error calls first check the debug flag and whether storage is mounted. They then
 * resolve the target file through createFile, which makes the velneto/log directory and the file
 * on demand. Every write opens the file in append mode, writes one timestamped entry, and closes
 * it. Write failures are printed and swallowed, so callers never see an exception.
 */
package com.velneto.app.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Copies log and error output into files under velneto/log on external storage, appending on every
 * call. Everything is gated by the debug flag.
 */
public class LogUtil {
    /**
     * Resolved once when the class loads; later changes to storage state do not update this path.
     */
    public static final String SDCardPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    private static final String ACTION_LOG = "log.txt";
    private static final String ERROR_LOG = "error.txt";

    /**
     * Compile-time constant: with it true, every public logging call writes to logcat and, if
     * storage is mounted, to disk.
     */
    private final static boolean debug = true;

    /**
     * Only the fully mounted state counts; read-only and other states skip file output.
     */
    private static boolean isSDCardExist() {
        String sdcardStaus = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(sdcardStaus);
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
            if (isSDCardExist()) {
                printLog(tag, msg);
            }
        }
    }

    /**
     * An argument whose static type is Exception reaches this overload, which writes the full
     * printStackTrace output including causes to error.txt.
     */
    public static void saveErrorLog(Exception e) {
        if (debug) {
            e.printStackTrace();
            if (isSDCardExist()) {
                printException(e);
            }
        }
    }

    /**
     * Other Throwables take this overload, whose file entry holds only the message and the
     * top-level stack frames.
     */
    public static void saveErrorLog(Throwable e) {
        if (debug) {
            e.printStackTrace();
            if (isSDCardExist()) {
                printException(e);
            }
        }
    }

    private static void printLog(String tag, String msg) {
        try {
            File f = createFile(ACTION_LOG, false);
            if (f == null)
                return;
            // Append mode keeps earlier entries; files grow without limit since nothing here
            // truncates them.
            FileWriter fw = new FileWriter(f, true);
            PrintWriter pw = new PrintWriter(fw);

            // One line per call: locale-formatted date, "--", tag, a run of '=' characters, then
            // the message.
            pw.println(new Date().toLocaleString() +
                    "--" +
                    tag +
                    "==========" +
                    msg);
            pw.flush();
            pw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void printException(Exception excp) {
        try {
            File f = createFile(ERROR_LOG, false);
            if (f == null)
                return;
            FileWriter fw = new FileWriter(f, true);
            PrintWriter pw = new PrintWriter(fw);
            pw.println("--------------------" + new Date().toLocaleString() + "---------------------");
            excp.printStackTrace(pw);
            pw.flush();
            pw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void printException(Throwable ex) {
        // Builds the text before touching the file: "Exception: " plus the message, then one frame
        // per line; cause chains are not included.
        StringBuffer exceptionStr = new StringBuffer();
        exceptionStr.append("Exception: " + ex.getMessage() + "\n");
        StackTraceElement[] elements = ex.getStackTrace();
        for (int i = 0; i < elements.length; i++) {
            exceptionStr.append(elements[i].toString() + "\n");
        }
        try {
            File f = createFile(ERROR_LOG, false);
            if (f == null)
                return;
            FileWriter fw = new FileWriter(f, true);
            PrintWriter pw = new PrintWriter(fw);
            pw.println("--------------------" + new Date().toLocaleString() + "---------------------");
            pw.print(exceptionStr.toString());
            pw.flush();
            pw.close();
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the File object for name under the log directory, creating it if absent. It yields
     * null only when the directory cannot be obtained; other exceptions are printed and the File
     * is still returned.
     */
    public static File createFile(String fileName, boolean isCreatNew) {
        File file = null;
        try {
            File dir = createDir();
            if (dir == null)
                return null;
            file = new File(dir.getAbsolutePath() + "/" + fileName);
            if (file.exists()) {
                // 创建新的文件
                if (isCreatNew) {
                    file.createNewFile();
                }
            } else {
                file.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Uses the fixed path SDCardPath/velneto/log/ and returns null if mkdirs fails. An already
     * existing directory is returned without being recreated.
     */
    private static File createDir() {
        String dirName = SDCardPath + "/velneto/log/";
        File dir = null;
        if (TextUtils.isEmpty(dirName))
            return dir;
        dir = new File(dirName);
        if (!dir.isDirectory()) {
            if (!dir.mkdirs()) {
                dir = null;
                return dir;
            }
        }
        return dir;
    }


}
