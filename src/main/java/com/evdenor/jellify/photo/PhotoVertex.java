package com.evdenor.jellify.photo;

/**
 * Beschreibt die bei der Jelly-Erstellung zu berücksichtigenden Eigenschaften eines Vertex.
 *
 */
public class PhotoVertex {
    /**
     * Mutable holder. The JSON serializer stores these six fields as one array, in this order.
     */
    public float stabilizatorFullCoef;
    public float mass;
    public float envAccelerationCoef;

    // Skalierungs-Normale des Vertex; alle Komponenten 0, wenn keine gesetzt ist.
    public float scaleNormalX;
    public float scaleNormalY;
    public float scaleNormalZ;
}
