package cn.soltetro.utils;

import InternetRadio.all.bean.AudioFrame;

/**
 * 实时流线程的接口部分（RTSP会话使用）：错误重试计数、录音线程、数据入队及音频格式通知。
 */
public abstract class PlayThread extends PlaybackThread {
    public int errorRetryCount = 0; // 错误重试计数
    public RecordThread recordThread = null; // 录音线程，未录音时为null

    /**
     * Engine and state go to PlaybackThread unchanged; each new session starts with a retry count
     * of 0 and a null recordThread.
     */
    public PlayThread(PlaybackEngine engine, PlayEngineData state) {
        super(engine, state);
    }

    /**
     * Queues one compressed frame for the engine's decoder.
     */
    public abstract void addData(AudioFrame data);

    /**
     * Announces the stream's audio format (an engine audio mode such as 1004, or a WAVEFORMATEX
     * format tag), waking the reader that waits in getDataType().
     */
    public void setAudioFormat(int format) {
        // Engine audio modes and WAVEFORMATEX format tags go through the same setDataType slot,
        // unchecked.
        setDataType(format);
    }
}
