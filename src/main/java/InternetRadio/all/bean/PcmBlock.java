/*
 * Buffers PCM audio in byte arrays that are filled by append and merged in a Vector. The static
 * maxSize caps how much of a block remaining() counts as usable. Any constructor given an engine
 * recomputes it, and the new value then applies to every block.
 */
package InternetRadio.all.bean;

import cn.soltetro.utils.PlaybackEngine;
import cn.soltetro.utils.AppLog;

import java.util.Vector;

/**
 * pcm数据块
 */
public class PcmBlock {
    // 数据缓冲区
    private byte[] buffer = null;
    private int dataLength = 0; 
    public int sequence = 0;
    public boolean flag = false;
    public static int maxSize = 50000;
    
    public void append(byte[] src, int off, int len) {
    	if(len <= 0) {
    		AppLog.debug("SolteTro_PcmBlock addPcmBuf error src.length: " + src.length
    				+ " len: " + len);
    		return;
    	}
    	// Callers keep len within remaining(), as mergeInto does, since arraycopy throws if the
    	// copy runs past the buffer.
    	System.arraycopy(src, off, buffer, getDataLength(), len);
    	dataLength += len;
    }
    
    public int remaining() {
    	return Math.min(maxSize, capacity()) - getDataLength();
    }
    
    public byte[] getBuffer() {
    	return buffer;
    }
    
    
    public int capacity() {
    	return buffer != null ? (buffer.length) : 0;
    }

	public int getDataLength() {
		return dataLength;
	}

	public void release() {
		buffer = null; 
	}
	
    public PcmBlock(byte[] buf, int len, int sequence, boolean flag, PlaybackEngine engine) {
    	if(engine != null) {
    		// This is half a second of audio: 2 channels × 16 bits × 44100 Hz / 8 / 2 = 88200
    		// bytes. It is raised to twice the engine's minimum buffer size when that is larger.
    		maxSize = (engine.nChannels * engine.wBitsPerSample * engine.nSamplesPerSec) / 8 / 2;  
    		int minbufSize = engine.getMinbufSize();
    		if( minbufSize != 0 && maxSize < 2 * minbufSize) {
    			maxSize = 2 * minbufSize;
    		}
    	}  
    	
    	// 无源数据时由调用方自行分配缓冲区
    	if(buf != null && buf.length < maxSize) {
    		buffer = new byte[maxSize];
    		System.arraycopy(buf, 0, buffer, 0, len); 
    	} else {
    		buffer = buf;
    	}
    	
    	dataLength = len;
    	this.sequence = sequence;
    	this.flag = flag;
    }
    
    public PcmBlock(byte[] buf, int len) {
    	this(buf, len, 0, false, null);
    }
    
    /**
     * this(null, len) sets dataLength to len, so it is reset to 0 after allocating an empty buffer
     * of len bytes.
     */
    public PcmBlock(int len) {  
    	this(null, len);
    	if(len > 0) {
    		buffer = new byte[len];
    		dataLength = 0;
    	}
    }
    
    public void mergeInto(Vector<PcmBlock> list) {
    	if(list.size() > 0) {
        	PcmBlock last = list.lastElement();
        	// The block is folded into the last one only when it fits strictly; otherwise it is
        	// added as a new element.
        	if(last.remaining() > getDataLength()) {
        		last.append(getBuffer(), 0, getDataLength());
        		last.sequence = sequence;
        		last.flag = flag;
        		return;
        	}
    	}
    	
    	list.add(this);
    }
}
