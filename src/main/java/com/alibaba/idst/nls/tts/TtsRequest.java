package com.alibaba.idst.nls.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Controls one synthesis task for playback. Voice, rate, pitch and volume calls are forwarded to
 * the engine with the current task id. Starting synthesis calls the engine's play and then posts
 * PlayControl.play to its fetch handler, which works with the streaming AudioTrack built here (16
 * kHz, mono, 16-bit PCM). mPlayStatus is volatile because it is written here and read on other
 * threads. PlayControl's lock guards start and pause, while resume synchronizes on the TtsRequest
 * class instead.
 */
public class TtsRequest {

    private final static String TAG = "TtsRequest";
    
    // 创建任务时有效任务的ID从1000开始，1000以内的任务ID失效
    private final static int MIN_TASK_ID = 1000;
    
    private TTSEngine mTtsEngine;
    private int mTaskId;
    
    private final static int FIXED_RATE_IN_HZ = 16000;
    private final static int STREAM_TYPE = AudioManager.STREAM_MUSIC;
    private final static int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
    private final static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Computed once at class load; the same size is used for the AudioTrack buffer and is passed
     * to PlayControl.
     */
    private static int sAudioMinBufSize = AudioTrack.getMinBufferSize(FIXED_RATE_IN_HZ,
            CHANNEL_CONFIG, AUDIO_FORMAT);
    
    public static enum VOICE {VOICE_NAME_BYN, VOICE_NAME_XIAOYUN, VOICE_NAME_XIAOGANG, VOICE_NAME_XIAOKUBAO};
    /**
     * Ordinals go straight to the native play method, so reordering these values changes which
     * method the engine runs.
     */
    public static enum METHOD {TTS_HTS, TTS_NUS, TTS_RUS, TTS_NUSSPS};
    public enum PLAY_STATUS {
        Playing, Paused, Stopped
    };
    private AudioTrack mAudioTrack;
    public volatile PLAY_STATUS mPlayStatus = PLAY_STATUS.Stopped;
    public TtsRequestListener mRequestListener = null;
    public int mPlayPosition = 0;

    private PlayControl mPlayControl;
    
    public TtsRequest(TTSEngine engine)
    {
        mTtsEngine      = engine;
        
        mAudioTrack = new AudioTrack(STREAM_TYPE, FIXED_RATE_IN_HZ, CHANNEL_CONFIG,
                AUDIO_FORMAT, sAudioMinBufSize, AudioTrack.MODE_STREAM);

        mPlayControl = new PlayControl(this, mAudioTrack, sAudioMinBufSize);
        
    }
    
    public void setTaskId(int id)
    {
        // Until this is called, mTaskId is 0, below MIN_TASK_ID, and every engine call uses that
        // id.
        mTaskId= id;
    }
    
    public int setVoice(VOICE voice)
    {
        switch (voice) {
            case VOICE_NAME_BYN:
                return mTtsEngine.setVoice("byn", mTaskId);
            case VOICE_NAME_XIAOGANG:
                return mTtsEngine.setVoice("xiaogang", mTaskId);
            case VOICE_NAME_XIAOYUN:
                return mTtsEngine.setVoice("xiaoyun", mTaskId);
            case VOICE_NAME_XIAOKUBAO:
                return mTtsEngine.setVoice("xiaokubao", mTaskId);
            default:
                // Every current enum constant has a case above, so this branch returns 7 only for
                // a value added later.
                return 7;
        }
    }
    
    public int setSpeechRate(float rate)
    {
        // This method and the next two pass the value through unchanged for the current task and
        // return the engine's code.
        return mTtsEngine.setSpeechRate(rate, mTaskId);
    }
    
    public int setPitchRate(float rate)
    {
        return mTtsEngine.setPitchRate(rate, mTaskId);
    }
    
    public int setVolume(float volume)
    {
        return mTtsEngine.setVolume(volume, mTaskId);
    }
    
