/*
 * Drawable that plays an animated GIF through GifDecoder calls on an int handle opened in a
 * constructor. While running, each draw renders the next frame into the pixel array and reloads
 * the header fields from headerBuffer. It then scales the frame to the bounds and posts an
 * invalidate after the frame delay, which drives the next draw. start, stop and seekTo hand their
 * decoder work to the main thread, and recycle frees the handle.
 */
package com.bravadex.android.gif;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class GifDrawable extends Drawable implements Animatable,
		MediaController.MediaPlayerControl {
	/**
	 * Starts true, so a new drawable animates from its first draw without a start call.
	 */
	private volatile boolean running = true;
	/**
	 * Holds width, height, frame count, error code and delay, in the order loadHeader reads them.
	 */
	private final int[] headerBuffer = new int[5];
	private final GifHeader header = new GifHeader();

	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private boolean boundsChanged;
	private final Rect boundsRect = new Rect();

	protected final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG
			| Paint.DITHER_FLAG);
	private int loopLimit = 0;
	/**
	 * While loopLimit is positive this counts rendered frames, not whole loops, and draw compares
	 * it with loopLimit times frameCount.
	 */
	private int loopsPlayed = 0;

	@Override
	public int getMinimumHeight() {
		return header.height;
	}

	@Override
	public int getMinimumWidth() {
		return header.width;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return false;
	}

	@Override
	public boolean canSeekForward() {
		return getNumberOfFrames() > 1;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public int getBufferPercentage() {
		return 100;
	}

	public GifDrawable(FileDescriptor fd) throws IOException {
		if (fd == null)
			throw new NullPointerException("Source is null");
		decoderHandle = GifDecoder.openFd(headerBuffer, fd, 0);
		refreshHeader();
		// Sized from the header just read, one int per pixel: a 100x50 GIF gets 5000 entries.
		pixels = new int[header.width * header.height];
		sentinelValue = -1;
	}

	public GifDrawable(InputStream inputStream) throws IOException {
		if (inputStream == null)
			throw new NullPointerException("Source is null");
		if (!inputStream.markSupported())
			throw new IllegalArgumentException(
					"InputStream does not support marking");

		// If opening fails, the error is thrown to the caller as an IOException.
		try {
			decoderHandle = GifDecoder.openStream(headerBuffer, inputStream);
			refreshHeader();
		} catch (GifIOException e) {
			throw new IOException(e);
		}
		pixels = new int[header.width * header.height];
		sentinelValue = -1;
	}

	private static final Handler mainHandler = new Handler(Looper
			.getMainLooper());

	private final Runnable resetRunnable = new Runnable() {
		@Override
		public void run() {
			GifDecoder.reset(decoderHandle);
		}
	};

	private final Runnable restoreRunnable = new Runnable() {
		@Override
		public void run() {
			GifDecoder.restoreRemainder(decoderHandle);
			invalidateSelf();
		}
	};

	private final Runnable saveRunnable = new Runnable() {
		@Override
		public void run() {
			GifDecoder.saveRemainder(decoderHandle);
		}
	};

	private final Runnable invalidateRunnable = new Runnable() {
		@Override
		public void run() {
			invalidateSelf();
		}
	};

	/**
	 * Runs the task at once when already on the main looper, otherwise posts it there, so decoder
	 * state changes happen on the main thread.
	 */
	private static void runOnUiThread(Runnable what) {
		if (Looper.myLooper() == mainHandler.getLooper()) {
			what.run();
		} else {
			mainHandler.post(what);
		}
	}

	private void refreshHeader() {
		header.loadHeader(headerBuffer);
	}

	private volatile int decoderHandle;
	private int[] pixels;
	private final long sentinelValue;

	/**
	 * Clears the handle and pixels before freeing the old handle, so a later draw has no frame to
	 * draw and later decoder calls get handle 0; running false stops further renders.
	 */
	public void recycle() {
		running = false;
		int oldHandle = decoderHandle;
		decoderHandle = 0;
		pixels = null;
		loopsPlayed = 0;
		GifDecoder.free(oldHandle);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			recycle();
		} finally {
			super.finalize();
		}
	}

	@Override
	public int getIntrinsicHeight() {
		return header.height;
	}

	@Override
	public int getIntrinsicWidth() {
		return header.width;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSPARENT;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public void start() {
		// The restore task also invalidates, which restarts the draw loop that stopped posting
		// while paused.
		running = true;
		runOnUiThread(restoreRunnable);
	}

	@Override
	public void stop() {
		running = false;
		runOnUiThread(saveRunnable);

	}

	@Override
	public boolean isRunning() {
		return running;
	}

	private static class GifHeader {
		int width;
		int height;
		int frameCount;
		int errorCode;
		int duration;

		public void loadHeader(int[] headerBuffer) {
			width = headerBuffer[0];
			height = headerBuffer[1];
			frameCount = headerBuffer[2];
			errorCode = headerBuffer[3];
			duration = headerBuffer[4];
		}
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "Size: %dx%d, %d frames, error: %d",
				header.width, header.height, header.frameCount,
				header.errorCode);
	}

	public int getNumberOfFrames() {
		return header.frameCount;
	}

	@Override
	public void pause() {
		stop();
	}

	@Override
	public int getDuration() {
		return GifDecoder.getDuration(decoderHandle);
	}

	@Override
	public int getCurrentPosition() {
		return GifDecoder.getCurrentPosition(decoderHandle);
	}

	@Override
	public void seekTo(int position) {
		if (position < 0)
			throw new IllegalArgumentException("Position is not positive");
		// Passes pixels to GifDecoder.seekToTime on the main thread, then redraws; negative
		// positions were already rejected above.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GifDecoder.seekToTime(decoderHandle, position, pixels);
				invalidateSelf();
			}
		});
	}

	@Override
	public boolean isPlaying() {
		return running;
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		boundsChanged = true;
	}

	@Override
	public void draw(Canvas canvas) {
		// Scale factors are recomputed only after onBoundsChange: bounds of 200x100 for a 100x50
		// GIF give scaleX and scaleY of 2.
		if (boundsChanged) {
			boundsRect.set(getBounds());
			scaleX = (float) boundsRect.width() / header.width;
			scaleY = (float) boundsRect.height() / header.height;
			boundsChanged = false;
		}
		// A shader set on the paint replaces frame drawing with a rect filled by that shader.
		if (mPaint.getShader() == null) {
			if (running) {
				// Renders into pixels with the current handle, then reloads the header from
				// headerBuffer so the delay used below is current.
				GifDecoder.renderFrame(pixels, decoderHandle, headerBuffer);
				refreshHeader();
				if (loopLimit > 0)
					loopsPlayed++;
			} else {
				// When stopped, duration -1 suppresses the delayed invalidate below, so the
				// animation loop ends until start.
				header.duration = -1;
				loopsPlayed = 0;
			}
			canvas.scale(scaleX, scaleY);
			int[] frame = pixels;
			if (frame != null) {
				canvas.drawBitmap(frame, 0, header.width, 0, 0, header.width,
						header.height, true, mPaint);
			}
			// With loopLimit 2 and 10 frames, playback stops after 20 rendered frames; otherwise a
			// single-frame GIF or a stopped drawable posts nothing.
			if (loopLimit > 0
					&& loopsPlayed >= (loopLimit * header.frameCount)) {
				running = false;
			} else if (header.duration >= 0 && header.frameCount > 1)
				mainHandler.postDelayed(invalidateRunnable, header.duration);
		} else {
			canvas.drawRect(boundsRect, mPaint);
		}
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		mPaint.setFilterBitmap(filter);
		invalidateSelf();
	}

	@Override
	public void setDither(boolean dither) {
		mPaint.setDither(dither);
		invalidateSelf();
	}
}
