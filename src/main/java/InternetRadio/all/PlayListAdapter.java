package InternetRadio.all;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.PlayManager;

/**
 * 播放列表（专辑章节、点播、录音）的列表适配器，正在播放的一项高亮
 */
public class PlayListAdapter extends BaseAdapter {
    private final Context context;
    private final BaseListData items;

    public PlayListAdapter(Context context, BaseListData items) {
        this.context = context;
        this.items = items;
    }

    public BaseListData getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // No list or no items gives zero rows instead of failing.
        return items != null && items.mList != null ? items.mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** True when position is the item the player is on. */
    public boolean isPlaying(int position) {
        PlayManager pm = PlayManager.getInstance();
        // Compared by identity, so a different list object with the same items never highlights; a
        // stopped player highlights nothing.
        return items != null && pm.getPlayList() == items && items.playIndex == position && !pm.isStopped();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView, as newRow builds.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : newRow(context);
        GeneralBaseData data = items.mList.get(position);
        // Numbered from 1, e.g. position 0 shows "1. name"; a null item shows only the number.
        tv.setText((position + 1) + ". " + (data != null ? data.name : ""));
        tv.setTextColor(isPlaying(position) ? Color.rgb(0xE0, 0x3C, 0x3C) : Color.DKGRAY);
        return tv;
    }

    static TextView newRow(Context context) {
        TextView tv = new TextView(context);
        // 12 dp of padding converted to pixels for this screen.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setSingleLine(true);
        return tv;
    }
}
