package cn.soltetro.utils;

import java.io.Serializable;

/**
 * 播放历史中的一项：显示名、副标题、上次播放位置和保存该次播放列表的文件
 */
public class HistoryPlayData implements Serializable {
    /**
     * History entries are serialized to disk; keep this value unchanged so entries written earlier
     * still deserialize.
     */
    private static final long serialVersionUID = 1L;
    public String id = "";
    public String name = "";
    public String subText = "";
    public int time = -1;            // 上次播放到的秒数，-1表示没有（直播）
    public boolean isHaveDetail = false;
    public boolean isDownLoad = false;
    public String type = "";         // radio / aod / album / record
    public String filePath = "";     // 播放列表序列化文件

    /** Two entries are the same when type, id and name agree. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HistoryPlayData)) {
            return false;
        }
        HistoryPlayData other = (HistoryPlayData) o;
        return eq(type, other.type) && eq(id, other.id) && eq(name, other.name);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal entries hash alike. Entries that differ
        // only in time, type flags or filePath count as the same entry.
        int h = type != null ? type.hashCode() : 0;
        h = 31 * h + (id != null ? id.hashCode() : 0);
        return 31 * h + (name != null ? name.hashCode() : 0);
    }
}
