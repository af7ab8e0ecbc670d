/*
 * Shared request codes, stored-preference keys and list paths for the stereo screens, plus preset
 * repeat-day bitmasks for scheduled scenes.
 */
package cn.soltetro.stereo;

public class StereoConstants {
	public static final int REQUEST_CODE_SCENE = 11200;
	public static final int REQUEST_CODE_CONNECT = 11201;
	
	public static final String SCENE_LIST_PATH = "stereo/secnelist";
	public static final String CONNECT_LIST_PATH = "stereo/connectlist";
	
	public static final String STEREO_PATH_PREFIX = "stereo/";
	
	public static final String PLAY_MODE_KEY = "play_mode_s";
	public static final String STEREO_PLAY_KEY = "stereo_play";
	
	public static final String STEREO_WEEKS_KEY = "stereo_weeks";
	
	/** Repeat days in the bit layout of StereoUtils.weekdaysToBits (Monday 64 .. Sunday 1). */
	public static final int EVERYDAY = 127;
	/**
	 * In that layout WORKDAY 124 is 64+32+16+8+4 (Monday to Friday) and WEEKEND 3 is 2+1; adding
	 * Saturday (2) gives 126 and adding Sunday (1) gives 125.
	 */
	public static final int WORKDAY = 124;
	public static final int WEEKEND = 3;
	public static final int WORKDAY_SAT = 126;
	public static final int WORKDAY_SUN = 125;
	
	/**
	 * These codes are not final, so any code can reassign them at run time.
	 */
	public static int REQUEST_CODE_SCENE_EDIT = 124;
	public static int REQUEST_CODE_CONNECT_EDIT = 127;
	public static int TITLE_TYPE = 3;
	
	public static int REQUEST_CODE_SETTING = 126;
	public static int REQUEST_CODE_LINK = 125;
}
