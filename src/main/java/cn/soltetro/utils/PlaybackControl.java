package cn.soltetro.utils;

import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.bean.M3u8Segment;

import java.util.Vector;

/**
 * 实时流线程的接口部分（HTTP/MMS会话使用）：PLS/HLS状态、分段列表、帧队列和格式通知。
 */
public abstract class PlaybackControl extends PlayThread {
    public Vector<M3u8Segment> m3u8List = null; // PLS/M3U/M3U8 地址列表
    public int plsFlag = 0;      // 1: 正在播放pls/m3u列表中的地址
    public int hls_Flag = 0;     // 1: HLS直播（列表会更新）
    public int initFlag = 0;     // 1: 已识别出数据格式
    public int segmentIndex = 0; // 下一个要取的HLS分段
    public int formatState = 0;  // 1: 已上报音频格式（MMS）
    /**
     * An inner instance, so each put reaches this thread's addData.
     */
    public final FrameQueue frameQueue = new FrameQueue();

    public PlaybackControl(PlaybackEngine engine, PlayEngineData state) {
        super(engine, state);
    }

    /**
     * addFrame, setAudioMode, setFormatTag and FrameQueue.put all forward unchanged, so frames and
     * formats from every reader end up in the same buffer.
     */
    public void addFrame(AudioFrame frame) {
        addData(frame);
    }

    public void setAudioMode(int mode) {
        setDataType(mode);
    }

    public void setFormatTag(int formatTag) {
        setDataType(formatTag);
    }

    /**
     * Queue view used by the shoutcast reader; a put goes into the thread's frame buffer.
     */
    public class FrameQueue {
        public void put(AudioFrame frame) {
            addData(frame);
        }
    }
}
