package com.evdenor.corelibrary.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.evdenor.corelibrary.R;
import com.evdenor.corelibrary.adconfig.AdConfiguration;
import com.evdenor.corelibrary.adconfig.ConfigurationProvider;
import com.evdenor.corelibrary.analytics.AnalyticsTracker;
import com.evdenor.corelibrary.common.ParallelAsyncTask;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.ui.DialogHandle;
import com.evdenor.corelibrary.ui.ManagedDialog;
import com.evdenor.corelibrary.utils.Preconditions;

import java.io.File;

/**
 * Class which manages interactions with preset promoted applications.
 */
public class PromoManager implements PromoProvider {
    // Specifications of all promoted applications.
    private final PromoSpec[] promoSpecs;

    // System providers.
    private final ConfigurationProvider<? extends AdConfiguration> configurationProvider;
    private final DeviceInfo deviceInfoProvider;
    private final FileManager fileManager;
    private final PreferenceStore sharedPreferencesProvider;
    private final AnalyticsTracker analyticsTracker;
    private final ResourceProvider applicationDataProvider;

    public PromoManager(PromoSpec[] promoSpecs, DeviceInfo deviceInfoProvider,
                        ConfigurationProvider<? extends AdConfiguration> configurationProvider,
                        AnalyticsTracker analyticsTracker, FileManager fileManager,
                        PreferenceStore sharedPreferencesProvider,
                        ResourceProvider applicationDataProvider) {
        // Check arguments.
        Preconditions.checkNotNull(deviceInfoProvider, "deviceInfoProvider");
        Preconditions.checkNotNull(configurationProvider, "configurationProvider");
        Preconditions.checkNotNull(analyticsTracker, "analyticsTracker");
        Preconditions.checkNotNull(fileManager, "fileManager");
        Preconditions.checkNotNull(sharedPreferencesProvider, "sharedPreferencesProvider");
        Preconditions.checkNotNull(applicationDataProvider, "applicationDataProvider");
        Preconditions.checkNotNull(promoSpecs, "promoSpecs");

        // An empty array is rejected here, so selection always has at least one candidate.
        if (promoSpecs.length < 1) {
            throw new IllegalArgumentException("At least one promo has to be specified.");
        }

        // The array is copied so later changes to the caller's array do not change selection
        // order. The PromoSpec objects themselves are shared.
        this.promoSpecs = new PromoSpec[promoSpecs.length];
        System.arraycopy(promoSpecs, 0, this.promoSpecs, 0, this.promoSpecs.length);

        this.deviceInfoProvider = deviceInfoProvider;
        this.configurationProvider = configurationProvider;
        this.analyticsTracker = analyticsTracker;
        this.fileManager = fileManager;
        this.sharedPreferencesProvider = sharedPreferencesProvider;
        this.applicationDataProvider = applicationDataProvider;
    }

    /**
     * Finds promo with the given ID.
     * @param id ID of the promo to find.
     * @return Promo spec if id is found, null otherwise.
     */
    private PromoSpec findPromoById(String id) {
        // Linear scan; with duplicate ids the first spec in array order wins.
        for (PromoSpec promoSpec : promoSpecs) {
            if (promoSpec.id.equals(id)) {
                return promoSpec;
            }
        }

        return null;
    }

    /**
     * Sends information about promo visit to an analytics manager.
     * @param dialogView Promo dialog view which was used to display the promo. Must not be null.
     * @param spec Specification of the promo. Must not be null.
     * @param gifReady True if GIF assets were already loaded. False if not.
     */
    private void trackVisit(PromoDialogView dialogView, PromoSpec spec, boolean gifReady) {
        // Send analytics event about active promo.
        String value;
        // Example: id "abc" in STATE_GIF gives "abc_visit_gif_ready3" when the GIF was preloaded,
        // otherwise "abc_visit_3". The ready form has no separator before the state digit.
        if (gifReady) {
            value = spec.id + "_visit_gif_ready" + dialogView.getState();
        } else {
            value = spec.id + "_visit_" + dialogView.getState();
        }
        analyticsTracker.trackEvent("promo", spec.id, value);
    }

    /**
     * Decides whether given promo can be eligible for display, based on promo filter and
     * configuration entry.
     * @param promoFilter Promo filter used to further restrict eligible promo specs. Can be null.
     * @param promoSpec Promo spec to check. Must not be null.
     * @param configurationEntry Most up-to-date configuration entry. Must not be null.
     * @return True if provided promo is eligible. False if not.
     */
    private boolean isPromoEligible(PromoFilter promoFilter, PromoSpec promoSpec,
                                    AdConfiguration configurationEntry) {
        // A non-null filter decides on its own, and the spec's own condition is not consulted.
        if (promoFilter != null) {
            return promoFilter.accepts(promoSpec, configurationEntry);
        } else {
            // Check if the promo is accepted by internal logic.
            return promoSpec.matchesConfiguration(configurationEntry);
        }
    }

