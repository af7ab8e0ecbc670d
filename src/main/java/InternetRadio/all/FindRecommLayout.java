/*
 * A pull-down list on the find-recommend layout; the second constructor passes previously saved
 * recommendation data to the base class, and the first passes null.
 */
package InternetRadio.all;

import android.content.Context;

import cn.soltetro.protocol.UpRecommendTripleData;

public class FindRecommLayout extends PullDownListLayout {
	
	public FindRecommLayout(Context context) {
		super(context, R.layout.pull_down_find_recommend_listview, null, null);
	}
	
	public FindRecommLayout(Context context, UpRecommendTripleData savedData) {
		super(context, R.layout.pull_down_find_recommend_listview, savedData, null);
	}
}
