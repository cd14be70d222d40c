package com.evdenor.effects;

import android.content.Context;
import android.view.WindowManager;

import com.evdenor.corelibrary.adconfig.ConfigurationSource;
import com.evdenor.corelibrary.ads.AdManager;
import com.evdenor.corelibrary.ads.placement.AdLoader;
import com.evdenor.corelibrary.common.ImageLoader;
import com.evdenor.corelibrary.data.DataModule;
import com.evdenor.corelibrary.data.ExifHelper;
import com.evdenor.corelibrary.data.ExifHelperFactory;
import com.evdenor.corelibrary.data.FileManager;
import com.evdenor.corelibrary.data.FileManagerFactory;
import com.evdenor.corelibrary.data.PreferenceStore;
import com.evdenor.corelibrary.data.PreferenceStoreFactory;
import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.data.ResourceProviderFactory;
import com.evdenor.corelibrary.data.WatermarkSource;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.device.DeviceInfoProviderFactory;
import com.evdenor.corelibrary.device.DeviceModule;
import com.evdenor.corelibrary.device.Identifiable;
import com.evdenor.corelibrary.device.IdentifiableProviderFactory;
import com.evdenor.corelibrary.device.NetworkStatus;
import com.evdenor.corelibrary.device.NetworkStatusProviderFactory;
import com.evdenor.corelibrary.eventcounter.EventCounter;
import com.evdenor.corelibrary.j.EventCounterFactory;
import com.evdenor.corelibrary.j.EventCounterModule;
import com.evdenor.corelibrary.gif.GifEncoder;
import com.evdenor.corelibrary.gif.GifEncoderFactory;
import com.evdenor.corelibrary.gif.GifModule;
import com.evdenor.corelibrary.graphics.GpuInfo;
import com.evdenor.corelibrary.location.GpsChecker;
import com.evdenor.corelibrary.logging.Logger;
import com.evdenor.corelibrary.log.LoggerModule;
import com.evdenor.corelibrary.log.LoggerProviderFactory;
import com.evdenor.corelibrary.promo.PromoProvider;
import com.evdenor.corelibrary.i.MotionFilter;
import com.evdenor.corelibrary.i.MotionFilterFactory;
import com.evdenor.corelibrary.i.SensorModule;
import com.evdenor.corelibrary.sensor.SensorProvider;
import com.evdenor.corelibrary.i.SensorProviderFactory;
import com.evdenor.corelibrary.ui.DialogFactory;
import com.evdenor.corelibrary.ui.ToastNotifier;
import com.evdenor.corelibrary.ui.UiModule;
import com.evdenor.corelibrary.ui.UiModuleDialogFactoryFactory;
import com.evdenor.corelibrary.ui.UiModuleToastNotifierFactory;
import com.evdenor.effects.activity.main.JellifyActivity;
import com.evdenor.effects.activity.main.JellifyActivityMembersInjector;
import com.evdenor.effects.activity.main.MainController;
import com.evdenor.effects.activity.main.MainControllerFactory;
import com.evdenor.effects.activity.main.MainModule;
import com.evdenor.effects.activity.main.MainSceneFactory;
import com.evdenor.effects.activity.main.scene.MainScene;
import com.evdenor.effects.activity.photoview.FrameEncoderProvider;
import com.evdenor.effects.activity.photoview.GifExportContractProvider;
import com.evdenor.effects.activity.photoview.PhotoViewActivity;
import com.evdenor.effects.activity.photoview.PhotoViewMembersInjector;
import com.evdenor.effects.activity.photoview.PhotoViewModule;
import com.evdenor.effects.activity.photoview.PhotoViewPresenter;
import com.evdenor.effects.activity.photoview.PhotoViewPresenterFactory;
import com.evdenor.effects.activity.photoview.VideoEncoderProvider;
import com.evdenor.effects.activity.photoview.dialog.gif.GifExportContract;
import com.evdenor.effects.activity.photoview.encoder.FrameEncoder;
import com.evdenor.effects.activity.photoview.encoder.VideoEncoder;
import com.evdenor.effects.activity.photoview.scene.PhotoViewScene;
import com.evdenor.effects.activity.photoview.scene.PhotoViewSceneFactory;
import com.evdenor.effects.activity.photoview.scene.PhotoViewSceneModule;
import com.evdenor.effects.activity.setup.LandscapeDimResolverActivity;
import com.evdenor.effects.activity.setup.LandscapeDimResolverActivityInjector;
import com.evdenor.effects.activity.setup.SetupActivity;
import com.evdenor.effects.activity.setup.SetupActivityInjector;
import com.evdenor.effects.activity.setup.SetupModule;
import com.evdenor.effects.activity.setup.SetupPresenter;
import com.evdenor.effects.activity.setup.SetupPresenterFactory;
import com.evdenor.effects.activity.setup.scene.SetupScene;
import com.evdenor.effects.activity.setup.scene.SetupSceneFactory;
import com.evdenor.effects.activity.setup.scene.SetupSceneModule;
import com.evdenor.effects.adfree.BillingManager;
import com.evdenor.effects.adfree.BillingManagerProvider;
import com.evdenor.effects.adfree.BillingModule;
import com.evdenor.effects.adfree.ProductInventory;
import com.evdenor.effects.adfree.ProductInventoryProvider;
import com.evdenor.effects.adfree.PromoDialogProvider;
import com.evdenor.effects.adfree.PromoDialogProviderFactory;
import com.evdenor.effects.ads.AdLoaderFactory;
import com.evdenor.effects.ads.AdsController;
import com.evdenor.effects.ads.AdsControllerFactory;
import com.evdenor.effects.ads.AdsManagerFactory;
import com.evdenor.effects.ads.AdsModule;
import com.evdenor.effects.config.ConfigLoader;
import com.evdenor.effects.config.ConfigLoaderFactory;
import com.evdenor.effects.config.ConfigModule;
import com.evdenor.effects.config.ConfigurationSourceFactory;
import com.evdenor.effects.license.LicenseController;
import com.evdenor.effects.license.LicenseControllerFactory;
import com.evdenor.effects.license.LicenseModule;
import com.evdenor.effects.location.GpsCheckerFactory;
import com.evdenor.effects.location.LocationModule;
import com.evdenor.effects.rating.RatingModule;
import com.evdenor.effects.rating.RatingRequester;
import com.evdenor.effects.rating.RatingRequesterFactory;
import com.evdenor.effects.size.SizeStore;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.effects.tracking.TrackerFactory;
import com.evdenor.effects.analytics.TrackerModule;
import com.evdenor.effects.watermark.WatermarkModule;
import com.evdenor.effects.watermark.WatermarkSourceFactory;
import com.evdenor.jellify.face.FaceLocator;
import com.evdenor.jellify.face.FaceLocatorFactory;
import com.evdenor.jellify.face.FaceModule;
import com.evdenor.jellify.jelly.JellyEngine;
import com.evdenor.jellify.jelly.JellyEngineFactory;
import com.evdenor.jellify.jelly.JellyIdSupplier;
import com.evdenor.jellify.jelly.JellyIdSupplierFactory;
import com.evdenor.jellify.jelly.JellyModule;
import com.evdenor.jellify.jelly.SelectablePatternFactory;
import com.evdenor.jellify.jelly.pattern.SelectablePattern;
import com.evdenor.jellify.photo.PhotoDescriptionSerializer;
import com.evdenor.jellify.photo.PhotoDescriptionStore;
import com.evdenor.jellify.photo.PhotoManager;
import com.evdenor.jellify.photo.PhotoManagerFactory;
import com.evdenor.jellify.photo.PhotoModule;
import com.evdenor.jellify.photo.PhotoModuleFileStoreFactory;
import com.evdenor.jellify.photo.PhotoModuleGpuInfoFactory;
import com.evdenor.jellify.photo.PhotoModuleSerializerFactory;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import javax.inject.Provider;

