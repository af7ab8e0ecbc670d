/*
 * Keeps the app's user settings in memory and mirrors them to a per-system text file of key=value
 * lines. The single shared instance is built lazily; its constructor calls load(), which creates
 * the file with default values if it is absent and then reads every line back into the int fields.
 * Getters turn the stored ints into booleans or numbers, and each setter changes one field and
 * then calls save(), which rewrites the whole file from toConfigString(). load() and save() build
 * the same file name, so they always point at the same file.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppSettings {
    //支持全部频道
    private static final String availableChannelsKey = "available_channels";
    /**
     * Each key string is the left side of one line in the settings file, and load and
     * toConfigString both match on it exactly, so changing a key leaves any value saved under the
     * old text unread.
     */
    private static final String serviceProviderKey = "service_provider";
    private static final String checkUpdateKey = "check_update";
    //流量控制
    private static final String trafficControlKey = "traffic_control";
    private static final String checkOverflowKey = "check_overflow";
    //最大个数
    private static final String maxNumberKey = "max_number";
    //播放缓冲设置
    private static final String playBufferKey = "play_buffer";
    //比例
    private static final String trafficPercentageKey = "traffic_percentage";
    //默认启动电台
    private static final String defaultRadioKey = "defualt_radio";
    //退出停止播放
    private static final String stopExitKey = "stop_exit";
    //允许接收推送
    private static final String enablePushKey = "enable_push";
    //自动加载更多
    private static final String autoLoadKey = "auto_load";
    //锁屏显示控制界面
    private static final String lockScreenKey= "lock_screen";
    //进入时自动播放上次收听
    private static final String autoPlayKey = "auto_play";
    //非wifi网络提醒
    private static final String wifiWarningKey = "wifi_warning";
    //首次运行
    private static final String firstRunKey = "first_run";
    //升级不再提醒
    private static final String noRemindKey = "no_remind";
    //订阅自动下载
    private static final String autoDownloadKey = "auto_download";
    //边听边存
    private static final String listenPlayKey = "listen_play";


    /**
     * Shared instance, created on the first getInstance call unless setInstance supplied one
     * first.
     */
    private static AppSettings instance = null;

    /**
     * Builds the instance lazily; that first call triggers load(), so the settings file is read
     * (or created) at that moment.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    /**
     * Replaces the shared instance. A later getInstance returns this object as it is, without
     * calling load() again.
     */
    public static void setInstance(AppSettings instance) {
        AppSettings.instance = instance;
    }

    /**
     * 1 - 允许全部频道， 0 - 禁止全部频道
     */
    private int availableChannels = 0;
    /**
     * These initial values are used for any key the settings file lacks. Flag-like fields use 1
     * for on and 0 for off.
     */
    private int serviceProvider = 1;
    private int defaultRadio = 1;
    private int stopExit = 1;
    private int enablePush = 1;
    private int checkUpdate = 1;
    private int trafficControl = 0;
    private int checkOverflow = 0;
    /**
     * maxNumber and trafficPercentage are plain numbers and are combined by getMaxNumberPercent.
     */
    private int maxNumber = 30;
    private int trafficPercentage = 90;
    private int playBuffer = 1;
    private int autoLoad = 0;
    private int lockScreen = 1;
    private int autoPlay = 1;
    private int wifiWarning = 1;
    private int firstRun = 1;
    private int noRemind = 0;
    private int autoDownload = 0;
    private int listenPlay = 0;

    /**
     * Private so that callers go through getInstance; loading here means every new instance starts
     * from the file's current contents.
     */
    private AppSettings() {
        load();
    }

    public int getMaxNumber() {
        return maxNumber;
    }

	public int getPlayBuffer() {
		return playBuffer;
	}

    public int getTrafficPercentage() {
        return trafficPercentage;
    }

    /**
     * Takes trafficPercentage percent of maxNumber as a float. With the defaults 30 and 90 this is
     * 1.0 * 30 * 90 / 100 = 27.0.
     */
    public float getMaxNumberPercent() {
        return 1.0f * getMaxNumber() * getTrafficPercentage() / 100;
    }

    /**
     * Like the other is* getters, this is true only when the stored int is exactly 1, so any other
     * value read from the file, such as 2, counts as off.
     */
    public boolean isAvailableChannels() {
        return availableChannels == 1;
    }

    public boolean isStopExit() {
        return stopExit == 1;
    }

    public boolean isAutoLoad() {
        return autoLoad == 1;
    }
    
    public boolean isLockScreen() {
        return lockScreen == 1;
    }

    public boolean isEnablePush(){return enablePush == 1;}

    public boolean isAutoPlay() {
        return autoPlay == 1;
    }

    public boolean isWifiWarningOn() {
        return wifiWarning == 1;
    }

    public boolean isFirstRun() {
        return firstRun == 1;
    }

    public boolean isNoRemind() {
        return noRemind == 1;
    }

    public boolean isAutoDownloadEnabled() {
        return autoDownload == 1;
    }

    public boolean isListenPlayOn() {
        return listenPlay == 1;
    }

    public boolean isCheckOverflow() {
        return checkOverflow == 1;
    }

    public boolean isCheckUpdate() {
        return checkUpdate == 1;
    }

    public boolean isServiceProvider() {
        return serviceProvider == 1;
    }

    public boolean isDefaultRadio() {
        return defaultRadio == 1;
    }

    /**
     * Needs both the stored flag to be 1 and UnicomAccess.getAllowState() to return 0. Setting the
     * flag alone does not make this return true.
     */
    public boolean isTrafficControl() {
        return trafficControl == 1 && UnicomAccess.getAllowState() == 0;
    }

    /**
     * Formats the int in decimal so that load() can read it back with Integer.parseInt.
     */
    void appendIntParam(StringBuffer sb, String key, int value) {
        appendParam(sb, key, Integer.toString(value));
    }

    void appendDoubleParam(StringBuffer sb, String key, double value) {
        appendParam(sb, key, Double.toString(value));
    }

    /**
     * Writes one line of the form key=value ending in a newline, the format that load() splits on
     * '=', and logs each pair at debug level.
     */
    void appendParam(StringBuffer sb, String key, String value) {
        sb.append(key);
        sb.append("=");
        sb.append(value);
        sb.append("\n");
        AppLog.debug("Parameters.addLine " + key + " " + value);
    }

    /**
     * Writes all 19 fields, one line each, in a fixed order. load() matches by key, not by
     * position, so the order only changes how the file looks.
     */
    public String toConfigString() {
        StringBuffer sb = new StringBuffer();
        appendIntParam(sb, availableChannelsKey, availableChannels);
        appendIntParam(sb, checkUpdateKey, checkUpdate);
        appendIntParam(sb, serviceProviderKey, serviceProvider);
        appendIntParam(sb, trafficControlKey, trafficControl);
        appendIntParam(sb, checkOverflowKey, checkOverflow);
        appendIntParam(sb, maxNumberKey, maxNumber);
        appendIntParam(sb, trafficPercentageKey, trafficPercentage);
		appendIntParam(sb, playBufferKey, playBuffer);
        appendIntParam(sb, defaultRadioKey, defaultRadio);
        appendIntParam(sb, stopExitKey, stopExit);
        appendIntParam(sb, enablePushKey, enablePush);
        appendIntParam(sb, autoLoadKey, autoLoad);
        appendIntParam(sb, lockScreenKey, lockScreen);
        appendIntParam(sb, autoPlayKey, autoPlay);
        appendIntParam(sb, wifiWarningKey, wifiWarning);
        appendIntParam(sb, firstRunKey, firstRun);
        appendIntParam(sb, noRemindKey, noRemind);
        appendIntParam(sb, autoDownloadKey, autoDownload);
        appendIntParam(sb, listenPlayKey, listenPlay);
        return sb.toString();
    }

    /**
     * Reads the settings file into the fields, first creating it with the current field values if
     * it does not exist. Keys missing from the file keep their initial values.
     */
    public void load() {
        // 判断配置文件是否存在
        String fileName = null;

        // The folder path has to be set before the file name is built; otherwise the name would
        // start with "null" or be relative.
        if (SolteTroApplication.gFilePath == null
                || SolteTroApplication.gFilePath.equals("")) {
            // 初始化全局变量文件夹路径
            CommUtils.initFilePath();
        }

        // File name is the folder path, the system ID and a fixed suffix joined with no separator.
        // save() builds the same name.
        fileName = SolteTroApplication.gFilePath + SolteTroApplication.getSysID()
                + "_all_setting_mark";
        File file = new File(fileName);

        try {
            // 配置文件不存在,建立文件，并写入默认配置
            if (!file.exists()) {
            	// Only on first creation, the buffer setting is chosen from the network speed: 1
            	// on a fast network, otherwise 3. An existing file keeps its stored value.
            	if (CommUtils.isFastNetwork()) {
            		playBuffer = 1;
            	} else {
            		playBuffer = 3;
            	}
                // The defaults are written out first, so the reading loop below always finds a
                // file and sets the fields back to the same values.
                file.createNewFile();
                FileOutputStream out = null;
                out = new FileOutputStream(file, false);
                String content = toConfigString();
                out.write(content.getBytes());
                out.close();

                AppLog.debug("配置文件不存在");
            }

            // 读配置文件内容
            InputStreamReader inputReader = new InputStreamReader(
                    new FileInputStream(file), "gbk");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";

            // Each line is matched against every key in turn. If a key appears more than once, its
            // last line wins, and lines with unknown keys are ignored.
            while ((line = bufReader.readLine()) != null) {
                AppLog.debug("配置文件存在准备读: " + line);
                // For "max_number=30" this gives ["max_number", "30"]. A line with no '=' gives a
                // single element and is skipped by the length check below. For "a=b=c" only the
                // second part is used.
                String[] strs = line.split("\\=");
                if (strs.length >= 2) {
                    if (strs[0].equals(availableChannelsKey)) {
                        availableChannels = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(checkUpdateKey)) {
                        checkUpdate = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(serviceProviderKey)) {
                        serviceProvider = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(trafficControlKey)) {
                        trafficControl = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(checkOverflowKey)) {
                        checkOverflow = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(maxNumberKey)) {
                        maxNumber = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(trafficPercentageKey)) {
                        trafficPercentage = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(playBufferKey)) {
                    	playBuffer = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(defaultRadioKey)) {
                        defaultRadio = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(stopExitKey)) {
                        stopExit = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(enablePushKey)) {
                        enablePush = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(autoLoadKey)) {
                        autoLoad = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(lockScreenKey)) {
                        lockScreen = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(autoPlayKey)) {
                        autoPlay = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(wifiWarningKey)) {
                        wifiWarning = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(firstRunKey)) {
                        firstRun = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(noRemindKey)) {
                        noRemind = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(autoDownloadKey)) {
                        autoDownload = Integer.parseInt(strs[1]);
                    }
                    if (strs[0].equals(listenPlayKey)) {
                        listenPlay = Integer.parseInt(strs[1]);
                    }
                }
            }

            inputReader.close();
            bufReader.close();
        } catch (Exception e) {
            // Any failure, including a value that Integer.parseInt cannot read, ends the read at
            // that line. Fields set before it keep their parsed values, later ones keep their
            // previous values, and the error is only logged.
            AppLog.error(e);
        }
    }

    /**
     * Rewrites the whole file from toConfigString(). It does not initialise the folder path the
     * way load() does.
     */
    private void save() {
        String fileName = SolteTroApplication.gFilePath + SolteTroApplication.getSysID() + "_all_setting_mark";
        File file = new File(fileName);
        // Writes only if the file already exists, which load() ensures on a normal start. If the
        // file was never created, the change stays in memory only.
        if (file.exists()) {
            try {
                FileOutputStream out = new FileOutputStream(file, false);
                String content = toConfigString();
                out.write(content.getBytes());
                out.close();
            } catch (IOException e) {
                AppLog.error(e);
            }
        }
    }

    /**
     * Like every setter, it updates memory first and then rewrites the file at once, so each call
     * costs one full file write.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        save();
    }

    /**
     * Boolean setters store true as 1 and false as 0, matching how the is* getters read the values
     * back.
     */
    public void setAvailableChannels(boolean availableChannels) {
        this.availableChannels = availableChannels?1:0;
        save();
    }

    public void setStopExit(boolean stopExit) {
        this.stopExit = stopExit?1:0;
        save();
    }
    
    public void setLockScreen(boolean lockScreen) {
        this.lockScreen = lockScreen?1:0;
        save();
    }

    public void setAutoLoad(boolean autoLoad){
        this.autoLoad = autoLoad?1:0;
        save();
    }

    public void setEnablePush(boolean enablePush) {
        this.enablePush = enablePush?1:0;
        save();
    }

    public void setCheckOverflow(boolean checkOverflow){
        this.checkOverflow = checkOverflow?1:0;
        save();
    }

    public void setCheckUpdate(boolean checkUpdate){
        this.checkUpdate = checkUpdate?1:0;
        save();
    }

    /**
     * Has the same effect as setCheckUpdate: both write the checkUpdate field.
     */
    public void setCheckUpdateEnabled(boolean enabled){
        this.checkUpdate = enabled?1:0;
        save();
    }

	/**
	 * Stores the buffer setting as given; load() only sets it from the network speed when the file
	 * is first created.
	 */
	public void setPlayBuffer(int playBuffer) {
		this.playBuffer = playBuffer;
		save();
	}

    /**
     * Has the same effect as setMaxNumber.
     */
    public void setMaxNumberAlt(int maxNumber) {
        this.maxNumber = maxNumber;
        save();
    }

    public void setTrafficPercentage(int trafficPercentage) {
        this.trafficPercentage = trafficPercentage;
        save();
    }

    public void setServiceProvider(boolean serviceProvider) {
        this.serviceProvider = serviceProvider?1:0;
        save();
    }

    public void setDefaultRadio(boolean defaultRadio) {
        this.defaultRadio = defaultRadio?1:0;
        save();
    }

    public void setTrafficControl(boolean trafficControl) {
        this.trafficControl = trafficControl?1:0;
        save();
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay?1:0;
        save();
    }

    public void setWifiWarningOn(boolean wifiWarning) {
        this.wifiWarning = wifiWarning?1:0;
        save();
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun?1:0;
        save();
    }

    public void setNoRemind(boolean noRemind) {
        this.noRemind = noRemind?1:0;
        save();
    }

    public void setAutoDownloadEnabled(boolean autoDownload) {
        this.autoDownload = autoDownload?1:0;
        save();
    }

    public void setListenPlayOn(boolean listenPlay) {
        this.listenPlay = listenPlay?1:0;
        save();
    }

}
