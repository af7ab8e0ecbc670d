/*
 * A pull-down list on the find-live list layout, with both extra arguments null.
 */
package InternetRadio.all;

import android.content.Context;

public class FindLiveLayout extends PullDownListLayout {

    public FindLiveLayout(Context context) {
        super(context, R.layout.pull_down_find_live_listview, null, null);
    }
}