/**
 * Implementation of {@link com.evdenor.effects.EffectsComponent} wiring the application dependencies.
 */
public final class EffectsComponentImpl implements EffectsComponent {
  /**
   * Set to true in the static block, so every check written as !assertionsDisabled && ... is false
   * and never throws, whatever the JVM's -ea setting.
   */
  private static final boolean assertionsDisabled;
  static {
    assertionsDisabled = true;
  }
  
  private Provider<RatingRequester> ratingRequesterProvider;
  private Provider<SizeStore> sizeStoreProvider;
  private Provider<FaceLocator> faceLocatorProvider;
  private Provider<PromoDialogProvider> promoDialogProviderProvider;
  private Provider<GpsChecker> gpsCheckerProvider;
  private Provider<MainController> mainControllerProvider;
  private Provider<ImageLoader> imageLoaderProvider;
  private Provider<MainScene> mainSceneProvider;
  
  private MembersInjector<JellifyActivity> mainActivityInjector;
  
  private Provider<SetupScene> setupSceneProvider;
  private Provider<SetupPresenter> setupPresenterProvider;
  
  private MembersInjector<SetupActivity> setupActivityInjector;
  
  private Provider<JellyEngine> jellyEngineProvider;
  private Provider<PromoProvider> promoProviderProvider;
  private Provider<PhotoViewScene> photoViewSceneProvider;
  private Provider<SensorProvider> sensorProviderProvider;
  private Provider<MotionFilter> motionFilterProvider;
  private Provider<EventCounter> eventCounterProvider;
  private Provider<SelectablePattern> selectablePatternProvider;
  private Provider<WatermarkSource> watermarkSourceProvider;
  private Provider<GifEncoder> gifEncoderProvider;
  private Provider<GifExportContract> gifExportContractProvider;
  private Provider<FrameEncoder> frameEncoderProvider;
  private Provider<VideoEncoder> videoEncoderProvider;
  private Provider<JellyIdSupplier> jellyIdSupplierProvider;
  private Provider<PhotoViewPresenter> photoViewPresenterProvider;
  
