/*
 * Holds a numeric format code and its name; the name is checked by Preconditions.checkNotEmpty
 * before either field is set, and the code is not checked.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.utils.Preconditions;

/**
 * Repräsentiert ein Format mit Code und Namen.
 *
 */

public class ExportFormat {
    public final int formatCode;
    public final String formatName;

    public ExportFormat(int formatCode, String formatName) {
        Preconditions.checkNotEmpty(formatName, "format");

        this.formatCode = formatCode;
        this.formatName = formatName;
    }
}