    private boolean hasVersionChanged(PromoSpec promoSpec) {
        // A missing key reads as 0, so a spec with version 0 counts as unchanged even if it was
        // never shown. Example: stored 2 and spec 3 count as changed.
        int lastVersion = sharedPreferencesProvider.getInt(
                promoSpec.versionSharedSettingsId, 0);

        return lastVersion != promoSpec.version;
    }

    @Override
    public PromoSpec selectPromo(PromoFilter promoFilter) {
        // The configuration is read once per call. Array order sets priority, and the first
        // eligible spec wins.
        AdConfiguration configurationEntry = configurationProvider.getConfiguration();

        for (PromoSpec promoSpec : promoSpecs) {
            // Select first promo that matches configuration conditions, and if user doesn't
            // have the application installed.
            if (isPromoEligible(promoFilter, promoSpec, configurationEntry)
                    && !deviceInfoProvider.isPackageInstalled(promoSpec.packageName)) {
                return promoSpec;
            }
        }

        return null;
    }

    @Override
    public DialogHandle showPromo(Context activityContext, PromoFilter promoFilter) {
        PromoSpec selectedSpec = selectPromo(promoFilter);
        if (selectedSpec == null) {
            return null;
        }

        // Build the dialog.
        return showPromoById(selectedSpec.id, activityContext, null);
    }

    @Override
    public PromoSpec selectUpdatedPromo(PromoFilter promoFilter) {
        AdConfiguration configurationEntry = configurationProvider.getConfiguration();

        for (PromoSpec promoSpec : promoSpecs) {
            // Select first promo that matches configuration conditions, if user doesn't
            // have the application installed and if its version differs from the stored one.
            if (isPromoEligible(promoFilter, promoSpec, configurationEntry)
                    && !deviceInfoProvider.isPackageInstalled(promoSpec.packageName)
                    && hasVersionChanged(promoSpec)) {
                return promoSpec;
            }
        }

        return null;
    }

