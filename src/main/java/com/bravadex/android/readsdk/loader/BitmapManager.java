/*
 * Shares one lazily created set of screen-sized ARGB_8888 bitmaps so that page drawing reuses
 * them. The list holds weak references. getDefaultBitmaps returns two entries, recreating any that
 * were collected or recycled, and cancels a pending clear. onPause marks the manager paused, and a
 * later onDestroy posts a clear that recycles entries past the first two. Synchronized methods
 * serialize access to the list.
 */
package com.bravadex.android.readsdk.loader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bravadex.android.readsdk.api.SdkConfig;
import com.bravadex.android.readsdk.util.LazyValue;
import com.bravadex.android.readsdk.util.SdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理需要重复使用的Bitmap对象，多一层封装，保证线程安全。
 * 暂停之后销毁时清空不需要的Bitmap对象，保留2个已有的，其余清空；
 */
public class BitmapManager {
    private static final boolean DEBUG = SdkConfig.DEBUG;
    /**
     * Number of leading entries a clear leaves alone; entries at this index and above are recycled
     * and removed.
     */
    private int mKeepCount = 2;
    private final List<WeakReference<Bitmap>> mBitmapRefs = new ArrayList<>();
    /**
     * Set by onPause and reset by each bitmap request. It is atomic because onPause is not
     * synchronized and may run on another thread.
     */
    private final AtomicBoolean mHasPaused = new AtomicBoolean(false);
    /**
     * Bound to the main looper if scheduleClear creates it first, or to the caller's looper if
     * getBitmapList does. It is shared after that, so removeCallbacks reaches what scheduleClear
     * posted.
     */
    private Handler mHandler;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private Runnable mClearRunnable = new Runnable() {
        @Override
        public void run() {
            clearCacheIfNeeded();
        }
    };

    private static LazyValue<BitmapManager> sInstancePool = new LazyValue<BitmapManager>() {
        @Override
        protected BitmapManager create(Object... arguments) {
            return newInstance(arguments);
        }

        protected BitmapManager newInstance(Object... args) {
            return new BitmapManager();
        }
    };

    private BitmapManager() {
        // Using the smaller screen dimension as width and the larger as height gives
        // portrait-shaped bitmaps in any orientation.
        int width = SdkUtils.getMinScreenSize(SdkConfig.getAppContext());
        int height = SdkUtils.getMaxScreenSize(SdkConfig.getAppContext());
        mBitmapWidth = width;
        mBitmapHeight = height;
    }

    public int getBitmapHeight() { return mBitmapHeight; }

    public static BitmapManager getInstance() {
        return sInstancePool.get();
    }

    public void onDestroy() {
        scheduleClear();
    }

    /**
     * 计划清空 Cache
     */
    private synchronized void scheduleClear() {
        // Without a pause since the last bitmap request, onDestroy schedules nothing.
        if (!mHasPaused.get()) {
            return;
        }
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        mHandler.removeCallbacks(mClearRunnable);
        mHandler.post(mClearRunnable);

    }

    /**
     * 根据情况清空 Bitmap 的Cache
     */
    private synchronized void clearCacheIfNeeded() {
        // Checked again because a bitmap request may have run after posting, putting the bitmaps
        // back in use.
        if (!mHasPaused.get()) return;
        int size = mBitmapRefs.size();
        if (DEBUG) SdkUtils.log("BitmapManager.clearCacheIfNeed start,size=" + size);
        if (!(size > mKeepCount)) {
            return;
        }
        // Walks from the end so that remove(i) never shifts an index still to visit. Example: with
        // size 4 and keep 2, index 3 is recycled, then index 2.
        for (int i = size - 1; i >= mKeepCount; i--) {
            WeakReference<Bitmap> bitmapRef = mBitmapRefs.get(i);
            Bitmap bitmap = bitmapRef.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            mBitmapRefs.remove(i);
        }
        if (DEBUG) SdkUtils.log("BitmapManager.clearCacheIfNeed end,size=" + mBitmapRefs.size());
    }

    public void onPause() {
        setHasPaused(true);
    }

    private void setHasPaused(boolean hasPaused) {
        if (DEBUG && hasPaused) SdkUtils.log("BitmapManager.setHasPaused===true");
        mHasPaused.set(hasPaused);
    }


    /**
     * 获取Bitmap对象，在方法调用处，必须并且只能进行一次替代（更换引用或者复制）
     * <br>
     * 例如：
     * 原有情况：Bitmap bitmap;
     * 现有情况：List<Bitmap> bitmaps;
     * 替换后的情况：Bitmap bitmap = bitmaps.get(0); 或者 bitmap = bitmaps.get(1);
     *
     * @param count 需要的Bitmap数量
     * @return 返回获取到的Bitmap集合
     */
    private List<Bitmap> getBitmapList(int width, int height, Bitmap.Config config, int count, boolean hasAlpha) {
        if (DEBUG) SdkUtils.log("BitmapManager.getBitmapList===start");
        if (mHandler == null) {
            mHandler = new Handler(Looper.myLooper());
        }
        // Cancels a pending clear and unpauses before touching the list, so the clear does not
        // recycle the bitmaps being returned.
        mHandler.removeCallbacks(mClearRunnable);
        setHasPaused(false);
        int currentSize = mBitmapRefs.size();
        if (DEBUG) SdkUtils.log("BitmapManager.getBitmapList==currentSize=" + currentSize + ":::" + count);
        if (currentSize < count) {
            for (int i = currentSize; i < count; i++) {
                mBitmapRefs.add(new WeakReference<Bitmap>(createBitmap(width, height, config)));
            }
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            WeakReference<Bitmap> pieceRef = mBitmapRefs.get(i);
            Bitmap bmp = pieceRef.get();
            // Also catches a bitmap created above but already collected, since the list holds it
            // only weakly. The slot is replaced in place so indices stay stable.
            if (bmp == null || bmp.isRecycled()) {
                if (DEBUG) SdkUtils.log("BitmapManager.bitmap is null");
                bmp = createBitmap(width, height, config);
                WeakReference<Bitmap> bitmapRef = new WeakReference<>(bmp);
                mBitmapRefs.set(i, bitmapRef);
            }
            // Set on every call because a reused bitmap keeps the alpha flag from an earlier
            // request.
            bmp.setHasAlpha(hasAlpha);
            bitmaps.add(bmp);
        }
        if (DEBUG) SdkUtils.log("BitmapManager.getBitmapList===end");
        return bitmaps;
    }


    /**
     * 返回用于绘制页面的Bitmap对象
     * 在方法调用处，必须并且只能进行一次替代（更换引用或者复制）
     * 原有情况：Bitmap bitmap;
     * 现有情况：List<Bitmap> bitmaps;
     * 替换后的情况：Bitmap bitmap = bitmaps.get(0);
     *
     * @return 构建的Bitmap对象集合
     */
    synchronized List<Bitmap> getDefaultBitmaps() {
        return getBitmapList(mBitmapWidth, mBitmapHeight, Bitmap.Config.ARGB_8888, 2, false);
    }

    private Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }
}
