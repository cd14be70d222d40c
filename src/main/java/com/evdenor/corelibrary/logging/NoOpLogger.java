/*
 * Implements every Logger method with an empty body, so all messages are discarded; LoggerFactory
 * hands out this class, which makes logging silent wherever that factory supplies the Logger.
 */
package com.evdenor.corelibrary.logging;

/**
 * Logger that does nothing.
 */
public class NoOpLogger implements Logger {

    @Override
    public void verbose(String tag, String message) {

    }

    /**
     * Overloads taking a Throwable are empty too, so stack traces are never written.
     */
    @Override
    public void verbose(String tag, String message, Throwable t) {

    }

    @Override
    public void debug(String tag, String message) {

    }

    @Override
    public void debug(String tag, String message, Throwable t) {

    }

    @Override
    public void info(String tag, String message) {

    }

    @Override
    public void warning(String tag, String message) {

    }

    @Override
    public void error(String tag, String message) {

    }
}
