package com.evdenor.corelibrary.adconfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Model class containing ad configuration.
 */
public class AdConfiguration {

    /**
     * Configuration id.
     */
    private final String configId;

    /**
     * Instance containing ad network placement information.
     */
    private final AdPlacements placements;

    /**
     * Configurations of the remote assets to be used by the app.
     */
    private final RemoteAssetEntry[] remoteAssets;

    /**
     * Creates new instance.
     * @param configId Configuration id - configuration (version) identifier.
     * @param placements Ad network placements information.
     * @param remoteAssets List of remote assets.
     */
    public AdConfiguration(String configId, AdPlacements placements, RemoteAssetEntry[] remoteAssets) {
        // configId is not checked and may be null. Placements and remote assets are required,
        // though either may be empty.
        if (placements == null) {
            throw new IllegalArgumentException("adConfigurationEntry cannot be null");
        }
        if (remoteAssets == null) {
            throw new IllegalArgumentException("remoteAssetEntries cannot be null");
        }

        this.configId = configId;
        this.placements = placements;
        // The array is kept as passed, not copied, so later writes by the caller show through this
        // instance.
        this.remoteAssets = remoteAssets;
    }

    /**
     * Gets configuration id.
     * @return Configuration version id.
     */
    public String getConfigId() {
        return configId;
    }

    /**
     * Gets ad placements.
     * @return Ad placements.
     */
    public AdPlacements getPlacements() {
        return placements;
    }

    /**
     * Gets remote asset configurations.
     * @return Remote asset configurations.
     */
    public RemoteAssetEntry[] getRemoteAssets() {
        // Returns the stored array itself, so writing into it changes this configuration.
        return remoteAssets;
    }

    /**
     * Model class representing remote-hosted asset configuration.
     */
    public static class RemoteAssetEntry {

        /**
         * Asset id.
         */
        private final String id;

        /**
         * Asset URL.
         */
        private final String url;

        /**
         * Asset version number.
         */
        private final int version;

        /**
         * Constructor.
         * @param id Asset id.
         * @param url Asset URL.
         * @param version Version number.
         */
        public RemoteAssetEntry(String id, String url, int version) {
            // An asset needs a non-empty id and url and a version of at least 1. The url is not
            // checked for format.
            if (id == null || id.length() == 0) {
                throw new IllegalArgumentException("id cannot be null or empty");
            }
            if (url == null || url.length() == 0) {
                throw new IllegalArgumentException("url cannot be null or empty");
            }
            if (version <= 0) {
                throw new IllegalArgumentException("version cannot be <= 0");
            }

            this.id = id;
            this.url = url;
            this.version = version;
        }

        /**
         * Gets asset id.
         * @return asset id.
         */
        public String getId() {
            return id;
        }

        /**
         * Gets asset URL.
         * @return asset URL.
         */
        public String getUrl() {
            return url;
        }

        /**
         * Gets asset version.
         * @return Asset version.
         */
        public int getVersion() {
            return version;
        }
    }

    /**
     * Model class representing information about ad network message placements.
     */
    public static class AdPlacements {

        /**
         * List of banner ad entries.
         */
        private final List<BannerAdEntry> banners;

        /**
         * List of interstitial ad entries.
         */
        private final List<InterstitialAdEntry> interstitials;

        /**
         * List of native ad entries.
         */
        private final List<NativeAdEntry> nativeAds;

        /**
         * Creates new instance.
         * @param banners Array of banner ad entries.
         * @param interstitials Array of interstitial ad entries.
         * @param nativeAds Array of native ad entries.
         */
        public AdPlacements(BannerAdEntry[] banners, InterstitialAdEntry[] interstitials, NativeAdEntry[] nativeAds) {
            if (banners == null) {
                throw new IllegalArgumentException("banners cannot be null");
            }
            if (interstitials == null) {
                throw new IllegalArgumentException("interstitials cannot be null");
            }
            if (nativeAds == null) {
                throw new IllegalArgumentException("nativeAds cannot be null");
            }

            // Arrays.asList wraps the array without copying. The unmodifiable view makes add,
            // remove and set throw UnsupportedOperationException, yet changes the caller makes to
            // the original array still show. An empty array gives an empty list.
            this.banners = Collections.unmodifiableList(Arrays.asList(banners));
            this.interstitials = Collections.unmodifiableList(Arrays.asList(interstitials));
            this.nativeAds = Collections.unmodifiableList(Arrays.asList(nativeAds));
        }

