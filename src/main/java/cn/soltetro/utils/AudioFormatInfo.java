package cn.soltetro.utils;

/**
 * WAVEFORMATEX 音频格式描述（取自ASF流属性对象）
 */
public class AudioFormatInfo {
    public int wFormatTag = 0;
    public int nChannels = 0;
    public int nSamplesPerSec = 0;
    public int nAvgBytesPerSec = 0;
    public int nBlockAlign = 0;
    public int wBitsPerSample = 0;
    /**
     * By the WAVEFORMATEX layout, cbSize is the byte length of the extra format data after the
     * fixed fields.
     */
    public int cbSize = 0;
    public byte[] encodeOptPara = null; // 编码器附加数据
    public byte[] encoderOptionData = null; // 同上（MMS写入）
}
