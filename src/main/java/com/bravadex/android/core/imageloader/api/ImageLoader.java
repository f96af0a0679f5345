/*
 * Provides one process-wide image loader: getInstance builds it from the static settings in
 * ImageLoaderConfig via Builder, and release drops it so the next getInstance builds a fresh one.
 * Builder picks the disk cache directory and switches to a backup directory when free space is
 * low. build copies its settings into the loader, then initEngine creates a DiskEngine or a plain
 * ImageEngine with a matching Cache.Builder or Cache. Load, cache and clear calls are forwarded to
 * that engine. When a caller passes no ImageCallback, a DefaultCallback is created and kept in
 * CallbackList until the wrapped LoadCallback reports completion.
 */
package com.bravadex.android.core.imageloader.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bravadex.android.core.imageloader.Cache;
import com.bravadex.android.core.imageloader.DebugConfig;
import com.bravadex.android.core.imageloader.DiskEngine;
import com.bravadex.android.core.imageloader.ImageCallback;
import com.bravadex.android.core.imageloader.ImageEngine;
import com.bravadex.android.core.imageloader.options.LoadOptions;
import com.bravadex.android.core.imageloader.result.LoadResult;
import com.bravadex.android.core.imageloader.util.CacheDirs;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片加载器
 */
public final class ImageLoader {

	/**
	 * Copied once when this class is initialized, so ImageLoaderConfig.setDebug calls made later
	 * do not change it; initEngine reads DebugConfig.DEBUG directly instead.
	 */
	private static final boolean DEBUG = DebugConfig.DEBUG;
	/** 真正开始干活的对象 */
	private ImageEngine engine = null;

	/** 实例 */
	private static ImageLoader instance = null;

	/**
	 * 磁盘缓存路径，例如：mnt/sdcard/path/files
	 */
	private String diskCachePath = null;
	/**
	 * 是否需要开启磁盘缓存
	 */
	private boolean diskCacheEnabled = true;
	/**
	 * 是否需要开启内存缓存，默认开启
	 */
	private boolean memoryCacheEnabled = true;
	/**
	 * 是否需要使能存储的位图被回收
	 */
	private boolean bitmapRecycleEnabled = true;
	/**
	 * 缓存大小，占用设备RAM的比例
	 */
	private float memoryCacheRatio = 0.3f;
	/**
	 * 磁盘缓存的大小，以Byte为单位，默认是20M
	 */
	private int diskCacheSize = 20 * 1024 * 1024;

	/**
	 * 暂存于回调列表, 当callback没有传递时候
	 */
	private CallbackList callbackList;

	/**
	 * Holds the application context taken in the constructor rather than the caller's context,
	 * which may be an Activity.
	 */
	private Context mAppContext;

	private ImageLoader(Context context) {
		mAppContext = context.getApplicationContext();
	}

	/**
	 * 获取该类的实例
	 * 
	 * @return
	 */
	public synchronized static ImageLoader getInstance() {
		// The loader is built on the first call only; getInstance and release share the class
		// lock, so they never interleave.
		if (instance == null) {
			Context appContext = ImageLoaderConfig.getAppContext();
			// ImageLoaderConfig.setAppContext must run before the first getInstance, or this
			// throws.
			if (appContext == null) {
				throw new IllegalStateException(
						"App context is null, do you forget to call ImageLoaderConfig.setAppContext(Context) method?");
			}

			String diskCachePath = ImageLoaderConfig.getDiskCachePath();
			// Builder.with already enables both caches and points the disk cache at the default
			// directory; ImageLoaderConfig supplies the memory-cache and recycling flags and,
			// optionally, a path.
			Builder builder = Builder.with(appContext)
					.setMemoryCacheEnabled(ImageLoaderConfig.isMemoryCacheEnabled())
					.setBitmapRecycleEnabled(ImageLoaderConfig.isBitmapRecycleEnabled());

			// A configured path replaces the default one, and setDiskCachePath runs the free-space
			// check again on it.
			if (!TextUtils.isEmpty(diskCachePath)) {
				builder.setDiskCachePath(diskCachePath);
			}
			instance = builder.build();
		}
		return instance;
	}

