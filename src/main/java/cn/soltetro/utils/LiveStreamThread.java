/*
 * A worker thread keeps a network radio stream flowing. run loops over playback sessions and sends
 * each one, by playData.protocol, to the HTTP, MMS, RTSP or RTMP runner, which feeds frames
 * through addData into the shared buffer. The runner's return code picks the next step. A failure
 * other than -2 may switch to another URL from the engine's list and then backs off before a
 * retry; 1003 and 1008 re-parse the shoutcast URL and loop again; -2, an unknown protocol or any
 * other code ends the thread. While paused, the loop waits on hlsLock, and stop and resume notify
 * both hlsLock and the engine's waitForHls so that blocked waits return.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import java.util.Vector;

/**
 * HLS/直播流播放线程，用于处理所有HLS/直播流播放
 */
public class LiveStreamThread extends PlaybackControl {
    /**
     * Monitor that the run loop waits on while paused; resume and stop notify it.
     */
    private Object hlsLock = null;
    public int pendingSeek = 0;
    protected int breakCode = 0; // 错误码
    protected int urlChangeCount = 0; // URL切换计数

    public LiveStreamThread(PlaybackEngine engine, PlayEngineData state) {
        super(engine, state);
        hlsLock = new Object();
        // The constructor replaces the engine's waitForHls monitor and resets its shoutcast URL
        // index and hls_flag, so creating this thread changes shared engine state as well as this
        // object's.
        engine.waitForHls = new Object();
        errorRetryCount = 0;
        m3u8List = new Vector<InternetRadio.all.bean.M3u8Segment>();
        engine.m_shoutcastUrlIndex = 0;
        pendingSeek = 0;
        breakCode = 0;
        urlChangeCount = 0;
        engine.hls_flag = 0;
    }

    public void setRecordThread(RecordThread thread)
    {
        recordThread = thread;
        // The same record thread is stored here and on the engine, so both refer to one instance.
        playbackEngine.recordThread = thread;
    }

    @Override
    public void stopPlayback() {
        stopRequested = true;
        // Notifying both monitors and waking the buffer lets the run loop, anything waiting on
        // waitForHls and any blocked reader each notice stopRequested.
        ObjectFileUtils.notifyObject(hlsLock);
        ObjectFileUtils.notifyObject(playbackEngine.waitForHls);
        dataBuffer.wakeAll();
    }

    @Override
    public void pausePlayback() {
        // Only the flag is set; run checks it at the top of its next pass, so a protocol session
        // already running goes on until its runner returns.
        paused = true;
        AppLog.debug("PlayEngineManager Pause");
    }

    @Override
    public void resumePlayback() {
        paused = false;
        ObjectFileUtils.notifyObject(hlsLock);
        ObjectFileUtils.notifyObject(playbackEngine.waitForHls);
    }

    @Override
    public boolean isStopped() {
        return stopRequested;
    }

    @Override
    public void setProgress(double fraction) {
        // 直播流不支持设置进度
    }

    public void addData(InternetRadio.all.bean.AudioFrame data) {
        dataBuffer.appendBlock(data);
    }

    @Override
    public synchronized InternetRadio.all.bean.AudioFrame readData(int offset) {
        // For shoutcast MP3 with a negative error recorded, a reader that has caught up with the
        // buffer (offset at or past its length) gets a new error frame instead of going to the
        // buffer; before that point it still receives the buffered frames.
        if (playbackEngine.m_audioMode == PlaybackEngine.MODE_SHOUTCAST_MP3 && playbackEngine.errorType < 0
                && dataBuffer.getBufferLength() <= offset) {
            AppLog.debug("DataSupportLiveThread error reconect");
            InternetRadio.all.bean.AudioFrame frame = new InternetRadio.all.bean.AudioFrame();
            frame.errorCode = playbackEngine.errorType;
            return frame;
        }
        return dataBuffer.read(offset);
    }

    public void reportError(int errType) {
        // setDataType comes first, so a thread blocked in getDataType is released even when the
        // stream fails before any type is known; the error frame is then queued and readers are
        // signalled.
        setDataType(errType);
        playbackEngine.errorType = errType;
        AppLog.debug("PlayEngineManager add error " + errType);
        InternetRadio.all.bean.AudioFrame frame = new InternetRadio.all.bean.AudioFrame();
        frame.errorCode = errType;
        addData(frame);
        dataBuffer.signalRead();
    }

