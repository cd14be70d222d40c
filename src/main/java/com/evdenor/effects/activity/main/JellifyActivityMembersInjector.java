/*
 * Fills the injectable fields of a JellifyActivity from six injected sources. The
 * AppCompatActivity injector runs first, and then each of five providers is asked for one value,
 * which is stored straight into a field of the activity. The injector keeps no state of its own
 * beyond the injector and providers it is given, so one instance can inject any number of
 * activities.
 */
package com.evdenor.effects.activity.main;

import android.support.v7.app.AppCompatActivity;

import com.evdenor.corelibrary.common.ImageLoader;
import com.evdenor.effects.activity.main.gallery.GalleryFactory;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * The fields written below must be reachable from this package, so they cannot be private in
 * JellifyActivity.
 */
public final class JellifyActivityMembersInjector implements MembersInjector<JellifyActivity> {
  private final MembersInjector<AppCompatActivity> superMembersInjector;

  private final Provider<MainSceneFactory> controllerProvider;

  private final Provider<Tracker> analyticsTrackerProvider;

  private final Provider<ImageLoader> imageLoaderProvider;

  private final Provider<PhotoManager> photoGalleryManagerProvider;

  private final Provider<GalleryFactory> galleryFactoryProvider;

  /**
   * The constructor arguments are only null-checked when assertions are enabled.
   */
  public JellifyActivityMembersInjector(
      MembersInjector<AppCompatActivity> superMembersInjector,
      Provider<MainSceneFactory> controllerProvider,
      Provider<Tracker> analyticsTrackerProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<PhotoManager> photoGalleryManagerProvider,
      Provider<GalleryFactory> galleryFactoryProvider) {
    assert superMembersInjector != null;
    this.superMembersInjector = superMembersInjector;
    assert controllerProvider != null;
    this.controllerProvider = controllerProvider;
    assert analyticsTrackerProvider != null;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    assert imageLoaderProvider != null;
    this.imageLoaderProvider = imageLoaderProvider;
    assert photoGalleryManagerProvider != null;
    this.photoGalleryManagerProvider = photoGalleryManagerProvider;
    assert galleryFactoryProvider != null;
    this.galleryFactoryProvider = galleryFactoryProvider;
  }

  public static MembersInjector<JellifyActivity> create(
      MembersInjector<AppCompatActivity> superMembersInjector,
      Provider<MainSceneFactory> controllerProvider,
      Provider<Tracker> analyticsTrackerProvider,
      Provider<ImageLoader> imageLoaderProvider,
      Provider<PhotoManager> photoGalleryManagerProvider,
      Provider<GalleryFactory> galleryFactoryProvider) {
    return new JellifyActivityMembersInjector(
        superMembersInjector,
        controllerProvider,
        analyticsTrackerProvider,
        imageLoaderProvider,
        photoGalleryManagerProvider,
        galleryFactoryProvider);
  }

  @Override
  public void injectMembers(JellifyActivity instance) {
    // The null check comes before any provider is asked for a value, so a null activity consumes
    // nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass members are injected first, so the base activity's fields are set before this
    // class's own fields.
    superMembersInjector.injectMembers(instance);
    instance.sceneFactory = controllerProvider.get();
    instance.analyticsTracker = analyticsTrackerProvider.get();
    // The ImageLoader provider's value is stored in the field named adLoader.
    instance.adLoader = imageLoaderProvider.get();
    instance.photoSource = photoGalleryManagerProvider.get();
    instance.adapter = galleryFactoryProvider.get();
  }
}
