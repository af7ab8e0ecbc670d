package cn.soltetro.utils;

import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.SolteTroApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.PlayUrlData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.stereo.StereoManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * 播放管理：保存当前播放列表和播放类型，建立播放引擎和数据线程，
 * 把引擎消息（what 1000 等）转给注册的Handler和监听器。
 * Play types: 1 live radio, 2 album chapter, 3 AOD or local file, 4 recording, 5 program replay.
 * Play modes (types 2 and 3): 0 in order, 1 repeat one, 2 repeat all, 3 random.
 */
public class PlayManager implements PlaybackEngine.MessageSink {

    /** Play state and list changes; every method has an empty default. */
    public interface PlayStateListener {
        default void onPlayStateChanged() {
        }

        default void onPlayListChanged() {
        }

        default void onContentRefreshed() {
        }

        default void onSeekStart() {
        }

        default void onSeekEnd() {
        }
    }

    /** A state listener that also hears about comment and praise changes. */
    public interface PlayListener extends PlayStateListener {
        default void onCommentsChanged() {
        }

        default void onPraiseChanged() {
        }
    }

    /** Called when an audio ad finished, so the stream can start. */
    public interface AdCallback {
        void onFinished();
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 8;
    public static final int MSG_SCHEDULE_LOADED = 1200;
    public static final int MSG_ITEM_STARTED = 1201;

    /**
     * Created lazily under the class lock. getInstance publishes it to
     * SolteTroApplication.gPlayManager in the same step.
     */
    private static PlayManager instance = null;

    /** Set once the "stream source broken" toast was shown; cleared for each new item. */
    public boolean serverErrorShown = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A handler sits in exactly one of these two lists: all messages, or only the 1000/1 state
     * messages.
     */
    private final ArrayList<Handler> handlers = new ArrayList<Handler>();
    private final ArrayList<Handler> stateOnlyHandlers = new ArrayList<Handler>();
    private final ArrayList<PlayStateListener> listeners = new ArrayList<PlayStateListener>();
    private final Random random = new Random();

    private BaseListData playList = null;
    private int playType = 0;
    private int playMode = 0;
    /**
     * volatile so that a change made on one thread is seen by the engine and worker threads.
     */
    private volatile int playState = STATE_IDLE;
    private volatile boolean paused = false;
    private volatile boolean stopped = true;
    private boolean loading = false;
    private boolean realPlay = false;
    private String playUrl = "";
    private PlaybackEngine engine = null;
    private PlayEngineData engineData = null;
    private PlaybackThread streamThread = null;
    private AbstractDownloadThread downloadThread = null;
    private RecordThread recorder = null;
    private Runnable pendingPlay = null;
    private double seekFraction = 0;
    private int cacheProgress = 0;
    private long liveStartMillis = 0;
    private int liveStartOffset = 0;
    /**
     * Index is the day offset 0..6. A new array is made whenever the list object changes.
     */
    private RadioProgramSchedulePage[] schedulePages = new RadioProgramSchedulePage[7];
    private Runnable sleepTick = null;
    private long sleepEndMillis = 0;
    private GeneralBaseData adAskedFor = null;
    private LocalMediaPlayer adPlayer = null;

    private PlayManager() {
    }

    public static synchronized PlayManager getInstance() {
        if (instance == null) {
            instance = new PlayManager();
            SolteTroApplication.gPlayManager = instance;
        }
        return instance;
    }

    /** Makes sure the shared player exists (SolteTroApplication.gPlayManager). */
    public static void init() {
        getInstance();
    }

    /**
     * 4 and 1..3 count as playing; STATE_PAUSED (5) and STATE_STOPPED (8) do not.
     */
    public static boolean isPlaying(int state) {
        return state == STATE_PLAYING || (state >= 1 && state <= 3);
    }

    public static void pausePlayer(Context context, boolean pause) {
        if (pause) {
            getInstance().pause();
        } else {
            getInstance().resume();
        }
    }

    public static void stop(Context context) {
        getInstance().stop();
    }

    /** Readies the player before the play screen opens. */
    public void startPlayService() {
        init();
    }

    // ======================= handlers and listeners =======================

    /**
     * Registers h for engine messages: all of them when allMessages, otherwise only the play
     * state messages (1000/1).
     */
    public synchronized void setHandler(Handler h, boolean allMessages) {
        if (h == null) {
            return;
        }
        // Removing from both lists first means registering again switches the mode without leaving
        // a duplicate.
        handlers.remove(h);
        stateOnlyHandlers.remove(h);
        (allMessages ? handlers : stateOnlyHandlers).add(h);
    }

