package com.evdenor.corelibrary.scene.element;

/**
 * Marker interface for sized scene objects, that can be placed in the scene.
 */
public interface Placeable extends Sized
{
}
