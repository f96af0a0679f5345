/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.cache;

/** Where played audio is cached. The stand-in plays nothing, so it caches nothing. */
public class CacheConfig {
    private boolean openCacheWhenPlaying;
    private String cachePath;

    public static class a_2 {
        private final CacheConfig config = new CacheConfig();

        public a_2 gJ(boolean openCacheWhenPlaying) {
            config.openCacheWhenPlaying = openCacheWhenPlaying;
            return this;
        }

        public a_2 jL(String cachePath) {
            config.cachePath = cachePath;
            return this;
        }

        public CacheConfig arl() {
            return config;
        }
    }
}
