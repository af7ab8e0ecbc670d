/*
 * Keeps a newest-first history of at most 30 played items. An index list of HistoryPlayData is
 * serialized to historyPlay.dat, and each entry has its own file holding the serialized play list
 * so it can be reopened. The constructor loads the index and drops entries whose list file no
 * longer loads. addPlayRecord builds an entry from the current item, removes any match, prepends
 * it, trims the oldest and writes both the index and the entry's file. removeChecked and clear
 * rewrite the index; removeItem and removeRecordItems only change the in-memory list and delete
 * data files.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.RecordItemBean;
import InternetRadio.all.lib.SolteTroApplication;

import android.text.TextUtils;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RecordListData;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 历史播放管理器
 */
public class HistoryPlayManager {
	
	private final int maxSize = 30;//最多存储的播放记录
	
	public String historyFilePath = null;//历史列表保存文件路径
	
	public String historyFolder = SolteTroApplication.gFileFolderHistoryPlay + File.separator; //历史记录保存文件夹
	 	
	public ArrayList<HistoryPlayData> historyList = new ArrayList<HistoryPlayData>();
	
	public HistoryPlayManager(){
		if(SolteTroApplication.gFileFolderHistoryPlay == null || SolteTroApplication.gFileFolderHistoryPlay.equals("")){
			CommUtils.initFolders();
		}
		
        // Recomputed after initFolders, because the field initializer ran before the folder was
        // set and could hold a "null" prefix.
        historyFolder = SolteTroApplication.gFileFolderHistoryPlay + File.separator;
        historyFilePath = SolteTroApplication.gFileFolderHistoryPlay + File.separator + "historyPlay.dat";		
		
		// Returns null when the file is missing or unreadable, leaving the empty default list. The
		// cast checks only that the object is an ArrayList.
		Object obj = ObjectFileUtils.readObjectFromFile(historyFilePath);
		if(obj != null){
			historyList = (ArrayList<HistoryPlayData>) obj;
		}
		
		// 移除数据文件已无法读取的记录
		boolean isDirty = false;
		// The index advances only when an entry is kept, because remove(i) shifts the next entry
		// into slot i. For example, with [A, B] and A unreadable, B is tested at index 0.
		for(int i = 0; i < historyList.size(); )
		{
			HistoryPlayData historyPlayData = historyList.get(i);
			if(loadListFromPath(historyPlayData.type, historyPlayData.filePath) == null){
				historyList.remove(i);		
				deleteFile(historyPlayData.filePath);
				isDirty = true;
			}else{
				i++;
			}
		}
		// The index file is rewritten only when something was pruned.
		if(isDirty){
			ObjectFileUtils.writeObjectToFile(historyList, historyFilePath);
		}
	}

	/**
	 * Drops every "record" entry and its data file without rewriting the index.
	 */
	private void removeRecordItems()
	{
		Iterator<HistoryPlayData> it = historyList.iterator();
		while(it.hasNext())
		{
			HistoryPlayData item = it.next();
			if(item.type.equals("record")){
				deleteFile(item.filePath);
				it.remove();
			}
		}
	}

