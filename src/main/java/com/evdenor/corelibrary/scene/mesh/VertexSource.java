package com.evdenor.corelibrary.scene.mesh;

/**
 * Objects implementing this interface provide a source of vertex data.
 */
public interface VertexSource {}
