/*
 * Extends AdConfiguration with a promo count, a promo flag and a set of product-center ids. The
 * ids arrive as one comma-separated string and are split once in the constructor, so after that
 * hasAffProdCenter is a plain set lookup.
 */
package com.evdenor.effects.config;

import android.text.TextUtils;

import com.evdenor.corelibrary.adconfig.AdConfiguration;

import java.util.AbstractSet;
import java.util.HashSet;

public class EffectConfig extends AdConfiguration {
    private final int photoWindowPromo;
    private final boolean showInnerPromo;
    private final AbstractSet<String> affProdCenters;

    public EffectConfig(String countryCode,
                        AdPlacements placements,
                        RemoteAssetEntry[] assets,
                        int photoWindowPromo,
                        boolean showInnerPromo,
                        String affProdCentersString) {
        super(countryCode, placements, assets);
        this.photoWindowPromo = photoWindowPromo;
        this.showInnerPromo = showInnerPromo;
        this.affProdCenters = parseProductSet(affProdCentersString);
    }

    // Splits a comma separated list into a set of ids.
    private AbstractSet<String> parseProductSet(String rawMarketIds) {
        AbstractSet<String> marketIds = new HashSet<>();
        if (!TextUtils.isEmpty(rawMarketIds)) {
            // Commas with surrounding spaces split the string, so "a, b ,a" gives a, b, a and then
            // the set {a, b}; spaces at the very start or end of the whole string are kept.
            String[] rawIds = rawMarketIds.split("\\s*,\\s*");
            for (String rawId : rawIds) {
                if (!marketIds.contains(rawId)) {
                    marketIds.add(rawId);
                }
            }
        }

        return marketIds;
    }

    public boolean hasAffProdCenter(String productCenterId) {
        // Null or empty ids always answer false, even if the set holds an empty entry.
        if (TextUtils.isEmpty(productCenterId)) {
            return false;
        }

        return affProdCenters.contains(productCenterId);
    }

    public int getPhotoWindowPromo() {
        return photoWindowPromo;
    }

    public boolean isShowInnerPromo() {
        return showInnerPromo;
    }
}
