/* Stand-in for the Matisse image picker's picked item, written for this project's runs and tests. */
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

public class Item {
    public final Uri uri;
    /** The media type, e.g. image/gif, or null when it is unknown. */
    public final String mimeType;
    /** Bytes; 0 when unknown. */
    public final long size;

    public Item(Uri uri, String mimeType, long size) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
    }

    public Uri getContentUri() {
        return uri;
    }
}
