package unnamed;

import android.util.Log;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Intercept all logging messages and forward them to LogCat. It is also possible
 * to retain a log history for later retrieval.
 */
public class DebugLog2 {
	/**
	 * Newest entry first, at most 75 entries. This list is also the lock that guards logFile.
	 */
	private static List<LogEntry> history = new ArrayList<>();
	private static PrintStream logFile = null;
	private static boolean logcatEnabled = true;
	private static boolean remoteLoggingEnabled = false;
	private static boolean remoteInfoEnabled = false;
	private static boolean fileLoggingEnabled = false;
	
	// Runs once when the class is loaded
	static {
		if (isFileLoggingEnabled()) {
			startFileLogging();
		} else {
			warn("DebugLog", "File logging disabled");
		}
	}
	
	public static void startFileLogging() {
		// Logged before taking the lock. If a file is already open it is kept. If openLogFile
		// returns null, a later call tries again.
		debug("DebugLog", "Starting file logging");
		synchronized (history) {
			if (logFile == null) {
				logFile = DeviceUtils.openLogFile("debug", false);
				if (logFile == null) {
					error("DebugLog", "Failed to create log file - output will NOT be logged to file");
					// Written straight to logcat because error() reaches logcat only when logcat
					// output is enabled.
					Log.i("DebugLog", "fileLogging: Failed to create log file - output will NOT be logged to file");
				}
			}
		}
	}
	
	public static void stopFileLogging() {
		synchronized (history) {
			if (logFile != null) {
				logFile.close();
				// Set to null so that a later startFileLogging opens a new file instead of writing
				// to a closed stream.
				logFile = null;
			}
		}
	}	
	
	/**
	 * Log levels
	 */
	public static enum LogLevel {
		DEBUG,
		INFO,
		WARN,
		ERROR
	}
	
	/**
	 * An entry in the log history
	 */
	public static class LogEntry {
		public Date timestamp;
		public LogLevel level;
		public String tag;
		public String message;
		public Throwable throwable;
		
		
		
		@Override
		public String toString() {
			StringWriter writer = new StringWriter(256);
			writer.append(DateFormatter.formatTime(timestamp));
			writer.append(" ");
			writer.append(level.toString());
			writer.append(" [");
			writer.append(tag);
			writer.append("] ");
			writer.append(message);
			if (throwable != null) {
				writer.append("\n Exception: ");
				throwable.printStackTrace(new PrintWriter(writer));
			}			
			return writer.toString();
		}
	}
	
	private static void log(LogLevel level, String tag, String message, Throwable t) {
		LogEntry entry = new LogEntry();
		entry.timestamp = new Date();
		entry.level = level;
		entry.tag = tag;
		// Only the stored entry is cut: a 3000-character message is kept as its first 2500
		// characters plus " [...]", 2506 in all. Logcat and the remote registry still receive the
		// full message.
		if (message != null && message.length() > 2500) {
			entry.message = message.substring(0, 2500) + " [...]";
		} else {
			entry.message = message;
		}
		entry.throwable = t;
		boolean toFile = isFileLoggingEnabled();
		synchronized (history) {
			history.add(0, entry);
			while (history.size() > 75) {
				history.remove(history.size() - 1);
			}
			// Written inside the history lock, so stopFileLogging cannot close the stream in the
			// middle of a write.
			if (toFile && logFile != null) {
				logFile.println(entry.toString());
			}
		}
		// DEBUG entries are never forwarded. Other levels go out when either remote flag is set,
		// and only the message and stack are sent, without tag or level.
		if (level != LogLevel.DEBUG && (isRemoteLoggingEnabled() || isRemoteInfoEnabled())) {
			forwardToRegistry(message, t);
		}
	}
	
	/**
	 * Log a debug message
	 * @param tag
	 * @param message
	 */
	public static void debug(String tag, String message) {
		// Every level is recorded in the history whether or not logcat output is enabled.
		debug(tag, message, null);
	}
	/**
	 * Log a debug message and, if applicable, its stack
	 * @param tag
	 * @param message
	 * @param t
	 */
	public static void debug(String tag, String message, Throwable t) {
		log(LogLevel.DEBUG, tag, message, t);
		if (isLogcatEnabled()) {
			if (t != null) {
				Log.d(tag, message, t);
			} else {
				Log.d(tag, message);
			}
		}
	}
	
