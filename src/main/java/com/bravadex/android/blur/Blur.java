package com.bravadex.android.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bravadex.android.blur.builder.BlurBuilder;
import com.bravadex.android.blur.builder.ExecutorManager;
import com.bravadex.android.blur.builder.ImageReference;
import com.bravadex.android.blur.builder.operation.BlurOperation;
import com.bravadex.android.blur.util.Checks;

/**
 * Entry point for blur operations in Dali.
 * <p/>
 * <p>Configuration values are available through {@link #getConfig()}.</p>
 */
public final class Blur {

    private static final String TAG = "a";
    private static Config2 config = new Config2();

    private static ExecutorManager executorManager;
    private BlurBuilder blurBuilder;

    /**
     * Access configuration values for Dali.
     *
     * @return Config instance
     */
    public static Config2 getConfig() {
        return config;
    }

    /**
     * Configuration values for Dali.
     */
    public static final class Config2 {
        public boolean debugMode = false;
        public boolean fallbackEnabled = true;
        public boolean recycleBitmaps = true;

        /**
         * 10 * 1024 * 1024 = 10485760 bytes.
         */
        public int diskCacheSize = 10 * 1024 * 1024;
        /**
         * The cast applies before the division. A 268435456-byte heap gives 26843545.
         */
        public int memoryCacheSize = (int)Runtime.getRuntime().maxMemory() / 10;

        public String diskCacheName = "dali_diskcache";

        /**
         * Read only when the shared ExecutorManager is first created. Changes after that have no
         * effect.
         */
        public int threadCount = 4;

        public String logTag = Blur.class.getSimpleName();
    }


    /**
     * Returns a new instance bound to the application context.
     *
     * @param context Context
     */
    public static Blur create(Context context) {
        Checks.checkNotNull("Provided context must not be null", context);

        // Logged on every create, whether or not debug mode is on.
        Log.i(TAG, "Dali debug mode: " + config.debugMode);

        // Holds only the application context, so the instance does not keep the caller's context
        // alive.
        return new Blur(context.getApplicationContext());
    }

    /**
     * Return the shared {@link ExecutorManager}.
     */
    public static ExecutorManager getExecutorManager() {
        // This method is not thread-safe
        if (executorManager == null) {
            // threadCount is read once, here.
            executorManager = new ExecutorManager(config.threadCount);
        }
        return executorManager;
    }

    private Blur(Context context) {
        blurBuilder = new BlurBuilder(context);
    }

    /**
     * Perform some method of debug logging.
     *
     * @param section - Section of code
     * @param message - The debug message
     */
    public static void debugLog(String section, String message) {
        // Logs at verbose level under the configured tag, and only when debugMode is true.
        if (getConfig().debugMode) {
            Log.v(getConfig().logTag, "[" + section + "] " + message);
        }
    }

    /**
     * Create a new instance of {@link BlurOperation}.
     *
     * @param source - Source bitmap to process
     *
     * @return Operation object
     */
    public BlurOperation newOperation(Bitmap source) {
        // Each operation wraps the source in a new ImageReference but shares this instance's
        // builder.
        return new BlurOperation(blurBuilder, new ImageReference(source));
    }
}