	public void addPlayRecord(BaseListData curListData)
	{
		if(curListData == null || curListData instanceof RadioDetailsPageData
				){//不保存的类型
			return;
		}
		
		GeneralBaseData curData = curListData.getCurPlayData();
		HistoryPlayData historyPlayData = new HistoryPlayData();
		// Radio entries get time -1. Non-standard ids get no subtitle and no detail page.
		if(curData instanceof RadioData)
		{
			if(!CommUtils.isStandardRadioId(curData.id)){
				historyPlayData.id = curData.id;
				historyPlayData.name = curData.name;
				historyPlayData.subText = "";
				historyPlayData.time = -1;
				historyPlayData.isHaveDetail = false;
				historyPlayData.type = "radio";
			}else{
				historyPlayData.id = curData.id;
				historyPlayData.name = curData.name;
				historyPlayData.subText = "电台";
				historyPlayData.time = -1;
				historyPlayData.isHaveDetail = true;
				historyPlayData.type = "radio";
			}
		}
		else if(curData instanceof AodData)
		{
			// A url starting with "http" is treated as online on-demand; anything else is treated
			// as a local file.
			if(curData.url.indexOf("http") == 0)
			{//点播			
				PlayTimeHelper playTimeHelper = new PlayTimeHelper();
				historyPlayData.id = curData.id;
				historyPlayData.name = curData.name;
				historyPlayData.subText = "点播";
				historyPlayData.time = playTimeHelper.getPlayTime(curData);
				historyPlayData.isHaveDetail = true;
				historyPlayData.type = "aod";
			}else{//本地文件，没有相关信息
				// The parent folder names a local-file entry, so "/a/b/c.mp3" gives "b". A
				// shallower path returns "", and the item name is used instead.
				String dirName = getParentFolderName(curData.url);
				if(!dirName.equals("")){
					historyPlayData.name = dirName;
				}else{
					historyPlayData.name = curData.name;
				}
				PlayTimeHelper playTimeHelper = new PlayTimeHelper();
				historyPlayData.id = curData.id;
				historyPlayData.subText = curData.name;
				historyPlayData.time = playTimeHelper.getPlayTime(curData);
				historyPlayData.isHaveDetail = false;
				historyPlayData.type = "aod";
				historyPlayData.isDownLoad = true;
			}
		}
		else if(curData instanceof ChaptersData)
		{//专辑章节					
			PlayTimeHelper playTimeHelper = new PlayTimeHelper();
			// Stores the album id rather than the chapter id, so every chapter of an album shares
			// one id and removeItem keeps a single entry per album.
			historyPlayData.id = ((AlbumData)((ChaptersData)curData).album).id;
			historyPlayData.name = ((ChaptersData)curData).name;
			historyPlayData.subText = ((AlbumData)((ChaptersData)curData).album).name;
			historyPlayData.time = playTimeHelper.getPlayTime(curData);
			historyPlayData.isHaveDetail = true;
			historyPlayData.type = "album";
		}
		else if(curListData instanceof RecordListData)
		{//回播
			RecordListData recordListData = (RecordListData)curListData;				
			RecordItemBean recordItemBean = recordListData.getCurRecordItemBean();
			// An empty playbackPath means a local recording. fileName needs at least one "_"; for
			// example, "x_y" gives the name "录音 y" and the subtitle "x".
			if(recordItemBean.playbackPath.equals("")){//录音
				PlayTimeHelper playTimeHelper = new PlayTimeHelper();
				historyPlayData.id = "";
				String[] names = recordItemBean.fileName.split("_");
				historyPlayData.name = "录音 " + names[1];
				historyPlayData.subText = names[0];
				historyPlayData.time = playTimeHelper.getPlayTime(curData);
				historyPlayData.isHaveDetail = false;
				historyPlayData.type = "record";
			}else{//回播下载
				historyPlayData.isDownLoad = true;
				PlayTimeHelper playTimeHelper = new PlayTimeHelper();
				historyPlayData.id = "";
				String[] fileds = recordItemBean.playbackPath.split(File.separator);
				String[] names = recordItemBean.fileName.split("_");	
				// A playback path with more than two parts uses its parent folder as the name and
				// the file name as the subtitle. Otherwise the name comes from the second
				// "_"-separated part.
				if(fileds.length > 2){//专辑回播
					int index = fileds.length - 2;
					historyPlayData.subText = recordItemBean.fileName;
					historyPlayData.name = fileds[index];
				
				}else{//直播回播
					historyPlayData.name = "回播下载 "+ names[1];
					historyPlayData.subText = names[0];					
				}
				
				historyPlayData.time = playTimeHelper.getPlayTime(curData);
				historyPlayData.isHaveDetail = false;
				historyPlayData.type = "record";
			}
		}
		// Type, name and id form the data file name, so "aod", "X", "7" give aod_X_7_.dat and
		// replaying the same item reuses one path.
		historyPlayData.filePath = historyFolder + historyPlayData.type + "_" + historyPlayData.name + "_" + historyPlayData.id + "_" + ".dat";
		// Removal runs before the write below. A matching entry's file often has this same path,
		// and deleting it after the write would lose the new data.
		removeItem(historyPlayData);
		historyList.add(0, historyPlayData);
		// Each call adds one entry, so at most one is removed here: the oldest, at the end,
		// together with its file.
		if(historyList.size() > maxSize)
		{
			deleteFile(historyList.get(historyList.size()-1).filePath);
			historyList.remove(historyList.size()-1);
		}
		if(historyList.size() > 0)
		{
			ObjectFileUtils.writeObjectToFile(historyList, historyFilePath);
			// The index is written first, then the current play list goes to this entry's own file
			// for getListData to reload.
			ObjectFileUtils.writeObjectToFile(curListData, historyPlayData.filePath);
		}
	}
	
