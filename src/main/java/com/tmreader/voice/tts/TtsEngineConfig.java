package com.tmreader.voice.tts;

/**
 * Where the engine finds its data: the download dir is the engine's config path, the backup dir
 * holds the copy its repair step restores from.
 */
public class TtsEngineConfig {
    private String downloadDir;
    private String backupDir;
    private boolean debug;

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getBackupDir() {
        return backupDir;
    }

    public void setBackupDir(String backupDir) {
        this.backupDir = backupDir;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
