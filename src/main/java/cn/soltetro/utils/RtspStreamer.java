/*
 * Plays an RTSP audio stream over one TCP connection, optionally tunnelled through an HTTP CONNECT
 * proxy. After an OPTIONS request, runRtspSession runs one of two handshakes, chosen by whether
 * the reply carries a RealChallenge1 header. Each step writes a request, reads the reply header
 * with readResponse and reads any body with readBody, while PlaybackEngine helpers parse lengths,
 * session ids, control URLs and stream headers. After PLAY, a loop reads interleaved frames and
 * passes the audio to the PlayThread queue or to the engine decoder, and to an active recorder,
 * with a keep-alive after more than 30 seconds. The PlayThread stop flag is polled between steps,
 * and the method returns 0 on stop or normal end, -1 on failure and -2 when the stream header
 * cannot be parsed.
 */
package cn.soltetro.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import InternetRadio.all.bean.AudioFrame;
import cn.soltetro.net.HostResolver;

/**
 * Holds only static methods; all session state lives in the PlaybackEngine, PlayEngineData and
 * PlayThread passed in.
 */
public class RtspStreamer {

	// Runs one RTSP session (WMP/ASF or RealMedia) and hands the received audio to the play thread.
	public static int runRtspSession(PlaybackEngine engine, PlayEngineData pData, PlayThread t) {

		AppLog.debug("PlayEngineManager RTSPThread run begin ");
		// Marks the shared engine as being on the RTSP path; the value stays set whatever the
		// outcome of the session.
		engine.rtspProtocol = 1;
		CommUtils.prepareNetwork();
		// set to 1 once the session is stopped while RA data is being decoded
		int ret = 0;

		String str_send = null;
		String str_hdr = null;

		Socket ecs = null;
		OutputStream out = null;
		DataInputStream serviceIn = null;

		try {
			// The socket is created unconnected so that either the proxy branch or the direct
			// branch can connect it with a 15 s timeout; socket and streams are closed on every
			// exit, including the catch block.
			ecs = new Socket();

			// The last argument 1, 2 and 3 of these UI calls marks successive stages: before
			// connecting, after connecting and before the receive loop.
			engine.DemandSendMsgToUI(1000, 1, 1);

			// For stations not supplied by the server, the host name is replaced by its IP when
			// getIPbyServer returns one; an empty result leaves m_address and m_host as they were,
			// and both feed the request URLs below.
			if (!engine.isFromSrvRadio()) {
				AppLog.debug("PlayEngineManager Rtsp_Protocol 使用自定义电台");
				String ip = PlaybackEngine.getIPbyServer(pData.m_address);
				if (!TextUtils.isEmpty(ip)) {
					pData.m_address = ip;
					pData.m_host = ip;
				}
			}
			InetSocketAddress isa = null;

			// When the proxy is allowed, the socket connects to the proxy and an HTTP CONNECT to
			// host:port opens a tunnel, so the RTSP requests below pass through it unchanged.
			if (UnicomAccess.isAllowedNow()) {
				// Basic authentication needs the credentials Base64-encoded; NO_WRAP keeps the
				// value on a single header line.
				String userPass = android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP);
				isa = new InetSocketAddress(
						UnicomAccess.proxyHost,
						UnicomAccess.proxyPortTcp);
				AppLog.debug("hls PlayEngineManager connect start isa: "
						+ isa.toString());
				ecs.connect(isa, 1000 * 15);
				AppLog.debug("hls PlayEngineManager connect end");
				ecs.setSoTimeout(1000 * 15);
				ecs.setKeepAlive(true);

				boolean keepGoing;

				AppLog.debug("hls 发送鉴权 PlayEngineManager Http_Protocol Domin "
						+ pData.m_address + " playData.m_port=" + pData.m_port
						+ " playData.m_host " + pData.m_host + "playData.m_path "
						+ pData.m_path);
				HostResolver hr = HostResolver.resolve(pData.m_address);
				isa = new InetSocketAddress(hr.getAddress(),
						CommUtils.parseInt(pData.m_port));

				// The request is built without its closing blank line so that either the real or
				// the masked authorization header can be appended, each followed by the
				// terminating CRLF.
				String sendM = "CONNECT " + pData.m_host + ":"
						+ pData.m_port + " HTTP/1.1\r\nHost: "
						+ pData.m_host + ":" + pData.m_port
						+ "\r\nProxy-Connection: Keep-Alive\r\nContent-Length: 0\r\n";
				// the logged copy keeps the proxy credentials out of the log
				String maskedM = sendM + "Proxy-Authorization: Basic ***\r\n\r\n";
				sendM = sendM + "Proxy-Authorization: Basic " + userPass + "\r\n\r\n";
				AppLog.debug("hls sendM" + maskedM);
				out = ecs.getOutputStream();
				serviceIn = new DataInputStream(TrafficStats.counted(ecs.getInputStream()));

				out.write(sendM.getBytes());

				byte[] buf = null;
				buf = new byte[1];
				StringBuffer sb = new StringBuffer(1024);
				String data = null;
				// keepGoing is true right after a newline; a carriage return seen then marks the
				// blank line, so its newline is read too and the loop ends. Reading one byte at a
				// time leaves nothing after the header consumed.
				keepGoing = false;

				// read the proxy response up to the empty line
				while (true) {
					// A stop request closes everything and returns 0, like a normal stop; only end
					// of stream counts as failure here.
					if (t.isStopped()) {
						if (null != ecs) {
							ecs.close();
						}
						if (null != serviceIn) {
							serviceIn.close();
						}
						if (null != out) {
							out.close();
						}
						return 0;
					}
					if (serviceIn.read(buf) >= 0) {
						data = new String(buf);
						sb = sb.append(data);
						if (keepGoing) {
							if (data.equals("\r")) {
								serviceIn.read(buf);
								data = new String(buf);
								sb = sb.append(data);
								break;
							}
						}
						if (data.equals("\n"))
							keepGoing = true;
						else {
							keepGoing = false;
						}
					} else {
						if (null != ecs) {
							ecs.close();
						}
						if (null != serviceIn) {
							serviceIn.close();
						}
						if (null != out) {
							out.close();
						}
						return -1;
					}
				}

				AppLog.info("hls PlayEngineManager response" + sb.toString());

			} else {
				AppLog.debug("hls PlayEngineManager Http_Protocol Domin " + pData.m_address
						+ " playData.m_port=" + pData.m_port + " playData.m_host "
						+ pData.m_host + "playData.m_path " + pData.m_path);
				// Without the proxy, the socket connects straight to the resolved address of
				// m_address and the port parsed from m_port.
				HostResolver hr = HostResolver.resolve(pData.m_address);
				isa = new InetSocketAddress(hr.getAddress(),
						CommUtils.parseInt(pData.m_port));

				AppLog.debug("hls PlayEngineManager connect start isa: "
						+ isa.toString());
				ecs.connect(isa, 1000 * 15);
				AppLog.debug("hls PlayEngineManager connect end");
				ecs.setSoTimeout(1000 * 15);
			}

			// The streams are taken after either branch; in the proxy case this replaces the
			// earlier wrappers over the same socket, and the input is wrapped by
			// TrafficStats.counted before use.
			out = ecs.getOutputStream();
			serviceIn = new DataInputStream(TrafficStats.counted(ecs.getInputStream()));

			engine.DemandSendMsgToUI(1000, 1, 2);

			// OPTIONS is CSeq 1; its fixed client headers are sent as they stand, and its reply
			// decides which branch runs.
			str_send = "OPTIONS rtsp://"
					+ pData.m_host
					+ "/"
					+ pData.m_path
					+ " RTSP/1.0\r\n" +

					"CSeq: 1\r\n" +
					"ClientChallenge: 9e26d33f2984236010ef6253fb1887f7\r\n" +

					"PlayerStarttime: [28/03/2003:22:50:23 00:00]\r\n" +
					"CompanyID: KnKV4M4I/B2FjJ1TToLycw==\r\n" +
					"GUID: 00000000-0000-0000-0000-000000000000\r\n" +

					"\r\n";

			AppLog.debug("PlayEngineManager sendM:" + str_send);
			out.write(str_send.getBytes());

			// Every stop check closes the socket and both streams and returns 0; they sit between
			// the writes and reads so a stopped session leaves without starting another exchange.
			if (t.isStopped()) {
				if (null != ecs) {
					ecs.close();
				}
				if (null != serviceIn) {
					serviceIn.close();
				}
				if (null != out) {
					out.close();
				}
				return 0;
			}
			str_hdr = readResponse(serviceIn, t);
			AppLog.debug("PlayEngineManager response:" + str_hdr);

			// Success is judged by the reply text containing 200 anywhere; the "NoResponse" result
			// never does, so an early end of stream ends the session with -1.
			if (str_hdr.indexOf("200") < 0) {
				ecs.close();
				serviceIn.close();
				out.close();
				return -1;
			}
			int challengeIndex = str_hdr.indexOf("RealChallenge1:");
			AppLog.debug("PlayEngineManager response ret:" + challengeIndex);

			if (challengeIndex < 0) // wmp 协议
			{

				// Without a challenge, DESCRIBE (CSeq 2) requests the SDP description, whose body
				// length is taken from the reply header by GetContentLengthJNI.
				str_send = "DESCRIBE rtsp://"
						+ pData.m_address
						+ "/"
						+ pData.m_path
						+ " RTSP/1.0\r\n"
						+ "Accept: application/sdp\r\nCSeq: 2\r\n" +
						"\r\n";

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				AppLog.debug("PlaybackEngine sendDscribe:" + str_send);
				out.write(str_send.getBytes());

				str_hdr = readResponse(serviceIn, t);
				if (str_hdr.indexOf("200") < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				// A negative length from the parser means no usable content length and ends the
				// session with -1.
				int filelen = engine.GetContentLengthJNI(str_hdr.getBytes());

				if (filelen < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}

				// readBody blocks until exactly filelen bytes arrive or throws EOFException, which
				// the outer catch turns into -1.
				byte buf[] = readBody(serviceIn, filelen);

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				byte[] data = null;
				// The whole SDP body goes to Base64Decode; the result is the stream header used
				// later for format detection.
				byte[] wmaHeader = engine.Base64Decode(buf);
				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				engine.wmaHeader = wmaHeader;
				// The header length is copied from engine.RtspHeaderLen right after decoding, and
				// the same value is passed with the header to AnalyseFromHeaderJNI on the first
				// data packet.
				engine.wmaHeaderLen = engine.RtspHeaderLen;

				byte control0[] = engine.GetControl0(buf);

				byte control[] = engine.GetControl(buf);

				String strControl = new String(control);
				String strControl0 = new String(control0);

				if (TextUtils.isEmpty(strControl0)) {
					str_send = "GET_PARAMETER rtsp://"
							+ pData.m_address
							+ "/"
							+ pData.m_path
							+ " RTSP/1.0\r\n"
							+ "CSeq: 3\r\n" +
							"\r\n";
				} else {
					str_send = "GET_PARAMETER " + strControl0
							+ " RTSP/1.0\r\n"
							+ "CSeq: 3\r\n" +
							"\r\n";
				}
				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				AppLog.debug("PlaybackEngine sendPARAMETER:" + str_send);
				out.write(str_send.getBytes());

				str_hdr = readResponse(serviceIn, t);
				if (str_hdr.indexOf("200") < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}

				if (TextUtils.isEmpty(strControl0)) {
					// SETUP asks for RTP over this same TCP connection on interleaved channels
					// 0-1, which is why media arrives later as 0x24-framed packets on this socket.
					str_send = "SETUP rtsp://" + pData.m_address + "/" + pData.m_path
							+ "/" +

					strControl
							+ " RTSP/1.0\r\n" +
							"CSeq: 4\r\n"
							+ "Transport: RTP/AVP/TCP;unicast;interleaved=0-1;ssrc=183ad6d6;mode=PLAY\r\n\r\n";
				} else {
					str_send = "SETUP " + strControl0 + "/" + strControl
							+ " RTSP/1.0\r\n" + "CSeq: 4\r\n"
							+ "Transport: RTP/AVP/TCP;unicast;interleaved=0-1;ssrc=183ad6d6;mode=PLAY\r\n\r\n";
				}
				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				AppLog.debug("PlaybackEngine sendSetup:" + str_send);
				out.write(str_send.getBytes());

				str_hdr = readResponse(serviceIn, t);
				if (str_hdr.indexOf("200") < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return 0;
				}
				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				// The session id from the SETUP reply is repeated in PLAY and in every keep-alive.
				data = engine.GetSessionID(str_hdr.getBytes());

				String id = new String(data);
				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				if (TextUtils.isEmpty(strControl0)) {
					// PLAY from npt 0.000 with an open end starts the stream at CSeq 5;
					// keep-alives continue from 6.
					str_send = "PLAY rtsp://" + pData.m_address + "/" + pData.m_path
							+ " RTSP/1.0\r\n" + "Session: " + id + "\r\n"
							+ "CSeq: 5\r\n" + "Range: npt=0.000-\r\n\r\n";
				} else {
					str_send = "PLAY " + strControl0 + " RTSP/1.0\r\n"
							+ "Session: " + id + "\r\n" + "CSeq: 5\r\n"
							+ "Range: npt=0.000-\r\n\r\n";
				}

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				AppLog.debug("PlaybackEngine sendPlay:" + str_send);
				out.write(str_send.getBytes());

				str_hdr = readResponse(serviceIn, t);
				if (str_hdr.indexOf("200") < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}
				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}

				// This one-byte buffer is used only to skip text messages that arrive between
				// media frames.
				byte[] recv_buf = new byte[1];
				engine.DemandSendMsgToUI(1000, 1, 3);

				// A single AudioFormatInfo is filled once and attached as the tag of every frame
				// of this session.
				AudioFormatInfo afi = new AudioFormatInfo();
				engine.heartPara.container = "asf";
				engine.heartPara.audio_Content = "wma";
				int iStamp = 0;
				int preTms = 0;
				int hbCseq = 6;

				while (true) { // recv msg

					if (t.isStopped()) {
						break;
					}
					// iStamp 0 means no reference second yet; after a keep-alive both values are
					// reset, so the next pass starts a new window. Example: reference 1000, now
					// 1031 gives 31 > 30 and a request is sent; at 1030 nothing is sent yet.
					if (iStamp == 0) {
						iStamp = 1;
						preTms = (int) (System.currentTimeMillis() / 1000);
					}
					int tms = (int) (System.currentTimeMillis() / 1000);
					// keep-alive every 30 seconds
					if (tms - preTms > 30) {
						preTms = 0;
						iStamp = 0;
						String keepAlive = "";
						// The keep-alive targets the same URL as the handshake, carries the
						// session id and uses a CSeq that rises by one per request.
						if (!TextUtils.isEmpty(strControl0)) {
							keepAlive = "GET_PARAMETER "
									+ strControl0
									+ " RTSP/1.0\r\n"
									+ "Accept-Charset: UTF-8, *;q=0.1\r\n"
									+ "X-Accept-Authentication: Negotiate, NTLM, Digest, Basic\r\n"
									+ "Accept-Language: zh-cn, *;q=0.1\r\n"
									+ "Session: "
									+ id
									+ "\r\n"
									+ "CSeq: "
									+ (hbCseq)
									+ "\r\n" + "\r\n";
						} else {
							keepAlive = "GET_PARAMETER "
									+ "rtsp://"
									+ pData.m_address
									+ "/"
									+ pData.m_path
									+ " RTSP/1.0\r\n"
									+ "Accept-Charset: UTF-8, *;q=0.1\r\n"
									+ "X-Accept-Authentication: Negotiate, NTLM, Digest, Basic\r\n"
									+ "Accept-Language: zh-cn, *;q=0.1\r\n"
									+ "Session: "
									+ id
									+ "\r\n"
									+ "CSeq: "
									+ (hbCseq)
									+ "\r\n" + "\r\n";
						}
						hbCseq = hbCseq + 1;
						out.write(keepAlive.getBytes());
					}

					// A frame starts with four bytes: 0x24, the channel, and a 16-bit length at
					// offset 2. readFully blocks under the 15 s socket timeout, and a timeout ends
					// in the catch block with -1.
					byte[] recv_hdr = new byte[4];

					serviceIn.readFully(recv_hdr);
					if (t.isStopped()) {
						break;
					}
					// not an interleaved packet: skip the text message up to the empty line
					if (recv_hdr[0] != 0x24) {
						if (!t.isStopped()) {
							// Same blank-line detection as readResponse, but the text is thrown
							// away; the loop then restarts at a frame header.
							boolean keepGoing = false;
							while (!t.isStopped() && serviceIn.read(recv_buf) >= 0) {
								str_hdr = new String(recv_buf);

								if (keepGoing) {
									if (str_hdr.equals("\r")) {
										serviceIn.read(recv_buf);
										break;
									}
								}
								if (str_hdr.equals("\n"))
									keepGoing = true;
								else
									keepGoing = false;
							}
							continue;

						}
						// Reached only when a stop happened after the check above; leaving the
						// loop closes the socket and returns 0.
						break;
					}
					int lenRecv = 0;

					lenRecv = engine.get16M(recv_hdr, 2);

					if (t.isStopped()) {
						break;
					}

					if (lenRecv < 0) {
						ecs.close();
						serviceIn.close();
						out.close();
						return 0;
					}
					// the packet must hold the length field read at offset 14
					if (lenRecv < 16) {
						ecs.close();
						serviceIn.close();
						out.close();
						return -1;
					}
					// m_capacity adds up frame lengths, without the four header bytes, for the
					// whole session and is pushed to the UI after every frame.
					engine.m_capacity = engine.m_capacity + lenRecv;
					engine.sendCapacityToUI(engine.m_capacity);
					byte[] recv_data = new byte[lenRecv];

					if (t.isStopped()) {
						break;
					}
					serviceIn.readFully(recv_data);
					if (t.isStopped()) {
						break;
					}
					// The inner length at offset 14 minus 4 is the expected packet size;
					// GetRtspPacket may return a different amount, and the actual array length is
					// then used for everything that follows.
					int packetLen = engine.get16M(recv_data, 14) - 4;

					byte[] m_data = engine.GetRtspPacket(recv_data, packetLen);

					if (packetLen != m_data.length) {
						packetLen = m_data.length;
					}

					if (t.isStopped()) {
						break;
					}
					engine.m_recordPacketLen = packetLen;
					// engine.payloadLen and engine.timeStamp are read right after this call, so
					// they must describe this packet; a zero payloadLen skips the frame.
					byte[] audioData = engine.AnalysePayloadJNI(
							m_data,
							packetLen,
							0);
					if (engine.payloadLen == 0) {
						// 非数据包
						continue;
					}

					// errorRetryCount 0 means the format is not known yet: the first data packet
					// parses the stored header with its payload length, copies the format fields
					// into afi and passes the format tag to the play thread. Setting the count to
					// 1 skips this on later packets.
					if (t.errorRetryCount == 0) {

						ret = engine.AnalyseFromHeaderJNI(wmaHeader,
								engine.RtspHeaderLen, engine.payloadLen);
						if (ret < 0) {
							ecs.close();
							serviceIn.close();
							out.close();
							return -1;
						}
						afi.cbSize = engine.cbSize;
						afi.encodeOptPara = engine.encoudOptPara;
						afi.nAvgBytesPerSec = engine.nAvgBytesPerSec;
						afi.nBlockAlign = engine.nBlockAlign;
						afi.nChannels = engine.nChannels;
						afi.nSamplesPerSec = engine.nSamplesPerSec;
						afi.wBitsPerSample = engine.wBitsPerSample;
						afi.wFormatTag = engine.wFormatTag;
						t.setAudioFormat(engine.wFormatTag);
						t.errorRetryCount = 1;
					}
					AudioFrame af = new AudioFrame();

					af.data = audioData;
					af.errorCode = 0;
					af.tag = afi;
					af.timeStamp = engine.timeStamp;

					// The recorder receives the extracted packet m_data, not the analysed payload,
					// before the frame is queued.
					if (t.recordThread != null && t.recordThread.isRecording() == true) {
						t.recordThread.writeBytes(m_data);
					}
					t.addData(af);
					if (t.isStopped()) {
						break;
					}
				} // end recvmsg while;
			} else // RealNetWorks Streaming Media 协议
			{
				// This branch sets the real-audio mode on the engine and the play thread first;
				// its audio is decoded through engine.DecodeRaData rather than queued as
				// AudioFrame objects.
				engine.m_audioMode = PlaybackEngine.MODE_REAL_AUDIO;

				t.setAudioFormat(engine.m_audioMode);

				// getStrV copies the RealChallenge1 value from the OPTIONS reply into this 64-byte
				// array, from which realChecksum derives the SETUP response.
				byte[] realChallenge = new byte[64];

				AppLog.debug("PlayEngineManager PlayEngineManager.LIVE_TYPE_RA "
						+ "RealChallenge1:");
				engine.getStrV(str_hdr.getBytes(), realChallenge,
						"RealChallenge1:".getBytes());

				AppLog.debug("PlayEngineManager getStrV");

				str_send = "DESCRIBE rtsp://"
						+ pData.m_address
						+ "/"
						+ pData.m_path
						+ " RTSP/1.0\r\n"
						+ "CSeq: 2\r\n"
						+ "Accept: application/sdp\r\n"
						+
						"\r\n";
				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				AppLog.debug("PlayEngineManager sendDscribe:" + str_send);
				out.write(str_send.getBytes());

				str_hdr = readResponse(serviceIn, t);
				AppLog.debug("PlayEngineManager response:" + str_hdr);

				if (str_hdr.indexOf("200") < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				int fileLen = engine.GetContentLengthJNI(str_hdr
						.getBytes());

				if (fileLen < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}

				AppLog.debug("PlayEngineManager len:" + fileLen);
				byte recvLen[] = readBody(serviceIn, fileLen);
				// The SDP body is kept on the engine as text and length; GetpHdr, GetSetT and
				// GetSetT2 then read the stream parameters and the stream names from it.
				engine.raAsfHeaderLength = fileLen;
				engine.raAsfHeader = new String(recvLen);

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}

				int nRet = engine.GetpHdr(recvLen);

				byte SetT[] = engine.GetSetT(recvLen);
				byte SetT2[] = engine.GetSetT2(recvLen);
				AppLog.debug("PlayEngineManager GetpHdr res:" + nRet
						+ " nSamplesPerSec " + engine.nSamplesPerSec);

				// A zero sample width is replaced by 16; this happens before the GetpHdr result is
				// checked, so it also applies just before a -2 return.
				if (engine.wBitsPerSample == 0) {
					engine.wBitsPerSample = 16;
				}
				if (nRet < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -2;
				}

				String streamName = new String(SetT);

				byte[] buf1 = new byte[64];
				byte[] buf2 = new byte[34];

				// realChecksum fills buf1 and buf2 and sets challenge2Len and checksumLen; those
				// lengths must fit the 64 and 34 byte buffers, or building s1 and s2 throws and
				// the catch returns -1.
				engine.realChecksum(buf1, buf2, realChallenge);

				String s1 = new String(buf1, 0, engine.challenge2Len);
				String s2 = new String(buf2, 0, engine.checksumLen);

				// SETUP for the first stream carries both derived values in RealChallenge2 and
				// offers two transports, the first listed being preferred.
				str_send = "SETUP "
						+ "rtsp://"
						+ pData.m_address
						+ "/"
						+ pData.m_path
						+ "/"
						+ streamName
						+ " RTSP/1.0\r\n"
						+
						"CSeq: 3\r\n" + "RealChallenge2: " + s1 + ", sd="
						+ s2 + "\r\n"
						+
						"Transport: x-pn-tng/tcp;mode=play,rtp/avp/tcp;unicast;mode=play\r\n\r\n";
				AppLog.debug("PlayEngineManager sendSetup:" + str_send);
				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				out.write(str_send.getBytes());
				str_hdr = readResponse(serviceIn, t);

				AppLog.debug("PlayEngineManager response:" + str_hdr);

				if (str_hdr.indexOf("200") < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				byte[] data = engine.GetSessionID(str_hdr.getBytes());

				String id = new String(data);

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				// a second stream gets its own SETUP
				if (SetT2 != null) {
					// A second stream with the same name as the first, or no second stream, needs
					// no extra SETUP; a null str_send records that.
					if (!(new String(SetT2).equals(streamName))) {
						str_send = "SETUP "
								+ "rtsp://"
								+ pData.m_address
								+ "/"
								+ pData.m_path
								+ "/"
								+ new String(SetT2)
								+ " RTSP/1.0\r\n"
								+
								"CSeq: 4\r\n"
								+
								"Transport: x-pn-tng/tcp;mode=play\r\n"
								+ "Session: " + id + "\r\n\r\n";

					} else {
						str_send = null;
					}
				} else {
					str_send = null;
				}
				if (str_send != null) {
					out.write(str_send.getBytes());

					str_hdr = readResponse(serviceIn, t);
					if (str_hdr.indexOf("200") < 0) {
						ecs.close();
						serviceIn.close();
						out.close();
						return -1;
					}
					if (t.isStopped()) {
						if (null != ecs) {
							ecs.close();
						}
						if (null != serviceIn) {
							serviceIn.close();
						}
						if (null != out) {
							out.close();
						}
						return 0;
					}
				}

				// SET_PARAMETER subscribes to rules 0 and 1 of streams 0 and 1 and is sent whether
				// or not the second SETUP took place.
				str_send = "SET_PARAMETER "
						+ "rtsp://"
						+ pData.m_address
						+ "/"
						+ pData.m_path
						+ " RTSP/1.0\r\n"
						+
						"CSeq: 5\r\n"
						+ "Subscribe: stream=0;rule=0,stream=0;rule=1,stream=1;rule=0,stream=1;rule=1\r\n"
						+ "Session: " + id + "\r\n\r\n";

				out.write(str_send.getBytes());

				str_hdr = readResponse(serviceIn, t);
				if (str_hdr.indexOf("200") < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}

				str_send = "PLAY " + "rtsp://" + pData.m_address + "/" + pData.m_path
						+ " RTSP/1.0\r\n" + "CSeq: 6\r\n"
						+ "User-Agent: RealMedia Player HelixDNAClient/15.0.2.72 (win32)\r\n"
						+ "Session: " + id + "\r\n" + "Range: npt=0-\r\n\r\n";

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				AppLog.debug("PlayEngineManager sendPlay:" + str_send);
				out.write(str_send.getBytes());
				str_hdr = readResponse(serviceIn, t);
				AppLog.debug("PlayEngineManager response:" + str_hdr);

				if (str_hdr.indexOf("200") < 0) {
					ecs.close();
					serviceIn.close();
					out.close();
					return -1;
				}

				if (t.isStopped()) {
					if (null != ecs) {
						ecs.close();
					}
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
					return 0;
				}
				byte[] recv_buf = new byte[1];
				int timer = 0;
				int prevTm = 0;
				// Keep-alive CSeq values continue after PLAY's 6.
				int vIseq = 7;

				engine.DemandSendMsgToUI(1000, 1, 3);
				engine.m_durationTime = 0;
				engine.heartPara.container = "ra";
				engine.heartPara.audio_Content = "ra";
				while (!t.isStopped()) {// start recvmsg while
					byte[] recv_hdr = new byte[4];
					serviceIn.readFully(recv_hdr);

					if (t.isStopped()) {
						break;
					}
					// not an interleaved packet of channel 0: skip the text message up to the empty line
					if (recv_hdr[0] != 0x24 || recv_hdr[1] != 0) {
						if (!t.isStopped()) {
							boolean keepGoing = false;
							while (!t.isStopped() && serviceIn.read(recv_buf) >= 0) {
								str_hdr = new String(recv_buf);
								if (keepGoing) {
									if (str_hdr.equals("\r")) {
										serviceIn.read(recv_buf);
										break;
									}
								}
								if (str_hdr.equals("\n"))
									keepGoing = true;
								else
									keepGoing = false;
							}
							continue;
						} else {
							break;
						}
					}

					if (t.isStopped()) {
						break;
					}
					// The length must be positive; zero or a negative value ends the session with
					// -1.
					int len = engine.get16M(recv_hdr, 2);
					if (len <= 0) {
						ecs.close();
						serviceIn.close();
						out.close();
						return -1;
					}

					byte[] recv_data = new byte[len];
					if (t.isStopped()) {
						break;
					}
					serviceIn.readFully(recv_data);
					if (t.isStopped()) {
						break;
					}
					byte audioData[] = engine.GetRaPacketData(recv_data,
							len);
					// When the first frame byte is not 0x40, nine bytes are taken off the counted
					// length, e.g. 500 becomes 491; a frame shorter than nine bytes then goes
					// negative and ends the session with -1.
					if (recv_data[0] != 0x40) {
						len = len - 9;
					}
					if (len < 0) {
						ecs.close();
						serviceIn.close();
						out.close();
						return -1;
					}
					engine.m_capacity = engine.m_capacity + len;
					engine.sendCapacityToUI(engine.m_capacity);

					if (t.isStopped()) {
						ret = 1;
					}

					// The same adjusted len goes to the decoder and to the recorder.
					engine.DecodeRaData(audioData, len, ret);

					if (t.recordThread != null
							&& t.recordThread.isRecording() == true) {
						t.recordThread.writeSegment(audioData, len);
					}
					if (t.isStopped()) {
						break;
					}

					// keep-alive every 30 seconds
					{
						int tms = (int) (System.currentTimeMillis() / 1000);
						// Same 30-second window as the other branch, but checked only after a
						// frame is handled, so no keep-alive goes out while readFully waits for
						// data.
						if (timer == 0) {
							timer = 1;
							prevTm = tms;
						}
						if (tms - prevTm > 30) {
							timer = 0;
							String keepAlive = "SET_PARAMETER * RTSP/1.0\r\n"
									+ "CSeq: "
									+ (vIseq)
									+ "\r\n"
									+ "Ping: Pong\r\n"
									+ "Session: "
									+ id + "\r\n" + "\r\n";

							out.write(keepAlive.getBytes());

							vIseq = vIseq + 1;
						}
					}
				}// end recvmsg while;
			}

			// Normal exit after the receive loop breaks: socket and streams are closed and 0 is
			// returned after logging.
			ecs.close();
			serviceIn.close();
			out.close();
		} catch (Exception e) {

			// Any exception, including socket timeouts and EOFException from readBody or
			// readFully, closes what was opened and returns -1.
			if (null != ecs) {
				try {
					ecs.close();
					if (null != serviceIn) {
						serviceIn.close();
					}
					if (null != out) {
						out.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return -1;
		}
		AppLog.debug("PlayEngineManager RTSPThread run end ");
		return 0;
	}

	// Reads a message body of the given length; the buffer grows with the data actually received.
	private static byte[] readBody(DataInputStream in, int len) throws IOException {
		// The starting capacity is capped at 8192 so a large declared length is not allocated up
		// front, and each read asks for no more than is still owed. Example: len 20000 needs at
		// least three reads (8192, 8192, 3616), more if a read returns fewer bytes; len 0 returns
		// an empty array, and callers reject negative lengths first.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] chunk = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			bos.write(chunk, 0, n);
			remaining -= n;
		}
		return bos.toByteArray();
	}

	// Reads one RTSP response header up to the empty line; "NoResponse" on end of stream or when stopped.
	public static String readResponse(DataInputStream serviceIn, PlayThread t) throws IOException {
		byte[] recv_buf = new byte[1];
		StringBuffer sb = new StringBuffer(512);
		String str_hdr;
		boolean keepGoing;
		// A stop before reading returns "NoResponse"; a stop during reading breaks out and returns
		// the partial header read so far.
		if (!t.isStopped()) {
			keepGoing = false;
			while (true) {
				if (t.isStopped()) {
					break;
				}
				// Reading one byte at a time leaves the stream at the first body byte after the
				// header, so readBody can follow directly.
				int ret = serviceIn.read(recv_buf);
				if (ret >= 0) {

					str_hdr = new String(recv_buf);
					sb = sb.append(str_hdr);
					// keepGoing holds right after a newline, so a carriage return then marks the
					// blank line; its trailing newline is read and appended without being checked.
					// For "RTSP/1.0 200 OK\r\nCSeq: 1\r\n\r\n" the last \n, \r, \n end the loop.
					if (keepGoing) {
						if (str_hdr.equals("\r")) {
							serviceIn.read(recv_buf);
							str_hdr = new String(recv_buf);
							sb = sb.append(str_hdr);
							break;
						}
					}
					if (str_hdr.equals("\n"))
						keepGoing = true;
					else
						keepGoing = false;
				} else {
					return "NoResponse";
				}
			}
		} else {
			return "NoResponse";

		}
		str_hdr = sb.toString();

		return str_hdr;
	}
}
