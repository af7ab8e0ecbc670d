/*
 * Builds playlists of on-demand items from three sources. A programme JSON object's aod array
 * becomes AodData entries tagged with the programme logo and the host name. A list of local files
 * becomes a plain playlist. Local recordings become a RecordListData with durations, which are
 * read from a time range in the file name when one is present. Two lists are equal when their
 * currently playing items are equal.
 */
package cn.soltetro.protocol;

import InternetRadio.all.bean.RecordItemBean;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileData;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.AppLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AodListData extends BaseListData {

	private static final long serialVersionUID = 2L;
	public String djName = "";
	public String programName = "";
	public ArrayList<DjData> dj = new ArrayList<DjData>();
	public DjData djData = new DjData();
	
	public AodListData() {
		type = 3;
	}
	
	/**
	 * 解析某一个点播节目的数据
	 * @param jsonObject
	 */
	public void parse(JSONObject jsonObject){
		if (jsonObject != null) {
			JSONArray djArray;
			String logo = JsonUtils.getString(jsonObject, "logo");
			// name starts as the programme name and is replaced by the first host's name when a dj
			// array is present.
			String name = JsonUtils.getString(jsonObject, "name");
			try {
				djArray = JsonUtils.getJsonArray(jsonObject, "dj");
				// An empty dj array makes getJSONObject(0) throw a JSONException. The exception is
				// logged and name keeps the programme name.
				JSONObject djJson = djArray.getJSONObject(0);
				name = JsonUtils.getString(djJson, "name");
			} catch (JSONException e1) {
				AppLog.error(e1);
			}
			// The try wraps the whole loop, so a JSONException ends it and keeps the entries
			// already added.
			try {
				JSONArray dataArray = JsonUtils.getJsonArray(jsonObject,"aod");
				if (dataArray != null && dataArray.length() > 0) {
					for(int i = 0; i < dataArray.length(); i++) {
						AodData data = new AodData();
						mList.add(data);
						data.parse((JSONObject)dataArray.get(i));
						// logo and host name are set after parse, so they override any values
						// parse assigned.
						data.logo = logo;
						data.djname = name; //方便在界面显示主持人的名字
					}
				}
			} catch (JSONException e) {
				AppLog.error(e);
			}
		}
		printMe();
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if (obj instanceof AodListData) {
			AodListData data = (AodListData)obj;
			// Only the current play items are compared; the rest of each list's contents is
			// ignored.
			ret = this.getCurPlayData().equals(data.getCurPlayData());
		}
		AppLog.debug(getClass().getName() + ".equals() " + ret);
		return ret;
	}
	
	private void printMe() {
		AppLog.debug("printMe " + getClass().getName());
	}
	
	public static BaseListData createListData(GeneralBaseData data) {
		AodListData retObj = new AodListData();
		// Wraps a single item in a one-element list.
		retObj.mList.add(data);
		return retObj;
	}
	
	public static AodListData convertListData(ArrayList<FileData> list) {
		AodListData aodListData = new AodListData();
		AodData data;
		for (int i = 0; i < list.size(); i++) {
			FileData fileDataTemp = list.get(i);
			// A directory entry sets programName to the last path segment, e.g.
			// /sdcard/radio/Morning gives Morning.
			if (fileDataTemp.isPath) {
				aodListData.programName = fileDataTemp.filePath.substring((fileDataTemp.filePath.lastIndexOf(File.separator) + File.separator.length()));
			} else {
				// With no directory entry before it, programName comes from the second-to-last
				// segment of the first file's path. For example, /sdcard/radio/Morning/a.mp3
				// yields Morning.
				if (TextUtils.isEmpty(aodListData.programName)) {
					String[] temps = fileDataTemp.getPath().split(File.separator);
					aodListData.programName = temps[temps.length - 2];
				}
				data = new AodData();
				// Local files have no server id, so the id stays blank and url holds the file
				// path.
				data.id = "";
				data.url = fileDataTemp.filePath;
				data.name = fileDataTemp.fileName;
				aodListData.mList.add(data);
			}
		}
		return aodListData;
	}
	
	/**
	 * 录制本地文件，回放
	 * @param list
	 * @return
	 */
	public static RecordListData convertRecordListData(ArrayList<FileData> list) {
		RecordListData aodListData = new RecordListData();
		RecordItemBean data;
		for (int i = 0; i < list.size(); i++) {
			FileData fileDataTemp = list.get(i);
			// Directory entries are skipped; only files become recordings.
			if (!fileDataTemp.isPath) {
				if (TextUtils.isEmpty(aodListData.programName)) {
					String[] temps = fileDataTemp.getPath().split(File.separator);
					aodListData.programName = temps[temps.length - 2];
				}
				data = new RecordItemBean();
				data.id = CommUtils.getShortFileName(fileDataTemp.fileName);
				data.name = CommUtils.getShortFileName(fileDataTemp.fileName);
				data.showName = CommUtils.getShortFileName(fileDataTemp.fileName);
				data.fileName = CommUtils.getShortFileName(fileDataTemp.fileName);
				// url keeps the file name, while playbackPath holds the full path used for
				// playback and duration.
				data.url = fileDataTemp.fileName;
				data.playbackPath = fileDataTemp.filePath;
				if (CommUtils.hasExtension(data.playbackPath, ".aac")) {
					// For .aac files, the text after the last underscore is read as a time range
					// by getDurTimePlayback. Without an underscore, the duration is read from the
					// file itself.
					int indexOf = data.playbackPath.lastIndexOf("_");
					if (indexOf > 0) {
						data.durationSec = getDurTimePlayback(data.playbackPath.substring(indexOf + 1, data.playbackPath.length()));
					} else {
						data.durationSec = CommUtils.getAacDuration(data.playbackPath);
					}
				} else if (CommUtils.hasExtension(data.playbackPath, ".flv")) {
					data.durationSec = CommUtils.getFlvDuration(data.playbackPath);
				}
				aodListData.mList.add(data);
			}
		}
		return aodListData;
	}
	
	private static int getDurTimePlayback(String fileUrl) {
		// Expects text of the form "D HH&MM-HH&MM.ext", where D is the date part before the space.
		// Each & becomes :, the extension is dropped, and the end time is the text after the last
		// "-". The start is everything before that "-", and the end is D followed by the end time.
		// Empty input returns 0.
		int durationSec = 0;
		if (!TextUtils.isEmpty(fileUrl)) {
			if (fileUrl.contains("&")) {
				fileUrl = fileUrl.replaceAll("&", ":");
			}
			fileUrl = fileUrl.substring(0, fileUrl.lastIndexOf("."));
			String endTime = fileUrl.substring(fileUrl.lastIndexOf("-") + 1, fileUrl.length());
			String addStr = "";
			// A five-character time such as 09:30 has no seconds, so :00 is appended to both start
			// and end to keep their formats equal.
			if (endTime.length() <= 5) {
				addStr += ":00";
			}
			String startTime = fileUrl.substring(0, fileUrl.lastIndexOf("-")) + addStr;
			
			long te = CommUtils.parseDateTime(fileUrl.substring(0, fileUrl.indexOf(" ")) + " " + endTime + addStr);
			long ts = CommUtils.parseDateTime(startTime);
			// The millisecond difference is cast to int and then divided. For example, 08:00 to
			// 09:30 gives 5400000 ms, which becomes 5400 seconds.
			durationSec = (int)(te - ts) / 1000;
		}
		return durationSec;
	}
}
