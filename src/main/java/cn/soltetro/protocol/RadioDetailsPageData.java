package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：电台节目单：电台与当天的节目（节目回放列表，type 5）
 * JSON: {"radio":{..},"program":[{start_time,end_time,playback_url,..}]}
 */
public class RadioDetailsPageData extends BaseListData {
    private static final long serialVersionUID = 1L;
    public RadioData radio = new RadioData();
    public ArrayList<ProgramData> program = new ArrayList<ProgramData>();

    public RadioDetailsPageData() {
        type = 5;
    }

    public void parse(JSONObject jo) {
        if (jo == null) {
            return;
        }
        JSONObject r = JsonUtils.getJsonObject(jo, "radio");
        if (r != null) {
            radio = new RadioData();
            radio.parse(r);
            // Set after parse, so any type read from the reply is overwritten with 2.
            radio.type = 2;
        }
        // Both lists are rebuilt and hold the same ProgramData objects in the same order, so
        // playIndex indexes either one.
        program = new ArrayList<ProgramData>();
        mList = new ArrayList<GeneralBaseData>();
        JSONArray ja = jo.optJSONArray("program");
        if (ja != null) {
            for (int i = 0; i < ja.length(); i++) {
                JSONObject item = ja.optJSONObject(i);
                if (item != null) {
                    ProgramData p = new ProgramData();
                    p.parse(item);
                    p.type = 3;
                    // Programs link to the page's radio, which is the default empty RadioData when
                    // the reply has no radio.
                    p.radio = radio;
                    program.add(p);
                    mList.add(p);
                }
            }
        }
        // The station shares this list, so a change to one shows in the other.
        radio.programList = program;
        playIndex = getCurProgramIndex();
        // When nothing airs now, the first program is chosen; with no programs at all playIndex is
        // still 0.
        if (playIndex < 0) {
            playIndex = 0;
        }
    }

    /** 当前时间所在节目的位置，没有时为 -1 */
    public int getCurProgramIndex() {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (int i = 0; i < program.size(); i++) {
            ProgramData p = program.get(i);
            int start = toMinutes(p.start_time);
            int end = toMinutes(p.end_time);
            // Programs with unreadable times are skipped.
            if (start < 0 || end < 0) {
                continue;
            }
            // A program ending at or before its start crosses midnight: 23:00 to 01:00 becomes
            // 1380 to 1500. The clock is not shifted, so 00:30 (30) does not match it.
            if (end <= start) {
                end += 24 * 60;
            }
            if (minutes >= start && minutes < end) {
                return i;
            }
        }
        return -1;
    }

    /** "HH:mm" 或 "HH:mm:ss" 转为分钟数 */
    static int toMinutes(String time) {
        if (time == null) {
            return -1;
        }
        // Seconds are ignored: "08:30:15" and "8:30" both give 510. Hours and minutes are not
        // range-checked.
        String[] parts = time.trim().split(":");
        if (parts.length < 2) {
            return -1;
        }
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
