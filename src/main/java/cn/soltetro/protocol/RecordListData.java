package cn.soltetro.protocol;

import InternetRadio.all.bean.RecordItemBean;

/**
 * 描述：录音文件播放列表（type 4）
 */
public class RecordListData extends BaseListData {
    private static final long serialVersionUID = 1L;
    /** 录音所属节目（目录）名 */
    public String programName = "";

    public RecordListData() {
        type = 4;
    }

    public RecordItemBean getCurRecordItemBean() {
        GeneralBaseData data = getCurPlayData();
        // Null whenever the current play data is not a RecordItemBean, including when it is null.
        if (data instanceof RecordItemBean) {
            return (RecordItemBean) data;
        }
        return null;
    }
}
