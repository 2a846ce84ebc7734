/* Stand-in for the Matisse image picker's media types, written for this project's runs and tests. */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/bmp", "bmp"),
    WEBP("image/webp", "webp");

    private final String mMimeType;
    private final String[] mExtensions;

    MimeType(String mimeType, String... extensions) {
        mMimeType = mimeType;
        mExtensions = extensions;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public String getMimeType() {
        return mMimeType;
    }

    /** The usual file extension of a media type; jpg when it is unknown. */
    static String extensionOf(String mimeType) {
        for (MimeType type : values()) {
            if (type.mMimeType.equals(mimeType)) {
                return type.mExtensions[0];
            }
        }
        return "jpg";
    }

    /** The type a file name's extension names, or null. */
    static String typeOfName(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        for (MimeType type : values()) {
            for (String ext : type.mExtensions) {
                if (lower.endsWith("." + ext)) {
                    return type.mMimeType;
                }
            }
        }
        return null;
    }
}