    @Override
    public DialogHandle showPromoById(String id, final Context activityContext,
                                      byte[] preloadedGifBytes) {
        Preconditions.checkNotNull(activityContext, "activityContext");
        // An unknown id throws, unlike showPromo, which returns null when nothing is eligible.
        Preconditions.checkNotEmpty(id, "id");

        final PromoSpec spec = findPromoById(id);
        if (spec == null) {
            throw new IllegalArgumentException("Promo id '" + id + "' is not available.");
        }

        // Build the dialog.
        final PromoDialogView dialogView = new PromoDialogView(activityContext, spec.dialogSpec,
                deviceInfoProvider, applicationDataProvider);
        // An empty array is treated the same as null, so assets are loaded asynchronously.
        final boolean gifReady = preloadedGifBytes != null && preloadedGifBytes.length != 0;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button does anything here.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    trackVisit(dialogView, spec, gifReady);

                    // Open the market link of the promoted application.
                    try {
                        // The market link is tried first and the web link second. If neither can
                        // be handled, the click ends silently.
                        activityContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(spec.marketLink)));
                    } catch (ActivityNotFoundException notFoundException) {
                        try {
                            // If no activity can handle the market link, open the web link.
                            activityContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(spec.webLink)));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(activityContext).setCancelable(true)
                .setTitle(spec.dialogSpec.titleId)
                .setPositiveButton(spec.dialogSpec.positiveButtonTextId, listener)
                .setNegativeButton(spec.dialogSpec.negativeButtonTextId, listener)
                .setCancelable(true).create();

        // Apply consistent padding from dialog resources.
        int horizontalPadding = (int) activityContext.getResources().getDimension(
                R.dimen.dialog_horizontal_padding);
        int verticalPadding = (int) activityContext.getResources().getDimension(
                R.dimen.dialog_vertical_padding);
        // The view is attached before show so the loading spinner appears with the dialog.
        dialog.setView(dialogView,
                horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        dialog.show();

        // If GIF was not preloaded, load the assets which are used to display the content.
        if (!gifReady) {
            // Asynchronously load the assets.
            new GifLoadTask(activityContext, analyticsTracker, configurationProvider, fileManager,
                    spec, dialogView).executeParallel(new Void[0]);
        } else {
            analyticsTracker.trackEvent("promo", spec.id,
                    spec.id + "_remote_gif_ready");

            // Show the loaded data.
            dialogView.showGif(preloadedGifBytes);
        }

        // Record that user was impressed.
        new ImpressionTask(sharedPreferencesProvider, spec).executeParallel(new Void[0]);

        return new PromoDialogHolder(dialog, dialogView);
    }

    /**
     * A dialog which manages a view containing the promo display.
     */
    private static class PromoDialogHolder extends ManagedDialog {
        // Dialog view displaying the content.
        private final PromoDialogView promoView;

        public PromoDialogHolder(AlertDialog alertDialog, PromoDialogView promoView) {
            // The view, which implements DismissCallback, is handed to ManagedDialog along with
            // the dialog.
            super(alertDialog, promoView);

            this.promoView = promoView;
        }
    }

    /**
     * An async task which stores the version of the shown promo.
     */
    private static class ImpressionTask extends ParallelAsyncTask {
        private final PreferenceStore sharedPreferencesProvider;
        private final PromoSpec spec;

        private ImpressionTask(PreferenceStore sharedPreferencesProvider, PromoSpec spec) {
            this.sharedPreferencesProvider = sharedPreferencesProvider;
            this.spec = spec;
        }

        protected Void recordImpression(Void... sink) {
            // Written on a background thread, concurrently with any GifLoadTask for the same
            // dialog.
            sharedPreferencesProvider.putInt(spec.versionSharedSettingsId, spec.version);

            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return recordImpression((Void[]) params);
        }
    }

    /**
     * An async task which loads assets for the provided promo ID and updates the dialog
     * view using the loaded assets.
     */
    private static class GifLoadTask extends ParallelAsyncTask {
        // Loaded promo assets.
        private byte[] gifBytes;
        private Bitmap imageBitmap;
        /**
         * Guards the asset fields, which are written in doInBackground and read in onPostExecute
         * on the UI thread.
         */
        private final Object lock = new Object();

        // System manager providers.
        private final AnalyticsTracker analyticsTracker;
        private final ConfigurationProvider<? extends AdConfiguration> configurationProvider;
        private final FileManager fileManager;
        private final Context activityContext;

        // View to be updated.
        private final PromoDialogView dialogView;

        // Promo which is being loaded.
        private final PromoSpec spec;

        private GifLoadTask(Context activityContext,
                            AnalyticsTracker analyticsTracker,
                            ConfigurationProvider<? extends AdConfiguration> configurationProvider,
                            FileManager fileManager, PromoSpec spec, PromoDialogView dialogView) {
            this.activityContext = activityContext;
            this.analyticsTracker = analyticsTracker;
            this.configurationProvider = configurationProvider;
            this.fileManager = fileManager;
            this.dialogView = dialogView;
            this.spec = spec;
        }

        /**
         * Attempts to load an image for the given promo image ID.
         * @return Bitmap if such image was downloaded, null otherwise.
         */
        private Bitmap loadImageFile() {
            File imageFile = configurationProvider.getCachedFile(spec.imageAssetId);
            // Null when the asset is not cached. decodeFile also yields null for an undecodable
            // file, which falls through to the bundled image.
            if (imageFile != null) {
                return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            } else {
                return null;
            }
        }

        /**
         * Attempts to load the bytes of a GIF to display for the given promo ID.
         * @return Bytes of the file, or null if such file was not found.
         */
        private byte[] loadGifBytes() {
            File gifFile = configurationProvider.getCachedFile(spec.gifAssetId);
            if (gifFile != null) {
                return fileManager.readBytes(gifFile.getParentFile(), gifFile.getName());
            } else {
                return null;
            }
        }

        protected Void loadAssets(Void... voids) {
            byte[] loadedBytes = loadGifBytes();
            // A non-empty GIF is preferred, and the image file is decoded only when it is absent,
            // so at most one asset field is set.
            if (loadedBytes != null && loadedBytes.length > 0) {
                // If GIF was downloaded, prioritise it.
                synchronized (lock) {
                    gifBytes = loadedBytes;
                }
            } else {
                // If GIF was not downloaded, load remote image.
                Bitmap loadedBitmap = loadImageFile();
                if (loadedBitmap != null) {
                    synchronized (lock) {
                        imageBitmap = loadedBitmap;
                    }
                }
            }

            return null;
        }

        protected void showLoadedPromo(Void aVoid) {
            // Invoked on UI thread
            synchronized (lock) {
                // Priority is remote GIF, then remote image, then bundled image. Each path logs
                // its own analytics event before showing.
                if (gifBytes != null) {
                    // If remote GIF was downloaded, use it
                    analyticsTracker.trackEvent("promo",
                            spec.id, spec.id + "_remote_gif");
                    dialogView.showGif(gifBytes);
                } else if (imageBitmap != null) {
                    // If no GIF was downloaded, but there was a custom image,
                    // use it instead.
                    analyticsTracker.trackEvent("promo",
                            spec.id, spec.id + "_remote_image");
                    dialogView.showBitmap(imageBitmap);
                } else {
                    // If no custom image is available either, use default asset.
                    analyticsTracker.trackEvent("promo",
                            spec.id, spec.id + "_local_image");
                    dialogView.showLocalImage();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadAssets((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showLoadedPromo((Void) result);
        }
    }
}
