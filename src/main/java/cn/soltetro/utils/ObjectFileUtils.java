/*
 * Java serialization helpers that read and write objects to files or memory, plus wait/notify
 * helpers on a shared monitor. Every failure is logged and turned into a null result or a no-op.
 * writeObjectToFile serializes into memory before touching the file, and deepCopy reuses
 * readObject to rebuild a copy.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象读写工具类
 */
public class ObjectFileUtils {
	
	/*
	 * 从文件中读取序列化对象
	 */
	public static Object readObjectFromFile(String filePath)
	{
		Object target = null;
		// A null path or a missing file returns null without logging.
		if(filePath == null)
			return target;
		try {
			File file = new File(filePath);
			if (!file.exists())
				return target;
			FileInputStream fis = new FileInputStream(file);
			// readObject catches its own errors, so close still runs after a bad file.
			target = readObject(fis);			
			fis.close();
		} catch (Exception e) {
			AppLog.error(e);
			AppLog.debug("*", "mDownloadFileList.size():" + e.getMessage());
		}
		return target;
	}
	
	public static Object readObject(InputStream fis)
	{
		Object target = null;
		try {
			ObjectInputStream ois = new ObjectInputStream(fis);
			target = ois.readObject();
			ois.close();
		} catch (Exception e) {
			AppLog.error(e);
		}
	    return target;
	}
	
	/**
	 * 深度复制对象，复制失败时返回原对象
	 * 原理是把一个对象写入内存，然后再从内存程成另外一个对象，利用了序列化和反序列化的原理，这种办法可以深度复制复杂对象
	 * 
	 */
	public static Object deepCopy(Object object) {
        // Returns the original when serialization or rereading fails. The whole object graph must
        // be Serializable for a real copy.
        Object temp = object;
        try {
            ByteArrayOutputStream byteos = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(byteos);
            os.writeObject(object);
            os.close();
            ByteArrayInputStream bytei = new ByteArrayInputStream(
                    byteos.toByteArray());
            Object copy = readObject(bytei);
            if (copy != null) {
                temp = copy;
            }
        } catch (Exception e) {
            AppLog.error(e);
        }
        return temp;
    }
	
	
	public static void writeObjectToFile(Object targetObj, String filePath)
	{
		if(TextUtils.isEmpty(filePath))
			return;
		// 序列化到内存
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			// Serializing fully into memory first means a failing object returns here without
			// writing anything to the file.
			oos = new ObjectOutputStream(baos);
			oos.writeObject(targetObj);
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(e);
			return;
		}
		
		// 将内存中的对象写入文件 
		InputStream input = new ByteArrayInputStream(baos.toByteArray());
		int fileSize = 0;
		try {
			// For a ByteArrayInputStream this is the full byte count. A successful
			// ObjectOutputStream write includes a stream header, so the count is above zero.
			fileSize = input.available();
		} catch (Exception e) {
			AppLog.error(e);
		} 
		
		if (fileSize > 0) {
			StoragePaths.writeToFile(input, filePath);
		}
		
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(e);
		}
		try {
			input.close();
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(e);
		}
		
	}
	
	/**
	 * 等待某个对象处理完毕通知消息
	 */
	public static void waitObject(Object sync)
	{	
		if(sync != null)
		{
			synchronized(sync)
			{
				try {
					// Returns after notifyObject on the same object, or on interrupt, which is
					// only logged. A notify sent before this wait starts is not remembered.
					sync.wait();
				} catch (InterruptedException e) {
					AppLog.error(e);
				}
			}
		}
	}
	
	public static void waitObjectTimeout(Object sync, long timeout)
	{	
		if(sync != null)
		{
			synchronized(sync)
			{
				try {
					// The timeout is in milliseconds; 0 waits with no limit.
					sync.wait(timeout);
				} catch (InterruptedException e) {
					AppLog.error(e);
				}
			}
		}
	}
	
	/**
	 * 通知某个对象处理完毕
	 */
	public static void notifyObject(Object sync)
	{
		if(sync != null)
		{
			synchronized(sync)
			{
				// Wakes every thread waiting on sync, not just one.
				sync.notifyAll();
			}
		}
	}
	
	
	
	
}
