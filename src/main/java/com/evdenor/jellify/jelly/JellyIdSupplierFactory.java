/*
 * Supplies the id source from the module's createIdSupplier on each get, and rejects a null result
 * with a NullPointerException.
 */
package com.evdenor.jellify.jelly;

public final class JellyIdSupplierFactory implements dagger.internal.Factory<JellyIdSupplier> {
    private final JellyModule module;

    public JellyIdSupplierFactory(JellyModule module) {
        assert module != null;
        this.module = module;
    }

    public JellyIdSupplier get() {
        // Each call yields a new counter starting from zero, so ids from two suppliers can repeat.
        JellyIdSupplier supplier = module.createIdSupplier();
        if (supplier == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return supplier;
    }

    public static dagger.internal.Factory<JellyIdSupplier> create(JellyModule module) {
        return new JellyIdSupplierFactory(module);
    }
}
