package cn.soltetro.utils;

import java.io.Serializable;

/**
 * 录音文件与电台台标的对应关系
 */
public class RecordLogoData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Key of the mapping; RecordUploader keeps at most one entry per fileName.
     */
    public String fileName = "";
    public String logoUrl = "";
}
