package cn.soltetro.thirdparty;

import android.text.TextUtils;

import cn.soltetro.protocol.GeneralBaseData;

import java.io.Serializable;

/**
 * What one share sends: a title, a sub title (the intro), the page link (share_url), the media
 * link (play_url), a picture (imageUrl) and the long text used by text-only targets (Weibo).
 * init(data) fills it from a radio, program, album or chapter.
 */
public class SharedData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title = "";
	public String subTitle = "";
	public String share_url = "";
	public String play_url = "";
	public String imageUrl = "";
	public String longStr = "";

	/**
	 * Fills the fields from a GeneralBaseData; other objects (or null) leave them as they are.
	 * The link is the item's share_play_url, else its url. Returns this, for chaining.
	 */
	public SharedData init(Object obj) {
		if (obj instanceof GeneralBaseData) {
			GeneralBaseData data = (GeneralBaseData) obj;
			// A null name becomes "", so longStr never contains "null".
			title = data.name == null ? "" : data.name;
			// The sub title is intro, else introduction, else a fixed text.
			if (!TextUtils.isEmpty(data.intro)) {
				subTitle = data.intro;
			} else if (!TextUtils.isEmpty(data.introduction)) {
				subTitle = data.introduction;
			} else {
				subTitle = "爱上Radio";
			}
			// share_url falls back to url, and play_url is always url. Example: an empty
			// share_play_url with url "u" sets both to "u".
			share_url = !TextUtils.isEmpty(data.share_play_url) ? data.share_play_url
					: (data.url == null ? "" : data.url);
			play_url = data.url == null ? "" : data.url;
			imageUrl = data.logo == null ? "" : data.logo;
			// Built last so it uses the final title and share_url.
			longStr = "我正在收听《" + title + "》 " + share_url;
		}
		return this;
	}
}
