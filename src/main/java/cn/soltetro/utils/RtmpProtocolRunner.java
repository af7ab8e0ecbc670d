/*
 * Plays an RTMP live audio stream over a TCP socket, optionally tunnelled through an authenticated
 * HTTP CONNECT proxy, and hands the audio bodies to the live stream thread as frames. The single
 * static method connects, runs the RTMP handshake, sends the connect command in parts built by
 * PlaybackEngine, then sends the bandwidth, createStream, ping and play messages, and finally
 * loops parsing chunk headers by hand. PlaybackEngine supplies most outgoing messages and holds
 * shared state such as audio mode, timestamps and format fields. LiveStreamThread is polled for
 * stop requests between reads and receives frames and recordings. A table keyed by chunk stream id
 * remembers the last body length and type, so compressed chunk headers can reuse them.
 */
package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.soltetro.net.HostResolver;
import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.bean.StreamTag;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * RTMP协议的子线程
 */
public class RtmpProtocolRunner {
	/**
	 * Static toggle shared by every call. On each custom-station call whose host resolves, it
	 * flips between 0 and 1, and only the call that finds it at 0 also overwrites m_host with the
	 * resolved IP.
	 */
	private static int hostSwapFlag = 0;
	/**
	 * Runs the whole session on the calling thread. It returns 0 when stopped or when the
	 * streaming loop ends. It returns -1 on end of stream during the proxy reply, an oversize
	 * length, a bad sub-tag length or any exception, and -2 when the first audio header names
	 * neither MP3 nor AAC. Every return path closes the socket and both streams. Stop requests are
	 * seen only between reads, so a blocked read ends only on data or on the 15-second timeout,
	 * which then surfaces as -1 through the catch block.
	 */
	@SuppressLint({ "UseValueOf", "UseValueOf", "UseValueOf", "UseValueOf",
			"UseValueOf", "UseValueOf" })
	public static int runRtmpProtocol(PlaybackEngine playbackEngine,
			PlayEngineData playData, LiveStreamThread pmObj) {
		int ret = 0;
		Socket server = null;
		AppLog.debug("PlayEngineManager RTMPProtocolThread run begin ");
		playbackEngine.rtmpProtocol = 1;
		int read = 0;
		CommUtils.prepareNetwork();
		OutputStream writer1 = null;
		DataInputStream reader = null;
		try {
			server = new Socket();
			playbackEngine.DemandSendMsgToUI(1000, 1, 1);
			// For custom stations the address is replaced by the resolved IP whenever resolution
			// gives a non-empty string. m_host changes only on alternate such calls: the first
			// call sets both fields, the second sets only m_address.
			if(!playbackEngine.isFromSrvRadio()){ //不是平台电台，就有可能使用自定义电台
            	AppLog.debug("PlayEngineManager Rtmp_Protocol 使用自定义电台");
            	String strHost = PlaybackEngine.getIPbyServer(playData.m_address);
				if(!TextUtils.isEmpty(strHost) ){
					playData.m_address = strHost;
					if(hostSwapFlag == 0){
						hostSwapFlag = 1;
						playData.m_host = strHost;
					}
					else{
						hostSwapFlag = 0;
					}
				}
            }
			// Proxy path: connect to the configured proxy, send an HTTP CONNECT for m_host:m_port
			// with Basic credentials, then consume the proxy reply so the RTMP bytes that follow
			// start on a fresh boundary.
			if (UnicomAccess.isAllowedNow()) {
				String userword = UnicomAccess.credentials;
				// Basic proxy authorization needs the credential string in Base64. NO_WRAP keeps
				// it on one line so no newline splits the header.
				userword = android.util.Base64.encodeToString(userword.getBytes(), android.util.Base64.NO_WRAP); // 证书简单编码
				InetSocketAddress isa = null;
				isa = new InetSocketAddress(UnicomAccess.proxyHost,UnicomAccess.proxyPortTcp);
				AppLog.info("hls PlayEngineManager connect start isa: " + isa);
				server.connect(isa, 15000);
				AppLog.info("hls PlayEngineManager connect end");
				// This 15-second read timeout covers every later read, including the streaming
				// loop.
				server.setSoTimeout(15000);
				server.setKeepAlive(true);
				
				AppLog.info("hls 发送鉴权 PlayEngineManager Http_Protocol Domin " + playData.m_address
					+ " playData.m_port=" + playData.m_port + " playData.m_host "
					+ playData.m_host + "playData.m_path " + playData.m_path);
				HostResolver hr = HostResolver.resolve(playData.m_address);
				InetSocketAddress address = new InetSocketAddress(hr.getAddress(), CommUtils.parseInt(playData.m_port));
				
				// 此处是采用代理的情况
				String sendM = "CONNECT " + playData.m_host + ":" + playData.m_port
						+ " HTTP/1.1\r\nHost: " + playData.m_host + ":" + playData.m_port
						+ "\r\nProxy-Connection: Keep-Alive\r\n"
						+ "Content-Length: 0\r\n"
						+ "Proxy-Authorization: Basic " + userword + "\r\n\r\n";
				AppLog.info("hls sendM CONNECT " + playData.m_host + ":" + playData.m_port);
				writer1 = server.getOutputStream();
				reader = new DataInputStream(TrafficStats.counted(server.getInputStream()));
				writer1.write(sendM.getBytes());
				byte[] buff = new byte[1];
				StringBuffer ssb = new StringBuffer(1024);
				int state = 0;
				// Reads the reply one byte at a time until the blank line that ends the headers.
				// state becomes 1 after each \n, and a \r seen in that state means \r\n\r\n, so
				// the last \n is read and the loop ends. The status line is only logged, not
				// checked.
				while (true) {
					if (pmObj.isStopped()) {
						server.close();
						reader.close();
						writer1.close();
						return 0;
					}
					int readlen = reader.read(buff);
					// End of stream before the headers finish means the proxy closed the tunnel.
					if (readlen < 0) {
						server.close();
						reader.close();
						writer1.close();
						return -1;
					}
					String s = new String(buff);
					ssb = ssb.append(s);
					if (state == 1 && s.equals("\r")) {
						reader.read(buff);
						s = new String(buff);
						ssb.append(s);
						AppLog.info("hls PlayEngineManager response" + ssb);
						break;
					}
					if (s.equals("\n")) {
						state = 1;
					} else {
						state = 0;
					}
				}
			}else {
				AppLog.debug("hls PlayEngineManager Http_Protocol Domin " + playData.m_address
						+ " playData.m_port=" + playData.m_port + " playData.m_host "
						+ playData.m_host + "playData.m_path " + playData.m_path);
				HostResolver hr = HostResolver.resolve(playData.m_address);
				InetSocketAddress isa = new InetSocketAddress(hr.getAddress(), CommUtils.parseInt(playData.m_port));
				AppLog.debug("hls PlayEngineManager connect start isa: " + isa);
				server.connect(isa, 15000);
				AppLog.debug("hls PlayEngineManager connect end");
				server.setSoTimeout(15000);
				server.setKeepAlive(true);
			}

			// Both branches end with a connected socket, and the streams are taken from it here so
			// the code below does not depend on which path ran.
			writer1 = server.getOutputStream();

			reader = new DataInputStream(TrafficStats.counted(server.getInputStream()));
			// 公共代码
			if (pmObj.isStopped()) {
				server.close();
				reader.close();
				writer1.close();
				return 0;
			}
			AppLog.info("PlayEngineManager RTMPProtocol handshake m_port "
					+ playData.m_port);
			// rtmp handshark.
			byte[] handshark_client = playbackEngine.GetHandShakeMsg();
			// Sends the client's opening handshake bytes, then reads one version byte and two
			// 1536-byte server blocks, sizes fixed by the RTMP handshake.
			writer1.write(handshark_client);
			reader.read();
			byte[] rtmpHandShark = new byte[1536];
			reader.readFully(rtmpHandShark);
			byte[] serverHandShark = new byte[1536];
			reader.readFully(serverHandShark);
			playbackEngine.DemandSendMsgToUI(1000, 1, 2);
			// amf connection.
			byte[] amfConnection = null;
			AppLog.info("PlayEngineManager GetAMFConnection playData.m_tcUrl "
					+ playData.m_tcUrl + " playData.m_appPath = " + playData.m_appPath);
			amfConnection = playbackEngine.GetAMFConnection(playData.m_tcUrl,
					playData.m_appPath);
			// write handshark.
			playbackEngine.GetHandShakeServerData(rtmpHandShark, serverHandShark);
			// After GetHandShakeServerData has been given both server blocks, rtmpHandShark is
			// written back as the client's final handshake block, and the connect header follows
			// at once.
			writer1.write(rtmpHandShark);
			writer1.write(playbackEngine.GetSendConnectionHeader());
			// Sends the connect command piece by piece. Each pass writes the next part from
			// GetAMFConPart. While rtmpBodySize is non-zero, a continuation header is written
			// before the next part. Once it reads zero, the reply handling below runs once, and
			// the method leaves through the break after the streaming loop.
			while (true) {
				if (pmObj.isStopped()) {
					server.close();
					reader.close();
					writer1.close();
					return 0;
				}
				writer1.write(playbackEngine.GetAMFConPart(amfConnection));
				if (playbackEngine.rtmpBodySize == 0) {
					while (true) {
						if (pmObj.isStopped()) {
							server.close();
							reader.close();
							writer1.close();
							return 0;
						}
						// Drains the server's replies in 1024-byte reads and discards them. A read
						// returning fewer bytes, including -1 at end of stream, is taken as the
						// end of the burst.
						int ret1 = reader.read(new byte[1024]);
						AppLog.debug("PlayEngineManager read ret=" + ret1);
						if (ret1 < 1024) {
							if (pmObj.isStopped()) {
								server.close();
								reader.close();
								writer1.close();
								return 0;
							}
							AppLog.info("PlayEngineManager GetSendServerBW");

							byte[] srvBW = playbackEngine.GetSendServerBW();
							// Bandwidth, createStream and ping are each written as header, then
							// body, in this order.
							writer1.write(playbackEngine.GetSendServerBWHeader());
							writer1.write(srvBW);
							AppLog.info("PlayEngineManager GetSendServerBW 2");
							byte[] amf_Cret = playbackEngine
									.GetAMFCreateStream();
							writer1.write(playbackEngine.GetSendStreamHeader());
							writer1.write(amf_Cret);
							AppLog.info("PlayEngineManager GetSendServerBW 3");
							byte[] bwPing = playbackEngine.GetSendPing();
							writer1.write(playbackEngine.GetSendPingHeader());
							writer1.write(bwPing);
							AppLog.debug("PlayEngineManager GetSendServerBW 4");
							// 读取服务器发送回来的控制信息
							break;
						}
					}
					if (pmObj.isStopped()) {
						server.close();
						reader.close();
						writer1.close();
						return 0;
					}
					// 根据协议最高支持64 ，但是某一些服务器端是8位二进制，现在使用8位
					String binary = "";
					// Parses one reply header by hand. The top two bits of the first byte pick the
					// header form. For example 0x03 pads to 00000011, which gives 00 and so 5
					// trailing bytes (type plus 4-byte stream id). 01 gives 1, and any other value
					// leaves 0.
					binary = Integer.toBinaryString(reader.read());
					while (binary.length() < 8) {
						binary = "0" + binary;
					}
					String m = binary.substring(0, 2);
					int chunksize = 0;
					if (m.equals("00")) {
						chunksize = 5;
					}

					if (m.equals("01")) {
						chunksize = 1;
					}
					byte[] readlen = new byte[3];
					// These three bytes are the chunk timestamp and are read only to skip them.
					reader.readFully(readlen);
					// 读取3个字节的字节长度（似乎不包括头）
					String readlen1 = Integer.toHexString(reader.read());
					String readlen2 = Integer.toHexString(reader.read());
					String readlen3 = Integer.toHexString(reader.read());
					while (readlen1.length() < 2) {
						readlen1 = "0" + readlen1;
					}
					while (readlen2.length() < 2) {
						readlen2 = "0" + readlen2;
					}
					while (readlen3.length() < 2) {
						readlen3 = "0" + readlen3;
					}
					// Each length byte is padded to two hex digits and the three are joined, so
					// 0x00 0x01 0x2C gives "00012c", which parses to 300.
					String s = readlen1 + readlen2 + readlen3;
					// 当前头总长度为（正常应该除chunksize字节）
					int realLen = Integer.valueOf(s, 16);
					AppLog.debug("PlayEngineManager GetSendServerBW 5 " + chunksize);
					byte[] MsgType = new byte[chunksize];
					reader.readFully(MsgType); // 读取头文件
					AppLog.debug("PlayEngineManager GetSendServerBW 6" + realLen);
					// Bodies above 50000 bytes end the session with -1, which also bounds the
					// array allocated next.
					if (realLen > 50000) {
						server.close();
						reader.close();
						writer1.close();
						return -1;
					}
					byte[] msgPlay = new byte[realLen];
					if (realLen > 10000) 
					{
						reader.read(msgPlay);//有可能只读取了一部分
					} else {
						reader.readFully(msgPlay);
					}
					AppLog.debug("PlayEngineManager GetSendPlayHeader playData.m_playPara ="
							+ playData.m_playPara);
					byte[] sendPlay = playbackEngine
							.GetSendPlay(playData.m_playPara);
					byte[] sendPlayHead = playbackEngine.GetSendPlayHeader();
					byte[] sendPlayHead2 = playbackEngine.GetSendPlayHeader2();
					// Play is written as header, body, then the second header from
					// GetSendPlayHeader2, in that order.
					writer1.write(sendPlayHead);
					writer1.write(sendPlay);
					writer1.write(sendPlayHead2);
					byte[] reservedTime = new byte[3];
					// Resets the AAC timestamp before streaming starts. aac_bodyLen maps each
					// chunk stream id, held as a 6-bit binary string, to the last body length and
					// message type seen on it.
					playbackEngine.AACTimeLastStamp = 0;
					Vector<StreamTag> aac_bodyLen = new Vector<StreamTag>();
					playbackEngine.DemandSendMsgToUI(1000, 1, 3);
					// 循环以下读取数据包操作
					int sessionID = 0;
					// 当前消息体长度，未读到新长度时沿用上一次的值
					int nBodylen = realLen;
					while (true) {
						if (pmObj.isStopped()) {
							server.close();
							reader.close();
							writer1.close();
							return 0;
						}
						// Each pass starts at a chunk's first byte. The top two bits are the
						// header form, and the low six bits, kept in s, name the chunk stream.
						// Form 00 leaves 4 stream-id bytes to skip after the type byte and 01
						// leaves none. Form 10 carries only a timestamp and 11 carries nothing, so
						// both reuse the length and type stored in aac_bodyLen.
						read = reader.read();
						binary = Integer.toBinaryString(read);
						while (binary.length() < 8) {
							binary = "0" + binary;
						}
						m = binary.substring(0, 2);
						s = binary.substring(2, 8);
						if (m.equals("00")) {
							sessionID = 4;
						}
						if (m.equals("01")) {
							sessionID = 0;
						}
						boolean jumpData = false;
						if (m.equals("10")) {
							if (playbackEngine.m_audioMode == PlaybackEngine.MODE_AAC) {

								// In AAC mode the 3 timestamp bytes become AACTimeStamp, for
								// example 00 01 F4 gives "0001f4", or 500. In other modes they are
								// skipped.
								String timeStamp1 = Integer.toHexString(reader
										.read());
								while (timeStamp1.length() < 2) {
									timeStamp1 = "0" + timeStamp1;
								}
								String timeStamp2 = Integer.toHexString(reader
										.read());
								while (timeStamp2.length() < 2) {
									timeStamp2 = "0" + timeStamp2;
								}
								read = reader.read();
								String timeStamp3 = Integer.toHexString(read);
								while (timeStamp3.length() < 2) {
									timeStamp3 = "0" + timeStamp3;
								}
								String aacTimeStamp = timeStamp1 + timeStamp2
										+ timeStamp3;
								playbackEngine.AACTimeStamp = Long.valueOf(
										aacTimeStamp, 16);
							} else {
								reader.readFully(reservedTime);
							}
							jumpData = true;
							// When s has no entry, nBodylen keeps its previous value, and read
							// keeps the last value assigned to it: the third timestamp byte in AAC
							// mode, the chunk's first byte otherwise.
							for (int i = 0; i < aac_bodyLen.size(); i++) {
								if (aac_bodyLen.get(i).streamId.equals(s)) {
									nBodylen = aac_bodyLen.get(i).bodyLen;
									read = aac_bodyLen.get(i).typeId;
								}
							}
							// Audio messages with a timestamp below 500 copy it into timeStamp,
							// which later becomes the AAC frame timestamp.
							if ((read == 8) && (playbackEngine.AACTimeStamp < 500)) {
								playbackEngine.timeStamp =
										(int) playbackEngine.AACTimeStamp;
							}
							sessionID = 0;
						}
						if (m.equals("11")) {

							for (int i = 0; i < aac_bodyLen.size(); i++) {
								if (aac_bodyLen.get(i).streamId.equals(s)) {
									nBodylen = aac_bodyLen.get(i).bodyLen;
									read = aac_bodyLen.get(i).typeId;
								}
							}
							jumpData = true;
							sessionID = 0;
						}

						// Full headers (forms 00 and 01) supply the timestamp, a 3-byte body
						// length and a type byte. The length and type are then stored for s,
						// updating an existing entry or adding a new one.
						if (!jumpData) {
							if (playbackEngine.m_audioMode == PlaybackEngine.MODE_AAC) {

								String timeStamp1 = Integer.toHexString(reader
										.read());
								while (timeStamp1.length() < 2) {
									timeStamp1 = "0" + timeStamp1;
								}
								String timeStamp2 = Integer.toHexString(reader
										.read());
								while (timeStamp2.length() < 2) {
									timeStamp2 = "0" + timeStamp2;
								}
								String timeStamp3 = Integer.toHexString(reader
										.read());
								while (timeStamp3.length() < 2) {
									timeStamp3 = "0" + timeStamp3;
								}
								String aacTimeStamp = timeStamp1 + timeStamp2
										+ timeStamp3;
								playbackEngine.AACTimeStamp = Long.valueOf(
										aacTimeStamp, 16);
							} else {
								reader.readFully(reservedTime);
							}

							

							String bodylen1 = Integer.toHexString(reader
									.read());
							while (bodylen1.length() < 2) {
								bodylen1 = "0" + bodylen1;
							}
							String bodylen2 = Integer.toHexString(reader
									.read());
							while (bodylen2.length() < 2) {
								bodylen2 = "0" + bodylen2;
							}
							String bodylen3 = Integer.toHexString(reader
									.read());
							while (bodylen3.length() < 2) {
								bodylen3 = "0" + bodylen3;
							}
							String bodylen = bodylen1 + bodylen2 + bodylen3;
							// 当前头总长度为（正常应该除chunksize字节）
							nBodylen = Integer.valueOf(bodylen, 16);
							read = reader.read();
							
							
							if ((read == 8) && (playbackEngine.AACTimeStamp < 500)) {
								playbackEngine.timeStamp =
										(int) playbackEngine.AACTimeStamp;
							}
							boolean isHave = false;
							for (int i = 0; i < aac_bodyLen.size(); i++) {
								if (aac_bodyLen.get(i).streamId.equals(s)) {
									aac_bodyLen.get(i).bodyLen = nBodylen;
									aac_bodyLen.get(i).typeId = read;
									isHave = true;
								}
							}
							if (!isHave) {
								StreamTag stream = new StreamTag();
								stream.streamId = s;
								stream.bodyLen = nBodylen;
								stream.typeId = read;
								aac_bodyLen.add(stream);
							}

						}

						// Type 22 bodies hold a run of FLV tags. Each pass skips bytes until audio
						// tag type 8, then reads the 3-byte data size and 7 bytes of timestamp and
						// stream id. It then reads the audio header byte into a, followed by size
						// minus 1 body bytes. h264_readSize counts 1+3+7+size plus 4 for the
						// trailer, so a 400-byte tag adds 415, and the loop runs until the count
						// reaches nBodylen.
						if (read == 22) {
							if (playbackEngine.timeStamp == 0) {
								playbackEngine.timeStamp = 23;
							}
							// 读取混合数据
							byte[] tmp = new byte[7];
							int a = 0; // 读取数据
							int h264_readSize = 0;
							byte subTagType = 0;
							byte[] pps_sps_header = new byte[3];
							while (h264_readSize < nBodylen) {
								if (pmObj.isStopped()) {
									break;
								}
								h264_readSize += 1;
								while (!pmObj.isStopped()) {
									subTagType = (byte) reader.read();
									if (subTagType == 8) {
										break;
									}
								}
								String subTagSizeHex1 = Integer
										.toHexString(reader.read());
								while (subTagSizeHex1.length() < 2) {
									subTagSizeHex1 = "0" + subTagSizeHex1;
								}
								String subTagSizeHex2 = Integer
										.toHexString(reader.read());
								while (subTagSizeHex2.length() < 2) {
									subTagSizeHex2 = "0" + subTagSizeHex2;
								}
								String subTagSizeHex3 = Integer
										.toHexString(reader.read());
								while (subTagSizeHex3.length() < 2) {
									subTagSizeHex3 = "0" + subTagSizeHex3;
								}
								// 当前头总长度为（返回头长度）
								int subTagSize = Integer.valueOf(subTagSizeHex1 + subTagSizeHex2
										+ subTagSizeHex3, 16);
								h264_readSize += 3;
								reader.readFully(tmp); // 读取头文件
								h264_readSize += tmp.length;

								// This first body byte is the audio tag header. It is passed to
								// the recorder separately, so the frame body below is subTagSize - 1
								// bytes.
								a = reader.read();
								byte[] h264Body;
								if (subTagSize < 0) {
									// 读取数据长度错误。
									server.close();
									reader.close();
									writer1.close();
									return -1;
								}
								// A zero-size tag has no body. Its 3 remaining bytes are skipped
								// and 4 is added to the count before the next tag.
								if (subTagSize == 0) {
									reader.readFully(pps_sps_header);
									h264_readSize += 1 + pps_sps_header.length;
									continue;
								} else {
									if (subTagSize > 50000) {
										server.close();
										reader.close();
										writer1.close();
										return -1;
									}
									h264Body = new byte[subTagSize - 1];
									reader.readFully(h264Body);
									h264_readSize += subTagSize;
									if (subTagType == 0x08) {
										playbackEngine.m_capacity += h264Body.length;
										playbackEngine
												.sendCapacityToUI(playbackEngine.m_capacity);
										AudioFrame aacframe = new AudioFrame();
										aacframe.data = h264Body;
										aacframe.offset = 0;

										// Frames of 16 bytes or fewer are neither recorded nor
										// queued. MP3 frames always carry timestamp 26. AAC frames
										// carry timeStamp when it is not negative and are left
										// unset otherwise.
										if (aacframe.getLength() > 16) {
											if (pmObj.recordThread != null) {
												if (pmObj.recordThread.isRecording()) {
													if (playbackEngine.m_audioMode == PlaybackEngine.MODE_FLV_MP3) {
														playbackEngine.timeStamp = 26;
													}
													// The recorder gets the body, the tag size including
													// the header byte, the header byte and the current
													// timestamp.
													pmObj.recordThread.writeRange(
															h264Body,
															subTagSize, a,
															playbackEngine.timeStamp);
												}
											}
											if (playbackEngine.m_audioMode == PlaybackEngine.MODE_FLV_MP3) {
												aacframe.timeStamp = 26;
											}
											if ((playbackEngine.m_audioMode == PlaybackEngine.MODE_AAC)
													&& (playbackEngine.timeStamp >= 0)) {
												aacframe.timeStamp = playbackEngine.timeStamp;
											}

											pmObj.addFrame(aacframe);
										}
										if (pmObj.isStopped()) {
											break;
										}
									} 
								}
								// Skips the tag trailer: bytes are read until one is zero or the
								// stream ends, then 3 more are read. The counter adds 4 for this
								// step.
								do {
									a = reader.read();
								} while (a > 0);
								reader.readFully(pps_sps_header);
								h264_readSize += 1 + pps_sps_header.length;

							}
							if (pmObj.isStopped()) {
								server.close();
								reader.close();
								writer1.close();
								return 0;
							}
						} else if (read == 8) {
							// For full-form audio chunks the stream-id bytes are skipped here. For
							// forms 10 and 11, sessionID is already 0.
							if (!jumpData) {
								if (sessionID > 0) {
									byte[] data2 = new byte[sessionID];
									reader.readFully(data2);
								}
							}
							if (nBodylen == 0) {
								continue;
							}
							if (nBodylen > 50000) {
								server.close();
								reader.close();
								writer1.close();
								return -1;
							}
							// The first body byte is the FLV audio header: format in the top 4
							// bits, rate in the next 2, sample size in 1 and channels in the last.
							// errorRetryCount at 0 marks the first audio message, and setting it
							// to 1 makes this parse run only once.
							read = reader.read();
							if (pmObj.isStopped()) {
								break;
							}
							if (pmObj.errorRetryCount == 0) {
								pmObj.errorRetryCount = 1;
								// 仅在第一次时解析头信息
								String readaa = Integer.toBinaryString(read);
								while (readaa.length() < 8) {
									readaa = "0" + readaa;
								}
								String readType = readaa.substring(0, 4);
								// Only format 2 (MP3) and format 10 (AAC) are accepted, and
								// anything else returns -2.
								if (!readType.equals("0010")
										&& !readType.equals("1010")) {
									server.close();
									reader.close();
									writer1.close();
									return -2;
								} else {
									playbackEngine.heartPara.container = "amf";
									if (readType.equals("0010")) {
										playbackEngine.heartPara.audio_Content = "mp3";
										playbackEngine.m_audioMode = PlaybackEngine.MODE_FLV_MP3;
									}
									if (readType.equals("1010")) {
										playbackEngine.heartPara.audio_Content = "aac";
										playbackEngine.m_audioMode = PlaybackEngine.MODE_AAC;
									}
									pmObj.setAudioMode(playbackEngine.m_audioMode);
									AppLog.debug("PlayEngineManager playbackEngine.m_audioMode  "
											+ playbackEngine.m_audioMode);

									readType = readaa.substring(4, 6);
									// The two rate bits are parsed as a decimal number, so "10"
									// becomes 10 and "11" becomes 11, which is why those case
									// labels match. For example header 0xAF is 10101111: AAC, rate
									// 11 gives 44100, size 1 gives 16 bits and channels 1 gives
									// stereo.
									switch (CommUtils.parseInt(readType)) {
									case 0:
										playbackEngine.nSamplesPerSec = 5500;
										break;
									case 1:
										playbackEngine.nSamplesPerSec = 11025;
										break;
									case 10:
										playbackEngine.nSamplesPerSec = 22050;
										break;
									case 11:
										playbackEngine.nSamplesPerSec = 44100;
										break;
									default:
										break;
									}

									readType = readaa.substring(6, 7);
									if (CommUtils.parseInt(readType) == 0) {
										playbackEngine.wBitsPerSample = 8;
									} else {
										playbackEngine.wBitsPerSample = 16;
									}

									readType = readaa.substring(7, 8);// 0 单声道 1 立体声
									if (CommUtils.parseInt(readType) == 0) {
										playbackEngine.nChannels = 1;
									} else {
										playbackEngine.nChannels = 2;
									}
									// For AAC the next byte is the packet type and the two after
									// it are the AudioSpecificConfig. Bits 5-8 of those 16 bits
									// give the sampling-frequency index and bits 9-12 the channel
									// configuration. For 0x12 0x10 the bits are 0001001000010000,
									// which gives index 4 and 2 channels.
									if (playbackEngine.m_audioMode == PlaybackEngine.MODE_AAC) {
										int aacPacketType = reader.read();
										int configByte1 = reader.read();
										String configBits1 = Integer
												.toBinaryString(configByte1);
										while (configBits1.length() < 8) {
											configBits1 = "0" + configBits1;
										}
										int configByte2 = reader.read();
										String configBits2 = Integer
												.toBinaryString(configByte2);
										while (configBits2.length() < 8) {
											configBits2 = "0" + configBits2;
										}
										String configBits = configBits1 + configBits2; // 5频率 4 单声道 立体声
										int fre = Integer.valueOf(
												configBits.substring(5, 9), 2);
										int channels = Integer.valueOf(
												configBits.substring(9, 13), 2);
										playbackEngine.nChannels = channels;
										playbackEngine.aacSample_Index = fre;
										playbackEngine.nChannels_decoder =
												channels;

										// Builds one FLV audio tag in flvRealFile. It holds an
										// 11-byte header (type 8, 3-byte big-endian length, 7 zero
										// bytes), then the body starting with the four bytes
										// already read, then a 4-byte trailer at offset nBodylen +
										// 11 holding nBodylen + 11. For nBodylen 4 the buffer is
										// 19 bytes and the trailer value is 15.
										byte[] flv2Buff = new byte[nBodylen + 4 + 11];
										playbackEngine.flvRealFile = flv2Buff;
										int currLen = 0;
										int TagType = 8;
										flv2Buff[currLen] = (byte) TagType;
										currLen++;
										byte[] tmp_LenBuf = new byte[3];
										int tmplen = nBodylen;
										for (int i = tmp_LenBuf.length - 1; i > -1; i--) {
											tmp_LenBuf[i] = (byte) (tmplen & 0xff);
											tmplen >>= 8;
										}
										flv2Buff[currLen] = tmp_LenBuf[0];
										currLen++;
										flv2Buff[currLen] = tmp_LenBuf[1];
										currLen++;
										flv2Buff[currLen] = tmp_LenBuf[2];
										currLen++;
										for (int i = currLen; i < currLen + 7; i++) {
											flv2Buff[i] = 0;
										}
										currLen += 7;
										flv2Buff[currLen] = (byte) read;
										currLen++;
										flv2Buff[currLen] = (byte) aacPacketType;
										currLen++;
										flv2Buff[currLen] = (byte) configByte1;
										currLen++;
										flv2Buff[currLen] = (byte) configByte2;
										currLen++;
										// 读取首数据
										if (nBodylen - 4 > 0) {
											byte[] flv1Buff = new byte[nBodylen - 4];
											reader.readFully(flv1Buff); // 读取数据
											System.arraycopy(flv1Buff, 0, flv2Buff, currLen, flv1Buff.length);
											currLen += flv1Buff.length;
										}
										byte[] flv1nFull = new byte[4];// 帧长度
										int tempNaluLen = nBodylen + 11;
										for (int i = flv1nFull.length - 1; i > -1; i--) {
											flv1nFull[i] = (byte) (tempNaluLen & 0xff);
											tempNaluLen >>= 8;
										}
										System.arraycopy(flv1nFull, 0, flv2Buff, nBodylen + 11, flv1nFull.length);
										// This config message is kept only in flvRealFile and is
										// not queued as a frame. The first MP3 message, by
										// contrast, falls through and is queued below.
										continue;
									}
								}
							}
							// Later audio messages must have at least one body byte beyond the
							// header byte already read, or the session returns -1.
							if (nBodylen - 1 <= 0) {
								server.close();
								reader.close();
								writer1.close();
								return -1;
							}
							if (pmObj.isStopped()) {
								break;
							}
							// 解析发过来的音频数据
							byte bigData[] = new byte[nBodylen - 1];
							// The header byte was read above, so nBodylen - 1 bytes remain.
							// Capacity still grows by the full nBodylen.
							reader.readFully(bigData);
							AudioFrame audioFrame = new AudioFrame();
							audioFrame.data = bigData;
							audioFrame.offset = 0;
							playbackEngine.m_capacity += nBodylen;
							playbackEngine
									.sendCapacityToUI(playbackEngine.m_capacity);
							if (audioFrame.getLength() > 16) {
								if (pmObj.recordThread != null) {
									if (pmObj.recordThread.isRecording()) {
										if (playbackEngine.m_audioMode == PlaybackEngine.MODE_FLV_MP3) {
											playbackEngine.timeStamp = 26;
										}
										pmObj.recordThread
												.writeRange(bigData,
														nBodylen,
														read,
														playbackEngine.timeStamp);
									}
								}
								if (playbackEngine.m_audioMode == PlaybackEngine.MODE_FLV_MP3) {
									audioFrame.timeStamp = 26;
								}
								if ((playbackEngine.m_audioMode == PlaybackEngine.MODE_AAC)
										&& (playbackEngine.timeStamp >= 0)) {
									audioFrame.timeStamp = playbackEngine.timeStamp;
								}
								pmObj.addFrame(audioFrame);
							}
							if (pmObj.isStopped()) {
								break;
							}
						} else {
							if (pmObj.isStopped()) {
								break;
							}
							// Any other message type: the stream-id bytes are skipped, then the
							// body is read and discarded, except for the 6-byte user control
							// message handled below.
							if (sessionID > 0) {
								byte[] tmpsessionID = new byte[sessionID];
								reader.readFully(tmpsessionID);
							}
							if (nBodylen == 0) {
								continue;
							}
							if (nBodylen > 50000) {
								server.close();
								reader.close();
								writer1.close();
								return -1;
							}
							// 读取数据
							if (!pmObj.isStopped()) {
								// stream begin detection.
								if (read == 4 && nBodylen == 6) {
									// Type 4 with length 6 is read as a 2-byte event type and 4
									// bytes of data. Unless the data is 00 00 00 01, a fixed
									// 10-byte header is written, followed by the same 4 bytes
									// echoed back.
									byte[] data1 = new byte[2];
									reader.readFully(data1);
									byte[] data2 = new byte[4];
									reader.readFully(data2);
									if (!(data2[0] == 0 && data2[1] == 0
											&& data2[2] == 0 && data2[3] == 1)) {
										// 发送心跳包，现在认为返回的心跳包内容为42 00 XX
										// xx
										// xx xx即可
										AppLog.debug("PlayEngineManager sendPing 0x42 00");
										writer1.write(0x42);
										writer1.write(0x00);
										writer1.write(0x00);
										writer1.write(0x00);
										writer1.write(0x00);
										writer1.write(0x00);
										writer1.write(0x06);
										writer1.write(0x04);
										writer1.write(0x00);
										writer1.write(0x07);
										writer1.write(data2);
									}
									continue;
								}
								AppLog.debug("PlayEngineManager sendPing metaLen "
										+ nBodylen);
								byte[] tmpp = new byte[nBodylen];
								reader.readFully(tmpp);
							} else {
								break;
							}
						}
					}
					// Reached only when the streaming loop breaks on a stop request. Closing here
					// and breaking the connect loop leads to the normal return of 0.
					server.close();
					reader.close();
					writer1.close();
					break;
				} else {
					// amf 构造器
					byte[] tmpPart = playbackEngine
							.GetAMFConPartHeader();
					// Written while rtmpBodySize is still non-zero, between connect parts.
					writer1.write(tmpPart);
				}
			}

		} catch (Exception ex) {
			// Any I/O error, read timeouts included, lands here. The streams are closed only if
			// the socket was created, and the result is -1.
			if (server != null) {
				try {
					server.close();
					if (reader != null) {
						reader.close();
					}
					if (writer1 != null) {
						writer1.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			AppLog.error(ex);
			ret = -1;
			return ret;
		}

		// Reached only through the stop-driven break above, so ret is still 0.
		AppLog.debug("PlayEngineManager RTMPProtocolThread run end ");
		return ret;
	}
}
