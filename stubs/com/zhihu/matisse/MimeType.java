/*
 * Stand-in for the Matisse picker (com.zhihu.matisse), which is not served on Maven Central: the
 * choice is handed to its screen (ui.MatisseActivity), whose result carries the picked Uris.
 */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/** Kinds of media to pick. */
public enum MimeType {
    IMAGE("image/*"),
    VIDEO("video/*");

    final String type;

    MimeType(String type) {
        this.type = type;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(IMAGE);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(VIDEO);
    }
}
