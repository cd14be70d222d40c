package com.evdenor.effects.activity.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.evdenor.corelibrary.j.EventCounterFactory;
import com.evdenor.corelibrary.data.BitmapSelector;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.data.ExifHelper;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.i.MotionFilterFactory;
import com.evdenor.corelibrary.gif.GifEncoder;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.activity.photoview.encoder.FrameEncoder;
import com.evdenor.effects.activity.photoview.encoder.MediaVideoExportController;
import com.evdenor.effects.activity.photoview.encoder.MuxerFrameEncoder;
import com.evdenor.effects.activity.photoview.encoder.NullVideoEncoder;
import com.evdenor.effects.activity.photoview.encoder.VideoEncoder;
import com.evdenor.effects.activity.photoview.dialog.gif.GifExportContract;
import com.evdenor.effects.activity.photoview.dialog.gif.GifExportController;
import com.evdenor.effects.activity.photoview.scene.PhotoViewSceneFactory;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.rating.RatingRequester;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.face.FaceLocator;
import com.evdenor.jellify.jelly.JellyIdSupplier;
import com.evdenor.jellify.jelly.pattern.SelectablePattern;
import com.evdenor.jellify.photo.PhotoDescriptionSerializer;
import com.evdenor.jellify.photo.PhotoManager;

/**
 * Provides the dependencies used to build the photo view presenter.
 */
public class PhotoViewComponentFactory {
    /**
     * Creates a new GifExportController.
     * @param fileLogger The Logger.
     * @param gifEncoder The GifEncoder.
     * @param deviceInfo The DeviceInfo instance.
     * @param dialogFactory The SelectionChangeListener instance.
     * @param photoManager The PhotoManager.
     * @param fileManager The FileManager.
     * @param resourceProvider The ResourceProvider.
     * @param productsManager The ProductsManager.
     * @param tracker The Tracker.
     * @return A new GifExportController.
     */
    public GifExportContract createController(
            final Logger fileLogger,
            final GifEncoder gifEncoder,
            final DeviceInfo deviceInfo,
            final SelectionChangeListener dialogFactory,
            final PhotoManager photoManager,
            final FileManager fileManager,
            final ResourceProvider resourceProvider,
            final ProductsManager productsManager,
            final Tracker tracker) {
        // The controller is built on every call and nothing is cached, so each injection that
        // reaches this method gets its own instance.
        return new GifExportController(fileLogger, gifEncoder, deviceInfo, dialogFactory, photoManager, fileManager, resourceProvider, productsManager, tracker);
    }

    /**
     * Creates a new {@link FrameEncoder} based on the current SDK and device.
     * @param deviceInfo Interface to obtain information about the current device.
     * @param bitmapSelector Bitmap selector to use when creating the encoder.
     * @param fileManager Manager used to access files.
     * @return New {@link FrameEncoder} based on the current SDK and device.
     */
    public FrameEncoder createEffectForDevice(final DeviceInfo deviceInfo, final BitmapSelector bitmapSelector, final FileManager fileManager) {
        //Only supported on SDK version 22 and above on suitable devices.
        if (isSdkSupported(deviceInfo)) {
            // A device qualifies only if it is on SDK 22 or later and reports a large memory
            // class. createPresenter applies the same check, so a real frame encoder here lines up
            // with a MediaVideoExportController there.
            return createApi21Effect(bitmapSelector, fileManager);
        } else {
            return new com.evdenor.effects.activity.photoview.encoder.NullFrameEncoder();
        }
    }

    /**
     * Creates a new VideoEncoder based on the current SDK and device.
     * @param logger The Logger.
     * @param frameEncoder The FrameEncoder.
     * @param deviceInfo The DeviceInfo instance.
     * @param selectionListener The SelectionChangeListener instance.
     * @param photoManager The PhotoManager.
     * @param fileManager The FileManager.
     * @param resourceProvider The ResourceProvider.
     * @param productsManager The ProductsManager.
     * @param tracker The Tracker.
     * @return A new VideoEncoder.
     */
    public VideoEncoder createPresenter(
            final Logger logger,
            final FrameEncoder frameEncoder,
            final DeviceInfo deviceInfo,
            final SelectionChangeListener selectionListener,
            final PhotoManager photoManager,
            final FileManager fileManager,
            final ResourceProvider resourceProvider,
            final ProductsManager productsManager,
            final Tracker tracker) {
        // This must stay the same condition as in createEffectForDevice. If the two diverged, a
        // MediaVideoExportController could be handed the NullFrameEncoder produced there.
        if (isSdkSupported(deviceInfo)) {
            return new MediaVideoExportController(logger, frameEncoder, deviceInfo, selectionListener, photoManager, fileManager, resourceProvider, productsManager, tracker);
        } else {
            // Returned when the device fails the check, in which case frameEncoder and every other
            // argument go unused.
            return new NullVideoEncoder();
        }
    }

