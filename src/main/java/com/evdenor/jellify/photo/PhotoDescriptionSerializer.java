package com.evdenor.jellify.photo;

/**
 * Serialisiert die {@link PhotoDescription} in ein lesbares Format.
 *
 */
public interface PhotoDescriptionSerializer {

    /**
     * Deserialisiert die übergebene Beschreibung.
     *
     * @param photoDescriptionString Die serialisierte Beschreibung.
     * @return Die Beschreibung oder <code>null</code>.
     */
    PhotoDescription deserialize(String photoDescriptionString);

    /**
     * Serialisiert die Beschreibung.
     *
     * @param photoDescription Die Beschreibung.
     * @return Der serialisierte Inhalt oder <code>null</code>.
     */
    String serialize(PhotoDescription photoDescription);
}
