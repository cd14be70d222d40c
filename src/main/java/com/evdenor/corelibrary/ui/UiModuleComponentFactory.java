/*
 * Adapts UiModule.createComponent to dagger's Factory interface. get delegates to
 * provideComponent, which calls the module on every request and turns a null result into a
 * NullPointerException.
 */
package com.evdenor.corelibrary.ui;

public final class UiModuleComponentFactory implements dagger.internal.Factory<DialogFactory> {
  private final UiModule module;

  public UiModuleComponentFactory(UiModule module) {
    // The assert runs only when assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public DialogFactory get() {
    return provideComponent();
  }

  public DialogFactory provideComponent() {
    DialogFactory component = module.createComponent();
    if (component == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return component;
  }

  public static dagger.internal.Factory<DialogFactory> create(UiModule module) {
    return new UiModuleComponentFactory(module);
  }
}
