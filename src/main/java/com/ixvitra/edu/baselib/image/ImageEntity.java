/*
 * A Parcelable holding one url string so it can travel in intents. The parcel constructor reads
 * exactly the single string that writeToParcel writes, so the two must change together.
 */
package com.ixvitra.edu.baselib.image;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One rendition of an image: a local file path or a remote URL.
 */
public class ImageEntity implements Parcelable {
    /**
     * Package-private, so code in this package can read and write it without the accessors.
     */
    String url;

    public ImageEntity() {

    }

    protected ImageEntity(Parcel in) {
        url = in.readString();
    }

    /**
     * Parcelable needs this CREATOR to rebuild instances and arrays from a parcel.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        @Override
        public ImageEntity createFromParcel(Parcel in) {
            return new ImageEntity(in);
        }

        @Override
        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }
}
