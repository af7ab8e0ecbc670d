/*
 * Carries one chunk of audio between stages with its format header, timestamp, status flags and
 * error code; a negative errorCode marks an error frame.
 */
package InternetRadio.all.bean;

import cn.soltetro.utils.AudioFormatInfo;

/**
 * 音频数据类
 */
public class AudioFrame {
    public byte[] data = null; // 数据
    public int offset = 0;
    public int count = 0;
    public AudioFormatInfo tag = null; // 音频头信息
    public long timeStamp = 0;
    public boolean finished = false;
    public int state = -1; // 状态
    public int errorCode = 0; // 错误码，小于0表示出错帧
    public boolean last = false; // 最后一块数据
    public int audioMode = 0; // 产生该帧时引擎的音频模式
    public int totalSize = -1; // 点播文件总长度

    /**
     * Reports the whole array length, not count.
     */
    public int getLength() {
        return data != null ? data.length :0;
    }
}
