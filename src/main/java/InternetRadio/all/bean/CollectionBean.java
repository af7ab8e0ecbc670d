/*
 * Defines a favourite entry that adds collection metadata to the radio item fields and converts
 * between it and the protocol objects. Radio and album favourites are told apart by rtp, "radio"
 * or "album"; the album converter also sets Type to "album". Converting back to RadioData uses rid
 * as the id and sets the game flag from the logo suffix.
 */
package InternetRadio.all.bean;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.RadioData;

/**
 * 收藏对象定义类
 */
public class CollectionBean extends RadioItemBean {
	private static final long serialVersionUID = 1L;
	public String _id = "";
	public String id = "";
	public String rid = "";
	public String rne = "";
	public String rul = "";
	public String rtp = "";
	public String act = "";
	public String name = ""; // 收藏电台名称
	public String ename = "";
	public String curact = ""; //收藏时间
	public String sn = "";
	public String lstact = ""; //活动最新一期时间
	public String newest_chap_name = ""; //有声书最新一集名字
	public String newest_chap_time = ""; //有声书最新一集时间
	public String newest_chap_id = ""; //有声书最新一集id
	
	/**
	 * 将CollectionBean转为RadioData对象
	 */
	public RadioData convertCollection2RadioData() {
		RadioData temp = null;
		// A logo ending in "true" gives a RadioData with is_getgame_info set; any other logo
		// leaves that flag at its default. RadioLogo must not be null here.
		if (RadioLogo.endsWith("true")) {
			temp = new RadioData();
			temp.id = rid;
			temp.name = ChannelName;
			temp.url = ChannelAddress;
			temp.logo = RadioLogo;
			temp.is_getgame_info = true;
		} else {
			temp = new RadioData();
			temp.id = rid;
			temp.name = ChannelName;
			temp.url = ChannelAddress;
			temp.logo = RadioLogo;
		}

		return temp;
	}
	
	public static CollectionBean convertRadio2CollectionBean(RadioData data) {
		CollectionBean bean = new CollectionBean();
		bean.rtp = "radio";
		bean.ChannelID = data.id;
		bean.rid= bean.ChannelID;
		bean.ChannelName = data.name;
		bean.name = bean.ChannelName;
		bean.url = data.url;
		bean.ChannelAddress = bean.url;
		bean.RadioLogo = data.logo;
		return bean;
	}
	
	/**
	 * 将AlbumChaptersListData专辑对象转为CollectionBean收藏对象
	 */
	public static CollectionBean convertAlbum2CollectionBean(AlbumChaptersListData data) {
		CollectionBean bean = new CollectionBean();
		// data.album must be an AlbumData or these casts throw ClassCastException; url takes
		// details_url while ChannelAddress takes the album's url.
		bean.ChannelID = ((AlbumData) data.album).id;
		bean.rtp = "album";
		bean.rid = bean.ChannelID;
		bean.name = ((AlbumData) data.album).name;
		bean.ChannelName = bean.name;
		bean.ChannelAddress = ((AlbumData) data.album).url;
		bean.url = data.album.details_url;
		bean.RadioLogo = ((AlbumData) data.album).logo;
		bean.Type = "album";
		bean.author = data.album.author;
		bean.intro = ((AlbumData) data.album).intro;
		return bean;
	}

}
