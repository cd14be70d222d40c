/*
 * Keeps one configuration entry current by loading a previously stored configuration string or a
 * default entry at construction, then replacing it when a background fetch downloads and parses a
 * newer one. Parsing picks, from an "entries" array, the entry whose config id matches the
 * location identifier, or else the last entry with no id. After each load or fetch, every remote
 * asset listed by the current entry is downloaded on a background task into a temp file, then
 * moved into a "RemoteAssets" folder under a "<version>_<id>" name. getCachedFile reads that same
 * naming scheme back. Three locks separate configuration state, asset bookkeeping and the
 * one-at-a-time download work.
 */
package com.evdenor.corelibrary.adconfig;

import android.content.Context;

import com.evdenor.corelibrary.common.Cancellable;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.analytics.AnalyticsTracker;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for a configuration provider which retrieves its configuration from a remote source.
 *
 * @param <TConfigurationEntry> Type of configuration entry instantiated during parsing.
 */
public abstract class RemoteConfigurationProviderBase<TConfigurationEntry extends AdConfiguration> implements ConfigurationProvider<TConfigurationEntry> {
    /**
     * Guards currentEntry and loaded so readers on any thread see both values from the same
     * setCurrentEntry call.
     */
    private final Object configLock = new Object();
    /**
     * Guards pendingAssets and the file moves and listings in the asset directory, so a lookup
     * never sees a half-finished move.
     */
    private final Object assetLock = new Object();
    /**
     * Held for a whole download task, so only one download and Temp cleanup runs at a time.
     */
    private final Object downloadLock = new Object();
    /**
     * Assets with a download task started but not yet finished; queueDownload checks it so the
     * same asset is not downloaded twice at once.
     */
    private final List<AdConfiguration.RemoteAssetEntry> pendingAssets = new ArrayList<AdConfiguration.RemoteAssetEntry>();
    private final PreferenceStore preferences;
    private final Context context;
    private final Identifiable locationProvider;
    private final ConfigurationSource configDownloader;
    private final NetworkStatus networkStatus;
    private final AnalyticsTracker analytics;
    private final Logger logger;
    private final FileManager fileManager;
    private TConfigurationEntry currentEntry;
    /**
     * True only when currentEntry came from parsed JSON, cached or fetched; false while the
     * default entry is in use.
     */
    private boolean loaded;
    /**
     * Non-null while a fetch task is running, which is how refresh avoids starting a second fetch.
     */
    private ConfigFetchTask fetchTask;

    public RemoteConfigurationProviderBase(PreferenceStore preferences, Context context, Identifiable locationProvider,
                                           ConfigurationSource configDownloader, NetworkStatus networkStatus,
                                           AnalyticsTracker analytics, Logger logger, FileManager fileManager) {
        if (preferences == null) {
            throw new IllegalArgumentException("sharedPreferencesProvider cannot be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("applicationContext cannot be null.");
        }
        if (locationProvider == null) {
            throw new IllegalArgumentException("locationProvider cannot be null");
        }
        if (configDownloader == null) {
            throw new IllegalArgumentException("configurationDownloader cannot be null");
        }
        if (networkStatus == null) {
            throw new IllegalArgumentException("networkStatusProvider cannot be null");
        }
        if (analytics == null) {
            throw new IllegalArgumentException("analyticsTracker cannot be null");
        }
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null");
        }
        if (fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null");
        }

        this.preferences = preferences;
        this.context = context;
        this.locationProvider = locationProvider;
        this.configDownloader = configDownloader;
        this.networkStatus = networkStatus;
        this.analytics = analytics;
        this.logger = logger;
        this.fileManager = fileManager;

        // Runs synchronously, so getConfiguration never returns null once construction has
        // finished.
        this.loadCachedConfiguration();

        // Needs the entry set just above, since it reads the current entry's remote assets.
        this.queueAllAssets();
    }

    @Override
    public TConfigurationEntry getConfiguration() {
        synchronized (this.configLock) {
            return this.currentEntry;
        }
    }

