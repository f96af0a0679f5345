/*
 * Mutable data carriers for an image. The outer holder pairs one ImageInfo with a source URL and a
 * cache path. The nested ImageInfo records an image's uri, online address, local path, online file
 * size, on-page region and two display flags. Each accessor reads or writes a single field with no
 * checks, so any value, including null, is stored as given. Every field keeps its Java default
 * (null, 0 or false) until it is set.
 */
package com.bravadex.android.readsdk.api;

import android.graphics.Rect;

/**
 * Image carrier.
 */
public class ImageHolder {

    /**
     * Null until setImageInfo is called; the holder never creates an ImageInfo itself.
     */
    private ImageInfo imageInfo;

    private String sourceUrl;

    private String cachePath;

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    /**
     * Image information.
     */
    public static class ImageInfo {
        private String uri;
        private String onlineUrl;
        private String imagePath;
        private int onlineFileSize;
        /**
         * The setter keeps the caller's Rect reference, so later changes to that Rect object show
         * through getRegion.
         */
        private Rect region;
        private boolean fullScreen;
        private boolean autoSize;

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }

        public void setOnlineFileSize(int onlineFileSize) {
            this.onlineFileSize = onlineFileSize;
        }

        public void setOnlineUrl(String onlineUrl) {
            this.onlineUrl = onlineUrl;
        }

        public String getOnlineUrl() {
            return onlineUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public Rect getRegion() {
            return region;
        }

        public void setRegion(Rect region) {
            this.region = region;
        }

        /**
         * Whether the image is shown full screen.
         */
        public boolean isFullScreen() {
            return fullScreen;
        }

        public void setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
        }

        public boolean isAutoSize() {
            return autoSize;
        }

        public void setAutoSize(boolean autoSize) {
            this.autoSize = autoSize;
        }
    }
}
