/*
 * Base for playing back a recorded local file. It passes AudioFrames through the inherited
 * DownloadCache, maps a 0 to 1 progress fraction onto the recording's byte size and duration, and
 * stops or restarts the engine's timer on pause and resume. An error is queued as a frame that
 * carries only the error code, so a reader of readData meets it in stream order.
 */
package cn.soltetro.utils;

import java.io.File;

/**
 * 文件流播放基类，包含共有的文件流逻辑
 */
public abstract class FileStreamThread extends PlaybackThread {
    /**
     * Share of the recording already played, from 0.0 to 1.0; setProgress and seekTo write it.
     */
    protected double progress = 0.0;
    protected int seekPosition = 0;

    public FileStreamThread(PlaybackEngine engine, PlayEngineData state) {
        super(engine, state);
    }

    public void reportError(int errType) {
        playbackEngine.errorType = errType;
        InternetRadio.all.bean.AudioFrame frame = new InternetRadio.all.bean.AudioFrame();
        frame.errorCode = errType;
        addData(frame);
    }

    public void onReconnect() {
        // 文件流无需特殊处理
    }

    protected void addData(InternetRadio.all.bean.AudioFrame data) {
        dataBuffer.appendBlock(data);
    }

    @Override
    public synchronized InternetRadio.all.bean.AudioFrame readData(int offset) {
        return dataBuffer.read(offset);
    }

    @Override
    public void pausePlayback() {
        paused = true;
        playbackEngine.CancelCurrentTimer();
    }

    @Override
    public void resumePlayback() {
        paused = false;
        playbackEngine.beginStartTime();
    }

    @Override
    public void stopPlayback() {
        // The flag is set first, then pausePlayback cancels the timer, then the buffer wakes any
        // blocked thread so that thread can see the stop.
        stopRequested = true;
        pausePlayback();
        dataBuffer.wakeAll();
    }

    public int getRecordedSize() {
        return (int) new File(playbackEngine.m_record_FileFullPath).length();
    }

    public int getPlayedBytes() {
        // Example: a 2,000,000-byte file at progress 0.25 gives 500,000; the int cast drops any
        // fraction.
        return (int) (((double) getRecordedSize()) * progress);
    }

    @Override
    public void setProgress(double fraction) {
        progress = fraction;
    }

    public void seekTo(double fraction) {
        progress = fraction;
        // The position is in the engine's duration units: a recordFileDuration of 600 at fraction
        // 0.5 gives 300, which also becomes the engine's current time.
        seekPosition = (int) (((double) playbackEngine.recordFileDuration) * progress);
        AppLog.debug("PlayEngineManager seek limit_time " + seekPosition);
        playbackEngine.m_currentTime = seekPosition;
    }
}
