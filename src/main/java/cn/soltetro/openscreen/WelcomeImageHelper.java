/*
 * Caches welcome-screen images, ad images and data files on local storage and supplies helpers
 * that size and decorate the welcome view. Every cached file is keyed by the MD5 hex of a URL. In
 * the image and data directories a file is named "<md5>_<millis>", while in the welcome directory
 * it is the bare "<md5>". Each async download spawns a thread that removes partial and empty
 * files, fetches through downloadFile into a ".tmp" sibling and renames it, then trims the
 * timestamped directories to their newest entries. Lookups rebuild a map from md5 prefix to path
 * by listing the directory on each call, and refreshWelcome compares the configured welcome URL
 * against the cached file to decide whether to download.
 */
package cn.soltetro.openscreen;

import InternetRadio.all.R;
import InternetRadio.all.lib.SolteTroApplication;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.soltetro.utils.ChannelData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.StoragePaths;
import cn.soltetro.utils.DebugLog;
import cn.soltetro.utils.UnicomAccess;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class WelcomeImageHelper {
	/**
	 * Reads the file's bytes and decodes them into a bitmap wrapped as a drawable tied to the
	 * context's resources; returns null when the read yields no bytes or decoding yields no
	 * bitmap, so callers must check for null.
	 */
	public static Drawable loadDrawable(Context context, String imagePath) {
		Drawable drawable = null;
		byte[]data = StoragePaths.readFile(imagePath);
		Bitmap b = null;
		if (data != null) {
			b = CommUtils.bytesToBitmap(data);
		}
		if (b != null) {
			drawable = new BitmapDrawable(context.getResources(), b);
		}
		return drawable;
	}
	
	
	
	/**
	 * Returns false for an empty name, and false after deleting the file when its header cannot be
	 * decoded; any decodable image returns true whatever its size.
	 */
	public static boolean isValidImage(String filename) {
		if (!TextUtils.isEmpty(filename)) {
			BitmapFactory.Options op = new BitmapFactory.Options();
			// 设置该属性为true，返回的bitmap为空，但依然可以通过options获得宽高等信息
			op.inJustDecodeBounds = true;
			// When the file is missing or not an image, BitmapFactory leaves outWidth and
			// outHeight at -1, which the check below treats as a broken file.
			BitmapFactory.decodeFile(filename, op); //获取到尺寸、类型等信息
			int imageWidth = op.outWidth;
			int imageHeight = op.outHeight;
			//指定图片的宽高比
			int baseWidthBase = 480;
			int baseHeightBase = 602;
			//图片的最小宽度
			int minLimitWidth = 300;
			if(op.mCancel || imageWidth <= 0 || imageHeight <= 0) {
				deleteFile(filename);
				return false;
			}
			if (imageWidth >= minLimitWidth && imageHeight >= imageWidth * baseHeightBase / baseWidthBase) {
				// 尺寸检查不影响返回结果
			}
		} else {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Builds "<image dir>/<md5 of url>_<current millis>"; the part before the first underscore is
	 * what mapImageFiles keys on, and the part after is what sortByTimestamp orders by. A null URL
	 * yields "", while an empty one still gets a path.
	 */
	public static String createTimedImagePath(String url) {
		if(url == null) {
			return "";
		}
		long downloadTime = System.currentTimeMillis();
		String marker = md5(url);
		return getImageDir() + "/" + marker + "_" + downloadTime;
	}
	
	/**
	 * Welcome files carry only the md5 with no timestamp, so getWelcomeFileName can compare the
	 * bare file name directly against md5(url) in isWelcomeCached.
	 */
	public static String createWelcomePath(String url) {
		if(TextUtils.isEmpty(url)) {
			return "";
		}
		String marker = md5(url);
		return getWelcomeDir() + "/" + marker;
	}
	
	/**
	 * Same layout as createTimedImagePath but in the data directory; downloadDataAsync passes the
	 * link URL here, so lookups through getDataPath must use that same link URL.
	 */
	public static String createTimedDataPath(String url) {
		if(TextUtils.isEmpty(url)) {
			return "";
		}
		long downloadTime = System.currentTimeMillis();
		String marker = md5(url);
		return getDataDir() + "/" + marker + "_" + downloadTime;
	}
	
	/**
	 * Each directory is the application file root joined with a ScreenConfig key; no separator is
	 * added here.
	 */
	public static String getImageDir() {
		return SolteTroApplication.gFilePath + ScreenConfig.KEY_ADER;
	}
	public static String getWelcomeDir() {
		return SolteTroApplication.gFilePath + ScreenConfig.KEY_DEFAULT_IMG;
	}
	public static String getDataDir() {
		return SolteTroApplication.gFilePath + ScreenConfig.KEY_VIDEO;
	}

	/**
	 * Looks up md5(url) in a fresh directory listing; returns "" for a null URL but null when no
	 * cached file matches, so callers should handle both.
	 */
	public static String getImagePath(String url) {
		if(url == null) {
			return "";
		}
		HashMap<String, String> map = WelcomeImageHelper.mapImageFiles();
		String marker = md5(url);
		return map.get(marker);
	}
	public static String getDataPath(String url) {
		if(url == null) {
			return "";
		}
		HashMap<String, String> map = WelcomeImageHelper.mapDataFiles();
		String marker = md5(url);
		return map.get(marker);
	}
	
	/**
	 * Maps the md5 prefix to a file path. When several files share a prefix, the last one listed
	 * wins. Like mapImageFiles, this skips ".tmp" files and empty files.
	 */
	public static HashMap<String, String> mapDataFiles() {
		HashMap<String, String> map = new HashMap<String, String>();
		String dirpath = getDataDir();
		final File dir = new File(dirpath);
		final File[] cacheFiles = dir.listFiles();
		if (cacheFiles != null) {
			for (int i = 0; i < cacheFiles.length; i++) {
				if ((cacheFiles[i].isFile())&&(cacheFiles[i].length() >0)) {
					String name = cacheFiles[i].getName();
					if (name.endsWith(".tmp")) continue;
					// Splitting "abc_42" gives ["abc","42"], so the key is the md5 part; a name
					// with no underscore is used whole as the key.
					final String[] splits =
						name.split("_");
					if (splits != null && splits.length > 0) {
						final String fileUrl = splits[0];
						String path = cacheFiles[i].getPath();
						map.put(fileUrl, path);
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * Rebuilds the map on every call with nothing kept between calls, so a file renamed from .tmp
	 * becomes visible on the next lookup.
	 */
	public static HashMap<String, String> mapImageFiles() {
		final HashMap<String, String> map = new HashMap<String, String>();
		final String dirpath = getImageDir();
		final File dir = new File(dirpath);
		final File[] cacheFiles = dir.listFiles();
		if (cacheFiles != null) {
			for (int i = 0; i < cacheFiles.length; i++) {
				// Zero-length and non-file entries are skipped, so the empty placeholder
				// downloadFile creates before a transfer is never returned.
				if (!cacheFiles[i].isFile() || cacheFiles[i].length() == 0) continue;
				String name = cacheFiles[i].getName();
				if (name.endsWith(".tmp")) continue;
				final String[] splits =
					name.split("_");
				if (splits != null && splits.length > 0) {
					final String fileUrl = splits[0];
					String path = cacheFiles[i].getPath();
					map.put(fileUrl, path);
				}
			}
		}
		return map;
	}
	
	/**
	 * Keeps the ScreenConfig.LONG_DELAY newest data files and deletes the rest; the early return
	 * counts raw listing entries, directories included.
	 */
	public static void trimDataFiles() {
		String dirpath = getDataDir();
		final File dir = new File(dirpath);
		final File[] files = dir.listFiles();
		if (files == null || files.length == 0 || files.length <= ScreenConfig.LONG_DELAY) {
			return;
		}
		final String[] fileLists = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				fileLists[i] = files[i].getName();
			}
		}
		// sortByTimestamp reorders this same array newest first, so indexes from LONG_DELAY onward
		// are the oldest; with LONG_DELAY + 2 files, the two oldest are removed.
		final String[] sorts = sortByTimestamp(fileLists);
		if (sorts == null || sorts.length <= ScreenConfig.LONG_DELAY) {
			return;
		}
		for (int i = ScreenConfig.LONG_DELAY; i < sorts.length; i++) {
			String child = sorts[i];
			deleteFile(getDataDir() + "/" + child);
		}
	}
	
	/**
	 * Same trimming as trimDataFiles, applied to the image directory and keeping the
	 * ScreenConfig.SHORT_DELAY newest files.
	 */
	public static void trimImageFiles() {
		String dirpath = getImageDir();
		final File dir = new File(dirpath);
		final File[] files = dir.listFiles();
		if (files == null || files.length == 0 || files.length <= ScreenConfig.SHORT_DELAY) {
			return;
		}
		final String[] fileLists = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				fileLists[i] = files[i].getName();
			}
		}
		final String[] sorts = sortByTimestamp(fileLists);
		if (sorts == null || sorts.length <= ScreenConfig.SHORT_DELAY) {
			return;
		}
		for (int i = ScreenConfig.SHORT_DELAY; i < sorts.length; i++) {
			String child = sorts[i];
			deleteFile(getImageDir() + "/" + child);
		}
	}
	
	/**
	 * Bubble sort in place, so the returned array is the argument itself. It orders descending by
	 * the number after the first underscore, and names with no underscore or a non-numeric part
	 * count as 0 and sink to the end. Example: ["a_5","c","b_9"] becomes ["b_9","a_5","c"].
	 */
	public static String[] sortByTimestamp(String[] fileLists) {
		if (fileLists == null) {
			return null;
		}
		String[] result = fileLists;
		for (int i = 0; i < result.length; i++) {
			for (int j = 0; j < result.length - i - 1; j++) {
				String child0 = result[j];
				String child1 = result[j + 1];
				String[] splits0 = child0.split("_");
				String[] splits1 = child1.split("_");
				long time0 = 0;
				if (splits0 != null && splits0.length > 1) {
					try {
						time0 = Long.parseLong(splits0[1]);
					} catch (Exception ex) {
						
					}
					
				}
				long time1 = 0;
				if (splits1 != null && splits1.length > 1) {
					try {
						time1 = Long.parseLong(splits1[1]);
					} catch (Exception ex) {

					}
				}
				// Strict less-than leaves entries with equal timestamps in their current relative
				// order.
				if (time0 < time1) {
					String temp = result[j];
					result[j] = result[j + 1];
					result[j + 1] = temp;
				}
			}
		}
		return result;
	}
	
	/**
	 * Runs on a new thread per call: clears partial and empty files, downloads url into a path
	 * named after linkUrl, then trims, in that order so the fresh file with the latest timestamp
	 * is among those kept.
	 */
	public static void downloadDataAsync(final String url, final String linkUrl) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				WelcomeImageHelper.cleanDir(WelcomeImageHelper.getDataDir());
				WelcomeImageHelper.downloadFile(WelcomeImageHelper.createTimedDataPath(linkUrl), url);
				WelcomeImageHelper.trimDataFiles();
			}
			
		}).start();
	}
	
	/**
	 * Same sequence as downloadDataAsync for the image directory, with the file named after the
	 * download URL itself.
	 */
	public static void downloadImageAsync(final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				cleanDir(getImageDir());
				downloadFile(createTimedImagePath(url), url);
				trimImageFiles();
			}
			
		}).start();
	}

	/**
	 * Deletes the whole welcome directory before downloading, so only this download's files remain
	 * there, matching the single-file layout getWelcomeFileName expects.
	 */
	public static void downloadWelcomeAsync(final String url) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String path = getWelcomeDir();
				final File dir = new File(path);
				
				StoragePaths.deleteDir(dir);
				downloadFile(createWelcomePath(url), url);
			}
			
		}).start();
	}

	/**
	 * Downloads fileUrl to filePath through a sibling ".tmp" file, renaming only when the byte
	 * count matches Content-Length or the length is unknown; errors are printed and swallowed, so
	 * the caller gets no result.
	 */
	public static void downloadFile(String filePath, String fileUrl) {
		if(TextUtils.isEmpty(fileUrl)) {
			return;
		}
        try {
            String tmpPath = filePath + ".tmp";

            URL myFileUrl = new URL(fileUrl);
            HttpURLConnection conn = null;
            // When UnicomAccess allows it, the request goes through its HTTP proxy with Basic
            // credentials encoded in Base64 without line wrapping.
            if(UnicomAccess.isAllowedNow()){
            		Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortHttp));
            		conn = (HttpURLConnection) myFileUrl.openConnection(proxy);
            		String sEncoded = android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP);
            		conn.setRequestProperty("Authorization", "Basic " + sEncoded);
            }else{
            		conn = (HttpURLConnection) myFileUrl.openConnection();
            }
            conn.setDoInput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // getResponseCode sends the request; connecting and reading are bounded by the
            // 30-second timeouts set above.
            int rc = conn.getResponseCode();
            long lenght = conn.getContentLength();
            long tmpLenght = 0;
            // If the target is missing, an empty file is created first along with its parent
            // directories; cleanDir later removes it if the download never replaces it.
            File file = new File(filePath);
            if (file.exists()) {
            	tmpLenght = file.length();
			}else {
				File parent = file.getParentFile();
				parent.mkdirs();
				file.createNewFile();
			}
            if (rc != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return;
			}else{
				// A target already holding exactly Content-Length bytes counts as complete and
				// skips the transfer; with an unknown length (-1) this never applies.
				if (lenght > 0 && lenght == tmpLenght) {
					//已经下载完毕
					return;
				}
			}
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(tmpPath,false);
            
            byte[] buffer = new byte[1024];
            int readLen = 0;
            int nowLen = 0;
            int nowPos = 0;
            int notifyPercent = 0;
            // Stops at end of stream or once Content-Length bytes are in; e.g. with length 2500
            // and full 1024-byte reads, totals go 1024, 2048, 2500 and the loop breaks there.
            while ((readLen = is.read(buffer)) != -1) {
                if (readLen > 0) {
                	nowLen += readLen;
                    fos.write(buffer, 0, readLen);
                    if(nowLen == lenght){
                    	break;
                    }
                    nowPos = (int) (nowLen*100 / lenght);
                    if(nowPos - notifyPercent > 2){
                        notifyPercent = nowPos;
                    }
                }
            }
            fos.close();
            if(lenght <= 0 || nowLen == lenght){ // a cut-off download stays a .tmp for cleanDir
            	File newFile = new File(tmpPath);
            	newFile.renameTo(new File(filePath));
            }
            is.close();
            conn.disconnect();
       } catch (Exception e) {
            e.printStackTrace();
       }
	}
	
	/**
	 * Cleans the welcome directory, then returns its single file's name (the md5 marker), or ""
	 * when it is empty; finding several files deletes the directory and also returns "".
	 */
	private static String getWelcomeFileName() {
		String fileName = "";
		String dirpath = WelcomeImageHelper.getWelcomeDir();
		WelcomeImageHelper.cleanDir(dirpath);
		final File dir = new File(dirpath);
		final File[] cacheFiles = dir.listFiles();
		if (cacheFiles == null || cacheFiles.length == 0) {
			// 文件夹中没有文件
			return fileName;
		}
		if (cacheFiles.length == 1) {
			// 文件夹中只有一个启动画面
			fileName = cacheFiles[0].getName();
		} else if (cacheFiles.length > 1) {
			// 文件夹中有多个启动画面，不应该，清空该文件夹数据
			StoragePaths.deleteDir(dir);
		}
		return fileName;
	}
	
	/**
	 * Like getWelcomeFileName but returns the absolute path and leaves extra files in place,
	 * returning "" unless exactly one file remains after cleaning.
	 */
	public static String getWelcomePath() {
		String path = "";
		String dirpath = WelcomeImageHelper.getWelcomeDir();
		WelcomeImageHelper.cleanDir(dirpath);
		final File dir = new File(dirpath);
		final File[] cacheFiles = dir.listFiles();
		if (cacheFiles == null || cacheFiles.length == 0) {
			// 文件夹中没有文件
			return path;
		}
		if (cacheFiles.length == 1) {
			// 文件夹中只有一个启动画面
			path = cacheFiles[0].getAbsolutePath();
		} 
		return path;
	}
	
	/**
	 * True only when the single welcome file is named md5(url); a differing, missing or ambiguous
	 * file gives false. Calling it also cleans the directory and may delete it.
	 */
	public static boolean isWelcomeCached(String url){
		boolean result = false;
		if(!TextUtils.isEmpty(url)){
			String marker = md5(url);
			String shouldCache = marker;
			String current = getWelcomeFileName();
			if(TextUtils.equals(shouldCache, current)
					&& !TextUtils.isEmpty(current)) {
				result = true;
			}
		}
		return result;
	}


	/**
	 * File.delete removes a file or an empty directory, and its result is ignored; an empty path
	 * does nothing.
	 */
	public static void deleteFile(String daemonPath) {
		if(!TextUtils.isEmpty(daemonPath)){
			final File dir = new File(daemonPath);
			dir.delete();
		}
	}
	
	/**
	 * 清理指定文件夹中没下载完毕的tmp文件和大小为0的文件
	 */
	public static void cleanDir(String daemonPath) {
		// Matches ".tmp" anywhere in the full path rather than only as a suffix, and the length
		// check also catches the empty placeholders downloadFile creates. A null entry ends the
		// scan.
		final File dir = new File(daemonPath);
		final File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i] == null) {
				return;
			}
			if (files[i].getPath().contains(".tmp")) {
				files[i].delete();
			}
			//去除大小为0的图片
			if (files[i].length() == 0) {
				files[i].delete();
			}
		}
	}
	
	/**
	 * Hex MD5 of the string's bytes in the platform default charset, used as the cache key
	 * throughout; returns null only if MD5 is unavailable.
	 */
	public static String md5(String str){
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			return toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Emits two lowercase hex digits per byte, high nibble first, so MD5 gives 32 characters: byte
	 * 0x0A gives "0a" and byte -1 gives "ff", because masking with 0xF drops the sign bits the
	 * shift carries.
	 */
	private static String toHex(MessageDigest digest) {
		StringBuilder sb = new StringBuilder();
		byte[] result = digest.digest();
		for (byte b : result) {
			sb.append(Integer.toHexString((b >> 4) & 0xF));
			sb.append(Integer.toHexString(b & 0xF));
		}
		return sb.toString();
	}
	
	/**
	 * Space left below the welcome image when a 480x602 picture is scaled to screen width; without
	 * a context it falls back to 75dp rounded to pixels, e.g. 150 at density 2.0.
	 */
	public static int getBottomHeight(Context cxt){
		int bottomHeight = 0;		
		if (cxt == null) {
			
			bottomHeight = (int) (75 * android.content.res.Resources.getSystem().getDisplayMetrics().density + 0.5f);
		}else{
			int sc_w = CommUtils.getScreenWidth();
			int sc_h = CommUtils.getScreenHeight();
			int image_w = 480;
			int image_h = 602;
			// E.g. on a 1080x1920 screen, 1080*602/480 = 1354 after integer division; with a 60px
			// status bar the result is 1920-1354-60 = 506, and it turns negative when the scaled
			// image plus status bar exceed the screen height.
			int scaledHeight = sc_w * image_h / image_w;
			int statusBarHeight = CommUtils.getStatusBarHeight(cxt);
			bottomHeight = sc_h - scaledHeight - statusBarHeight;
			DebugLog.logDebug("KSZ7", "", "sc_w=" + sc_w + ":sc_h=" + sc_h
					+ ":image_w=" + image_w + ":image_h=" + image_h
					+ ":bottomHeight=" + bottomHeight + ":statusBarHeight="
					+ statusBarHeight);
		}
		return bottomHeight;
	}
	
	//显示渠道对应得图片，不需要的隐藏掉
    public static void showChannelImage(Activity cxt, ImageView iv){
        if ((cxt == null) || cxt.isFinishing() || iv == null)
            return;

        // The channel string from the manifest meta-data is split on "_" into an id and sub-id,
        // e.g. "6010_5105" gives 6010 and 5105; both stay 0 when the package lookup fails.
        final String channelKey = "UMENG_CHANNEL";
        int channelId = 0, channelSubId = 0; 
        PackageManager packageManager;
        try {
            packageManager = cxt.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String channel = (String) bundle.get(channelKey);
            
            String[] values = channel.split("_");
            channelId = CommUtils.parseInt(values[0]);
            channelSubId = CommUtils.parseInt(values[1]);
                
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        // This pair gets its image before the comparison with ChannelData, so it is shown even
        // when the build's ChannelData ids differ.
        if((channelId == 6010)&&(channelSubId == 5103)){
        	iv.setVisibility(View.VISIBLE);
        	CommUtils.setImage(cxt, iv, R.drawable.first_pub_anzhi);
        	return;
        }
        
        ChannelData channelData = new ChannelData();
        
        // Otherwise the manifest ids must match ChannelData's ids or the image is hidden; within a
        // match, id 6011 with application sub-version 5101 takes precedence over the sub-id checks
        // below.
        if((channelId == CommUtils.parseInt(channelData.getChannelId())) 
        		&& (channelSubId == CommUtils.parseInt(channelData.getChannelSubId()))){
        			// 应用商店，对于安卓手机显示
        			if ((channelId == 6011) && (SolteTroApplication.getSubVersionID() == 5101)) {
						iv.setVisibility(View.VISIBLE);
						CommUtils.setImage(cxt, iv, R.drawable.first_pub_anzhuo);
						return;
					}
        } else {
            // 渠道不一致时隐藏
            iv.setVisibility(View.GONE);
            return;
        }
        
        if((channelSubId == 5103) && (channelId == 6010)){
            return;
        }
        
        if((channelSubId == 5105) && (channelId == 6010)){
            iv.setVisibility(View.VISIBLE);
            CommUtils.setImage(cxt, iv, R.drawable.first_pub_360);
            return;
        }
        
        if((channelSubId == 5134) && (channelId == 6011)){
            iv.setVisibility(View.VISIBLE);
            CommUtils.setImage(cxt, iv, R.drawable.first_pub_baidu);
            return;
        }
        
        if((channelSubId == 5102) && (channelId == 6011)){
            iv.setVisibility(View.VISIBLE);
            CommUtils.setImage(cxt, iv, R.drawable.first_pub_91);
            return;
        }
        
        if((channelSubId == 5108) && (channelId == 6010)){
            iv.setVisibility(View.VISIBLE);
            CommUtils.setImage(cxt, iv, R.drawable.first_pub_yingyongbao);
            return;
        }
        
        if((channelSubId == 5121) && (channelId == 6010)){
        	iv.setVisibility(View.VISIBLE);
			CommUtils.setImage(cxt, iv, R.drawable.first_pub_lenovo);
            return;
        }
        
        if((channelSubId == 5113) && (channelId == 6010)){
        	iv.setVisibility(View.VISIBLE);
        	CommUtils.setImage(cxt, iv, R.drawable.image_huawei);
            return;
        }
        
        // A matching channel without its own image ends here, hidden.
        iv.setVisibility(View.GONE);
    }
    
    /**
     * android/assets/路径下加载
     */
    public static Drawable loadAssetDrawable(Context context, String imagepath) {
    	Drawable drawable = null;
    	// Returns null for an empty path or when opening the asset fails, and createFromStream may
    	// itself yield null for undecodable data.
    	if (TextUtils.isEmpty(imagepath)) {
			return drawable;
		}
    	AssetManager assetManager = context.getResources().getAssets();  
    	InputStream is;
		try {
			is = assetManager.open(imagepath);
			Drawable loaded = Drawable.createFromStream(is, null);  
			is.close();
			drawable = loaded;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return drawable;
    }

	/**
	 * Reads the configured welcome URL and starts a background download only when it is non-empty
	 * and not already the cached file; returns at once without waiting.
	 */
	public static void refreshWelcome() {
		GetConf gc = GetConf.getInstance();
		String welcomeUrlString = gc.getWelcomPath();
		if (!TextUtils.isEmpty(welcomeUrlString)) {
			
			if (!isWelcomeCached(welcomeUrlString)) {
				// 缓存没有当前启动图片
				WelcomeImageHelper.downloadWelcomeAsync(welcomeUrlString);
			}
		}
	}
	
	/**
	 * Applies a uniform scale of screen width over scWidth, e.g. 1080/540 = 2.0; a non-positive
	 * width leaves the view untouched, and the matrix takes effect only when the view uses
	 * ScaleType.MATRIX.
	 */
	public static void scaleImageToScreen(ImageView iv, int scWidth) {
		if (scWidth > 0) {
			Matrix mt = new Matrix();
			int sc_w = CommUtils.getScreenWidth();
			float f = sc_w / (float)scWidth;
			mt.setScale(f, f);
			iv.setImageMatrix(mt);
		}
	}
}
