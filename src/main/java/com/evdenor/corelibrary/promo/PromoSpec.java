package com.evdenor.corelibrary.promo;

import com.evdenor.corelibrary.adconfig.AdConfiguration;
import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Specification of a promoted application.
 */
public class PromoSpec {
    /**
     * Interface which must be implemented by all objects representing configuration conditions
     * for a promo.
     */
    public interface ConfigurationCondition {
        /**
         * Determines whether the promo is to be enabled based on the current application
         * configuration.
         * @param configurationEntry Application configuration entry to use to resolve the condition.
         * @return True if the promo is to be enabled for provided configuration entry, false otherwise.
         */
        boolean matches(AdConfiguration configurationEntry);
    }

    // Promo ID which is unique for each promo.
    public final String id;

    // Assets inside assets config used to display the promo.
    public final String gifAssetId;
    public final String imageAssetId;

    // Links and package name of the application being promoted.
    public final String packageName;
    public final String marketLink;
    public final String webLink;

    // Shared settings key under which the last shown version of the promo is stored.
    public final String versionSharedSettingsId;

    // The promo version, compared with the last shown version to detect updated promos.
    public final int version;

    // Specification of the dialog which displays the provided promo.
    public final PromoDialogSpec dialogSpec;

    // Configuration condition which determines whether the app can be visible in combination
    // with the active configuration.
    private final ConfigurationCondition configurationResolver;

    public PromoSpec(String id, String gifAssetId, String imageAssetId, String packageName,
                     String marketLink, String webLink, String versionSharedSettingsId,
                     int version, PromoDialogSpec dialogSpec, ConfigurationCondition configurationResolver) {
        // All string fields must be non-empty, while version may be any int.
        Preconditions.checkNotEmpty(id, "id");
        Preconditions.checkNotEmpty(gifAssetId, "gifAssetId");
        Preconditions.checkNotEmpty(imageAssetId, "imageAssetId");
        Preconditions.checkNotEmpty(packageName, "packageName");
        Preconditions.checkNotEmpty(marketLink, "marketLink");
        Preconditions.checkNotEmpty(webLink, "webLink");
        Preconditions.checkNotEmpty(versionSharedSettingsId, "versionSharedSettingsId");
        Preconditions.checkNotNull(dialogSpec, "dialogSpec");
        Preconditions.checkNotNull(configurationResolver, "configurationResolver");

        this.id = id;
        this.gifAssetId = gifAssetId;
        this.imageAssetId = imageAssetId;
        this.packageName = packageName;
        this.marketLink = marketLink;
        this.webLink = webLink;
        this.versionSharedSettingsId = versionSharedSettingsId;
        // Version 0 equals the default PromoManager reads for a missing key, so an unshown
        // version-0 promo never counts as updated.
        this.version = version;
        this.dialogSpec = dialogSpec;
        this.configurationResolver = configurationResolver;
    }

    /**
     * Determines whether the promo matches the given configuration entry.
     * @param configurationEntry Configuration entry to test. Must not be null.
     * @return True if the promo matches, false otherwise.
     */
    public boolean matchesConfiguration(AdConfiguration configurationEntry) {
        // A null entry throws, so selection without a filter fails if the configuration provider
        // returns null.
        Preconditions.checkNotNull(configurationEntry, "configurationEntry");

        // The condition is evaluated on every call, and nothing is cached.
        return this.configurationResolver.matches(configurationEntry);
    }
}
