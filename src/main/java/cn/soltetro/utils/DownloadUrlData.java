package cn.soltetro.utils;

import java.io.Serializable;

/**
 * 点播临时缓存文件对应的地址和文件总长度（downloadTmp/tmpurl.dat）
 */
public class DownloadUrlData implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url = "";
    /**
     * -1 means the total length is not yet known.
     */
    public int totalSize = -1;
}
