package com.evdenor.jellify.photo;

import java.io.File;

/**
 * Speichert & lädt die zum Bild gehörigen Beschreibungen.
 *
 */
public interface PhotoDescriptionStore {

    /**
     * Lädt die mit dem Bild assoziierte Beschreibung.
     *
     * @param photoDescriptionFile Der Pfad zur Beschreibung.
     * @return Die Beschreibung oder <code>null</code> wenn diese nicht übernommen werden konnte.
     */
    PhotoDescription loadDescription(File photoDescriptionFile);

    /**
     * Serialisiert die Beschreibung und speichert diese.
     *
     * @param photoDescription Die Beschreibung.
     * @param photoDescriptionFile Der Pfad der Beschreibungs-Datei.
     * @return <code>true</code> wenn die Beschreibung gespeichert wurde. Ansonsten <code>false</code>.
     */
    boolean saveDescription(PhotoDescription photoDescription, File photoDescriptionFile);


    /**
     * Speichert eine bereits serialisierte Beschreibung.
     *
     * @param photoDescriptionString Der serialisierte Inhalt.
     * @param photoDescriptionFile Der Pfad der Beschreibungs-Datei.
     * @return true, im Fehlerfall false.
     */
    boolean saveDescriptionString(String photoDescriptionString, File photoDescriptionFile);
}
