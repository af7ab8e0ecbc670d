/*
 * Plays a recorded WMA file by reading its header and passing decoded packets to the
 * FileStreamThread base as AudioFrames. getWmaPara gets the first 492 bytes, and recordAudecInit
 * then receives the engine's format fields. The file is reopened to read the packet length at a
 * fixed offset. Packets start with 0x82 0x00 0x00; each one is decoded and queued until
 * stopRequested is set or the file ends, and the end calls onReconnect. A missing file reports -3,
 * while a bad packet length or an exception reports -6.
 */
package cn.soltetro.utils;

import InternetRadio.all.bean.AudioFrame;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class WmaRecordThread extends FileStreamThread {

	public WmaRecordThread(PlaybackEngine aPlaybackEngine, PlayEngineData aPlayEngineData) {
		super(aPlaybackEngine, aPlayEngineData);
	}

	@Override
	public boolean isStopped() {
		return stopRequested;
	}
	@Override
	public void setProgress(double aProgress) {
		progress = aProgress;
	}
	
	@Override
	public void run() {
		runWmaRecord();
	}
	
	private void runWmaRecord() {
		AppLog.info("PlayEngineManager WmaRecordThread runTask");

		File testFile = new File(playbackEngine.m_record_FileFullPath);
		if (!testFile.exists()) {
			reportError(-3);
			return;
		}

		playbackEngine.beginStartTime();
		try {
			FileInputStream stream = new FileInputStream(testFile);
			DataInputStream dataStream = new DataInputStream(stream);

			byte[] datachunk = new byte[492];
			dataStream.read(datachunk);

			AppLog.info("PlayEngineManager WmaRecordThread getWmaPara");
			playbackEngine.getWmaPara(datachunk, 492);
			stream.close();
			dataStream.close();

			playbackEngine.m_audioMode = PlaybackEngine.MODE_RECORD_WMA;
			setDataType(playbackEngine.m_audioMode);

			playbackEngine.recordAudecInit(playbackEngine.nChannels, playbackEngine.nAvgBytesPerSec, playbackEngine.nBlockAlign, 
					playbackEngine.nSamplesPerSec, playbackEngine.wBitsPerSample, playbackEngine.encoudOptPara, playbackEngine.wFormatTag);

			// The header stream is already closed, so the file is opened again and read from byte
			// 0.
			stream = new FileInputStream(testFile);
			dataStream = new DataInputStream(stream);

			dataStream.skip(542);
			dataStream.skip(5);

			byte[] woff = new byte[2];
			dataStream.read(woff);
			// A length of 0 or less stops playback with error -6 before any packet is read.
			int packetLen = playbackEngine.getWmaPacketLen(woff);
			if(packetLen <= 0){
				reportError(-6);
				return;
			}
			// With packetLen 100 this skips 93 bytes, so about 642 bytes are passed before
			// scanning starts.
			dataStream.skip(packetLen - 7);

			while (!stopRequested) {
				int nb = dataStream.read();
				
				if (nb < 0) {
					onReconnect();
					break;
				}
				// 数据包以 0x82 0x00 0x00 开头
				if (nb == 130) {
					// Each marker byte is checked for end of file, so a file that ends mid-marker
					// still reaches onReconnect.
					nb = dataStream.read();
					if (nb < 0) {
						onReconnect();
						break;
					}
					if (nb == 0) {
						nb = dataStream.read();
						if (nb < 0) {
							onReconnect();
							break;
						}
						if (nb == 0) {
							// The three marker bytes are already read, so packetLen - 3 bytes
							// remain in the packet.
							byte[] dataByte = new byte[packetLen - 3];
							if (dataStream.read(dataByte) == -1) {
								onReconnect();
								break;
							}

							byte[] decodeData = playbackEngine.AnalysePayloadJNI(dataByte, packetLen, 1);

							// A non-zero progress set through setProgress skips seekPosition *
							// 1000 / timeStamp whole packets and drops the decoded packet. For
							// example, 30 and 500 give 60 packets, which is 60 * packetLen bytes.
							if (progress != 0) { 
								
								int num = seekPosition * 1000 / playbackEngine.timeStamp;
								progress = 0;
								dataStream.skip(num * packetLen);
								continue;
							}
							
							
							AudioFrame frameData = new AudioFrame();
							frameData.data = decodeData;
							frameData.timeStamp = playbackEngine.timeStamp;
							frameData.offset = 0;
							frameData.last = false;
							// A frame is marked last when available() reports fewer than packetLen
							// bytes left.
							if (dataStream.available() < packetLen) {
								frameData.last = true;
							}
							addData(frameData);
						}
					}
				}

			}
			stream.close();
			dataStream.close();

		} catch (Exception e) {
			AppLog.info("PlayEngineManager wmaRecordThread Exception " + e);
			AppLog.error(e);
			reportError(-6);
		}
		
		AppLog.info("PlayEngineManager wmaRecordThread End");
	}
	
}