    @Override
    public boolean isAvailable() {
        synchronized (this.configLock) {
            return this.loaded;
        }
    }

    /**
     * Starts a background fetch unless one is already running; the result is applied inside the
     * task and onFetchFinished then queues the new entry's assets.
     */
    public void refresh() {
        // Under a data saver restriction the fetch still goes ahead; only an analytics event is
        // recorded, while queueAllAssets is what skips asset downloads.
        if (this.networkStatus.isDataSaverRestricted()) {
            this.analytics.trackEvent("stats", "config_refresh", "data_restricted");
        }

        if (this.fetchTask == null) {
            this.fetchTask = new ConfigFetchTask();
            this.fetchTask.executeParallel();
        }
    }

    @Override
    public File getCachedFile(final String assetId) {
        if (assetId == null || assetId.equals("")) {
            throw new IllegalArgumentException("assetId cannot be null.");
        }

        File assetDir = this.getAssetDirectory();
        // Null when external storage is unavailable, so no asset can be cached.
        if (assetDir == null) {
            return null;
        }

        if (!assetDir.isDirectory()) {
            return null;
        }

        synchronized (this.assetLock) {
            File[] cachedAssetFiles = assetDir.listFiles();
            if (cachedAssetFiles == null) {
                return null;
            }

            File bestCandidate = null;
            int currentBestVersion = -1;
            for (int i = 0; i < cachedAssetFiles.length; ++i) {
                // Skips the Temp subdirectory, where downloads in progress are written.
                if (cachedAssetFiles[i].isDirectory()) {
                    continue;
                }

                // Only the first underscore splits version from id, so an id that contains
                // underscores, such as "2_my_icon", still matches "my_icon".
                int versionSeparatorIndex = cachedAssetFiles[i].getName().indexOf("_");
                // An index of 0 means an empty version prefix, and -1 means no separator; neither
                // can be an asset file.
                if (versionSeparatorIndex <= 0) {
                    continue;
                }
                String versionString = cachedAssetFiles[i].getName().substring(0, versionSeparatorIndex);

                int version;
                try {
                    version = Integer.valueOf(versionString);
                } catch (NumberFormatException e) {
                    continue;
                }

                if (cachedAssetFiles[i].getName().substring(versionSeparatorIndex + 1).equals(assetId)) {
                    // Starting from -1 lets version 0 match.
                    if (version >= currentBestVersion) {
                        bestCandidate = cachedAssetFiles[i];
                        currentBestVersion = version;
                    }
                }
            }

            return bestCandidate;
        }
    }

    /**
     * Parses the configuration entry.
     *
     * @param configurationEntryJson JSONObject representing configuration to be parsed.
     * @return Parsed configuration represented by provided JSONObject.
     * @throws JSONException If the parsing fails.
     */
    protected abstract TConfigurationEntry parseEntry(JSONObject configurationEntryJson) throws JSONException;

