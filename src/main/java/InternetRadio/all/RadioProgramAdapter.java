package InternetRadio.all;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioDetailsPageData;

import java.util.ArrayList;

/**
 * 电台节目单适配器：开始-结束时间和节目名，当前节目高亮
 */
public class RadioProgramAdapter extends BaseAdapter {
    private final Context context;
    private final RadioDetailsPageData details;

    public RadioProgramAdapter(Context context, RadioDetailsPageData details) {
        this.context = context;
        this.details = details;
    }

    private ArrayList<ProgramData> programs() {
        // A null details or program list reads as empty, so getCount is 0 and nothing throws.
        return details != null && details.program != null ? details.program : new ArrayList<ProgramData>();
    }

    public RadioDetailsPageData getItems() {
        return details;
    }

    @Override
    public int getCount() {
        return programs().size();
    }

    @Override
    public Object getItem(int position) {
        return programs().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are plain TextViews from PlayListAdapter.newRow; any other recycled view is
        // replaced.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : PlayListAdapter.newRow(context);
        ProgramData p = programs().get(position);
        // Start 08:00, end 09:00 and name News give "08:00-09:00  News", with two spaces before
        // the name.
        tv.setText(p.start_time + "-" + p.end_time + "  " + p.name);
        // getView runs only when getCount is above zero, so details is not null here.
        boolean current = details.getCurProgramIndex() == position;
        tv.setTextColor(current ? Color.rgb(0xE0, 0x3C, 0x3C) : Color.DKGRAY);
        return tv;
    }
}
