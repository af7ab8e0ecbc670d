package InternetRadio.all;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.PostsCommunityInfo;
import cn.soltetro.utils.ActivityNavigator;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;

import java.util.List;

/**
 * Community entry block of the album and play pages (layout item_community_enter): the
 * community's logo, name and counts, and the titles of its latest posts (up to two). A tap on
 * the block opens the community page, a tap on a post opens the post.
 */
public class Layout_CommunityItem_Enter_1x1 extends LinearLayout {
	private ImageView logoView;
	private TextView nameView;
	private TextView countView;
	private TextView post1View;
	private TextView post2View;
	private PostsCommunityInfo community;

	public Layout_CommunityItem_Enter_1x1(Context context) {
		super(context);
		init(context);
	}

	public Layout_CommunityItem_Enter_1x1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The whole block opens the community; post rows get their own listeners in bindPost.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.item_community_enter, this, true);
		logoView = (ImageView) findViewById(R.id.item_community_logo);
		nameView = (TextView) findViewById(R.id.item_community_title_tv);
		countView = (TextView) findViewById(R.id.item_community_online_tv);
		post1View = (TextView) findViewById(R.id.item_community_topic_tv);
		post2View = (TextView) findViewById(R.id.item_community_reference_tv);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openCommunity();
			}
		});
	}

	public void setTextColor(int color) {
		nameView.setTextColor(color);
		countView.setTextColor(color);
		post1View.setTextColor(color);
		post2View.setTextColor(color);
	}

	public void setCommunity(PostsCommunityInfo info) {
		community = info;
		// null keeps the previous texts and logo; only the stored community, which openCommunity
		// reads, is cleared.
		if (info == null) {
			return;
		}
		nameView.setText(info.name);
		// Missing counts show as 0, e.g. post_count "12" with an empty user_conut gives "12帖子
		// 0订阅".
		countView.setText((TextUtils.isEmpty(info.post_count) ? "0" : info.post_count) + "帖子  "
				+ (TextUtils.isEmpty(info.user_conut) ? "0" : info.user_conut) + "订阅");
		// Without a logo the view keeps whatever image it already had.
		if (!TextUtils.isEmpty(info.logo)) {
			CommUtils.displayImage(logoView, info.logo);
		}
	}

	public void setPosts(List<? extends GeneralBaseData> posts) {
		// Fewer than two posts hide the unused rows; a null list hides both.
		bindPost(post1View, posts != null && posts.size() > 0 ? posts.get(0) : null);
		bindPost(post2View, posts != null && posts.size() > 1 ? posts.get(1) : null);
	}

	private void bindPost(TextView view, final GeneralBaseData post) {
		if (post == null) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		view.setText(post.name);
		// Replaces any listener set for an earlier post, so a reused view opens the current one.
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				post.onClick(v);
			}
		});
	}

	private void openCommunity() {
		// Nothing to open before setCommunity or when the community has no id.
		if (community == null || TextUtils.isEmpty(community.id)) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		// The community id goes to the community page as its mid parameter.
		CommUtils.appendParam(sb, "mid", community.id);
		ActivityNavigator.openWebPage(getContext(), GetConf.getInstance().getAlbumCommunityUrl(), "社区", sb.toString());
	}
}
