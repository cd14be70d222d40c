package com.evdenor.corelibrary.data;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.evdenor.corelibrary.common.Cancellable;

/**
 * Interface for resource manager.
 */
public interface ResourceProvider {

    /**
     * Returns string representation of given resource.
     *
     * @param resourceId Resource ID.
     * @return String.
     */
    String getString(int resourceId);

    /**
     * Returns text representation of file. Input file is identified by full file path in
     * filePath parameter.
     *
     * @param filePath Full path to file.
     * @return Text.
     */
    String loadText(String filePath);

    /**
     * Returns byte representation of file. Input file is identified by full file path in
     * filePath parameter.
     *
     * @param filePath Full path to file.
     * @param maxSize Maximum size of file to read, in bytes. If size exceeds the value, function
     *                should return null.
     * @param cancellable Function should check for cancellation state in regular basis.
     * @return Bytes.
     */
    byte[] loadBytes(String filePath, Cancellable cancellable, long maxSize);

    /**
     * Returns drawable object which represents given file.
     *
     * @param filePath Path to file containing drawable.
     * @return Drawable object or null, if unable to load given path.
     */
    Drawable getDrawable(String filePath);

    /**
     * Returns resource value which represents boolean setting.
     * @param resourceId Resource ID.
     * @return True if resource value has been interpreted as true value, false otherwise.
     */
    boolean isEnabled(int resourceId);

    /**
     * Returns resource value which represents float number.
     * @param resourceId Resource ID.
     * @return Float value.
     */
    float getFloat(int resourceId);

    /**
     * Returns resource value which represents integer number.
     * @param resourceId Resource ID.
     * @return Integer value.
     */
    int getInt(int resourceId);

    /**
     * Returns bitmap for the resource.
     * @param resourceId Resource ID.
     * @return Bitmap.
     */
    Bitmap getBitmap(int resourceId);

    /**
     * Returns image size of the given resource. Both values are returned inside the pair. The first
     * value represents width and the second height.
     * @param resourceId Resource ID.
     * @return Resource image size.
     */
    Pair<Integer, Integer> getSize(int resourceId);

    /**
     * Reads the text of the raw resource.
     * @param resourceId Resource ID.
     * @return Resource text, or null if it cannot be read.
     */
    String readRawText(int resourceId);

}
