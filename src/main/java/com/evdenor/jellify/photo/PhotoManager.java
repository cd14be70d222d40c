package com.evdenor.jellify.photo;

import android.net.Uri;

import com.evdenor.corelibrary.common.Cancellable;
import com.evdenor.corelibrary.common.StateChecker;
import com.evdenor.corelibrary.data.RotatedBitmap;
import com.evdenor.corelibrary.imaging.ThumbnailResult;

import java.io.File;
import java.util.Set;

/** Verwaltet die Benutzerbilder.
 *
 */
public interface PhotoManager extends StateChecker {

    /**
     * Gibt die Anzahl der Bilder.
     *
     * @return Die Anzahl.
     */
    int getPhotoCount();

    /**
     * Gibt die Position der übergebenen Beschreibung.
     *
     * @param description Die zu findende Beschreibung.
     * @return Die Position.
     */
    int indexOfDescription(PhotoDescription description);

    /** Importiert das unter dem gegebenen Uri liegende Bild.
     *
     * @param uri Der Uri.
     * @param cancellable Objekt, welches den Import-Prozess stoppen kann.
     * @return Das Ergebnis des Imports.
     */
    ExportFormat importPhoto(Uri uri, Cancellable cancellable);

    /** Exportiert ein Bild.
     *
     * @param exportTypeCode Der Export-Typ.
     * @param exportDirPath Das Export-Verzeichnis.
     * @return Wahr bei Erfolg. Ansonsten falsch.
     */
    boolean exportPhoto(int exportTypeCode, String exportDirPath);

    /**
     * Gibt die Ids der Bilder.
     *
     * @return Set von den Bild-Ids.
     */
    Set<Integer> getPhotoIds();

    /**
     * Eine neue Datei, in die die Kamera ihr Bild schreibt.
     *
     * @return Pfad.
     */
    File createCameraFile();

    /**
     * Eine neue temporäre GIF-Datei.
     *
     * @return Pfad.
     */
    File createGifFile();

    /**
     * Eine neue temporäre Video-Datei.
     *
     * @return Pfad.
     */
    File createVideoFile();

    /**
     * Prüft, ob die Datei ein gültiges Foto ist.
     *
     * @param photoImageFile Der zu prüfende Pfad.
     * @return True wenn die Datei gültig ist.
     */
    boolean isValidPhotoFile(File photoImageFile);

    /**
     * Prüft, ob die Datei eine gültige Export-Datei ist.
     *
     * @param exportFile Der Datei-Pfad.
     * @return Wahr, wenn die Datei gültig ist.
     */
    boolean isValidExportFile(File exportFile);

    /**
     * Lädt das über die Id angegebene Bild.
     *
     * @param photoId Die Id, z.B. von {@link #getPhotoIds()}.
     * @return Das Lade-Ergebnis.
     */
    PhotoLoadResult getPhoto(int photoId);

    /**
     * Gibt an, ob das über die Id bestimmte Bild geladen ist.
     *
     * @param photoId Die Id des gesuchten Bildes.
     * @return Wahr, wenn das Bild geladen ist.
     */
    boolean isPhotoLoaded(int photoId);

    /** Gibt die Bilddaten zurück.
     *
     * @return Die Bilddaten.
     */
    RotatedBitmap getImageData();

    /** Gibt die Thumbnail-Daten zum Bild.
     *
     * @param photoId Die gesuchte Bild-Id.
     * @return Die Thumbnail-Daten.
     */
    ThumbnailResult getTextureInfo(int photoId);

    /**
     * Löscht Daten aus dem Cache.
     */
    void clearCache();

    /**
     * Zeigt an, ob gerade eine Operation stattfindet.
     *
     * @return True, wenn gerade eine Operation stattfindet.
     */
    boolean isBusy();
}
