/*
 * A pull-down list on the find-ranking list layout, with both extra arguments null.
 */
package InternetRadio.all;

import android.content.Context;

public class FindRankingLayout extends PullDownListLayout {

    public FindRankingLayout(Context context) {
        super(context, R.layout.pull_down_find_ranking_listview, null, null);
    }
}