	/**
	 * 释放当前实例
	 */
	public synchronized static void release() {
		// Drops the held default callbacks and releases the engine; the next getInstance then
		// builds a new loader with a new engine.
		if (instance != null) {
			if (instance.callbackList != null) {
				instance.callbackList.clear();
			}
			instance.engine.release();
		}
		instance = null;
	}

	/**
	 * 初始化ImageEngine对象
	 */
	private void initEngine() {
		Context appContext = mAppContext;

		// DiskEngine is chosen exactly when disk caching is on, which the cast in the disk branch
		// below depends on.
		engine = diskCacheEnabled ? new DiskEngine(appContext) : new ImageEngine(appContext);

		// The disk branch hands the engine a Cache.Builder, while the memory-only branch builds
		// the Cache itself and sets it on the engine.
		Cache cache;
		if (diskCacheEnabled) {
			// With debug on, a missing disk path fails here, while the loader is being built.
			if (TextUtils.isEmpty(diskCachePath)) { // 没有定义缓存地址
				if (DebugConfig.DEBUG) {
					throw new IllegalStateException("You must set the disk cache directory if you want to use disk cache");
				}
			}
			Cache.Builder diskCacheBuilder = new Cache.Builder(new File(diskCachePath));
			diskCacheBuilder.configure(appContext, memoryCacheRatio);
			diskCacheBuilder.setDiskCacheSize(diskCacheSize);
			diskCacheBuilder.diskCacheEnabled = true;
			((DiskEngine) engine).setCacheBuilder(diskCacheBuilder);
		} else {
			String cacheDirName = "cache_params";
			Cache.Builder memoryCacheBuilder = new Cache.Builder(appContext, cacheDirName);
			memoryCacheBuilder.configure(appContext, memoryCacheRatio);
			memoryCacheBuilder.diskCacheEnabled = false;
			cache = new Cache(memoryCacheBuilder);
			engine.setCache(cache);
		}
		// Applied after the cache is set up, for both engine types.
		engine.setMemoryCacheEnabled(memoryCacheEnabled);
		engine.setBitmapRecycleEnabled(bitmapRecycleEnabled);
	}

	/**
	 * 从缓存中获取对象
	 * 
	 * @param cacheKey
	 *            :url
	 * @param decode
	 *            是否加载到内存缓存中
	 * @return
	 */
	public LoadResult getFromCache(Object cacheKey, boolean decode) {
		// Returns null instead of throwing when there is no engine; the other forwarding methods
		// call the engine directly.
		if (engine != null) {
			return engine.getFromCache(cacheKey, decode);
		}
		return null;
	}

	/**
	 * See{@link #load(Object, ImageCallback, LoadCallback)}
	 * 
	 * @param requestData
	 * @param callback
	 * @return
	 */
	public boolean load(final Object requestData, LoadCallback callback) {
		// A null requestData completes the callback at once with null data and a null result and
		// returns false without reaching the engine; the other load overloads pass null on to the
		// engine.
		if (requestData == null) {
			if (callback != null) {
				callback.onComplete(null, null);
			}
			return false;
		}
		return load(requestData, null, callback, null);
	}

	/**
	 * 
	 * @param requestData
	 *            请求的数据，最好是URL
	 * @param imgCallbackAsArgument
	 *            单个加载的图片回调，为null时使用默认回调
	 * @param callback
	 *            加载器的回调对象
	 * @return
	 */
	public boolean load(Object requestData, ImageCallback imgCallbackAsArgument, LoadCallback callback) {
		return load(requestData, imgCallbackAsArgument, callback, null);
	}

