/*
 * Static lookup tables keyed by placement name: ad unit ids, layout view ids from R.id, and
 * placement ids for the native ad loader. AdsControllerImpl maps a configured placement name
 * through these getters before calling an ad manager, so a name must appear in the table its call
 * path reads.
 */
package com.evdenor.effects.ads;

import com.effects.editro.R;

import java.util.HashMap;
import java.util.Map;

public class AdIds {
    private static final Map<String, String> adUnitIds = new HashMap<String, String>() {{
        // Banner
        put("banner_main_bottom", "YOUR_BANNER_AD_UNIT_ID");
        put("banner_main_iab", "YOUR_BANNER_AD_UNIT_ID");
        put("banner_setup_bottom", "YOUR_BANNER_AD_UNIT_ID");
        put("banner_setup_iab", "YOUR_BANNER_AD_UNIT_ID");
        put("banner_view", "YOUR_BANNER_AD_UNIT_ID");

        // Interstitial
        put("interstitial_view_share", "YOUR_INTERSTITIAL_AD_UNIT_ID");
        put("interstitial_view_load", "YOUR_INTERSTITIAL_AD_UNIT_ID");
    }};

    /**
     * Only the five banner names have a view id; the two interstitial names are absent from this
     * table.
     */
    private static final Map<String, Integer> viewIds = new HashMap<String, Integer>() {{
        // Banner
        put("banner_main_bottom", R.id.activity_jellify_banner_bottom_ad);
        put("banner_main_iab", R.id.activity_jellify_banner_iab_ad);
        put("banner_setup_bottom", R.id.activity_setup_banner_bottom_ad);
        put("banner_setup_iab", R.id.activity_setup_banner_iab_ad);
        put("banner_view", R.id.activity_photo_view_banner_ad);
    }};

    private static final Map<String, String> fanPlacementIds = new HashMap<String, String>() {{
        put("fan_main", "YOUR_FAN_PLACEMENT_ID_1");
        put("fan_main_nb", "YOUR_FAN_PLACEMENT_ID_2");
        put("fan_setup", "YOUR_FAN_PLACEMENT_ID_1");
        put("fan_setup_nb", "YOUR_FAN_PLACEMENT_ID_2");
    }};

    private static final Map<String, Object> emptyExtras = new HashMap<String, Object>() {};

    public static String getAdUnitId(String id) {
        return adUnitIds.get(id);
    }

    /**
     * The Integer map value is unboxed to int, so a name missing from viewIds, including either
     * interstitial name, throws NullPointerException instead of returning a default.
     */
    public static int getViewId(String id) {
        return viewIds.get(id);
    }

    /**
     * Returns null for a name not in the table. Two names can map to the same placement id, as
     * each main and setup pair does here.
     */
    public static String getFanPlacementId(String id) {
        return fanPlacementIds.get(id);
    }
}
