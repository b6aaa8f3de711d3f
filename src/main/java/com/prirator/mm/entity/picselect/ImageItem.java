/*
 * A gallery photo (id, thumbnail path, full path and selection state) that implements Parcelable
 * so it can be put in an Intent or Bundle. The private Parcel constructor reads the fields in the
 * exact order writeToParcel writes them, and CREATOR exposes that constructor for unmarshalling.
 */
package com.prirator.mm.entity.picselect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册图片
 */
public class ImageItem implements Parcelable {

    private String imageId;// 图片编号
    private String thumbnailPath;// 缩略图路径
    private String imagePath;// 图片路径
    /**
     * Starts false, so a new item is unselected.
     */
    private boolean isSelected;// 是否选中

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ImageItem() {
    }

    /**
     * Reads three strings and then one byte, in the same order writeToParcel writes them; any
     * change must be made on both sides.
     */
    private ImageItem(Parcel in) {
        imageId = in.readString();
        thumbnailPath = in.readString();
        imagePath = in.readString();
        // The flag travels as one byte, 1 or 0; on reading, any nonzero byte counts as true.
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageId);
        dest.writeString(thumbnailPath);
        dest.writeString(imagePath);
        dest.writeByte((byte) (isSelected ? 1 : 0));
    }

    /**
     * Android needs this exact public static field name to rebuild ImageItem objects, including
     * arrays through newArray.
     */
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };
}
