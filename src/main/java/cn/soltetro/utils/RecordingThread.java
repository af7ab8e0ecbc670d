/*
 * Writes recorded stream bytes to an open temporary stream and, when recording ends, turns that
 * file into the final recording on a separate thread. writeBytes counts packets and adds the
 * engine's timeStamp to the duration, and finishRecording reads those counters back. A shoutcast
 * MP3 recording with no WMA header is renamed to .mp3. Otherwise, when a WMA header, packets and a
 * packet length are all present, a .wma file is written with header objects built by the engine,
 * followed by the temporary file's bytes. On success the UI gets message 19, the recording is
 * uploaded and onRecordFileSaved is called; a recording that lacks any of those pieces is deleted
 * and message 20 is sent.
 */
package cn.soltetro.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录制线程，结束录制时把临时文件写成wma文件（shoutcast MP3流存成mp3文件）
 */
public class RecordingThread extends RecordThread {
    public RecordingThread(PlaybackEngine engine, PlayEngineData state) {
        super(engine, state);
    }

    @Override
    public boolean isStopped() {
        return stopRequested;
    }

    @Override
    public void finishRecordingAsync() {
        // This runs on its own thread, so the caller does not wait for the file copy.
        new Thread() {
            @Override
            public void run() {
                finishRecording();
            }
        }.start();
    }

