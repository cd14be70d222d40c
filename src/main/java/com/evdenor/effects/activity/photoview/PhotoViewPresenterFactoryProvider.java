/*
 * Supplies a PhotoViewPresenterFactory by resolving twenty-two providers and passing their values,
 * with the module, to PhotoViewComponentFactory.createComponentProvider. That method returns an
 * anonymous factory that captures every dependency, so the objects resolved in one get() call are
 * shared by all presenters that factory later creates. Only the activity, numberOfApplications,
 * the two boolean flags and the saved Bundle differ from one presenter to the next. The factory's
 * create rejects a null activity with IllegalArgumentException and otherwise builds a
 * PhotoViewPresenter2. Construction stores providers only; every resolution happens in get().
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.j.EventCounterFactory;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.ExifHelper;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.i.MotionFilterFactory;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.activity.photoview.encoder.VideoEncoder;
import com.evdenor.effects.activity.photoview.dialog.gif.GifExportContract;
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

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PhotoViewPresenterFactoryProvider implements Factory<PhotoViewPresenterFactory> {
  private final PhotoViewComponentFactory module;

  private final Provider<AdsController> effectProvider;

  private final Provider<Logger> fileProvider;

  private final Provider<PhotoViewSceneFactory> styleProvider;

  private final Provider<DeviceInfo> deviceProvider;

  private final Provider<MotionFilterFactory> sizeProvider;

  private final Provider<EventCounterFactory> cropProvider;

  private final Provider<SelectionChangeListener> dialogProvider;

  private final Provider<PhotoManager> photoProvider;

  private final Provider<PhotoDescriptionSerializer> photoLoaderProvider;

  /**
   * uiProvider is the only provider read twice in get(): it fills both DialogFactory parameters of
   * createComponentProvider, dialogFactory and dialogFactoryAlt.
   */
  private final Provider<DialogFactory> uiProvider;

  private final Provider<ResourceProvider> dataProvider;

  private final Provider<PreferenceStore> optionsProvider;

  private final Provider<SelectablePattern> jellyProvider;

  /**
   * Supplies the GifExportContract that the returned factory captures and passes to each presenter
   * it builds.
   */
  private final Provider<GifExportContract> presenterProvider;

  /**
   * Supplies the VideoEncoder argument; because it is resolved once per get() and then captured,
   * every presenter from the same returned factory receives the same encoder instance.
   */
  private final Provider<VideoEncoder> controllerProvider;

  private final Provider<ExifHelper> listenerProvider;

  private final Provider<JellyIdSupplier> jellyBuilderProvider;

  private final Provider<RatingRequester> transitionProvider;

  private final Provider<FaceLocator> faceProvider;

  private final Provider<PromoProvider> timerProvider;

  private final Provider<ProductsManager> effectListProvider;

  private final Provider<Tracker> filterProvider;

  /**
   * Takes the module plus twenty-two providers and stores them in the order given; create mirrors
   * this parameter list, so adding or moving a dependency means changing both. Asserts apply only
   * when assertions are enabled.
   */
  public PhotoViewPresenterFactoryProvider(PhotoViewComponentFactory module,
      Provider<AdsController> effectProvider, Provider<Logger> fileProvider,
      Provider<PhotoViewSceneFactory> styleProvider, Provider<DeviceInfo> deviceProvider,
      Provider<MotionFilterFactory> sizeProvider, Provider<EventCounterFactory> cropProvider,
      Provider<SelectionChangeListener> dialogProvider, Provider<PhotoManager> photoProvider,
      Provider<PhotoDescriptionSerializer> photoLoaderProvider, Provider<DialogFactory> uiProvider,
      Provider<ResourceProvider> dataProvider, Provider<PreferenceStore> optionsProvider,
      Provider<SelectablePattern> jellyProvider, Provider<GifExportContract> presenterProvider,
      Provider<VideoEncoder> controllerProvider, Provider<ExifHelper> listenerProvider,
      Provider<JellyIdSupplier> jellyBuilderProvider, Provider<RatingRequester> transitionProvider,
      Provider<FaceLocator> faceProvider, Provider<PromoProvider> timerProvider,
      Provider<ProductsManager> effectListProvider, Provider<Tracker> filterProvider) {
    assert module != null;
    this.module = module;
    assert effectProvider != null;
    this.effectProvider = effectProvider;
    assert fileProvider != null;
    this.fileProvider = fileProvider;
    assert styleProvider != null;
    this.styleProvider = styleProvider;
    assert deviceProvider != null;
    this.deviceProvider = deviceProvider;
    assert sizeProvider != null;
    this.sizeProvider = sizeProvider;
    assert cropProvider != null;
    this.cropProvider = cropProvider;
    assert dialogProvider != null;
    this.dialogProvider = dialogProvider;
    assert photoProvider != null;
    this.photoProvider = photoProvider;
    assert photoLoaderProvider != null;
    this.photoLoaderProvider = photoLoaderProvider;
    assert uiProvider != null;
    this.uiProvider = uiProvider;
    assert dataProvider != null;
    this.dataProvider = dataProvider;
    assert optionsProvider != null;
    this.optionsProvider = optionsProvider;
    assert jellyProvider != null;
    this.jellyProvider = jellyProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
    assert listenerProvider != null;
    this.listenerProvider = listenerProvider;
    assert jellyBuilderProvider != null;
    this.jellyBuilderProvider = jellyBuilderProvider;
    assert transitionProvider != null;
    this.transitionProvider = transitionProvider;
    assert faceProvider != null;
    this.faceProvider = faceProvider;
    assert timerProvider != null;
    this.timerProvider = timerProvider;
    assert effectListProvider != null;
    this.effectListProvider = effectListProvider;
    assert filterProvider != null;
    this.filterProvider = filterProvider;
  }

  @Override
  public PhotoViewPresenterFactory get() {
    // Twenty-three arguments come from twenty-two providers because uiProvider.get() is called
    // twice, at the tenth and the last position, filling both DialogFactory parameters with two
    // separate results that are the same object only if that provider hands out a shared instance.
    // Every other parameter type appears once, so a misplaced argument fails to compile; the two
    // DialogFactory slots are the one pair that could be swapped silently. All values are resolved
    // here, once per call, and then held by the returned factory.
    PhotoViewPresenterFactory provided = module.createComponentProvider(effectProvider.get(), fileProvider.get(), styleProvider.get(), deviceProvider.get(), sizeProvider.get(), cropProvider.get(), dialogProvider.get(), photoProvider.get(), photoLoaderProvider.get(), uiProvider.get(), dataProvider.get(), optionsProvider.get(), jellyProvider.get(), presenterProvider.get(), controllerProvider.get(), listenerProvider.get(), jellyBuilderProvider.get(), transitionProvider.get(), faceProvider.get(), timerProvider.get(), effectListProvider.get(), filterProvider.get(), uiProvider.get());
    // PhotoViewComponentFactory is not final, so an override of createComponentProvider could
    // return null; this check fails immediately instead of handing null to the caller.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  /**
   * Static entry point equivalent to the constructor, returning the Factory interface; the
   * arguments are forwarded in the same order the constructor expects.
   */
  public static Factory<PhotoViewPresenterFactory> create(PhotoViewComponentFactory module,
      Provider<AdsController> effectProvider, Provider<Logger> fileProvider,
      Provider<PhotoViewSceneFactory> styleProvider, Provider<DeviceInfo> deviceProvider,
      Provider<MotionFilterFactory> sizeProvider, Provider<EventCounterFactory> cropProvider,
      Provider<SelectionChangeListener> dialogProvider, Provider<PhotoManager> photoProvider,
      Provider<PhotoDescriptionSerializer> photoLoaderProvider, Provider<DialogFactory> uiProvider,
      Provider<ResourceProvider> dataProvider, Provider<PreferenceStore> optionsProvider,
      Provider<SelectablePattern> jellyProvider, Provider<GifExportContract> presenterProvider,
      Provider<VideoEncoder> controllerProvider, Provider<ExifHelper> listenerProvider,
      Provider<JellyIdSupplier> jellyBuilderProvider, Provider<RatingRequester> transitionProvider,
      Provider<FaceLocator> faceProvider, Provider<PromoProvider> timerProvider,
      Provider<ProductsManager> effectListProvider, Provider<Tracker> filterProvider) {
    return new PhotoViewPresenterFactoryProvider(module, effectProvider, fileProvider, styleProvider, deviceProvider, sizeProvider, cropProvider, dialogProvider, photoProvider, photoLoaderProvider, uiProvider, dataProvider, optionsProvider, jellyProvider, presenterProvider, controllerProvider, listenerProvider, jellyBuilderProvider, transitionProvider, faceProvider, timerProvider, effectListProvider, filterProvider);
  }
}
