/*
 * Turns configuration JSON into EffectConfig by plugging three hooks into
 * RemoteConfigurationProviderBase: parseEntry for a fetched JSON object, loadDefaultEntry for a
 * fallback, and loadCachedConfiguration to expose the base class's current configuration. Parsing
 * combines the inherited country, ad and asset parsers with three effect-specific fields. The
 * fallback is an empty configuration with no ads or assets.
 */
package com.evdenor.effects.config;

import android.content.Context;

import com.evdenor.corelibrary.adconfig.AdConfiguration.AdPlacements;
import com.evdenor.corelibrary.adconfig.AdConfiguration.RemoteAssetEntry;
import com.evdenor.corelibrary.adconfig.ConfigurationSource;
import com.evdenor.corelibrary.adconfig.RemoteConfigurationProviderBase;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.effects.analytics.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultConfigLoader extends RemoteConfigurationProviderBase<EffectConfig> implements ConfigLoader {
    public DefaultConfigLoader(PreferenceStore preferences,
                               Context context,
                               Identifiable helper,
                               ConfigurationSource remoteConfig,
                               NetworkStatus dimensions,
                               Tracker tracker,
                               Logger logger,
                               FileManager diskCache) {
        super(preferences, context, helper, remoteConfig, dimensions, tracker, logger, diskCache);
    }

    /**
     * Any JSONException from the parsers propagates to whoever called this hook.
     */
    @Override
    protected EffectConfig parseEntry(JSONObject configObject) throws JSONException {
        return parseEffectConfig(configObject);
    }

    /**
     * The fallback is built fresh on each call, so callers never share one instance of it.
     */
    @Override
    protected EffectConfig loadDefaultEntry() {
        return onFetchFinished();
    }

    @Override
    public EffectConfig loadCachedConfiguration() {
        return super.getConfiguration();
    }

    /**
     * Missing fields fall back: photoWindowPromo to 0, showInnerPromo to false, and afProdCntrs to
     * null, which EffectConfig turns into an empty set. For example, {"photoWindowPromo": 2}
     * yields promo 2, flag false and no product centers, provided the inherited parsers accept the
     * object.
     */
    protected EffectConfig parseEffectConfig(JSONObject src) throws JSONException {
        String countryCode = parseCountryCode(src);
        AdPlacements adPlacements = parseAdConfig(src);
        RemoteAssetEntry[] assetEntries = parseAssets(src);
        int photoWindowPromo = src.optInt("photoWindowPromo", 0);
        boolean showInnerPromo = src.optBoolean("showInnerPromoPW");
        // isNull is true both for an absent key and for an explicit JSON null, so getString is
        // only reached when a value exists.
        String affProdCenters = !src.isNull("afProdCntrs") ? src.getString("afProdCntrs") : null;
        return new EffectConfig(
                countryCode,
                adPlacements,
                assetEntries,
                photoWindowPromo,
                showInnerPromo,
                affProdCenters);
    }

    // Builds an empty configuration with no ads and no assets.
    protected EffectConfig onFetchFinished() {
        AdPlacements.BannerAdEntry[] bannerAdEntries = new AdPlacements.BannerAdEntry[0];
        AdPlacements.InterstitialAdEntry[] interstitialAdEntries = new AdPlacements.InterstitialAdEntry[0];
        AdPlacements.NativeAdEntry[] nativeAdEntries = new AdPlacements.NativeAdEntry[0];
        AdPlacements adPlacements = new AdPlacements(bannerAdEntries, interstitialAdEntries, nativeAdEntries);
        RemoteAssetEntry[] assetEntries = new RemoteAssetEntry[0];

        return new EffectConfig(null, adPlacements, assetEntries, 0, false, null);
    }
}
