package com.evdenor.corelibrary.logging;

/**
 * Logger for various log levels.
 */
public interface Logger {

    /**
     * Write verbose message to log.
     *
     * @param tag     Tag of the logger feature.
     * @param message Log message.
     */
    void verbose(String tag, String message);

    /**
     * Write verbose message to log with stack trace.
     *
     * @param tag     Tag of the logger feature.
     * @param message Log message.
     * @param t       Throwable with stack trace.
     */
    void verbose(String tag, String message, Throwable t);

    /**
     * Write debug message to log.
     *
     * @param tag     Tag of the logger feature.
     * @param message Log message.
     */
    void debug(String tag, String message);

    /**
     * Write debug message to log with stack trace.
     *
     * @param tag     Tag of the logger feature.
     * @param message Log message.
     * @param t       Throwable with stack trace.
     */
    void debug(String tag, String message, Throwable t);

    /**
     * Write info message to log.
     *
     * @param tag     Tag of the logger feature.
     * @param message Log message.
     */
    void info(String tag, String message);

    /**
     * Write warning message to log.
     *
     * @param tag     Tag of the logger feature.
     * @param message Log message.
     */
    void warning(String tag, String message);

    /**
     * Write error message to log.
     *
     * @param tag     Tag of the logger feature.
     * @param message Log message.
     */
    void error(String tag, String message);

}
