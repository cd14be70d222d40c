/*
 * On every get, this factory fetches a FileManager and a serializer from their providers and
 * passes them to PhotoModule.provideFileStore. Whether instances are shared therefore depends on
 * those providers and the module.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.data.FileManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoModuleFileStoreFactory implements Factory<PhotoDescriptionStore> {
	private final PhotoModule module;
	private final Provider<FileManager> fileManagerProvider;
	private final Provider<PhotoDescriptionSerializer> serializerProvider;

	public PhotoModuleFileStoreFactory(PhotoModule module, Provider<FileManager> fileManagerProvider, Provider<PhotoDescriptionSerializer> serializerProvider) {
		// These assert statements run only when Java assertions are enabled; otherwise a null
		// argument is stored and fails at the first get.
		assert module != null;
		this.module = module;
		assert fileManagerProvider != null;
		this.fileManagerProvider = fileManagerProvider;
		assert serializerProvider != null;
		this.serializerProvider = serializerProvider;
	}

	@Override
	public PhotoDescriptionStore get() {
		PhotoDescriptionStore provided = module.provideFileStore(fileManagerProvider.get(), serializerProvider.get());
		if (provided == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return provided;
	}

	public static Factory<PhotoDescriptionStore> create(PhotoModule module, Provider<FileManager> fileManagerProvider, Provider<PhotoDescriptionSerializer> serializerProvider) {
		return new PhotoModuleFileStoreFactory(module, fileManagerProvider, serializerProvider);
	}
}
