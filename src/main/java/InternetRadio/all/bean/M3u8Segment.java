/*
 * Describes one playlist segment with its file id, stream URL and duration in seconds.
 */
package InternetRadio.all.bean;

/**
 * m3u8 节点
 */
public class M3u8Segment {
	public String fileId = ""; 
	public String shoutcastUrl = "";
	
	public double duration = 0.0;
}
