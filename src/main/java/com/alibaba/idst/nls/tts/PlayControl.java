/*
 * Drives playback of a TtsRequest's synthesized audio onto an AudioTrack. play() takes the lock,
 * fires the start callback, then loops in consumeData on the calling thread. That loop pulls byte
 * arrays with fetchData and writes them in slices of at most mBufferSize bytes, until the request
 * is Stopped or fetchData returns null. While the request is Paused, the loop waits on a condition
 * of the same lock, which notifyConsumeData signals. The constructor starts an "idst-produce"
 * HandlerThread whose handler is exposed for posting work, and release quits that thread.
 */
package com.alibaba.idst.nls.tts;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PlayControl {

    private Handler mFetchHandler;
    private AudioTrack mAudioTracker;
    private TtsRequest mTtsRequest;
    private int mBufferSize;
    private static final String PRODUCE_THREAD = "idst-produce";
    private static final String TAG = "PlayControl";

    private HandlerThread mFetchThread;

    private ReentrantLock mReentrantLock = new ReentrantLock();
    private Condition mCondition = mReentrantLock.newCondition();


    public PlayControl(TtsRequest ttsRequest, AudioTrack at, int bufferSize) {
        mAudioTracker = at;
        mTtsRequest = ttsRequest;
        mBufferSize = bufferSize;

        mFetchThread = new HandlerThread(PRODUCE_THREAD);
        mFetchThread.start();
        // The handler is bound to the new thread's looper, so work posted to it runs there, not on
        // the caller's thread.
        mFetchHandler = new Handler(mFetchThread.getLooper());
    }

    public Handler getFetchHandler() {
        return mFetchHandler;
    }

    public ReentrantLock getReentrantLock() {
        return mReentrantLock;
    }

    /**
     * Signalling requires holding the lock. The woken consumer re-checks mPlayStatus, so if the
     * status is still Paused it simply waits again; change the status before calling this to
     * resume playback.
     */
    public void notifyConsumeData() {
        mReentrantLock.lock();
        try {
            Logger.d(TAG, "notifyConsumeData---signal");
            mCondition.signal();
        } finally {
            mReentrantLock.unlock();
        }
    }

    private void consumeData() {
        while (mTtsRequest.mPlayStatus != TtsRequest.PLAY_STATUS.Stopped) {
            Logger.d(TAG, "consumeData---mTtsRequest.mPlayStatus=" + mTtsRequest.mPlayStatus.name());
            while (mTtsRequest.mPlayStatus == TtsRequest.PLAY_STATUS.Paused) {
                try {
                    Logger.e(TAG, "consumeData---await=");
                    // await releases the lock held by play(), which is what lets notifyConsumeData
                    // acquire it.
                    mCondition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.e(TAG, e);
                }
            }
            if (mTtsRequest.mPlayStatus == TtsRequest.PLAY_STATUS.Playing) {
                byte[] speechData = mTtsRequest.fetchData();
                // A null chunk means the data has run out: the finished callback fires and play()
                // returns.
                if (speechData == null) {
                    Logger.d(TAG, "consumeData---onTtsSpeakingFinished---mTtsRequest.mPlayStatus=" + mTtsRequest.mPlayStatus);
                    if (mTtsRequest.mRequestListener != null) {
                        mTtsRequest.mRequestListener.onTtsSpeakingFinished();
                    }
                    break;
                }
                int audioPcmBufSize = speechData.length;
                mTtsRequest.mPlayPosition = 0;
                // For 2500 bytes with mBufferSize 1024, the writes are 1024 at 0, 1024 at 1024 and
                // 452 at 2048. The counter goes 2500, 1476, 452, -572, and mPlayPosition ends at
                // 2500.
                while(audioPcmBufSize > 0) {
                    mAudioTracker.write(speechData, mTtsRequest.mPlayPosition, audioPcmBufSize > mBufferSize ? mBufferSize : audioPcmBufSize);
                    mTtsRequest.mPlayPosition += audioPcmBufSize > mBufferSize ? mBufferSize : audioPcmBufSize;
                    audioPcmBufSize -= mBufferSize;
                }
            }
        }
    }


    /**
     * Blocks the calling thread until consumeData ends, holding the lock throughout except while
     * awaiting.
     */
    public void play() {
        mReentrantLock.lock();
        try {
            if (mTtsRequest.mRequestListener != null) {
                mTtsRequest.mRequestListener.onTtsSpeakingStart();
            }
            consumeData();
        } finally {
            mReentrantLock.unlock();
        }
    }

    public void release() {
        quitFetchThread();
    }

    private void quitFetchThread() {
        if (mFetchThread != null) {
            mFetchThread.quit();
        }
    }

}