    @Override
    public void run() {
        int errorBreak = 0; // 1:未知协议 2:ret -2 3:其他返回值
        CommUtils.prepareNetwork();
        breakCode = 0;
        playbackEngine.m_shoutcastUrlIndex = 0;
        int ret = 0;
        // Each pass runs one protocol session to its end, and the loop goes round again only after
        // a retryable failure, 1003 or 1008.
        while (true) {
            // The flags are read under hlsLock, whose notify comes after they are set, so a resume
            // or stop just before the wait still wakes it.
            synchronized (hlsLock) {
                while (paused && !stopRequested) {
                    ObjectFileUtils.waitObject(hlsLock);
                }
            }
            if (stopRequested) {
                break;
            }
            // The heartbeat data records the URL and protocol being played on this pass.
            playbackEngine.heartPara.realUrl = playData.url;
            if (CommUtils.equalsIgnoreCase(playData.protocol, "http")) {
                playbackEngine.heartPara.protocol = "http";
                ret = HttpProtocolPlayer.runHttpProtocol(playbackEngine, playData, this);
                AppLog.debug("PlayEngineManager HttpProtocolThread ret " + ret);
            } else if (CommUtils.equalsIgnoreCase(playData.protocol, "mms")) {
                playbackEngine.heartPara.protocol = "mms";
                ret = MmsStreamer.runMmsStream(playbackEngine, playData, this);
                AppLog.debug("PlayEngineManager MmsProtocolThread ret " + ret);
            } else if (CommUtils.equalsIgnoreCase(playData.protocol, "rtsp")) {
                playbackEngine.heartPara.protocol = "rtsp";
                ret = RtspStreamer.runRtspSession(playbackEngine, playData, this);
                AppLog.debug("PlayEngineManager RtspProtocolThread ret " + ret);
            } else if (CommUtils.equalsIgnoreCase(playData.protocol, "rtmp")) {
                playbackEngine.heartPara.protocol = "rtmp";
                ret = RtmpProtocolRunner.runRtmpProtocol(playbackEngine, playData, this);
                AppLog.debug("PlayEngineManager RtmpProtocolThread ret " + ret);
            } else {
                // An unrecognised protocol is reported with -2, the same code that ends the loop
                // when a runner returns it.
                reportError(-2);
                errorBreak = 1;
                break;
            }
            if (ret < 0) {
                if (ret != -2) {
                    // A URL that contains m3u8 keeps its address and only backs off. Any other URL
                    // filters the list, moves to the next entry, resets the per-URL counters and
                    // re-parses the new address before the wait.
                    if (playData.url.indexOf("m3u8") < 0) {
                        filterPlayUrls(playData.url);
                        advancePlayUrl();
                        breakCode = 0;
                        urlChangeCount = 0;
                        playbackEngine.hls_flag = 0;
                        HlsParser.parse(playbackEngine, playData, playData.url, "");
                        AppLog.debug("PlayEngineManager changeurl this.playData.url_t: " + playData.url + "  playData.m_host: " + playData.host);
                    }
                    // If a stop arrives during the wait, the stop check at the top of the next
                    // pass ends the thread.
                    waitForReconnect();
                } else {
                    reportError(-2);
                    errorBreak = 2;
                    break;
                }
            } else if (ret == 1003) {
                // 1003 flags the engine to resolve the host by name and re-parses the shoutcast
                // URL with the current host; with no shoutcast URL the loop simply runs again.
                playbackEngine.getAddressbyName = 1;
                if (!TextUtils.isEmpty(playData.m_shoutcastUrl)) {
                    HlsParser.parse(playbackEngine, playData, playData.m_shoutcastUrl, playData.host);
                    AppLog.debug("hls PlayEngineManager reconnect parser end m_protocol: " + playData.protocol);
                }
            } else if (ret == 1008) {
                // 1008 re-parses without a host, or retries at once when there is no shoutcast URL
                // to parse.
                if (TextUtils.isEmpty(playData.m_shoutcastUrl)) {
                    continue;
                } else {
                    HlsParser.parse(playbackEngine, playData, playData.m_shoutcastUrl, "");
                    AppLog.debug("PlayEngineManager reconnect parser end m_protocol: " + playData.protocol);
                }
            } else {
                // Any other non-negative code, 0 included, ends the thread.
                errorBreak = 3;
                break;
            }
        }
        AppLog.debug("PlayEngineManager DataSupportLiveThread end errorbreak " + errorBreak);
    }

    // 按重连次数退避等待（最长30秒），等待中被停止时返回true
    private boolean waitForReconnect() {
        int delayTime = 0;
        boolean ret = false;
        playbackEngine.m_limitTime = 1;
        long startTick = System.currentTimeMillis() / 1000;
        // The delay doubles every five reconnect rounds: a reconnectCount of 0 to 4 gives step 0
        // and 1 s, 5 to 9 gives 2 s, 10 to 14 gives 4 s, 20 to 24 gives 16 s, and 25 or more gives
        // 30 s.
        int step = playbackEngine.reconnectCount / 5;
        if (step < 5) {
            delayTime = (int) Math.pow(2.0d, (double) step);
        } else {
            delayTime = 30;
        }
        if (delayTime > 30) {
            delayTime = 30;
        }
        AppLog.error("PlayEngineManager DataSupportLiveThread errAndRepeatDelay delayTime " + delayTime + " count " + step + "playbackEngine.reconnectCount " + playbackEngine.reconnectCount);
        // The chosen delay and a play state of -1 go to the engine before the wait starts.
        playbackEngine.SendPlayInfo(1, delayTime);
        playbackEngine.SendPlayState(-1);
        while (true) {
            if (stopRequested) {
                ret = true;
                break;
            }
            try {
                // Sleeping in 500 ms slices lets a stop end the wait within about half a second
                // instead of after the full delay.
                Thread.sleep(500);
            } catch (Exception e) {
                AppLog.error(e);
            }
            // This compares whole seconds, so the wait lasts between delayTime and delayTime + 1
            // seconds, plus up to one 500 ms slice.
            if ((System.currentTimeMillis() / 1000) - startTick > ((long) delayTime)) {
                break;
            }
        }
        AppLog.error("begin connect");
        return ret;
    }
}
