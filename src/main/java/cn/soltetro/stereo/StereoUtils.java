/*
 * Static helpers used around box syncing and alarms: Android screen and process queries, day-time
 * and weekday arithmetic for alarm settings, deep copies by Java serialization, and builders for
 * the BoxCommand play sources and JSON payloads sent to the box. They also turn the JSON that the
 * box reports in a BoxState into phone list data, where the "ctp" and "cli" keys decide between
 * live, playback and album. StereoSyncHandler calls getPlayType and the to...Data converters,
 * which return null on bad input so that callers can skip the update.
 */
package cn.soltetro.stereo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.stereo.data.StereoConnect;
import cn.fensaRo.utils.AlarmItem;
import cn.fensaRo.utils.AlbumPlayName;
import cn.fensaRo.utils.BackPlayName;
import cn.fensaRo.utils.BoxCommand;
import cn.fensaRo.utils.BoxState;
import cn.fensaRo.utils.LivePlayName;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StereoUtils {
	/**
	 * Maps a bit position from weekdaysToBits to a Calendar day: bit 0 is Sunday and bit 6 is
	 * Monday, which matches the Monday-first input array, whose index 0 lands in the highest bit.
	 */
	public static int[] weekdayOrder = new int[]{Calendar.SUNDAY, Calendar.SATURDAY, Calendar.FRIDAY, Calendar.THURSDAY,
			Calendar.WEDNESDAY, Calendar.TUESDAY, Calendar.MONDAY};

	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task and compares the package of its top activity with
		// this app's package.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
		String cmpNameTemp = runningTaskInfos.get(0).topActivity.getPackageName();

		if (context.getPackageName().equals(cmpNameTemp)) {
			return true;
		}
		return false;
	}

	public boolean isAppRunning(Context context) {
		String packageName = context.getPackageName();
		ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		// True only when a process named after the package is at foreground importance; a null
		// process list gives false.
		List<ActivityManager.RunningAppProcessInfo> runningList = manager.getRunningAppProcesses();
		if (null == runningList) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo apProcessInfo : runningList) {
			if (apProcessInfo.processName.equals(packageName)
					&& apProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取屏幕分辨率
	 * @param context
	 * @return 宽、高
	 */
	public static int[] getScreenSize(Context context) {
		int[] size = new int[2];
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
		return size;
	}

	public static int getStatusBarHeight(Activity activity){
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The top edge of the window's visible frame is the space above it, which the status bar
		// takes.
		return rect.top;
	}

	/**
	 * 获取当天某个时点的时间戳
	 * @param hour 0-23
	 * @param minute 0-59
	 */
	public static long getTimeOfDay(int hour,int minute){
		long current = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(current);
		// Keeps today's date in the default time zone and zeroes seconds and milliseconds; for
		// example, hour 7 and minute 30 give today at 07:30:00.000.
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * 获取当天起始时刻的毫秒数
	 */
	public static long getTodayStartMillis(){
		long current = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(current);
		// Only hour and minute are cleared, so the current second and millisecond stay in the
		// result; at 14:05:37.250 it gives 00:00:37.250 of today.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		return cal.getTimeInMillis();
	}

	/**
	 *
	 * @param weekdays 一周每天的设置 1-选择 0-未选择 星期一到星期日，7天的数组
	 * @return 选择日期字符串
	 */
	public static String weekdaysToString(int[] weekdays)
	{
		// A null array gives -1 and "未设置", an all-zero array gives 0, read as today only, and
		// masks matching the StereoConstants values get fixed labels.
		int bits = weekdaysToBits(weekdays);

		StringBuilder sb=new StringBuilder();
		String weekdaysString = "";
		if(bits<0){
			weekdaysString = "未设置";
		}else if(bits==0){
			weekdaysString = "今天";
		}else if(bits==StereoConstants.EVERYDAY){
			weekdaysString = "每天";
		}else if(bits==StereoConstants.WORKDAY){
			weekdaysString = "工作日";
		}else if(bits==StereoConstants.WEEKEND){
			weekdaysString = "周末";
		}else if(bits==StereoConstants.WORKDAY_SAT){
			weekdaysString = "工作日、周六";
		}else if(bits==StereoConstants.WORKDAY_SUN){
			weekdaysString = "工作日、周日";
		}else {
			DateFormatSymbols dfs=new DateFormatSymbols();
			String[] weekdays2 =dfs.getShortWeekdays();
			if(weekdays2!=null){
				// getShortWeekdays is indexed by Calendar day constants, so each set bit is turned
				// into a day through weekdayOrder and the days come out Monday first; for example,
				// Monday and Wednesday, bits 6 and 4 (value 80), give the short names for Monday
				// then Wednesday.
				for(int i = weekdays2.length-1;i>=0;i--){
					int d = bits&(1 << i);
					if(d!=0){
						String day = "";
						day = weekdays2[weekdayOrder[i]];
						if(!TextUtils.isEmpty(day)){
							sb.append(day).append(",");
						}
					}
				}
				// Drops the comma left after the last day.
				weekdaysString=sb.substring(0, sb.length()-1).toString();
			}
		}
		return weekdaysString;
	}

	/**
	 *
	 * @param weekdays 一周每天的设置 1-选择 0-未选择 星期一到星期日，7天的数组
	 * @return 选择日期的二进制表示 二进制左数第一位是周一，第二位是周二，... 右一位是周日，值为1则表示对应星期被选择
	 */
	public static int weekdaysToBits(int[] weekdays)
	{
		// -1 marks a null array; otherwise each entry equal to 1 at index i sets bit length-1-i,
		// so the 7 entries [1,1,1,1,1,0,0] set bits 6 to 2, which is 124.
		int weekDays=-1;
		if(weekdays!=null){
			weekDays=0;
			for(int i=0;i<weekdays.length;i++)
			{
				if(weekdays[i]==1){
					int day = i;
					int a= 1;
					a=a<<(weekdays.length-1-day);
					weekDays|=a;
				}
			}
		}
		return weekDays;
	}

	/**
	 * 生成唯一id
	 */
	public static String createUniqueId(){
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");
		// A second-resolution timestamp followed by the decimal text of a random double from 0 up
		// to 10; two ids made in the same second differ only in that random part.
		String id = formatter.format(new Date())+ (Math.random()*10);
		return id;
	}

	/**
	 * Deep copy of a speaker list (each record copied through deepCopy), so a screen can change
	 * its copy without touching StereoManager's list. A null list gives an empty one.
	 */
	public static List<StereoConnect> copyConnects(List<StereoConnect> connects) {
		List<StereoConnect> copy = new ArrayList<StereoConnect>();
		if (connects != null) {
			for (StereoConnect connect : connects) {
				// Each element goes through deepCopy, so the records must be serializable or a
				// RuntimeException comes out.
				copy.add(deepCopy(connect));
			}
		}
		return copy;
	}

	/**
	 * Copies by writing the object graph to an in-memory stream with Java serialization and
	 * reading it back, so every reachable object must be Serializable. Any failure, including one
	 * while closing, is rethrown as a RuntimeException, and the cast to T is unchecked.
	 */
	public static <T> T deepCopy(T object) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		ObjectInputStream bis = null;
		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			oos.flush();
			bis = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (T) bis.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/**
	 * 构建直播放单项数据
	 * @param did 设备id
	 * @param index 放单项索引
	 */
	public static BoxCommand createLiveSource(String did,int index,String url,int state,LivePlayName livePlayName){
		BoxCommand livePlaySource = null;
		try {
			JSONObject playJson = null;
			livePlaySource = new BoxCommand();
			livePlaySource.id = did;
			// The slot key is "SOURCE" plus the index, so index 5 gives "SOURCE5", the same form
			// that parseSourceIndex parses.
			livePlaySource.bindKey = "SOURCE"+index;
			livePlaySource.url = url;
			livePlaySource.type = state;
			if(livePlayName!=null){
				// The play name is serialized with fastjson and reparsed by org.json; a
				// JSONException makes the whole command null.
				playJson = new JSONObject(JSON.toJSONString(livePlayName));
				livePlaySource.data = playJson;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			livePlaySource = null;
		}
		return livePlaySource;
	}
	/**
	 * 构建回听放单项数据
	 * @param did 设备id
	 * @param index 放单项索引
	 */
	public static BoxCommand createBackSource(String did,int index,String url,int state,BackPlayName backPlayName){
		BoxCommand playSource = null;
		try {
			JSONObject playJson = null;
			playSource = new BoxCommand();
			playSource.id = did;
			// Built the same way as the live source, only with a BackPlayName payload.
			playSource.bindKey = "SOURCE"+index;
			playSource.url = url;
			playSource.type = state;
			if(backPlayName!=null){
				playJson = new JSONObject(JSON.toJSONString(backPlayName));
				playSource.data = playJson;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			playSource = null;
		}
		return playSource;
	}
	/**
	 * 构建专辑放单项数据
	 * @param did 设备id
	 * @param index 放单项索引
	 */
	public static BoxCommand createAlbumSource(String did,int index,String url,int state,AlbumPlayName albumPlayName){
		BoxCommand playSource = null;
		try {
			JSONObject playJson = null;
			playSource = new BoxCommand();
			playSource.id = did;
			playSource.bindKey = "SOURCE"+index;
			// The album url gets the "SOLTETRO:" prefix unless it already contains it anywhere, so
			// a url passed in twice is not prefixed again.
			if(!url.contains("SOLTETRO:")){
				url="SOLTETRO:"+url;
			}
			playSource.url = url;
			playSource.type = state;
			if(albumPlayName!=null){
				playJson = new JSONObject(JSON.toJSONString(albumPlayName));
				playSource.data = playJson;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			playSource = null;
		}
		return playSource;
	}

	public static JSONObject createLivePlayJson(String channelId,String channelName,String url){
		JSONObject playJson = null;
		try {
			LivePlayName livePlayName = new LivePlayName(channelId,"live",channelName,"radio",url);
			// Any exception is swallowed and null is returned; the "live" and "radio" literals are
			// values that getSourceType tests for.
			playJson = new JSONObject(JSON.toJSONString(livePlayName));
		} catch (Exception e) {
		}
		return playJson;
	}
	public static JSONObject createBackPlayJson(String channelId,String channelName,String url,String programId,String programName,String programUrl){
		JSONObject playJson = null;
		try {
			BackPlayName backPlayName = new BackPlayName(channelId,"playback",channelName,"radio",url,programId,programName,programUrl);
			playJson = new JSONObject(JSON.toJSONString(backPlayName));
		} catch (Exception e) {
		}
		return playJson;
	}
	public static JSONObject createAlbumPlayJson(String channelId,String channelName,String url,String programId,String programName,int programState,String programUrl){
		JSONObject playJson = null;
		JSONObject json = null;
		try {
			AlbumPlayName backPlayName = new AlbumPlayName(channelId,channelName,url,"chapter",programId,programUrl);
			playJson = new JSONObject(JSON.toJSONString(backPlayName));
			// The serialized AlbumPlayName is nested under "name", with programName stored under
			// "url", programState under "time" and channelName under "id"; any exception yields
			// null.
			json = new JSONObject();
			json.put("name", playJson);
			json.put("url", programName);
			json.put("time", programState);
			json.put("id", channelName);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}


	public static boolean isAlbumDetailsUrl(String url){
		// Null or empty urls give false; otherwise only the getAlbumDetails action in the text
		// counts.
		if(!TextUtils.isEmpty(url)){
			if(url.contains("action=getAlbumDetails")){
				return true;
			}
		}
		return false;
	}

	public static AlbumChaptersListData newAlbumChaptersList(String album_details_url ,String id){
		AlbumChaptersListData albumChaptersListData = new AlbumChaptersListData();
		// Relies on a new AlbumChaptersListData already holding an album object that is an
		// AlbumData.
		albumChaptersListData.album.details_url = album_details_url;
		((AlbumData) albumChaptersListData.album).id = id;
		return albumChaptersListData;
	}

	/**
	 * 根据专辑id,生成专辑详情url
	 * @param id
	 * @param tid
	 * @param isFromBoxOrSide 为true时在url前添加本地协议标识
	 */
public static String buildAlbumUrlById(String id,String tid,boolean isFromBoxOrSide){
		// Wraps the id in a throwaway list whose other fields keep their defaults, so the page
		// number and sort order in the built url come from those defaults.
		AlbumChaptersListData albumListData = new AlbumChaptersListData();
		AlbumData albumData=new AlbumData();
		albumData.id=id;
		albumListData.album=albumData;
		return buildAlbumUrl(albumListData,tid,isFromBoxOrSide);
}
	public static String buildAlbumUrl(AlbumChaptersListData albumChaptersListData,String tid,boolean isFromBoxOrSide){
		String baseUrl = albumChaptersListData.album.details_url;
		String albumHeader  = "";
		StringBuffer sb = new StringBuffer();
		// An empty details_url falls back to the ServiceCenter endpoint on the app server host.
		if(TextUtils.isEmpty(baseUrl)){
			sb.append("http://").append(AppServerUtils.getInstance().getServerHost(false)).append("/").append("api/ServiceCenter.do");
		}else{
			sb.append(baseUrl);
		}
		StringBuffer sb2 = new StringBuffer();
		// Query parameters are added only when the url lacks the getAlbumDetails action; the album
		// id, page number, sort order, cst "1" and tid then go in URL-encoded through
		// UploadAlbumData.
		if(!baseUrl.contains("action=getAlbumDetails")){
			CommUtils.appendParam(sb2, "action", "getAlbumDetails");
			CommUtils.appendParam(sb2, "format", "json");
			sb2.append("&");
			UploadAlbumData uploadData = new UploadAlbumData();
			uploadData.amd=((AlbumData) albumChaptersListData.album).id;
			uploadData.pno= albumChaptersListData.pageNumber+"";
			uploadData.csb=albumChaptersListData.album.sort_by;//这里copy sort_by
			uploadData.cst="1";
			uploadData.tid=tid;
			sb2.append(CommUtils.urlEncode(uploadData.getUploadString()));
		}
		// The "?" is appended in every case, so a details_url that already has the action ends
		// with a bare "?".
		String str=sb.append("?").append(sb2).toString();
		// The prefix is added only when absent, so an url that already carries "SOLTETRO:" is not
		// prefixed twice.
		if(isFromBoxOrSide){
			boolean isSolteTroProtocol=str.startsWith("SOLTETRO:");
			if(!isSolteTroProtocol){
				albumHeader ="SOLTETRO:";
			}
		}
		return albumHeader+str;
	}

	/**
	 *
	 * @param jsonObject
	 * @return 0-直播 1-回听 2-专辑
	 */
	public static int getSourceType(JSONObject jsonObject){
		int type=-1;
		// Returns -1 for null input, unknown values or a missing key, since org.json getString
		// throws and the exception is swallowed; for example, ctp "radio" with cli "live" gives 0,
		// and ctp "chapter" gives 2 whatever cli is.
		try {
			if(jsonObject!=null){
				String ctp=jsonObject.getString("ctp");
				if(ctp!=null){
					if(ctp.equals("radio")){
						String cli=jsonObject.getString("cli");
						if(cli!=null){
							if(cli.equals("live")){
								type=0;
							}else if(cli.equals("playback")){
								type=1;
							}
						}
					}else if(ctp.equals("chapter")){
						type=2;
					}
				}
			}
		} catch (Exception e) {
		}

		return type;
	}
	public static String formatTime(int hour,int minute){
		// Pads single digits with a leading zero, so 7 and 5 give "07:05".
		String desc=""+ (hour>9? hour:("0"+hour)) + ":"+
		(minute>9? minute:("0"+minute));
		return desc;
	}
	//一周7天
	public static String formatWeekArray(int[] arrayWeek){
		// Expects at least seven entries and writes only the first seven; parseWeekArray reverses
		// this, and a non-numeric part there throws NumberFormatException.
		return arrayWeek[0]+","+arrayWeek[1]+","+arrayWeek[2]+","+arrayWeek[3]+","+arrayWeek[4]+","+arrayWeek[5]+","+arrayWeek[6];
	}
	public static int[] parseWeekArray(String weekString){
		String[] split = weekString.split(",");
		int[] week=new int[split.length];
		for(int i=0;i<split.length;i++){
			week[i] =Integer.parseInt(split[i]);
		}
		return week;
	}
	public static boolean isNoWeekdaySelected(int[] weekdays){
		// Null counts as nothing selected, and only the value 1 counts as selected.
		if(weekdays!=null){
			for(int i=0;i<weekdays.length;i++){
				if(weekdays[i]==1){
					return false;
				}
			}
		}else{
			return true;
		}
		return true;
	}
	public static AlbumChaptersListData toAlbumChaptersData(BoxState boxState){
		AlbumChaptersListData albumChaptersListData = null;
		// Builds a one-chapter album list whose chapter and album share the details url made with
		// tid "0"; any exception, such as null data, gives null.
		try {
			AlbumPlayName albumPlayName = JSON.parseObject(boxState.data.toString(), AlbumPlayName.class);
			String album_details_url=StereoUtils.buildAlbumUrlById(albumPlayName.getAd(),"0",false);
			ChaptersData chaptersData =new ChaptersData();
			chaptersData.id=albumPlayName.getCd();
			chaptersData.name=albumPlayName.getCn();
			chaptersData.details_url=album_details_url;

			AlbumData albumData=new AlbumData();
			albumData.name=albumPlayName.getAn();
			albumData.id=albumPlayName.getAd();
			albumData.details_url=album_details_url;
			albumData.url=album_details_url;
			chaptersData.album =albumData;
			albumChaptersListData=AlbumChaptersListData.createListData(chaptersData);
			albumChaptersListData.album=albumData;
			albumChaptersListData.type = 2;
		} catch (Exception e) {
			//参数不正确
		}
		return albumChaptersListData;
	}

	public static RadioDetailsPageData toRadioDetailsData(BoxState boxState){
		RadioDetailsPageData radioDetailsPageData= null;
		try {
			// The same ProgramData is put in both mList and program, and the radio is shared with
			// the page; any exception gives null.
			ProgramData programData=new ProgramData();
			RadioData radioData=new RadioData();
			programData.radio=radioData;
			// Takes the url from the box state.
			programData.url =boxState.url;
			BackPlayName backPlayName = JSON.parseObject(boxState.data.toString(), BackPlayName.class);
			programData.id = backPlayName.getPid();
			programData.name=backPlayName.getPbn();
			radioData.name=backPlayName.getCnm();
			radioData.id=backPlayName.getCid();
			programData.backDate=backPlayName.getPda();
			radioDetailsPageData =new RadioDetailsPageData();
			radioDetailsPageData.mList.add(programData);
			radioDetailsPageData.program.add(programData);
			radioDetailsPageData.radio = radioData;
		} catch (Exception e) {
			//参数不正确
		}
		return radioDetailsPageData;
	}

public static RadioListData toRadioListData(BoxState boxState){
	RadioListData radioListData = null;
	try {
		String cid = JsonUtils.getString(boxState.data,"cid");
		// Returns null while the same channel is already playing, so the caller leaves the list
		// untouched; with nothing playing the box's channel is taken.
		GeneralBaseData curGeneralBaseData = (GeneralBaseData)PlayManager.getInstance().getCurrentData();
		String curid = curGeneralBaseData == null ? "" : curGeneralBaseData.id;
		AppLog.debug("onQueryBox live pm cur play id "+curid+" ,box id "+cid);
		if(!curid.equals(cid)){
			// The data is parsed as LivePlayName only when the channel differs; the url comes from
			// the box state, and the list is created around this one channel.
			LivePlayName livePlayName = JSON.parseObject(boxState.data.toString(), LivePlayName.class);
			RadioData radioData = new RadioData();
			radioData.id = livePlayName.getCid();
			AppLog.debug("sync onQuery_radio_live radio id "+radioData.id);
			radioData.url = boxState.url;
			radioData.name =livePlayName.getCnm();
			radioListData = RadioListData.createListData(radioData);
			radioListData.type = 1;
		}
	} catch (Exception e) {
		//参数不正确
	}
	return radioListData;
}

	/**
	 * 根据业务规定,获取当前状态所属类型
	 * @param boxState
	 * @return 0-直播 1-回听 2-专辑
	 */
public static int getPlayType(BoxState boxState){
	// Same decision as getSourceType, but through JsonUtils.getString and without a catch; null
	// data or unmatched values give -1.
	if(boxState.data!=null){
		String ctp = JsonUtils.getString(boxState.data,"ctp");
		if(ctp.equals("radio")){
			String cli = JsonUtils.getString(boxState.data,"cli");
			if(cli.equals("live")){
				return 0;
			}
			if(cli.equals("playback")){
				return 1;
			}
		}else if(ctp.equals("chapter")){
			return 2;
		}
	}
	return -1;
}

public static String getCurrentProgramName(Context context){
	StereoManager stereoManager = StereoManager.getInstance(context);
	// Reads the box's current play state; live and playback use getCnm, album uses getAn, and any
	// other type or no state gives an empty name.
	BoxState item = stereoManager.boxManager.getPlayState();
	String curProgramName = "";
	if(item !=null){
		switch (getSourceType(item.data)) {
		case 0:
			//live
			LivePlayName  livePlayName = JSON.parseObject(item.data.toString(), LivePlayName.class);
			curProgramName = livePlayName.getCnm();
			break;
		case 1:
			// back
			BackPlayName backPlayName = JSON.parseObject(item.data.toString(), BackPlayName.class);
			curProgramName = backPlayName.getCnm();
			break;
		case 2:
			AlbumPlayName albumPlayName = JSON.parseObject(item.data.toString(),AlbumPlayName.class);
			curProgramName = albumPlayName.getAn();
			break;
		}
	}
	return curProgramName;
}

public static int parseSourceIndex(Context context, String cmd){
	int result = -1;
	List<AlarmItem> alarmList = StereoManager.getInstance(context).getAlarmItems();
	try{
	// SOURCE后的序号减4即为索引
	int index = Integer.parseInt(cmd.replace("SOURCE", "")) - 4;
	if(index >= 0){
		result = index;
	}else{
	    index = alarmList.size();
	    if(index <= 9){
	    	result = index;
	    }
	}
	}catch(Exception e){
		int index = alarmList.size();
	    if(index <= 9){
	    	result = index;
	    }
	}
	return result;
}

public static boolean weekdaysOverlap(int[] target, int[] other){
	boolean result = false;
	// A null other always overlaps, and a null target with a non-null other never does; two empty
	// selections overlap, and otherwise any index selected in both counts, checked only within
	// other's length, so [1,0,0,0,0,0,0] and [0,1,0,0,0,0,0] do not overlap.
	if(other == null){
		result = true;
	}else if(target != null){
		if(isNoWeekdaySelected(target) && isNoWeekdaySelected(other)){
			result = true;
		}else{
			for(int i = 0; i < target.length; ++i){
				if(target[i] == 1 && i < other.length){
					if(other[i] == 1){
						result = true;
						break;
					}
				}
			}
		}
	}
	return result;
}


}
