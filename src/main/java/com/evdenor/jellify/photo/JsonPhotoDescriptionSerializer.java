/*
 * Converts a PhotoDescription to and from a JSON object holding a version number, the landscape
 * flag, the four pixel indices, the scale degree and an optional grid of vertices. Serialization
 * always writes version 2, while deserialization picks a parser by the version field and returns
 * null for any version other than 1 or 2. Each vertex is a plain JSON array of numbers indexed by
 * the constants below, and the grid is an array of rows of such arrays. JSON errors are logged at
 * verbose level and turned into a null result.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialisiert die {@link PhotoDescription} in ein JSON-Format.
 *
 */
public class JsonPhotoDescriptionSerializer implements PhotoDescriptionSerializer {
    /**
     * Positions within one vertex's JSON array: entries 0 to 2 are always written, while entries 3
     * to 5 hold the scale normal and appear only when at least one of its components is non-zero.
     */
    private static final int STAB_FULL_MASS_ENV_PROP = 0;
    private static final int MASS_PROP = 1;
    private static final int ENV_ACCEL_PROP = 2;
    private static final int SN_X_PROP = 3;
    private static final int SN_Y_PROP = 4;
    private static final int SN_Z_PROP = 5;
    /**
     * Stored key names; changing any of them makes descriptions written earlier unreadable by this
     * class.
     */
    private static final String VERTICES_PROP_NAME = "photoVertices";
    private static final String VERSION_PROP_NAME = "version";
    private static final String IS_LANDSCAPE_PROP_NAME = "isLandscape";
    private static final String LEFT_PX_PROP_NAME = "leftPixelIndex";
    private static final String RIGHT_PX_PROP_NAME = "rightPixelIndex";
    private static final String TOP_PX_PROP_NAME = "topPixelIndex";
    private static final String BOTTOM_PX_PROP_NAME = "bottomPixelIndex";
    private static final String DEG_PROP = "scaleDegree";
    private final Logger logger;

