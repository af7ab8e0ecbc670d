package cn.soltetro.utils;

import cn.soltetro.protocol.PlayUrlData;

import java.util.ArrayList;

/**
 * 一次播放的地址数据：原始URL、协议、主机、端口、路径等（由HlsParser拆分）
 */
public class PlayEngineData {
    public String url = "";          // 当前播放地址
    /**
     * HlsParser fills this only while it is empty, so re-parses after a redirect keep the first
     * url.
     */
    public String originalUrl = "";  // 用户给出的地址（重定向前）
    public String currentUrl = "";   // 点播下载当前使用的地址
    public String protocol = "";     // http / mms / rtsp / rtmp
    public String host = "";         // 主机名
    public String m_address = "";    // 连接用地址（域名或IP）
    public String m_host = "";       // Host头，"host[:port]"
    /**
     * Held as text; HlsParser replaces it with the url's port or the scheme's default.
     */
    public String m_port = "80";     // 端口
    public String m_path = "";       // 路径，不含开头的"/"
    public String m_shoutcastUrl = ""; // 重定向/PLS/HLS目标地址
    public String m_tcUrl = "";      // RTMP tcUrl
    public String m_appPath = "";    // RTMP app
    public String m_playPara = "";   // RTMP 播放参数
    public boolean m_HasWholeDuration = false; // HLS列表含#EXT-X-ENDLIST（总时长已知）
    /**
     * PlayManager.startPlay puts one entry here; the same PlayUrlData object is also added to the
     * engine's own list.
     */
    public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
}
