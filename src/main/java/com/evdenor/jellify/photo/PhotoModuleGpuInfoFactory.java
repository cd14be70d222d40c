/*
 * Returns PhotoModule.provideGpuInfo's Sampler on each get and throws NullPointerException if the
 * module returns null. The constructor's assert checks the module only when assertions are
 * enabled.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.imaging.Sampler;

import dagger.internal.Factory;

public final class PhotoModuleGpuInfoFactory implements Factory<Sampler> {
	private final PhotoModule module;

	public PhotoModuleGpuInfoFactory(PhotoModule module) {
		assert module != null;
		this.module = module;
	}

	@Override
	public Sampler get() {
		Sampler provided = module.provideGpuInfo();
		if (provided == null) {
			throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
		}
		return provided;
	}

	public static Factory<Sampler> create(PhotoModule module) {
		return new PhotoModuleGpuInfoFactory(module);
	}
}
