/*
 * Mutable holder for a playback position, a duration and a paused flag.
 */
package cn.soltetro.utils;

public class PlayProgress {
	
	public int position = 0;
	public int duration = 0;
	public boolean paused = false;
	
	
	
	public PlayProgress() {
	}
}
