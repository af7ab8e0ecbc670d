/*
 * Fetches an audio ad for the station given by rtp and rid, downloads its file into a cache folder
 * on a background thread, and then tells PlayManager the ad step is finished. requestAd hands the
 * request to AudioAd together with the handler. The handler's case 200 picks the first ad and
 * starts downloadAd, whose thread reports back with MSG_AUDIO_OK or MSG_AUDIO_FAIL. Handler paths
 * that start no download call onAdReady directly. The player then reads isDownloaded and
 * getFilePath.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import cn.soltetro.protocol.AudioAd;
import cn.soltetro.protocol.AudioAdData;
import cn.soltetro.protocol.UpAudioAdData;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

@SuppressLint("HandlerLeak")
public class AudioAdManager {

	private static AudioAdManager instance = null;
	
	private AudioAd audioAd;
	
	private final int MSG_AUDIO_OK = 100;  //下载成功
	private final int MSG_AUDIO_FAIL = 101; //下载失败
	private final int MAX_CACHED_FILES = 20; // 最多缓存个数
	private String currentFilePath = "";
	private String currentAdId = "";

	final String audioFolder = SolteTroApplication.gFileFolderAudioAD + File.separator;

	private String rtp = "";
	private String rid = "";

	private boolean downloadSucceeded = false;

	/**
	 * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
	 * that first calls getInstance. That thread needs a Looper, and onAdReady is called on it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_AUDIO_OK:
				AppLog.info("MeidaPlay: downAudioOK");
				downloadSucceeded = true;
				PlayManager.getInstance().onAdReady();
				break;
			case MSG_AUDIO_FAIL:
				AppLog.info("MeidaPlay: downAudioFall");
				downloadSucceeded = false;
				PlayManager.getInstance().onAdReady();
				break;
			// Only the first entry of mData is used. An empty or missing list lets the player go
			// on without an ad.
			case 200:
				if (audioAd.mData != null && audioAd.mData.size() > 0) {
					AudioAdData data = audioAd.mData.get(0);
					AppLog.info("MeidaPlay: downAudio data.ad_url " + data.ad_url + "id "+data.ad_id);
					currentAdId = data.ad_id;

					downloadAd(data.ad_url);
				} else {
					PlayManager.getInstance().onAdReady();
				}
				break;

			default:
				// No ad for this station (request failed).
				PlayManager.getInstance().onAdReady();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public AudioAdManager() {

	}

	public static AudioAdManager getInstance() {
		if (instance == null) {
			instance = new AudioAdManager();
		}
		return instance;
	}

	public void requestAd(String rtp, String rid) {

		this.rtp = rtp;
		this.rid = rid;

		UpAudioAdData auData = new UpAudioAdData();
		auData.rtp = rtp;
		auData.rid = rid;

		// Each request gets a new AudioAd that replaces the previous one, so case 200 reads the
		// data of the latest request.
		audioAd = new AudioAd(null, auData, handler, null, true);

		audioAd.refresh(auData);
	}

	public boolean isDownloaded() {
		return downloadSucceeded;
	}
	public void setDownloaded(boolean downloaded) {
		downloadSucceeded = downloaded;
	}

	// 获取广告文件路径
	public String getFilePath() {
		return currentFilePath;
	}

	public String getAdId() {
		return currentAdId;
	}
	public String getRtp() {
		return rtp;
	}

	public String getRid() {
		return rid;
	}

	
	private void downloadAd(final String url) {
		new Thread() {
			@Override
			public void run() {
				// currentFilePath changes on this thread before the file is complete, so readers
				// should wait for onAdReady and check isDownloaded.
				currentFilePath = audioFolder + StoragePaths.getFileName(url);
				trimCache(audioFolder, StoragePaths.getFileName(url)); // 检查缓存数量，删除多余的文件，当前文件不删除
				
				int nRet = Downloader.download(url, currentFilePath, (Handler) null);
				// A nonzero result from Downloader.download counts as success, and zero counts as
				// failure.
				if (nRet != 0) {
					Message msg = handler.obtainMessage();
					msg.what = MSG_AUDIO_OK;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = MSG_AUDIO_FAIL;
					handler.sendMessage(msg);
				}
			};
		}.start();
	}
	
	
	/**
	 * Sorts the files oldest first and removes the first needDelete of them, sparing any whose
	 * name contains fileName. With 23 files the three oldest go, or only two if the current file
	 * is among them.
	 */
	private void trimCache(String dirPath, String fileName) {
		File folder = new File(dirPath);
		File[] files = folder.listFiles();
		if (files != null) { // 删除老文件
			int needDelete = files.length - MAX_CACHED_FILES;
			if (needDelete > 0) {
				Arrays.sort(files, new FileAgeComparator());

				for (int i = 0; i < needDelete; i++) {
					if (!files[i].getName().contains(fileName)) { // 本文件不删除
						files[i].delete();
					}
				}
			}
		}
	}

	/**
	 * Sorts by ascending lastModified, so the oldest file comes first. Equal times compare as 0.
	 */
	private class FileAgeComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
				return compareLastModified((File)o1, (File)o2);
		}
		public int compareLastModified(File f1, File f2) {			
			
			if (f1.lastModified() > f2.lastModified()) {
				return 1;
			} else if (f1.lastModified() == f2.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
