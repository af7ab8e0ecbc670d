package cn.soltetro.utils;

import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.lib.SolteTroApplication;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import cn.soltetro.protocol.PlayUrlData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * 播放引擎：保存一次播放的流参数，给各协议线程提供报文构造/解析工具，
 * 并运行解码输出线程（压缩帧 -> 解码器 -> PCM -> AudioTrack）。
 * MP3 is decoded with JLayer, AAC with the jaad decoder shipped in jcodec.
 */
public class PlaybackEngine {
    // ---- 音频模式 ----
    public static final int MODE_FLV_MP3 = 1000;
    public static final int MODE_AAC = 1001;
    public static final int MODE_SHOUTCAST_MP3 = 1002;
    public static final int MODE_REAL_AUDIO = 1004;
    public static final int MODE_RECORD_WMA = 1005;

    /** Parameters reported by the play heartbeat. */
    public static class HeartPara {
        public String realUrl = "";
        public String protocol = "";
        public String container = "";
        public String audio_Content = "";
    }

    /** Receives engine messages (what, arg1, arg2); PlayManager forwards them to the UI. */
    public interface MessageSink {
        void onEngineMessage(int what, int arg1, int arg2);
    }

    /**
     * Volatile so a change made on one thread is seen by the others without locking.
     */
    public volatile int m_audioMode = 0;
    public volatile int errorType = 0;
    public int reconnectCount = 0;
    public int playUrlIndex = 0;
    public ArrayList<PlayUrlData> playUrlList = new ArrayList<PlayUrlData>();
    public Object waitForHls = new Object();
    /** Pause before a live HLS playlist is fetched again when it had no new segment. */
    public static final long HLS_RELOAD_WAIT_MS = 2000;
    public int m_shoutcastUrlIndex = 0;
    public int hls_flag = 0;
    public int hls_timeStamp = 0;
    public int getAddressbyName = 0;
    public HeartPara heartPara = new HeartPara();
    public RecordThread recordThread = null;
    public int httpProtocol = 0;
    public int mmsProtocol = 0;
    public int rtspProtocol = 0;
    public int rtmpProtocol = 0;
    public int m_limitTime = 0;
    public int m_capacity = 0;
    /**
     * Advanced on the play timer's thread and read elsewhere; volatile makes each tick visible.
     */
    public volatile int m_currentTime = 0;
    public int m_durationTime = 0;
    public int m_packetNums = 0;
    public int m_recordPacketLen = 0;
    public String m_record_FileFullPath = "";
    public String myRecordFilePath = "";
    public String m_channel_logo = "";
    public int recordFileDuration = 0;
    public int demandWholeTime = 0;
    public boolean isSeeked = false;
    public boolean supportCache = true;
    public RandomAccessFile mTmpWriteFile = null;
    public Vector<PlayProgress> cacheList = new Vector<PlayProgress>();

    // 格式参数 (WAVEFORMATEX / AAC)
    public int wFormatTag = 0;
    public int nChannels = 2;
    public int nChannels_decoder = 2;
    public int nSamplesPerSec = 44100;
    public int nAvgBytesPerSec = 0;
    public int nBlockAlign = 0;
    public int wBitsPerSample = 16;
    public int cbSize = 0;
    public byte[] encoudOptPara = null;
    public int aacSample_Index = 4;
    public int aac_frameLen = 0;
    public long AACTimeStamp = 0L;
    public long AACTimeLastStamp = 0L;
    public int timeStamp = 0;
    public byte[] flvRealFile = null;

    // ASF/WMA
    public byte[] wmaHeader = null;
    public int wmaHeaderLen = 0;
    public int packetLen = 0;
    public int payloadLen = 0;
    public int RtspHeaderLen = 0;
    public String raAsfHeader = "";
    public int raAsfHeaderLength = 0;
    public int challenge2Len = 0;
    public int checksumLen = 0;

    // RTMP
    public int rtmpBodySize = 0;

    private MessageSink sink = null;
    private Object source = null; // PlaybackThread or AbstractDownloadThread
    private OutputThread outputThread = null;
    private Timer playTimer = null;
    private volatile boolean fromServerRadio = true;
    private long lastSpeedTick = 0;
    private int lastSpeedCapacity = 0;
    /**
     * Collects ASF header bytes across several MMS header packets; a packet at offset 0 resets it.
     */
    private ByteArrayOutputStream mmsHeader = new ByteArrayOutputStream();
    private int audioStreamId = 1;
    private int rtmpConnectOffset = 0;
    private final Random random = new Random();

    public PlaybackEngine() {
    }

    public void setMessageSink(MessageSink s) {
        sink = s;
    }

    public void setFromServerRadio(boolean fromServer) {
        fromServerRadio = fromServer;
    }

    // ======================= UI messages =======================

    public void DemandSendMsgToUI(int what, int arg1, int arg2) {
        // The sink is read once, so a concurrent setMessageSink(null) cannot clear it between the
        // check and the call.
        MessageSink s = sink;
        if (s != null) {
            s.onEngineMessage(what, arg1, arg2);
        }
    }

    public void SendPlayState(int state) {
        // Message 1000/1 carries a play state: 4 after the first PCM write, 6 at the end of data,
        // 18 to enable the seek bar, 11 or -2 on errors.
        DemandSendMsgToUI(1000, 1, state);
    }

    /** Extra play information (type 1: seconds until the next reconnect). */
    public void SendPlayInfo(int type, int value) {
        DemandSendMsgToUI(1000, 2, value);
    }

    public void SendEnableSeekbar() {
        DemandSendMsgToUI(1000, 1, 18);
    }

    /** Reports the download speed in KB/s about once a second (msg 1000/12). */
    public void sendCapacityToUI(int capacity) {
        long now = System.currentTimeMillis();
        // The first call, or a capacity below the last one (the counter went back), only sets the
        // baseline and reports nothing.
        if (lastSpeedTick == 0 || capacity < lastSpeedCapacity) {
            lastSpeedTick = now;
            lastSpeedCapacity = capacity;
            return;
        }
        if (now - lastSpeedTick >= 1000) {
            // Example: 512000 more bytes after 2000 ms gives 512000 * 1000 / 2000 / 1024 = 250
            // KB/s; the 1000L keeps the product in long.
            int kbps = (int) ((capacity - lastSpeedCapacity) * 1000L / (now - lastSpeedTick) / 1024);
            lastSpeedTick = now;
            lastSpeedCapacity = capacity;
            DemandSendMsgToUI(1000, 12, kbps);
        }
    }

    public PlayManager getPlayEngineManager() {
        return PlayManager.getInstance();
    }

    public int GetErrorPara() {
        // Any negative errorType reports 1; zero or positive reports 0.
        return errorType < 0 ? 1 : 0;
    }

    // ======================= play timer =======================