        /**
         * Gets the list of banner ad entries.
         * @return List of banner ad entries.
         */
        public List<BannerAdEntry> getBanners() {
            // Callers get the read-only view built in the constructor, never a fresh copy.
            return banners;
        }

        /**
         * Gets the list of interstitial ad entries.
         * @return List of interstitial ad entries.
         */
        public List<InterstitialAdEntry> getInterstitials() {
            return interstitials;
        }

        /**
         * Gets the list of native ad entries.
         * @return List of native ad entries.
         */
        public List<NativeAdEntry> getNativeAds() {
            return nativeAds;
        }

        /**
         * Model class representing configuration of a single banner ad network placement.
         */
        public static class BannerAdEntry {

            /**
             * Ad network id.
             */
            private final String id;

            /**
             * Creates new instance.
             * @param id Ad network placement id.
             */
            public BannerAdEntry(String id) {
                // Only the id is required, and it must be non-empty.
                if (id == null || id.length() == 0) {
                    throw new IllegalArgumentException("id cannot be null or empty");
                }

                this.id = id;
            }

            /**
             * Gets the ad placement id.
             * @return Ad placement id.
             */
            public String getId() {
                return id;
            }
        }

        /**
         * Model class representing single interstitial ad network placement configuration.
         */
        public static class InterstitialAdEntry {

            /**
             * Ad network id.
             */
            private final String id;

            /**
             * Interstitial ad placement rate. Must be greater than zero.
             */
            private final int rate;

            /**
             * Interstitial cap.
             */
            private final int cap;

            /**
             * Interstitial label.
             */
            private final String label;

            /**
             * Set to true for an enabled interstitial.
             */
            private final boolean enabled;

            /**
             * Creates new instance.
             * @param id Ad network id.
             * @param rate Interstitial ad placement rate.
             * @param cap Interstitial cap.
             * @param label Interstitial label.
             * @param enabled Whether the interstitial is enabled.
             */
            public InterstitialAdEntry(String id, int rate, int cap, String label, boolean enabled) {
                if (id == null || id.length() == 0) {
                    throw new IllegalArgumentException("id cannot be null or empty");
                }
                // Rate must be at least 1. Cap and label are not checked: label may be null and
                // cap may be any int, including zero or negative.
                if (rate <= 0) {
                    throw new IllegalArgumentException("rate cannot be <= 0");
                }

                this.rate = rate;
                this.id = id;
                this.cap = cap;
                this.label = label;
                this.enabled = enabled;
            }

            /**
             * Gets the ad network placement id.
             * @return Ad network placement id.
             */
            public String getId() {
                return id;
            }

            /**
             * Gets the rate.
             * @return Rate of the interstitial placement.
             */
            public int getRate() {
                return rate;
            }

            /**
             * Gets the flag indicating whether interstitial is enabled.
             * @return Flag indicating whether the interstitial is enabled.
             */
            public boolean isEnabled() {
                return enabled;
            }
        }

        /**
         * Model class representing a single native ad network placement configuration.
         */
        public static class NativeAdEntry {

            /**
             * Native ad network placement id.
             */
            private final String id;

            /**
             * Flag indicating whether native ad preloading is enabled.
             */
            private final boolean preloadEnabled;

            /**
             * Flag indicating whether ad caching is enabled for the ad network.
             */
            private final boolean cachingEnabled;

            /**
             * Flag indicating whether auto refresh is enabled for the ad network.
             */
            private final boolean autoRefresh;

            /**
             * Creates new instance with all flags enabled.
             * @param id Ad network id.
             */
            public NativeAdEntry(String id) {
                // Shortcut for an entry with preloading, caching and auto refresh all on.
                this(id, true, true, true);
            }

            /**
             * Creates new instance.
             * @param id Ad network id.
             * @param preloadEnabled Whether preloading is enabled.
             * @param cachingEnabled Whether ad caching is enabled.
             * @param autoRefresh Whether auto refresh is enabled.
             */
            public NativeAdEntry(String id, boolean preloadEnabled, boolean cachingEnabled, boolean autoRefresh) {
                // Only the id is validated. The three flags are free.
                if (id == null || id.length() == 0) {
                    throw new IllegalArgumentException("id cannot be null or empty");
                }

                this.id = id;
                this.preloadEnabled = preloadEnabled;
                this.cachingEnabled = cachingEnabled;
                this.autoRefresh = autoRefresh;
            }

            /**
             * Gets the ad network id.
             * @return Ad network id.
             */
            public String getId() {
                return id;
            }
        }
    }
}