    public synchronized void removeHandler(Handler h) {
        handlers.remove(h);
        stateOnlyHandlers.remove(h);
    }

    public synchronized void addListener(PlayStateListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public synchronized void removeListener(PlayStateListener l) {
        listeners.remove(l);
    }

    /**
     * Callbacks run on a copy, so a listener may add or remove listeners while being notified.
     */
    private synchronized ArrayList<PlayStateListener> listenerCopy() {
        return new ArrayList<PlayStateListener>(listeners);
    }

    /** Sends (what, arg1, arg2) to the registered handlers. */
    public void sendAction(int what, int arg1, int arg2) {
        sendAction(what, arg1, arg2, null);
    }

    public void sendMessage(int what, int arg1, int arg2) {
        sendAction(what, arg1, arg2);
    }

    private void sendAction(int what, int arg1, int arg2, Object obj) {
        ArrayList<Handler> all;
        ArrayList<Handler> stateOnly;
        // The lists are copied under the lock and sent to outside it. A handler removed meanwhile
        // may still get this one message.
        synchronized (this) {
            all = new ArrayList<Handler>(handlers);
            stateOnly = new ArrayList<Handler>(stateOnlyHandlers);
        }
        for (Handler h : all) {
            h.sendMessage(h.obtainMessage(what, arg1, arg2, obj));
        }
        if (what == 1000 && arg1 == 1) {
            for (Handler h : stateOnly) {
                h.sendMessage(h.obtainMessage(what, arg1, arg2, obj));
            }
        }
    }

    private void notifyStateChanged() {
        // Listeners are always called on the main thread, whatever thread reports the change.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayStateListener l : listenerCopy()) {
                    l.onPlayStateChanged();
                }
            }
        });
    }

    private void notifyListChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PlayStateListener l : listenerCopy()) {
                    l.onPlayListChanged();
                }
            }
        });
    }

    @Override
    public void onEngineMessage(int what, int arg1, int arg2) {
        // Only state messages (1000/1) update the state. The first STATE_PLAYING of a live item
        // starts the live position clock; startPlay resets it to 0.
        if (what == 1000 && arg1 == 1) {
            if (arg2 == STATE_PLAYING) {
                realPlay = true;
                if (playType == 1 && liveStartMillis == 0) {
                    liveStartMillis = System.currentTimeMillis();
                }
            }
            // While paused, only a STATE_PLAYING report may overwrite playState. Other late
            // reports cannot replace STATE_PAUSED.
            if (!paused || arg2 == STATE_PLAYING) {
                playState = arg2;
            }
            // Live radio (1) and replay (5) never advance by themselves.
            if (arg2 == 6 && playType >= 2 && playType <= 4) {
                // The item ended: the next one by the play mode follows.
                final int next = getAutoNextIndex();
                if (next >= 0) {
                    // Posted so the item switch, which stops this engine, runs after this engine
                    // callback has returned.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            play(null, next, SolteTroApplication.mContext);
                        }
                    });
                }
            }
            notifyStateChanged();
        } else if (what == 1010 && arg2 > 0) {
            // Percent cached, e.g. arg1 300 of arg2 1200 gives 25. The long product keeps 100 *
            // arg1 from overflowing int above about 21 million.
            cacheProgress = (int) (100L * arg1 / arg2);
        }
        // Every engine message still goes on to the handlers after the bookkeeping above.
        sendAction(what, arg1, arg2);
    }

    public AdCallback getAdCallback() {
        return new AdCallback() {
            @Override
            public void onFinished() {
                // Ignored after stop, or once a stream or download already runs, so a late ad end
                // cannot start a second stream.
                if (!stopped && streamThread == null && downloadThread == null) {
                    startPlay();
                }
            }
        };
    }

    // ======================= list data =======================

    public BaseListData getPlayList() {
        return playList;
    }

    public BaseListData getPlayListData() {
        return playList;
    }

    public BaseListData getListData() {
        return playList;
    }

    /** The replay list (type 5) or the list itself. */
    public BaseListData getDetailsData() {
        return playList;
    }

    public GeneralBaseData getCurPlayData() {
        return playList != null ? playList.getCurPlayData() : null;
    }

    public GeneralBaseData getCurrentData() {
        return getCurPlayData();
    }

    public GeneralBaseData getCurData() {
        return getCurPlayData();
    }

    public GeneralBaseData getPlayingData() {
        return stopped ? null : getCurPlayData();
    }

    /**
     * Any index outside the list gives null, so the previous item of the first one is null.
     */
    private GeneralBaseData itemAt(int index) {
        if (playList == null || playList.mList == null || index < 0 || index >= playList.mList.size()) {
            return null;
        }
        return playList.mList.get(index);
    }

    /** Next list item by the play mode (the list end wraps only in repeat-all). */
    public GeneralBaseData getNextPlayData() {
        int i = nextIndex();
        return i >= 0 ? itemAt(i) : null;
    }

    public GeneralBaseData getNextData() {
        return getNextPlayData();
    }

    public GeneralBaseData getPrevPlayData() {
        if (playList == null) {
            return null;
        }
        // The previous item never wraps, unlike the next one in repeat-all.
        return itemAt(playList.playIndex - 1);
    }

    public GeneralBaseData getPrevData() {
        return getPrevPlayData();
    }

    private int nextIndex() {
        if (playList == null || playList.mList == null) {
            return -1;
        }
        int next = playList.playIndex + 1;
        if (next >= playList.mList.size()) {
            // An empty list gives -1 even in repeat-all.
            return playMode == 2 && playList.mList.size() > 0 ? 0 : -1;
        }
        return next;
    }

    /** 0 radio list, 1 replay list, 2 album chapters, 3 other AOD list, 4 recordings. */
    public int getListType() {
        if (playList instanceof RadioListData) {
            return 0;
        } else if (playList instanceof RadioDetailsPageData) {
            return 1;
        } else if (playList instanceof AlbumChaptersListData) {
            return 2;
        } else if (playList instanceof RecordListData) {
            return 4;
        }
        return 3;
    }

    /**
     * The numbering differs from getListType: a radio list is play type 1 but list type 0. An
     * unlisted list class is 3 and null is 0.
     */
    private static int playTypeOf(BaseListData list) {
        if (list instanceof RadioListData) {
            return 1;
        } else if (list instanceof AlbumChaptersListData) {
            return 2;
        } else if (list instanceof RecordListData) {
            return 4;
        } else if (list instanceof RadioDetailsPageData) {
            return 5;
        }
        return list != null ? 3 : 0;
    }

    public int getPlayType() {
        return playType;
    }

    /** Replaces the list (box sync) without starting playback. */
    public void updateList(int listType, BaseListData data, int index) {
        if (data == null) {
            return;
        }
        // Cached schedule pages belong to the list object; a different list drops all seven days.
        if (data != playList) {
            schedulePages = new RadioProgramSchedulePage[7];
        }
        playList = data;
        // The index is stored without a range check; getCurPlayData decides what it points to.
        data.playIndex = index;
        playType = playTypeOf(data);
        notifyListChanged();
        // Sent with arg1 0 so screens refresh even though no schedule was loaded.
        sendAction(MSG_SCHEDULE_LOADED, 0, 0);
    }

    public String getTitleName() {
        if (playList instanceof RadioDetailsPageData && ((RadioDetailsPageData) playList).radio != null) {
            return ((RadioDetailsPageData) playList).radio.name;
        }
        if (playList instanceof AlbumChaptersListData && ((AlbumChaptersListData) playList).album != null) {
            return ((AlbumChaptersListData) playList).album.name;
        }
        GeneralBaseData d = getCurPlayData();
        return d != null ? d.name : "";
    }

    public String getDefaultImageUrl() {
        GeneralBaseData d = getCurPlayData();
        if (playList instanceof AlbumChaptersListData && ((AlbumChaptersListData) playList).album != null
                && !TextUtils.isEmpty(((AlbumChaptersListData) playList).album.logo)) {
            return ((AlbumChaptersListData) playList).album.logo;
        }
        if (playList instanceof RadioDetailsPageData && ((RadioDetailsPageData) playList).radio != null) {
            return ((RadioDetailsPageData) playList).radio.logo;
        }
        return d != null ? d.logo : "";
    }

    // ======================= schedule =======================

    /**
     * The program schedule of the playing radio for day offset (0 today), loaded on first use;
     * its load result comes back as message 1200.
     */
    public RadioProgramSchedulePage getSchedulePage(int day) {
        // Only day offsets 0..6 have a slot; others give null.
        if (day < 0 || day >= schedulePages.length) {
            return null;
        }
        if (schedulePages[day] == null) {
            RadioData radio = currentRadio();
            if (radio == null) {
                return null;
            }
            // The page is cached before its load finishes, so repeated calls return it without a
            // second refresh. Completion arrives through scheduleHandler.
            schedulePages[day] = new RadioProgramSchedulePage(radio.details_url, radio.id,
                    scheduleHandler, null, true);
            schedulePages[day].refresh(radio.id);
        }
        return schedulePages[day];
    }

    public RadioProgramSchedulePage getProgramSchedulePage(int day) {
        return getSchedulePage(day);
    }

    private final Handler scheduleHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any result from a schedule page ends loading; its message code goes on as arg1 of
            // 1200.
            loading = false;
            sendAction(MSG_SCHEDULE_LOADED, msg.what, 0);
        }
    };

    private RadioData currentRadio() {
        // On a replay list the radio is the page's own, not one from the current program.
        if (playList instanceof RadioDetailsPageData) {
            return ((RadioDetailsPageData) playList).radio;
        }
        GeneralBaseData d = getCurPlayData();
        if (d instanceof RadioData) {
            return (RadioData) d;
        }
        if (d instanceof ProgramData) {
            return ((ProgramData) d).radio;
        }
        return null;
    }

    /** Loads what the play screen shows for the current type (the schedule for live radio). */
    public void preparePlayData() {
        if (playType == 1) {
            loading = true;
            getSchedulePage(0);
        } else {
            sendAction(MSG_SCHEDULE_LOADED, 0, 0);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    // ======================= play control =======================

    public void play(BaseListData list, int index, Context context) {
        play(list, index, context, 0.0);
    }

    public void playItem(BaseListData list, int index, Context context) {
        play(list, index, context);
    }

    /**
     * Plays item index of list (list null: the current list; index -1: the current item),
     * starting at fraction of its length (0 = the beginning).
     */
    public void play(BaseListData list, int index, Context context, double fraction) {
        // Runs first so the outgoing item's position is saved with the old play type and engine
        // before the list changes.
        stopInternal();
        if (list != null) {
            if (list != playList) {
                schedulePages = new RadioProgramSchedulePage[7];
            }
            playList = list;
            notifyListChanged();
        }
        if (playList == null) {
            return;
        }
        // With 5 items in repeat-all, index 5 becomes 0; other modes keep 5.
        if (index >= 0) {
            // Past the list's end, repeat-all wraps to the first item, as nextIndex does.
            playList.playIndex = playMode == 2 && playList.mList != null && index >= playList.mList.size() ? 0 : index;
        }
        if (playList.getCurPlayData() == null) {
            return;
        }
        // Recorded once per play call, before the stream is known to start.
        new HistoryPlayManager().addPlayRecord(playList);
        playType = playTypeOf(playList);
        seekFraction = fraction;
        stopped = false;
        paused = false;
        // Cleared so each play call asks for the station ad once. Restarts through startPlay
        // (seek, live resume) keep it and skip the ad.
        adAskedFor = null;
        // The start is deferred to the main thread. A later play or stop cancels it through
        // stopInternal -> cancelPendingTask.
        pendingPlay = new Runnable() {
            @Override
            public void run() {
                pendingPlay = null;
                startPlay();
            }
        };
        mainHandler.post(pendingPlay);
    }

    public boolean hasPendingTask() {
        return pendingPlay != null;
    }

    public void cancelPendingTask() {
        if (pendingPlay != null) {
            mainHandler.removeCallbacks(pendingPlay);
            pendingPlay = null;
        }
    }

    /** (Re)starts the current item from seekFraction. */
    public void startPlay() {
        GeneralBaseData data = getCurPlayData();
        if (data == null) {
            return;
        }
        // startPlay is also the restart path for seek and resume, so the running engine and
        // threads are torn down first.
        stopInternal();
        stopped = false;
        paused = false;
        realPlay = false;
        serverErrorShown = false;
        cacheProgress = 0;
        liveStartMillis = 0;
        liveStartOffset = 0;

        String url = data.url;
        // A replay item plays its playback_url; a recording prefers playbackPath when set.
        if (data instanceof ProgramData && playType == 5) {
            url = ((ProgramData) data).playback_url;
        } else if (data instanceof RecordItemBean && !TextUtils.isEmpty(((RecordItemBean) data).playbackPath)) {
            url = ((RecordItemBean) data).playbackPath;
        }
        playUrl = url == null ? "" : url;

        // Stereo mode with a box connected: the box plays the item, the phone stays silent.
        if (onBox()) {
            // Returns before any engine is made, so getCurPosition and getDuration give 0 while
            // the box plays.
            StereoManager.getInstance(SolteTroApplication.mContext).playData(data, new PlayTimeHelper().getPlayIndex(data), false);
            return;
        }

        engine = new PlaybackEngine();
        engine.setMessageSink(this);
        engine.setFromServerRadio(isStandardRadio());
        engine.m_channel_logo = data.logo;
        engineData = new PlayEngineData();
        PlayUrlData u = new PlayUrlData();
        u.url = playUrl;
        engineData.playUrlList.add(u);
        engine.playUrlList.add(u);

        // arg1 carries the play type of the item being started.
        sendAction(MSG_ITEM_STARTED, playType, 0);
        engine.SendPlayState(1);
        // An empty url reports -2 and starts nothing; stopped stays false.
        if (TextUtils.isEmpty(playUrl)) {
            engine.SendPlayState(-2);
            return;
        }
        // A station's audio ad comes first: the stream starts when onAdReady found none or the ad
        // finished (getAdCallback().onFinished()).
        if (playType == 1 && adAskedFor != data) {
            // The first call for a station only asks for the ad. onAdReady or the ad's end calls
            // startPlay again, and this check then passes through to the stream.
            adAskedFor = data;
            AudioAdManager.getInstance().setDownloaded(false);
            AudioAdManager.getInstance().requestAd("radio", data.id);
            return;
        }
        // Anything without "://" is treated as a file path.
        if (CommUtils.isLocalPath(playUrl) || !playUrl.contains("://")) {
            startLocal(playUrl);
        } else if (playType == 1) {
            // Live radio always goes through LiveStreamThread, whatever the scheme.
            HlsParser.parse(engine, engineData, playUrl, "");
            LiveStreamThread t = new LiveStreamThread(engine, engineData);
            startThread(t);
        } else {
            HlsParser.parse(engine, engineData, playUrl, "");
            engineData.currentUrl = playUrl;
            // On-demand items on mms, rtsp or rtmp also use LiveStreamThread. https was folded to
            // http by HlsParser and goes on to the download paths.
            if (!CommUtils.equalsIgnoreCase(engineData.protocol, "http")) {
                startThread(new LiveStreamThread(engine, engineData));
            } else if (playUrl.toLowerCase().contains(".m3u8")) {
                engine.isSeeked = seekFraction > 0;
                HlsDownloadTask t = new HlsDownloadTask(engine, engineData);
                if (seekFraction > 0) {
                    t.setSeekRatio(seekFraction);
                }
                startDownload(t);
            } else {
                engine.m_audioMode = PlaybackEngine.MODE_SHOUTCAST_MP3;
                Mp3DownloadThread t = new Mp3DownloadThread(engine, engineData);
                t.seekTo(seekFraction > 0 ? seekFraction : 0);
                startDownload(t);
            }
        }
        saveResumeFlag(true);
    }

    /** Stereo mode with a box connected: play, pause and stop go to the box. */
    private static boolean onBox() {
        return GetConf.getInstance().gethavesond_box() && StereoManager.getInstance(SolteTroApplication.mContext).isStereoPlaying();
    }

    /** The answer to the ad asked for the current station came: the ad plays, or the stream starts. */
    void onAdReady() {
        AudioAdManager ads = AudioAdManager.getInstance();
        // The answer is dropped when the user stopped, paused or moved to another item, or when
        // the stream or an ad already runs.
        if (engine == null || stopped || paused || adAskedFor != getCurPlayData() || streamThread != null || adPlayer != null) {
            return;
        }
        if (ads.isDownloaded()) {
            // Cleared so the same downloaded ad is not played again for the next station.
            ads.setDownloaded(false);
            adPlayer = new LocalMediaPlayer(engine);
            adPlayer.play(ads.getFilePath(), ads.getAdId());
        } else {
            getAdCallback().onFinished();
        }
    }

    private void startLocal(String path) {
        File f = new File(path);
        if (!f.exists()) {
            engine.SendPlayState(-2);
            return;
        }
        engine.m_record_FileFullPath = path;
        // The .wma check ignores case; every other extension goes to the MP3 reader.
        if (path.toLowerCase().endsWith(".wma")) {
            WmaRecordThread t = new WmaRecordThread(engine, engineData);
            if (seekFraction > 0) {
                t.setProgress(seekFraction);
            }
            startThread(t);
        } else {
            engine.m_audioMode = PlaybackEngine.MODE_SHOUTCAST_MP3;
            LocalFileThread t = new LocalFileThread(engine, engineData, f, seekFraction);
            startThread(t);
        }
    }

    private void startThread(PlaybackThread t) {
        streamThread = t;
        // The engine output is set up before the thread starts producing data.
        engine.startOutput(t);
        t.start();
    }

    private void startDownload(AbstractDownloadThread t) {
        downloadThread = t;
        engine.startOutput(t);
        engine.beginStartTime();
        t.start();
    }

    private void stopInternal() {
        cancelPendingTask();
        // Only album chapters (2) and AOD (3) keep a resume position. This must run while the old
        // engine still exists, before it is cleared below.
        if (engine != null && (playType == 2 || playType == 3) && getCurPlayData() != null) {
            new PlayTimeHelper().savePlayTime(getCurPlayData(), getCurPosition(), getDuration());
        }
        // The recorder is attached to the live thread, so it is detached and stopped before that
        // thread goes.
        if (recorder != null) {
            stopRecord();
        }
        if (adPlayer != null) {
            adPlayer.setPlayingState(false);
            adPlayer = null;
        }
        if (streamThread != null) {
            streamThread.stopPlayback();
            streamThread = null;
        }
        if (downloadThread != null) {
            downloadThread.stop();
            downloadThread = null;
        }
        if (engine != null) {
            engine.stopOutput();
            engine.CancelCurrentTimer();
            // Detached so late messages from the old engine no longer reach this manager.
            engine.setMessageSink(null);
            engine = null;
        }
    }

    public void pause() {
        // A no-op when stopped or already paused, so STATE_PAUSED is sent once.
        if (stopped || paused) {
            return;
        }
        paused = true;
        if (streamThread != null) {
            streamThread.pausePlayback();
        }
        if (downloadThread != null) {
            downloadThread.pause();
        }
        if (adPlayer != null) {
            adPlayer.pause();
        }
        if (engine != null) {
            engine.pauseOutput(true);
        }
        if (onBox()) {
            StereoManager.getInstance(SolteTroApplication.mContext).pauseBoxPlayback();
        }
        // The state is set here without waiting for the engine. onEngineMessage keeps it until a
        // STATE_PLAYING report.
        playState = STATE_PAUSED;
        sendAction(1000, 1, STATE_PAUSED);
        notifyStateChanged();
    }

    public void resume() {
        if (stopped) {
            // After a stop, resume replays the current item from the beginning.
            play(null, -1, SolteTroApplication.mContext);
            return;
        }
        if (!paused) {
            return;
        }
        paused = false;
        // While an ad plays, only the ad resumes; the stream starts when the ad ends.
        if (adPlayer != null) {
            adPlayer.resume();
            return;
        }
        if (playType == 1) {
            // Live radio resumes at the live edge rather than from stale buffered data.
            startPlay();
            return;
        }
        if (streamThread != null) {
            streamThread.resumePlayback();
        }
        if (downloadThread != null) {
            downloadThread.resume();
        }
        if (engine != null) {
            engine.pauseOutput(false);
        }
        if (onBox()) {
            StereoManager.getInstance(SolteTroApplication.mContext).switchPlayback(true);
        }
        playState = STATE_PLAYING;
        sendAction(1000, 1, STATE_PLAYING);
        notifyStateChanged();
    }

    public void resumePlay() {
        resume();
    }

    /** After the traffic warning: keep playing (resume or restart the current item). */
    public void continuePlay(boolean play) {
        if (!play) {
            return;
        }
        // A running item is left as it is.
        if (paused) {
            resume();
        } else if (stopped) {
            play(null, -1, SolteTroApplication.mContext);
        }
    }

    public void stop() {
        // The box is paused only if playback was running.
        if (!stopped && onBox()) {
            StereoManager.getInstance(SolteTroApplication.mContext).pauseBoxPlayback();
        }
        stopInternal();
        stopped = true;
        paused = false;
        realPlay = false;
        playState = STATE_STOPPED;
        sendAction(1000, 1, STATE_STOPPED);
        notifyStateChanged();
        // Cleared so needResumePlay gives false after a stop by the user.
        saveResumeFlag(false);
    }

    public void stopPlay() {
        stop();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStopped() {
        return stopped;
    }

    /** True once audio really reached the speaker for the current item. */
    public boolean getRealPlay() {
        return realPlay;
    }

    public int getPlayState() {
        return playState;
    }

    public int getCurState() {
        return playState;
    }

    public int getState() {
        return playState;
    }

    public int getPlayerState() {
        return playState;
    }

    /** Seeks the current item to fraction (0..1); live and replay items restart there. */
    public void seek(double fraction) {
        for (PlayStateListener l : listenerCopy()) {
            l.onSeekStart();
        }
        // Clamped to 0..1, e.g. 1.3 gives 1 and -0.2 gives 0.
        seekFraction = Math.max(0, Math.min(1, fraction));
        // Other sources only keep the fraction for their next startPlay.
        if (downloadThread instanceof Mp3DownloadThread || downloadThread instanceof HlsDownloadTask
                || streamThread instanceof FileStreamThread || playType == 1 || playType == 5) {
            startPlay();
        }
        for (PlayStateListener l : listenerCopy()) {
            l.onSeekEnd();
        }
    }

    public void seekTo(double fraction) {
        seekFraction = fraction;
        if (!stopped) {
            seek(fraction);
        }
    }

    public int getPlayMode() {
        return playMode;
    }

    /** in order -> repeat one -> repeat all -> random -> in order */
    public void switchPlayMode() {
        // Cycles 0 -> 1 -> 2 -> 3 -> 0.
        playMode = (playMode + 1) % 4;
    }

    /** Item to play when the current one ended, by play mode; -1 for none. */
    public int getAutoNextIndex() {
        if (playList == null || playList.mList == null || playList.mList.isEmpty()) {
            return -1;
        }
        switch (playMode) {
            case 1:
                // Repeat-one replays the current index.
                return playList.playIndex;
            case 3:
                // Random may pick the item that just ended.
                return random.nextInt(playList.mList.size());
            default:
                return nextIndex();
        }
    }

    /** Seconds into the current item. */
    public int getCurPosition() {
        if (engine == null) {
            return 0;
        }
        // Live position is wall-clock time since the first STATE_PLAYING report, in whole seconds.
        if (playType == 1 && liveStartMillis > 0) {
            return liveStartOffset + (int) ((System.currentTimeMillis() - liveStartMillis) / 1000);
        }
        // A file thread reports its own start time through the engine.
        if (streamThread instanceof FileStreamThread) {
            return engine.m_currentTime + engine.getPlayedSeconds();
        }
        int duration = getDuration();
        // Example: duration 300, seekFraction 0.5 and 20 s played give 170.
        return (int) (duration * seekFraction) + engine.getPlayedSeconds();
    }

    /** Length of the current item in seconds, 0 while unknown. */
    public int getDuration() {
        if (engine == null) {
            return 0;
        }
        // Order of trust: the engine's stated length, then the recording's length, then size over
        // byte rate.
        if (engine.demandWholeTime > 0) {
            return engine.demandWholeTime;
        }
        if (engine.recordFileDuration > 0) {
            return engine.recordFileDuration;
        }
        if (downloadThread != null && downloadThread.getTotalSize() > 0 && engine.nAvgBytesPerSec > 0) {
            // Integer seconds, e.g. 4,800,000 bytes at 16,000 bytes/s gives 300.
            return downloadThread.getTotalSize() / engine.nAvgBytesPerSec;
        }
        return 0;
    }

    public double getCacheProgress() {
        return cacheProgress;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public String getPlayingPath() {
        return !stopped && CommUtils.isLocalPath(playUrl) ? playUrl : "";
    }

    public boolean isPlaybackFile() {
        return playType == 4 || (playUrl != null && playUrl.toLowerCase().endsWith(".wma") && CommUtils.isLocalPath(playUrl));
    }

    /** A radio from the server catalogue (custom radios carry no numeric id). */
    public boolean isStandardRadio() {
        RadioData radio = currentRadio();
        // With no radio at all, the item counts as standard.
        return radio == null || CommUtils.isStandardRadioId(radio.id);
    }

    // ======================= recording =======================

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /** Records the live stream (type 1) into the record folder. */
    public void startRecord() {
        // Recording needs live radio on a LiveStreamThread and no recording already running.
        if (playType != 1 || !(streamThread instanceof LiveStreamThread) || engine == null || isRecording()) {
            return;
        }
        GeneralBaseData d = getCurPlayData();
        String dir = SolteTroApplication.gFilePath + "record/";
        new File(dir).mkdirs();
        engine.myRecordFilePath = dir + (d != null ? d.name : "record");
        RecordingThread rt = new RecordingThread(engine, engineData);
        // If the recorder did not start, the failure is reported through the engine (1000/5/20)
        // and nothing is attached.
        if (!rt.isRecording()) {
            engine.DemandSendMsgToUI(1000, 5, 20);
            return;
        }
        recorder = rt;
        ((LiveStreamThread) streamThread).setRecordThread(rt);
        // 1000/5/0 reports that recording started.
        sendAction(1000, 5, 0);
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        if (streamThread instanceof LiveStreamThread) {
            ((LiveStreamThread) streamThread).setRecordThread(null);
        }
        recorder.stopRecord();
        recorder = null;
    }

    // ======================= sleep timer =======================

    /**
     * Stops playback at the clock time hour:minute (the next one to come); a negative hour
     * cancels the timer. Messages 104 (time left, obj "HH:MM:SS") and 105 (timer over, obj "")
     * follow.
     */
    public void setSleepTime(int hour, int minute) {
        if (sleepTick != null) {
            mainHandler.removeCallbacks(sleepTick);
            sleepTick = null;
        }
        // A negative hour or minute only cancels, and reports 105.
        if (hour < 0 || minute < 0) {
            sendAction(105, 0, 0, "");
            return;
        }
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.set(java.util.Calendar.HOUR_OF_DAY, hour);
        at.set(java.util.Calendar.MINUTE, minute);
        at.set(java.util.Calendar.SECOND, 0);
        at.set(java.util.Calendar.MILLISECOND, 0);
        // A time equal to or before now means tomorrow, e.g. asking 23:00 at 23:30 stops at 23:00
        // the next day.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        // Counted down on the uptime clock, so a change of the wall clock does not move the stop.
        sleepEndMillis = android.os.SystemClock.elapsedRealtime() + at.getTimeInMillis() - System.currentTimeMillis();
        sleepTick = new Runnable() {
            @Override
            public void run() {
                // Seconds left, truncated; 999 ms left already counts as 0 and stops.
                long left = (sleepEndMillis - android.os.SystemClock.elapsedRealtime()) / 1000;
                if (left <= 0) {
                    sleepTick = null;
                    stop();
                    sendAction(105, 0, 0, "");
                    return;
                }
                // Example: 3725 s left gives "01:02:05".
                sendAction(104, (int) left, 0, String.format("%02d:%02d:%02d", left / 3600, (left / 60) % 60, left % 60));
                mainHandler.postDelayed(this, 1000);
            }
        };
        // The first tick runs at once, so 104 arrives without a one-second wait.
        mainHandler.post(sleepTick);
    }

    public boolean isSleepTimerOn() {
        return sleepTick != null;
    }

    // ======================= resume after restart =======================

    private void saveResumeFlag(boolean playing) {
        Context c = SolteTroApplication.mContext;
        if (c != null) {
            // apply() writes asynchronously; the flag may not be on disk yet if the process dies
            // right away.
            c.getSharedPreferences("play_manager", Context.MODE_PRIVATE).edit()
                    .putBoolean("was_playing", playing).apply();
        }
    }

    /** Whether playback was running when the app last went away. */
    public boolean needResumePlay() {
        Context c = SolteTroApplication.mContext;
        if (c == null) {
            return false;
        }
        SharedPreferences sp = c.getSharedPreferences("play_manager", Context.MODE_PRIVATE);
        // Only reported while nothing plays now.
        return sp.getBoolean("was_playing", false) && stopped;
    }

    /** Plays a local (non-WMA) audio file: reads it in blocks for the MP3 decoder. */
    static class LocalFileThread extends FileStreamThread {
        private final File file;
        private final double startFraction;

        LocalFileThread(PlaybackEngine engine, PlayEngineData data, File file, double startFraction) {
            super(engine, data);
            this.file = file;
            this.startFraction = startFraction;
        }

        @Override
        public boolean isStopped() {
            // Reflects only the stop request, not whether the reader loop has ended.
            return stopRequested;
        }

        @Override
        public void run() {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                // Starts at a byte fraction, e.g. 0.25 of a 4,000,000-byte file skips 1,000,000
                // bytes.
                long skip = (long) (file.length() * startFraction);
                if (skip > 0) {
                    in.skip(skip);
                }
                setDataType(playbackEngine.m_audioMode);
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the file, which ends the loop like a stop request.
                while (!stopRequested && (n = in.read(buf)) > 0) {
                    AudioFrame f = new AudioFrame();
                    f.data = new byte[n];
                    // Each block is copied because buf is reused on the next read.
                    System.arraycopy(buf, 0, f.data, 0, n);
                    f.count = n;
                    addData(f);
                }
                // The last-frame marker is sent after a stop request as well as at the end of the
                // file.
                AudioFrame end = new AudioFrame();
                end.last = true;
                addData(end);
            } catch (Exception e) {
                AppLog.error(e);
                // On an exception -3 is reported and no last-frame marker follows.
                reportError(-3);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
    }
}
