package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：节目数据（type 3），回放时播放 playback_url
 */
public class ProgramData extends GeneralBaseData {
    private static final long serialVersionUID = 1L;
    public String start_time = "";
    public String end_time = "";
    public String playback_url = "";
    /** 回放日期："0" 表示当天（直播） */
    public String backDate = "0";
    /** 所属电台 */
    public RadioData radio;

    public ProgramData() {
        type = 3;
    }

    @Override
    public void parse(JSONObject jo) {
        if (jo != null) {
            super.parse(jo);
            start_time = JsonUtils.getString(jo, "start_time");
            end_time = JsonUtils.getString(jo, "end_time");
            playback_url = JsonUtils.getString(jo, "playback_url");
            // An empty back_date keeps the default "0", so a missing field means today's live
            // program.
            String date = JsonUtils.getString(jo, "back_date");
            if (date.length() > 0) {
                backDate = date;
            }
            // radio is only replaced when the reply has a radio object; otherwise it keeps its
            // earlier value.
            JSONObject r = jo.optJSONObject("radio");
            if (r != null) {
                radio = new RadioData();
                radio.parse(r);
            }
        }
    }

    @Override
    public String getKey() {
        // Start time and date are in the key, so the same id at another time or date is a separate
        // entry.
        return "program_" + id + "_" + start_time + "_" + backDate;
    }
}
