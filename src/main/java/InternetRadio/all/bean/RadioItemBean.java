/*
 * Holds the channel, programme and presenter fields of a station or album item as strings, and
 * converts between it and the protocol RadioData and AlbumData objects. Each conversion carries
 * over only the id, name, address and logo. getKey returns null and onClick does nothing, so these
 * items supply no key or click handling of their own.
 */
package InternetRadio.all.bean;

import android.view.View;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;

/**
 * 电台对象定义类 继承GeneralBaseData
 */
public class RadioItemBean extends GeneralBaseData {
	private static final long serialVersionUID = 1L;
	public String ChannelID = "";
	public String ChannelName = ""; // 电台名称
	public String ChannelEnName = "";
	public String ChannelContent = "";
	public String ChannelAreas = "";
	public String ChannelAddress = "";
	public String ChannelType = "";
	public String ChannelHeat = "";
	public String ChannelDesc = "";
	public String ChannelSampleRate = "";
	public String ChannelBitRate = "";
	public String ChannelAreasNew = "";
	public String ChannelSubName = "";
	public String ChannelAvailable = "";
	public String FMChannelName = "";
	public String RadioLogo = "";  //电台logo,以"true"结尾时表示游戏电台
	public String Type = ""; // 专辑 album。电台 radio。
								
	public String ProgrammeID = "";
	public String ProgrammeName = "";
	public String ProgrammeEname = "";
	public String ProgrammeStartTime = "";
	public String ProgrammeEndTime = "";
	public String CurrentDate = "";
	public String program_intro = "";

	public String dj_photo = "";
	public String dj_intro = "";
	public String dj_name = "";
	public String dj_id = "";
	public String RadioNum = "";
	public String show_type = "";
	public String pic_url = "";
	public String link_url = "";
	public String hint_text = "";
	public String author = "";
	public String intro = "";
	
	public int play_type;
	public String playTime = "";
	public String index;
	
	public String isChat = "";  //是否属于社群    
	
	@Override
	public String getKey() {
		return null;
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	/**
	 * Only id, name, url and logo are copied; all other fields keep their empty defaults. data
	 * must not be null.
	 */
	public static RadioItemBean convert2RadioItemBean(RadioData data) {
		RadioItemBean item = new RadioItemBean();
		item.ChannelID = data.id;  
		item.ChannelName = data.name;
		item.ChannelAddress = data.url;
		item.RadioLogo = data.logo;
		return item;
	}
	
	/**
	 * 将RadioItemBean转为RadioData对象
	 */
	public RadioData convert2RadioData() {
		RadioData temp ;
		// Sets is_getgame_info for logos ending in "true"; a null RadioLogo throws
		// NullPointerException here. Both branches otherwise copy the same four fields.
		if(this.RadioLogo.endsWith("true")){
			temp  = new RadioData();
			temp.id = this.ChannelID;
			temp.name = this.ChannelName;
			temp.url = this.ChannelAddress;
			temp.logo = this.RadioLogo;
			temp.is_getgame_info = true;
		}else{
			temp = new RadioData();
			temp.id = this.ChannelID;
			temp.name = this.ChannelName;
			temp.url = this.ChannelAddress;
			temp.logo = this.RadioLogo;
		}
		
		return temp;
	}

	/**
	 * 将RadioItemBean转为RadioData对象
	 */
	public static RadioData convert2RadioData(RadioItemBean data) {
		return data.convert2RadioData();
	}
	
	/**
	 * 将RadioItemBean转为AlbumData专辑对象
	 */
	public AlbumData convert2AlbumData() {
		AlbumData temp = new AlbumData();
		temp.id = this.ChannelID;
		temp.name = this.ChannelName;
		temp.url = this.ChannelAddress;
		temp.logo = this.RadioLogo;
		return temp;
	}

}
