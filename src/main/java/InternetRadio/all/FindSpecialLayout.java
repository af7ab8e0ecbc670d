/*
 * A pull-down list on the find-special list layout, with both extra arguments null.
 */
package InternetRadio.all;

import android.content.Context;

public class FindSpecialLayout extends PullDownListLayout {

    public FindSpecialLayout(Context context) {
        super(context, R.layout.pull_down_find_special_listview, null, null);
    }

}
