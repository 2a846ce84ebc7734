/*
 * Parcelable holder for one displayed image. It carries an id, up to four ImageEntity variants
 * (small, large, original and a local copy), and the upload progress and status of the local copy.
 * The adapters read it to choose a source, preferring the local image. It travels between screens
 * as a Parcel, so the Parcel constructor and writeToParcel must stay in step.
 */
package com.ixvitra.edu.baselib.image;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageShowEntity implements Parcelable {
    String id;
    ImageEntity smallImage;
    ImageEntity largeImage;
    ImageEntity originalImage;
    ImageEntity localImage;
    /**
     * Upload progress of the local image as set by callers; this class places no bound on it.
     */
    int localUploadProgress;

    /**
     * Values for uploadStatus; a new entity starts as uploading until setUploadStatus changes it.
     */
    public static final int UPLOAD_STATUS_UPLOADING = 0;
    public static final int UPLOAD_STATUS_SUCCESS = 1;
    public static final int UPLOAD_STATUS_FAIL = 2;

    int uploadStatus = UPLOAD_STATUS_UPLOADING;

    public ImageEntity getSmallImage() {
        return smallImage;
    }

    /**
     * The no-argument constructor leaves every image null, progress at 0 and status at uploading,
     * so readers fall back through their null checks.
     */
    public ImageShowEntity() {

    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, small, large,
     * original, local, upload progress, upload status. Any reordering corrupts every later field.
     */
    protected ImageShowEntity(Parcel in) {
        id = in.readString();
        smallImage = in.readParcelable(ImageEntity.class.getClassLoader());
        largeImage = in.readParcelable(ImageEntity.class.getClassLoader());
        originalImage = in.readParcelable(ImageEntity.class.getClassLoader());
        localImage = in.readParcelable(ImageEntity.class.getClassLoader());
        localUploadProgress = in.readInt();
        uploadStatus = in.readInt();
    }

    /**
     * Rebuilds entities through the Parcel constructor; newArray only allocates an array filled
     * with nulls.
     */
    public static final Creator<ImageShowEntity> CREATOR = new Creator<ImageShowEntity>() {
        @Override
        public ImageShowEntity createFromParcel(Parcel in) {
            return new ImageShowEntity(in);
        }

        @Override
        public ImageShowEntity[] newArray(int size) {
            return new ImageShowEntity[size];
        }
    };

    public void setSmallImage(ImageEntity smallImage) {
        this.smallImage = smallImage;
    }

    public ImageEntity getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(ImageEntity largeImage) {
        this.largeImage = largeImage;
    }

    public ImageEntity getOriginalImage() {
        return originalImage;
    }

    public void setOriginalImage(ImageEntity originalImage) {
        this.originalImage = originalImage;
    }

    public ImageEntity getLocalImage() {
        return localImage;
    }

    public void setLocalImage(ImageEntity localImage) {
        this.localImage = localImage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getLocalUploadProgress() {
        return localUploadProgress;
    }

    public void setLocalUploadProgress(int localUploadProgress) {
        this.localUploadProgress = localUploadProgress;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null image fields are written as null parcelables and read back as null, so a partly filled
     * entity survives the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(smallImage, flags);
        dest.writeParcelable(largeImage, flags);
        dest.writeParcelable(originalImage, flags);
        dest.writeParcelable(localImage, flags);
        dest.writeInt(localUploadProgress);
        dest.writeInt(uploadStatus);

    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }
}
