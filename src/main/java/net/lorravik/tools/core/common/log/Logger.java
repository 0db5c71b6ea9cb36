/*
 * Every public method funnels into one of the two private write overloads, and the methods differ
 * only in the priority they pass and in which of tag, source and arguments they fill. The priority
 * is set by the method, not by its name pattern: log and logMessage write a message at DEBUG,
 * while log, logThrowable, exception and the Throwable forms of error write at ERROR, and
 * messageForClass writes at INFO. Methods that take a single message pass no arguments, so their
 * text is never run through String.format.
 */
package net.lorravik.tools.core.common.log;

import android.util.Log;

/**
 * The library's one logger: every method writes one line through android.util.Log. A message is
 * formatted with its arguments when there are any, and a Throwable given as the last argument is
 * logged with its stack trace. Logging never throws.
 */
public class Logger {

    /**
     * The tag used when a caller passes a null or empty tag.
     */
    private static final String DEFAULT_TAG = "lorravik";

    /**
     * The message is built in a fixed order: it is formatted, then prefixed with the source's
     * name, then followed by the stack trace, and finally written under the tag.
     */
    private static void write(int priority, String tag, Object source, String message, Object... args) {
        try {
            Throwable thrown = null;
            // Only the last argument is checked for a Throwable. That argument also stays in args
            // for String.format, which ignores arguments its pattern does not use, so ("failed
            // %s", url, ex) gives "failed <url>" followed by the stack trace.
            if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
                thrown = (Throwable) args[args.length - 1];
            }
            String text = message == null ? "" : message;
            // An empty args array leaves a literal "%" in the text untouched. With arguments, a
            // pattern such as "100%" makes String.format throw, and the unformatted text is kept.
            if (args != null && args.length > 0) {
                try {
                    text = String.format(text, args);
                } catch (Throwable badFormat) {
                    // the message is logged as given
                }
            }
            // A Class is named by its own simple name; any other object is named by its runtime
            // class. A DownloadManager instance as source gives "DownloadManager: http 404 for
            // ...".
            if (source != null) {
                String name = source instanceof Class ? ((Class<?>) source).getSimpleName()
                        : source.getClass().getSimpleName();
                text = name + ": " + text;
            }
            if (thrown != null) {
                text = text + "\n" + Log.getStackTraceString(thrown);
            }
            Log.println(priority, tag == null || tag.length() == 0 ? DEFAULT_TAG : tag, text);
        } catch (Throwable ignored) {
            // logging must not break its caller
        }
    }

    /**
     * The message is t's toString, and t itself is the only argument, so the entry is that string
     * followed by t's stack trace.
     */
    private static void write(int priority, String tag, Object source, Throwable t) {
        write(priority, tag, source, String.valueOf(t), t);
    }

    /**
     * This form takes no arguments, so the text is logged exactly as given.
     */
    public static void d(String message) {
        write(Log.DEBUG, null, null, message);
    }

    public static void d(String tag, Object source, String format, Object... args) {
        write(Log.DEBUG, tag, source, format, args);
    }

    public static void i(String tag, Object source, String format, Object... args) {
        write(Log.INFO, tag, source, format, args);
    }

    public static void w(String tag, Object source, String format, Object... args) {
        write(Log.WARN, tag, source, format, args);
    }

    public static void e(String tag, Object source, String format, Object... args) {
        write(Log.ERROR, tag, source, format, args);
    }

    public static void verbose(String tag, Object source, String format, Object... args) {
        write(Log.VERBOSE, tag, source, format, args);
    }

    public static void debug(String tag, Object source, String format, Object... args) {
        write(Log.DEBUG, tag, source, format, args);
    }

    public static void debug(String tag, String message) {
        write(Log.DEBUG, tag, null, message);
    }

    public static void debug(String tag, Throwable t) {
        write(Log.DEBUG, tag, null, t);
    }

    public static void debug(String tag, Object source, Throwable t) {
        write(Log.DEBUG, tag, source, t);
    }

    public static void info(String tag, Object source, String format, Object... args) {
        write(Log.INFO, tag, source, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        write(Log.INFO, tag, null, format, args);
    }

    public static void warn(String message) {
        write(Log.WARN, null, null, message);
    }

    public static void warn(String tag, Object source, String format, Object... args) {
        write(Log.WARN, tag, source, format, args);
    }

    public static void error(String message) {
        write(Log.ERROR, null, null, message);
    }

    /** Logs the message formatted with its one argument. */
    public static void error(String format, String arg) {
        write(Log.ERROR, null, null, format, arg);
    }

    public static void error(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }

    public static void error(String tag, Object source, Throwable t) {
        write(Log.ERROR, tag, source, t);
    }

    public static void error(String tag, Object source, String format, Object... args) {
        write(Log.ERROR, tag, source, format, args);
    }

    public static void errorForClass(String tag, Class<?> source, Throwable t) {
        write(Log.ERROR, tag, source, t);
    }

    public static void messageForClass(String tag, Class<?> source, String message) {
        write(Log.INFO, tag, source, message);
    }

    public static void exception(String tag, Object source, Throwable t) {
        write(Log.ERROR, tag, source, t);
    }

    public static void log(String tag, Object source, Throwable t) {
        write(Log.ERROR, tag, source, t);
    }

    /**
     * Logs at DEBUG, while the Throwable form of log logs at ERROR.
     */
    public static void log(String tag, Object source, String message) {
        write(Log.DEBUG, tag, source, message);
    }

    public static void logFormat(String tag, Object source, String format, Object... args) {
        write(Log.DEBUG, tag, source, format, args);
    }

    public static void logFormatted(String tag, Object source, String format, Object... args) {
        write(Log.DEBUG, tag, source, format, args);
    }

    public static void logMessage(String tag, Object source, String message) {
        write(Log.DEBUG, tag, source, message);
    }

    public static void logThrowable(String tag, Object source, Throwable t) {
        write(Log.ERROR, tag, source, t);
    }

    public static void logDebug(String tag, String message) {
        write(Log.DEBUG, tag, null, message);
    }

    public static void logError(Throwable t) {
        write(Log.ERROR, null, null, t);
    }

    public static void logError(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }

    public static void logErrorWithTag(String tag, Throwable t) {
        write(Log.ERROR, tag, null, t);
    }
}