    /**
     * Creates and returns a new PhotoViewPresenterFactory instance.
     *
     * @return A new PhotoViewPresenterFactory instance.
     */
    public PhotoViewPresenterFactory createComponentProvider(
            final AdsController adsProvider,
            final Logger fileLogger,
            final PhotoViewSceneFactory PhotoViewSceneFactory,
            final DeviceInfo deviceInfo,
            final MotionFilterFactory motionFilterFactory,
            final EventCounterFactory eventCounterFactory,
            final SelectionChangeListener selectionListener,
            final PhotoManager photoManager,
            final PhotoDescriptionSerializer descriptionSerializer,
            final DialogFactory dialogFactory,
            final ResourceProvider resourceProvider,
            final PreferenceStore preferenceStore,
            final SelectablePattern selectablePattern,
            final GifExportContract gifExportController,
            final VideoEncoder videoEncoder,
            final ExifHelper exifHelper,
            final JellyIdSupplier jellyIdSupplier,
            final RatingRequester ratingRequester,
            final FaceLocator faceLocator,
            final PromoProvider promoProvider,
            final ProductsManager productsManager,
            final Tracker tracker,
            final DialogFactory dialogFactoryAlt) {
        // The dependencies are captured once, when this factory is provided. Every create() call
        // shares them, and only the per-call arguments differ between presenters.
        return new PhotoViewPresenterFactory() {
            /**
             * Returns a PhotoViewPresenter instance for the given arguments.
             *
             * @throws IllegalArgumentException if activity is null.
             * @return A PhotoViewPresenter instance for the given arguments.
             */
            @Override
            public PhotoViewPresenter create(final PhotoViewContract activity,
                                             final int numberOfApplications,
                                             final boolean isScreenRotation,
                                             final boolean newFromSetup,
                                             final Bundle instanceState) {
                // Only activity is validated here. instanceState and the other per-call values are
                // passed through unchanged, so a null Bundle reaches the presenter as it is.
                if (activity == null) {
                    throw new IllegalArgumentException("activity cannot be null");
                } else {
                    // A new presenter is built per call. The argument order must match the
                    // PhotoViewPresenter2 constructor, with the per-call values placed after the
                    // shared dependencies.
                    return new PhotoViewPresenter2(
                            activity,
                            fileLogger,
                            adsProvider,
                            PhotoViewSceneFactory,
                            deviceInfo,
                            motionFilterFactory,
                            eventCounterFactory,
                            selectionListener,
                            photoManager,
                            descriptionSerializer,
                            dialogFactory,
                            resourceProvider,
                            preferenceStore,
                            selectablePattern,
                            gifExportController,
                            videoEncoder,
                            exifHelper,
                            jellyIdSupplier,
                            ratingRequester,
                            faceLocator,
                            promoProvider,
                            productsManager,
                            tracker,
                            instanceState,
                            numberOfApplications,
                            isScreenRotation,
                            newFromSetup);
                }
            }
        };
    }

    /**
     * Creates a new MuxerFrameEncoder.
     * @param bitmapSelector Bitmap selector to use when creating the encoder.
     * @param fileManager Manager used to access files.
     * @return A new MuxerFrameEncoder.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private FrameEncoder createApi21Effect(final BitmapSelector bitmapSelector, final FileManager fileManager) {
        // MuxerFrameEncoder takes the file manager first, the reverse of this method's parameter
        // order. @TargetApi only silences lint, so callers must go through isSdkSupported first.
        return new MuxerFrameEncoder(fileManager, bitmapSelector);
    }

    /*
     * Returns whether the current SDK and device are supported.
     * @param deviceInfo The DeviceInfo instance.
     * @return Whether the current SDK and device are supported.
     */
    private boolean isSdkSupported(final DeviceInfo deviceInfo) {
        //Requires SDK version 22 or higher.
        return Build.VERSION.SDK_INT >= 22 && deviceInfo.isLargeMemoryClass();
    }
}
