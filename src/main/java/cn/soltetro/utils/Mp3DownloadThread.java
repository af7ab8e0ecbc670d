/*
 * Downloads an MP3 over HTTP into the playback engine's block store and keeps retrying until
 * stopped. run() loops on fetchData(), which picks a chunked range fetcher for URLs flagged by
 * CommUtils.isNoCacheUrl and a single streaming connection otherwise. Both paths share
 * fileDataInfo (next byte to fetch and total size) and hand 5000-byte AudioFrames to
 * fileStream.writeBlock. The return codes drive run(): 1 fetch again at once, 2 finished, 3
 * stopped, 0 failure, which steps through playUrlList and backs off. A streaming fetch with an
 * unknown size first learns the size, then needs a second call to download.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.lib.SolteTroApplication;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/*
根据URL获取文件输入流
已处理设置代理的情况
*/
public class Mp3DownloadThread extends AbstractDownloadThread {

    /**
     * Counts full passes through playUrlList that ended in failure; it sets the backoff in
     * waitForRetry and pause/resume reset it to 0.
     */
    int errCount = 0;//重试次数
    /**
     * Fraction of the file to start from; -1 means no seek has been requested.
     */
    private double	seekRatio = -1;
    /**
     * Set once any fetch fails or stops; while true, fetchStream skips restoring the saved
     * temp-file cache.
     */
    private boolean hadError = false;
    /**
     * Bytes per AudioFrame and per range request in the chunked path.
     */
    private static final int chunkSize = 5000;
    /**
     * Upper bound on the retry wait, in seconds.
     */
    private static final int maxRetryDelay = 30;
    private static final int connectTimeout = 15000;
    private static final int readTimeout = 15000;
    /**
     * startPos is the next byte to fetch; totalSize stays -1 until a response reports the file
     * length.
     */
    private FileDataInfo fileDataInfo = new FileDataInfo();
    private Object lock;

    public Mp3DownloadThread(PlaybackEngine playback, PlayEngineData pData){
        super(playback, pData);

        fileDataInfo.startPos = 0;
        fileDataInfo.totalSize = -1;
        lock = new Object();

        // Starts on the first URL and advances the engine's index, so the first retry moves to the
        // second URL.
        AppLog.debug("changeurl DownloadMp3Thread playData.playUrlList.size() " + playData.playUrlList.size());
        if (playData.playUrlList.size() > 0) {
            pData.currentUrl = playData.playUrlList.get(0).url;
            playback.playUrlIndex++;
        }
        if(playback == null){
            this.playbackEngine = new PlaybackEngine();
        }
        else {
            this.playbackEngine = playback;
        }

    }

    /**
     * Before the size is known this returns the requested seek ratio; afterwards it is the fetched
     * share, e.g. startPos 25000 of 100000 gives 0.25.
     */
    public double getProgress(){
        if (fileDataInfo.totalSize <= 0) {
            return seekRatio;
        }
        return ((double)fileDataInfo.startPos / fileDataInfo.totalSize);
    }

    @Override
    public void pause(){
        paused = true;
        errCount = 0;
    }

    @Override
    public void resume(){
        paused = false;
        errCount = 0;
    }

    @Override
    public int getTotalSize() {
        return fileDataInfo.totalSize;
    }
    /**
     * Byte offset of the seek point, e.g. totalSize 200000 and ratio 0.5 give 100000.
     */
    @Override
    public int getSeekOffset() {
        return (int)(fileDataInfo.totalSize * seekRatio);
    }

    @Override
    public boolean isStopped(){
        return stopRequested;
    }

    @Override
    public void stop(){
        stopRequested = true;
        ObjectFileUtils.notifyObject(lock);
    }

    @Override
    public void seekTo(double ratio) {
        logBuffer("DownloadMp3Thread setSeek " + ratio + " " + seekRatio + " totalSize: " + fileDataInfo.totalSize);
        seekRatio = ratio;
    }


    //读取处理的流块ID，根据块ID读取相应的流数据
    @Override
    public synchronized AudioFrame readBlock(int offset){
        return fileStream.read(offset);
    }

