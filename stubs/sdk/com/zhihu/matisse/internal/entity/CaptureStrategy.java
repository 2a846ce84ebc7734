/* Stand-in for the Matisse image picker's camera settings, written for this project's runs and tests. */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    /** True: the photo goes to the public Pictures folder; false: to the app's own. */
    public final boolean isPublic;
    /** The FileProvider authority the camera writes through. */
    public final String authority;
    /** The sub-folder of Pictures. */
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
