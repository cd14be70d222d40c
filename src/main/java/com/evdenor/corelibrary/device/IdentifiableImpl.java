/*
 * Returns a lower-case country code for the device. It tries the telephony service's network
 * country, then its SIM country, then the country of the current resource configuration's locale.
 */
package com.evdenor.corelibrary.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Identifies the device by its lower-case country code: the network's, else the SIM's, else the
 * one of the locale.
 */
public class IdentifiableImpl implements Identifiable {
    private final Context context;

    public IdentifiableImpl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null.");
        }
        this.context = context;
    }

    @Override
    public String getIdentifier() {
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getNetworkCountryIso();
        // The SIM is asked only when a telephony service exists. Without one, country is still
        // null, which isEmpty treats as empty, so the locale step runs.
        if (TextUtils.isEmpty(country) && telephony != null) {
            country = telephony.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            country = context.getResources().getConfiguration().locale.getCountry();
        }
        // Locale.US keeps the lower-casing the same whatever the device's own locale is.
        return country.toLowerCase(Locale.US);
    }
}
