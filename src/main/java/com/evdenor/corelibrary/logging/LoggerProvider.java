/*
 * Supplies Logger instances to dagger by passing each get() call to the wrapped LoggerFactory, so
 * every request builds a new logger rather than reusing one.
 */
package com.evdenor.corelibrary.logging;

import dagger.internal.Factory;

/**
 * Provider factory for {@link Logger}.
 */
public final class LoggerProvider implements Factory<Logger> {
  private final LoggerFactory loggerFactory;

  public LoggerProvider(LoggerFactory loggerFactory) {
    assert loggerFactory != null;
    this.loggerFactory = loggerFactory;
  }

  @Override
  public Logger get() {
    Logger logger = loggerFactory.createLogger();
    // A null from createLogger is rejected, because the factory method is not marked nullable.
    if (logger == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return logger;
  }

  public static Factory<Logger> create(LoggerFactory loggerFactory) {
    return new LoggerProvider(loggerFactory);
  }

}
