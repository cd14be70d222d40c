/*
 * Holds a fixed, read-only catalogue of bundled sample photos, each an image, description and
 * thumbnail path plus a locked flag. getSamples returns the same unmodifiable list on every call;
 * it holds one entry.
 */
package com.evdenor.jellify.photo;

import com.evdenor.corelibrary.utils.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SamplePhotos {
    public static class SamplePhoto {
        public final String thumbImagePath;
        public final String descriptionPath;
        public final String imagePath;
        public final boolean locked;

        /**
         * The parameters come in image, description, thumbnail order, which differs from the field
         * order. Every path must pass Preconditions.checkNotEmpty before any field is assigned.
         */
        public SamplePhoto(String imagePath, String descriptionPath, String thumbImagePath, boolean locked) {
            Preconditions.checkNotEmpty(imagePath, "imagePath");
            Preconditions.checkNotEmpty(descriptionPath, "descriptionPath");
            Preconditions.checkNotEmpty(thumbImagePath, "thumbImagePath");
            this.thumbImagePath = thumbImagePath;
            this.descriptionPath = descriptionPath;
            this.imagePath = imagePath;
            this.locked = locked;
        }
    }

    /**
     * Built once when the class loads; the unmodifiable wrapper makes add or remove on the
     * returned list throw UnsupportedOperationException.
     */
    private static final List<SamplePhoto> samples = Collections.unmodifiableList(new ArrayList<SamplePhoto>() {{
        add(new SamplePhoto("samples/statue_img.dat",
                "samples/statue_desc.dat",
                "samples/statue_thumb.dat",
                false)
        );
    }});

    public static List<SamplePhoto> getSamples() {
        return samples;
    }
}