    /**
     * Parses AdConfiguration#AdPlacements inside {@code json}.
     *
     * @param json JSON object representing the entry under which "adConfig" JSON object with placement data is nested.
     * @return {@code AdConfiguration#AdPlacements} instance representing the placements parsed from {@code json}.
     * @throws JSONException If the parsing fails.
     */
    protected AdConfiguration.AdPlacements parseAdConfig(JSONObject json) throws JSONException {
        // Parse the ad config
        JSONObject adConfigJson = json.getJSONObject("adConfig");

        // Parse banner placements.
        AdConfiguration.AdPlacements.BannerAdEntry[] bannerPlacements;
        // "banners" and "interstitials" are required; if either is absent getJSONArray throws and
        // the whole configuration string is rejected.
        JSONArray bannersJson = adConfigJson.getJSONArray("banners");
        bannerPlacements = new AdConfiguration.AdPlacements.BannerAdEntry[bannersJson.length()];
        for (int i = 0; i < bannersJson.length(); ++i) {
            JSONObject bannerJson = bannersJson.getJSONObject(i);
            bannerPlacements[i] =
                    new AdConfiguration.AdPlacements.BannerAdEntry(
                            bannerJson.getString("id"));
        }

        // Parse interstitial placements.
        AdConfiguration.AdPlacements.InterstitialAdEntry[] interstitialPlacements;
        JSONArray interstitialsJson = adConfigJson.getJSONArray("interstitials");
        interstitialPlacements = new AdConfiguration.AdPlacements.InterstitialAdEntry[interstitialsJson.length()];
        for (int i = 0; i < interstitialsJson.length(); ++i) {
            JSONObject interstitialJson = interstitialsJson.getJSONObject(i);
            // Missing "priority" defaults to 0, a missing "type" leaves the order null, and a
            // missing "exclusive" defaults to true; "id" and "rate" are required.
            int priority = interstitialJson.has("priority") ? interstitialJson.getInt("priority") : 0;
            String order = null;

            if (interstitialJson.has("type")) {
                order = interstitialJson.getString("type");
            }

            boolean isExclusive = interstitialJson.optBoolean("exclusive", true);

            interstitialPlacements[i] = new AdConfiguration.AdPlacements.InterstitialAdEntry(
                    interstitialJson.getString("id"),
                    interstitialJson.getInt("rate"),
                    priority,
                    order,
                    isExclusive);
        }

        // Parse native ad placements.
        AdConfiguration.AdPlacements.NativeAdEntry[] nativePlacements;
        // Check if section exists before trying to parse to avoid errors.
        if (adConfigJson.has("native")) {
            // The native section is optional, unlike banners and interstitials.
            JSONArray nativeJson = adConfigJson.getJSONArray("native");
            nativePlacements = new AdConfiguration.AdPlacements.NativeAdEntry[nativeJson.length()];
            for (int i = 0; i < nativeJson.length(); ++i) {
                JSONObject nativeAdJson = nativeJson.getJSONObject(i);

                String placementId = nativeAdJson.getString("id");
                // optString gives an empty string when "detail" is absent, which takes the
                // single-argument constructor below.
                String detail = nativeAdJson.optString("detail");

                // A detail of one to three characters is read as size flags: "sl" gives small and
                // large but not medium. Any other characters are ignored, so "xyz" sets all three
                // false. A value longer than three characters falls back to the single-argument
                // constructor.
                if (null != detail && detail.length() > 0 && detail.length() <= 3) {
                    boolean small = detail.contains("s");
                    boolean medium = detail.contains("m");
                    boolean large = detail.contains("l");

                    nativePlacements[i] = new AdConfiguration.AdPlacements.NativeAdEntry(placementId, small, medium, large);
                } else {
                    nativePlacements[i] = new AdConfiguration.AdPlacements.NativeAdEntry(placementId);
                }
            }
        } else {
            // Create empty native ads config.
            nativePlacements = new AdConfiguration.AdPlacements.NativeAdEntry[0];
        }

        return new AdConfiguration.AdPlacements(bannerPlacements, interstitialPlacements, nativePlacements);
    }

    /**
     * Loads default configuration.
     * This is used when there is no remotely retrieved configuration available.
     *
     * @return Default configuration.
     */
    protected abstract TConfigurationEntry loadDefaultEntry();

    /**
     * Parses the country code from a JSON object.
     *
     * @param json JSONObject from which the country code should be parsed.
     * @return String value of the parsed country code or {@code null} if it was not provided in the {@code json}.
     * @throws JSONException If the parsing fails.
     */
    protected String parseCountryCode(JSONObject json) throws JSONException {
        // isNull is true both when the key is absent and when it holds JSON null, so either case
        // yields null.
        return !json.isNull("countryCode") ? json.getString("countryCode") : null;
    }

