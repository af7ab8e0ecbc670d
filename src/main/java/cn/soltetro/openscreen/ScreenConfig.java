/*
 * Holds the open-screen constants: a default size, preference keys, two delay values and the
 * intent extra that StartActivity sets when it opens the main screen.
 */
package cn.soltetro.openscreen;

public class ScreenConfig {

	public static final int DEFAULT_WIDTH = 480;
	public static final int DEFAULT_HEIGHT = 602;

	public static String KEY_DEFAULT_IMG = "screen_default_img";
	public static String KEY_VIDEO = "screen_video";
	public static String KEY_ADER = "screen_ader";
	public static int SHORT_DELAY = 5;
	public static int LONG_DELAY = 10;

	public static final String EXTRA_START_GOTO_MAIN = "start_goto_main";
}