	/**
	 * Log an info message
	 * @param tag
	 * @param message
	 */
	public static void info(String tag, String message) {
		info(tag, message, null);
	}
	/**
	 * Log an info message and, if applicable, its stack
	 * @param tag
	 * @param message
	 * @param t
	 */
	public static void info(String tag, String message, Throwable t) {
		log(LogLevel.INFO, tag, message, t);
		if (isLogcatEnabled()) {
			if (t != null) {
				Log.i(tag, message, t);
			} else {
				Log.i(tag, message);
			}
		}
	}	
	
	/**
	 * Log a warning message
	 * @param tag
	 * @param message
	 */
	public static void warn(String tag, String message) {
		warn(tag, message, null);
	}

	/**
	 * Log a warning message, while providing stack is possible
	 * @param tag
	 * @param message
	 * @param t
	 */
	public static void warn(String tag, String message, Throwable t) {
		log(LogLevel.WARN, tag, message, t);
		if (isLogcatEnabled()) {
			if (t != null) {
				Log.w(tag, message, t);
			} else {
				Log.w(tag, message);
			}
		}
	}
	
	/**
	 * Log an error message
	 * @param tag
	 * @param message
	 */
	public static void error(String tag, String message) {
		error2(tag, message, null);
	}

	/**
	 * Log an error message and its exception, if possible
	 * @param tag
	 * @param message
	 * @param t
	 */
	public static void error2(String tag, String message, Throwable t) {
		log(LogLevel.ERROR, tag, message, t);
		if (isLogcatEnabled()) {
			if (t != null) {
				Log.e(tag, message, t);
			} else {
				Log.e(tag, message);
			}
		}
	}
	
	/**
	 * Forward the log message to the Remote Registry
	 * @param message
	 * @param t
	 */
	private static void forwardToRegistry(String message, Throwable t) {
                // Without a RemoteRegistry instance the message is dropped silently. The stack
                // text is what printStackTrace would print.
                if (RemoteRegistry.getInstance()!=null) {
		    String stack = null;
		    if (t != null) {
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer, true);
			t.printStackTrace(printWriter);
			printWriter.flush();
			writer.flush();
			stack = writer.toString();
		    }
		    RemoteRegistry.getInstance().logMessage(System.currentTimeMillis(), message, stack);
		}
	}
	
	/* 
	 * Getters and setters
	 */
	public synchronized static boolean isLogcatEnabled() {
		return logcatEnabled;
	}

	public synchronized static boolean isRemoteLoggingEnabled() {
		return remoteLoggingEnabled;
	}

	public synchronized static boolean isRemoteInfoEnabled() {
		return remoteInfoEnabled;
	}
	
	public synchronized static boolean isFileLoggingEnabled() {
		return fileLoggingEnabled;
	}

	public synchronized static void setLogcatEnabled(boolean logcatEnabled) {
		DebugLog2.logcatEnabled = logcatEnabled;
	}

	public synchronized static void setRemoteLoggingEnabled(boolean remoteLoggingEnabled) {
		DebugLog2.remoteLoggingEnabled = remoteLoggingEnabled;
	}

	public synchronized static void setRemoteInfoEnabled(boolean remoteInfoEnabled) {
		DebugLog2.remoteInfoEnabled = remoteInfoEnabled;
	}
	
	/**
	 * Holds the class lock while startFileLogging or stopFileLogging takes the history lock. The
	 * Log.i calls bypass the history.
	 */
	public synchronized static void setFileLoggingEnabled(boolean fileLoggingEnabled) {
		Log.i("DebugLog", "setFileLoggingEnabled: " + fileLoggingEnabled);
		DebugLog2.fileLoggingEnabled = fileLoggingEnabled;
		if (DebugLog2.fileLoggingEnabled) {
			Log.i("DebugLog", "start fileLogging");
			startFileLogging();
		} else {
			Log.i("DebugLog", "stop fileLogging");
			stopFileLogging();
		}
	}
}
