package com.evdenor.corelibrary.logging;

import dagger.Module;
import dagger.Provides;

/**
 * Factory for creating logger.
 */
@Module
public class LoggerFactory {

    /**
     * @return Configured instance of {@link Logger}.
     */
    @Provides
    public Logger createLogger() {
        // Each call returns a new NoOpLogger, so all logging through the injected Logger is
        // discarded.
        return new NoOpLogger();
    }
}
