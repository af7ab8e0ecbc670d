/*
 * Downloads an HLS on-demand stream on a background thread: it fetches the M3U8 playlist, collects
 * segment URIs with their #EXTINF durations into a shared static list, then fetches each segment
 * in turn, walks its ADTS headers and pushes each AAC frame payload into fileStream for the player
 * to read through getFrame. run repeats GetHttpDataRange until a pass returns 2 (the playlist
 * carried #EXT-X-ENDLIST and its segments were all consumed) or a stop is requested. The segment
 * list and the purePlayback flag are static, so a new task empties them unless the engine reports
 * a seek, which keeps the parsed list and skips ahead by seekRatio. Playlist request failures back
 * off through waitBeforeRetry, while a failure inside one segment retries that same segment after
 * one second.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Vector;

import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.bean.M3u8Segment;

public class HlsDownloadTask extends AbstractDownloadThread 
{
	/**
	 * Static, so every task shares it. It is written by the playlist parser (inline or on its own
	 * thread) and read by the segment loop at the same time, which is why a Vector is used: each
	 * single call is synchronized.
	 */
	public  static Vector<M3u8Segment> m3u8Items = new Vector<M3u8Segment>(); 
	/**
	 * True only after a parse that met #EXT-X-ENDLIST. It decides whether running off the end of
	 * the list returns 2 (finished) or 3 (fetch the playlist again), and it restarts every pass at
	 * segment 0.
	 */
	private static boolean purePlayback = false;
	private static final int READ_TIMEOUT_MS = 5000;
	private static final int CONNECT_TIMEOUT_MS = 5000;
	/**
	 * Upper bound, in seconds, on the wait computed by waitBeforeRetry.
	 */
	private static final int MAX_RETRY_DELAY_SEC = 30;
	/**
	 * Exponent for waitBeforeRetry's delay; seek, pause and resume set it back to 0.
	 */
	int retryCount = 0;
	
	/**
	 * Monitor on which the download thread blocks until the background parser has queued more than
	 * five segments or finished parsing.
	 */
	private Object waitLock;                  //播放锁
 	/**
 	 * Only offset is ever changed here (by seek); length stays -1, so getTotalLength reports an
 	 * unknown length.
 	 */
 	private PlayPosition position;            //记录数据位置
 	/**
 	 * Index of the next segment to fetch, saved when the segment loop exits so a later pass
 	 * resumes there, unless purePlayback forces it back to 0.
 	 */
 	private int curM3u8Index = 0;
 	/**
 	 * Fraction of demandWholeTime to skip on the next pass; -1 means no seek and 0 is stored once
 	 * the list runs out without an end tag, so the skip is not repeated.
 	 */
 	private double seekRatio = -1.0;
 	/**
 	 * Holds the in-memory playlist text so that the background parser thread can read the same
 	 * lines.
 	 */
 	private BufferedReader playlistReader = null;
 	/**
 	 * Stays 0 until the first ADTS header has supplied channel count and sample index to the
 	 * engine; after that, later headers no longer overwrite them.
 	 */
 	private int audioParamsSet;
 	/**
 	 * After a seek the engine's isSeeked flag is set, and the existing segment list is kept so its
 	 * indices and durations still line up with the new seek ratio; otherwise the list is swapped
 	 * for an empty one. aac_frameLen is reset so the first parsed frame records its length.
 	 */
 	public HlsDownloadTask(PlaybackEngine playbackEngine,
 			PlayEngineData playData) 
 	{
 		super(playbackEngine,playData);
        if(!playbackEngine.isSeeked)
        {
        	AppLog.info("hls 清空原有的列表");
         	if( m3u8Items != null )
         	{
         		m3u8Items.clear();
         	}
         	m3u8Items = null;
         	m3u8Items = new Vector<M3u8Segment>();
        } 
        position = new PlayPosition();
        position.offset = 0;
        position.length = -1; //length未知
        audioParamsSet = 0;
        waitLock = new Object();
        playbackEngine.aac_frameLen = 0;
        this.playbackEngine = playbackEngine;
	}
	
	//For logging
	private void log(String msg)
    {
    }
	
	/**
	 * Loops over whole download passes: each pass reads the playlist and then as many segments as
	 * are listed.
	 */
	@Override
	public void run()
	{
		log( "DownloadHlsData run begin " + this );
		CommUtils.prepareNetwork();
        while( !this.stopRequested ) {
            // The playlist URL is reported to the engine's heartbeat parameters before every pass.
            playbackEngine.heartPara.realUrl = playData.url;
        	// Only 2 leaves the loop; 0 (after an error wait) and 3 (list ran out with no end tag)
        	// fall through and start another pass, which fetches the playlist again.
        	int ret = downloadOnce();
            if(ret == 1) {
            	continue; // 下载继续
            }else if(ret == 2) {
            	break; // 播放完毕
            }
        }
		log( "DownloadMp3Thread run end " + this );
	}
	
	private int downloadOnce() {

 	   int ret = 0;
       ret =  GetHttpDataRange(); 
       return ret;
    }
	
	/**
	 * Performs one pass and returns 0 on a playlist error, 2 when an ended playlist has been
	 * exhausted or stopped, and 3 when a playlist without an end tag has been exhausted or
	 * stopped. Both the playlist and the segments use the same local urlConnection, so the finally
	 * block disconnects whichever was opened last.
	 */
	private int GetHttpDataRange()
	{
        // 获取这一段的数据
		int ret = 0;
		log("GetHttpDataRange s: " + this.playData.url + " rangeStart: " + position.offset );
		
	 	HttpURLConnection urlConnection = null;
	 	// A non-positive demandWholeTime means no playlist has been parsed yet, so the buffering
	 	// state is sent only on the first pass.
	 	if(playbackEngine.demandWholeTime <= 0) {
	 		playbackEngine.SendPlayState(1);
	 	}
	 	
	 	try {
	 		AppLog.debug( "hls url = " + playData.url );
	 		final URL url = new URL(playData.url);
	 		// When the access helper allows it at this moment, the request goes through its HTTP
	 		// proxy with a Basic Authorization header; NO_WRAP keeps the Base64 text on one header
	 		// line.
	 		if(UnicomAccess.isAllowedNow()) {
	 			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortHttp));
	 	        urlConnection = (HttpURLConnection)url.openConnection(proxy);
	 	        urlConnection.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP));
	 		}
	 		else {
	 			urlConnection = (HttpURLConnection) url.openConnection();
	 		}
	 		
	 		AppLog.info( "hls 连接成功");
	 		// 设置超时为5秒
	 		urlConnection.setConnectTimeout( CONNECT_TIMEOUT_MS );
	 		urlConnection.setReadTimeout( READ_TIMEOUT_MS );
	 		
	 		AppLog.info( "hls 设置超时成功");
	 		int code = urlConnection.getResponseCode();
            AppLog.debug( "hls code: = " + code );  
            // Both a full (200) and a partial (206) response are accepted; any other code waits
            // and returns 0 so run starts over.
            if( 206 != code && code != 200) {
				AppLog.info( "hls 连接出错: = " + code );
            	waitBeforeRetry();
            	return 0;
            }
            
            // 第一次获取长度，解析M3U8URL，得到切片列表
            int rangeSize = 0;
            // The total is taken from after the slash in Content-Range, so "bytes 0-999/1000"
            // gives 1000; without that header, Content-Length is used, which is -1 when the server
            // gives no length.
            String range = urlConnection.getHeaderField("Content-Range");
            
            if(!TextUtils.isEmpty(range) ) {
            	String[] sss = range.split("/");
            	if(sss.length >= 2) {
            		rangeSize = CommUtils.parseInt(sss[1]);
            		log("Content-Range rangeSize: " + rangeSize);
            	}
            }
            else {
            	rangeSize = urlConnection.getContentLength();
            	log("getContentLength rangeSize: " + rangeSize);
            }
    	
        	// A size of -1 is still read, because readBody then reads to end of stream; a size of
        	// 0 skips everything and returns 0.
        	if (rangeSize > 0 || rangeSize == -1) 
        	{
            	// 这里枚举出连接中所有的切片然后放到一个队列中
            	InputStream inputStream = TrafficStats.counted(urlConnection.getInputStream());
            	byte[] byteArray = readBody( inputStream, rangeSize );
            	// The body is decoded with the platform default charset and re-encoded only to
            	// feed a line reader.
            	String playlistText = new String(byteArray);
            	ByteArrayInputStream playlistStream = new ByteArrayInputStream(playlistText.getBytes());
            	InputStreamReader playlistStreamReader = new InputStreamReader(playlistStream);  
            	playlistReader = new BufferedReader(playlistStreamReader);  
            	// The whole playlist is already in memory, so the connection and its stream are
            	// closed before parsing starts.
            	if( urlConnection != null ) {
	            	urlConnection.disconnect();
            	}
        		inputStream.close();
        		
        		AppLog.debug("hls playData.m_HasWholeDuration =" + 
        		              playData.m_HasWholeDuration + " iM3uUrlItems.size " + m3u8Items.size());
        		
        		// Without a known whole duration, the playlist is parsed completely here before
        		// any segment is fetched; otherwise it is parsed on a separate thread so
        		// downloading can begin early.
        		if(!playData.m_HasWholeDuration) {
            		purePlayback = false;
            		double totalDuration = 0;    
            		double tmpDuration = 0;
            		while (true) 
            		{                      
            	        String line = playlistReader.readLine();               
            	        if (line == null)                                    
            	        {                                                      
            	            break;
            	        }   
            	        
            	        // Any line containing '#' is handled as a tag and never becomes a segment
            	        // entry.
            	        if (line.indexOf("#") >= 0) 
            	        {
            	        	if( CommUtils.startsWith(line, "#EXTINF") ) 
            	        	{
            	        		// For "#EXTINF:10.0,Title" the text between ':' and ',' is "10.0",
            	        		// giving 10.0 seconds; tmpDuration keeps that value for the next
            	        		// URI line, which is stored as its segment.
            	        		String tempLineString = line.substring( line.indexOf(":")+1 , line.indexOf(",") >= 0 ? line.indexOf(",") : line.length());//去除前缀，也去除逗号及其后的标题
            	        		tmpDuration = CommUtils.parseDouble(tempLineString);
            	        		totalDuration += tmpDuration;
            	        	}
            	        	
            	        	//判断是否是纯播放模式
            	        	if( CommUtils.startsWith(line, "#EXT-X-ENDLIST") ) 
            	        	{
            	        		purePlayback = true;
            	        		AppLog.info( "hls purePlayback ="+purePlayback );
            	        	}
            	            continue;                    
            	        }
            			
            			// Known URIs are skipped, so reloading a growing playlist only appends
            			// segments that are new.
            			if (HttpProtocolPlayer.containsM3u8Url( line , m3u8Items) == false) 
            			{
            				M3u8Segment tmpItem = new M3u8Segment();
                			tmpItem.fileId = line;
                			tmpItem.duration = tmpDuration;
                			AppLog.debug("tmpItem.M3u8FileID "+tmpItem.fileId);
                			m3u8Items.addElement( tmpItem );
            			}
            		}
            		// The summed durations are truncated to whole seconds, so 9.5 + 10.0 gives 19.
            		playbackEngine.demandWholeTime = (int)totalDuration;
        		}
        		else
        		{
        			// waitLock is held from the start of the parsing thread until the wait, so
        			// the thread's notify cannot come before it.
        			synchronized (waitLock) {
        			// The parser thread fills the list only when no seek is in progress and
        			// notifies waitLock once more than five segments exist and again after its
        			// loop ends. Exceptions inside it are caught and dropped.
        			new Thread( ){
        				@Override
        				public void run() {
        					try{
        						double tmpDuration = 0;
        						//获取最后的iM3uUrlItems
                	    		if(!playbackEngine.isSeeked) 
                	    		{
                		    		purePlayback = false;
                		    		double totalDuration = 0;
                		    		String playlistLine;   
                		    		while ((playlistLine = playlistReader.readLine()) != null) {            	
                		    			AppLog.debug("hls begin tempString2 "+playlistLine);
                		    			if (playlistLine.indexOf("#") >= 0) 
                		       	        {
                		    				if( CommUtils.startsWith(playlistLine, "#EXTINF") ) 
              	    		    		    {
                		    					String tempLineString = playlistLine.substring( playlistLine.indexOf(":")+1 , playlistLine.indexOf(",") >= 0 ? playlistLine.indexOf(",") : playlistLine.length());//去除前缀，也去除逗号及其后的标题
                		    					tmpDuration = CommUtils.parseDouble(tempLineString);
                		    					totalDuration += tmpDuration;
                		    		    }
                		    				//判断是否是纯播放模式
                		    				if( CommUtils.startsWith(playlistLine, "#EXT-X-ENDLIST") ) 
                		    				{
                		    					purePlayback = true;
                		    					AppLog.debug( "hls purePlayback ="+purePlayback );
                		    				}
                		    				continue;
                		       	        }
                		    			
                		    			if (HttpProtocolPlayer.containsM3u8Url( playlistLine , m3u8Items) == false) 
                		    			{                  		    				
                		    				    M3u8Segment  xTmpItem = new M3u8Segment();
                		    			        xTmpItem.fileId = playlistLine;
                		    			        xTmpItem.duration = tmpDuration;
                		            			m3u8Items.addElement( xTmpItem );
                		            			
                		            			// The size test passes on the sixth segment and on
                		            			// every one after it, so the waiting thread is
                		            			// notified repeatedly while parsing goes on.
                		            			if(m3u8Items.size() >5)
                		            			{
                		            				if(!playbackEngine.isSeeked)
                			    	        		{
                		            					ObjectFileUtils.notifyObject( waitLock );
                			    	        		}
                		            			}
                		    			}
                		    		}
                		    		playbackEngine.demandWholeTime = (int)totalDuration;
                		    		AppLog.debug("hls 获取最后的 iM3uUrlItems.size "+m3u8Items.size());
                	    		}
                	    		else
                	    		{
                	    			AppLog.debug("hls iM3uUrlItems size()" + m3u8Items.size()+" playbackEngine.demandWholeTime "+playbackEngine.demandWholeTime);
                	    		}
                	    		ObjectFileUtils.notifyObject( waitLock );
        		    		}
        					catch(Exception e) {
        						
        					}
        				}
        			}.start();
        			
        			// After a seek the parser thread does not parse, so the download proceeds at
        			// once with the list already held.
        			if(!playbackEngine.isSeeked) {
        				AppLog.debug("hls begin wait ");
        		    	ObjectFileUtils.waitObject( waitLock );
        		    	AppLog.debug("hls end wait ");
        			}
        			}
        		
        		}
        		// 根据seek比例计算需要跳过的时间
        		double tmpJumpTime = 0;
        		int elapsedMs = 0;
        		boolean bIsFirstLesson = false;
        		int jumpTime = 0;
        		// Example: with demandWholeTime 600 and seekRatio 0.25, jumpTime is 150 seconds,
        		// and bIsFirstLesson makes the segment loop skip whole segments until it reaches
        		// that point.
        		if( seekRatio > 0 ) {
        			jumpTime = (int)(playbackEngine.demandWholeTime * seekRatio);		
        			AppLog.info( "hls jumpTime =" + jumpTime+"playbackEngine.demandWholeTime "+playbackEngine.demandWholeTime );
        			bIsFirstLesson = true;
        		}
        		           
        		// A playlist with an end tag is replayed from its first segment on every pass.
        		if( purePlayback == true ){ 
        			 curM3u8Index = 0;
        		}
        		AppLog.debug("hls playbackEngine.demandWholeTime"+playbackEngine.demandWholeTime+"jumpTime ="+jumpTime+" iM3uUrlItems.size() " + m3u8Items.size() +" curM3U8Index "+curM3u8Index);
        		boolean id3Exists = false;
	       	    // There is no bound in the header because the parser thread may still be adding
	       	    // segments; the size is checked again on every step.
	       	    for( int i = curM3u8Index ; ; i++ ) 
	       	    {
	       	    	// Stopping is handled here as well, so a stop while in ended-playlist mode
	       	    	// also returns 2 and ends run.
	       	    	if( i >= m3u8Items.size() || stopRequested ) {
	       	    		curM3u8Index = i;
	       	    		if( purePlayback == true ) {
	       	    			ret = 2; // 播放完毕
	       	    		}
	       	    		else {
	       	    			ret = 3;
	       	    			seekRatio = 0;
	       	    		}
	       	    		break;
	       	    	}
	       	    	
	       	        M3u8Segment tmpM3u8Item = m3u8Items.get( i );
	       	        if( TextUtils.isEmpty(tmpM3u8Item.fileId)) {
	       	        	continue;
	       	        }
	       	        
	       	        String totalUrlString = null;
	       	        if( CommUtils.startsWith(tmpM3u8Item.fileId, "http://") || CommUtils.startsWith(tmpM3u8Item.fileId, "https://") ) {
	       	        	totalUrlString = tmpM3u8Item.fileId;
	       	        }
	       	        else {
	       	        	String tmpUrlHeader = "";
	       	        	
	       	        	int nIndex = this.playData.url.lastIndexOf("/");           	
	       	        	if( nIndex >=0 ) {
	       	        		tmpUrlHeader = this.playData.url.substring(0, nIndex );
	       	        	}
	       	        	
	       	        	totalUrlString = tmpUrlHeader + "/" + tmpM3u8Item.fileId;
	       	        }
         
	       	        // Segment durations are added up until their total passes jumpTime, and then
	       	        // tmpJumpTime becomes the milliseconds measured back from that segment's end.
	       	        // With jumpTime 22 and 10-second segments, segments one and two are skipped,
	       	        // the third brings the total to 30, and tmpJumpTime becomes (30 - 22) * 1000 =
	       	        // 8000.
	       	        if( bIsFirstLesson == true ) 
	       	        {
	       	        	tmpJumpTime += tmpM3u8Item.duration;
	       				
	       	        	log("tmpJumpTime"+tmpJumpTime);
	       	        	if ( jumpTime < tmpJumpTime ) 
	       	        	{    	       	        		
	       	        		tmpJumpTime = (tmpJumpTime - jumpTime)*1000;
	       	        		bIsFirstLesson = false;
	       	        	}
	       	        	else
	       	        	{
	       	        		continue;
	       	        	}
		       
	       	        }
	       	        
	       	        // Marks the segment at the current end of the list, so that the final frame of
	       	        // that segment is flagged as last.
	       	        if( i == (m3u8Items.size() - 1) )
	       	        {
	       	        	id3Exists = true;
	       	        }
     	       	  
	       	        urlConnection = null;
   		       	try {
   		       		final URL segmentUrl = new URL(totalUrlString);
   		       		if(UnicomAccess.isAllowedNow()) {
   		       			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortHttp));
       			        urlConnection = (HttpURLConnection)segmentUrl.openConnection(proxy);
	 	       	        urlConnection.setRequestProperty("Authorization", "Basic " + android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP));
   		       		}
   		       		else {
   		       			urlConnection = (HttpURLConnection) segmentUrl.openConnection();
   		       		}
   		       		// Segment requests use shorter 3-second timeouts than the playlist request
   		       		// does.
   		       		urlConnection.setConnectTimeout(3000);
   		       		urlConnection.setReadTimeout(3000);
   		       		
   		       		code = urlConnection.getResponseCode();
   		       		AppLog.debug("hls totalUrlString " + totalUrlString + " code " + code + " iM3uUrlItems.size() " + m3u8Items.size());
   		       		if( 206 == code || code == 200) {
       		       		// 首先设置音频属性
       		       		String segmentRange = urlConnection.getHeaderField("Content-Range");      		       		
       		       		
       		       		// Before the first ADTS header is parsed, the engine is switched to AAC
       		       		// mode, which the frame loop below requires.
       		       		if( audioParamsSet == 0 ) {
       		       			playbackEngine.heartPara.container = "hls+demand";
       		       			playbackEngine.heartPara.audio_Content = "aac";
       		       			playbackEngine.m_audioMode = PlaybackEngine.MODE_AAC;
       		       		}
       		       		
       		       		int segmentSize = 0;	       		       		
       		       		if(!TextUtils.isEmpty(segmentRange) ) {
       		                String[] sss = segmentRange.split("/");    	                
       		                if(sss.length >= 2) {
       		                	segmentSize = CommUtils.parseInt(sss[1]);
       		                }    	               
       		            }
       		       		else {
       		       			segmentSize = urlConnection.getContentLength();  
       		       		}
                    
       		            // A segment whose size is unknown (-1) or zero is passed over without
       		            // reading its body.
       		            if ( segmentSize > 0 ) {
       		            	inputStream = TrafficStats.counted(urlConnection.getInputStream());
       		            	DataInputStream inputStreamData = new DataInputStream( inputStream );  
       		            	int getSize = 0;
       		            	// getSize counts the bytes consumed from this segment and ends the
       		            	// frame walk once it reaches segmentSize.
       		            	while( !stopRequested ) {
       		            		// While the engine is not in AAC mode, this loop spins without
       		            		// reading any data.
       		            		if( playbackEngine.m_audioMode != PlaybackEngine.MODE_AAC ) {
       		            			continue;
       		            		}
       		            		if(getSize >= segmentSize) {
       		            			AppLog.warn("PlayEngineManager hls getSize >= rangeSize " + getSize + " rangeSize " + segmentSize);
       		            			break;
       		            		}
       		            		String syncBits = "" ;
       		                    // Each byte is rendered as an 8-character binary string so header
       		                    // fields can be cut out by character position.
       		                    int iData = inputStreamData.read();    
       		                    String tempString1 = Integer.toBinaryString(iData );    
       		                    while(tempString1.length()<8){    
       		                        tempString1 = "0" + tempString1;  
       		                    }  
       		                    syncBits += tempString1;
       		                    
       		                    int secondByte = inputStreamData.read();    
       		                    tempString1 = Integer.toBinaryString(secondByte );    
       		                    while(tempString1.length()<8){    
       		                        tempString1 = "0" + tempString1;  
       		                    }  
       		                    
       		                    
       		                    syncBits += tempString1;
       		                    // The ADTS syncword is the first 12 bits all set; bytes 0xFF 0xF1
       		                    // give "1111111111110001", whose first 12 characters are all '1'.
       		                    syncBits = syncBits.substring(0, 12);
       		                    getSize = getSize + 2;
       		                    if (syncBits.equals("111111111111"))  //判断是否是ADTS文件（前12位全为1）    
       		                    {  
       		                    	String cc = "" ;
       		                        iData = inputStreamData.read();    
       		                        tempString1 = Integer.toBinaryString(iData );    
       		                        while(tempString1.length()<8){    
       		                            tempString1 = "0" + tempString1;  
       		                        }  
       		                        cc += tempString1;
       		                        
       		                        iData = inputStreamData.read();    
       		                        tempString1 = Integer.toBinaryString(iData );    
       		                        while(tempString1.length()<8){    
       		                            tempString1 = "0" + tempString1;  
       		                        }  
       		                        
       		                        
       		                        cc += tempString1;
       		                        // cc holds header bytes 3 and 4. Characters 2-5 are the
       		                        // sampling-frequency index, and characters 7-9 are the channel
       		                        // configuration. For 0x50 0x80, cc is "0101000010000000",
       		                        // which gives index "0100" = 4 and channels "010" = 2.
       		                        int nSampleIndex = Integer.valueOf(cc.substring(2, 6) , 2);
       		                        String tmpChannelNumberString;
       		                        tmpChannelNumberString = cc.substring(7 , 10);
       		                        if( audioParamsSet == 0) {
       		                        	audioParamsSet = 1;
       		                        	playbackEngine.nChannels = Integer.valueOf(tmpChannelNumberString, 2);
       		                        	playbackEngine.aacSample_Index = nSampleIndex;
       		                        	playbackEngine.nChannels_decoder = playbackEngine.nChannels;
       		                        	log( "hls 音频参数nChannels: "+ playbackEngine.nChannels+" aacSample_Index "+playbackEngine.aacSample_Index );
       		                        }
       		                        
       		                    	String s = "" ;
       		                        iData = inputStreamData.read();    
       		                        tempString1 = Integer.toBinaryString(iData );    
       		                        while(tempString1.length()<8){    
       		                            tempString1 = "0" + tempString1;  
       		                        }  
       		                        s += tempString1;
       		                        iData = inputStreamData.read();    
       		                        tempString1 = Integer.toBinaryString(iData );    
       		                        while(tempString1.length()<8){    
       		                            tempString1 = "0" + tempString1;  
       		                        }  
       		                        s += tempString1;
       		                        
       		                        // The 13-bit frame length is built from the last 2 bits of
       		                        // byte 4, all of byte 5, and the top 3 bits of byte 6. It
       		                        // includes the 7-byte header, so a length of 371 leaves a
       		                        // payload of 364.
       		                        String frameLengthBits = (cc.substring(14) + s).substring(0,  13);
       		                        int n = Integer.valueOf(frameLengthBits,2) ;

       		                        int frameLen = n - 7;
       		                        // The seventh header byte is consumed here so readFully starts
       		                        // at the payload; a 7-byte header with no CRC is assumed.
       		                        inputStreamData.read(); // 7th ADTS header byte
       		                        if( frameLen < 0 ) {
       		                        	AppLog.warn("hls frameLen < 0");
       		                        	break;
       		                        }
       		                        byte[] tmpdata = new byte[frameLen];
       		                        inputStreamData.readFully( tmpdata );
       		                        
       		                        if( frameLen < 0 ) {
       		                        	AppLog.warn("hls frameLen < 0");
       		                        	break;
       		                        }
       		                        
       		                        AudioFrame returnFrame = new AudioFrame();
       		    					returnFrame.data = tmpdata;
       		    					returnFrame.offset = 0;
       		    					
       		    					// 回传当前缓冲到的位置
   						 			playbackEngine.m_capacity += frameLen + 6;
   						 			getSize +=  frameLen + 5;
   						 			playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
   						 			
   						 			// The frame count is estimated from the segment size. For a
   						 			// 100000-byte, 10-second segment with 364-byte frames that
   						 			// gives 100000 / 370 = 270 frames, so about 37 ms is added per
   						 			// frame. Frames are dropped while elapsedMs is below
   						 			// tmpJumpTime, which stays 0 when there is no seek.
   						 			int frameCount = segmentSize / (frameLen + 6);
   						 			if( playbackEngine.aac_frameLen == 0 ) {
   						 				playbackEngine.aac_frameLen = frameLen;
   						 			}
   						 			
   						 		    elapsedMs += (int)(tmpM3u8Item.duration * 1000.0 / frameCount);
   	    		    			    if( elapsedMs < tmpJumpTime ) { 
   	    		    			    	continue;
   	    		    			    }
   		    			            // The frame that completes the last segment in the list is
   		    			            // flagged as last.
   		    			            if( id3Exists == true && getSize >= segmentSize){
   		    			            	returnFrame.last = true; // 最后一帧再短也要送出
   		    			            }
   		    			            // Payloads of 16 bytes or fewer are dropped, unless they are
   		    			            // flagged last.
   		    			            if( frameLen > 16 || returnFrame.last ) {  // 正式数据
   		    			                fileStream.addData(returnFrame);
   		    		    			}
   		    					else
   		    					{
   		    						log("hls  frameLen " + frameLen);
   		    					}
       		                    }
       		                    else {     
                                	 // Data that does not start with a syncword has three bytes
                                	 // consumed. If those bytes (iData still holds the first one)
                                	 // spell "ID3", seven more bytes complete the 10-byte tag
                                	 // header, and the tag length from GetTagLenFromFile minus 10
                                	 // is skipped as the tag body.
                                	 int thirdByte = inputStreamData.read();    
                                	 getSize ++;
                                	
                                	 if( iData == 'I' && secondByte == 'D' && thirdByte == '3' ) {
                            			 AppLog.warn( "hls 存在ID3" );  
                            			 byte[] ID3HeaderData = new byte[7];
                            			 inputStreamData.readFully(ID3HeaderData);
                            			 getSize += 7;
       		       		                 int id3Len = playbackEngine.GetTagLenFromFile(ID3HeaderData);      		       		       		               
       		       		                 id3Len -= 10;  
       		       		                 log( "hls id3len "+ id3Len );
       		       		                 // A tag length of zero or less ends the frame walk for
       		       		                 // this segment.
       		       		                 if( id3Len <= 0) {
       		       		                     break;
       		       		                 }
       		       		                 skipBytesFully( inputStreamData, id3Len );
       		       		                 getSize += id3Len;
                                	 }        	

                                }
       		                }
       		            	// Both the raw stream and its DataInputStream wrapper are closed once
       		            	// the frame walk for this segment ends.
       		            	inputStream.close();   
       		            	inputStreamData.close();  
       		            	if( urlConnection != null ) {
	            	    		urlConnection.disconnect();
       		            	}
       		            }
   		       		}
   		       	} catch (Exception e) {   
   		       		 // 出错时重新下载当前切片
   		       		 i--;
   		       		 log( "hls Exception e " + e );
   	       		     AppLog.error(e);
   	       		     try {
   	       		         Thread.sleep( 1000 );
   	       		     } catch (InterruptedException ie) {
   	       		         AppLog.error(ie);
   	       		     }
   	       		     continue;
   	    		}
	       	    }
        	}
	 	} 
	 	catch( Exception e )
	 	{
	 		// Errors on the playlist request, or while parsing it, end this pass with ret still 0
	 		// after the backoff wait.
	 		AppLog.error(e);
	 		AppLog.info( "hls 连接出错e = " + e );
        	waitBeforeRetry();
	 	}     
	 	finally 
	 	{
	 		// Disconnects whichever connection was opened last, the playlist's or a segment's.
	 		if( urlConnection != null ) {
            	urlConnection.disconnect();
       		}
	 	}
        return ret;
	}

	// 按重试次数等待；若等待期间停止下载则返回true
	private boolean waitBeforeRetry() {
		// 计算等待时间
    	long sec0 = System.currentTimeMillis() / 1000;
    	long secWait = 1;
    	// The wait grows as 2 to the power retryCount: 1, 2, 4, 8 and 16 seconds for counts 0 to
    	// 4, and 30 from 5 on.
    	if(retryCount < 5) {
    		secWait = (long)Math.pow(2, retryCount); 
    	}
    	else {
    		secWait = MAX_RETRY_DELAY_SEC;
    	}
    	
    	if(secWait > MAX_RETRY_DELAY_SEC) {
    		secWait = MAX_RETRY_DELAY_SEC;
    	}
    	
    	// Sends the wait length and an error state to the engine before waiting.
    	playbackEngine.SendPlayInfo(1, (int)secWait);
    	playbackEngine.SendPlayState(-1);
    	
    	// Polling every 500 ms lets a stop end the wait within about half a second. The test uses
    	// whole-second clock values and needs a difference strictly above secWait, so a 4-second
    	// wait lasts roughly 4 to 5 seconds.
    	while(!stopRequested) {
    		
    		try {
				Thread.sleep( 500 ); 
			} catch (InterruptedException e) {
				AppLog.error(e);
			}
    		
    		long sec1 = System.currentTimeMillis() / 1000;
    		if(sec1 - sec0 > secWait) {
    			return false;
    		}
    	}
    	
    	return true;
	}

	// 读取指定长度的数据，数据不足时抛出EOFException；长度为负时读到流结束
	private static byte[] readBody(InputStream in, int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int remaining = size;
		while (size < 0 || remaining > 0) {
			// For a size of 10000, reads are capped at 4096, 4096 and then 1808 bytes, after which
			// remaining reaches 0.
			int r = in.read(buf, 0, size < 0 ? buf.length : Math.min(buf.length, remaining));
			if (r < 0) {
				if (size < 0) {
					break;
				}
				throw new EOFException();
			}
			out.write(buf, 0, r);
			remaining -= r;
		}
		return out.toByteArray();
	}

	// 跳过指定长度的数据，数据不足时抛出EOFException
	private static void skipBytesFully(DataInputStream in, int n) throws IOException {
		// Skipping is done by reading into a scratch buffer, so each step's byte count is exact,
		// and a stream that ends early raises EOFException.
		byte[] buf = new byte[4096];
		while (n > 0) {
			int r = in.read(buf, 0, Math.min(buf.length, n));
			if (r < 0) {
				throw new EOFException();
			}
			n -= r;
		}
	}

	@Override
	public int getTotalLength() {
		// Returns -1 in practice, since position.length is never changed in this class.
		return position.length;
	}
	
	/**
	 * The ratio takes effect on the next download pass through seekRatio. Any frames still queued
	 * in fileStream are discarded, so old audio is not played after the seek.
	 */
	@Override
	public void seek( double ratio ) {
		seekRatio = ratio;
        position.offset = (int)(getTotalLength()*ratio);		
        retryCount = 0;
		// 清空缓冲
		
		fileStream.clear();
	}
	
	@Override
	public int getStreamType() {
		return 1;
	}
	
	public void setSeekRatio( double seekRatio ) {
		this.seekRatio = seekRatio;
	}
	
	@Override
	public void pause() {
		paused = true;
		retryCount = 0;
	}
	
	@Override
	public void resumeDownload() {
		paused = false;
		retryCount = 0;
	}
	
	@Override
	public void stopDownload() {
		stopRequested = true;
	}
	
	@Override
	public boolean isStopped() {
		return stopRequested;
	}
	
	/**
	 * Frames are taken from fileStream, which the download thread fills.
	 */
	@Override
    public synchronized AudioFrame getFrame( int frameItemCount )
    {
    	// 取出播放数据 
    	AudioFrame frameItem = fileStream.read(frameItemCount);
    	
    	return frameItem;
    }
	
    public double getProgress(){
        // With length left at -1 this returns seekRatio, so progress reflects the last requested
        // seek rather than bytes read.
        return 0<position.length? position.offset/position.length: seekRatio;
    }
	
	// 记录数据位置的类，当前进行数据偏移情况
	public static class PlayPosition{
		public int offset;        //当前数据位置
		public int length;        //数据总长度
		
		//Construction
		public PlayPosition(){
			offset = 0;
			length = -1;
		}
	}
	@Override
	public int getDemandOffset() {
		// No offset is reported for on-demand streams here, so this always returns 0.
		return 0;
	}

	@Override
	public int getSeekOffset() {
		// getSeekOffset likewise always returns 0; seeking is handled through seekRatio instead.
		return 0;
	}
}
