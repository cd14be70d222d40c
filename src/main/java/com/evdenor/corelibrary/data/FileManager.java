package com.evdenor.corelibrary.data;

import android.media.ExifInterface;

import com.evdenor.corelibrary.common.Cancellable;

import java.io.File;
import java.io.InputStream;

/**
 * File helpers that report failure through their result, not by throwing. In DefaultFileManager
 * only null or empty arguments throw IllegalArgumentException. writeText and readText both use
 * UTF-8, so readText decodes other files correctly only if they are UTF-8 too. The folder-based
 * methods never create the folder, and a missing one gives false or null. readStream closes the
 * stream it is given in every case, and on cancellation it returns the bytes read so far rather
 * than null. deleteFile with keepFile true empties a folder but reports true even if some entries
 * remain. getSize returns -1 as soon as any entry in a folder cannot be listed or does not exist,
 * rather than a partial sum. moveFile refuses to overwrite an existing destination.
 */
public interface FileManager {

    /**
     * Told why {@link #readStream} stopped before the end of the stream.
     */
    interface ReadCallback {
        void onInterrupted(boolean cancelled, boolean tooLarge, boolean ioError);
    }

    /**
     * Returns EXIF information of given file.
     *
     * @param file Instance of file.
     * @return EXIF information or null, if unable to access the file.
     */
    ExifInterface readExif(File file);

    /**
     * Creates a copy of a file. The destination file will have to be deleted by the caller, if not used anymore.
     * In case that the destination file exists, the contents will be overwritten.
     *
     * @param source File (source) to copy.
     * @param destination Copy (file path) of source file.
     * @return True, if file has been copied. False, if any exception occurred.
     */
    boolean copyFile(File source, File destination);

    /**
     * Writes string to a given file. Function tries to create the file if it does not exist.
     * In case the file already exists, its contents are deleted and rewritten.
     *
     * @param folder  Folder containing the file.
     * @param fileName Name of the file.
     * @param data String to be saved in the file.
     * @return True, if data have been successfully saved. False, if any exception occurs.
     */
    boolean writeText(File folder, String fileName, String data);

    /**
     * Writes bytes to given file. Function tries to create the file if it does not exist.
     * In case the file already exists, its contents are deleted and rewritten.
     *
     * @param folder  Folder containing the file.
     * @param fileName Name of the file.
     * @param data Data to be saved in the file.
     * @return True, if data have been successfully saved. False, if any exception occurs.
     */
    boolean writeBytes(File folder, String fileName, byte[] data);

    /**
     * Deletes a given file. Function can delete also folders all content inside the folder will be deleted.
     *
     * @param file  File to be deleted.
     * @param keepFile If true, the given file itself is not deleted; only the content of
     *                 a folder is deleted.
     * @return True, if file has been deleted. False, if any exception occurs.
     */
    boolean deleteFile(File file, boolean keepFile);

    /**
     * Reads bytes from given file.
     *
     * @param folder Folder containing the file.
     * @param fileName Name of the file.
     * @return Saved bytes or null, if unable to open the file or any I/O exception occurs.
     */
    byte[] readBytes(File folder, String fileName);

    /**
     * Tries to read bytes from the stream. In case of success, function returns the byte array.
     * In case the callback is not null and cancellation of the stream or any error occurs,
     * callback will be notified about the result of operation.
     * @param inputStream InputStream to read bytes from.
     * @param cancellable The operation can be cancelled by this interface.
     * @param maxSize Maximum stream size to read, in bytes. If data behind the stream are larger than this
     *                value, function will return null.
     * @param callback Callback to be notified about the state of operation.
     * @return Array of read bytes or null if any error occurred.
     */
    byte[] readStream(InputStream inputStream, Cancellable cancellable, long maxSize, ReadCallback callback);

    /**
     * Reads string from given file. The string must be saved using UTF8 encoding.
     *
     * @param folder Folder containing the file.
     * @param fileName Name of the file.
     * @return Saved string or null, if unable to open the file or any I/O exception occurs.
     */
    String readText(File folder, String fileName);

    /**
     * Creates a given empty file. It works generally the same way as createNewFile() method.
     *
     * @param file File instance.
     * @return True, if file has been created. False if file already exist or any I/O exception occurs.
     */
    boolean createFile(File file);

    /**
     * Moves given file to a new location.
     *
     * @param source Source.
     * @param destination Destination.
     * @return True, if all went fine.
     */
    boolean moveFile(File source, File destination);

    /**
     * Returns size of given file or folder.
     *
     * @param file File or folder to be tested.
     * @return Size of file or folder, or -1 if it cannot be determined.
     */
    long getSize(File file);
}
