/*
 * Carries out file and stream I/O on top of java.io, logging most failures through the injected
 * Logger and returning false, null or -1 instead of throwing. Null or empty arguments raise
 * IllegalArgumentException. writeText and readText are UTF-8 wrappers over writeBytes and
 * readBytes, which resolve a file name inside an existing directory. deleteFile and getSize
 * recurse through directory trees. Each method opens and closes its own streams, so the logger is
 * the only state the methods share.
 */
package com.evdenor.corelibrary.data;

import android.media.ExifInterface;

import com.evdenor.corelibrary.common.Cancellable;
import com.evdenor.corelibrary.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

/**
 * Default FileManager implementation.
 */
public class DefaultFileManager implements FileManager {

    /**
     * Receives every diagnostic message; the constructor rejects null, so the methods log without
     * further checks.
     */
    private final Logger logger;


    public DefaultFileManager(Logger logger) {
        if (logger == null) {
            throw new IllegalArgumentException("logger cannot be null.");
        }
        this.logger = logger;
    }


    @Override
    public ExifInterface readExif(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }
        String canonicalPath;
        try {
            // The resolved canonical path is what ExifInterface opens and what the later log
            // messages report.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            logger.verbose("FileManager",
                    "Unable to read EXIF - unable to get canonical path for the file '"
                            + file.getAbsolutePath() + "'.");
            return null;
        }
        if (!file.isFile()) {
            logger.verbose("FileManager", "Unable to read EXIF - file '" + canonicalPath
                    + "' does not represent a file on file system.");
            return null;
        }
        try {
            // ExifInterface reads the file in its constructor, so I/O errors surface here and
            // become a null result.
            return new ExifInterface(canonicalPath);
        } catch (IOException e) {
            logger.verbose("FileManager", "Unable to read EXIF from file '"
                    + canonicalPath + "'.");
        }
        return null;
    }

    @Override
    public boolean copyFile(File source, File destination) {
        if (source == null) {
            throw new IllegalArgumentException("source cannot be null.");
        }
        if (destination == null) {
            throw new IllegalArgumentException("destination cannot be null.");
        }
        FileInputStream inputStream;
        try {
            inputStream = new FileInputStream(source);
        } catch (FileNotFoundException e) {
            logger.verbose("FileManager", "Unable to copy - file '"
                    + source.getAbsolutePath()  + "' input stream cannot be opened.", e);
            return false;
        }
        FileOutputStream outputStream;
        try {
            // Passing false truncates an existing destination instead of appending to it.
            outputStream = new FileOutputStream(destination, false);
        } catch (IOException e) {
            logger.verbose("FileManager", "Unable to copy - file '"
                    + destination.getAbsolutePath()
                    + "' output stream cannot be opened.", e);
            // The input stream is already open at this point, and the finally block below is not
            // reached on this path, so it has to be closed here.
            try {
                inputStream.close();
            } catch (IOException e2) {
                logger.verbose("FileManager", "Error while closing file '"
                        + source.getAbsolutePath() + "' input stream.", e2);
            }
            return false;
        }
        final FileChannel inputChannel = inputStream.getChannel();
        final FileChannel outputChannel = outputStream.getChannel();
        try {
            // transferTo is repeated until the size the source has at this moment has been
            // copied, starting at position 0.
            final long size = inputChannel.size();
            long position = 0;
            while (position < size) {
                final long transferred =
                        inputChannel.transferTo(position, size - position, outputChannel);
                // A transfer of zero or fewer bytes stops the loop so it cannot spin forever.
                // Example: if transferTo moves 4 MB, 4 MB and then 2 MB of a 10 MB source,
                // position goes 0, 4, 8, 10 MB and the loop exits.
                if (transferred <= 0) {
                    break;
                }
                position += transferred;
            }
            return true;
        } catch (IOException e) {
            logger.verbose("FileManager", "Unable to copy file '"
                    + source.getAbsolutePath() + "' to file '"
                    + destination.getAbsolutePath() + "'.", e);
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ie) {
                logger.verbose("FileManager", "Error while closing file '"
                        + source.getAbsolutePath() + "' input stream.", ie);
            }
            try {
                outputStream.close();
            } catch (IOException ie) {
                logger.verbose("FileManager", "Error while closing file '"
                        + destination.getAbsolutePath() + "' output stream.", ie);
                // Returning from finally replaces the true from the try block, so a copy whose
                // destination cannot be closed counts as failed, while a failed input close is
                // only logged.
                return false;
            }
        }
    }

    @Override
    public boolean writeText(File file, String fileName, String text) {
        if (text == null) {
            throw new IllegalArgumentException("data cannot be null.");
        }
        try {
            // Text is encoded as UTF-8, matching the decoding done in readText.
            return writeBytes(file, fileName, text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            logger.verbose("FileManager", "Error while converting string to byte array.", e);
            return false;
        }
    }

    @Override
    public boolean writeBytes(File file, String fileName, byte[] data) {
        if (file == null) {
            throw new IllegalArgumentException("folder cannot be null.");
        }
        // Empty names are rejected along with null.
        if (fileName == null || fileName.equals("")) {
            throw new IllegalArgumentException("folder cannot be null or empty string.");
        }
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null.");
        }
        // The directory is not created here, so writing into a missing folder returns false
        // instead.
        if (!file.isDirectory()) {
            logger.verbose("FileManager",
                    "Unable to write data to file '" + fileName
                            + "' - directory does not represent directory on file system.");
            return false;
        }

        File fileInstance = new File(file, fileName);
        String fileCanonicalPath;
        try {
            fileCanonicalPath = fileInstance.getCanonicalPath();
        } catch (IOException e) {
            logger.verbose("FileManager",
                    "Unable to write data to file '" + fileName
                            + "' - canonical file path cannot be retrieved.", e);
            return false;
        }

        FileOutputStream outputStream = null;
        try {
            // Opening with append set to false creates the file or truncates an existing one, so
            // afterwards it holds only the given data.
            outputStream = new FileOutputStream(fileCanonicalPath, false);
            outputStream.write(data);
            // This return still passes through finally, where a failed close replaces it with
            // false.
            return true;
        } catch (IOException e) {
            logger.verbose("FileManager", "Error while saving data to file '"
                    + fileCanonicalPath + "'.", e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    logger.verbose("FileManager", "Error while closing file '"
                            + fileCanonicalPath + "' stream.", e);
                    return false;
                }
            }
        }
        // Reached only after a write exception has been logged.
        return false;
    }

    @Override
    public boolean deleteFile(File file, boolean keepFile) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }
        if (!file.exists()) {
            logger.verbose("FileManager",
                    "Unable to delete file '" + file.getAbsolutePath()
                            + "' - file does not exist.");
            return false;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, which ends the deletion
            // before anything is removed.
            File[] files = file.listFiles();
            if (files == null) {
                return false;
            }
            // Children are deleted recursively with keepFile false and their results are ignored.
            // Example: deleteFile(dir, true) removes what it can beneath dir and returns true even
            // if some children could not be removed.
            for (int i = 0; i < files.length; ++i) {
                deleteFile(files[i], false);
            }
        }
        // With keepFile true, the delete call is skipped and the method reports success. Otherwise
        // File.delete decides, and for a directory that succeeds only if it is now empty.
        return keepFile || file.delete();
    }

    @Override
    public byte[] readBytes(File file, String fileName) {
        if (file == null) {
            throw new IllegalArgumentException("folder cannot be null.");
        }
        if (fileName == null || fileName.equals("")) {
            throw new IllegalArgumentException("folder cannot be null or empty string.");
        }
        if (!file.isDirectory()) {
            logger.verbose("FileManager",
                    "Unable to read data from file '" + fileName
                            + "' - directory does not represent directory on file system.");
            return null;
        }

        File fileInstance = new File(file, fileName);
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(fileInstance);
        } catch (FileNotFoundException e) {
            logger.verbose("FileManager",
                    "Unable to open file '" + fileInstance.getAbsolutePath()
                            + "' input stream.", e);
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Chunks of up to 1024 bytes are appended to the growing ByteArrayOutputStream until read
        // returns -1, so the file size need not be known in advance.
        byte[] buffer = new byte[1024];
        int nRead;
        try {
            while ((nRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, nRead);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            logger.verbose("FileManager", "Error while reading file '"
                    + fileInstance.getAbsolutePath() + "' content.", e);
            return null;
        } finally {
            // Both streams are closed on every path; a failed close is only logged and does not
            // change the returned value.
            try {
                inputStream.close();
            } catch (IOException e) {
                logger.verbose("FileManager", "Error while closing file '"
                        + fileInstance.getAbsolutePath() + "' reader.", e);
            }
            try {
                outputStream.close();
            } catch (IOException ie) {
                logger.verbose("FileManager", "Error while closing output stream.", ie);
            }
        }
    }

    @Override
    public byte[] readStream(InputStream inputStream, Cancellable cancellable, long maxSize,
                             ReadCallback callback) {
        if (inputStream == null) {
            throw new IllegalArgumentException("inputStream cannot be null.");
        }
        if (cancellable == null) {
            throw new IllegalArgumentException("cancelable cannot be null.");
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int nRead;
        // nTotalBytes counts the bytes kept so far and is compared with maxSize after every chunk.
        int nTotalBytes = 0;
        try {
            while ((nRead = inputStream.read(buffer)) != -1) {
                // Cancellation is checked after each successful read, so the chunk just read is
                // discarded. The break still falls through to return the bytes collected before
                // cancellation rather than null.
                if (cancellable.isCancelled()) {
                    if (callback != null) {
                        // The three flags give the reason in the order cancelled, too large, I/O
                        // error; each call here sets exactly one of them.
                        callback.onInterrupted(true, false, false);
                    }
                    break;
                }
                outputStream.write(buffer, 0, nRead);
                nTotalBytes += nRead;
                // Example: with maxSize 2000, two reads of 1024 bytes bring the total to 2048,
                // which exceeds the limit, so null is returned after the callback. A total exactly
                // equal to maxSize is still accepted.
                if (nTotalBytes > maxSize) {
                    logger.verbose("FileManager", "Data behind the stream too large.");
                    if (callback != null) {
                        callback.onInterrupted(false, true, false);
                    }
                    return null;
                }
            }
        } catch (IOException e) {
            logger.verbose("FileManager", "Error while reading the stream.", e);
            if (callback != null) {
                callback.onInterrupted(false, false, true);
            }
            return null;
        } finally {
            // The caller's stream is closed on every path, so it must not be used after this call.
            try {
                inputStream.close();
            } catch (IOException e) {
                logger.verbose("FileManager", "Error while closing stream.", e);
            }
            try {
                outputStream.close();
            } catch (IOException ie) {
                logger.verbose("FileManager", "Error while closing output stream.", ie);
            }
        }
        // Reached at the normal end of the stream and after cancellation.
        return outputStream.toByteArray();
    }

    @Override
    public String readText(File file, String fileName) {
        // Argument checks and missing-directory handling come from readBytes, and a null from it
        // is passed on unchanged.
        byte[] data = readBytes(file, fileName);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.verbose("FileManager", "Error while converting byte array to UTF-8 string.", e);
            return null;
        }
    }

    @Override
    public boolean createFile(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }
        // An existing regular file yields false, in line with createNewFile, which also returns
        // false when the path already exists.
        if (file.isFile()) {
            return false;
        }
        try {
            if (!file.createNewFile()) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        // The final check confirms that the new path is a regular file.
        if (!file.isFile()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean moveFile(File from, File to) {
        if (from == null) {
            throw new IllegalArgumentException("source cannot be null.");
        }
        if (to == null) {
            throw new IllegalArgumentException("destination cannot be null.");
        }
        // An existing destination is refused up front, so a move never replaces anything.
        if (to.exists()) {
            return false;
        }
        try {
            // renameTo reports most failures, such as a move across file systems, by returning
            // false rather than throwing.
            return from.renameTo(to);
        } catch (SecurityException e) {
            logger.verbose("FileManager", "Unable to move file.", e);
            return false;
        }
    }

    @Override
    public long getSize(File file) {
        if (file == null) {
            throw new IllegalArgumentException("file cannot be null.");
        }
        if (!file.exists()) {
            logger.verbose("FileManager",
                    "Unable to get file '" + file.getAbsolutePath() + "' size - file does not exist.");
            return -1;
        }
        // A directory's size is the recursive sum of its entries' lengths, and an unreadable child
        // makes the whole result -1 rather than a partial sum. Example: a folder with files of 100
        // and 250 bytes and a subfolder holding 50 bytes returns 400.
        if (file.isDirectory()) {
            long size = 0;
            final File[] files = file.listFiles();
            if (files == null) {
                return -1;
            }
            for (int i = 0; i < files.length; ++i) {
                long fileSize = getSize(files[i]);
                if (fileSize == -1) {
                    return -1;
                }
                size += fileSize;
            }
            return size;
        }
        // For a regular file, File.length gives its byte count.
        return file.length();
    }
}
