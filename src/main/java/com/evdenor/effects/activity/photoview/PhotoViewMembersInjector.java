/*
 * Dagger members injector that fills the injectable fields of a PhotoViewActivity. The
 * constructor, or the static create, takes one base injector and seven providers. injectMembers
 * first runs the base injector for the AppCompatActivity-level members, then calls each provider's
 * get once and stores the result in an activity field. Every injection asks the providers again,
 * so whether activities share an object depends on how each provider is bound.
 */
package com.evdenor.effects.activity.photoview;

import com.evdenor.corelibrary.data.ResourceProvider;
import com.evdenor.corelibrary.device.DeviceInfo;
import com.evdenor.corelibrary.ui.SelectionChangeListener;
import com.evdenor.effects.adfree.ProductsManager;
import com.evdenor.effects.analytics.Tracker;
import com.evdenor.jellify.photo.PhotoManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoViewMembersInjector implements MembersInjector<PhotoViewActivity> {
  /**
   * Runs first in injectMembers, so superclass members are in place before the activity's own
   * fields are set.
   */
  private final MembersInjector<android.support.v7.app.AppCompatActivity> baseInjector;
  private final Provider<PhotoViewPresenterFactory> dialogContractProvider;
  private final Provider<Tracker> analyticsTrackerProvider;
  private final Provider<SelectionChangeListener> toastManagerProvider;
  private final Provider<ResourceProvider> preferencesProvider;
  private final Provider<DeviceInfo> deviceInfoProviderProvider;
  private final Provider<PhotoManager> photoGalleryManagerProvider;
  private final Provider<ProductsManager> productsManagerProvider;

  /**
   * Null arguments are rejected only by assert statements, which run only when assertions are
   * enabled; otherwise a null provider fails later, inside injectMembers.
   */
  public PhotoViewMembersInjector(
      MembersInjector<android.support.v7.app.AppCompatActivity> baseInjector,
      Provider<PhotoViewPresenterFactory> dialogContractProvider,
      Provider<Tracker> analyticsTrackerProvider,
      Provider<SelectionChangeListener> toastManagerProvider,
      Provider<ResourceProvider> preferencesProvider,
      Provider<DeviceInfo> deviceInfoProviderProvider,
      Provider<PhotoManager> photoGalleryManagerProvider,
      Provider<ProductsManager> productsManagerProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert dialogContractProvider != null;
    this.dialogContractProvider = dialogContractProvider;
    assert analyticsTrackerProvider != null;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
    assert toastManagerProvider != null;
    this.toastManagerProvider = toastManagerProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert deviceInfoProviderProvider != null;
    this.deviceInfoProviderProvider = deviceInfoProviderProvider;
    assert photoGalleryManagerProvider != null;
    this.photoGalleryManagerProvider = photoGalleryManagerProvider;
    assert productsManagerProvider != null;
    this.productsManagerProvider = productsManagerProvider;
  }

  /**
   * Static factory taking the same arguments in the same order as the constructor.
   */
  public static MembersInjector<PhotoViewActivity> create(
      MembersInjector<android.support.v7.app.AppCompatActivity> baseInjector,
      Provider<PhotoViewPresenterFactory> dialogContractProvider,
      Provider<Tracker> analyticsTrackerProvider,
      Provider<SelectionChangeListener> toastManagerProvider,
      Provider<ResourceProvider> preferencesProvider,
      Provider<DeviceInfo> deviceInfoProviderProvider,
      Provider<PhotoManager> photoGalleryManagerProvider,
      Provider<ProductsManager> productsManagerProvider) {
    return new PhotoViewMembersInjector(
        baseInjector,
        dialogContractProvider,
        analyticsTrackerProvider,
        toastManagerProvider,
        preferencesProvider,
        deviceInfoProviderProvider,
        photoGalleryManagerProvider,
        productsManagerProvider);
  }

  @Override
  public void injectMembers(PhotoViewActivity instance) {
    // A null activity is rejected before the base injector or any provider is called, so nothing
    // is half-injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // The pairing of providers to fields is fixed here rather than by name: dialogContractProvider
    // fills presenterFactory, toastManagerProvider fills uiFeedback, and productsManagerProvider
    // fills imageController; changing either side must keep this pairing.
    instance.presenterFactory = dialogContractProvider.get();
    instance.analyticsTracker = analyticsTrackerProvider.get();
    instance.uiFeedback = toastManagerProvider.get();
    instance.preferences = preferencesProvider.get();
    instance.deviceInfoProvider = deviceInfoProviderProvider.get();
    instance.photoGalleryManager = photoGalleryManagerProvider.get();
    instance.imageController = productsManagerProvider.get();
  }
}
