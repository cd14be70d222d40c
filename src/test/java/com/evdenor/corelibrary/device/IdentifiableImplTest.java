/*
 * Checks that IdentifiableImpl reports a lower-case country code, taken from the network first,
 * then the SIM, then the locale.
 */
package com.evdenor.corelibrary.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "fr-rCA")
public class IdentifiableImplTest {

    @Test
    public void countryComesFromNetworkThenSimThenLocale() {
        final Context context = RuntimeEnvironment.getApplication();
        final IdentifiableImpl identifiable = new IdentifiableImpl(context);
        final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("");
        shadowOf(telephony).setSimCountryIso("");
        // Both telephony values are empty, so the region of the fr-rCA locale gives ca.
        assertEquals("ca", identifiable.getIdentifier());
        shadowOf(telephony).setSimCountryIso("DE");
        assertEquals("de", identifiable.getIdentifier());
        // The SIM still says DE, so the network value wins.
        shadowOf(telephony).setNetworkCountryIso("US");
        assertEquals("us", identifiable.getIdentifier());
    }
}