    private void finishRecording() {
        // The stop flag is cleared first, so isStopped reports false while the file is being
        // produced.
        stopRequested = false;
        Exception error;

        try {
            // With no open stream there is nothing to finish, and the method returns without
            // sending any message.
            if (recordStream != null) {
                recordStream.close();
                recordStream = null;
                AppLog.debug("PlayEngineManager produce playbackEngine.m_durationTime "
                        + playbackEngine.m_durationTime
                        + " playbackEngine.m_packetNums " + playbackEngine.m_packetNums);
                // A shoutcast MP3 stream needs no headers: its bytes, as they came, are the file.
                if (playbackEngine.wmaHeader == null && playbackEngine.m_audioMode == PlaybackEngine.MODE_SHOUTCAST_MP3
                        && playbackEngine.m_packetNums > 0) {
                    // Example: a myRecordFilePath of "/rec/My Show" gives "/rec/MyShow_" followed
                    // by getNowDate() and ".mp3".
                    String mp3Path = playbackEngine.myRecordFilePath.replaceAll(" ", "") + "_" + playbackEngine.getNowDate() + ".mp3";
                    // If the rename fails, control falls through to the check below, which deletes
                    // the file and sends 20 because there is no WMA header.
                    if (new File(playbackEngine.myRecordFilePath).renameTo(new File(mp3Path))) {
                        RecordLogoData recordData = new RecordLogoData();
                        recordData.fileName = mp3Path;
                        recordData.logoUrl = playbackEngine.m_channel_logo;
                        playbackEngine.DemandSendMsgToUI(1000, 5, 19);
                        new RecordUploader().upload(recordData);
                        super.onRecordFileSaved(mp3Path);
                        return;
                    }
                }
                // Without a header, any packets or a packet length, no WMA file can be built, so
                // the temporary file is removed and 20 is sent.
                if (playbackEngine.wmaHeader == null || playbackEngine.m_packetNums == 0 || playbackEngine.m_recordPacketLen == 0) {
                    File file = new File(playbackEngine.myRecordFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    playbackEngine.DemandSendMsgToUI(1000, 5, 20);
                    return;
                }

                // Spaces are removed from the path used for the target name; tempFile keeps the
                // original path under which the temporary file was written.
                File tempFile = new File(playbackEngine.myRecordFilePath);
                playbackEngine.myRecordFilePath = playbackEngine.myRecordFilePath.replaceAll(" ", "");
                String targetPath = playbackEngine.myRecordFilePath + "_" + playbackEngine.getNowDate() + ".wma";
                RecordLogoData recordData = new RecordLogoData();
                recordData.fileName = targetPath;
                recordData.logoUrl = playbackEngine.m_channel_logo;

                FileInputStream tempStream = new FileInputStream(tempFile);
                DataInputStream tempDataStream = new DataInputStream(tempStream);
                // The objects below are appended in this fixed order, each one skipped if the
                // engine returns null, and then the packets are copied from the temporary file.
                FileOutputStream outputStream = new FileOutputStream(targetPath, true);
                try {

                byte[] headerData = playbackEngine.GetHeaderObject();
                if (headerData != null) {
                    outputStream.write(headerData);
                }

                // The size given to the file object adds a fixed 492 and 50 to the packet bytes:
                // 100 packets of 3,000 bytes give 492 + 300,000 + 50 = 300,542.
                int totalRecordLen = (492 + (playbackEngine.m_recordPacketLen * playbackEngine.m_packetNums)) + 50;
                byte[] fileObject = playbackEngine.GetFileObject(totalRecordLen,
                        playbackEngine.m_packetNums,
                        playbackEngine.nAvgBytesPerSec,
                        playbackEngine.m_durationTime,
                        playbackEngine.m_recordPacketLen);
                if (fileObject != null) {
                    outputStream.write(fileObject);
                }

                byte[] headerExtObject = playbackEngine.GetHeaderExtensionObject();
                if (headerExtObject != null) {
                    outputStream.write(headerExtObject);
                }

                byte[] extendedContent = playbackEngine.GetHeaderExtendedContentDesObject();
                if (extendedContent != null) {
                    outputStream.write(extendedContent);
                }

                byte[] streamObject = playbackEngine.GetStreamObject(playbackEngine.wmaHeader, playbackEngine.wmaHeaderLen);
                if (streamObject != null) {
                    outputStream.write(streamObject);
                }

                byte[] codecObject = playbackEngine.GetHeaderCodecListObject();
                if (codecObject != null) {
                    outputStream.write(codecObject);
                }

                // The data size is the packet count times the packet length, the same product used
                // in totalRecordLen above.
                byte[] dataObject = playbackEngine.GetDataObject(playbackEngine.m_recordPacketLen * playbackEngine.m_packetNums, playbackEngine.m_packetNums);
                if (dataObject != null) {
                    outputStream.write(dataObject);
                }

                // The counters are cleared once the header has used them, so the next recording
                // starts from zero.
                playbackEngine.m_packetNums = 0;
                playbackEngine.m_durationTime = 0;

                long fileLength = tempFile.length();

                // The copy runs in 1024-byte chunks, and a remainder under 1024 is read as one
                // final chunk. Example: a 2,500-byte file is copied as 1024, 1024 and then 452
                // bytes.
                for (long bytesWritten = 0; bytesWritten < fileLength; ) {
                    if (fileLength - bytesWritten < 1024) {
                        byte[] chunk = new byte[(int) (fileLength - bytesWritten)];
                        tempDataStream.read(chunk);
                        outputStream.write(chunk);
                        break;
                    } else {
                        byte[] chunk = new byte[1024];
                        bytesWritten += (long) chunk.length;
                        // A read that returns -1 ends the copy early if the file holds fewer bytes
                        // than its reported length.
                        if (tempDataStream.read(chunk) == -1) {
                            break;
                        }
                        outputStream.write(chunk);
                    }
                }
                } finally {
                    // Both streams are closed even if a write throws; closing the DataInputStream
                    // also closes the FileInputStream beneath it.
                    tempDataStream.close();
                    outputStream.close();
                }

                // The temporary file is removed only after the copy and the closes succeed; an
                // exception skips this step and the messages below.
                if (tempFile.exists()) {
                    tempFile.delete();
                }

                AppLog.debug("playEngineManager produce End");
                playbackEngine.DemandSendMsgToUI(1000, 5, 19);

                RecordUploader uploader = new RecordUploader();
                uploader.upload(recordData);
                super.onRecordFileSaved(targetPath);
                return;
            }
        } catch (Exception e) {
            // A failure is only logged, and the UI then gets neither 19 nor 20.
            error = e;
            AppLog.error(error);
            return;
        }
    }

    @Override
    public void writeBytes(byte[] data) {
        if (recordStream != null) {
            try {
                recordStream.write(data);
                // Each writeBytes call counts as one packet and adds one timeStamp to the
                // duration; these are the counts the WMA header is built from.
                playbackEngine.m_packetNums++;
                playbackEngine.m_durationTime += playbackEngine.timeStamp;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeByte(int data) {
        if (recordStream != null) {
            try {
                // A single byte goes to the file but changes neither counter.
                recordStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With writeRange and writeSegment discarding their data, only writeBytes and writeByte in
     * this class reach the recording stream.
     */
    @Override
    public void writeRange(byte[] data, int offset, int length, int mediaType) {
        // no-op
    }

    @Override
    public void writeSegment(byte[] data, int length) {
        // no-op
    }
}
