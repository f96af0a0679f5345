/*
 * Stand-in for the lzx MusicLibrary audio player (minified build, called by its short names):
 * an in-process player without sound. See com.lzx.musiclibrary.d.d.
 */
package com.lzx.musiclibrary.cache;

/** Where played audio is cached. The stand-in plays nothing, so it caches nothing. */
public class CacheConfig {

    public static class a_2 {

        public a_2 gJ(boolean openCacheWhenPlaying) {
            return this;
        }

        public a_2 jL(String cachePath) {
            return this;
        }

        public CacheConfig arl() {
            return new CacheConfig();
        }
    }
}
