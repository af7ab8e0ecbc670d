/*
 * Describes one recorded audio file stored under the application's audio folder, with its format
 * and timing metadata, and supports deletion through the DeletableItem methods. Its identity rests
 * on fileName: getKey prefixes it with "record_", equals compares it, and getPath joins it to
 * gFileFolderAudio.
 */
package InternetRadio.all.bean;

import InternetRadio.all.lib.SolteTroApplication;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.DeletableItem;

import java.io.File;

/**
 * 录音文件对象定义类
 */
public class RecordItemBean extends GeneralBaseData implements DeletableItem {
	private static final long serialVersionUID = 1L;
	public String fileName = "";
	public int size = 0;
	public String playbackPath = "";
	public String chineseName;
	public String showName;
	public String showEnName;
	public int haveTimeStamp;
	public String timestamp;
	public String startTime;
	public String durationSeconds;
	public int durationSec;

	public String nChannels;
	public String nSamplesPerSec;
	public String nAvgBytesPerSec;
	public String nBlockAlign;
	public String wBitsPerSample;
	
	public int nChannels_decoder;
	
	public int mp3Mtaint;
	public String wFormatTag;
	public String cbSize;
	public String encoudOptPara;
	public int AudioMode;
	
	public int mp3CurTime;
	public int aacCurTime;
	public int standardWmaTime;
	public int raCurTime;
	public String channelID;
	public int errorFormat;
	public int aacSample_Index;

	private boolean mIsDel;

	@Override
	public String getKey() {
		return "record_" + fileName;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RecordItemBean) {
			RecordItemBean temp = (RecordItemBean) o;
			return fileName.equals(temp.fileName);
		}
		return false;
	}

	@Override
	public String getPath() {
		return SolteTroApplication.gFileFolderAudio + "/" + fileName;
	}

	@Override
	public String getName() {
		// Returns the last path segment, so "rec/a.mp3" gives "a.mp3"; a name without separators
		// is returned as is.
		return TextUtils.isEmpty(fileName) ? "" : fileName.split(File.separator)[fileName.split(File.separator).length - 1];
	}

	@Override
	public void setIsDelete(boolean isDel) {
		// This only records the delete mark; delMySelf removes the file itself.
		mIsDel = isDel;
	}
	
	@Override
	public boolean getIsDelete() {
		return mIsDel;
	}

	@Override
	public void delMySelf() {
		File f = new File(getPath());
		// The ".info" companion file is removed only when the audio file existed, and the results
		// of delete are not checked.
		if (f.exists()) {
			f.delete();
			f = new File(getPath() + ".info");
			if (f.exists()) {
				f.delete();
			}
		}
	}
}
