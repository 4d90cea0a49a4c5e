package com.google.android.apps.scout;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.android.apps.scout.util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Internal debugging log. On debug builds, log output is also written to a file in the
 * public "Downloads" directory.
 */
public final class DebugLog {

    /**
     * The context gives access to the global preferences and other application
     * information.
     */
    private static Context appContext = null;

    /**
     * Sets up the log file in the public Downloads directory.
     *
     * @param context an android context instance used for accessing global preferences.
     */
    public static void init(Context context) {
        // Stored before the build check so isLoggable also works on release builds; until init
        // runs, isLoggable returns false and nothing reaches logcat.
        appContext = context;
        // Only enable the log file when running a debug build.
        if (AppUtils.isDebuggableBuild(context)) {
            // Write to a log file in a well known location on the public file system.
            File publicDownloads = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS);
            // The result is ignored; if the directory cannot be made, opening the writer fails
            // below and is only reported as a warning.
            publicDownloads.mkdirs();
            File logFile = new File(publicDownloads, "scout-debug-log.txt");
            try {
                // If this throws, logWriter stays null, which turns off file output in every
                // method of this class.
                logWriter = new FileLogger(logFile);
            } catch (FileNotFoundException e) {
                // This warning can reach logcat only, since logWriter is still null at this point.
                warnWithThrowable("Failed to open debug log file", e);
            }
        }
    }

    /**
     * Null on release builds, before init, or when the file failed to open; every log method
     * checks it before writing.
     */
    private static FileLogger logWriter;

    /**
     * Methods which use the default "scout" tag.
     */

    /**
     * Logs at debug priority with the default tag.
     *
     * @param message the message (required).
     */
    public static void debug(String message) {
        // Only logcat output depends on isLoggable; the file line below is written at any level
        // whenever logWriter exists.
        if (DebugLog.isLoggable("scout", Log.DEBUG)) {
            Log.d("scout", message);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("DEBUG " + message);
        }
    }

    /**
     * Methods which specify a tag. The tag is prefixed with "scout_" for logcat.
     */

    /**
     * Log at debug priority with the given tag.
     *
     * @param tag a string identifying the context of the message.
     * @param message the message (required).
     */
    public static void debugWithTag(String tag, String message) {
        // Logcat gets the tag prefixed with "scout_" while the file gets the bare tag, e.g. tag
        // "map" gives logcat tag "scout_map" and file line "DEBUG map: msg".
        if (DebugLog.isLoggable(tag, Log.DEBUG)) {
            Log.d("scout_" + tag, message);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("DEBUG " + tag + ": " + message);
        }
    }

    /**
     * Log at debug priority with the given tag and a throwable.
     *
     * @param tag a string identifying the context of the message.
     * @param message the message (required).
     * @param throwable the throwable instance (required).
     */
    public static void debugWithTagAndThrowable(String tag, String message, Throwable throwable) {
        if (DebugLog.isLoggable(tag, Log.DEBUG)) {
            Log.d("scout_" + tag, message, throwable);
        }
        if (DebugLog.logWriter != null) {
            // The stack trace goes on its own line after the message.
            logWriter.log("DEBUG " + tag + ": " + message
                    + "\n" + AppUtils.getStackTraceString(throwable));
        }
    }

    /**
     * Log at debug priority with the default tag and a throwable.
     *
     * @param message the message (required).
     * @param throwable a Throwable instance.
     */
    public static void debugWithThrowable(String message, Throwable throwable) {
        if (DebugLog.isLoggable("scout", Log.DEBUG)) {
            Log.d("scout", message, throwable);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("DEBUG " + message + "\n" + AppUtils.getStackTraceString(throwable));
        }
    }

    /**
     * Gets whether or not a message should be logged.
     * @param tag the tag for the message.
     * @param level the log level.
     */
    public static boolean isLoggable(String tag, int level) {
        // Don't log anything if this method gets called before the context is set.
        if (DebugLog.appContext == null) {
            return false;
        }

        // The tag is not consulted; only build type and level decide. The build check runs again
        // on every call.
        boolean isDebug = AppUtils.isDebuggableBuild(DebugLog.appContext);
        if (isDebug) {
            // Debug builds pass DEBUG and above, so VERBOSE is dropped.
            return level >= Log.DEBUG;
        } else {
            // Release builds pass only WARN, ERROR and ASSERT; debug and info calls produce no
            // logcat output there.
            return level >= Log.WARN;
        }
    }

    /**
     * Explicit level methods.
     */

    /**
     * Warn with no tag.
     *
     * @param message the message (required).
     */
    public static void warn(String message) {
        if (DebugLog.isLoggable("scout", Log.WARN)) {
            Log.w("scout", message);
        }
        if (DebugLog.logWriter != null) {
            // This file line ends with a trailing newline, while the other methods without a
            // throwable add none.
            logWriter.log("WARNING " + message + "\n");
        }
    }

    /**
     * Info with tag.
     *
     * @param tag a string identifying the context of the message.
     * @param message the message (required).
     */
    public static void info(String tag, String message) {
        // Info messages reach logcat only on debug builds, because release builds require WARN or
        // higher.
        if (DebugLog.isLoggable(tag, Log.INFO)) {
            Log.i("scout_" + tag, message);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("INFO " + tag + ": " + message);
        }
    }

    /**
     * Info with tag and a throwable.
     *
     * @param tag a string identifying the context of the message.
     * @param message the message (required).
     * @param throwable the throwable instance.
     */
    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        if (DebugLog.isLoggable(tag, Log.INFO)) {
            Log.i("scout_" + tag, message, throwable);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("INFO " + tag + ": " + message
                    + "\n" + AppUtils.getStackTraceString(throwable));
        }
    }

    /**
     * Warn with a throwable.
     *
     * @param message the message (required).
     * @param throwable an exception object.
     */
    public static void warnWithThrowable(String message, Throwable throwable) {
        if (DebugLog.isLoggable("scout", Log.WARN)) {
            Log.w("scout", message, throwable);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("WARNING " + message
                    + "\n" + AppUtils.getStackTraceString(throwable));
        }
    }

    /**
     * Log at error priority.
     *
     * @param message the message (required).
     */
    public static void error(String message) {
        if (DebugLog.isLoggable("scout", Log.ERROR)) {
            Log.e("scout", message);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("ERROR " + message);
        }
    }

    /**
     * Warn with tag only.
     *
     * @param tag a string identifying the context of the message.
     * @param message the message (required).
     */
    public static void warnWithTag(String tag, String message) {
        if (DebugLog.isLoggable(tag, Log.WARN)) {
            Log.w("scout_" + tag, message);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("WARNING " + tag + ": " + message);
        }
    }

    /**
     * Warn with tag and throwable.
     *
     * @param tag a string identifying the context of the message.
     * @param message the message (required).
     * @param throwable an exception object.
     */
    public static void warnWithTagAndThrowable(String tag, String message, Throwable throwable) {
        if (DebugLog.isLoggable(tag, Log.WARN)) {
            Log.w("scout_" + tag, message, throwable);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("WARNING " + tag + ": " + message
                    + "\n" + AppUtils.getStackTraceString(throwable));
        }
    }

    /**
     * Log at error priority with a throwable without tag.
     *
     * @param message the message (required).
     * @param throwable an exception object.
     */
    public static void errorWithThrowable(String message, Throwable throwable) {
        if (DebugLog.isLoggable("scout", Log.ERROR)) {
            Log.e("scout", message, throwable);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("ERROR " + message
                    + "\n" + AppUtils.getStackTraceString(throwable));
        }
    }

    /**
     * Log at error priority with tag only.
     *
     * @param tag a string identifying the context of the message.
     * @param message the message (required).
     */
    public static void errorWithTag(String tag, String message) {
        if (DebugLog.isLoggable(tag, Log.ERROR)) {
            Log.e("scout_" + tag, message);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("ERROR " + tag + ": " + message);
        }
    }

    /**
     * Log at error priority with tag and throwable.
     *
     * @param tag a string identifying the context of the message.
     * @param message the message (required).
     * @param throwable an exception object.
     */
    public static void errorWithTagAndThrowable(String tag, String message, Throwable throwable) {
        if (DebugLog.isLoggable(tag, Log.ERROR)) {
            Log.e("scout_" + tag, message, throwable);
        }
        if (DebugLog.logWriter != null) {
            logWriter.log("ERROR " + tag + ": " + message
                    + "\n" + AppUtils.getStackTraceString(throwable));
        }
    }

}
