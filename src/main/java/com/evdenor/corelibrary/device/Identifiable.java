package com.evdenor.corelibrary.device;

/**
 * Provides an identifier of the device.
 */
public interface Identifiable {
    /**
     * Return an identifier of the device.
     *
     * @return Identifier of the device.
     */
    public String getIdentifier();
}