    public JsonPhotoDescriptionSerializer(Logger logger) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }

        this.logger = logger;
    }

    @Override
    public PhotoDescription deserialize(String photoDescriptionString) {
        if (photoDescriptionString == null || photoDescriptionString.equals("")) {
            throw new IllegalArgumentException("photoDescriptionString cannot be null, nor empty.");
        }

        try {
            JSONObject photoDescriptionObj = new JSONObject(photoDescriptionString);
            // A missing or non-numeric version field throws JSONException, so the result is null.
            int version = photoDescriptionObj.getInt(VERSION_PROP_NAME);
            switch (version) {
                case 1:
                    return parseVersion1(photoDescriptionObj);
                case 2:
                    return parseVersion2(photoDescriptionObj);
                default:
                    return null;
            }
        } catch (JSONException e) {
            logger.verbose("PhotoDescriptionSerializer", "Error while parsing JSON photo description.", e);
        }

        return null;
    }

    /**
     * Version 1 has no scale degree, so 0 is used, and its vertices are parsed without scale
     * normals. isNull treats both a missing key and a JSON null as no grid.
     */
    private PhotoDescription parseVersion1(JSONObject photoDescriptionObj) throws JSONException {
        boolean isLandscape = photoDescriptionObj.getBoolean(IS_LANDSCAPE_PROP_NAME);
        int leftPixelIndex = photoDescriptionObj.getInt(LEFT_PX_PROP_NAME);
        int rightPixelIndex = photoDescriptionObj.getInt(RIGHT_PX_PROP_NAME);
        int topPixelIndex = photoDescriptionObj.getInt(TOP_PX_PROP_NAME);
        int bottomPixelIndex = photoDescriptionObj.getInt(BOTTOM_PX_PROP_NAME);

        if (!photoDescriptionObj.isNull(VERTICES_PROP_NAME)) {
            PhotoVertex[][] vertices = parseVertexGrid(photoDescriptionObj.getJSONArray(VERTICES_PROP_NAME), 1);
            return new PhotoDescription(isLandscape,
                    leftPixelIndex, rightPixelIndex, topPixelIndex, bottomPixelIndex,
                    vertices, 0
            );
        }

        return new PhotoDescription(isLandscape,
                leftPixelIndex, rightPixelIndex, topPixelIndex, bottomPixelIndex,
                0
        );
    }

    private PhotoDescription parseVersion2(JSONObject photoDescriptionObj) throws JSONException {
        boolean isLandscape = photoDescriptionObj.getBoolean(IS_LANDSCAPE_PROP_NAME);
        int leftPixelIndex = photoDescriptionObj.getInt(LEFT_PX_PROP_NAME);
        int rightPixelIndex = photoDescriptionObj.getInt(RIGHT_PX_PROP_NAME);
        int topPixelIndex = photoDescriptionObj.getInt(TOP_PX_PROP_NAME);
        int bottomPixelIndex = photoDescriptionObj.getInt(BOTTOM_PX_PROP_NAME);
        // Unlike version 1, the scale degree is required here; without it the whole parse fails
        // and returns null.
        int scaleDegree = photoDescriptionObj.getInt(DEG_PROP);

        if (!photoDescriptionObj.isNull(VERTICES_PROP_NAME)) {
            PhotoVertex[][] vertices = parseVertexGrid(photoDescriptionObj.getJSONArray(VERTICES_PROP_NAME), 2);
            return new PhotoDescription(isLandscape,
                    leftPixelIndex, rightPixelIndex, topPixelIndex, bottomPixelIndex,
                    vertices, scaleDegree
            );
        }

        return new PhotoDescription(isLandscape,
                leftPixelIndex, rightPixelIndex, topPixelIndex, bottomPixelIndex,
                scaleDegree
        );
    }

    /**
     * Rows are parsed independently and may differ in length here; the PhotoDescription
     * constructor is what rejects a ragged grid.
     */
    private PhotoVertex[][] parseVertexGrid(JSONArray gridArray, int version) throws JSONException {
        PhotoVertex[][] vertices = new PhotoVertex[gridArray.length()][];

        for (int i = 0; i < vertices.length; ++i) {
            vertices[i] = parseVertexRow(gridArray.getJSONArray(i), version);
        }

        return vertices;
    }

    private PhotoVertex[] parseVertexRow(JSONArray rowArray, int version) throws JSONException {
        PhotoVertex[] vertices = new PhotoVertex[rowArray.length()];

        for (int i = 0; i < vertices.length; ++i) {
            vertices[i] = parseVertex(rowArray.getJSONArray(i), version);
        }

        return vertices;
    }

    private PhotoVertex parseVertex(JSONArray vertexArray, int version) throws JSONException {
        PhotoVertex vertex = new PhotoVertex();
        // Values are read as double and narrowed to float, so any precision beyond float is lost.
        vertex.stabilizatorFullCoef = (float) vertexArray.getDouble(STAB_FULL_MASS_ENV_PROP);
        vertex.mass = (float) vertexArray.getDouble(MASS_PROP);
        vertex.envAccelerationCoef = (float) vertexArray.getDouble(ENV_ACCEL_PROP);
        // Example: under version 2, [0.5, 1, 0.2] or any array of 4 or 5 entries gets a zero
        // normal, while [0.5, 1, 0.2, 0, 1, 0] reads the normal (0, 1, 0). Under version 1,
        // entries past index 2 are ignored.
        if (version >= 2 && vertexArray.length() >= 6) {
            vertex.scaleNormalX = (float) vertexArray.getDouble(SN_X_PROP);
            vertex.scaleNormalY = (float) vertexArray.getDouble(SN_Y_PROP);
            vertex.scaleNormalZ = (float) vertexArray.getDouble(SN_Z_PROP);
        } else {
            vertex.scaleNormalX = vertex.scaleNormalY = vertex.scaleNormalZ = 0.0f;
        }
        return vertex;
    }

    @Override
    public String serialize(PhotoDescription pd) {
        if (pd == null) {
            throw new IllegalArgumentException("photoDescription cannot be null.");
        }

        JSONObject pdObj = new JSONObject();
        try {
            int version = 2;
            pdObj.put(VERSION_PROP_NAME, version);
            pdObj.put(IS_LANDSCAPE_PROP_NAME, pd.isLandscape);
            pdObj.put(LEFT_PX_PROP_NAME, pd.leftPixelIndex);
            pdObj.put(RIGHT_PX_PROP_NAME, pd.rightPixelIndex);
            pdObj.put(TOP_PX_PROP_NAME, pd.topPixelIndex);
            pdObj.put(BOTTOM_PX_PROP_NAME, pd.bottomPixelIndex);
            pdObj.put(DEG_PROP, pd.scaleDegree);

            // Serialisieren der Vertex-Daten.
            if (pd.photoVertices != null) {
                // Rows are written in array order, one JSON array per row. When photoVertices is
                // null this block is skipped and the key is left out, which the parsers read as no
                // grid.
                JSONArray vertexGridArray = new JSONArray();
                for (int i = 0; i < pd.photoVertices.length; ++i) {
                    vertexGridArray.put(verticesToJson(pd.photoVertices[i]));
                }
                pdObj.put(VERTICES_PROP_NAME, vertexGridArray);
            }
        } catch (JSONException e) {
            // The org.json put methods reject NaN and infinite numbers, so such a vertex value
            // ends here with a null result.
            logger.verbose("PhotoDescriptionSerializer", "Error while serializing photo description to JSON.", e);
            return null;
        }

        return pdObj.toString();
    }

    private JSONArray verticesToJson(PhotoVertex[] verticesArray) throws JSONException {
        JSONArray verticesJson = new JSONArray();
        for (int i = 0; i < verticesArray.length; ++i) {
            verticesJson.put(vertexToJson(verticesArray[i]));
        }
        return verticesJson;
    }

    private JSONArray vertexToJson(PhotoVertex vertex) throws JSONException {
        JSONArray vertexJson = new JSONArray();
        vertexJson.put(vertex.stabilizatorFullCoef);
        vertexJson.put(vertex.mass);
        vertexJson.put(vertex.envAccelerationCoef);
        // Mirrors parseVertex: a normal of (0, 0, 0) writes 3 entries and any other normal writes
        // 6, so a zero normal is stored as absent and reads back as zero.
        if (vertex.scaleNormalX != 0.0F || vertex.scaleNormalY != 0.0F || vertex.scaleNormalZ != 0.0F) {
            vertexJson.put(vertex.scaleNormalX);
            vertexJson.put(vertex.scaleNormalY);
            vertexJson.put(vertex.scaleNormalZ);
        }

        return vertexJson;
    }
}
