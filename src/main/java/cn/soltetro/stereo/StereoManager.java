/*
 * Keeps one shared manager that links the app to a networked playback box through WifiBoxManager.
 * It finds boxes, merges them with connection records stored by StereoDao, connects to one, and
 * sends it play, pause, seek, name, time and alarm commands. Box replies and internal posts arrive
 * on a main-looper Handler whose callback is handleMessage, which updates the connected device,
 * the scene and alarm lists and the sync view. Listeners added with addListener get copies of the
 * MSG_ codes as state changes. Database work runs on new threads, guarded by connectLock for the
 * record list and by sceneLock for the scene list. Scenes are bound to numbered SOURCE slots on
 * the box and mirrored as alarm items, and a preference flag records whether playback is routed to
 * the box.
 */
package cn.soltetro.stereo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.soltetro.alarm.PrefsUtil;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.stereo.data.StereoConnect;
import cn.soltetro.stereo.data.StereoScene;
import cn.soltetro.stereo.db.StereoDao;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayTimeHelper;
import cn.fensaRo.utils.AlarmItem;
import cn.fensaRo.utils.AlbumPlayName;
import cn.fensaRo.utils.BackPlayName;
import cn.fensaRo.utils.BoxCommand;
import cn.fensaRo.utils.BoxState;
import cn.fensaRo.utils.DevInfo;
import cn.fensaRo.utils.LivePlayName;
import cn.fensaRo.utils.WifiBoxManager;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class StereoManager implements Handler.Callback {
    public static String TAG = "StereoManager";
    /**
     * Set lazily by getInstance and cleared by release, so the next getInstance after a release
     * builds a new manager.
     */
    private static StereoManager instance = null;

    /**
     * Each code is one more than the one before, so this chain runs from 16392 to 16402, with
     * MSG_PLAYER_RESET sharing 16396 with MSG_PLAYER_STOP.
     */
    public final static int MSG_DEVICE_LIST_CHANGED = 16392;
    public final static int MSG_DEVICE_CONNECTED = MSG_DEVICE_LIST_CHANGED + 1;
    public final static int MSG_PLAY_STATE = MSG_DEVICE_CONNECTED + 1;
    public final static int MSG_RESERVED_16395 = MSG_PLAY_STATE + 1;
    public final static int MSG_PLAYER_STOP = MSG_RESERVED_16395 + 1;
    /**
     * Same value as MSG_PLAYER_STOP, so a message with this code takes the MSG_PLAYER_STOP branch
     * of handleMessage.
     */
    public final static int MSG_PLAYER_RESET = MSG_PLAYER_STOP;
    public final static int MSG_DEVICE_DELETED = MSG_PLAYER_STOP + 1;
    public final static int MSG_DEVICE_DELETE_FAILED = MSG_DEVICE_DELETED + 1;
    public final static int MSG_RESERVED_16399 = MSG_DEVICE_DELETE_FAILED + 1;
    public final static int MSG_BOX_DISCONNECTED_NOTICE = MSG_RESERVED_16399 + 1;
    public final static int MSG_BOX_DISCONNECTED = MSG_BOX_DISCONNECTED_NOTICE + 1;
    public final static int MSG_RELOAD_SCENES = MSG_BOX_DISCONNECTED + 1;

    /**
     * A second block: 16179 to 16181 for saved and deleted records, and 16190 for scene changes.
     * These codes are only dispatched to listeners; handleMessage has no branch for them.
     */
    public final static int MSG_CONNECT_SAVED = 16179;
    public final static int MSG_CONNECT_DELETED = MSG_CONNECT_SAVED + 1;
    public final static int MSG_CONNECT_DELETE_FAILED = MSG_CONNECT_DELETED + 1;
    public final static int MSG_SCENES_CHANGED = 16190;
    /**
     * True while no search has been started. startSync starts one search and clears it, and only
     * release sets it back.
     */
    public boolean boxReady = true;
    /**
     * Set by pauseForLocalPlay and cleared by disconnect and release. While it is true, play-state
     * replies go to the sync view and onPlayState ignores them.
     */
    public boolean playing = false;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Builds the instance on first use from the given context. Later calls return that instance
     * and ignore the argument.
     */
    public static StereoManager getInstance(Context context) {
        if (null == instance) {
            instance = new StereoManager(context);
        }
        return instance;
    }

    /**
     * Drops any current connection first, then asks the box manager to connect with the play URL.
     * pendingPlay makes the next code 2 message in handleMessage forward its object once as
     * MSG_PLAY_STATE.
     */
    public void startBoxPlayback(String mac, String playurl) {
        disconnect();
        boxManager.connectWifiBox(mac, playurl);
        pendingPlay = true;
    }

    /**
     * Non-null handlers join the dispatch list. The handler is also passed to the box manager, so
     * it can get the box's own messages as well as the MSG_ codes sent from here.
     */
    public void addListener(Handler handler) {
        if (null != handler) {
            listeners.add(handler);
        }
        boxManager.addHandler(handler);
    }

    /**
     * Mirrors addListener by taking the handler off both lists.
     */
    public void removeListener(Handler handler) {
        listeners.remove(handler);
        boxManager.removeHandler(handler);
    }

    public void unregisterHandler(Handler handler) {
        removeListener(handler);
    }

    /**
     * Drops all cached state and the singleton reference, and destroys the box manager. It sets
     * boxReady so the next startSync searches again. The record list is cleared under connectLock
     * because refreshDevices and the save and delete threads change it under that lock.
     */
    public void release() {
        playing = false;
        currentDevice = null;
        instance = null;
        synchronized (connectLock) {
            connects.clear();
        }
        scenes.clear();
        listeners.clear();
        alarmItems.clear();
        mainHandler = null;
        boxManager.destroy();
        boxReady = true;
    }

    /**
     * Runs on the main looper with this object as callback, so every box message and every
     * internal post reaches handleMessage on the main thread.
     */
    private Handler mainHandler;

    /**
     * Created on first use by feedPlayState. The code 26 branch forwards positions only once it
     * exists.
     */
    private StereoSyncHandler playStateView;

    public StereoManager(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // an activity. The box manager gets mainHandler, so its replies come back through
        // handleMessage.
        appContext = context.getApplicationContext();
        mainHandler = new Handler(context.getApplicationContext().getMainLooper(), this);
        boxManager = new WifiBoxManager(appContext);
        boxManager.addHandler(mainHandler);
    }

    /**
     * Each listener gets its own copy because an Android Message can be queued only once; sending
     * the same instance to a second handler would fail. The original message itself is not sent.
     */
    private void dispatchMessage(Message msg) {
        for (int i = 0; i < listeners.size(); i++) {
            Message copyMsg = new Message();
            copyMsg.copyFrom(msg);
            listeners.get(i).sendMessage(copyMsg);
        }
    }

    /**
     * Drops pending messages with the given code from every listener's queue.
     */
    private void removeAllMessages(int what) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).removeMessages(what);
        }
    }

    /**
     * Writes the scene on a new thread, then replaces scenes with a fresh list read from the
     * database and sends MSG_SCENES_CHANGED. sceneLock keeps this from interleaving with
     * reloadScenes and bindSceneSource. A null scene is ignored.
     */
    public void saveScene(final StereoScene scene) {
        if (null != scene) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    synchronized (sceneLock) {
                        StereoDao.getInstance(appContext).saveScene(scene);
                        scenes = StereoDao.getInstance(appContext).getScenes();
                        Message msg = new Message();
                        msg.what = MSG_SCENES_CHANGED;
                        dispatchMessage(msg);
                    }
                }
            }).start();
        }
    }

    /**
     * Application context from the constructor, used for every StereoDao and preference call.
     */
    private Context appContext = null;
    private List<Handler> listeners = new ArrayList<Handler>();
    private Object sceneLock = new Object();
    private Object connectLock = new Object();
    /**
     * Known and discovered box records, matched by MAC in every merge below. Threads change it
     * while holding connectLock.
     */
    private List<StereoConnect> connects = new ArrayList<StereoConnect>();
    /**
     * Scenes as last read from StereoDao, plus any that syncAlarmScenes adds. The reference is
     * replaced on each reload.
     */
    private List<StereoScene> scenes = new ArrayList<StereoScene>();
    /**
     * Set in the code 27 branch and cleared by disconnect. Most box operations check it to see
     * whether a box is connected.
     */
    private DevInfo currentDevice = null;
    private boolean pendingPlay = false;
    /**
     * Set by startSync so the next refreshDevices also merges stored records. refreshDevices
     * clears it in its finally block.
     */
    private boolean syncPending = false;
    /**
     * Alarm entries as last reported by the box in the code 22 branch or edited by
     * updateSceneAlarm. The whole list is sent back with setAlarms.
     */
    private List<AlarmItem> alarmItems = new ArrayList<AlarmItem>();
    public WifiBoxManager boxManager;
    /**
     * Held so the code 200 branch can read the album that playScene started loading.
     */
    private AlbumDetailsPage albumDetailsPage;

    /**
     * Saves the record on a new thread under connectLock and sends MSG_CONNECT_SAVED. It then
     * merges the record into connects through updateConnect, which sends MSG_DEVICE_LIST_CHANGED.
     */
    public void saveConnect(final StereoConnect connect) {
        if (null != connect) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (connectLock) {
                        StereoDao.getInstance(appContext).saveConnect(connect);
                        Message msg = new Message();
                        msg.what = MSG_CONNECT_SAVED;
                        dispatchMessage(msg);
                        updateConnect(connect);
                    }
                }
            }).start();
        }
    }

    /**
     * Deletes the record on a new thread; only a successful delete changes the in-memory list. On
     * success, listeners get MSG_CONNECT_DELETED and mainHandler gets MSG_DEVICE_DELETED. On
     * failure, the two failure codes go to the same two places.
     */
    public void deleteConnect(final StereoConnect connect) {
        if (null != connect) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (connectLock) {
                        boolean ok = StereoDao.getInstance(appContext).deleteConnect(connect);
                        if (ok) {
                            StereoConnect temp = null;
                            // The loop keeps the last record whose MAC matches. removeConnect
                            // below then removes the first match left, if any, and sends
                            // MSG_DEVICE_LIST_CHANGED again.
                            for (StereoConnect c : connects) {
                                if (null != c && null != c.getMac() && c.getMac().equals(connect.getMac())) {
                                    temp = c;
                                }
                            }
                            if (null != temp) {
                                connects.remove(temp);
                                Message msg = new Message();
                                msg.what = MSG_DEVICE_LIST_CHANGED;
                                dispatchMessage(msg);
                            }
                            Message msg = new Message();
                            msg.what = MSG_CONNECT_DELETED;
                            dispatchMessage(msg);
                            mainHandler.sendEmptyMessage(MSG_DEVICE_DELETED);
                            removeConnect(connect);
                        } else {
                            Message msg = new Message();
                            msg.what = MSG_CONNECT_DELETE_FAILED;
                            dispatchMessage(msg);
                            mainHandler.sendEmptyMessage(MSG_DEVICE_DELETE_FAILED);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Merges the box manager's discovered devices into connects on a new thread, under
     * connectLock. Known records are refreshed from the device, overlaid with stored info and
     * saved. Unknown devices get new records, which are not saved here. Both kinds are marked as
     * found by search.
     */
    public void refreshDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (connectLock) {
                    try {
                        List<DevInfo> devices = boxManager.getDevices();
                        if (null != devices && devices.size() > 0) {
                            List<StereoConnect> addConnects = new ArrayList<StereoConnect>();
                            List<StereoConnect> updateConnects = new ArrayList<StereoConnect>();
                            for (DevInfo dev : devices) {
                                boolean needAdd = true;
                                for (StereoConnect connect : connects) {
                                    if (null != dev && null != connect && null != connect.getMac() && connect.getMac().equals(dev.devMacString)) {
                                        needAdd = false;
                                        connect.updateforDevice(dev);
                                        loadLocalInfo(connect);
                                        StereoDao.getInstance(appContext).saveConnect(connect);
                                        connect.setIsSearch(true);
                                        updateConnects.add(connect);
                                        break;
                                    }
                                }
                                if (needAdd) {
                                    StereoConnect connect = new StereoConnect();
                                    connect.setIsSearch(true);
                                    connect.updateforDevice(dev);
                                    addConnects.add(connect);
                                }
                            }
                            // Reorders the list so new devices come first, then found known ones,
                            // then the rest. Example: connects A, B, C with devices B, D becomes
                            // A, C, then B, A, C, then D, B, A, C.
                            connects.removeAll(updateConnects);
                            connects.addAll(0, updateConnects);
                            connects.addAll(0, addConnects);
                            Message msg = new Message();
                            msg.what = MSG_DEVICE_LIST_CHANGED;
                            dispatchMessage(msg);
                        }
                        // Runs only after startSync. Stored records update matching entries, and
                        // stored records with no match are appended at the end, so boxes not found
                        // by search still show.
                        if (syncPending) {
                            List<StereoConnect> allConnects = StereoDao.getInstance(appContext).getConnects();
                            if (null != allConnects && allConnects.size() > 0) {
                                List<StereoConnect> updatedConnects = new ArrayList<StereoConnect>();
                                for (StereoConnect localConnect : allConnects) {
                                    boolean needAdd = true;
                                    for (StereoConnect connect : connects) {
                                        if (null != localConnect && null != connect && null != connect.getMac() && connect.getMac().equals(localConnect.getMac())) {
                                            needAdd = false;
                                            connect.updateforLocal(localConnect);
                                            break;
                                        }
                                    }
                                    if (needAdd) {
                                        updatedConnects.add(localConnect);
                                    }
                                }
                                connects.addAll(updatedConnects);
                                Message msg = new Message();
                                msg.what = MSG_DEVICE_LIST_CHANGED;
                                dispatchMessage(msg);
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // Runs even when the merge threw, so the sync flag is reset and
                        // autoConnect still runs.
                        if (syncPending) {
                            syncPending = false;
                        }
                        autoConnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Updates the first record with the same MAC in place, or appends the record when none
     * matches. Listeners get MSG_DEVICE_LIST_CHANGED either way, and null is ignored. Its caller
     * here, saveConnect, holds connectLock.
     */
    public void updateConnect(StereoConnect connect) {
        if (null != connect) {
            boolean needAdd = true;
            for (StereoConnect c : connects) {
                if (null != c && null != c.getMac() && c.getMac().equals(connect.getMac())) {
                    needAdd = false;
                    c.update(connect);
                    break;
                }
            }
            if (needAdd) {
                connects.add(connect);
            }
            Message msg = new Message();
            msg.what = MSG_DEVICE_LIST_CHANGED;
            dispatchMessage(msg);
        }
    }

    /**
     * Removes the first record with the given MAC, if any, and sends MSG_DEVICE_LIST_CHANGED
     * whether or not one was found.
     */
    public void removeConnect(StereoConnect connect) {
        StereoConnect temp = null;
        for (StereoConnect c : connects) {
            if (null != c && null != c.getMac() && c.getMac().equals(connect.getMac())) {
                temp = c;
                break;
            }
        }
        if (null != temp) {
            connects.remove(temp);
        }
        Message msg = new Message();
        msg.what = MSG_DEVICE_LIST_CHANGED;
        dispatchMessage(msg);
    }

    /**
     * Overlays fields from the stored record with the same MAC, when one exists. A record without
     * a MAC is left as it is.
     */
    public void loadLocalInfo(StereoConnect connect) {
        if (null != connect && null != connect.getMac()) {
            StereoConnect local = StereoDao.getInstance(appContext).getConnect(connect.getMac());
            if (null != local) {
                connect.updateforLocal(local);
            }
        }
    }

    /**
     * Fills connects from the database only when the list is empty, so entries already merged by
     * refreshDevices are not doubled. MSG_DEVICE_LIST_CHANGED is sent from the finally block even
     * when the read fails.
     */
    public void loadConnectsFromDb() {
        synchronized (connectLock) {
            try {
                List<StereoConnect> list = StereoDao.getInstance(appContext).getConnects();
                if (null != connects) {
                    if (connects.size() == 0) {
                        connects.addAll(list);
                    }
                }
            } catch (Exception e) {

            } finally {
                Message msg = new Message();
                msg.what = MSG_DEVICE_LIST_CHANGED;
                dispatchMessage(msg);
            }
        }
    }

    /**
     * Reconciles the box's alarms with the connected box's scenes, matched by bind key. A matched
     * scene is updated from its alarm and written back with updateAlarm. An unmatched alarm
     * becomes a new scene with a fresh id, added to the in-memory list only. Every bound slot is
     * then queried through applySceneSources. Nothing happens without a connected box.
     */
    public void syncAlarmScenes() {
        if (null != currentDevice) {
            List<StereoScene> addScenes = new ArrayList<StereoScene>();
            for (AlarmItem item : alarmItems) {
                boolean needAdd = true;
                for (StereoScene scene : scenes) {
                    if (null != currentDevice.devMacString && currentDevice.devMacString.equals(scene.stereomac) && item.bindKey.equals(scene.getBindkey())) {
                        needAdd = false;
                        scene.syncAlarmData(item);
                        StereoDao.getInstance(appContext).updateAlarm(scene);
                        break;
                    }
                }
                if (needAdd) {
                    StereoScene scene = new StereoScene();
                    scene.setId(StereoUtils.createUniqueId());
                    scene.syncAlarmData(item);
                    scene.stereomac = currentDevice.devMacString;
                    addScenes.add(scene);
                }
            }
            scenes.addAll(addScenes);
            Message msg = new Message();
            msg.what = MSG_SCENES_CHANGED;
            dispatchMessage(msg);
            applySceneSources(scenes);
        }
    }

    /**
     * Queries the box for each scene's slot number above 3. Example: SOURCE5 gives 5 and sends
     * querySource(5), while SOURCE2 is skipped. A key whose remainder is not a number throws and
     * is skipped. The code 13 branch of handleMessage passes slot commands above 3 on to
     * onQueryBind.
     */
    public void applySceneSources(List<StereoScene> scenes) {
        if (null != scenes) {
            for (StereoScene scene : scenes) {
                if (null != scene && !TextUtils.isEmpty(scene.bindkey)) {
                    try {
                        int index = Integer.parseInt(scene.bindkey.replace("SOURCE", ""));
                        if (index > 3) {
                            sendCommand(index);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Applies a slot reply to the first scene of the connected box with the same bind key. It
     * copies the logo and stores it with updateColumn. When the reply has no logo, the
     * JSONException is printed and the logo becomes the empty string. Listeners get
     * MSG_SCENES_CHANGED even when no scene matched.
     */
    public void onQueryBind(BoxCommand cmd) {
        if (null != currentDevice && null != cmd) {
            String logo = "";
            for (StereoScene scene : scenes) {
                if (null != scene && !TextUtils.isEmpty(scene.bindkey) && null != currentDevice.devMacString && currentDevice.devMacString.equals(scene.stereomac) && scene.bindkey.equals(cmd.bindKey)) {
                    scene.syncQueryBind(cmd);
                    try {
                        logo = cmd.data.getString("logo").toString();
                        Log.d(TAG, "logo=" + logo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    scene.columnlogo = logo;
                    StereoDao.getInstance(appContext).updateColumn(scene);
                    break;
                }
            }
            Message msg = new Message();
            msg.what = MSG_SCENES_CHANGED;
            dispatchMessage(msg);
        }
    }

    /**
     * Runs only while playing is false and the box reports play. It reads the anchor name, title
     * and program id for the current source from the state JSON and passes them to
     * PlayerController. Live sources give the anchor only, playback sources the anchor and program
     * id, and album sources the anchor and title. Any other type passes three empty strings, and a
     * parse error sets nothing.
     */
    public void onPlayState(BoxState state) {
        if (!playing && null != state && state.state.equals("play")) {
            try {
                String anchorname = "";
                String ProgramTitle = "";
                String programID = "";
                switch (StereoUtils.getSourceType(state.data)) {
                    // live
                    case 0: {
                        LivePlayName jp = JSON.parseObject(state.data.toString(), LivePlayName.class);
                        anchorname = jp.getCnm();
                    }
                    break;
                    // playback
                    case 1: {
                        BackPlayName jp = JSON.parseObject(state.data.toString(), BackPlayName.class);
                        anchorname = jp.getCnm();
                        programID = jp.getPda();
                    }
                    break;
                    // album
                    case 2: {
                        AlbumPlayName jp = JSON.parseObject(state.data.toString(), AlbumPlayName.class);
                        anchorname = jp.getAn();
                        ProgramTitle = jp.getCn();
                        break;
                    }
                }

                PlayerController.getInstance().setPullInfo(anchorname, ProgramTitle, programID);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearDevices() {
        boxManager.clearDevices();
    }

    /**
     * Returns the list object itself, which background threads change under connectLock.
     */
    public List<StereoConnect> getConnects() {
        return connects;
    }

    /**
     * Returns the current list object. saveScene and reloadScenes replace it, so a list taken
     * earlier is not refreshed.
     */
    public List<StereoScene> getScenes() {
        return scenes;
    }

    public List<DevInfo> getDevices() {
        return boxManager.getDevices();
    }

    /**
     * Starts a device search only once until release, then clears both the record list and the
     * box's device list. syncPending makes the next refreshDevices merge stored records. Stored
     * records are then loaded on a new thread and scenes are reloaded.
     */
    public void startSync() {
        if (boxReady) {
            boxManager.startSearch();
            boxReady = false;
        }
        synchronized (connectLock) {
            connects.clear();
        }
        clearDevices();
        syncPending = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadConnectsFromDb();
            }
        }).start();
        reloadScenes();
    }

    /**
     * Ignores an empty MAC. On a new thread, it drops the current connection, selects the device
     * by MAC and opens a socket to the given IP and port.
     */
    public void connectToBox(final String mac, final String ip, final String port) {
        if (!TextUtils.isEmpty(mac)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                    boxManager.selectDevice(mac);
                    boxManager.connectSocket(ip, port);
                }
            }).start();
        }
    }

    /**
     * Runs only when devices were discovered and no box is connected. It walks connects in list
     * order, so the order set by refreshDevices decides the pick. It connects the first record
     * that matches a discovered MAC, has getAutomatic() equal to 0 and is not equal to the box
     * manager's current device.
     */
    public void autoConnect() {
        List<DevInfo> devices = boxManager.getDevices();
        DevInfo currentDev = boxManager.getCurrentDevice();
        if (null != devices && devices.size() != 0 && currentDevice == null) {
            StereoConnect useableConnect = null;
            for (StereoConnect connect : connects) {
                for (DevInfo dev : devices) {
                    if (null != dev && null != connect && null != dev.devMacString && dev.devMacString.equals(connect.getMac())) {
                        if (connect.getAutomatic() == 0) {
                            if (!connect.equals(currentDev)) {
                                useableConnect = connect;
                                break;
                            }

                        }
                    }
                }

                if (null != useableConnect) {
                    break;
                }
            }
            if (null != useableConnect) {
                connectToBox(useableConnect.mac, useableConnect.IPString, useableConnect.PortString);
            }
        }
    }

    public DevInfo getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Tells the listeners again which box is connected (MSG_DEVICE_CONNECTED with the device under
     * "CurDevInfo"), so screens opened later show it. Nothing is sent without a connected box.
     */
    public void sendCurrentDevice() {
        if (null != currentDevice) {
            Message m = new Message();
            m.what = MSG_DEVICE_CONNECTED;
            Bundle b = new Bundle();
            b.putSerializable("CurDevInfo", currentDevice);
            m.setData(b);
            dispatchMessage(m);
        }
    }

    /**
     * Clears the connected device before reloadScenes, so the reload does not post
     * MSG_RELOAD_SCENES. It then disconnects the box, posts MSG_PLAYER_STOP to deactivate the
     * player controller, and clears the stereo flag in preferences.
     */
    public void disconnect() {
        currentDevice = null;
        reloadScenes();
        playing = false;
        boxManager.disconnect();
        mainHandler.sendEmptyMessage(MSG_PLAYER_STOP);
        PrefsUtil.putValue(appContext, "play_mode_s", "stereo_play",
                false);
        PlayerController.getInstance().updatePlayText();
    }

    /**
     * Sends the phone's time as weekday:HH:mm:ss, with Monday as 1 and Sunday as 7. Calendar gives
     * Sunday 1 to Saturday 7, so subtracting one maps Monday to 1 and Saturday to 6, and Sunday's
     * 0 becomes 7. Example: Sunday at 08:30:05 sends 7:08:30:05.
     */
    @SuppressLint("SimpleDateFormat")
    public void syncTime() {
        long now = System.currentTimeMillis();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
        day = day > 0 ? day : 7;
        String time = day + ":" + new SimpleDateFormat("HH:mm:ss").format(new Date(now));
        boxManager.setTime(time);
    }

    /**
     * Builds a live source command and binds it on the box. A null command sends nothing, and
     * exceptions are printed.
     */
    public void playLiveProgram(String id, int isradio, String url, int sourceId, LivePlayName livePlayName) {
        try {
            BoxCommand cmd = StereoUtils.createLiveSource(id, isradio, url, sourceId, livePlayName);
            if (null != cmd) {
                boxManager.bindSource(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a playback source command and binds it on the box. A null command sends nothing, and
     * exceptions are printed.
     */
    public void playBackProgram(String id, int isradio, String url, int sourceId, BackPlayName jsonPlayName) {
        try {
            BoxCommand cmd = StereoUtils.createBackSource(id, isradio, url, sourceId, jsonPlayName);
            if (null != cmd) {
                boxManager.bindSource(cmd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an album source command and binds it on the box; exceptions are printed.
     */
    public void playAlbumProgram(String id, int isradio, String url, int sourceId, AlbumPlayName jsonPlayName) {
        try {
            BoxCommand cmd = StereoUtils.createAlbumSource(id, isradio, url, sourceId, jsonPlayName);
            boxManager.bindSource(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the box which source is bound to slot id.
     */
    public void sendCommand(int id) {
        boxManager.querySource(id);
    }

    public void sendPlayData(JSONObject playName, String id, String url, int isRadio, boolean isSeek) {
        boxManager.play(playName, id, url, isRadio, isSeek);
    }

    /**
     * Works from the last play state the box manager recorded. Pausing sends its URL; resuming
     * replays its data, id and URL with isRadio 0 and isSeek true. Without a recorded state, the
     * exception is swallowed and nothing is sent.
     */
    public void switchPlayback(boolean isPlay) {
        try {
            BoxState state = boxManager.getPlayState();
            JSONObject name = state.data;
            String id = state.id;
            if (!isPlay) {
                boxManager.pause(state.url);
            } else {
                boxManager.play(name, id, state.url, 0, true);
            }
        } catch (Exception e) {
        }
    }

    public void sendDeviceName(String name) {
        // Empty or null names are not sent.
        if (!TextUtils.isEmpty(name)) {
            boxManager.setDeviceName(name);
        }
    }

    /**
     * True only when the stereo preference flag is set and a box is connected; isStereoMode checks
     * the flag alone.
     */
    public boolean isStereoPlaying() {
        return PrefsUtil.getBoolean(appContext, "play_mode_s", "stereo_play", false) && currentDevice != null;
    }

    public boolean isStereoMode() {
        return PrefsUtil.getBoolean(appContext, "play_mode_s", "stereo_play", false);
    }

    /**
     * Moves the scene to slot SOURCE plus id. With a box connected, the stored bind is first
     * renamed from the old key. The scene then gets the new key, or an empty key when it has no
     * time. Example: id 5 with a time set gives SOURCE5. The save thread waits for sceneLock until
     * this method returns, while sendSceneBind runs at once.
     */
    public void bindSceneSource(StereoScene scene, int id) {
        synchronized (sceneLock) {
            if (null != currentDevice) {
                StereoDao.getInstance(appContext).rebindScene(currentDevice.devMacString, scene.bindkey, "SOURCE" + id);
            }
            scene.bindkey = "SOURCE" + id;
            if (TextUtils.isEmpty(scene.time)) {
                scene.bindkey = "";
            }
            saveScene(scene);
            sendSceneBind(scene, id);
        }
    }

    /**
     * A scene with no time is not sent, and the scenes are reloaded instead. Otherwise the scene's
     * stored JSON, column id, type and URL go to the box as a bind for SOURCE plus id, and the
     * alarm for that slot is updated. A bad JSON string is printed and cmd.data is left unset.
     */
    public void sendSceneBind(StereoScene scene, int id) {
        if (TextUtils.isEmpty(scene.time)) {
            reloadScenes();
        } else {
            if (null != scene) {
                final BoxCommand cmd = new BoxCommand();
                try {
                    cmd.data = new JSONObject(scene.jsonName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cmd.id = scene.columnId;
                cmd.type = scene.isradio;

                // Album scenes (isradio 2) need the "SOLTETRO:" prefix on the URL. It is added
                // only when missing, so it never appears twice.
                if (scene.isradio == 2) {
                    if (!scene.columnurl.contains("SOLTETRO:")) {
                        cmd.url = "SOLTETRO:" + scene.columnurl;
                    } else {
                        cmd.url = scene.columnurl;
                    }
                } else {
                    cmd.url = scene.columnurl;
                }
                cmd.bindKey = "SOURCE" + id;
                boxManager.bindSource(cmd);
            }
            updateSceneAlarm(scene, id);
        }
    }

    /**
     * Creates or updates the alarm for slot SOURCE plus id from the scene's date and time. The
     * alarm is enabled unless StereoUtils.isNoWeekdaySelected is true for the scene's date. The
     * whole alarm list is then sent to the box for the connected device.
     */
    public void updateSceneAlarm(StereoScene scene, int id) {
        if (null != alarmItems) {
            final String sourceName = "SOURCE" + id;
            boolean needAdd = true;
            for (AlarmItem item : alarmItems) {
                if (null != item && null != item.bindKey && item.bindKey.equals(sourceName)) {
                    needAdd = false;
                    item.bindKey = sourceName;
                    item.date = scene.getDate();
                    item.time = scene.time;
                    item.enabled = !StereoUtils.isNoWeekdaySelected(scene.date);
                    break;
                }
            }
            if (needAdd) {
                AlarmItem item = new AlarmItem();
                item.bindKey = sourceName;
                item.date = scene.getDate();
                item.time = scene.time;
                item.enabled = !StereoUtils.isNoWeekdaySelected(scene.date);
                alarmItems.add(item);
            }
            boxManager.setAlarms(alarmItems, currentDevice);
        }
    }

    public void clearAlarms() {
        boxManager.clearAlarms(currentDevice);
    }

    /**
     * Clears alarmItems at once, then rereads scenes on a new thread under sceneLock and tells
     * listeners. With a box connected, it posts MSG_RELOAD_SCENES, whose branch queries the box's
     * alarms. The code 22 reply then refills alarmItems and runs syncAlarmScenes. Read errors are
     * swallowed.
     */
    public void reloadScenes() {
        alarmItems.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (sceneLock) {
                    try {
                        scenes = StereoDao.getInstance(appContext).getScenes();
                        Message msg = new Message();
                        msg.what = MSG_SCENES_CHANGED;
                        dispatchMessage(msg);
                        if (getCurrentDevice() != null) {
                            mainHandler.sendEmptyMessage(MSG_RELOAD_SCENES);
                        }

                    } catch (Exception e) {

                    }
                }
            }
        }).start();
    }

    public List<AlarmItem> getAlarmItems() {
        return alarmItems;
    }

    /**
     * Returns false when another slot's alarm has the same time and StereoUtils.weekdaysOverlap
     * reports shared days. An alarm with the scene's own bind key never blocks it. Example: an
     * alarm at 07:00 on SOURCE4 blocks a 07:00 scene on SOURCE5 when their days overlap.
     */
    public boolean isAlarmFree(StereoScene newScene) {
        if (null != alarmItems) {
            for (AlarmItem item : alarmItems) {
                if (null != item && null != item.time && item.time.equals(newScene.time)) {
                    if (null != item && null != item.bindKey && !item.bindKey.equals(newScene.bindkey)) {
                        if (StereoUtils.weekdaysOverlap(item.date, newScene.getDate())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Marks box playback as active, pauses the phone player if it is playing, and sets the stereo
     * flag. The box state is captured now and fed to the sync view 3000 ms later without being
     * reread. new Handler() binds to the calling thread's looper, so this must be called on a
     * thread that has one.
     */
    public void pauseForLocalPlay() {
        playing = true;
        final BoxState state = boxManager.getPlayState();
        if (PlayManager.isPlaying(PlayManager.getInstance().getPlayerState())) {
            PlayManager.pausePlayer(appContext, true);
        }
        AppLog.debug("sync syncClickLogic srvpause");

        PrefsUtil.putValue(appContext, "play_mode_s", "stereo_play",
                true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                feedPlayState(state);
                AppLog.debug("sync syncClickLogic onQueryBoxState");
            }
        }, 3000);

        PlayerController.getInstance().updatePlayText();
    }

    /**
     * Flips the stereo preference flag and restarts playback through PlayManager. Leaving stereo
     * mode stops the phone player if needed and, unless the play type is 1, seeks to the position
     * PlayTimeHelper computes for the current data. Entering stereo mode stops the player first.
     * Both branches send the same sendAction call before changing the flag.
     */
    public void togglePlayback() {
        if (getInstance(appContext).isStereoMode()) {
            if (!PlayManager.getInstance().isStopped()) {
                PlayManager.getInstance().stop();
            }
            PlayManager.getInstance().sendAction(1000, 1, 8);
            PrefsUtil.putValue(appContext, "play_mode_s", "stereo_play", false);
            if (PlayManager.getInstance().getPlayType() != 1) {
                double pos = new PlayTimeHelper().getPlayPosition(PlayManager.getInstance().getCurrentData());
                AppLog.debug("toPlay box to phone seek pos == " + pos);
                PlayManager.getInstance().seekTo(pos);
            }
            PlayManager.getInstance().play(null, -1, appContext);
        } else {
            PlayManager.getInstance().stop();
            PlayManager.getInstance().sendAction(1000, 1, 8);
            PrefsUtil.putValue(appContext, "play_mode_s", "stereo_play", true);
            PlayManager.getInstance().play(null, -1, appContext);
        }
    }

    /**
     * Sends a PlayManager action, then seeks the box to id.
     */
    public void setBoxMode(int id) {
        PlayManager.getInstance().sendAction(1000, 1, 3);
        boxManager.seek(id);
    }

    /**
     * Returns false, so the Handler's own handleMessage still runs after this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 2: {
                // Consumes the flag set by startBoxPlayback once: the object is forwarded as
                // MSG_PLAY_STATE and smart config is cancelled. Later code 2 messages are ignored
                // until the flag is set again.
                if (pendingPlay) {
                    pendingPlay = false;
                    Message m = new Message();
                    m.what = MSG_PLAY_STATE;
                    m.obj = msg.obj;
                    dispatchMessage(m);
                    boxManager.cancelSmartConfig();
                }
            }
            break;
            case 3: {
                refreshDevices();
            }
            break;
            case 4:
                boxManager.queryPlayState();
                break;
            case 6:
                boxManager.queryPlayState();
                break;
            case 13: {
                try {
                    // Only the first command of the list is used. An empty list, a missing key or
                    // a non-numeric slot is swallowed by the catch.
                    List<BoxCommand> cmds = (List<BoxCommand>) msg.obj;
                    BoxCommand command = cmds.get(0);
                    if (null != command) {
                        if (Integer.parseInt(command.bindKey.replace("SOURCE", "")) > 3) {
                            onQueryBind(command);
                        }
                    }
                } catch (Exception e) {

                }
            }
            break;
            case 16: {
                // Reads the box's name into the connected device and rebuilds a record from it
                // with stored info overlaid. The record is then saved and a toast is shown. This
                // branch does nothing without a connected box.
                if (null != currentDevice) {
                    currentDevice.devNameString = boxManager.getDeviceName();
                    StereoConnect connect = new StereoConnect().updateforDevice(currentDevice);
                    loadLocalInfo(connect);
                    saveConnect(connect);
                    Toast.makeText(appContext, "修改成功", Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 17: {
                BoxState state = boxManager.getPlayState();
                boolean isStereo = getInstance(appContext).isStereoMode();
                // When box playback is active in stereo mode, any state other than loading goes to
                // the sync view. onPlayState is called either way but does nothing while playing
                // is true.
                if (playing && isStereo && state != null && !state.state.equals("loading")) {
                    feedPlayState(state);
                }
                onPlayState(state);
            }
            break;
            case 19: {
                Toast.makeText(appContext, "设置时间失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case 20: {
                reloadScenes();
            }
            break;
            case 22: {
                try {
                    alarmItems.clear();
                    alarmItems.addAll((List<? extends AlarmItem>) msg.obj);
                    syncAlarmScenes();
                } catch (Exception e) {

                }
            }
            break;
            case 24: {
                PlayManager.getInstance().sendAction(1000, 1, 4);
            }
            break;
            case 26: {
                // Forwards the box position only while stereo playback is on and the sync view
                // exists.
                if (isStereoPlaying() && null != playStateView) {
                    playStateView.onBoxMessage(boxManager.getPosition());
                }
            }
            break;
            case 27: {
                // Activates the player controller and takes the connected device from the
                // CurDevInfo extra. Unlike sendCurrentDevice, the MSG_DEVICE_CONNECTED sent here
                // carries no data. The record is saved on a thread through saveConnect.
                PlayerController.getInstance().activate();
                try {
                    currentDevice = (DevInfo) msg.getData().getSerializable("CurDevInfo");
                    boxManager.selectDevice(currentDevice.devMacString);
                    StereoConnect connect = new StereoConnect().updateforDevice(currentDevice);
                    Message m = new Message();
                    m.what = MSG_DEVICE_CONNECTED;
                    dispatchMessage(m);
                    Toast.makeText(appContext, "连接成功", Toast.LENGTH_SHORT).show();
                    loadLocalInfo(connect);
                    saveConnect(connect);
                } catch (Exception e) {
                } finally {
                    // Runs even when reading the device failed. It asks for play state and volume,
                    // sends the time, and reloads scenes; with a box connected, the reload goes on
                    // to query alarms.
                    boxManager.queryPlayState();
                    boxManager.queryVolume();
                    syncTime();
                    reloadScenes();
                }
            }
            break;
            case 28: {
                Toast.makeText(appContext, "连接失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case 30: {
                // Re-posted so the disconnect goes through the MSG_BOX_DISCONNECTED branch below.
                mainHandler.sendEmptyMessage(MSG_BOX_DISCONNECTED);
            }
            break;
            // album details loaded: send its first chapter to the box
            case 200: {
                // Uses page 0 of the loaded details, and an empty chapter list leaves the switch
                // through the break. The first chapter's name JSON gives the ids and names, and
                // the album URL from buildAlbumUrl is sent with type 2 and isSeek false.
                if (albumDetailsPage.mData.size() > 0) {
                    AlbumChaptersListData chapters = albumDetailsPage.mData.get(0).mData;
                    if (null == chapters || null == chapters.mList || chapters.mList.size() == 0) {
                        break;
                    }
                    GeneralBaseData data = chapters.mList.get(0);
                    String albumurl = StereoUtils.buildAlbumUrl(chapters, "1", true);
                    try {
                        AlbumPlayName jp = JSON.parseObject(data.name, AlbumPlayName.class);
                        String alId = jp.getAd();
                        sendPlayData(StereoUtils.createAlbumPlayJson(alId, jp.getCd(), jp.getAn(), jp.getCn(), data.steroPlayUrl, 0, jp.getLogo()),
                                alId,
                                albumurl,
                                2,
                                false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case MSG_PLAYER_STOP: {
                // Posted by disconnect.
                PlayerController.getInstance().deactivate();
            }
            break;
            case MSG_DEVICE_DELETED: {
                Toast.makeText(appContext, "删除设备成功", Toast.LENGTH_SHORT).show();
                // Disconnects the current box after any successful delete.
                disconnect();
            }
            break;
            case MSG_DEVICE_DELETE_FAILED: {
                Toast.makeText(appContext, "删除设备失败", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_BOX_DISCONNECTED: {
                // Disconnects locally first, then tells listeners with MSG_BOX_DISCONNECTED_NOTICE
                // and shows a toast.
                disconnect();
                Message m = new Message();
                m.what = MSG_BOX_DISCONNECTED_NOTICE;
                dispatchMessage(m);
                Toast.makeText(appContext, "音箱已断开连接", Toast.LENGTH_SHORT).show();
            }
            break;
            case MSG_RELOAD_SCENES: {
                // Posted by reloadScenes only when a box is connected.
                boxManager.queryAlarms();
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Creates the sync view on first use and passes it the state. A null state is only logged.
     */
    private void feedPlayState(BoxState state) {
        if (null == state) {
            AppLog.debug("sync playState == null");
        } else {
            if (null == playStateView) {
                playStateView = new StereoSyncHandler();
            }
            playStateView.onQueryMessage(state);
        }
    }

    /**
     * Live scenes (isradio 0) are sent at once with type 0. Album scenes (isradio 2) start a
     * details load that reports to mainHandler and is played in the 200 branch. Other types send
     * nothing.
     */
    public void playScene(StereoScene scene, boolean isPlaying) {
        if (null != scene) {
            switch (scene.isradio) {
                case 0: {
                    sendPlayData(StereoUtils.createLivePlayJson(scene.columnId, scene.columnname, scene.columnlogo),
                            scene.columnId,
                            scene.columnurl,
                            0,
                            isPlaying);
                }
                break;
                case 2: {
                    // load the album details; playback continues once they arrive
                    UploadAlbumData d = new UploadAlbumData();
                    d.amd = scene.columnId;
                    d.tid = "1";
                    d.pno = "1";
                    d.cst = "1";
                    d.csb = "desc";
                    albumDetailsPage = new AlbumDetailsPage("", d, mainHandler, null, false);
                    albumDetailsPage.refresh(d);
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Pauses the box using the scene's URL.
     */
    public void removeBoxUrl(StereoScene scene) {
        boxManager.pause(scene.columnurl);
    }

    /**
     * Picks the command by PlayManager's play type. Type 1 sends a RadioData as live (isRadio 0).
     * Type 2 sends a ChaptersData as an album chapter (isRadio 2) with seekID in its JSON. Type 5
     * sends the item as a programme of the list's radio (isRadio 1). Other types send nothing, as
     * does data of another class for types 1 and 2.
     */
    public void playData(GeneralBaseData data, int seekID, boolean isPlaying) {
        int type = PlayManager.getInstance().getPlayType();
        AppLog.debug("toPlay type " + type);
        if (type == 1) {
            if (data instanceof RadioData) {
                RadioData radio = ((RadioData) data);
                sendPlayData(StereoUtils.createLivePlayJson(radio.id, radio.name, radio.logo),
                        radio.id,
                        radio.url,
                        0,
                        isPlaying);
            }
        } else if (type == 2) {
            if (data instanceof ChaptersData) {
                BaseListData md = PlayManager.getInstance().getPlayList();
                String albumurl = "";
                // When the play list is not an album chapter list, the album URL stays empty.
                if (md instanceof AlbumChaptersListData) {
                    AlbumChaptersListData m = (AlbumChaptersListData) md;
                    albumurl = StereoUtils.buildAlbumUrl(m, "1", true);
                }

                ChaptersData data2 = (ChaptersData) data;
                String alname = data2.name;
                String ambname = ((AlbumData) data2.album).name;
                String cptUrl = data2.url;
                String cptId = data2.id;
                String alId = ((AlbumData) data2.album).id;
                sendPlayData(StereoUtils.createAlbumPlayJson(
                        alId,
                        cptId,
                        ambname,
                        alname,
                        cptUrl,
                        seekID, data2.logo),
                        alId,
                        albumurl,
                        2,
                        isPlaying);
            }
        } else if (type == 5) {
            BaseListData md = PlayManager.getInstance().getPlayList();
            if (md instanceof RadioDetailsPageData) {
                RadioDetailsPageData rmd = (RadioDetailsPageData) md;
                // For type 5, the item is read as a ProgramData for its backDate, and the channel
                // id and name come from the list's radio.
                String proUrl = data.url;
                String cname = ((RadioData) rmd.radio).name;
                String cid = ((RadioData) rmd.radio).id;
                String pid = data.id;
                String proname = data.name;
                sendPlayData(StereoUtils.createBackPlayJson(cid,
                        cname,
                        pid,
                        ((ProgramData) data).backDate,
                        proname, data.logo),
                        pid,
                        proUrl,
                        1,
                        isPlaying);
            }
        }
    }

    /**
     * Timer and task are recreated on each start because a cancelled TimerTask cannot be scheduled
     * again.
     */
    private Timer pollTimer;
    private TimerTask pollTask;

    /**
     * Stops any running timer, then queries the box every 15000 ms after a first delay of 15000
     * ms.
     */
    public void startPolling() {
        if (null != pollTimer) {
            stopPolling();
        }
        if (null == pollTask) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    pollBox();
                }
            };
        }
        if (null == pollTimer) {
            pollTimer = new Timer();
            pollTimer.schedule(pollTask, 15000, 15000);
        }
    }

    /**
     * Runs on the Timer's thread. Once no box is connected or stereo mode is off, polling stops
     * itself.
     */
    public void pollBox() {
        if (null != currentDevice && isStereoMode()) {
            boxManager.queryPlayState();
        } else {
            stopPolling();
        }
    }

    public void stopPolling() {
        if (null != pollTimer) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (null != pollTask) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    public void playNextTrack() {
        PlayManager.getInstance().sendAction(1000, 1, 6);
    }

    /**
     * Resends the phone's current item to the box, with PlayTimeHelper's index for it as the seek
     * value and isPlaying true.
     */
    public void playCurrent() {
        GeneralBaseData data = PlayManager.getInstance().getCurrentData();
        int per = new PlayTimeHelper().getPlayIndex(data);
        playData(data, per, true);
    }

    public void pauseBoxPlayback() {
        AppLog.debug("switch stereoManager pause() ");

        // Pauses the box with the URL of its last recorded state; nothing is sent without a state.
        BoxState state = boxManager.getPlayState();
        if (state != null) {
            boxManager.pause(state.url);
        }

    }


}
