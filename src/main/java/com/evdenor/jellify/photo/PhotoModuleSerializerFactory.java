/*
 * On every get, this factory asks the logger provider for a Logger and passes it to
 * PhotoModule.provideSerializer, so each call yields a new JSON serializer from the module. A null
 * result becomes a NullPointerException, and the constructor's asserts apply only with assertions
 * enabled.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.logging.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoModuleSerializerFactory implements Factory<PhotoDescriptionSerializer> {
	private final PhotoModule module;
	private final Provider<Logger> loggerProvider;

	public PhotoModuleSerializerFactory(PhotoModule module, Provider<Logger> loggerProvider) {
		assert module != null;
		this.module = module;
		assert loggerProvider != null;
		this.loggerProvider = loggerProvider;
	}

	@Override
	public PhotoDescriptionSerializer get() {
		PhotoDescriptionSerializer provided = module.provideSerializer(loggerProvider.get());
		if (provided == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return provided;
	}

	public static Factory<PhotoDescriptionSerializer> create(PhotoModule module, Provider<Logger> loggerProvider) {
		return new PhotoModuleSerializerFactory(module, loggerProvider);
	}
}