  private MembersInjector<PhotoViewActivity> photoViewActivityInjector;
  
  private MembersInjector<LandscapeDimResolverActivity> landscapeActivityInjector;
  
  private Provider<Context> contextProvider;
  private Provider<NetworkStatus> networkStatusProvider;
  private Provider<WindowManager> windowManagerProvider;
  private Provider<Logger> loggerProvider;
  private Provider<FileManager> fileManagerProvider;
  private Provider<ResourceProvider> resourceProviderProvider;
  private Provider<DeviceInfo> deviceInfoProvider;
  private Provider<PreferenceStore> preferenceStoreProvider;
  private Provider<AdManager> adManagerProvider;
  private Provider<Identifiable> identifiableProvider;
  private Provider<AdLoader> adLoaderProvider;
  private Provider<Tracker> trackerProvider;
  private Provider<ConfigurationSource> configurationSourceProvider;
  private Provider<ConfigLoader> configLoaderProvider;
  private Provider<ProductInventory> productInventoryProvider;
  private Provider<BillingManager> billingManagerProvider;
  private Provider<AdsController> adsControllerProvider;
  private Provider<ToastNotifier> toastNotifierProvider;
  private Provider<LicenseController> licenseControllerProvider;
  private Provider<ExifHelper> exifHelperProvider;
  private Provider<PhotoDescriptionSerializer> photoDescriptionSerializerProvider;
  private Provider<PhotoDescriptionStore> photoDescriptionStoreProvider;
  private Provider<GpuInfo> gpuInfoProvider;
  private Provider<PhotoManager> photoManagerProvider;
  private Provider<DialogFactory> dialogFactoryProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already filled every module
   * field; wire() therefore never reads a null module.
   */
  private EffectsComponentImpl(Builder builder) {  
    if (!assertionsDisabled && builder == null) {
      throw new AssertionError();
    }
    wire(builder);
  }
  
  /**
   * Each call returns a new, empty Builder; jellifyModule must be set on it before build().
   */
  public static Builder builder() {  
    return new Builder();
  }

