/*
 * Holds one device image as plain get/set fields: an id, the path of the full image and the path
 * of its thumbnail. The thumbnail path stays null when no thumbnail row matches, as
 * DeviceContentTest expects.
 */
package com.renvibex.ken_util.image;

/**
 * 一张设备图片：id、原图路径、缩略图路径
 */
public class ImageItem {
    private String imageId;
    private String imagePath;
    private String thumbnailPath;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
