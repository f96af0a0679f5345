package com.bravadex.android.readsdk.api;

/**
 * Image tap events.
 */
public interface ImageEventListener {

    /**
     * Called when an image is tapped.
     *
     * @param imageInfo image information.
     */
    boolean onImageTap(ImageHolder.ImageInfo imageInfo);

    /**
     * Called with the online address of a tapped image.
     *
     * @param url online address of the image.
     */
    boolean onOnlineUrlTap(String url);

    /**
     * Called with the local path of a tapped image.
     *
     * @param imageUrl local image path.
     */
    boolean onLocalPathTap(String imageUrl);
}