  /**
   * Creates every provider once per component. Order is a rule here: a provider field must be
   * assigned before any later line passes it on, because its current value is read at that moment.
   * Moving a line above the assignment of something it uses would pass null, and the shown
   * factories check that only behind the always-disabled assertion flag, so nothing here would
   * catch it.
   */
  private void wire(final Builder builder) {  
    // First, since nearly every later provider takes the application context; it comes from the
    // AppModule given to the builder.
    this.contextProvider = DoubleCheck.provider(ApplicationContextFactory.create(builder.jellifyModule));
    this.networkStatusProvider = DoubleCheck.provider(NetworkStatusProviderFactory.create(builder.deviceModule, this.contextProvider));
    this.windowManagerProvider = DoubleCheck.provider(WindowManagerFactory.create(builder.jellifyModule, this.contextProvider));
    // The logger takes only its module, so it just has to precede its first user, the file manager
    // on the next line.
    this.loggerProvider = DoubleCheck.provider(LoggerProviderFactory.create(builder.loggerModule));
    this.fileManagerProvider = DoubleCheck.provider(FileManagerFactory.create(builder.dataModule, this.loggerProvider));
    this.resourceProviderProvider = DoubleCheck.provider(ResourceProviderFactory.create(builder.dataModule, this.loggerProvider, this.contextProvider, this.fileManagerProvider));
    // Needs the window manager, context and resource provider assigned above; deviceInfoProvider
    // is then passed to most of what follows.
    this.deviceInfoProvider = DoubleCheck.provider(DeviceInfoProviderFactory.create(builder.deviceModule, this.windowManagerProvider, this.contextProvider, this.resourceProviderProvider));
    this.preferenceStoreProvider = DoubleCheck.provider(PreferenceStoreFactory.create(builder.dataModule, this.contextProvider));
    this.adManagerProvider = DoubleCheck.provider(AdsManagerFactory.create(builder.adsModule, this.contextProvider, this.deviceInfoProvider, this.preferenceStoreProvider));
    this.identifiableProvider = DoubleCheck.provider(IdentifiableProviderFactory.create(builder.deviceModule, this.contextProvider));
    this.adLoaderProvider = DoubleCheck.provider(AdLoaderFactory.create(builder.adsModule, this.identifiableProvider, this.deviceInfoProvider, this.resourceProviderProvider));
    // The tracker is assigned before the configuration source and the config loader, which both
    // take it.
    this.trackerProvider = DoubleCheck.provider(TrackerFactory.create(builder.trackerModule, this.contextProvider, this.preferenceStoreProvider));
    this.configurationSourceProvider = DoubleCheck.provider(ConfigurationSourceFactory.create(builder.configModule, this.networkStatusProvider, this.loggerProvider, this.trackerProvider));
    this.configLoaderProvider = DoubleCheck.provider(ConfigLoaderFactory.create(builder.configModule, this.preferenceStoreProvider, this.contextProvider, this.identifiableProvider, this.configurationSourceProvider, this.networkStatusProvider, this.trackerProvider, this.loggerProvider, this.fileManagerProvider));
    // Unlike most lines here, this factory is stored without DoubleCheck.provider; the billing manager on the
    // next line receives it as it is.
    this.productInventoryProvider = ProductInventoryProvider.create(builder.billingModule, this.contextProvider, this.loggerProvider, this.trackerProvider);
    this.billingManagerProvider = DoubleCheck.provider(BillingManagerProvider.create(builder.billingModule, this.productInventoryProvider, this.preferenceStoreProvider, this.trackerProvider));
    // The ads controller takes network status, ad manager, ad loader, config loader and billing
    // manager, so it must follow all five.
    this.adsControllerProvider = DoubleCheck.provider(AdsControllerFactory.create(builder.adsModule, this.networkStatusProvider, this.adManagerProvider, this.adLoaderProvider, this.configLoaderProvider, this.billingManagerProvider, this.trackerProvider));
    this.toastNotifierProvider = DoubleCheck.provider(UiModuleToastNotifierFactory.create(builder.uiModule));
    this.licenseControllerProvider = DoubleCheck.provider(LicenseControllerFactory.create(builder.licenseModule, this.preferenceStoreProvider, this.resourceProviderProvider, this.toastNotifierProvider, this.trackerProvider, this.adManagerProvider));
    this.exifHelperProvider = DoubleCheck.provider(ExifHelperFactory.create(builder.dataModule, this.loggerProvider));
    this.photoDescriptionSerializerProvider = DoubleCheck.provider(PhotoModuleSerializerFactory.create(builder.photoModule, this.loggerProvider));
    this.photoDescriptionStoreProvider = DoubleCheck.provider(PhotoModuleFileStoreFactory.create(builder.photoModule, this.fileManagerProvider, this.photoDescriptionSerializerProvider));
    this.gpuInfoProvider = DoubleCheck.provider(PhotoModuleGpuInfoFactory.create(builder.photoModule));
    this.photoManagerProvider = DoubleCheck.provider(PhotoManagerFactory.create(builder.photoModule, this.loggerProvider, this.fileManagerProvider, this.exifHelperProvider, this.contextProvider, this.deviceInfoProvider, this.resourceProviderProvider, this.preferenceStoreProvider, this.photoDescriptionStoreProvider, this.gpuInfoProvider));
    this.dialogFactoryProvider = DoubleCheck.provider(UiModuleDialogFactoryFactory.create(builder.uiModule, this.contextProvider, this.resourceProviderProvider));
    // Like the rating requester, the promo dialog provider below and the presenters and encoders
    // built later are also stored without DoubleCheck.provider.
    this.ratingRequesterProvider = RatingRequesterFactory.create(builder.ratingModule, this.preferenceStoreProvider, this.toastNotifierProvider, this.resourceProviderProvider, this.trackerProvider);
    // Assigned here because the main controller and, at the end of this method, the landscape
    // injector both take it.
    this.sizeStoreProvider = DoubleCheck.provider(SizeStoreFactory.create(builder.jellifyModule, this.preferenceStoreProvider));
    this.faceLocatorProvider = DoubleCheck.provider(FaceLocatorFactory.create(builder.faceModule, this.deviceInfoProvider, this.trackerProvider, this.contextProvider, this.preferenceStoreProvider));
    this.promoDialogProviderProvider = PromoDialogProviderFactory.create(builder.billingModule, this.preferenceStoreProvider, this.toastNotifierProvider, this.resourceProviderProvider, this.trackerProvider);
    this.gpsCheckerProvider = DoubleCheck.provider(GpsCheckerFactory.create(builder.locationModule, this.contextProvider, this.trackerProvider));
    // The main controller takes seventeen providers, all assigned above, so this line must stay
    // after the gps checker.
    this.mainControllerProvider = MainControllerFactory.create(builder.mainModule, this.adsControllerProvider, this.loggerProvider, this.resourceProviderProvider, this.licenseControllerProvider, this.deviceInfoProvider, this.photoManagerProvider, this.toastNotifierProvider, this.dialogFactoryProvider, this.trackerProvider, this.configLoaderProvider, this.ratingRequesterProvider, this.sizeStoreProvider, this.faceLocatorProvider, this.billingManagerProvider, this.identifiableProvider, this.promoDialogProviderProvider,
        this.gpsCheckerProvider);
    // MainActivityFactory.get() calls provideAdsHelper each time, and that builds a new
    // InitializationController, so every get() on this provider returns a separate ImageLoader.
    this.imageLoaderProvider = MainActivityFactory.create(builder.jellifyModule, this.preferenceStoreProvider, this.networkStatusProvider, this.configLoaderProvider, this.adManagerProvider);
    this.mainSceneProvider = MainSceneFactory.create(builder.mainModule, this.deviceInfoProvider, this.photoManagerProvider, this.trackerProvider);
    // Built after the main controller, image loader and main scene providers it receives;
    // inject(JellifyActivity) uses it.
    this.mainActivityInjector = JellifyActivityMembersInjector.create(MembersInjectors.noOp(), this.mainControllerProvider, this.trackerProvider, this.imageLoaderProvider, this.photoManagerProvider, this.mainSceneProvider);
    this.setupSceneProvider = DoubleCheck.provider(SetupSceneFactory.create(builder.setupSceneModule, this.resourceProviderProvider, this.adManagerProvider, this.deviceInfoProvider));
    // The setup presenter takes the setup scene provider assigned on the line above.
    this.setupPresenterProvider = SetupPresenterFactory.create(builder.setupModule, this.adsControllerProvider, this.loggerProvider, this.setupSceneProvider, this.deviceInfoProvider, this.dialogFactoryProvider, this.photoManagerProvider, this.photoDescriptionSerializerProvider, this.trackerProvider, this.toastNotifierProvider);
    this.setupActivityInjector = SetupActivityInjector.create(MembersInjectors.noOp(), this.setupPresenterProvider, this.trackerProvider, this.dialogFactoryProvider, this.resourceProviderProvider, this.deviceInfoProvider, this.photoManagerProvider, this.billingManagerProvider);
    this.jellyEngineProvider = DoubleCheck.provider(JellyEngineFactory.create(builder.jellyModule, this.contextProvider));
    this.promoProviderProvider = DoubleCheck.provider(PromoProviderFactory.create(builder.jellifyModule, this.deviceInfoProvider, this.configLoaderProvider, this.trackerProvider, this.fileManagerProvider, this.preferenceStoreProvider, this.resourceProviderProvider, this.photoManagerProvider));
    // The photo view scene needs the jelly engine and promo provider from the two lines above.
    this.photoViewSceneProvider = DoubleCheck.provider(PhotoViewSceneFactory.create(builder.photoViewSceneModule, this.resourceProviderProvider, this.adManagerProvider, this.deviceInfoProvider, this.jellyEngineProvider, this.promoProviderProvider, this.billingManagerProvider));
    this.sensorProviderProvider = DoubleCheck.provider(SensorProviderFactory.create(builder.sensorModule, this.contextProvider));
    // The motion filter takes the sensor provider assigned just before.
    this.motionFilterProvider = DoubleCheck.provider(MotionFilterFactory.create(builder.sensorModule, this.sensorProviderProvider));
    // The event counter and the selectable pattern take only their modules.
    this.eventCounterProvider = EventCounterFactory.create(builder.eventCounterModule);
    this.selectablePatternProvider = SelectablePatternFactory.create(builder.jellyModule);
    this.watermarkSourceProvider = DoubleCheck.provider(WatermarkSourceFactory.create(builder.watermarkModule, this.resourceProviderProvider));
    // The GIF encoder follows the watermark source it takes; the export contract on the next line
    // takes the encoder in turn.
    this.gifEncoderProvider = GifEncoderFactory.create(builder.gifModule, this.loggerProvider, this.watermarkSourceProvider);
    this.gifExportContractProvider = GifExportContractProvider.create(builder.photoViewModule, this.loggerProvider, this.gifEncoderProvider, this.deviceInfoProvider, this.dialogFactoryProvider, this.photoManagerProvider, this.fileManagerProvider, this.resourceProviderProvider, this.billingManagerProvider, this.trackerProvider);
    // Frame encoder first, because the video encoder on the next line takes it.
    this.frameEncoderProvider = FrameEncoderProvider.create(builder.photoViewModule, this.deviceInfoProvider, this.watermarkSourceProvider, this.fileManagerProvider);
    this.videoEncoderProvider = VideoEncoderProvider.create(builder.photoViewModule, this.loggerProvider, this.frameEncoderProvider, this.deviceInfoProvider, this.dialogFactoryProvider, this.photoManagerProvider, this.fileManagerProvider, this.resourceProviderProvider, this.billingManagerProvider, this.trackerProvider);
    this.jellyIdSupplierProvider = DoubleCheck.provider(JellyIdSupplierFactory.create(builder.jellyModule));
    // The photo view presenter takes twenty-two providers from nearly every group above, so it is
    // among the last built; only the two activity injectors follow.
    this.photoViewPresenterProvider = PhotoViewPresenterFactory.create(builder.photoViewModule, this.adsControllerProvider, this.loggerProvider, this.photoViewSceneProvider, this.deviceInfoProvider, this.motionFilterProvider, this.eventCounterProvider, this.dialogFactoryProvider, this.photoManagerProvider, this.photoDescriptionSerializerProvider, this.toastNotifierProvider, this.resourceProviderProvider, this.preferenceStoreProvider, this.selectablePatternProvider, this.gifExportContractProvider, this.videoEncoderProvider, this.exifHelperProvider, this.jellyIdSupplierProvider,
        this.ratingRequesterProvider, this.faceLocatorProvider, this.promoProviderProvider, this.billingManagerProvider, this.trackerProvider);
    this.photoViewActivityInjector = PhotoViewMembersInjector.create(MembersInjectors.noOp(), this.photoViewPresenterProvider, this.trackerProvider, this.dialogFactoryProvider, this.resourceProviderProvider, this.deviceInfoProvider, this.photoManagerProvider, this.billingManagerProvider);
    // The landscape injector needs only the size store, device info and tracker.
    this.landscapeActivityInjector = LandscapeDimResolverActivityInjector.create(MembersInjectors.noOp(), this.sizeStoreProvider, this.deviceInfoProvider, this.trackerProvider);
  }
  