	/**
	 * 
	 * @param requestData
	 *            请求的数据，最好是URL
	 * @param imgCallbackAsArgument
	 *            单个加载的图片回调，为null时使用默认回调
	 * @param callback
	 *            加载器的回调对象
	 * @param loadOptions
	 *            加载选项
	 * @return
	 */
	public boolean load(Object requestData, ImageCallback imgCallbackAsArgument, LoadCallback callback, LoadOptions loadOptions) {
		// The caller has no reference to the DefaultCallback created here, so callbackList holds
		// it until the load completes. The CallbackWrapper forwards the result to the original
		// LoadCallback, which may be null, and then removes the default callback from the list.
		if (imgCallbackAsArgument == null) {
			// 如果callback没有传递进入使用默认的callback.
			final ImageCallback imageCallback = new DefaultCallback();
			imgCallbackAsArgument = imageCallback;
			// 加载完成时从列表中移除默认的Callback
			callback = new CallbackWrapper(callback) {

				@Override
				public void onComplete(final Object requestData, final LoadResult result) {
					super.onComplete(requestData, result);
					if (callbackList != null) {
						callbackList.removeCallback(imageCallback);
					}
				}
			};

			// The list is created on the first load that arrives without an ImageCallback.
			if (callbackList == null) {
				callbackList = new CallbackList();
			}
			callbackList.addCallback(imageCallback);
		}
		// Whatever the engine returns is passed back unchanged.
		return engine.load(requestData, imgCallbackAsArgument, callback, loadOptions);
	}

	/**
	 * 将指定key值的图片放到缓存中，以后可以根据该值来
	 * 
	 * @param key :键值
	 * @param bitmap :设置缓存的位图对象
	 */
	public void putBitmap(String key, Bitmap bitmap) {
		engine.putBitmap(key, bitmap);
	}

	/**
	 * 获取指定key值的缓存
	 * 
	 * @param key :对应的key值
	 * @return Bitmap 
	 */
	public Bitmap getBitmap(final Object key) {
		return engine.getBitmap(key);
	}

	/**
	 * 清除所有缓存
	 */
	public void clear() {
		clear(false);
	}

	/**
	 * 清除当前缓存
	 * 
	 * @param memory
	 *            是否为内存缓存
	 */
	public void clear(boolean memory) {
		engine.clear(memory);
	}

	/**
	 * 获取diskCache文件
	 * 
	 * @param requestData
	 * @return
	 */
	public File getDiskCacheFile(final Object requestData) {
		return engine.getDiskCacheFile(requestData);
	}

	/**
	 * Collects loader settings. Instances come only from with, which turns both caches on, so the
	 * false defaults of these fields are always overwritten.
	 */
	public static final class Builder {

		private Context mContext;
		private String diskCachePath = null;

		private boolean diskCacheEnabled = false;
		private boolean memoryCacheEnabled = false;
		private boolean bitmapRecycleEnabled = true;

		private float memoryCacheRatio = 0.3f;
		private int diskCacheSize = 20 * 1024 * 1024;

		private Builder(Context context) {
			mContext = context.getApplicationContext();
		}

		public static Builder with(Context context) {
			// Creates the default cache directory if it is absent; the result of mkdirs is ignored
			// and the path is used either way.
			String cacheDirPath = CacheDirs.getDefaultDiskCacheDir();
			File dir = new File(cacheDirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String diskCachePath = dir.getAbsolutePath();

			// setDiskCachePath runs the free-space check on the default directory at this point.
			return new Builder(context).setDiskCacheEnabled(true).setMemoryCacheEnabled(true)
					.setDiskCachePath(diskCachePath).setMemoryCacheRatio(0.3f).setDiskCacheSize(20 * 1024 * 1024);
		}

		/**
		 * Returns a backup directory to use instead of cacheDir, or null to keep cacheDir, using a
		 * 20 MiB (20,971,520 byte) threshold. With 50 MiB free it returns null at once. With 10
		 * MiB free it runs cleanupCacheDir and checks again. If there are still 10 MiB and the
		 * backup has 80 MiB, the backup is returned. If the backup has 5 MiB or is null, the
		 * disk-full message is shown when it is non-empty, and null is returned, so the low-space
		 * directory is kept.
		 */
		private File chooseDiskCacheDir(File cacheDir) {
			File backupDir = null;
			long usableSpace = Cache.getUsableSpace(cacheDir);
			// 如果当前磁盘缓存空间不足，首先尝试清理陈旧文件，然后再次检测
			if (usableSpace < 20 * 1024 * 1024) { // 可用空间小于20M时，尝试切换备份目录
				// Cleanup runs before any switch, so the primary directory is kept whenever
				// cleanup frees enough space.
				CacheDirs.cleanupCacheDir();
				usableSpace = Cache.getUsableSpace(cacheDir);
				// Stays 0 when there is no backup directory, so that case counts as full.
				long backupUsableSpace = 0;
				// 当前存储空间不足，切换到备份目录
				if (usableSpace < 20 * 1024 * 1024) {
					backupDir = CacheDirs.getBackupCacheDir();
					if (DEBUG) {
						Log.i("ImageLoader", "checkDiskCacheDirUsableSpace() begin ====");
						Log.e("ImageLoader", "    The usableSpace is NOT enough!!! (usableSpace = " + usableSpace + ")");
						Log.e("ImageLoader", "    Current disk cache dir = " + cacheDir);
						Log.e("ImageLoader", "    Use the backup disk cache dir = " + backupDir);
					}

					// 尝试对备份目录进行可用空间检测， 如果仍然不足，能够给予友好提示
					if (backupDir != null) {
						backupUsableSpace = Cache.getUsableSpace(backupDir);
					}

					if (backupUsableSpace < 20 * 1024 * 1024) {
						String msg = ImageLoaderConfig.getDiskFullMessage();
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
						}
						// 空间实在不足
						backupDir = null;

						if (DEBUG) {
							Log.e("ImageLoader", "    backup disk usableSpace is NOT enough!!! , (usableSpace = "
									+ backupUsableSpace + ")");
						}

					}

					if (DEBUG) {
						Log.i("ImageLoader", "checkDiskCacheDirUsableSpace() end ======");
					}
				}
			}
			return backupDir;
		}

