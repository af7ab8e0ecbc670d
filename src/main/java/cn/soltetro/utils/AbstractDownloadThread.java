package cn.soltetro.utils;

import InternetRadio.all.bean.AudioFrame;

/**
 * 点播下载线程基类（MP3文件、HLS点播）。下载到的数据放入fileStream，播放引擎按块读取。
 * Not a java.lang.Thread subclass: subclasses define stop(), which Thread declares final.
 */
public abstract class AbstractDownloadThread implements Runnable {
    protected PlaybackEngine playbackEngine;
    protected PlayEngineData playData;
    /**
     * volatile because other threads write these flags while the worker thread reads them.
     */
    protected volatile boolean stopRequested = false;
    protected volatile boolean paused = false;
    protected DownloadCache fileStream;
    private Thread worker = null;

    public AbstractDownloadThread(PlaybackEngine engine, PlayEngineData data) {
        playbackEngine = engine;
        playData = data;
        fileStream = new DownloadCache();
        fileStream.init(engine, data, 0);
    }

    public synchronized void start() {
        // Starts a worker only once. Later calls do nothing, even after the worker has ended.
        if (worker == null) {
            worker = new Thread(this, getClass().getSimpleName());
            worker.start();
        }
    }

    public boolean isAlive() {
        // False before start() and after run() returns.
        return worker != null && worker.isAlive();
    }

    public abstract void pause();

    public abstract boolean isStopped();

    public abstract int getSeekOffset();

    /**
     * The public names forward to overridable ones: resume to resumeDownload, stop to
     * stopDownload, seekTo to seek, readBlock to getFrame, getTotalSize to getTotalLength.
     */
    public void resume() {
        resumeDownload();
    }

    public void resumeDownload() {
        paused = false;
    }

    /**
     * Stops the download and wakes a reader waiting in the buffer.
     */
    public void stop() {
        stopDownload();
    }

    public void stopDownload() {
        // Only sets the flag; run() has to poll it.
        stopRequested = true;
    }

    public void seekTo(double ratio) {
        seek(ratio);
    }

    public void seek(double ratio) {
    }

    /**
     * One frame (size -1) or size bytes of downloaded audio, or null when nothing came within the
     * buffer's wait.
     */
    public AudioFrame readBlock(int size) {
        return getFrame(size);
    }

    public AudioFrame getFrame(int size) {
        return fileStream.read(size);
    }

    public int getTotalSize() {
        return getTotalLength();
    }

    public int getTotalLength() {
        // -1 means the length is unknown.
        return -1;
    }

    public int getStatus() {
        return 0;
    }

    public int getCurrentPos() {
        return 0;
    }

    public int getStreamType() {
        return 0;
    }

    public int getDemandOffset() {
        return 0;
    }

    public DownloadCache getCache() {
        return fileStream;
    }
}