  /**
   * All four inject methods use injectors that the constructor always assigns through wire(), so
   * none of them is null here.
   */
  @Override
  public void inject(JellifyActivity activity) {  
    mainActivityInjector.injectMembers(activity);
  }
  
  @Override
  public void inject(PhotoViewActivity activity) {  
    photoViewActivityInjector.injectMembers(activity);
  }
  
  @Override
  public void inject(LandscapeDimResolverActivity activity) {  
    landscapeActivityInjector.injectMembers(activity);
  }
  
  @Override
  public void inject(SetupActivity activity) {  
    setupActivityInjector.injectMembers(activity);
  }

  /**
   * Only jellifyModule can be set from outside; every other module is created in build() with its
   * no-argument constructor.
   */
  public static final class Builder {
    private AppModule jellifyModule;
    private MainModule mainModule;
    private SetupModule setupModule;
    private PhotoViewModule photoViewModule;
    private LoggerModule loggerModule;
    private DeviceModule deviceModule;
    private PhotoModule photoModule;
    private UiModule uiModule;
    private TrackerModule trackerModule;
    private SensorModule sensorModule;
    private ConfigModule configModule;
    private EventCounterModule eventCounterModule;
    private LicenseModule licenseModule;
    private AdsModule adsModule;
    private GifModule gifModule;
    private JellyModule jellyModule;
    private RatingModule ratingModule;
    private FaceModule faceModule;
    private BillingModule billingModule;
    private LocationModule locationModule;
    private DataModule dataModule;
    private WatermarkModule watermarkModule;
    private SetupSceneModule setupSceneModule;
    private PhotoViewSceneModule photoViewSceneModule;
  