    /**
     * Parses the assets JSONArray from {@code json}.
     *
     * @param json JSONObject representing the entire configuration entry serialized in JSON.
     * @return Array of {@link AdConfiguration.RemoteAssetEntry} parsed from {@code json}.
     * @throws JSONException If the parsing fails.
     */
    protected AdConfiguration.RemoteAssetEntry[] parseAssets(JSONObject json) throws JSONException {
        AdConfiguration.RemoteAssetEntry[] assetEntries;

        // Entries without an "assets" key get an empty array, so queueAllAssets can loop over the
        // result without a null check.
        if (!json.has("assets")) {
            return new AdConfiguration.RemoteAssetEntry[0];
        }

        JSONArray assetsJson = json.getJSONArray("assets");
        assetEntries = new AdConfiguration.RemoteAssetEntry[assetsJson.length()];
        for (int i = 0; i < assetsJson.length(); ++i) {
            JSONObject assetJson = assetsJson.getJSONObject(i);
            String id = assetJson.getString("id");
            String url = assetJson.getString("url");
            // Each asset needs id, url and version; one missing field throws and rejects the whole
            // configuration.
            int version = assetJson.getInt("version");

            assetEntries[i] = new AdConfiguration.RemoteAssetEntry(id, url, version);
        }

        return assetEntries;
    }

    /**
     * Downloads into a fresh temp file and returns it only on success. On failure the temp file
     * stays in Temp until the next download task clears that directory.
     */
    private File downloadAsset(AdConfiguration.RemoteAssetEntry assetEntry, Cancellable cancellable) {
        // Get temp file, if cannot download the asset without it.
        File tempFile = this.createTempFile(assetEntry);
        if (tempFile == null) {
            return null;
        }

        try {
            if (FileDownloader.downloadFile(
                    assetEntry.getUrl(),
                    5000,
                    5000,
                    tempFile,
                    cancellable)) {
                return tempFile;
            } else {
                return null;
            }
        } catch (IOException ioe) {
            // The IOException is logged and turned into null, so onAssetDownloaded still runs and
            // removes the asset from pendingAssets.
            this.logger.verbose("RemoteConfigurationProviderBase", "Error while downloading asset + '" + assetEntry.getUrl() + "'.", ioe);

            return null;
        }
    }

    /**
     * Builds the final cache path "<version>_<id>", the name getCachedFile parses; an entry with
     * version 4 and id "logo" maps to "RemoteAssets/4_logo". ensurePath creates the directory,
     * which only the move step needs.
     */
    private File getAssetFile(AdConfiguration.RemoteAssetEntry assetEntry, boolean ensurePath) {
        File assetDirectory = this.getAssetDirectory();
        if (assetDirectory == null) {
            return null;
        }

        if (ensurePath && !assetDirectory.isDirectory()) {
            if (!assetDirectory.mkdirs()) {
                return null;
            }
        }

        String fileName = String.format(Locale.US, "%d_%s", assetEntry.getVersion(), assetEntry.getId());

        File assetFile = new File(assetDirectory, fileName);
        // An id containing path parts such as "../x" would resolve outside the asset directory, so
        // such an asset gets no file at all.
        if (!isWithinDirectory(assetDirectory, assetFile)) {
            return null;
        }

        return assetFile;
    }

