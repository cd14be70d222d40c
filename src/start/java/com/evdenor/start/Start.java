package com.evdenor.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.File;

import example.config.ConfigServer;

/**
 * Starts the app under Robolectric the way Android starts it (see {@link LauncherRun}), with the
 * configuration stand-in of stubs/ serving the app's configuration. Not a test: run by
 * {@code mvn -B -q -Pstart process-test-classes}, which the test command never runs.
 */
public final class Start {
    /** System property the app reads for its configuration address (ConfigModule). */
    private static final String CONFIG_URL_PROPERTY = "effects.config.url";

    public static void main(String[] args) throws Exception {
        ConfigServer server = ConfigServer.start(new File("stubs/example/config"), 0);
        System.setProperty(CONFIG_URL_PROPERTY, server.getUrl("/app/app_config.html"));
        Result result;
        try {
            result = new JUnitCore().run(LauncherRun.class);
        } finally {
            server.stop();
        }
        for (Failure failure : result.getFailures()) {
            failure.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
