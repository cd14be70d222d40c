package com.evdenor.corelibrary.adconfig;

import com.evdenor.corelibrary.analytics.AnalyticsTracker;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.logging.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ConfigurationSource implementation that downloads configuration from remote server.
 */
public class RemoteConfigurationDownloader implements ConfigurationSource {
    
    /**
     * NetworkStatus provider.
     */
    private final NetworkStatus networkStatusProvider;

    /**
     * Logger.
     */
    private final Logger logger;

    /**
     * Event logger.
     */
    private final AnalyticsTracker eventLogger;

    /**
     * URL of the configuration source.
     */
    public final String configUrl;

    /**
     * Creates new instance of a remote configuration downloader.
     * @param networkStatusProvider Provides network status.
     * @param logger The logger.
     * @param eventLogger The event logger.
     * @param configUrl URL of the configuration source.
     */
    public RemoteConfigurationDownloader(
            NetworkStatus networkStatusProvider,
            Logger logger,
            AnalyticsTracker eventLogger,
            String configUrl) {
        if (networkStatusProvider == null) {
            throw new IllegalArgumentException("networkStatusProvider cannot be null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null");
        }
        if (eventLogger == null) {
            throw new IllegalArgumentException("logger cannot be null");
        }
        // Only null and empty are rejected here. A malformed URL fails later inside
        // downloadConfiguration and ends up as a null result.
        if (configUrl == null || configUrl.equals("")) {
            throw new IllegalArgumentException("configUrl cannot be null nor empty");
        }

        this.networkStatusProvider = networkStatusProvider;
        this.logger = logger;
        this.eventLogger = eventLogger;
        this.configUrl = configUrl;
    }

    /**
     * Downloads configuration string, blocking current thread.
     * @param urlString URL from which configuration should be downloaded.
     * @param readTimeout Read timeout in milliseconds.
     * @param connectTimeout Connect timeout in milliseconds.
     * @return Downloaded configuration, or null if the response code is not 200.
     * @throws IOException If error occurred while downloading configuration.
     */
    private String downloadConfiguration(
            String urlString,
            int readTimeout,
            int connectTimeout) throws IOException {
        InputStream is = null;
        BufferedReader reader = null;
        String configJson;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setRequestMethod("GET");
            // Asks caches along the way to revalidate, so a changed configuration on the server is
            // fetched instead of a stale copy.
            conn.addRequestProperty("Cache-Control", "no-cache");
            conn.setDoInput(true  );

            conn.connect();

            int response = conn.getResponseCode();

            // Any status other than 200, including other 2xx codes, is treated as no
            // configuration.
            if (response != HttpURLConnection.HTTP_OK) {
                logger.warning(
                        "RemoteConfigurationDownloader",
                        "Error while downloading configuration - response code: " + response);
                conn.disconnect();
                return null;
            }

            is = conn.getInputStream();

            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them. JSON
            // allows no raw line breaks inside strings, so a JSON document keeps its meaning.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            configJson = result.toString();
        }
        finally {
            // Closing the reader also closes the wrapped stream. The stream is closed directly
            // only when the reader was never built.
            if (reader != null) {
                reader.close();
            }
            else if (is != null) {
                is.close();
            }
        }
        return configJson;
    }

    @Override
    public String loadConfiguration() {
        String configurationJsonStr = null;

        // Trying and downloading remote configuration in case we have internet connection
        if (networkStatusProvider.isConnected()) {
            try {
                // 6000 ms each for connecting and reading. The read limit applies per blocking
                // read, so a slow download may take longer in total.
                configurationJsonStr = downloadConfiguration(configUrl, 6000, 6000);
            } catch (Exception e) {
                logger.verbose("RemoteConfigurationDownloader", "Error while downloading configuration.", e);
            }

            // Event: no configuration downloaded
            if (configurationJsonStr == null) {
                eventLogger.trackError("Configuration download error");
            }
        }
        return configurationJsonStr;
    }
}
