/*
 * Drives a TTSEngine from a private HandlerThread, so initClient and destroy run their engine work
 * there in posting order, while createTask runs on the caller's thread. The config and backup
 * paths are read when the posted init runs, so they must be set first. A successful init leaves a
 * TtsRequest that createTask binds to a new task id. The isRetry flag ties init and destroy
 * together, limiting recovery to one retry per client lifetime.
 */
package com.alibaba.idst.nls.tts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class TtsClient {

    private final static String THREAD_NAME = "idst";
    private TTSEngine mTtsEngine;
    private TtsRequest mTtsRequest;
    private HandlerThread mHandlerThread;
    private Handler mIdstThreadHandler;
    private String mBackUpDataPath;
    private String mConfigPath = null;
    /**
     * Once set, later initClient failures get no recovery or retry until destroy clears it.
     */
    private boolean isRetry = false;

  // 创建任务时有效任务的ID从1000开始，1000以内的任务ID失效
    private final static int MIN_TASK_ID = 1000;

    public TtsClient(Context context)  {
        mTtsEngine      = new TTSEngine();
        mHandlerThread  = new HandlerThread(THREAD_NAME);
        mHandlerThread.start();
        // The Handler is bound to the new thread's looper, so every posted runnable runs serially
        // off the caller's thread.
        mIdstThreadHandler = new Handler(mHandlerThread.getLooper());
    }

    public TtsRequest getTtsRequest()
    {
        return mTtsRequest;
    }

    /**
     * Always returns 0 at once; the real init result arrives later through
     * listener.onInitFinished, called on the handler thread.
     */
    public int initClient(final String id, final String key, 
            final InitTtsListener listener)
    {
        Logger.d("initClient---start ");
        mIdstThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d("initClient---mConfigPath =" + mConfigPath);
                Logger.d("initClient---mBackUpPath =" + mBackUpDataPath);
                int ret = mTtsEngine.initEngine(mConfigPath, id, key, 10);

                // The retry happens at most once, because isRetry stays true afterwards.
                if (ret != 0 && !isRetry) {
                    Logger.e("initClient---fail--ret=" + ret);
                    InitErrorProcessor errorProcessor = null;
                    // Only codes -14 and -2 get an error processor; any other failure code is
                    // retried without one.
                    if (ret == -14) {
                        errorProcessor = new NoTaDataErrorProcessor();
                    } else if (ret == -2) {
                        errorProcessor = new NoTlDataErrorprocessor();
                    }

                    if (errorProcessor != null) {
                        errorProcessor.process(mConfigPath, mBackUpDataPath);
                    }

                    // The retry's result replaces ret, so the listener sees only the second
                    // attempt's code.
                    ret = mTtsEngine.initEngine(mConfigPath, id, key, 10);

                    isRetry = true;
                }
                // The request is built even when ret is non-zero, so createTask can succeed after
                // a failed init.
                mTtsRequest = new TtsRequest(mTtsEngine);
                if (listener != null) {
                    listener.onInitFinished(ret);
                }
            }
        });
        return 0;
    }

    public void setConfigPath(String configPath) {
        Logger.d("setConfigPath---configPath =" + configPath);
        mConfigPath = configPath;
    }

    public void setBackUpDataPath(String path) {
        Logger.d("setBackUpDataPath---mBackUpDataPath =" + path);
        mBackUpDataPath = path;
    }

    public static void setDebugFlag(boolean isDebug) {
        Logger.d("setDebugFlag---isDebug =" + isDebug);
        Logger.setDebugFlag(isDebug);
    }

    /**
     * create an idle task and set it to be the current point task
     * @return true if succeeded while false if failed
     */
    public boolean createTask(){
        // Returns false until the init runnable has created mTtsRequest, or when the id is below
        // 1000; an id of 999 is rejected and 1000 is accepted. A new id overwrites the request's
        // previous one without releasing it.
        boolean ret = false;
        if(mTtsEngine!=null) {
            int id = mTtsEngine.initTask();
            Logger.d("createTask---initTask--id =" + id);
            if(id < MIN_TASK_ID) {
                return false;
            }

            if(mTtsRequest!=null) {
                mTtsRequest.setTaskId(id);
                ret = true;
            }
        }
        return ret;
    }

    public void destroy() {
        Logger.d("destroy ");
        isRetry = false;
        // After the thread quits, its looper drops later posts, so this client cannot be
        // initialized again.
        mIdstThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                Logger.d("releaseEngine ");
                if(mTtsEngine != null) {
                    mTtsEngine.releaseEngine();
                }

                if(mTtsRequest!= null)
                    mTtsRequest.release();

                if (mHandlerThread != null) {
                    mHandlerThread.quit();
                }
            }
        });
    }
}