    /** Starts (or restarts) the one-second clock that advances m_currentTime. */
    public synchronized void beginStartTime() {
        // The old timer is cancelled first so two clocks never advance m_currentTime at once.
        CancelCurrentTimer();
        // A daemon thread, so a leftover clock does not hold the VM open.
        playTimer = new Timer("PlayTimer", true);
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Not reset on restart: counting continues from the current value, with the first
                // tick one second after start.
                m_currentTime++;
                DemandSendMsgToUI(1000, 0, m_currentTime);
            }
        }, 1000, 1000);
    }

    public synchronized void CancelCurrentTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    // ======================= network helpers =======================

    public boolean isFromSrvRadio() {
        return fromServerRadio;
    }

    /** Resolves host to a dotted address; "" when it cannot be resolved. */
    public static String getIPbyServer(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            AppLog.debug("PlayEngineManager getIPbyServer failed " + host);
            return "";
        }
    }

    /** Content-Length of an HTTP reply header, -1 when absent. */
    public int GetContentLengthJNI(byte[] header) {
        // Lower-casing lets the header name match in any case; the bytes are decoded with the
        // platform charset.
        String text = new String(header).toLowerCase(Locale.US);
        int i = text.indexOf("content-length:");
        if (i < 0) {
            return -1;
        }
        int end = text.indexOf('\n', i);
        // 15 is the length of "content-length:"; the value runs to the line end or the text end,
        // and trim drops the \r.
        String v = text.substring(i + 15, end < 0 ? text.length() : end).trim();
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Length of an icy metadata block: the length byte times 16. */
    public int GetMetaLen(byte[] b) {
        // Example: a length byte of 3 gives 48 bytes; 0 means this block has no metadata.
        return (b[0] & 0xFF) * 16;
    }

    /** Total size of an ID3v2 tag (10-byte header + synchsafe size), 0 when there is none. */
    public int GetTagLenFromFile(byte[] h) {
        // Takes the whole 10-byte header, or the 7 bytes that follow "ID3".
        int o = (h != null && h.length >= 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3') ? 3 : 0;
        if (h == null || h.length < o + 7 || (o == 0 && h.length >= 10)) {
            return 0;
        }
        // Synchsafe size, 7 bits per byte. Example: size bytes 00 00 02 01 give 2 * 128 + 1 = 257,
        // plus the 10-byte header gives 267.
        int size = ((h[o + 3] & 0x7F) << 21) | ((h[o + 4] & 0x7F) << 14) | ((h[o + 5] & 0x7F) << 7) | (h[o + 6] & 0x7F);
        // Bit 0x10 of the flags byte marks a 10-byte footer after the tag.
        if ((h[o + 2] & 0x10) != 0) {
            size += 10; // footer
        }
        return size + 10;
    }

    public String getNowDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /**
     * Opens the temporary cache file of a cacheable download and remembers its url and size in
     * downloadTmp/tmpurl.dat. The same url keeps the file and the cached segments.
     */
    public void createTmpFileStream(String url, int totalSize) {
        try {
            String dir = SolteTroApplication.gFilePath + "downloadTmp/";
            new File(dir).mkdirs();
            DownloadUrlData old = (DownloadUrlData) ObjectFileUtils.readObjectFromFile(dir + "tmpurl.dat");
            // The cache is reused only when both url and total size match the stored record;
            // otherwise the segment list and the old file are dropped.
            boolean same = old != null && old.url.equals(url) && old.totalSize == totalSize;
            if (!same) {
                cacheList.clear();
                new File(dir + "1.tmp").delete();
            }
            // A file still open from an earlier call is closed before the same path is opened
            // again.
            if (mTmpWriteFile != null) {
                mTmpWriteFile.close();
            }
            mTmpWriteFile = new RandomAccessFile(dir + "1.tmp", "rw");
            // Grows or truncates the file to totalSize only when the size is known (above 0).
            if (totalSize > 0 && mTmpWriteFile.length() != totalSize) {
                mTmpWriteFile.setLength(totalSize);
            }
            DownloadUrlData d = new DownloadUrlData();
            d.url = url;
            d.totalSize = totalSize;
            ObjectFileUtils.writeObjectToFile(d, dir + "tmpurl.dat");
        } catch (IOException e) {
            // After a failure mTmpWriteFile is null and tmpurl.dat may not have been updated.
            AppLog.error(e);
            mTmpWriteFile = null;
        }
    }

    // ======================= byte helpers =======================

    /** Little-endian 32-bit value at off. */
    public int get_32(byte[] b, int off) {
        // Example: bytes 10 00 00 00 give 16; a top byte of 0x80 or more makes the int negative.
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8) | ((b[off + 2] & 0xFF) << 16) | ((b[off + 3] & 0xFF) << 24);
    }

    /** Big-endian 16-bit value at off. */
    public int get16M(byte[] b, int off) {
        // Example: bytes 01 02 give 258.
        return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
    }

    private static long le64(byte[] b, int off) {
        long v = 0;
        // Reads from the last byte down, so b[off] ends up as the lowest byte.
        for (int i = 7; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    private static void putLe32(ByteArrayOutputStream o, int v) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each shift emits exactly
        // one byte.
        o.write(v);
        o.write(v >> 8);
        o.write(v >> 16);
        o.write(v >> 24);
    }

    private static void putLe16(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >> 8);
    }

    private static void putLe64(ByteArrayOutputStream o, long v) {
        for (int i = 0; i < 8; i++) {
            o.write((int) (v >> (8 * i)));
        }
    }

    /**
     * Writes the low bytes of v, most significant first. Example: v 300 with 3 bytes gives 00 01
     * 2C.
     */
    private static void putBe(ByteArrayOutputStream o, int v, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            o.write(v >> (8 * i));
        }
    }

    /**
     * Waits HLS_RELOAD_WAIT_MS before the live playlist is reloaded; stop and resume wake it
     * early (they notify waitForHls).
     */
    public void waitForHls() {
        ObjectFileUtils.waitObjectTimeout(waitForHls, HLS_RELOAD_WAIT_MS);
    }

    /** UTF-16LE bytes of the first len (single-byte) chars of s followed by a 2-byte terminator. */
    public byte[] stringutf16(byte[] s, int len) {
        // Chars past s.length are never read, and the last two bytes stay 0 as the terminator.
        // Example: "ab" with len 2 gives 61 00 62 00 00 00.
        int n = Math.min(len, s.length);
        byte[] out = new byte[2 * n + 2];
        for (int i = 0; i < n; i++) {
            out[2 * i] = s[i];
            out[2 * i + 1] = 0;
        }
        return out;
    }

    /** The first alen bytes of a followed by the first blen bytes of b. */
    public byte[] stringutf16f8(byte[] a, int alen, byte[] b, int blen) {
        // Both lengths must fit their arrays, or arraycopy throws.
        byte[] out = new byte[alen + blen];
        System.arraycopy(a, 0, out, 0, alen);
        System.arraycopy(b, 0, out, alen, blen);
        return out;
    }

    public byte[] Base64Decode(byte[] data) {
        try {
            // Bad base64 gives an empty array instead of an exception, so later header parsing
            // simply finds nothing.
            return android.util.Base64.decode(new String(data).trim(), android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    // ======================= ASF / WMA =======================

    private static final byte[] GUID_HEADER = guid("75B22630-668E-11CF-A6D9-00AA0062CE6C");
    private static final byte[] GUID_FILE_PROPERTIES = guid("8CABDCA1-A947-11CF-8EE4-00C00C205365");
    private static final byte[] GUID_STREAM_PROPERTIES = guid("B7DC0791-A9B7-11CF-8EE6-00C00C205365");
    private static final byte[] GUID_AUDIO_MEDIA = guid("F8699E40-5B4D-11CF-A8FD-00805F5C442B");
    private static final byte[] GUID_HEADER_EXTENSION = guid("5FBF03B5-A92E-11CF-8EE3-00C00C205365");
    private static final byte[] GUID_RESERVED_1 = guid("ABD3D211-A9BA-11CF-8EE6-00C00C205365");
    private static final byte[] GUID_EXT_CONTENT = guid("D2D0A440-E307-11D2-97F0-00A0C95EA850");
    private static final byte[] GUID_CODEC_LIST = guid("86D15240-311D-11D0-A3A4-00A0C90348F6");
    private static final byte[] GUID_RESERVED_2 = guid("86D15241-311D-11D0-A3A4-00A0C90348F6");
    private static final byte[] GUID_DATA = guid("75B22636-668E-11CF-A6D9-00AA0062CE6C");
    private static final byte[] GUID_NO_ERROR_CORRECTION = guid("20FB5700-5B55-11CF-A8FD-00805F5C442B");
    private static final byte[] GUID_FILE_ID = guid("3300AD50-2C39-46C0-AE0A-EB8774A38239");

    /** GUID text to its on-disk (mixed-endian) 16 bytes. */
    private static byte[] guid(String s) {
        // The first three groups are stored little-endian and the last eight bytes as written.
        // Example: "75B22630-668E-11CF-..." starts 30 26 B2 75 8E 66 CF 11.
        String h = s.replace("-", "");
        byte[] raw = new byte[16];
        for (int i = 0; i < 16; i++) {
            raw[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        }
        return new byte[]{raw[3], raw[2], raw[1], raw[0], raw[5], raw[4], raw[7], raw[6],
                raw[8], raw[9], raw[10], raw[11], raw[12], raw[13], raw[14], raw[15]};
    }

    private static int indexOf(byte[] data, int len, byte[] pattern, int from) {
        // Tries every start from from up to len minus the pattern length; -1 when there is no
        // match or len is shorter than the pattern.
        for (int i = Math.max(0, from); i + pattern.length <= len; i++) {
            boolean ok = true;
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads the packet size from the ASF File Properties object of the header. Returns it, or
     * -1 when the header has none.
     */
    public int HttpGetPacketLen(byte[] header, int len) {
        int p = indexOf(header, Math.min(len, header.length), GUID_FILE_PROPERTIES, 0);
        // The 100 bytes cover every field through max bitrate; offset 92, the minimum packet size,
        // is taken as the packet size.
        if (p < 0 || p + 100 > header.length) {
            return -1;
        }
        // object: guid 16, size 8, file id 16, file size 8, creation 8, packets 8, play 8, send 8,
        // preroll 8, flags 4, min packet 4, max packet 4, max bitrate 4
        packetLen = get_32(header, p + 92);
        long playDuration = le64(header, p + 64);
        long preroll = le64(header, p + 80);
        // Play duration is in 100 ns units and preroll in ms. Example: 1200000000 units is 120000
        // ms, minus a 3000 ms preroll gives 117 s; a result of 0 or less leaves recordFileDuration
        // unchanged.
        long ms = playDuration / 10000 - preroll;
        if (ms > 0) {
            recordFileDuration = (int) (ms / 1000);
        }
        return packetLen;
    }

    /**
     * Takes the audio stream's WAVEFORMATEX from the ASF header into the format fields. Returns
     * 0, or -1 when the header carries no audio stream.
     */
    public int AnalyseFromHeaderJNI(byte[] header, int len, int payLen) {
        if (header == null) {
            return -1;
        }
        int limit = Math.min(len, header.length);
        if (HttpGetPacketLen(header, limit) < 0) {
            return -1;
        }
        int p = 0;
        // Stream Properties objects are checked in order and the first audio one wins. The type
        // search window is exactly the 16 bytes at p + 24, so a match there means the stream type
        // is audio.
        while ((p = indexOf(header, limit, GUID_STREAM_PROPERTIES, p)) >= 0) {
            // stream type guid at +24, error correction type +40, time offset +56, type data
            // length +64, ec length +68, flags +72, reserved +74, type data +78
            if (indexOf(header, p + 40, GUID_AUDIO_MEDIA, p + 24) == p + 24) {
                int flags = le16(header, p + 72);
                // The low 7 bits of the flags are the stream number, which payload extraction and
                // the stream switch command use.
                audioStreamId = flags & 0x7F;
                int w = p + 78;
                wFormatTag = le16(header, w);
                nChannels = le16(header, w + 2);
                nChannels_decoder = nChannels;
                nSamplesPerSec = get_32(header, w + 4);
                nAvgBytesPerSec = get_32(header, w + 8);
                nBlockAlign = le16(header, w + 12);
                wBitsPerSample = le16(header, w + 14);
                cbSize = le16(header, w + 16);
                // Copies at most cbSize extra bytes, clipped to what the header holds; a truncated
                // header gives a shorter or empty array.
                encoudOptPara = new byte[Math.max(0, Math.min(cbSize, limit - (w + 18)))];
                System.arraycopy(header, w + 18, encoudOptPara, 0, encoudOptPara.length);
                return 0;
            }
            p += 16;
        }
        return -1;
    }

    /** The same analysis for a header collected by DealMMSHeader. */
    public void interpheader(byte[] header, int len, int flag) {
        wmaHeader = header;
        wmaHeaderLen = len;
        AnalyseFromHeaderJNI(header, len, 0);
    }

    public int Getstreamids() {
        return audioStreamId;
    }

    /**
     * Payload data of one ASF data packet (the packet header and payload headers removed, the
     * payloads of the audio stream joined). mode 1 = packet without the MMS/HTTP framing.
     */
    public byte[] AnalysePayloadJNI(byte[] packet, int len, int mode) {
        try {
            int p = 0;
            // Bit 0x80 means an error-correction block comes first, and its low nibble gives that
            // block's length.
            int flags = packet[p] & 0xFF;
            if ((flags & 0x80) != 0) { // error correction data
                p += 1 + (flags & 0x0F);
                flags = packet[p] & 0xFF;
            }
            int lengthTypeFlags = flags;
            int propertyFlags = packet[p + 1] & 0xFF;
            p += 2;
            // Each 2-bit length type means 0 absent, 1 one byte, 2 two bytes, 3 four bytes (see
            // fieldSize).
            int packetLengthType = (lengthTypeFlags >> 5) & 3;
            int sequenceType = (lengthTypeFlags >> 1) & 3;
            int paddingType = (lengthTypeFlags >> 3) & 3;
            boolean multiple = (lengthTypeFlags & 1) != 0;
            // Packet length and sequence are skipped; only the padding length is needed to find
            // where the data ends.
            p += fieldSize(packetLengthType) + fieldSize(sequenceType);
            int padding = readField(packet, p, paddingType);
            p += fieldSize(paddingType);
            // Send time (4 bytes) plus duration (2 bytes).
            p += 6; // send time + duration
            int repType = propertyFlags & 3;
            int offType = (propertyFlags >> 2) & 3;
            int objType = (propertyFlags >> 4) & 3;
            int count = 1;
            int payloadLenType = 2;
            if (multiple) {
                // With multiple payloads a byte follows with the count in its low 6 bits and, in
                // its top 2 bits, the length type of each payload size.
                count = packet[p] & 0x3F;
                payloadLenType = (packet[p] >> 6) & 3;
                p++;
            }
            // Padding at the packet end is not payload. Example: len 3200 with padding 200 gives
            // end 3000.
            int end = Math.min(len, packet.length) - padding;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < count && p < end; i++) {
                int stream = packet[p] & 0x7F;
                // Skips the stream byte, the media object number and the offset into the object,
                // each by its length type.
                p += 1 + fieldSize(objType) + fieldSize(offType);
                int repLen = readField(packet, p, repType);
                // Replicated data is skipped whole; its length field comes first.
                p += fieldSize(repType) + repLen;
                // A single payload runs to the data end.
                int size = multiple ? readField(packet, p, payloadLenType) : end - p;
                if (multiple) {
                    p += fieldSize(payloadLenType);
                }
                // A size that is negative or runs past end is clipped to what is left.
                if (size < 0 || p + size > end) {
                    size = end - p;
                }
                // An audioStreamId of 0 keeps the payloads of every stream.
                if (stream == audioStreamId || audioStreamId == 0) {
                    out.write(packet, p, size);
                }
                p += size;
            }
            payloadLen = out.size();
            return out.toByteArray();
        } catch (RuntimeException e) {
            // A malformed packet that indexes out of range gives null instead of a partial result.
            return null;
        }
    }

    private static int fieldSize(int type) {
        // Types 1 and 2 are that many bytes, type 3 is four bytes and type 0 takes no space.
        return type == 3 ? 4 : type;
    }

    private static int readField(byte[] b, int p, int type) {
        switch (type) {
            case 1:
                return b[p] & 0xFF;
            case 2:
                return le16(b, p);
            case 3:
                return (b[p] & 0xFF) | ((b[p + 1] & 0xFF) << 8) | ((b[p + 2] & 0xFF) << 16) | ((b[p + 3] & 0xFF) << 24);
            default:
                return 0;
        }
    }

    /** Reads a recorded file's 492-byte header (as written by the ASF writer below). */
    public void getWmaPara(byte[] data, int len) {
        wmaHeader = data;
        wmaHeaderLen = len;
        AnalyseFromHeaderJNI(data, len, 0);
        int p = indexOf(data, len, GUID_FILE_PROPERTIES, 0);
        if (p >= 0) {
            m_recordPacketLen = get_32(data, p + 92);
            // Offset 56 of File Properties is the data packet count.
            m_packetNums = (int) le64(data, p + 56);
        }
    }

    /**
     * Packet length of a recorded file, read from the first packet's 2-byte (little-endian) length
     * field; without one, the file properties' packet size.
     */
    public int getWmaPacketLen(byte[] lenField) {
        // Example: bytes 00 0C give 3072; a missing field or a 0 falls back to the stored packet
        // sizes.
        int len = lenField != null && lenField.length >= 2 ? (lenField[0] & 0xff) | ((lenField[1] & 0xff) << 8) : 0;
        if (len > 0) {
            return len;
        }
        return m_recordPacketLen > 0 ? m_recordPacketLen : packetLen;
    }

    /** Decoder set-up for a recorded WMA file: stores the format for the output thread. */
    public void recordAudecInit(int channels, int avgBytesPerSec, int blockAlign, int samplesPerSec,
                                int bitsPerSample, byte[] optPara, int formatTag) {
        nChannels = channels;
        nChannels_decoder = channels;
        nAvgBytesPerSec = avgBytesPerSec;
        nBlockAlign = blockAlign;
        nSamplesPerSec = samplesPerSec;
        wBitsPerSample = bitsPerSample;
        encoudOptPara = optPara;
        wFormatTag = formatTag;
    }

    private static byte[] object(byte[] guid, byte[] body) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(guid, 0, 16);
        // The size counts the object's own 24 bytes of guid and size field.
        putLe64(o, 24 + body.length);
        o.write(body, 0, body.length);
        return o.toByteArray();
    }

    /** ASF Header Object preamble: guid, total header size (fixed 492 layout), 6 objects. */
    public byte[] GetHeaderObject() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(GUID_HEADER, 0, 16);
        putLe64(o, 492 + (wmaHeaderLen > 0 ? 0 : 0));
        // Six header objects follow, then the two reserved bytes 1 and 2.
        putLe32(o, 6);
        o.write(1);
        o.write(2);
        return o.toByteArray();
    }

    public byte[] GetFileObject(int fileSize, int packets, int avgBytesPerSec, int durationMs, int packetSize) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(GUID_FILE_ID, 0, 16);
        putLe64(b, fileSize);
        // Turns the Unix ms clock into the 100 ns FILETIME count; the constant is the Unix epoch
        // expressed in FILETIME ms.
        putLe64(b, (System.currentTimeMillis() + 11644473600000L) * 10000L);
        putLe64(b, packets);
        // Play and send duration are in 100 ns units: 1000 ms gives 10000000.
        putLe64(b, (long) durationMs * 10000L);
        putLe64(b, (long) durationMs * 10000L);
        putLe64(b, 0); // preroll
        // Flags value 2 marks the file seekable.
        putLe32(b, 2); // seekable
        putLe32(b, packetSize);
        putLe32(b, packetSize);
        // Max bitrate in bits per second, from bytes per second.
        putLe32(b, avgBytesPerSec * 8);
        return object(GUID_FILE_PROPERTIES, b.toByteArray());
    }

    public byte[] GetHeaderExtensionObject() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(GUID_RESERVED_1, 0, 16);
        // Extension body: reserved guid, reserved value 6, data size 0.
        putLe16(b, 6);
        putLe32(b, 0);
        return object(GUID_HEADER_EXTENSION, b.toByteArray());
    }

    public byte[] GetHeaderExtendedContentDesObject() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        putLe16(b, 0);
        return object(GUID_EXT_CONTENT, b.toByteArray());
    }

    /** Stream Properties Object for the audio stream, its WAVEFORMATEX from the engine fields. */
    public byte[] GetStreamObject(byte[] header, int headerLen) {
        ByteArrayOutputStream w = new ByteArrayOutputStream();
        putLe16(w, wFormatTag);
        putLe16(w, nChannels);
        putLe32(w, nSamplesPerSec);
        putLe32(w, nAvgBytesPerSec);
        putLe16(w, nBlockAlign);
        putLe16(w, wBitsPerSample);
        byte[] opt = encoudOptPara != null ? encoudOptPara : new byte[0];
        putLe16(w, opt.length);
        w.write(opt, 0, opt.length);
        byte[] wfx = w.toByteArray();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(GUID_AUDIO_MEDIA, 0, 16);
        b.write(GUID_NO_ERROR_CORRECTION, 0, 16);
        putLe64(b, 0);
        // Type-specific data length, then 0 bytes of error-correction data.
        putLe32(b, wfx.length);
        putLe32(b, 0);
        // The flags carry the stream number in their low 7 bits.
        putLe16(b, audioStreamId);
        putLe32(b, 0);
        b.write(wfx, 0, wfx.length);
        return object(GUID_STREAM_PROPERTIES, b.toByteArray());
    }

    public byte[] GetHeaderCodecListObject() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(GUID_RESERVED_2, 0, 16);
        putLe32(b, 0);
        return object(GUID_CODEC_LIST, b.toByteArray());
    }

    public byte[] GetDataObject(int dataLen, int packets) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(GUID_DATA, 0, 16);
        // 16 guid + 8 size + 16 file id + 8 packet count + 2 reserved = 50 bytes, plus the
        // packets.
        putLe64(o, 50L + dataLen);
        o.write(GUID_FILE_ID, 0, 16);
        putLe64(o, packets);
        putLe16(o, 0x0101);
        return o.toByteArray();
    }

    // ======================= MMS =======================

    /**
     * One MMS-over-TCP command message: common header, MID (cmd | direction 0x0003 client to
     * server), prefixes and the body padded to 8 bytes.
     */
    public byte[] SendCommand(byte[] data, int seq, int command, int prefix1, int prefix2, int len) {
        // A null body, or a len longer than the array, is clipped.
        int bodyLen = Math.min(len, data != null ? data.length : 0);
        // Body padded to a multiple of 8. Example: 13 bytes become 16, the message length is 16 +
        // 32 = 48, and the block counts are 16 / 8 + 4 = 6 and 16 / 8 + 2 = 4.
        int padded = (bodyLen + 7) / 8 * 8;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        putLe32(o, 0x00000001);
        putLe32(o, 0xB00BFACE);
        putLe32(o, padded + 32);
        putLe32(o, 0x20534D4D); // "MMS "
        putLe32(o, padded / 8 + 4);
        putLe16(o, seq);
        putLe16(o, 0);
        putLe64(o, 0);
        putLe32(o, padded / 8 + 2);
        putLe16(o, command);
        putLe16(o, 0x0003);
        putLe32(o, prefix1);
        putLe32(o, prefix2);
        if (bodyLen > 0) {
            o.write(data, 0, bodyLen);
        }
        for (int i = bodyLen; i < padded; i++) {
            o.write(0);
        }
        return o.toByteArray();
    }

    /** Length of an MMS data packet from its 8-byte preheader. */
    public int GetPacketLen(byte[] pre) {
        // Bytes 6 and 7 of the preheader, little-endian.
        return le16(pre, 6);
    }

    /** Appends a received header packet's ASF bytes (after the 8-byte preheader) at offset head. */
    public void DealMMSHeader(byte[] packet, int len, int head) {
        // Offset 0 starts a new header and drops the bytes of any earlier one.
        if (head == 0) {
            mmsHeader.reset();
        }
        if (len > 8) {
            mmsHeader.write(packet, 8, len - 8);
        }
    }

    public byte[] GetMMSASFHeader(int head) {
        return mmsHeader.toByteArray();
    }

    /** Body of command 0x15 (read block / open file reply). */
    public byte[] Get15SendString(byte[] data, int len) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        putLe32(o, 1);
        putLe32(o, 0x00008000);
        putLe32(o, 0xFFFFFFFF);
        putLe32(o, 0);
        putLe32(o, 0);
        putLe32(o, 0);
        putLe32(o, 0);
        putLe32(o, 0);
        putLe32(o, 0x40AC2000);
        putLe32(o, 2);
        putLe32(o, 0);
        return o.toByteArray();
    }

    /** Body of command 0x33 (stream switch): select the audio stream only. */
    public byte[] Get33SendString(byte[] data, int len) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        putLe32(o, 1);
        putLe16(o, 0xFFFF);
        putLe16(o, audioStreamId);
        putLe16(o, 0);
        return o.toByteArray();
    }

    /** Body of command 0x07 (start playing) from the given position. */
    public byte[] Get48SendString(byte[] data, int len) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        putLe32(o, 1);
        putLe32(o, 0x0001FFFF);
        putLe64(o, 0);
        putLe32(o, 0xFFFFFFFF);
        putLe32(o, 0xFFFFFFFF);
        putLe32(o, 0xFFFFFF00);
        putLe32(o, 0);
        putLe32(o, 0x00007FFF);
        return o.toByteArray();
    }

    // ======================= RTSP (WMS / Real) =======================

    private static String headerValue(byte[] reply, String name) {
        String text = new String(reply);
        String lower = text.toLowerCase(Locale.US);
        // Case-insensitive match of the first occurrence anywhere in the text, not only at a line
        // start; "" when absent.
        int i = lower.indexOf(name.toLowerCase(Locale.US));
        if (i < 0) {
            return "";
        }
        int start = i + name.length();
        // The value ends at the next \r, or at \n when no \r follows.
        int end = text.indexOf('\r', start);
        if (end < 0) {
            end = text.indexOf('\n', start);
        }
        return text.substring(start, end < 0 ? text.length() : end).trim();
    }

    public byte[] GetSessionID(byte[] reply) {
        String v = headerValue(reply, "Session:");
        // Drops parameters such as ";timeout=" after the session id.
        int semi = v.indexOf(';');
        return (semi >= 0 ? v.substring(0, semi) : v).getBytes();
    }

    /** First "a=control:" value of an SDP (the session control). */
    public byte[] GetControl0(byte[] sdp) {
        return headerValue(sdp, "a=control:").getBytes();
    }

    /** Control of the audio media section of an SDP. */
    public byte[] GetControl(byte[] sdp) {
        String text = new String(sdp);
        int m = text.indexOf("m=audio");
        // Searching from the audio media line skips a session-level control before it; without
        // "m=audio" the first control in the text wins.
        String section = m >= 0 ? text.substring(m) : text;
        return headerValue(section.getBytes(), "a=control:").getBytes();
    }

    /** Transport reply value of a SETUP. */
    public byte[] GetSetT(byte[] reply) {
        return headerValue(reply, "Transport:").getBytes();
    }

    public byte[] GetSetT2(byte[] reply) {
        return headerValue(reply, "RealChallenge3:").getBytes();
    }

    /** Extracts the base64 ASF header of a WMS SDP (a=pgmpu:data:application/vnd.ms.wms-hdr.asfv1;base64,...). */
    public int GetpHdr(byte[] sdp) {
        String text = new String(sdp);
        // Returns -1 without base64 data, otherwise AnalyseFromHeaderJNI's result; invalid base64
        // decodes to an empty header and also gives -1.
        int i = text.indexOf("base64,");
        if (i < 0) {
            return -1;
        }
        int end = text.indexOf('\r', i);
        // 7 skips "base64,"; the value runs to the \r or to the text end.
        String b64 = text.substring(i + 7, end < 0 ? text.length() : end);
        byte[] header = Base64Decode(b64.getBytes());
        wmaHeader = header;
        wmaHeaderLen = header.length;
        RtspHeaderLen = header.length;
        return AnalyseFromHeaderJNI(header, header.length, 0);
    }

    /** ASF packet carried in an RTP packet (12-byte RTP header + 4-byte ASF payload header). */
    public byte[] GetRtspPacket(byte[] data, int len) {
        // Example: a 1472-byte packet gives 1456 ASF bytes; 16 bytes or fewer give null.
        int skip = 16;
        if (len <= skip) {
            return null;
        }
        byte[] out = new byte[len - skip];
        System.arraycopy(data, skip, out, 0, out.length);
        return out;
    }

    /** Copies the value following key in reply into out. */
    public void getStrV(byte[] reply, byte[] out, byte[] key) {
        String v = headerValue(reply, new String(key));
        byte[] b = v.getBytes();
        // Copies at most out.length bytes; the rest of out is left as it was.
        System.arraycopy(b, 0, out, 0, Math.min(b.length, out.length));
    }

    /**
     * RealChallenge2 and checksum from RealChallenge1: the challenge text is copied with a random
     * client part; RealAudio streams are not decoded here.
     */
    public void realChecksum(byte[] challenge2, byte[] checksum, byte[] challenge1) {
        String c1 = new String(challenge1).trim();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        // 32 chars of the challenge, or 32 random hex digits when it is shorter, then a fixed
        // suffix.
        String c2 = (c1.length() >= 32 ? c1.substring(0, 32) : sb.toString()) + "01d0a8e3";
        byte[] b2 = c2.getBytes();
        System.arraycopy(b2, 0, challenge2, 0, Math.min(b2.length, challenge2.length));
        challenge2Len = Math.min(b2.length, challenge2.length);
        // The checksum is the first 8 characters of challenge2.
        String sum = c2.substring(0, 8);
        byte[] bs = sum.getBytes();
        System.arraycopy(bs, 0, checksum, 0, Math.min(bs.length, checksum.length));
        checksumLen = Math.min(bs.length, checksum.length);
    }

    /** Audio data of a RDT packet (its 10-byte header removed). */
    public byte[] GetRaPacketData(byte[] data, int len) {
        int skip = ((data[0] & 0xFF) == 0x40) ? 10 : 19;
        if (len <= skip) {
            return new byte[0];
        }
        byte[] out = new byte[len - skip];
        System.arraycopy(data, skip, out, 0, out.length);
        return out;
    }

    /** RealAudio has no decoder here: the frame is counted and dropped. */
    public void DecodeRaData(byte[] data, int len, int flag) {
        // Only the byte count grows; nothing is queued for output.
        m_capacity += len;
    }

    // ======================= RTMP =======================

    /** C0 + C1: version 3, time, zero, 1528 random bytes. */
    public byte[] GetHandShakeMsg() {
        // 1 version + 4 time + 4 zero + 1528 random = 1537 bytes; the time and zero fields stay 0.
        byte[] c = new byte[1537];
        c[0] = 3;
        byte[] rnd = new byte[1528];
        random.nextBytes(rnd);
        System.arraycopy(rnd, 0, c, 9, rnd.length);
        // A new handshake restarts the chunking of the connect body.
        rtmpConnectOffset = 0;
        return c;
    }

    /** Turns S1 (in s1) into C2: an echo of S1 with the time2 field set. */
    public void GetHandShakeServerData(byte[] s1, byte[] s2) {
        // Masked to 31 bits and written big-endian into bytes 4..7 of the echoed S1, which then
        // serves as C2.
        int t = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
        s1[4] = (byte) (t >> 24);
        s1[5] = (byte) (t >> 16);
        s1[6] = (byte) (t >> 8);
        s1[7] = (byte) t;
    }

    private static void amfString(ByteArrayOutputStream o, String s) {
        o.write(0x02);
        byte[] b = s.getBytes();
        // AMF0 string: marker 0x02, a 2-byte big-endian length, then the bytes, so at most 65535
        // bytes fit.
        putBe(o, b.length, 2);
        o.write(b, 0, b.length);
    }

    private static void amfNumber(ByteArrayOutputStream o, double d) {
        o.write(0x00);
        // AMF0 number: marker 0x00, then the IEEE 754 double, big-endian.
        long bits = Double.doubleToLongBits(d);
        for (int i = 7; i >= 0; i--) {
            o.write((int) (bits >> (8 * i)));
        }
    }

    /**
     * Object keys carry no type marker.
     */
    private static void amfKey(ByteArrayOutputStream o, String k) {
        byte[] b = k.getBytes();
        putBe(o, b.length, 2);
        o.write(b, 0, b.length);
    }

    private static byte[] chunkHeader(int csid, int length, int type, int streamId) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // A fmt 0 basic header fits only csid 2..63 in one byte. Timestamp 0 and a 3-byte length
        // follow, then the type and a little-endian stream id.
        o.write(csid & 0x3F); // fmt 0
        putBe(o, 0, 3);
        putBe(o, length, 3);
        o.write(type);
        putLe32(o, streamId);
        return o.toByteArray();
    }

    private byte[] connectBody = new byte[0];

    /** AMF0 "connect" command for app/tcUrl. */
    public byte[] GetAMFConnection(String tcUrl, String app) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        amfString(o, "connect");
        amfNumber(o, 1);
        // 0x03 opens the command object; the final 00 00 09 closes it.
        o.write(0x03);
        amfKey(o, "app");
        amfString(o, app);
        amfKey(o, "flashVer");
        amfString(o, "LNX 10,0,32,18");
        amfKey(o, "tcUrl");
        amfString(o, tcUrl);
        amfKey(o, "fpad");
        // Boolean false.
        o.write(0x01);
        o.write(0);
        amfKey(o, "audioCodecs");
        amfNumber(o, 3191);
        amfKey(o, "videoCodecs");
        amfNumber(o, 252);
        amfKey(o, "videoFunction");
        amfNumber(o, 1);
        putBe(o, 0, 2);
        o.write(0x09);
        connectBody = o.toByteArray();
        // Resets chunking so GetAMFConPart starts at the beginning of the body.
        rtmpConnectOffset = 0;
        rtmpBodySize = connectBody.length;
        return connectBody;
    }

    public byte[] GetSendConnectionHeader() {
        return chunkHeader(3, connectBody.length, 0x14, 0);
    }

    /**
     * The next chunk (128 bytes at most) of the connect body, preceded by a type-3 header after
     * the first; rtmpBodySize is what remains.
     */
    public byte[] GetAMFConPart(byte[] body) {
        // Example: a 300-byte body goes out as 128 bytes, then C3 + 128, then C3 + 44, with
        // rtmpBodySize at 172, 44, 0.
        int n = Math.min(128, body.length - rtmpConnectOffset);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        if (rtmpConnectOffset > 0) {
            // 0xC3 is fmt 3 on chunk stream 3, a continuation of the same message.
            o.write(0xC3);
        }
        o.write(body, rtmpConnectOffset, n);
        rtmpConnectOffset += n;
        rtmpBodySize = body.length - rtmpConnectOffset;
        return o.toByteArray();
    }

    public byte[] GetAMFConPartHeader() {
        return new byte[]{(byte) 0xC3};
    }

    /** Window acknowledgement size 2500000. */
    public byte[] GetSendServerBW() {
        return new byte[]{0x00, 0x26, 0x25, (byte) 0xA0};
    }

    public byte[] GetSendServerBWHeader() {
        // Type 5, window acknowledgement size, on control chunk stream 2.
        return chunkHeader(2, 4, 0x05, 0);
    }

    private byte[] createStreamBody() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        amfString(o, "createStream");
        amfNumber(o, 2);
        // 0x05 is AMF0 null, used in place of the command object.
        o.write(0x05);
        return o.toByteArray();
    }

    public byte[] GetAMFCreateStream() {
        return createStreamBody();
    }

    public byte[] GetSendStreamHeader() {
        // Builds the body again only to take its length, which must match what GetAMFCreateStream
        // returns.
        return chunkHeader(3, createStreamBody().length, 0x14, 0);
    }

    /** User control "set buffer length" for stream 1, 3000 ms. */
    public byte[] GetSendPing() {
        return new byte[]{0, 3, 0, 0, 0, 1, 0, 0, 0x0B, (byte) 0xB8};
    }

    public byte[] GetSendPingHeader() {
        // Type 4 is user control; 10 bytes = event type 2 + stream id 4 + milliseconds 4.
        return chunkHeader(2, 10, 0x04, 0);
    }

    private byte[] playBody = new byte[0];

    public byte[] GetSendPlay(String stream) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        amfString(o, "play");
        amfNumber(o, 0);
        o.write(0x05);
        amfString(o, stream == null ? "" : stream);
        amfNumber(o, -1000);
        playBody = o.toByteArray();
        return playBody;
    }

    public byte[] GetSendPlayHeader() {
        // Chunk stream 8 on message stream 1. GetSendPlay must run first, or the header carries
        // the length of an older play body.
        return chunkHeader(8, playBody.length, 0x14, 1);
    }

    public byte[] GetSendPlayHeader2() {
        return new byte[]{(byte) 0xC8};
    }

    // ======================= decode and output =======================

    /** AudioTrack minimum buffer for the current format. */
    public int getMinbufSize() {
        // Falls back to 44100 Hz when no rate is known, and to 0 when the platform returns an
        // error code.
        int rate = nSamplesPerSec > 0 ? nSamplesPerSec : 44100;
        int cfg = nChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int size = AudioTrack.getMinBufferSize(rate, cfg, AudioFormat.ENCODING_PCM_16BIT);
        return size > 0 ? size : 0;
    }

    /** AudioSpecificConfig for AAC-LC from aacSample_Index and nChannels. */
    public byte[] getAacConfig() {
        if (flvRealFile != null && flvRealFile.length >= 2) {
            // FLV AAC sequence header tag: the config is the last two bytes when it is a tag.
            if (flvRealFile.length > 2 && (flvRealFile[0] & 0xFF) == 0x08) {
                int n = flvRealFile.length;
                return new byte[]{flvRealFile[n - 6], flvRealFile[n - 5]};
            }
        }
        int objectType = 2;
        // 5 bits object type 2 (AAC-LC), 4 bits sample index, 4 bits channels. Example: index 4
        // with 2 channels gives 0x1210, bytes 12 10.
        int cfg = (objectType << 11) | ((aacSample_Index & 0x0F) << 7) | ((nChannels & 0x0F) << 3);
        return new byte[]{(byte) (cfg >> 8), (byte) cfg};
    }

    /** Starts decoding frames of a live/file thread. */
    public void startOutput(PlaybackThread thread) {
        startOutputFor(thread);
    }

    /** Starts decoding frames of a download thread. */
    public void startOutput(AbstractDownloadThread thread) {
        startOutputFor(thread);
    }

    private synchronized void startOutputFor(Object src) {
        // Any earlier output is stopped first, so only one thread pulls frames from a source.
        stopOutput();
        source = src;
        // errorType is cleared on each new start.
        errorType = 0;
        outputThread = new OutputThread(this, src);
        outputThread.start();
    }

    public synchronized void stopOutput() {
        if (outputThread != null) {
            outputThread.finish();
            outputThread = null;
        }
        source = null;
    }

    public void pauseOutput(boolean pause) {
        OutputThread t = outputThread;
        if (t != null) {
            t.setPaused(pause);
        }
    }

    public boolean isOutputRunning() {
        OutputThread t = outputThread;
        return t != null && t.isAlive();
    }

    /** Seconds of PCM written to the speaker since the output started. */
    public int getPlayedSeconds() {
        OutputThread t = outputThread;
        return t != null ? t.playedSeconds() : 0;
    }

    AudioFrame readSourceFrame(Object src) {
        if (src instanceof PlaybackThread) {
            return ((PlaybackThread) src).readData(-1);
        } else if (src instanceof Mp3DownloadThread) {
            // An MP3 file download keeps its bytes in the temp file: it is read by size.
            return ((Mp3DownloadThread) src).readBlock(4096);
        } else if (src instanceof AbstractDownloadThread) {
            return ((AbstractDownloadThread) src).readBlock(-1);
        }
        return null;
    }

    boolean isSourceStopped(Object src) {
        if (src instanceof PlaybackThread) {
            return ((PlaybackThread) src).isStopped();
        } else if (src instanceof AbstractDownloadThread) {
            return ((AbstractDownloadThread) src).isStopped();
        }
        // An unknown source counts as stopped, so its OutputThread ends at once.
        return true;
    }

    /**
     * Pulls compressed frames from the source, decodes each by the audio mode it carries (MP3
     * through JLayer, AAC through jaad) and writes 16-bit PCM to an AudioTrack.
     */
    static class OutputThread extends Thread {
        private final PlaybackEngine engine;
        private final Object src;
        private volatile boolean finished = false;
        private volatile boolean paused = false;
        private AudioTrack track = null;
        private int trackRate = 0;
        private int trackChannels = 0;
        private long bytesWritten = 0;
        private boolean reportedPlaying = false;
        /**
         * Decoding may run this far ahead of real time before keepPace sleeps.
         */
        private static final long PACE_LEAD_MS = 500;
        /**
         * 0 restarts the pace clock; volatile because setPaused resets it from another thread.
         */
        private volatile long clockStart = 0;
        private long clockBytes = 0;
        private FrameInputStream mp3Input = null;
        private javazoom.jl.decoder.Bitstream bitstream = null;
        private javazoom.jl.decoder.Decoder mp3Decoder = null;
        private net.sourceforge.jaad.aac.Decoder aacDecoder = null;
        private net.sourceforge.jaad.aac.SampleBuffer aacBuffer = null;
        private boolean unsupportedReported = false;
        /** A frame read for the MP3 stream but of another mode, to be decoded next. */
        private AudioFrame pending = null;
        /** The last frame of the source was handed out. */
        private boolean lastRead = false;

        OutputThread(PlaybackEngine engine, Object src) {
            super("PlaybackOutput");
            this.engine = engine;
            this.src = src;
        }

        void finish() {
            finished = true;
            interrupt();
        }

        void setPaused(boolean p) {
            paused = p;
            // Restarts the pace clock so that time spent paused is not counted as playback.
            clockStart = 0;
            AudioTrack t = track;
            if (t != null) {
                try {
                    if (p) {
                        t.pause();
                    } else {
                        t.play();
                    }
                } catch (IllegalStateException e) {
                    // Thrown when the track is uninitialized or released; it is logged and the
                    // paused flag still applies.
                    AppLog.error(e);
                }
            }
        }

        int playedSeconds() {
            int bytesPerSec = trackRate * trackChannels * 2;
            // Example: 44100 Hz stereo is 176400 bytes/s, so 882000 bytes written give 5 s.
            return bytesPerSec > 0 ? (int) (bytesWritten / bytesPerSec) : 0;
        }

        boolean isDone() {
            return finished || engine.isSourceStopped(src);
        }

        /**
         * Next frame with data; null when stopped or after the last frame, when the end is reported.
         * Error frames are reported and skipped.
         */
        AudioFrame nextFrame() {
            // A frame left behind by the MP3 stream goes out before any new read.
            if (pending != null) {
                AudioFrame f = pending;
                pending = null;
                return f;
            }
            while (!isDone()) {
                // The previous frame was marked last: report the end (state 6) and stop.
                if (lastRead) {
                    engine.SendPlayState(6);
                    return null;
                }
                // Polls every 100 ms while paused; the interrupt from finish ends the wait.
                if (paused) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return null;
                    }
                    continue;
                }
                AudioFrame f = engine.readSourceFrame(src);
                if (f == null) {
                    // No frame yet: retry until the source stops.
                    continue;
                }
                if (f.errorCode < 0) {
                    // -2 is passed through and every other error becomes state 11; reading
                    // continues.
                    engine.SendPlayState(f.errorCode == -2 ? -2 : 11);
                    continue;
                }
                // Empty frames are skipped, but an empty last frame still ends playback.
                if (f.data == null || f.getLength() == 0) {
                    if (f.last) {
                        engine.SendPlayState(6);
                        return null;
                    }
                    continue;
                }
                lastRead = f.last;
                return f;
            }
            return null;
        }

        @Override
        public void run() {
            try {
                while (!isDone()) {
                    AudioFrame f = nextFrame();
                    if (f == null) {
                        break;
                    }
                    int mode = f.audioMode;
                    if (isMp3(mode)) {
                        // The MP3 stream reads on from this frame until a frame of another mode,
                        // or the end.
                        pending = f;
                        // FrameInputStream takes the seeded frame first through nextFrame; the
                        // loop runs until that MP3 run ends.
                        while (decodeMp3()) {
                        }
                        // The next MP3 run gets a new bitstream, since the old input stream has
                        // ended.
                        bitstream = null;
                        // pending is null when the run reached the end of the source rather than a
                        // frame of another mode.
                        if (pending == null) {
                            break;
                        }
                    } else if (mode == MODE_AAC) {
                        decodeAac(f);
                    } else {
                        // WMA/RealAudio: no decoder is available; drain and report once.
                        if (!unsupportedReported) {
                            // Only the first frame of an unsupported mode sends message 6/21;
                            // later frames are dropped silently.
                            unsupportedReported = true;
                            AppLog.error("PlayEngineManager no decoder for audio mode " + mode);
                            engine.DemandSendMsgToUI(6, 21, 0);
                        }
                    }
                }
            } finally {
                // The track is released however the loop ends, including on an exception.
                releaseTrack();
            }
        }

        static boolean isMp3(int mode) {
            // Only these two modes go through JLayer; MODE_AAC goes to jaad and every other mode
            // is unsupported.
            return mode == MODE_FLV_MP3 || mode == MODE_SHOUTCAST_MP3;
        }

        /** Decodes one MP3 frame from the frame stream; false at the end of its data. */
        private boolean decodeMp3() {
            try {
                if (bitstream == null) {
                    mp3Input = new FrameInputStream(this);
                    bitstream = new javazoom.jl.decoder.Bitstream(mp3Input);
                    mp3Decoder = new javazoom.jl.decoder.Decoder();
                }
                javazoom.jl.decoder.Header h = bitstream.readFrame();
                // A null header means the frame stream has ended.
                if (h == null) {
                    return false;
                }
                if (h.bitrate() > 0) {
                    // bitrate() is in bits per second. Example: 128000 gives 16000 bytes/s.
                    engine.nAvgBytesPerSec = h.bitrate() / 8;
                }
                javazoom.jl.decoder.SampleBuffer out =
                        (javazoom.jl.decoder.SampleBuffer) mp3Decoder.decodeFrame(h, bitstream);
                // closeFrame must follow each frame before the next readFrame.
                bitstream.closeFrame();
                short[] pcm = out.getBuffer();
                int n = out.getBufferLength();
                writePcm(pcm, n, out.getSampleFrequency(), out.getChannelCount());
                return true;
            } catch (javazoom.jl.decoder.JavaLayerException e) {
                if (bitstream != null) {
                    bitstream.closeFrame();
                }
                // A bad frame is skipped, and decoding goes on unless the source stopped or the
                // frame stream reached its end.
                return !isDone() && !(mp3Input != null && mp3Input.ended);
            } catch (RuntimeException e) {
                AppLog.error(e);
                // The next call builds a new bitstream; bytes still held by the old one are lost.
                bitstream = null;
                return !isDone();
            }
        }

        private void decodeAac(AudioFrame f) {
            try {
                if (aacDecoder == null) {
                    // Built once per output thread from the config at the first AAC frame; later
                    // format changes do not rebuild it.
                    aacDecoder = new net.sourceforge.jaad.aac.Decoder(engine.getAacConfig());
                    aacBuffer = new net.sourceforge.jaad.aac.SampleBuffer();
                    // Little-endian samples match the AudioTrack 16-bit PCM format.
                    aacBuffer.setBigEndian(false);
                }
                byte[] data = f.data;
                // Copies only when the frame is a slice of its array; a count of 0 means the frame
                // runs to the array end.
                if (f.offset > 0 || f.count > 0 && f.count < data.length) {
                    int len = f.count > 0 ? f.count : data.length - f.offset;
                    byte[] d = new byte[len];
                    System.arraycopy(f.data, f.offset, d, 0, len);
                    data = d;
                }
                aacDecoder.decodeFrame(data, aacBuffer);
                byte[] pcm = aacBuffer.getData();
                writePcmBytes(pcm, pcm.length, aacBuffer.getSampleRate(), aacBuffer.getChannels());
            } catch (Exception e) {
                // A frame that fails to decode is dropped and the decoder is kept.
                AppLog.debug("PlayEngineManager aac frame skipped " + e);
            }
        }

        private void writePcm(short[] pcm, int n, int rate, int channels) {
            byte[] b = new byte[n * 2];
            for (int i = 0; i < n; i++) {
                // Low byte first, as 16-bit little-endian PCM. Example: sample 0x1234 gives 34 12.
                b[2 * i] = (byte) pcm[i];
                b[2 * i + 1] = (byte) (pcm[i] >> 8);
            }
            writePcmBytes(b, b.length, rate, channels);
        }

        private void writePcmBytes(byte[] pcm, int len, int rate, int channels) {
            if (len <= 0 || finished) {
                return;
            }
            // A change of rate or channel count rebuilds the track with the new format.
            if (track == null || rate != trackRate || channels != trackChannels) {
                releaseTrack();
                clockStart = 0;
                trackRate = rate;
                trackChannels = channels;
                // The decoded format is written back to the engine fields.
                engine.nSamplesPerSec = rate;
                engine.nChannels_decoder = channels;
                int cfg = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
                int min = AudioTrack.getMinBufferSize(rate, cfg, AudioFormat.ENCODING_PCM_16BIT);
                if (min <= 0) {
                    // rate * channels * 2 / 2 is half a second of PCM. Example: 44100 Hz stereo
                    // gives 88200 bytes.
                    min = rate * channels * 2 / 2;
                }
                // The buffer is twice the minimum, and at least 8192 bytes.
                track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, cfg,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min * 2, 8192), AudioTrack.MODE_STREAM);
                // A track built while paused stays stopped until setPaused(false) calls play.
                if (!paused) {
                    track.play();
                }
            }
            ByteBuffer buf = ByteBuffer.wrap(pcm, 0, len);
            // On a playing track the write blocks until the track has taken the data.
            int written = track.write(buf, len, AudioTrack.WRITE_BLOCKING);
            if (written > 0) {
                bytesWritten += written;
            }
            keepPace();
            // Message 1000/1/4 goes out once, after the first PCM write.
            if (!reportedPlaying) {
                reportedPlaying = true;
                engine.DemandSendMsgToUI(1000, 1, 4);
            }
        }

        /**
         * Holds the decoder to the speaker's rate, at most PACE_LEAD_MS ahead, as a blocking write
         * to a playing track does (a track that does not block, such as a test's, would otherwise
         * take a whole file at once).
         */
        private void keepPace() {
            long now = System.currentTimeMillis();
            if (clockStart == 0) {
                clockStart = now;
                clockBytes = bytesWritten;
            }
            long bytesPerSec = (long) trackRate * trackChannels * 2;
            // Example: 44100 Hz stereo is 176400 bytes/s, and 2 s of audio written after 1 s gives
            // 2000 - 1000 - 500 = 500 ms of sleep; 500 ms written after 100 ms gives less than 0,
            // so no sleep.
            long ahead = (bytesWritten - clockBytes) * 1000 / bytesPerSec - (now - clockStart) - PACE_LEAD_MS;
            if (ahead > 0) {
                try {
                    // An interrupt from finish cuts the sleep short; the next write then returns
                    // because finished is set.
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    // finishing
                }
            }
        }

        private void releaseTrack() {
            if (track != null) {
                try {
                    // stop throws when the track never started; release follows either way.
                    track.stop();
                } catch (IllegalStateException e) {
                    // not started
                }
                track.release();
                track = null;
            }
        }
    }

    /** Byte stream over the source's MP3 frames, for the MP3 bitstream reader; it ends before a frame of another mode. */
    static class FrameInputStream extends java.io.InputStream {
        private final OutputThread owner;
        private byte[] cur = null;
        private int pos = 0;
        private int end = 0;
        boolean ended = false;

        FrameInputStream(OutputThread owner) {
            this.owner = owner;
        }

        private boolean fill() {
            while (cur == null || pos >= end) {
                AudioFrame f = owner.nextFrame();
                // A null frame or a non-MP3 frame goes back through pending, marks the stream
                // ended, and makes read return -1.
                if (f == null || !OutputThread.isMp3(f.audioMode)) {
                    owner.pending = f;
                    ended = true;
                    return false;
                }
                cur = f.data;
                pos = f.offset;
                // A count of 0 means the frame runs to the end of its array.
                end = f.count > 0 ? Math.min(f.data.length, f.offset + f.count) : f.data.length;
            }
            return true;
        }

        @Override
        public int read() {
            if (!fill()) {
                return -1;
            }
            return cur[pos++] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            // A zero-length read returns 0 without pulling a frame, as InputStream requires.
            if (len == 0) {
                return 0;
            }
            if (!fill()) {
                return -1;
            }
            // Returns only what is left of the current frame and never spans two frames.
            int n = Math.min(len, end - pos);
            System.arraycopy(cur, pos, b, off, n);
            pos += n;
            return n;
        }
    }
}