    //自动重试时等待，地址列表用完时重新从第一个地址开始重试；等待超时返回false，停止时返回true
    private boolean waitForRetry() {
        if (playData.playUrlList != null && playData.playUrlList.size() > 0) {
            if (playbackEngine.playUrlIndex < playData.playUrlList.size() ) {
                playData.currentUrl = playData.playUrlList.get(playbackEngine.playUrlIndex).url;
                playbackEngine.playUrlIndex++;
            }
            else {
                errCount++;
                logBuffer("DownloadMp3Thread errCount: " + errCount);
                playbackEngine.playUrlIndex = 0;
            }
        }
        long startTime = System.currentTimeMillis()/1000;
        long retryTime = errCount < 5 ? (long)Math.pow(2, errCount) : maxRetryDelay;
        retryTime = retryTime > maxRetryDelay ? maxRetryDelay : retryTime;
        playbackEngine.SendPlayInfo(1, (int)retryTime);//重试等待时间
        playbackEngine.SendPlayState(-1);//重试
        // Sleeps in 500 ms steps so a stop request ends the wait within half a second.
        while (!stopRequested) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                AppLog.error(e);
            }
            if ((System.currentTimeMillis()/1000 - startTime) > retryTime) {
                return false;
            }
        }
        return true;
    }

    public void setSeekRatio(double r) {
        this.seekRatio = r;
    }

    @Override
    public int getStatus(){
        return 0;
    }

    @Override
    public void run(){
        AppLog.error("DownloadMp3Thread run begin " + this);
        CommUtils.prepareNetwork();
        hadError = false;
        while (!stopRequested){
            // Each loop records the URL in use, which waitForRetry may have changed.
            playbackEngine.heartPara.realUrl = playData.currentUrl;
            int ret = fetchData();
            AppLog.error("DownloadMp3Thread getData ret: " + ret + " startPos: " + fileDataInfo.startPos + " totalSize: " + fileDataInfo.totalSize);

            if (ret == 1) { //正常
                continue;
            }
            else if(ret == 2){ //结束
                break;
            }
            else if(ret == 3){ //停止
                hadError = true;
                continue;
            }
            else { //失败处理
                hadError = true;
                waitForRetry();
            }

        }
        AppLog.error("DownloadMp3Thread run end " + this);
    }


    /**
     * URLs flagged as no-cache are fetched in separate range requests; all others use one streamed
     * connection.
     */
    private int fetchData() {
        if (CommUtils.isNoCacheUrl(playData.currentUrl)) {
            return fetchInChunks();
        }
        return fetchStream();
    }

    /**
     * Each pass asks StoragePaths.fetchRange for the bytes from startPos to end and hands them to
     * writeBlock. Nothing here advances startPos, so moving through the file depends on writeBlock
     * updating fileDataInfo.
     */
    private int fetchInChunks() {
        int ret = 0;
        logBuffer("getHttpData s: " + playData.currentUrl + " rangeStart: " + fileDataInfo.startPos);
        int lastSize = fileDataInfo.totalSize;
        fileStream.init(playbackEngine, playData, fileDataInfo.totalSize);
        while (!stopRequested) {
            if (fileDataInfo.totalSize > 0 && fileDataInfo.startPos >= fileDataInfo.totalSize) {
                ret = 2;
                break;
            }
            // Clamps the last request to the file end, e.g. totalSize 12000 and startPos 10000
            // give end 11999 and mark the frame as last.
            int end = fileDataInfo.startPos + chunkSize;
            boolean lastChunk = false;
            if (fileDataInfo.totalSize > 0 && end > fileDataInfo.totalSize - 1) {
                end = fileDataInfo.totalSize - 1;
                lastChunk = true;
            }
            AudioFrame frame = StoragePaths.fetchRange(playData.currentUrl, fileDataInfo.startPos, end);
            if (frame == null) {
                // A failed range fetch is retried at once with the same range; there is no backoff
                // here.
                continue;
            }
            fileDataInfo.totalSize = frame.totalSize;
            // The first frame after the size was unknown gives the size; if the seek point differs
            // from startPos, returning 1 makes run() call again, so fileStream is re-initialized
            // with the real size.
            if (lastSize < 0) {
                lastSize = fileDataInfo.totalSize;
                if ((int) (getTotalSize() * seekRatio) != fileDataInfo.startPos) {
                    fileDataInfo.startPos = (int) (getTotalSize() * seekRatio);
                    return 1;
                }
            }

            //获取数据并存储
            frame.last = lastChunk;
            fileStream.writeBlock(frame, fileDataInfo);
        }

        return ret;
    }

    /**
     * Returns 1 after learning the size (from the saved record or a 2-byte probe), 2 at the end of
     * the file, 3 on stop and 0 on any error. With an unknown size the first call never downloads
     * audio, so run() must call it a second time.
     */
    public int fetchStream() {
        int ret = 0;
        int rangeStart = 0;
        int onlyGetRangeSize = 1;
        HttpURLConnection conn = null;

        logBuffer("GetHttpDataRange s: " + playData.currentUrl + " rangeStart: " + fileDataInfo.startPos + " fileDataInfo.totalSize " + fileDataInfo.totalSize);

        //如果还不知道文件大小，先发起一个二次连接
        if (fileDataInfo.totalSize < 0) {
            playbackEngine.SendPlayState(1);//缓冲更新
        }

        if (fileDataInfo.totalSize < 0) {
            if (playbackEngine.supportCache && !hadError) { //当读取第一个片段时检查是否是同一地址并能继续
                // The saved record holds the URL and size of the last download, so a size-only
                // request can be skipped when the URL matches.
                DownloadUrlData d = (DownloadUrlData) ObjectFileUtils.readObjectFromFile(SolteTroApplication.gFilePath + "downloadTmp/tmpurl.dat");//获取临时地址
                if (d != null) {
                    logBuffer("d.url " + d.url + " playData.url_t " + playData.currentUrl + " d.totalSize " + d.totalSize);
                    if (d.url.equals(playData.currentUrl)) {//与上次下载地址相同，临时文件不变
                        fileDataInfo.totalSize = d.totalSize;
                        fileDataInfo.startPos = (int) (fileDataInfo.totalSize * seekRatio);
                        logBuffer("fileDataInfo.startPos " + fileDataInfo.startPos);
                        fileStream.readPos = fileDataInfo.startPos;
                        return onlyGetRangeSize;
                    }
                    else {
                        onlyGetRangeSize = 1;
                    }
                }
                else {
                    onlyGetRangeSize = 1;
                }
            }
            else {
                onlyGetRangeSize = 1;
            }
        }
        //已知文件大小，在发起连接之前更新缓存
        else {
            // With the size known and caching allowed, the saved temp file is reused for the same
            // URL and rebuilt otherwise.
            if (playbackEngine.supportCache && !hadError) { //当读取第一个片段时检查是否是同一地址并能继续

                fileStream.init(playbackEngine, playData, fileDataInfo.totalSize);
                DownloadUrlData d = (DownloadUrlData) ObjectFileUtils.readObjectFromFile(SolteTroApplication.gFilePath + "downloadTmp/tmpurl.dat");//获取临时地址
                if (d != null) {
                    if (d.url.equals(playData.currentUrl)) {//与上次下载地址相同，临时文件不变
                        logBuffer("same url");
                        //把缓存链表还原
                        playbackEngine.createTmpFileStream(playData.currentUrl, fileDataInfo.totalSize);//把临时文件建立起来
                        //根据缓存链表修改startPos
                        for (int i = 0; i < playbackEngine.cacheList.size(); i++) {
                            PlayProgress c = playbackEngine.cacheList.get(i);
                            if (i == 0) {
                                if (fileDataInfo.startPos < c.position) {//缓存链表内所有已缓存文件都不在当前播放位置后，删除整个链表，重新生成
                                    playbackEngine.cacheList.clear();
                                    break;
                                }
                            }
                            if (fileDataInfo.startPos >= c.position && (fileDataInfo.startPos + chunkSize) <= c.duration) {
                                if (!c.paused) {//在当前片段内
                                    break;
                                }
                                else {//在下一段内
                                    fileDataInfo.startPos += chunkSize;//跳到下一个
                                    continue;
                                }
                            }
                        }
                        logBuffer("same url fileDataInfo.startPos " + fileDataInfo.startPos);
                        // The cache may already hold the rest of the file, in which case nothing
                        // needs downloading.
                        if (fileDataInfo.startPos >= fileDataInfo.totalSize) {
                            return 2;//结束
                        }

                        onlyGetRangeSize = 0;
                    }
                    else {
                        logBuffer("not same url playbackEngine.cacheList.size " + playbackEngine.cacheList.size());
                        // A different or missing saved URL means the old temp file and cache list
                        // no longer match, so both are discarded before a new temp stream is made.
                        String fileName = SolteTroApplication.gFilePath + "downloadTmp/1.tmp";
                        File file = new File(fileName);
                        if (file.exists()) {
                            file.delete();
                        }
                        playbackEngine.cacheList.clear();
                        playbackEngine.createTmpFileStream(playData.currentUrl, fileDataInfo.totalSize);
                        onlyGetRangeSize = 0;
                    }
                }
                else {
                    logBuffer("not same url playbackEngine.cacheList.size " + playbackEngine.cacheList.size());
                    String fileName = SolteTroApplication.gFilePath + "downloadTmp/1.tmp";
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    playbackEngine.cacheList.clear();
                    playbackEngine.createTmpFileStream(playData.currentUrl, fileDataInfo.totalSize);
                    onlyGetRangeSize = 0;
                }
            }
            else {
                onlyGetRangeSize = 0;
            }
        }

        outer:
        try
        {
            URL url = new URL(playData.currentUrl);
            // When UnicomAccess allows it, the request goes through its HTTP proxy with Basic
            // credentials.
            if (UnicomAccess.isAllowedNow()){
                AppLog.debug("点播设置代理");
                conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortHttp)));
                conn.setRequestProperty("Authorization",
                        "Basic " + android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP));
            }else{
                conn = (HttpURLConnection) url.openConnection();
            }

            String str;
            // The probe asks for only the first two bytes; the real fetch asks for everything from
            // startPos onward.
            if(onlyGetRangeSize == 1) {
                str = "bytes=0-1";
            }
            else {
                str = "bytes=" + fileDataInfo.startPos + "-";
            }

            AppLog.error("bufferData range " + str);
            conn.setRequestProperty("Range", str);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            AppLog.error("bufferData code: " + code + " onlyGetRangeSize " + (onlyGetRangeSize == 1));
            // Any other status leaves ret at 0, so run() treats it as a failure and waits to
            // retry.
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                logBuffer("not supported code: " + code);
                break outer;
            }

            String contentRange = conn.getHeaderField("Content-Range");
            if (!TextUtils.isEmpty(contentRange) ) {
                // A header such as "bytes 0-1/123456" yields the part after the slash as the total
                // length.
                String[] items = contentRange.split("/");
                if(items.length >= 2){
                    rangeStart = CommUtils.parseInt(items[1]);
                    logBuffer("Content-Range rangeSize: " + rangeStart);
                }
            } else {
                rangeStart = conn.getContentLength();
                logBuffer("getContentLength rangeSize: " + rangeStart);
            }

            logBuffer("fileDataInfo.totalSize: " + fileDataInfo.totalSize);

            //分段读取数据，每5000个字节发送一次
            if(rangeStart > 0)
            {
                DataInputStream input;
                AudioFrame frame;
                fileDataInfo.totalSize = rangeStart; //获取文件总长度
                // The probe ends here with the size stored and the start set from seekRatio, or 0
                // when no positive ratio was given.
                if(onlyGetRangeSize == 1) {
                    logBuffer("fileDataInfo.totalSize: " + fileDataInfo.totalSize);
                    playbackEngine.SendPlayState(3);//已获取文件长度
                    fileDataInfo.startPos = seekRatio > 0 ? (int) (fileDataInfo.totalSize * seekRatio) : 0;
                    fileStream.readPos = fileDataInfo.startPos;
                    ret = onlyGetRangeSize;
                    break outer;
                }
                InputStream is = TrafficStats.counted(conn.getInputStream());
                input = new DataInputStream(is);
                // A 200 reply starts at byte 0, so the bytes before startPos are discarded.
                if (code == HttpURLConnection.HTTP_OK && fileDataInfo.startPos > 0) {
                    int toSkip = fileDataInfo.startPos;
                    while (toSkip > 0) {
                        int n = input.skipBytes(toSkip);
                        if (n <= 0) {
                            // skipBytes may return 0 before the end of the stream; reading one
                            // byte tells a stall from the end and keeps the skip moving.
                            if (input.read() < 0) {
                                throw new EOFException();
                            }
                            n = 1;
                        }
                        toSkip -= n;
                    }
                }

                while(true)
                {
                    if(stopRequested)
                    {
                        ret = 3;
                        break;
                    }
                    if (fileDataInfo.totalSize > 0 && fileDataInfo.startPos >= fileDataInfo.totalSize)  //下载结束
                    {
                        ret = 2;
                        break;
                    }

                    //读取数据
                    frame = new AudioFrame();
                    // The last frame holds exactly the remaining bytes, e.g. totalSize 12000 and
                    // startPos 10000 give 2000; with exactly 5000 left the full chunk is still
                    // marked last.
                    if (fileDataInfo.startPos + chunkSize >= fileDataInfo.totalSize) {
                        int restSize = fileDataInfo.totalSize - fileDataInfo.startPos;
                        frame.last = true;
                        frame.data = new byte[restSize];
                        // readFully throws EOFException if the connection ends early; the catch
                        // leaves ret at 0 and the next call resumes at startPos.
                        input.readFully(frame.data);
                    }
                    else {

                        frame.data = new byte[chunkSize];
                        input.readFully(frame.data);
                    }

                    if(frame.getLength() <= 0){
                        break;
                    }

                    //获取数据并存储
                    frame.totalSize = fileDataInfo.totalSize;
                    fileStream.writeBlock(frame, fileDataInfo);
                    // Reports the bytes just received to the engine for the UI.
                    playbackEngine.sendCapacityToUI(frame.getLength());

                }
                //关闭流
                is.close();
                input.close();
            }
            else{
                break outer;
            }
        }
        catch (Exception e)
        {
            // Any exception that occurs before ret is set leaves it at 0, which run() handles as a
            // failed attempt.
            AppLog.error(e);
        } finally{
            if (conn != null) {
                conn.disconnect();
            }
        }

        return ret;

    }

    /**
     * Adds a common prefix so all download logs can be filtered together.
     */
    private void logBuffer(String t) {
        AppLog.error("bufferData DownloadMp3Thread " + t);
    }

    @Override
    public int getCurrentPos() {
        return fileDataInfo.startPos;
    }

    /**
     * Gives this thread its own name for the shared startPos/totalSize record from Downloader.
     */
    public static class FileDataInfo extends Downloader.FileDataInfo {
    }
}
