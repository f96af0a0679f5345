/*
 * Java binding to a native speech-synthesis library. It exposes engine-wide setup and teardown,
 * plus per-task calls keyed by an integer task id. Synthesized audio is pulled back chunk by chunk
 * through fetch, and fetchAllData drains those chunks into one array.
 */
package com.alibaba.idst.nls.tts;

import android.content.Context;

import java.io.ByteArrayOutputStream;

public class TTSEngine {
    /**
     * These values equal the ordinals of TtsRequest.METHOD, which passes method.ordinal() to play;
     * for example, TTS_RUS is 2 in both places.
     */
    public final static int TTS_HTS   = 0;
    public final static int TTS_NUS   = 1;
    public final static int TTS_RUS   = 2;
    public final static int TTS_NUSSPS   = 3;

    public static String VOICE_NAME_XIAOYUN   = "xiaoyun";
    public static String VOICE_NAME_XIAOGANG   = "xiaogang";
    public static String VOICE_NAME_BYN   = "byn";


    static {
        // The native methods are only callable once this load succeeds; if the library is absent,
        // class initialization throws UnsatisfiedLinkError.
        System.loadLibrary("broca");
    }
    
    public native String nativeGetVersion();
    public native int initEngine(String configPath, String key, String salt, int logLvl);
    public native void releaseEngine();
    public native int initTask();
    public native int setVoice(String voiceName, int taskId);
    public native int setSpeechRate(float speedScale, int taskId);
    public native int setPitchRate(float pitchScale, int taskId);
    public native int setVolume(float volume, int taskId);
    public native int play(String text, int method, int taskId);
    public native byte[] fetch(int taskId);
    public native int releaseTask(int taskId);

    public static String getDataPath(Context context) {
        FileUtil.loadDicts(context);
        return FileUtil.getResPath(context);
    }
    
    public byte[] fetchAllData(int taskId) {
        ByteArrayOutputStream bAryOutput = new ByteArrayOutputStream();
        byte[] temp = null;
        try {
            // The loop ends only when fetch returns null; an empty non-null array keeps it going.
            do{
                temp = fetch(taskId);
                if(temp != null) {
                    int length = temp.length;
                    bAryOutput.write(temp);
                }
            }while (temp != null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception discards the bytes already collected, so callers must handle a null
            // result.
            return null;
        }
        return  bAryOutput.toByteArray();
    }
}
