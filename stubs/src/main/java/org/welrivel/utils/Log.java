package org.welrivel.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import org.welrivel.sdk.AbtoPhone;

/**
 * Stands in for the VoIP SDK's log. Levels run from 0 (off) over 1 (errors) to 5 (verbose); an
 * error goes to android.util.Log from level 1, and with setUseFile(true) is also appended to
 * sdk.log in the app's files dir.
 */
public class Log {
    private static int level = 5;
    private static boolean useFile;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static void setUseFile(boolean use) {
        useFile = use;
    }

    public static void e(String tag, String msg) {
        e(tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (level < 1) {
            return;
        }
        android.util.Log.e(tag, msg, tr);
        Context context = AbtoPhone.getContext();
        if (useFile && context != null) {
            try (FileWriter w = new FileWriter(new File(context.getFilesDir(), "sdk.log"), true)) {
                w.write(new Date() + " E/" + tag + ": " + msg + (tr != null ? " " + tr : "") + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
