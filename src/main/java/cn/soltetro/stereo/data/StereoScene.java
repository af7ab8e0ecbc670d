/*
 * Holds one scene: its name and image, an alarm time with a weekday array, the column it plays,
 * and the host MAC and bind key that pick its table row. syncAlarmData and syncQueryBind fill
 * fields from an AlarmItem or a BoxCommand, and update copies another scene in. SceneValues and
 * StereoDao map the fields to and from the stereoscene table.
 */
package cn.soltetro.stereo.data;

import cn.soltetro.utils.JsonUtils;
import cn.fensaRo.utils.AlarmItem;
import cn.fensaRo.utils.BoxCommand;

public class StereoScene extends Stereo {

	public StereoScene() {
		// Passes 1 to the Stereo constructor; StereoConnect passes 2.
		super(1);
	}

	private static final long serialVersionUID = 1L;

	/**
	 * 本地id
	 */
	public String id ;

	/**
	 * 场景名称
	 */
	public String name;
	
	/**
	 * 场景图片
	 */
	public String sceneimage;
	
	/**
	 * 操作时间
	 */
	public String time;
	
	/**
	 * 操作日期 0-1 是否
	 */
	public int[] date;
	
	/**
	 * 栏目名称
	 */
	public String columnname;
	
	/**
	 * 栏目播放url
	 */
	public String columnurl;
	
	/**
	 * 栏目logo
	 */
	public String columnlogo;
	
	/**
	 * 栏目类型
	 */
	public int isradio;
	
	/**
	 * 主机 
	 */
	public String stereomac;
	
	/**
	 * Filled by syncQueryBind and stored in the columnid column.
	 */
	public String columnId;
	
	public int column_playMode = 0;

	public int isplay;

	public boolean islast = false;
	
	public String getBindkey() {
		return bindkey;
	}

	public void setBindkey(String bindkey) {
		this.bindkey = bindkey;
	}

	/**
	 * StereoDao.getScenes compares this with the start of today to clear the date of a passed
	 * alarm that has no weekday bits.
	 */
	public long alarmTimeStamp;
	
	/**
	 * Together with stereomac, this is the key StereoDao matches to update or insert a row.
	 */
	public String bindkey;
	
	public String jsonName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	
	public String getJsonName() {
		return jsonName;
	}

	public void setJsonName(String jsonName) {
		this.jsonName = jsonName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSceneimage() {
		return sceneimage;
	}

	public void setSceneimage(String sceneimage) {
		this.sceneimage = sceneimage;
	}

	public int[] getDate() {
		return date;
	}

	public void setDate(int[] date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getColumnname() {
		return columnname;
	}

	public void setColumnname(String columnname) {
		this.columnname = columnname;
	}

	public String getColumnurl() {
		return columnurl;
	}

	public void setColumnurl(String columnurl) {
		this.columnurl = columnurl;
	}

	public String getColumnlogo() {
		return columnlogo;
	}

	public void setColumnlogo(String columnlogo) {
		this.columnlogo = columnlogo;
	}

	

	public String getStereomac() {
		return stereomac;
	}

	public void setStereomac(String stereomac) {
		this.stereomac = stereomac;
	}

	public int getIsradio() {
		return isradio;
	}

	public void setIsradio(int isradio) {
		this.isradio = isradio;
	}

	/**
	 * Copies the stored fields and the inherited title, and leaves jsonName, isplay and islast
	 * alone. The date array is shared rather than copied, so a later edit to it changes both
	 * scenes.
	 */
	public void update(StereoScene scene) {
		this.setName(scene.getName());
		this.setTittle(scene.getTittle());
		this.setColumnlogo(scene.getColumnlogo());
		this.setColumnname(scene.getColumnname());
		this.setColumnurl(scene.getColumnurl());
		this.setDate(scene.getDate());
		this.setId(scene.getId());
		this.setIsradio(scene.getIsradio());		
		this.setSceneimage(scene.getSceneimage());
		this.setStereomac(scene.getStereomac());
		this.setTime(scene.getTime());
		
		this.columnId = scene.columnId;
		this.column_playMode = scene.column_playMode;
		this.alarmTimeStamp = scene.alarmTimeStamp;
		this.setBindkey(scene.getBindkey());
	}

	public void syncAlarmData(AlarmItem alarmItem) {
		setBindkey(alarmItem.bindKey);
		setDate(alarmItem.date);
		setTime(alarmItem.time);
	}
	
	/**
	 * jsonName takes the data's text form first. The column name key then depends on type: types 0
	 * and 1 read "cnm", type 2 reads "an", and any other type stores an empty name.
	 */
	public void syncQueryBind(BoxCommand command) {
		this.setJsonName(command.data.toString());
		// If a lookup throws, setColumnname is skipped and the previous name stays.
		try {
			String columnname = "";
			if (command.type == 0) {
				columnname = JsonUtils.getString(command.data, "cnm");
			} else if (command.type == 1) {
				columnname = JsonUtils.getString(command.data, "cnm");
			} else if (command.type == 2) {
				columnname = JsonUtils.getString(command.data, "an");
			}
			setColumnname(columnname);
		} catch (Exception e) {
		}
		setColumnurl(command.url);
		setIsradio(command.type);
		// Type 2 takes its column id from the data's "ad" value; every other type uses command.id.
		if (command.type == 2) {
			columnId = JsonUtils.getString(command.data, "ad");
		} else {
			columnId = command.id;
		}
		setBindkey(command.bindKey);
	}
}