	private void deleteFile(String filePath)
	{
		if(TextUtils.isEmpty(filePath))return;
		File file = new File(filePath);
		if(file.exists())file.delete();
	}
	
	/**
	 * Flags match historyList by position, and only positions present in both lists are visited.
	 * Checked entries lose their file, and the surviving list replaces the index on disk.
	 */
	public void removeChecked(ArrayList<Boolean> checkList) {
		ArrayList<HistoryPlayData> tmpList = new ArrayList<HistoryPlayData>();
		for(int i = 0; i < checkList.size() && i < historyList.size(); i++){
			if(!checkList.get(i)){
				tmpList.add(historyList.get(i));
			}else{
				deleteFile(historyList.get(i).filePath);
			}
		}
		historyList = tmpList;
		ObjectFileUtils.writeObjectToFile(historyList, historyFilePath);
		
	}

	public void clear() {
		historyList.clear();
		ObjectFileUtils.writeObjectToFile(historyList, historyFilePath);
		// The folder removed here holds both the index file and every entry's data file.
		StoragePaths.deleteDir(new java.io.File(historyFolder));
	}

	public void removeItem(HistoryPlayData data)
	{
		 
		for(Iterator<HistoryPlayData> it = historyList.iterator();  it.hasNext();)
		{
			HistoryPlayData item = it.next();
			// Album entries match by type and id alone, so any chapter replaces its album's entry.
			// Other types rely on HistoryPlayData.equals.
			if((data.type.equals("album") 
					&&  data.type.equals(item.type) && data.id.equals(item.id))
					|| item.equals(data)){
				deleteFile(item.filePath);
				it.remove();
			}
		}
		
	}

	public BaseListData getListData(int index) {
		// A negative index is not checked and throws.
		if(index < historyList.size())
			return loadListData(historyList.get(index).type, historyList.get(index).filePath);
		else
			return null;
	}
	
	/**
	 * Returns only the four list types. Any other object, a missing file or a failed read yields
	 * null.
	 */
	private BaseListData loadListData(String type, String filePath){
		Object obj = ObjectFileUtils.readObjectFromFile(filePath);
		if(obj != null){
			if(obj instanceof RadioListData){
				return (RadioListData)obj;
			}
			if(obj instanceof AodListData){
				return (AodListData)obj;
			}
			if(obj instanceof AlbumChaptersListData){
				return (AlbumChaptersListData)obj;
			}
			if(obj instanceof RecordListData){
				return (RecordListData)obj;
			}
		}
		return null;
	}
	
	private String getParentFolderName(String filePath){
		try{
			String[] fileds = filePath.split(File.separator);
			if(fileds.length > 2){
				return fileds[fileds.length-2];
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Applies the same type filter as loadListData but is static, so it works without a manager
	 * instance.
	 */
	public static BaseListData loadListFromPath(String type, String filePath){
		Object obj = ObjectFileUtils.readObjectFromFile(filePath);
		if(obj != null){
			if(obj instanceof RadioListData){
				return (RadioListData)obj;
			}
			if(obj instanceof AodListData){
				return (AodListData)obj;
			}
			if(obj instanceof AlbumChaptersListData){
				return (AlbumChaptersListData)obj;
			}
			if(obj instanceof RecordListData){
				return (RecordListData)obj;
			}
		}
		return null;
	}

}
