/*
 * Contract for loading, saving and reading a cached width-and-height Size.
 */
package com.evdenor.effects.size;

import com.evdenor.corelibrary.common.Size;

public interface SizeStore {
    void load();
    void save(Size size);
    Size getSize();
}