    public int startTtsSpeaking(String text, METHOD method, final TtsRequestListener listener)
    {
        mRequestListener = listener;
        Logger.d("PlayControl", "startTtsSpeaking---text="+text);
        if(mAudioTrack != null) {
            // Stopping the track first halts audio from any earlier request before new synthesis
            // starts.
            mAudioTrack.stop();
        }
        Logger.e("PlayControl", "startTtsSpeaking---"+"play--mTaskId="+mTaskId);
        int ret = mTtsEngine.play(text, method.ordinal(), mTaskId);
        // A non-zero engine code returns before the track or status is touched; onTtsSpeakingStart
        // is never called from here.
        if (ret != 0) {
            return ret;
        }
        Logger.e("PlayControl", "startTtsSpeaking---"+"LOCK--before");
        final ReentrantLock lock = mPlayControl.getReentrantLock();
        lock.lock();
        try {
            Logger.e("PlayControl", "startTtsSpeaking---"+"LOCK=");
            mAudioTrack.play();
            mPlayStatus = PLAY_STATUS.Playing;
            // Clearing all pending fetch-handler work drops a previous play runnable that has not
            // run yet, so only the newest request plays.
            mPlayControl.getFetchHandler().removeCallbacksAndMessages(null);
            mPlayControl.getFetchHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    mPlayControl.play();
                }
            });                
        } finally {
            lock.unlock();
        }
        // Returns without waiting for playback, which continues on the fetch handler.
        return 0;
    }  
    
    public void release() {
        Logger.d("mAudioTrack release");
        // PlayControl is released before the AudioTrack it was given.
        mPlayControl.release();
        if (mAudioTrack != null)
            mAudioTrack.release();
    }   

    public int stopTtsSpeaking()
    {
        Logger.d("stopTtsSpeaking");
        // The status is set before notifyConsumeData, so a waiting PlayControl sees Stopped when
        // it is woken.
        mPlayStatus = PLAY_STATUS.Stopped;
        if(mAudioTrack != null) {
            mAudioTrack.stop();
        }
        
        if (mPlayControl != null) {
            mPlayControl.notifyConsumeData();
        }
        
        if(mRequestListener != null) {
            mRequestListener.onTtsSpeakingStoped();
        }
        if(mTtsEngine != null) {
            // The native task is released only for ids of at least 1000; mTaskId keeps its value
            // afterwards.
            if (mTaskId >= MIN_TASK_ID)
                mTtsEngine.releaseTask(mTaskId);
        }
        return 0;
    }
    
    public int resumeTtsSpeaking()
    {
        // This locks the class monitor, shared by all instances, not PlayControl's ReentrantLock.
        synchronized (TtsRequest.class) {
            if(mAudioTrack != null) {
                mAudioTrack.play();
            }
            mPlayStatus = PLAY_STATUS.Playing;
            mPlayControl.notifyConsumeData();
            if (mRequestListener != null) {
                mRequestListener.onTtsSpeakingResumed();
            }
        }
        return 0;
    }
    
    public int pauseTtsSpeaking()
    {
        if(mAudioTrack != null) {
            mAudioTrack.pause();
        }

        // The track is paused and the status set before the lock is taken; only the listener
        // callback runs under the lock.
        mPlayStatus = PLAY_STATUS.Paused;
        final ReentrantLock lock = mPlayControl.getReentrantLock();
        lock.lock();
        Logger.d(TAG, "pauseTtsSpeaking--");
        try {
            if (mRequestListener != null) {
                mRequestListener.onTtsSpeakingPaused();
            }
        } finally {
            lock.unlock();
        }
        return 0;  
    }
    
    public byte[] fetchAllData() {
        // Returns null if draining hits an exception; fetchData below returns a single chunk or
        // null.
        return mTtsEngine.fetchAllData(mTaskId);
    }

    public byte[] fetchData() {
        return mTtsEngine.fetch(mTaskId);
    }
}
