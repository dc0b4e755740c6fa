package com.pritavex.utilities.logger;

import android.util.Log;

/**
 * Base class specifying the functionality of a logger.  Must be able to handle logging, concluding, and clearing. Can
 * also do exporting.
 */
public abstract class TULogger {

    /**
     * Add an entry to the log with the given severity level and an empty stack trace.
     *
     * @param level   The severity level integer with which to associate the log message.
     * @param tag     String containing information regarding context or origin of the message. This is later displayed
     *                when viewing the log.  This should correspond to a java class name.
     * @param message The actual message to store in this log entry. This is the body of the log entry.
     */
    public final void log(int level, String tag, String message) {
        // All final overloads funnel into the abstract four-argument log, so a subclass overrides
        // only that method to change how entries are stored. An empty string is passed rather than
        // null, so entries without a throwable reach it with an empty stack.
        this.log(level, tag, message, "");
    }

    /**
     * Add an entry to the log with the given severity level and {@link Throwable} containing the stack trace to store
     * in the log.  A null throwable is logged without a stack trace.
     *
     * @param level   The severity level integer with which to associate the log message.
     * @param tag     String containing information regarding context or origin of the message. This is later displayed
     *                when viewing the log.  This should correspond to a java class name.
     * @param message The actual message to store in this log entry. This is the body of the log entry.
     * @param tr      If it's not null then it is converted to a stack trace string before it's passed on.
     */
    public final void log(int level, String tag, String message, Throwable tr) {
        // A null throwable is routed through the three-argument overload, which supplies the empty
        // stack.
        if (tr == null) {
            this.log(level, tag, message);
        } else {
            // The returned string includes the cause chain. It is empty when that chain contains
            // an UnknownHostException.
            this.log(level, tag, message, Log.getStackTraceString(tr));
        }
    }

    /**
     * Add an error log in a standard way.  Essentially a call to {@link #log(int, String, String, String)}
     * with the level being {@link TUBaseLogCode#ERROR}
     *
     * @param tag        Identifier for the current location.
     * @param message    The message to output.
     * @param stackTrace Extra detail, such as a stack trace, appended to the entry.
     */
    public final void e(String tag, String message, String stackTrace) {
        // The stack string is forwarded unchanged, null included. A call like e(tag, message,
        // null) does not compile because both e overloads match, so null must be cast to String or
        // Throwable.
        this.log(TUBaseLogCode.ERROR.low, tag, message, stackTrace);
    }

    /**
     * Add an error log in a standard way.  Calls {@link #log(int, String, String, Throwable)} with the level
     * being {@link TUBaseLogCode#ERROR}.
     *
     * @param tag     Identifier for the current location.
     * @param message The message to output.
     * @param tr      The throwable whose stack trace is stored with the entry.
     */
    public final void e(String tag, String message, Throwable tr) {
        // Goes through the Throwable overload, so a null tr is logged with an empty stack.
        this.log(TUBaseLogCode.ERROR.low, tag, message, tr);
    }

    /**
     * Add a warning log in a standard way.  Essentially a call to {@link #log(int, String, String)} with
     * the level being {@link TUBaseLogCode#WARNING}.
     *
     * @param tag     Identifier for the current location.
     * @param message The message to output.
     */
    public final void w(String tag, String message) {
        // The level passed is the low value of the code. The w, i and d helpers all log with an
        // empty stack.
        this.log(TUBaseLogCode.WARNING.low, tag, message);
    }

    /**
     * Add an info log in a standard way.  Essentially a call to {@link #log(int, String, String)} with the
     * level being {@link TUBaseLogCode#INFO}.
     *
     * @param tag     Identifier for the current location.
     * @param message The message to output.
     */
    public final void i(String tag, String message) {
        this.log(TUBaseLogCode.INFO.low, tag, message);
    }

    /**
     * Add a debug log in a standard way.  Essentially a call to {@link #log(int, String, String)} with the
     * level being {@link TUBaseLogCode#DEBUG}.
     *
     * @param tag     Identifier for the current location.
     * @param message The message to output.
     */
    public final void d(String tag, String message) {
        this.log(TUBaseLogCode.DEBUG.low, tag, message);
    }

    /**
     * Add an entry to the log with the given severity level and stack trace string to store in the log.
     *
     * @param level   The severity level integer with which to associate the log message.
     * @param tag     String containing information regarding context or origin of the message. This is later displayed
     *                when viewing the log.  This should correspond to a java class name.
     * @param message The actual message to store in this log entry. This is the body of the log entry.
     * @param stack   This is appended to the log message.
     */
    public abstract void log(int level, String tag, String message, String stack);

    /**
     * Deletes the stored logs.
     */
    public abstract void clearLogs();

    /**
     * Concludes logging for this logger.
     *
     * @param sendingLogsConsent flag indicating if it is okay to send the logs
     */
    public abstract void concludeLogs(boolean sendingLogsConsent);

    /**
     * Blocking version of {@link #concludeLogs(boolean)}
     *
     * @param sendingLogsConsent flag indicating if it is okay to send the logs
     */
    public abstract void concludeLogsBlocking(boolean sendingLogsConsent);

    /**
     * Exports the logs and then clears them.
     *
     * @param sendingLogsConsent flag indicating if it is okay to send the logs
     */
    public abstract void exportAndClearLogs(boolean sendingLogsConsent);
}
