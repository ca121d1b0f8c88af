/*
 * Central static logger: each level call stores a LogEntry in a bounded in-memory list, optionally
 * prints it to a log file, optionally sends non-debug messages to the database through
 * DatabaseManager, and then optionally mirrors it to Android logcat. Four boolean switches, read
 * and written under the class lock, decide which outputs are active, while the entries list is a
 * separate lock that also guards the file stream. File output needs both the switch and a stream
 * opened by startFileLogging.
 */
package unnamed;

import android.util.Log;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Debugging/logging interface.
 */
public class DebugLog {

    private static boolean logcatEnabled = false;
    private static boolean remoteLogEnabled = false;
    private static boolean errorReportingEnabled = false;
    private static boolean fileLoggingEnabled = false;

    private static PrintStream logStream = null;

    private static List<LogEntry> entries = new ArrayList<LogEntry>();

    static {
        if (DebugLog.isFileLoggingEnabled()) {
            DebugLog.startFileLogging();
        } else {
            DebugLog.warn("DebugLog", "File logging disabled");
        }
    }

    public enum LogLevel { DEBUG, INFO, WARN, ERROR }

    public static class LogEntry {
        public Date timestamp;
        public LogLevel level;
        public String tag;
        public String message;
        public Throwable throwable;

        /**
         * Produces one line like "HH:mm:ss WARN [tag] message", followed by the throwable's stack
         * trace on further lines when one is attached.
         */
        @Override
        public String toString() {
            StringWriter string = new StringWriter(256);
            string.append(DateFormats.formatTimeOfDay(this.timestamp));
            string.append(" ");
            string.append(this.level.toString());
            string.append(" [");
            string.append(this.tag);
            string.append("] ");
            string.append(this.message);
            if (this.throwable != null) {
                string.append("\n Exception: ");
                this.throwable.printStackTrace(new PrintWriter(string));
            }
            return string.toString();
        }
    }

    /**
     * Opens the stream only once; a second call while it is open does nothing. If AppUtils returns
     * null the stream stays null and the error is recorded, so later entries are kept only in
     * memory.
     */
    public static void startFileLogging() {
        DebugLog.debug("DebugLog", "Starting file logging");
        synchronized (entries) {
            if (DebugLog.logStream == null) {
                DebugLog.logStream = AppUtils.openLogFile("debug", false);
                if (DebugLog.logStream == null) {
                    DebugLog.error("DebugLog", "Failed to create log file - output will NOT be logged to file");
                }
            }
        }
    }

    /**
     * Closing under the entries lock means no log call can print to the stream while it is being
     * closed.
     */
    public static void stopFileLogging() {
        synchronized (entries) {
            if (DebugLog.logStream != null) {
                DebugLog.logStream.close();
                DebugLog.logStream = null;
            }
        }
    }

    private static void log(LogLevel level, String tag, String message, Throwable t) {
        LogEntry entry = new LogEntry();
        entry.timestamp = new Date();
        entry.level = level;
        entry.tag = tag;
        // Messages longer than 2500 characters keep their first 2500 followed by " [...]", so a
        // 3000-character message is stored as 2506 characters. A null message is stored as null.
        if (message == null || message.length() <= 2500) {
            entry.message = message;
        } else {
            String truncated = message.substring(0,2500);
            entry.message = truncated + " [...]";
        }
        entry.throwable = t;

        synchronized (entries) {
            // The newest entry goes to index 0 and the oldest are dropped from the end, keeping at
            // most 75; the 76th insert removes exactly one.
            DebugLog.entries.add(0, entry);
            while (DebugLog.entries.size() > 75) {
                DebugLog.entries.remove(DebugLog.entries.size() - 1);
            }

            if (DebugLog.isFileLoggingEnabled() && DebugLog.logStream != null) {
                DebugLog.logStream.println(entry.toString());
            }
        }

        // Remote sending uses the original message, not the truncated one, and runs outside the
        // entries lock.
        if (level != LogLevel.DEBUG && (DebugLog.isRemoteLogEnabled() || DebugLog.isErrorReportingEnabled())) {
            sendRemote(message, t);
        }
    }

    //
    // logging
    //

    public static void debug(String tag, String message) {
        DebugLog.debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable t) {
        log(LogLevel.DEBUG, tag, message, t);

        // Logcat output comes after the entry is stored, so the in-memory list, file and remote
        // copy do not depend on the logcat switch.
        if (DebugLog.isLogcatEnabled()) {
            if (t != null) {
                Log.d(tag, message, t);
            } else {
                Log.d(tag, message);
            }
        }
    }

    public static void info(String tag, String message) {
        DebugLog.info(tag, message, null);
    }

    public static void info(String tag, String message, Throwable t) {
        log(LogLevel.INFO, tag, message, t);

        if (DebugLog.isLogcatEnabled()) {
            if (t != null) {
                Log.i(tag, message, t);
            } else {
                Log.i(tag, message);
            }
        }
    }

    public static void warn(String tag, String message) {
        DebugLog.warn(tag, message, null);
    }

    public static void warn(String tag, String message, Throwable t) {
        log(LogLevel.WARN, tag, message, t);

        if (DebugLog.isLogcatEnabled()) {
            if (t != null) {
                Log.w(tag, message, t);
            } else {
                Log.w(tag, message);
            }
        }
    }

    public static void error(String tag, String message) {
        DebugLog.error(tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        log(LogLevel.ERROR, tag, message, t);

        if (DebugLog.isLogcatEnabled()) {
            if (t != null) {
                Log.e(tag, message, t);
            } else {
                Log.e(tag, message);
            }
        }
    }

    private static void sendRemote(String message, Throwable t) {
        // Nothing is sent until a DatabaseManager instance exists; the stack trace, when present,
        // is flattened into one string for insertLog.
        if (DatabaseManager.peekInstance() != null) {
            String stacktrace = null;
            if (t != null) {
                StringWriter string = new StringWriter();
                PrintWriter writer  = new PrintWriter(string, true);
                t.printStackTrace(writer);
                writer.flush();
                string.flush();
                stacktrace = string.toString();
            }

            DatabaseManager.peekInstance().insertLog(System.currentTimeMillis(), message, stacktrace);
        }
    }

    //
    // accessors
    //

    public synchronized static boolean isLogcatEnabled() {
        return DebugLog.logcatEnabled;
    }

    public synchronized static boolean isRemoteLogEnabled() {
        return DebugLog.remoteLogEnabled;
    }

    public synchronized static boolean isErrorReportingEnabled() {
        return DebugLog.errorReportingEnabled;
    }

    public synchronized static boolean isFileLoggingEnabled() {
        return DebugLog.fileLoggingEnabled;
    }

    public synchronized static void setLogcatEnabled(boolean logcatEnabled) {
        DebugLog.logcatEnabled = logcatEnabled;
    }

    public synchronized static void setRemoteLogEnabled(boolean remoteLogEnabled) {
        DebugLog.remoteLogEnabled = remoteLogEnabled;
    }

    public synchronized static void setErrorReportingEnabled(boolean errorReportingEnabled) {
        DebugLog.errorReportingEnabled = errorReportingEnabled;
    }

    public synchronized static void setFileLoggingEnabled(boolean fileLoggingEnabled) {
        DebugLog.fileLoggingEnabled = fileLoggingEnabled;
    }

}
