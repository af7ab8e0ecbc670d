/*
 * Shared base for the playback worker threads. It holds the engine, the play data, the
 * DownloadCache that frames pass through, the stop and pause flags, and a one-time handshake that
 * publishes the stream's data type. It also narrows the engine's list of alternative play URLs for
 * the current audio mode and steps through that list on failures, counting each full pass in the
 * engine's reconnectCount. Subclasses provide reading, pause, resume, stop and progress behaviour.
 */
package cn.soltetro.utils;

import cn.soltetro.protocol.PlayUrlData;

import java.util.ArrayList;

/**
 * 网络播放线程基类
 */
public abstract class PlaybackThread extends Thread {
    protected PlaybackEngine playbackEngine;
    protected PlayEngineData playData;
    /**
     * stopPlayback in the subclasses sets this flag, and their worker loops poll it.
     */
    protected boolean stopRequested = false;
    protected boolean paused = false;
    public Object dataLock = null;
    private int dataType = 0;
    /**
     * This is set together with dataType under dataLock; getDataType loops on it, so a wakeup
     * before a type is stored does not return early.
     */
    private boolean dataTypeSet = false;
    /**
     * filterPlayUrls rebuilds this list on each call, and advancePlayUrl indexes into it with the
     * engine's shared playUrlIndex.
     */
    private ArrayList<PlayUrlData> filteredUrls = new ArrayList<>();
    protected DownloadCache dataBuffer = null;

    public PlaybackThread(PlaybackEngine engine, PlayEngineData state){
        playbackEngine = engine;
        playData = state;
        stopRequested = false;
        dataLock = new Object();
        dataBuffer = new DownloadCache();
        dataBuffer.init(engine, playData, 0);
    }

    /**
     * Blocks the caller until setDataType has stored a type. Being synchronized, a second caller
     * waits behind the first for the monitor.
     */
    public synchronized int getDataType() {
        AppLog.debug("PlayEngineManager getDataType wait begin ");
        synchronized (dataLock) {
            while (!dataTypeSet) {
                try {
                    dataLock.wait();
                } catch (InterruptedException e) {
                    // On an interrupt the flag is restored and the wait ends, so the caller may
                    // get the initial 0 rather than a published type.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        AppLog.debug("PlayEngineManager getDataType end type "+dataType);
        return dataType;
    }

    protected void setDataType(int type)
    {
        synchronized (dataLock) {
            dataType = type;
            dataTypeSet = true;
            AppLog.debug("PlayEngineManager notifyHaveDataType this.dataType "+dataType);
            ObjectFileUtils.notifyObject(dataLock);
        }
    }

    public void filterPlayUrls(String dataString){
        int i = 0;
        filteredUrls.clear();

        String dataStringRaw = dataString.substring(dataString.indexOf(":") + 3, dataString.length());

        int urlCount = playbackEngine.playUrlList.size();
        for (int u = 0; u < urlCount; u++) {
            PlayUrlData urlData = playbackEngine.playUrlList.get(u);
            String itemUrl = urlData.url;
            int schemeEnd = itemUrl.indexOf(":");
            String scheme = itemUrl.substring(0, schemeEnd);
            String itemUrlRaw = itemUrl.substring(schemeEnd + 3, itemUrl.length());
            // 与当前地址相同的条目只保留该模式所用的协议
            if (playbackEngine.m_audioMode == PlaybackEngine.MODE_SHOUTCAST_MP3 || playbackEngine.m_audioMode == PlaybackEngine.MODE_FLV_MP3 || playbackEngine.m_audioMode == PlaybackEngine.MODE_AAC) {
                if (CommUtils.equalsIgnoreCase(itemUrlRaw, dataStringRaw)) {
                    if (CommUtils.equalsIgnoreCase(scheme, "http")) {
                        filteredUrls.add(urlData);
                    }
                } else {
                    filteredUrls.add(urlData);
                }
            } else if (playbackEngine.m_audioMode == PlaybackEngine.MODE_REAL_AUDIO) {
                if (CommUtils.equalsIgnoreCase(itemUrlRaw, dataStringRaw)) {
                    if (CommUtils.equalsIgnoreCase(scheme, "rtsp")) {
                        filteredUrls.add(urlData);
                    }
                } else {
                    filteredUrls.add(urlData);
                }
            } else {
                // Other audio modes keep the whole list.
                filteredUrls.add(urlData);
            }
        }

        int omitCount = filteredUrls.size();
        while (i < omitCount) {
            AppLog.debug("changeurl mPlayUrlList " + filteredUrls.get(i).url + " mPlayUrlList.size() " + filteredUrls.size());
            i++;
        }
    }

    public void advancePlayUrl(){
        // The entry at playUrlIndex is taken and the index moves on; past the end, the URL is left
        // as it is, one reconnect round is counted and the index restarts at 0. Example with two
        // entries: the first two calls switch to entries 0 and 1, the third only raises
        // reconnectCount, and the fourth takes entry 0 again.
        if (playbackEngine.playUrlIndex < filteredUrls.size()) {
            playData.url = filteredUrls.get(playbackEngine.playUrlIndex).url;
            playbackEngine.playUrlIndex++;
        } else {
            playbackEngine.reconnectCount++;
            playbackEngine.playUrlIndex = 0;
        }
    }

    // 主要接口
    /**
     * Reads the frame at the given position.
     */
    public abstract InternetRadio.all.bean.AudioFrame readData(int position);

    /**
     * Pauses the playback frame relay.
     */
    public abstract void pausePlayback();

    /**
     * Resumes the playback frame relay.
     */
    public abstract void resumePlayback();

    /**
     * Stops playback and terminates the worker thread.
     */
    public abstract void stopPlayback();

    /**
     * Checks whether the playback thread has been stopped.
     */
    public abstract boolean isStopped();

    /**
     * Seeks to the specified progress (as a fraction 0.0 to 1.0).
     */
    public abstract void setProgress(double fraction);
}
