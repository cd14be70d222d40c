package com.evdenor.corelibrary.utils;

import com.evdenor.corelibrary.common.Cancellable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    /**
     * Downloads file from given url and saves it to the given destination file. Supported protocol is HTTP GET.
     * @param urlString URL of a file to download. Cannot be null or empty.
     * @param readTimeout Read timeout in milliseconds. Must be >= 0.
     * @param connectTimeout Connect timeout in milliseconds. Must be >= 0.
     * @param destinationFile Destination file for downloaded file. Cannot be null.
     * @param cancellable Can be used to cancel operation from a different thread. Can be null.
     * @return True if download completed successfully, otherwise false.
     * @throws IOException If connecting, reading or writing fails.
     */
    public static boolean downloadFile(String urlString,
                                       int readTimeout,
                                       int connectTimeout,
                                       File destinationFile,
                                       Cancellable cancellable) throws IOException {
        if (urlString == null || urlString.equals(""))
            throw new IllegalArgumentException("urlString cannot be null or empty");
        if (readTimeout < 0)
            throw new IllegalArgumentException("readTimeout has to be >= 0");
        if (connectTimeout < 0)
            throw new IllegalArgumentException("connectTimeout has to be >= 0");
        if (destinationFile == null)
            throw new IllegalArgumentException("destinationFile cannot be null");

        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A value of 0 means no timeout for HttpURLConnection.
            conn.setReadTimeout(readTimeout);
            conn.setConnectTimeout(connectTimeout);
            conn.setRequestMethod("GET");
            // Asks intermediate caches to revalidate instead of answering with a stored copy.
            conn.addRequestProperty("Cache-Control", "no-cache");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            // Any status other than 200 returns false before the destination file is opened, so
            // the file is left untouched.
            if (response != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return false;
            }
            in = conn.getInputStream();
            // Creates the file or truncates an existing one.
            out = new FileOutputStream(destinationFile);

            byte[] buffer = new byte[1024];
            int bytesRead;
            // The loop ends when read returns -1 at end of stream.
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
                // Cancellation is checked after each chunk of up to 1024 bytes. A cancelled
                // download returns false and leaves the partial file in place.
                if (cancellable != null && cancellable.isCancelled()) {
                    return false;
                }
            }
            return true;
        } finally {
            // Runs on every exit path, including the early false returns.
            if (out != null)
                out.close();
            if (in != null)
                in.close();
        }
    }
}