    /**
     * Private, so builder() is the only way to obtain one.
     */
    private Builder() {
      
    }
  
    /**
     * Rejects null at once with a NullPointerException naming the argument, instead of leaving
     * build() to fail later.
     */
    public Builder jellifyModule(AppModule jellifyModule) {
      if (jellifyModule == null) {
        throw new NullPointerException("jellifyModule");
      }
      this.jellifyModule = jellifyModule;
      return this;
    }
  
    /**
     * Throws IllegalStateException if jellifyModule was never set. build() writes the defaulted
     * modules into this builder itself, so a second call reuses those module instances but still
     * creates a new component with new providers.
     */
    public EffectsComponent build() {
      if (jellifyModule == null) {
        throw new IllegalStateException("jellifyModule must be set");
      }
      // Each module still null gets a new instance; apart from jellifyModule, none can be supplied
      // another way.
      if (mainModule == null) {
        this.mainModule = new MainModule();
      }
      if (setupModule == null) {
        this.setupModule = new SetupModule();
      }
      if (photoViewModule == null) {
        this.photoViewModule = new PhotoViewModule();
      }
      if (loggerModule == null) {
        this.loggerModule = new LoggerModule();
      }
      if (deviceModule == null) {
        this.deviceModule = new DeviceModule();
      }
      if (photoModule == null) {
        this.photoModule = new PhotoModule();
      }
      if (uiModule == null) {
        this.uiModule = new UiModule();
      }
      if (trackerModule == null) {
        this.trackerModule = new TrackerModule();
      }
      if (sensorModule == null) {
        this.sensorModule = new SensorModule();
      }
      if (configModule == null) {
        this.configModule = new ConfigModule();
      }
      if (eventCounterModule == null) {
        this.eventCounterModule = new EventCounterModule();
      }
      if (licenseModule == null) {
        this.licenseModule = new LicenseModule();
      }
      if (adsModule == null) {
        this.adsModule = new AdsModule();
      }
      if (gifModule == null) {
        this.gifModule = new GifModule();
      }
      if (jellyModule == null) {
        this.jellyModule = new JellyModule();
      }
      if (ratingModule == null) {
        this.ratingModule = new RatingModule();
      }
      if (faceModule == null) {
        this.faceModule = new FaceModule();
      }
      if (billingModule == null) {
        this.billingModule = new BillingModule();
      }
      if (locationModule == null) {
        this.locationModule = new LocationModule();
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (watermarkModule == null) {
        this.watermarkModule = new WatermarkModule();
      }
      if (setupSceneModule == null) {
        this.setupSceneModule = new SetupSceneModule();
      }
      if (photoViewSceneModule == null) {
        this.photoViewSceneModule = new PhotoViewSceneModule();
      }
      // Passes itself to the private constructor with every module field now non-null.
      return new EffectsComponentImpl(this);
    }
  }
}
