package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：电台数据（type 2）
 */
public class RadioData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    /** 电台是否可用 */
    public boolean enable = true;
    /** 是否获取互动（游戏）信息 */
    public boolean is_getgame_info;
    public String chat_room_id = "";
    /** "1"/"true" 表示开放聊天室 */
    public String chat_room_enable = "";
    public ArrayList<ProgramData> programList = new ArrayList<ProgramData>();

    public RadioData() {
        type = 2;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            String en = JsonUtils.getString(jo, "enable");
            // Only "false" or "0" disable; a missing or empty field leaves the station enabled.
            enable = !("false".equals(en) || "0".equals(en));
            String game = JsonUtils.getString(jo, "is_getgame_info");
            // Opposite default to enable: only "true" or "1" turn this on, and missing means off.
            is_getgame_info = "true".equals(game) || "1".equals(game);
            chat_room_id = JsonUtils.getString(jo, "chat_room_id");
            chat_room_enable = JsonUtils.getString(jo, "chat_room_enable");
            programList = new ArrayList<ProgramData>();
            JSONArray ja = jo.optJSONArray("program");
            if (ja != null) {
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject item = ja.optJSONObject(i);
                    if (item != null) {
                        ProgramData p = new ProgramData();
                        p.parse(item);
                        // Each program points back to this station, so the two refer to each
                        // other.
                        p.radio = this;
                        programList.add(p);
                    }
                }
            }
        }
    }

    @Override
    public String getKey() {
        return "radio_" + id;
    }

    /** Stations are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        // equals and hashCode use only id, so stations with the same id match in sets and lists
        // even when other fields differ. Two null ids also match.
        return o instanceof RadioData && Objects.equals(id, ((RadioData) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
