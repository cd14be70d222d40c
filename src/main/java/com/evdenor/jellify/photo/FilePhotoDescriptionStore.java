/*
 * Loads and saves photo descriptions as text files by splitting each File into its parent
 * directory and file name for the FileManager, while the serializer converts between the text and
 * a PhotoDescription. Loading returns null when the file is absent, is a directory, reads as
 * empty, or cannot be deserialized. Saving returns false when serialization returns null or the
 * write fails. Null arguments throw IllegalArgumentException.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.data.FileManager;

import java.io.File;

/**
 * Speichert & lädt die zum Bild gehörigen Beschreibungen als Text-Dateien.
 *
 */
public class FilePhotoDescriptionStore implements PhotoDescriptionStore {
    private final FileManager fileManager;
    private final PhotoDescriptionSerializer serializer;

    public FilePhotoDescriptionStore(FileManager fileManager, PhotoDescriptionSerializer photoDescriptionSerializer) {
        if (fileManager == null) {
            throw new IllegalArgumentException("fileManager cannot be null.");
        }
        if (photoDescriptionSerializer == null) {
            throw new IllegalArgumentException("photoDescriptionSerializer cannot be null.");
        }
        this.fileManager = fileManager;
        serializer = photoDescriptionSerializer;
    }

    @Override
    public PhotoDescription loadDescription(File photoDescriptionFile) {
        if (photoDescriptionFile == null) {
            throw new IllegalArgumentException("photoDescriptionFile cannot be null.");
        }

        // isFile is false for a missing path or a directory, so the FileManager is not asked to
        // read in those cases.
        if (photoDescriptionFile.isFile()) {
            File imageDir = photoDescriptionFile.getParentFile();
            String descrFileName = photoDescriptionFile.getName();
            String descrSerialized = fileManager.readText(imageDir, descrFileName);
            // Null or empty text becomes a null result here, before deserialize is called, because
            // the JSON serializer would throw on such input.
            if (descrSerialized != null && !descrSerialized.equals("")) {
                PhotoDescription desc = serializer.deserialize(descrSerialized);
                if (desc != null) {
                    return desc;
                }
            }
        }

        return null;
    }

    @Override
    public boolean saveDescription(PhotoDescription photoDescription, File photoDescriptionFile) {
        // Beschreibung serialisieren und in einer Datei speichern
        if (photoDescription == null) {
            throw new IllegalArgumentException("photoDescription cannot be null.");
        }
        if (photoDescriptionFile == null) {
            throw new IllegalArgumentException("photoDescriptionFile cannot be null.");
        }

        // A null from serialize, such as after a JSON error, skips the write and returns false.
        String descrSerialized = serializer.serialize(photoDescription);
        if (descrSerialized != null) {
            File imageDir = photoDescriptionFile.getParentFile();
            String descrFileName = photoDescriptionFile.getName();
            if (fileManager.writeText(imageDir, descrFileName, descrSerialized)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The text is written as given, without checking that it can be deserialized; only null and
     * empty strings are rejected.
     */
    @Override
    public boolean saveDescriptionString(String photoDescriptionString, File photoDescriptionFile) {
        if (photoDescriptionString == null || photoDescriptionString.equals("")) {
            throw new IllegalArgumentException("photoDescriptionString cannot be null or empty.");
        }
        if (photoDescriptionFile == null) {
            throw new IllegalArgumentException("photoDescriptionFile cannot be null.");
        }

        File imageDir = photoDescriptionFile.getParentFile();
        String descrFileName = photoDescriptionFile.getName();
        if (fileManager.writeText(imageDir, descrFileName, photoDescriptionString)) {
            return true;
        }

        return false;
    }
}
