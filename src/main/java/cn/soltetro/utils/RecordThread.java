package cn.soltetro.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 直播录音基类。构造时打开临时文件playbackEngine.myRecordFilePath，流线程把原始数据写入，
 * 结束时子类把临时文件整理成最终文件。
 */
public abstract class RecordThread {
    protected PlaybackEngine playbackEngine;
    protected PlayEngineData playData;
    protected OutputStream recordStream = null;
    /**
     * Volatile because stopRecord can be called from a thread other than the one writing the
     * stream.
     */
    protected volatile boolean stopRequested = false;
    private String savedPath = null;

    public RecordThread(PlaybackEngine engine, PlayEngineData data) {
        playbackEngine = engine;
        playData = data;
        try {
            File tmp = new File(engine.myRecordFilePath);
            File dir = tmp.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Counters are reset so the new recording starts from zero packets and zero duration.
            engine.m_packetNums = 0;
            engine.m_durationTime = 0;
            // false truncates any temporary file left by an earlier recording.
            recordStream = new BufferedOutputStream(new FileOutputStream(tmp, false));
        } catch (Exception e) {
            AppLog.error(e);
            // A failed open leaves recordStream null, so isRecording() stays false for this
            // recording.
            recordStream = null;
        }
    }

    public boolean isRecording() {
        return recordStream != null && !stopRequested;
    }

    /**
     * Ends the recording: no more data is taken, then the file is finished in the background.
     */
    public void stopRecord() {
        // Set before finishing so isRecording() is already false while the file is being finished.
        stopRequested = true;
        finishRecordingAsync();
    }

    public String getSavedPath() {
        return savedPath;
    }

    protected void onRecordFileSaved(String path) {
        savedPath = path;
        AppLog.debug("PlayEngineManager record saved " + path);
    }

    public abstract boolean isStopped();

    public abstract void finishRecordingAsync();

    public abstract void writeBytes(byte[] data);

    public abstract void writeByte(int data);

    public abstract void writeRange(byte[] data, int offset, int length, int mediaType);

    public abstract void writeSegment(byte[] data, int length);
}