    private static boolean isWithinDirectory(File directory, File file) {
        try {
            // The trailing separator stops a sibling like ".../RemoteAssets2/f" from passing a
            // plain prefix check against ".../RemoteAssets".
            String directoryPath = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(directoryPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the download task's thread after every attempt, successful or not. The asset leaves
     * pendingAssets either way, so a failed asset can be queued again by the next queueAllAssets.
     */
    private void onAssetDownloaded(AdConfiguration.RemoteAssetEntry assetEntry, File tempFile) {
        synchronized (this.assetLock) {
            this.pendingAssets.remove(assetEntry);

            // Move the file to correct directory.
            if (tempFile != null) {
                // If no target path can be made, the temp file is not moved and is deleted by the
                // next Temp cleanup.
                File targetFile = this.getAssetFile(assetEntry, true);

                if (targetFile != null) {
                    this.fileManager.moveFile(tempFile, targetFile);
                }
            }
        }
    }

    private void setCurrentEntry(TConfigurationEntry entry, boolean isDefaultEntry) {
        synchronized (this.configLock) {
            this.currentEntry = entry;
            this.loaded = !isDefaultEntry;
        }
    }

    /**
     * Compares id, version and url rather than object identity, so an equal entry parsed again
     * from a new configuration still counts as pending. Callers hold assetLock.
     */
    private boolean isPending(AdConfiguration.RemoteAssetEntry r) {
        for (int i = 0; i < this.pendingAssets.size(); ++i) {
            AdConfiguration.RemoteAssetEntry p = this.pendingAssets.get(i);
            if (p.getId().equals(r.getId()) && p.getVersion() == r.getVersion() && p.getUrl().equals(r.getUrl())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false and leaves the current entry unchanged when the JSON is malformed, any entry
     * fails to parse, or no entry fits. storeEntry saves the raw string so the next construction
     * can restore it; the cached load passes false because the string is already stored.
     */
    private boolean parseConfiguration(String serializedConfig, boolean storeEntry) {
        TConfigurationEntry parsedEntry = null;
        // Each entry's config id is compared with this identifier to pick the entry for the
        // current location.
        String idLogString = this.locationProvider.getIdentifier();

        JSONObject json;
        try {
            // Parse JSON config.
            json = new JSONObject(serializedConfig);

            // Get all config entries.
            JSONArray configEntryJsonArray = json.getJSONArray("entries");

            // Find entry for the current location.
            for (int i = 0; i < configEntryJsonArray.length(); ++i) {
                // Every entry up to the match is parsed, so a parse error in an earlier entry
                // rejects the whole configuration even if a later one would match.
                TConfigurationEntry configEntry = this.parseEntry(configEntryJsonArray.getJSONObject(i));

                // An entry without a config id is a fallback and does not stop the loop, so later
                // entries can still match. With ids [null, "DE", null] and identifier "FR" the
                // last entry is used; with "DE" the second entry is used and the loop stops there.
                if (configEntry.getConfigId() == null) {
                    parsedEntry = configEntry;
                } else if (configEntry.getConfigId().equals(idLogString)) {
                    parsedEntry = configEntry;
                    break;
                }
            }

            // Use the selected entry.
            if (parsedEntry != null) {
                this.setCurrentEntry(parsedEntry, false);
                if (storeEntry) {
                    this.preferences.putString("current_configuration", serializedConfig);
                }
            } else {
                return false;
            }

        } catch (JSONException je) {
            this.logger.verbose("RemoteConfigurationProviderBase", "Error while parsing configuration.", je);
            this.analytics.trackError("Configuration parsing error");

            return false;
        }

        return true;
    }

    /**
     * Starts a download only for an asset that is not already pending and whose cache file does
     * not yet exist. Callers hold assetLock, which keeps the pending check and the add together.
     */
    private void queueDownload(AdConfiguration.RemoteAssetEntry remoteAsset) {
        if (this.isPending(remoteAsset)) {
            return;
        }

        File cachedAsset = this.getAssetFile(remoteAsset, false);
        if (cachedAsset != null) {
            // An existing file under the exact "<version>_<id>" name means this version is already
            // cached; older versions do not block a download.
            if (!cachedAsset.isFile()) {
                // Added before the task starts, so a second queueAllAssets call cannot start
                // another download while this one runs.
                this.pendingAssets.add(remoteAsset);
                AssetDownloadTask downloadTask = new AssetDownloadTask(remoteAsset);
                downloadTask.executeParallel();
            }
        }
    }

    /**
     * Temp names carry the current time in milliseconds before "<version>_<id>", giving each
     * attempt its own file.
     */
    private File createTempFile(AdConfiguration.RemoteAssetEntry assetEntry) {
        // Get temp directory.
        File assetDir = this.getAssetDirectory();
        if (assetDir == null) {
            return null;
        }

        File tempDir = new File(assetDir, "Temp");

        if (!tempDir.isDirectory()) {
            if (!tempDir.mkdirs()) {
                return null;
            }
        }

        // Create temp file.
        File tempFile = new File(tempDir, String.format(Locale.US, "%s_%d_%s", String.valueOf(System.currentTimeMillis()), assetEntry.getVersion(), assetEntry.getId()));
        if (!isWithinDirectory(tempDir, tempFile)) {
            return null;
        }

        if (this.fileManager.createFile(tempFile)) {
            return tempFile;
        } else {
            return null;
        }
    }

    private void loadCachedConfiguration() {
        String cachedConfigString = this.preferences.getString("current_configuration", null);
        // A stored string that no longer parses, or has no entry fitting this location, falls back
        // to the default entry, just as when nothing is stored.
        if (cachedConfigString == null || !this.parseConfiguration(cachedConfigString, false)) {
            this.setCurrentEntry(this.loadDefaultEntry(), true);
        }
    }

    private void onFetchFinished() {
        // Cleared first so a refresh call after this point can start a new fetch.
        this.fetchTask = null;
        // Runs after every fetch, even a failed one, using whichever entry is now current.
        this.queueAllAssets();
    }

    private void queueAllAssets() {
        if (this.networkStatus.isDataSaverRestricted()) {
            return;
        }

        // The current entry's assets are read under assetLock. The lock order is assetLock then
        // configLock, and no code path takes them the other way round.
        synchronized (this.assetLock) {
            AdConfiguration.RemoteAssetEntry[] assets = this.getConfiguration().getRemoteAssets();
            for (int i = 0; i < assets.length; ++i) {
                this.queueDownload(assets[i]);
            }
        }
    }

    private void clearTempDirectory() {
        File assetDirectory = this.getAssetDirectory();
        if (assetDirectory == null) {
            return;
        }

        File tempDir = new File(assetDirectory, "Temp");

        // Deletes the whole Temp directory with any leftover files from failed attempts;
        // createTempFile makes it again.
        if (tempDir.isDirectory()) {
            this.fileManager.deleteFile(tempDir, true);
        }
    }

    private File getAssetDirectory() {
        File directory = this.getExternalDirectory();
        if (directory == null) {
            return null;
        }

        return new File(directory, "RemoteAssets");
    }

    private File getExternalDirectory() {
        // Context.getExternalFilesDir returns null when shared storage is unavailable, and every
        // caller turns that into "no caching".
        return this.context.getExternalFilesDir(null);
    }

    /**
     * Downloads one asset in the background and passes itself as the Cancellable that the
     * downloader receives.
     */
    private class AssetDownloadTask extends ParallelAsyncTask<Void, Void, Void> implements Cancellable {
        private final AdConfiguration.RemoteAssetEntry asset;

        private AssetDownloadTask(AdConfiguration.RemoteAssetEntry asset) {
            if (asset == null) {
                throw new IllegalArgumentException("asset cannot be null.");
            }

            this.asset = asset;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Holding downloadLock stops one task from clearing Temp while another task is still
            // writing its temp file there.
            synchronized (RemoteConfigurationProviderBase.this.downloadLock) {
                RemoteConfigurationProviderBase.this.clearTempDirectory();
                File tempFile = RemoteConfigurationProviderBase.this.downloadAsset(this.asset, this);
                RemoteConfigurationProviderBase.this.onAssetDownloaded(this.asset, tempFile);

                return null;
            }
        }
    }

    /**
     * Loads and parses the remote configuration in the background. A successful parse replaces the
     * current entry and stores the raw string.
     */
    private class ConfigFetchTask extends ParallelAsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // A null result means nothing was retrieved, and the current entry is kept.
            String json = RemoteConfigurationProviderBase.this.configDownloader.loadConfiguration();

            if (json != null) {
                return RemoteConfigurationProviderBase.this.parseConfiguration(json, true);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean loaded) {
            RemoteConfigurationProviderBase.this.onFetchFinished();
        }
    }
}
