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
    public long timestamp = 0;
    public boolean finished = false;
    public int state = -1; // 状态

    /**
     * Length of the whole backing array, not count. Returns 0 when data is null.
     */
    public int getLength() {
        return data != null ? data.length :0;
    }
}