		public Builder setDiskCacheEnabled(boolean diskCacheEnabled) {
			this.diskCacheEnabled = diskCacheEnabled;
			return this;
		}

		public Builder setMemoryCacheEnabled(boolean memoryCacheEnabled) {
			this.memoryCacheEnabled = memoryCacheEnabled;
			return this;
		}

		public Builder setDiskCachePath(String diskCachePath) {
			// When a backup is chosen, its absolute path is stored; otherwise the given string is
			// kept as it is.
			File backupDir = chooseDiskCacheDir(new File(diskCachePath));
			this.diskCachePath = backupDir != null ? backupDir.getAbsolutePath() : diskCachePath;
			return this;
		}

		public Builder setMemoryCacheRatio(float ratio) {
			memoryCacheRatio = ratio;
			return this;
		}

		public Builder setDiskCacheSize(int diskCacheSize) {
			this.diskCacheSize = diskCacheSize;
			return this;
		}

		public Builder setBitmapRecycleEnabled(boolean bitmapRecycleEnabled) {
			this.bitmapRecycleEnabled = bitmapRecycleEnabled;
			return this;
		}

		public ImageLoader build() {
			// Every setting is copied onto the loader before initEngine runs, because initEngine
			// reads those fields.
			ImageLoader loader = new ImageLoader(mContext);
			loader.diskCachePath = diskCachePath;
			loader.diskCacheEnabled = diskCacheEnabled;
			loader.memoryCacheRatio = memoryCacheRatio;
			loader.memoryCacheEnabled = memoryCacheEnabled;
			loader.diskCacheSize = diskCacheSize;
			loader.bitmapRecycleEnabled = bitmapRecycleEnabled;
			loader.initEngine();
			return loader;
		}
	}

	/**
	 * 对回调对象进行封装，主要是封装之前的对ImageCallback的添加和删除
	 */
	private static class CallbackWrapper implements LoadCallback {

		private LoadCallback delegate;

		public CallbackWrapper(LoadCallback delegate) {
			this.delegate = delegate;
		}

		@Override
		public void onComplete(Object requestData, LoadResult result) {
			// The wrapped callback may be null, in which case completion only does the wrapper's
			// own work.
			if (delegate != null) {
				delegate.onComplete(requestData, result);
			}
		}

	}

	/**
	 * 回调列表
	 */
	private static class CallbackList {

		/**
		 * 回调对象列表
		 */
		private ArrayList<ImageCallback> callbacks = new ArrayList<>();

		/**
		 * Each load without an ImageCallback adds a new DefaultCallback; remove drops the first
		 * entry equal to the given one.
		 */
		public synchronized void addCallback(ImageCallback callback) {
			callbacks.add(callback);
		}

		public synchronized void removeCallback(ImageCallback callback) {
			callbacks.remove(callback);
		}

		public void clear() {
			callbacks.clear();
		}
	}

}
