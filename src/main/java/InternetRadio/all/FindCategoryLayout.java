/*
 * A pull-down list that inflates the find-category list layout, with both extra arguments null.
 */
package InternetRadio.all;

import android.content.Context;

public class FindCategoryLayout extends PullDownListLayout {
    
    public FindCategoryLayout(Context context) {
        super(context, R.layout.pull_down_find_category_listview, null, null);
    }
}
