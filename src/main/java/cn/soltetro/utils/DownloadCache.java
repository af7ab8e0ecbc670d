/*
 * Buffers downloaded audio between a writer that calls writeBlock or appendBlock and a reader that
 * calls read, in one of two modes chosen per call from the URL and engine.supportCache. In memory
 * mode, frames queue in blocks, and read returns either whole frames or an exact byte count cut
 * across frames. In file mode, each chunk is written at its offset into the engine's temp file and
 * logged as a PlayProgress segment in engine.cacheList, and read pulls bytes from readPos once the
 * segments cover them. Writers notify readSignal and wait on writeSignal when they get too far
 * ahead; readers do the reverse. init must run before any file-mode write or sized read, because
 * both dereference engine and engineData.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.lib.SolteTroApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class DownloadCache {
 
	public int					readPos = 0;//读取位置
	public int					endPos = 0;//读取结束位置
	/**
	 * In-memory queue with the oldest frame at index 0, shared by writer and reader under
	 * listLock.
	 */
	public Vector<AudioFrame> 	blocks  = new Vector<AudioFrame>();
	/**
	 * Running byte count kept only by appendBlock and the whole-frame read; writeBlock's memory
	 * path sums the queue through getCachedBytes instead.
	 */
	private long				cachedBytes = 0;
	/**
	 * 204800 bytes; a memory-mode writer blocks on writeSignal once the queue holds at least this
	 * much.
	 */
	private final static int	bufferSize  = 200*1024; // 200KB
	private final static double flushThreshold = 2.4*1024*1024;//写入位置与读取位置相差超过该量时写入等待
	private PlaybackEngine		engine = null;
	private PlayEngineData 	engineData = null;
	
	public	RandomAccessFile	readFile = null;	//读取临时缓存文件
	private Object				listLock  = new Object();
	private Object				readSignal = new Object();
	protected Object 			writeSignal = new Object();
	
	public DownloadCache() {
		blocks.clear();
		cachedBytes = 0;
	}

	/**
	 * Frames whose data is null add nothing to the total.
	 */
	public int getBufferLength()
	{
		synchronized(listLock)
		{
			int length = 0;
			for(int i=0;i<blocks.size();i++)
			{
				if(blocks.get(i).data != null)
				{
					length += blocks.get(i).data.length;
				}
			}
			
			return length;
		}
	}
	
	/**
	 * Drops only whole leading frames: with frames of 100, 200 and 300 bytes and move 250, the
	 * 100-byte frame goes, 150 remains, and since 150 < 200 the loop stops with the 200-byte frame
	 * untouched.
	 */
	public void skipBytes(int move)
	{
		int movepos = move;
		synchronized(listLock)
		{
			for(int i=0;i<blocks.size();i++)
			{
				if(blocks.get(i).data != null)
				{
					AppLog.debug("PlayEngineManager movepos"+movepos);
					if(movepos < blocks.get(i).data.length)
					{
						break;
					}
					movepos -= blocks.get(i).data.length;
					// The decrement keeps i on the frame that slid into the removed slot.
					blocks.remove(i--);
				}
			}
			
			AppLog.debug("PlayEngineManager getBufLenght() "+getBufferLength());
		}
	}
	
	public void signalRead(){

		ObjectFileUtils.notifyObject(readSignal);
	}
	
	public void addData(AudioFrame frame)
	{
		writeBlock(frame, null);
	}
	
	/**
	 * The first non-null engine is kept for good, while endPos and engineData are replaced on
	 * every call.
	 */
	public void init(PlaybackEngine engine, PlayEngineData engineData,int readEndPos)
	{
		if(this.engine == null)
		{
			this.engine = engine;
		}
		endPos = readEndPos;
		this.engineData = engineData;
	}
	/**
	 * File mode applies only when chunk position info is given, the URL is cacheable and the
	 * engine supports caching; every other case queues the frame in memory.
	 */
	public void writeBlock(AudioFrame audioFrame,Downloader.FileDataInfo fileDataInfo)
	{
		tagMode(audioFrame);
		boolean waitWrite = false;
		if(fileDataInfo != null && !CommUtils.isNoCacheUrl(engineData.url) && engine.supportCache)
		{
			synchronized(listLock){
				if(engine.mTmpWriteFile == null)
				{
					engine.createTmpFileStream(engineData.url,fileDataInfo.totalSize);
				}
				if(engine.mTmpWriteFile != null)
				{
					try {
						// Writing at the absolute offset makes the temp file mirror the stream
						// byte for byte.
						engine.mTmpWriteFile.seek(fileDataInfo.startPos);
						engine.mTmpWriteFile.write(audioFrame.data);
						
						// Records a finished segment: for startPos 0 and a 4096-byte chunk,
						// position 0, duration 4096 and startPos becomes 4096; paused=true is what
						// read checks before trusting a segment.
						PlayProgress progress = new PlayProgress();
						progress.position = fileDataInfo.startPos;
						endPos = fileDataInfo.totalSize;
						fileDataInfo.startPos += audioFrame.getLength();//下一次写入的文件位置
						progress.duration = fileDataInfo.startPos;
						progress.paused = true;
						engine.DemandSendMsgToUI(1010, fileDataInfo.startPos, fileDataInfo.totalSize);//用这一点 更新进度条
						engine.cacheList.add(progress);
						ObjectFileUtils.notifyObject(readSignal);
						
						
						
						if(progress.duration == fileDataInfo.totalSize)
						{
							for(int i=0;i<engine.cacheList.size();i++)
							{
						      	PlayProgress preDate = engine.cacheList.get(i);
						      	AppLog.error("bufferData  read data.begin  "+preDate.position+"--data.end "+preDate.duration);
							}
							
							
						}
						
						// Backpressure: if the download offset runs at least flushThreshold
						// (2.4*1024*1024 bytes) ahead of readPos, the writer waits on writeSignal,
						// once it has left listLock, until the reader wakes it.
						if(fileDataInfo.startPos - readPos >= flushThreshold)
						{
							waitWrite = true;
						}				
						
						
					} catch (IOException e) {
						e.printStackTrace();
						
						// Recovery discards every recorded segment and deletes the temp file at
						// the same fixed path openReadFile uses, then recreates the stream; the
						// failed chunk's startPos was not advanced.
						try {
							engine.cacheList.clear();
							engine.mTmpWriteFile.close();
							engine.mTmpWriteFile = null;
							String path = SolteTroApplication.gFilePath+"downloadTmp/1.tmp";
							File tmp = new File(path);
							if(tmp.exists()){
								tmp.delete();
							}
							engine.createTmpFileStream(engineData.url,fileDataInfo.totalSize);
							
						} catch (IOException ee) {
							ee.printStackTrace();
						}
						
						
						
						AppLog.error("bufferData e "+e+ "  fileDataInfo.startPos "+fileDataInfo.startPos );
					}
				}else{
					// Creation failed earlier, so it is retried here and this chunk is not
					// written.
					engine.createTmpFileStream(engineData.url,fileDataInfo.totalSize);
				}
				
				
			}
			
		}else
		{
			synchronized(listLock){
				blocks.addElement(audioFrame);
				// Advances the offset even in memory mode so a later file-mode write lands after
				// this chunk.
				if(fileDataInfo != null)fileDataInfo.startPos += audioFrame.getLength();
				ObjectFileUtils.notifyObject(readSignal);
			}
			// 缓存满则等待
			if(getCachedBytes() >= bufferSize){
				ObjectFileUtils.waitObject(writeSignal);
			}
		}
		if(waitWrite){
			ObjectFileUtils.waitObject(writeSignal);
		}
	}

	/**
	 * Releases both a reader waiting for data and a writer waiting for space.
	 */
	public void wakeAll(){
		ObjectFileUtils.notifyObject(readSignal);
		ObjectFileUtils.notifyObject(writeSignal);
	}
	
	
	public void openReadFile()
	{
		if(readFile == null)
		{
			try {
				
				String path = SolteTroApplication.gFilePath+"downloadTmp/1.tmp";
				File tmp = new File(path);
				// Mode "rw" creates the file if it does not exist yet; on failure readFile stays
				// null.
				readFile =new RandomAccessFile(tmp, "rw");
				AppLog.error("bufferData read  mTmpReadFile"+readFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
     * 读任务：size 小于 0 时取出一个数据块，否则读取 size 个字节
     */
    public synchronized AudioFrame read(int size) {
    	AudioFrame frame = null;
    	boolean ifWaite = false;
    	
    	// Whole-frame read; taking a frame frees space, so a writer blocked on writeSignal is
    	// woken.
    	if (size < 0) { // 取出一个数据块
    		if (blocks.size() > 0) {
    			frame = blocks.get(0);
    			cachedBytes -= frame.getLength();
    			blocks.remove(0);
    			


				synchronized(listLock){
					ObjectFileUtils.notifyObject(writeSignal);
				}

    		}else{
    			ifWaite = true;
    		}
    	} else {
    		
    		
    		if (CommUtils.isNoCacheUrl(engineData.url) || !engine.supportCache) {
    			int len = getBufferLength();

    			AppLog.error("bufferData len "+len);
    			
    			// Cuts across frames: with frames of 300 and 500 bytes and size 400, the first is
    			// copied and removed, then 100 bytes come from the second, which is left holding
    			// its last 400 bytes; frame.last only copies from frames removed in full.
    			if(size < len)
    			{// 取出 size 个字节数据
    				frame = new AudioFrame();
    				byte[] buf = new byte[size];
    				int sum = blocks.size();
    				int offset = 0;
    				for(int i=0;i<sum;i++)
    				{
    					AudioFrame temp = blocks.get(0);
    					int templen = temp.getLength();
    					if(templen == size - offset)
    					{
    						System.arraycopy(temp.data, 0, buf, offset, templen);
    						offset += templen;
    						frame.last = temp.last;
    						blocks.remove(0);	
    						break;
    					}else if(templen > size - offset)
    					{
    						System.arraycopy(temp.data, 0, buf, offset, size - offset);
    						byte[] buff = new byte[templen-(size-offset)];
    						System.arraycopy(temp.data, size - offset, buff, 0, templen-(size-offset));
        					temp.data = buff;
    						break;
    					}else if(templen < size - offset)
    					{
    						System.arraycopy(temp.data, 0, buf, offset, templen);
    						offset += templen;
    						frame.last = temp.last;
    						blocks.remove(0);
    					}
    				}

    				frame.data = buf;
    				synchronized(listLock)
					{
						ObjectFileUtils.notifyObject(writeSignal);
					}

    			}else{
    				// Not enough bytes buffered, including exactly size bytes; the rest is handed
    				// over only if the newest frame is marked last, otherwise the reader waits.
    				int sum = blocks.size();//数据块总数
    				// 数据不足时，若最后一块已是结束数据则全部取出
    				if(sum >0 && blocks.get(sum-1).last)
    				{
    					logCache("getArrayBuffer last data ");
    					frame = new AudioFrame();
    					byte[] buff = new byte[len];	
    					int offset = 0;
    					for(int i=0;i<sum;i++)//取出全部数据
    					{
    						AudioFrame temp = blocks.get(0);
    						int templen = temp.getLength();
    						System.arraycopy(temp.data, 0, buff, offset, templen);	
    						offset += templen;
    						frame.last = temp.last;
    						blocks.remove(0);
    					}
    					
    					frame.data = buff;
    				}else{
    					ifWaite = true;
    				}
    				
    			}
			}else
			{
				
				try {
					
					// Fewer than three written segments counts as not enough data yet, so the
					// reader waits rather than touching the file, unless they reach the end.
					if(engine != null && (engine.cacheList.size() >= 3 || engine.cacheList.size() > 0
							&& endPos > 0 && engine.cacheList.lastElement().duration >= endPos))
					{
						
						// Opens the temp file lazily; it is reopened after it is closed at the end
						// of the stream or after an error.
						if(readFile == null)openReadFile();
						
						// Finds the segment holding readPos, skipping later-starting segments; a
						// readPos before the first segment means the data is not there yet.
						for(int i=0;i<engine.cacheList.size();i++)
						{
							//判断文件里的数据是否比readPos小，如小需要等待
							PlayProgress last = engine.cacheList.lastElement();
							
							PlayProgress data = engine.cacheList.get(i);
							AppLog.error("bufferData  read data.begin  "+data.position+"--data.end "+data.duration+" seekPos "+readPos+" size "+size);
							if(i==0&&readPos < data.position)//无数据，请求		
							{
								ifWaite = true;
								break;
								
							}
							if(readPos < data.position) continue;	
							if(readPos <= data.duration)//属于该片段范围			
							{
								
								if(data.paused)//做好了标记
								{
									// Reads past this segment only if the next one is complete and
									// covers the request or reaches endPos: with segments [0,4096]
									// and [4096,8192], readPos 4000 and size 1000 are served,
									// since 5000 <= 8192.
									if(readPos + size > data.duration)//跨段读取,把两段数据取出来
									{
										if (i + 1 < engine.cacheList.size())//当前包含2个片段
										{
											PlayProgress data2 = engine.cacheList.get(i+1);
											//判断2个片段是否可用
											if(data2.paused && (readPos + size <= data2.duration || endPos > 0 && data2.duration >= endPos))
											{
									        	readFile.seek(readPos);
									        	frame = new AudioFrame();
											}
											else
											{
												ifWaite = true;
												break;
											}
											
										}else if(endPos > 0 && data.duration >= endPos)//仅在当前片段
										{
											readFile.seek(readPos);
								        	frame = new AudioFrame();
										}
										
										
										else
										{
											ifWaite = true;
											break;
										}
									}else//在段内读取
									{
										readFile.seek(readPos);
							        	frame = new AudioFrame();
									}
									
									// Clamps at the end: with endPos 8192, readPos 8000 and size
									// 1000, 192 bytes are read, the frame is marked last and the
									// file is closed.
									if(readPos + size > endPos && endPos > 0)//超过结束位置，只读到结束位置
									{
										frame.data = new byte[endPos - readPos];
										frame.last = true;
									}else
									{
										frame.data = new byte[size];
									}
									readFile.readFully(frame.data);
									if(frame.last)
									{
										readFile.close();
										readFile = null;
									}
									//纪录读指针
									readPos = readPos+frame.data.length;
									// Wakes the writer once the written end is no more than the
									// threshold ahead of the new readPos, mirroring the writer's
									// wait condition.
									if(last.duration - readPos <= flushThreshold)//同步 更新可读数据
									{
										ObjectFileUtils.notifyObject(writeSignal);
									}

									
									break;
									
								}else//播放器缓存等待
								{
									ifWaite = true;
									break;
								}
							}	
						}
						
					}else
					{
						ifWaite = true;
					}
						
					
				} catch (IOException e) {
					e.printStackTrace();
					// The file is closed and nulled so the next read reopens it; this call then
					// waits and returns null.
					try {
						readFile.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					readFile = null;
					ifWaite = true;
				}
				
				
				
			}
    		
    	}
    	if (ifWaite){
    		// The wait is bounded to 1.5 seconds, after which read returns null if nothing was
    		// taken.
    		ObjectFileUtils.waitObjectTimeout(readSignal, 1500);
    	}
		if (frame != null) {
			tagMode(frame);
		}
		return frame;
	}

	/** A frame carries the engine's audio mode of the time it was made, unless it has its own. */
	private void tagMode(AudioFrame frame) {
		if (frame.audioMode == 0 && engine != null) {
			frame.audioMode = engine.m_audioMode;
		}
	}
    
	/**
	 * Unlike writeBlock, this keeps cachedBytes current and tests it, not a fresh sum, against
	 * bufferSize.
	 */
	protected void appendBlock(AudioFrame audioFrame) {

		tagMode(audioFrame);

		blocks.addElement(audioFrame);
		cachedBytes += audioFrame.getLength();

		synchronized(listLock){
			ObjectFileUtils.notifyObject(readSignal);
		}
		if(cachedBytes >= bufferSize){
			ObjectFileUtils.waitObject(writeSignal);
		}

	}
	
	/**
	 * Sums the queued frames under listLock so the total matches a single snapshot of the queue.
	 */
	private long getCachedBytes() {
		long ret = 0;
		synchronized(listLock) {
            for(int i=0; i<blocks.size(); i++) {
                ret += blocks.get(i).getLength();
            }
        }
		return ret;
    }
	
	private void logCache(String x) {
		if (AppLog.isDebug) {
			AppLog.debug("soltetro", "DownloadCacheMgr "+ x);
		}
	}
	
	/**
	 * Only the queue is emptied; readPos, endPos and cachedBytes keep their values.
	 */
	public void clear()
	{
		synchronized(listLock)
		{
			blocks.clear();
		}
	}
	
	
}
