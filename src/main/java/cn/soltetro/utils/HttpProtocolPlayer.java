/*
 * Plays one internet radio URL by speaking HTTP over a raw socket, optionally tunnelled through an
 * authenticated proxy with CONNECT, and then picking a path from the response header. Redirects
 * and playlists (PLS, M3U8 or HTML lists) end by storing a follow-up URL in
 * playData.m_shoutcastUrl and returning a code. ICY MP3, FLV (MP3 or AAC) and ASF/WMA bodies are
 * cut into AudioFrame objects and handed to the PlaybackControl until it stops. An M3U8 that adds
 * new segments leads to a second phase that fetches each segment and splits its ADTS frames. State
 * is shared through the arguments: PlayEngineData gets rewritten address, host and URL,
 * PlaybackEngine collects format fields, counters and the playlist index, and PlaybackControl
 * keeps the segment list, segmentIndex and initFlag, which gates one-time format setup.
 */
package cn.soltetro.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import InternetRadio.all.bean.AudioFrame;
import InternetRadio.all.bean.M3u8Segment;
import cn.soltetro.net.HostResolver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

/**
 * Has no fields, so calls share state only through the engine, data and control objects passed in.
 */
public class HttpProtocolPlayer {

	/**
	 * Scans from the start, comparing each stored fileId with equals, and stops at the first
	 * match, so the cost grows with the list. Used to skip segments already queued when a live
	 * M3U8 is read again. An empty list gives false.
	 */
	public static boolean containsM3u8Url(String fileId, Vector<M3u8Segment> list) {
		boolean sameDataM3u8 = false;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).fileId.equals(fileId)) {
				sameDataM3u8 = true;
				break;
			}
		}
		AppLog.debug("hls sameDataM3u8 ret " + sameDataM3u8);
		return sameDataM3u8;
	}

	/**
	 * Reads exactly len bytes in pieces of at most 8192, because one read may return fewer bytes
	 * than asked. Throws EOFException if the stream ends first, which the callers' catch blocks
	 * turn into a return code. len 0 gives an empty array; a negative len makes the
	 * ByteArrayOutputStream constructor throw IllegalArgumentException. Example: len 20000 needs
	 * at least three reads (8192, 8192, 3616).
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, 8192));
		byte[] buf = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Runs one connection attempt and reports the outcome as a code: 0 when the control is
	 * stopped, -1 for network or parse failures, -2 for refused content types or FLV codecs, -5
	 * when GetErrorPara() reports 1 during MP3 play, 1008 after choosing the next PLS entry, and
	 * 1003 after storing a redirect or playlist URL, after waiting for a live playlist, or when a
	 * segment must be requested again.
	 */
	@SuppressLint({"UseValueOf", "UseValueOf", "UseValueOf", "UseValueOf"})
	public static int runHttpProtocol(PlaybackEngine playbackEngine, PlayEngineData playData, PlaybackControl thread) {
		AppLog.info("PlayEngineManager hls HttpProtocolThread run begin ");
		playbackEngine.httpProtocol = 1;
		CommUtils.prepareNetwork();

		// Declared outside the try so the outer catch can close them; the segment phase replaces
		// all three when it follows a redirect, and the catch then closes the current ones.
		Socket s0 = null;
		OutputStream os_send = null;
		DataInputStream dis = null;
		try {
			// loop is assigned only on the single break out of the labelled block below; every
			// other path inside returns, so the segment phase always starts from
			// thread.segmentIndex.
			int loop;
			playlist: {
				// 连接网络
				s0 = new Socket();
				// Sent only while the segment list is empty (the log calls it the connection
				// state), so reloads of a filled live playlist do not report connecting again.
				if (thread.m3u8List != null && thread.m3u8List.size() == 0) {
					AppLog.debug("hls PlaybackEngine.MSG_ARG2_PLAY_STATE_CONNECTION");
					playbackEngine.DemandSendMsgToUI(1000, 1, 1);
				}
				// 强制为自定义电台重新获取地址
				if (!playbackEngine.isFromSrvRadio()) {
					AppLog.info("PlayEngineManager Http_Protocol 使用自定义电台 playData.m_address " + playData.m_address
							+ " getAddressbyName " + playbackEngine.getAddressbyName);
					// For stations not from the server list, the address is resolved again; an
					// empty result keeps the old address and host.
					String mIp = playbackEngine.getIPbyServer(playData.m_address);
					if (!TextUtils.isEmpty(mIp)) {
						playData.m_address = mIp;
						// True only when a colon appears after the first character, meaning the
						// host text carries a port such as H:8000.
						boolean flagStr = playData.m_host.indexOf(":") > 0 ? true : false;
						// The host is rewritten only when getAddressbyName is 0; otherwise only
						// m_address changes.
						if (playbackEngine.getAddressbyName == 0) {
							if (flagStr == false) {
								playData.m_host = mIp;
							} else {
								playData.m_host = playData.m_host.replace(playData.m_host, mIp + ":" + playData.m_port);
							}
						}
					}
				}
				// With proxy access allowed, the socket connects to the configured proxy and a
				// CONNECT tunnel to the station is opened first; the GET below then travels inside
				// that tunnel over the same socket.
				if (UnicomAccess.isAllowedNow()) {
					// NO_WRAP keeps the Base64 credentials on one line so they cannot break the
					// header.
					String authStr = android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP);
					InetSocketAddress isa = new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortTcp);
					AppLog.info("hls PlayEngineManager connect start isa: " + isa);
					s0.connect(isa, 15000);
					AppLog.info("hls PlayEngineManager connect end");
					s0.setSoTimeout(15000);
					s0.setKeepAlive(true);
					AppLog.info("hls 发送鉴权" + " PlayEngineManager Http_Protocol Domin " + playData.m_address
							+ " playData.m_port=" + playData.m_port
							+ " playData.m_host " + playData.m_host
							+ "playData.m_path " + playData.m_path);

					// url连接需要域名解析
					HostResolver hr = HostResolver.resolve(playData.m_address);
					InetSocketAddress isa2 = new InetSocketAddress(hr.getAddress(),
							CommUtils.parseInt(playData.m_port));

					// The tunnel target is m_address:m_port; Content-Length: 0 and the closing
					// empty line mark the end of the request.
					String sendIPaddress = "CONNECT " + playData.m_address + ":" + playData.m_port + " HTTP/1.1\r\n"
							+ "Host: " + playData.m_address + ":" + playData.m_port + "\r\n"
							+ "Proxy-Connection: Keep-Alive\r\n"
							+ "Content-Length: 0\r\n"
							+ "Proxy-Authorization: Basic " + authStr
							+ "\r\n" + "\r\n";

					AppLog.info("hls sendM" + sendIPaddress);
					os_send = s0.getOutputStream();
					// 建立读入的数据流
					dis = new DataInputStream(TrafficStats.counted(s0.getInputStream()));
					// 发送一条http请求
					os_send.write(sendIPaddress.getBytes());

					byte[] ok = new byte[1];
					StringBuffer sendM = new StringBuffer(1024);
					boolean bF = false;
					// Reads the proxy reply one byte at a time so that no byte beyond the header
					// is taken from the tunnel. The flag records that the previous byte was a line
					// feed; a carriage return right after it starts the empty line, so its line
					// feed is read and the reply is complete.
					while (true) {
						if (thread.isStopped()) {
							s0.close();
							dis.close();
							os_send.close();
							return 0;
						}
						if (dis.read(ok) < 0) {
							s0.close();
							dis.close();
							os_send.close();
							return -1;
						} else {
							String strIn = new String(ok);
							sendM = sendM.append(strIn);
							if (bF == true) {
								if (strIn.equals("\r")) {
									dis.read(ok);
									strIn = new String(ok);
									sendM = sendM.append(strIn);
									AppLog.info("hls PlayEngineManager response" + sendM);
									break;
								}
								bF = false;
							}

							if (strIn.equals("\n")) {
								bF = true;
							} else {
								bF = false;
							}
						}
					}
				} else {
					// Direct path: resolve the station host and connect with a 15 s timeout; the
					// 15 s read timeout makes a silent server throw, which the outer catch turns
					// into -1.
					AppLog.debug("hls PlayEngineManager Http_Protocol Domin " + playData.m_address
							+ " playData.m_port=" + playData.m_port
							+ " playData.m_host " + playData.m_host
							+ "playData.m_path " + playData.m_path);

					// url连接需要域名解析
					HostResolver hr = HostResolver.resolve(playData.m_address);
					InetSocketAddress isa = new InetSocketAddress(hr.getAddress(),
							CommUtils.parseInt(playData.m_port));
					AppLog.debug("hls PlayEngineManager connect start isa: " + isa);
					s0.connect(isa, 15000);
					AppLog.debug("hls PlayEngineManager connect end");
					s0.setSoTimeout(15000);
					s0.setKeepAlive(true);
				}

				// The request line uses m_path without its leading slash and Host carries m_host,
				// port included. icy-metadata: 1 asks an ICY server to interleave metadata, which
				// the MP3 branch later skips using icy-metaint.
				String sendIPaddress = "GET /" + playData.m_path + " HTTP/1.1\r\n"
						+ "Accept: */*\r\n"
						+ "User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.93 Safari/537.36\r\n"
						+ "Host: " + playData.m_host
						+ "\r\n"
						+ "Referer: http://bfq.cnr.cn/bfq2010/zgzs.html\r\n"
						+ "Pragma: no-cache,rate=1.000000,stream-time=0,stream-offset=4294967295:4294967295,request-context=2,max-duration=0\r\n"
						+ "Pragma: xPlayStrm=1\r\n"
						+ "Pragma: xClientGUID={3300AD50-2C39-46c0-AE0A-EB8774A38239}\r\n"
						+ "icy-metadata" + ":" + "1\r\n" + "Connection" + ":"
						+ "Keep-Alive\r\n" + "Pragma" + ": "
						+ "stream-switch-count=1\r\n"
						+ "Pragma: stream-switch-entry=ffff:1:0 \r\n"
						+ "\r\n";

				AppLog.debug("hls sendM" + sendIPaddress);
				// In the proxy path these replace the streams opened for CONNECT; both wrap the
				// same socket.
				os_send = s0.getOutputStream();
				// 建立读入的数据流
				dis = new DataInputStream(TrafficStats.counted(s0.getInputStream()));
				// 发送一条http请求
				os_send.write(sendIPaddress.getBytes());
				byte[] ok = new byte[1];
				StringBuffer sendM = new StringBuffer(1024);
				boolean bF = false;
				if (thread.m3u8List != null && thread.m3u8List.size() == 0) {
					AppLog.debug("hls PlaybackEngine.MSG_ARG2_PLAY_STATE_INTERACTION");
					playbackEngine.DemandSendMsgToUI(1000, 1, 2); // 交互中
				}
				// Collects the response header with the same blank-line detection, leaving the
				// stream at the first body byte for the format branches below.
				while (true) {
					if (thread.isStopped()) {
						s0.close();
						dis.close();
						os_send.close();
						return 0;
					}

					if (dis.read(ok) < 0) {
						s0.close();
						dis.close();
						os_send.close();
						return -1;
					} else {
						String strIn = new String(ok);
						sendM = sendM.append(strIn);
						if (bF == true) {
							if (strIn.equals("\r")) {
								dis.read(ok);
								strIn = new String(ok);
								sendM = sendM.append(strIn);
								AppLog.debug("hls PlayEngineManager response" + sendM);

								// Accepted when the collected header text contains 200 anywhere or
								// has a Location header; anything else ends this attempt.
								if (sendM.indexOf("200") >= 0 || CommUtils.containsIgnoreCase(sendM.toString(), "location")) {
									break;
								} else {
									if (thread.plsFlag == 1) {
										playbackEngine.m_shoutcastUrlIndex++;
										if (thread.m3u8List.size() > playbackEngine.m_shoutcastUrlIndex) {
											M3u8Segment item = thread.m3u8List.get(playbackEngine.m_shoutcastUrlIndex);
											String tempString = item.shoutcastUrl;

											AppLog.debug("hls m3u8的1级url: " + tempString);
											if (CommUtils.indexOfIgnoreCase(tempString, "http://") < 0) {
												s0.close();
												dis.close();
												os_send.close();
												AppLog.debug("hls 失败重新连接");
												return -1;
											}
											playData.m_shoutcastUrl = tempString;

											s0.close();
											dis.close();
											os_send.close();
											return 1008;
										}
									}
									playbackEngine.DemandSendMsgToUI(6, 21, 0);
									s0.close();
									dis.close();
									os_send.close();
									return -1;
								}
							}
							bF = false;
						}

						if (strIn.equals("\n")) {
							bF = true;
						} else {
							bF = false;
						}
					}
				}

				if (CommUtils.containsIgnoreCase(sendM.toString(), "location")) {
					int locationLocation = CommUtils.indexOfIgnoreCase(sendM.toString(), "location");
					String temMessage = sendM.toString().substring(
							locationLocation, sendM.toString().length());
					String locationUrl = temMessage.substring(10,
							temMessage.indexOf("\r"));
					if (CommUtils.indexOfIgnoreCase(locationUrl, "http://") < 0) {
						s0.close();
						dis.close();
						os_send.close();
						return -1;
					}
					playData.m_shoutcastUrl = locationUrl;
					s0.close();
					dis.close();
					os_send.close();
					return 1003;
				}
				// The header is re-read line by line from the collected text; the last
				// Content-Type line wins.
				if (CommUtils.containsIgnoreCase(sendM.toString(), "content-type")) {
					ByteArrayInputStream tempStream = new ByteArrayInputStream(
							sendM.toString().getBytes());
					InputStreamReader streamRead = new InputStreamReader(
							tempStream);
					BufferedReader urlRead = new BufferedReader(streamRead);
					String contentType = "";
					String tempString;
					while ((tempString = urlRead.readLine()) != null) {
						if (tempString.indexOf(":") < 0) {
							continue;
						}
						// Splitting on every colon keeps only the text before a second colon as
						// the value; ' audio/x-scpls' then loses its spaces below.
						String[] headerParts = tempString.split("\\:");

						if (headerParts.length >= 2) {
							if (CommUtils.equalsIgnoreCase(headerParts[0], "content-type")) {
								contentType = headerParts[1];
							}
						}
					}

					contentType = contentType.replaceAll(" ", "");
					// PLS playlist: plsFlag 1 makes later failures, here and in the general header
					// pass, try the next entry instead of giving up.
					if (CommUtils.containsIgnoreCase(contentType, "audio/x-scpls")) //是否是pls
					{
						thread.plsFlag = 1; // 1:正在播放pls
						if (CommUtils.containsIgnoreCase(sendM.toString(), "content-length"))// 正常的playlist
						{
							// The body length comes from GetContentLengthJNI over the header
							// bytes; a negative result aborts, and 0 reads an empty body that adds
							// nothing.
							int a = playbackEngine.GetContentLengthJNI(sendM.toString()
									.getBytes());
							AppLog.debug("pls url_len" + a);
							if (a < 0) {
								s0.close();
								dis.close();
								os_send.close();
								return -1;
							}
							byte[] playlistBytes = readBytes(dis, a);// 重连地址信息
							String url_Content = new String(playlistBytes);

							tempStream = new ByteArrayInputStream(url_Content
									.getBytes());
							streamRead = new InputStreamReader(tempStream);
							urlRead = new BufferedReader(streamRead);

							while ((tempString = urlRead.readLine()) != null) {
								if (CommUtils.containsIgnoreCase(tempString, "File")) {
									String[] tempm3u8ID2 = tempString
											.split("=", 2);

									if (tempm3u8ID2.length >= 2) {
										M3u8Segment tmpItem = new M3u8Segment();
										tmpItem.shoutcastUrl = tempm3u8ID2[1];
										AppLog.debug("pls tmpItem.ShoucastURL"
												+ tmpItem.shoutcastUrl);
										thread.m3u8List.add(tmpItem);
									}
								}
							}
							// The entry at the current index is tried; if the index lies past the
							// list end, control leaves this branch and reaches the general header
							// pass.
							if (thread.m3u8List.size() > playbackEngine.m_shoutcastUrlIndex) {
								M3u8Segment item = thread.m3u8List.get(playbackEngine.m_shoutcastUrlIndex);
								String realUrl = item.shoutcastUrl;
								AppLog.debug("pls realUrl: " + realUrl);
								if (CommUtils.indexOfIgnoreCase(realUrl, "http://") < 0) {
									s0.close();
									dis.close();
									os_send.close();
									AppLog.debug("hls 失败重新连接");
									return -1;
								}
								playData.m_shoutcastUrl = realUrl;

								s0.close();
								dis.close();
								os_send.close();
								return 1008;
							}
						} else {
							// Without Content-Length the list text is whatever one read returns,
							// up to 1024 bytes; unfilled array bytes become NUL characters but add
							// no File lines.
							byte[] tmpByte = new byte[1024];
							dis.read(tmpByte);
							String playlistText = new String(tmpByte);

							tempStream = new ByteArrayInputStream(playlistText
									.getBytes());
							streamRead = new InputStreamReader(tempStream);
							urlRead = new BufferedReader(streamRead);

							while ((tempString = urlRead.readLine()) != null) {
								if (CommUtils.containsIgnoreCase(tempString, "File")) {
									String[] tempm3u8ID2 = tempString
											.split("=", 2);

									if (tempm3u8ID2.length >= 2) {
										M3u8Segment tmpItem = new M3u8Segment();
										tmpItem.shoutcastUrl = tempm3u8ID2[1];

										AppLog.debug("pls tmpItem.ShoucastURL"
												+ tmpItem.shoutcastUrl);

										thread.m3u8List.add(tmpItem);
									}
								}
							}
							if (thread.m3u8List.size() > playbackEngine.m_shoutcastUrlIndex) {
								M3u8Segment item = thread.m3u8List.get(playbackEngine.m_shoutcastUrlIndex);
								String realUrl = item.shoutcastUrl;

								AppLog.debug("pls realUrl: " + realUrl);

								if (CommUtils.indexOfIgnoreCase(realUrl, "http://") < 0) {
									s0.close();
									dis.close();
									os_send.close();
									AppLog.debug("hls 失败重新连接");
									return -1;
								}
								playData.m_shoutcastUrl = realUrl;

								s0.close();
								dis.close();
								os_send.close();
								return 1008;
							}
						}
					} else if (CommUtils.containsIgnoreCase(contentType, "mpegurl")
							|| CommUtils.containsIgnoreCase(contentType, "text/html")) {
						// M3U8 (mpegurl) and HTML bodies are both read as lists of URLs.
						String url_Content = null;
						if (CommUtils.containsIgnoreCase(sendM.toString(), "content-length"))// 正常的playlist
						{
							int a = playbackEngine.GetContentLengthJNI(sendM.toString()
									.getBytes());
							// Unlike the PLS branch, a length of 0 is also a failure here.
							if (a <= 0) {
								playbackEngine.DemandSendMsgToUI(6, 21, 0);
								s0.close();
								dis.close();
								os_send.close();
								return -1;
							}
							byte[] playlistBytes = readBytes(dis, a);
							url_Content = new String(playlistBytes);
						} else {
							// 读取第一行（分块传输时为块大小）
							int tag = 0;
							// Without Content-Length the first line is read up to CR or LF. The
							// counter tells EOF before any byte (-1) from EOF after some bytes
							// (keep the partial line).
							StringBuffer firstLine = new StringBuffer(1024);
							while (true) {
								if (thread.isStopped()) {
									s0.close();
									dis.close();
									os_send.close();
									return 0;
								}
								int b2 = dis.read(ok);
								if (b2 < 0 && tag == 0) {
									s0.close();
									dis.close();
									os_send.close();
									return -1;
								}
								if (b2 < 0 && tag > 0) {
									break;
								}
								String strIn = new String(ok);
								tag++;
								if (strIn.equals("\r")
										|| strIn.equals("\n")) {
									break;
								} else {
									firstLine = firstLine.append(strIn);
								}
							}
							url_Content = firstLine.toString();
							// Only the first chunk is read as the playlist: a size line '1a3'
							// parses as 419 bytes, read in full; without chunking the first line
							// itself is the playlist.
							if (CommUtils.containsIgnoreCase(sendM.toString(), "chunked")) //分块传输
							{
								String chunkSizeHex = url_Content.replaceAll(" ", "");
								int a = CommUtils.parseIntRadix(chunkSizeHex, 16);
								if (a <= 0) {
									playbackEngine.DemandSendMsgToUI(6, 21, 0);
									s0.close();
									dis.close();
									os_send.close();
									return -1;
								}
								byte[] playlistBytes = readBytes(dis, a);
								url_Content = new String(playlistBytes);
							}
						}
						// HTML bodies are treated as space-separated URLs, so each space becomes a
						// line break for the reader.
						if (CommUtils.containsIgnoreCase(contentType, "text/html")) {
							url_Content = url_Content.replace(" ", "\r\n");
						}
						AppLog.debug("-----hls url_Content " + url_Content);
						tempStream = new ByteArrayInputStream(url_Content
								.getBytes());
						streamRead = new InputStreamReader(tempStream);
						urlRead = new BufferedReader(streamRead);
						// isUrl records any usable line, isAddArray a newly queued segment, isTime
						// that the previous line was #EXTINF so this line is a segment URI;
						// tsTimeStamp2 carries that duration in seconds to the next line.
						boolean isUrl = false;
						boolean isAddArray = false;
						boolean isTime = false;
						double tsTimeStamp2 = 0;
						while ((tempString = urlRead.readLine()) != null) {

							if (isTime == true) {
								isTime = false;
								isUrl = true;
								// Segments already listed from an earlier read are skipped, so
								// reading a live playlist again appends only its new tail.
								boolean sameDataM3u8 = containsM3u8Url(tempString, thread.m3u8List);

								if (!sameDataM3u8) {
									M3u8Segment tmpItem = new M3u8Segment();
									tmpItem.fileId = tempString;
									tmpItem.duration = tsTimeStamp2;
									thread.m3u8List.addElement(tmpItem);
									isAddArray = true;
									// hls_Flag marks a segment playlist, so a later read with
									// nothing new waits instead of using the list as URL choices;
									// hls_timeStamp keeps the duration cut to whole seconds.
									thread.hls_Flag = 1;
									playbackEngine.hls_flag = 1;
									playbackEngine.hls_timeStamp = (int) tsTimeStamp2;
									AppLog.debug("hls tmpItem.M3u8FileID " + tmpItem.fileId
											+ " playbackEngine.hls_timeStamp "
											+ playbackEngine.hls_timeStamp);
								}
							}
							if (tempString.indexOf("#") >= 0) {
								// '#EXTINF:10.0,' parses the text between the colon and the last
								// character, dropping the trailing comma, giving 10.0.
								if (CommUtils.containsIgnoreCase(tempString, "#EXTINF")) {
									int tempSub = tempString.indexOf(":");
									tsTimeStamp2 = CommUtils.parseDouble(tempString.substring(tempSub + 1, tempString.length() - 1));
									// When that gives 0, the text from after the colon to the end
									// is parsed as an integer instead.
									if (tsTimeStamp2 == 0)
									{
										tempSub += 1;
										tsTimeStamp2 = CommUtils.parseInt(tempString.substring(tempSub, tempString.length()));
									}
									AppLog.debug("hls tsTimeStamp " + tsTimeStamp2 + " tempString2 " + tempString);
									isUrl = true;
									isTime = true;
								}
								// Other tag and comment lines are ignored; a segment line after
								// #EXTINF still runs through the URL checks below.
								continue;
							}
							if (CommUtils.indexOfIgnoreCase(tempString, "http://") >= 0) {
								isUrl = true;
								playbackEngine.m_shoutcastUrlIndex = 0;
								M3u8Segment tmpItem = new M3u8Segment();
								tmpItem.shoutcastUrl = tempString;
								thread.m3u8List.addElement(tmpItem);
							} else if (CommUtils.containsIgnoreCase(tempString, "m3u8")) {
								int tempSub1 = playData.m_path
										.lastIndexOf("/");
								String tempLivePath1 = "";
								if (tempSub1 >= 0) {
									tempLivePath1 = playData.m_path.substring(
											0, tempSub1);
								}
								isUrl = true;
								final String tmpStr1 = tempLivePath1 + "/" + tempString;
								tempLivePath1 = "http://" + playData.m_host
										+ "/" + tmpStr1;
								playbackEngine.m_shoutcastUrlIndex = 0;
								M3u8Segment tmpItem = new M3u8Segment();
								tmpItem.shoutcastUrl = tempLivePath1;
								thread.m3u8List.addElement(tmpItem);
							}
						}

						if (isUrl == false) {
							playbackEngine.DemandSendMsgToUI(6, 21, 0);
							s0.close();
							dis.close();
							os_send.close();
							return -1;
						}
						String realUrl;
						if (thread.m3u8List.size() >= 1) {
							// New segments were queued: leave the labelled block and download from
							// segmentIndex over the still-open socket.
							if (isAddArray == true) {
								loop = thread.segmentIndex;
								break playlist;
							}
							// A segment playlist with nothing new: close, wait in waitForHls and
							// return 1003 so the playlist is fetched again.
							if (thread.hls_Flag == 1) //是直播
							{
								s0.close();
								dis.close();
								os_send.close();
								playbackEngine.waitForHls();
								AppLog.debug("hls 没有新的地址轮空 : ");
								return 1003;
							} else {
								// Otherwise the list holds URL choices, and the one at
								// m_shoutcastUrlIndex becomes the next URL.
								M3u8Segment item = thread.m3u8List.get(playbackEngine.m_shoutcastUrlIndex);
								realUrl = item.shoutcastUrl;
							}
						} else {
							realUrl = "";
						}
						if (CommUtils.indexOfIgnoreCase(realUrl, "http://") < 0) {
							s0.close();
							dis.close();
							os_send.close();
							return -1;
						}
						AppLog.debug("hls m_shoutcastUrl realUrl: " + realUrl);
						playData.m_shoutcastUrl = realUrl;

						s0.close();
						dis.close();
						os_send.close();
						return 1003;
					}
				}

				// General header pass for stream bodies: gathers Content-Type and icy-metaint, and
				// during PLS play takes a Content-Length header as the cue to switch to the next
				// PLS entry with 1008.
				ByteArrayInputStream headStream = new ByteArrayInputStream(
						sendM.toString().getBytes());
				InputStreamReader headStreamRead = new InputStreamReader(
						headStream);
				BufferedReader headRead = new BufferedReader(headStreamRead);
				String contentType = "";
				String tempString1 = "";
				boolean isMeta = false;
				String line;
				while ((line = headRead.readLine()) != null) {
					if (line.indexOf(":") < 0) {
						continue;
					}
					String[] headerParts = line.split("\\:");
					if (headerParts.length >= 2) {
						if (CommUtils.equalsIgnoreCase(headerParts[0], "content-type")) {
							contentType = headerParts[1];
						}
						if (CommUtils.equalsIgnoreCase(headerParts[0], "icy-metaint")) {
							isMeta = true;
							tempString1 = headerParts[1];
						}
						if (CommUtils.equalsIgnoreCase(headerParts[0], "content-length") && thread.plsFlag == 1) {
							playbackEngine.m_shoutcastUrlIndex++;
							if (thread.m3u8List.size() > playbackEngine.m_shoutcastUrlIndex) {
								M3u8Segment item = thread.m3u8List.get(playbackEngine.m_shoutcastUrlIndex);
								String tempString = item.shoutcastUrl;

								AppLog.debug("hls m3u8的1级url: "
										+ tempString);
								if (CommUtils.indexOfIgnoreCase(tempString, "http://") < 0) {
									s0.close();
									dis.close();
									os_send.close();
									AppLog.debug("hls 失败重新连接");
									return -1;
								}
								playData.m_shoutcastUrl = tempString;

								s0.close();
								dis.close();
								os_send.close();
								return 1008;
							}
						}
					}
				}

				String audioTypeTrim = contentType.replaceAll(" ", "");
				AppLog.debug("PlaybackEngine audioTypeTrim" + audioTypeTrim);
				// MP3 path, chosen by an MPEG or MP3 content type or by 'icy' anywhere in the
				// header. Audio comes in blocks of icy-metaint bytes; without that header fixed
				// 48000-byte blocks are read and no metadata is expected.
				if (CommUtils.containsIgnoreCase(audioTypeTrim, "audio/mpeg")
						|| CommUtils.containsIgnoreCase(audioTypeTrim, "audio/mp3")
						|| (CommUtils.containsIgnoreCase(sendM.toString(), "icy"))) // mp3编码
				{
					String metaint = tempString1.replaceAll(" ", "");
					int m_metaint;
					if (isMeta == true) {
						m_metaint = CommUtils.parseInt(metaint);
					} else {
						m_metaint = 48000;
					}
					playbackEngine.m_audioMode = PlaybackEngine.MODE_SHOUTCAST_MP3;
					thread.setAudioMode(playbackEngine.m_audioMode);
					playbackEngine.DemandSendMsgToUI(1000, 1, 3);

					playbackEngine.heartPara.container = "shoutcast"; //数据包格式
					playbackEngine.heartPara.audio_Content = "mp3";
					// Each pass checks the engine error flag, reads one full block (an early end
					// throws to the outer catch), queues it and, while recording, writes the same
					// bytes.
					while (!thread.isStopped()) {
						if (playbackEngine.GetErrorPara() == 1) {
							s0.close();
							dis.close();
							os_send.close();
							return -5;
						}

						// The capacity counter grows before the read, so it counts the block even
						// if the read then fails.
						playbackEngine.m_capacity += m_metaint;
						playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
						byte[] mp3Block = readBytes(dis, m_metaint);

						if (thread.isStopped()) {
							break;
						}
						AppLog.debug("PlayEngineManager Buffering mtaint " + m_metaint);
						AudioFrame shoutcastmpdata = new AudioFrame();
						shoutcastmpdata.data = mp3Block;
						shoutcastmpdata.count = m_metaint;
						shoutcastmpdata.audioMode = playbackEngine.m_audioMode;
						thread.frameQueue.put(shoutcastmpdata);
						// Each queued block resets reconnectCount.
						playbackEngine.reconnectCount = 0;

						if (thread.recordThread != null
								&& thread.recordThread.isRecording()) {
							thread.recordThread.writeBytes(mp3Block);
						}

						// After each block an ICY server sends one length byte and then metadata;
						// GetMetaLen turns that byte into the count skipped, so only audio reaches
						// the queue.
						if (isMeta == true) {
							// 跳过meta信息
							byte[] mtebyte = new byte[1];
							dis.read(mtebyte);
							int metaLen = playbackEngine.GetMetaLen(mtebyte);
							dis.readFully(new byte[metaLen]);
						}
					}
				}

				// FLV path: find the 'FLV' signature, skip the header and first tag, then walk the
				// tags, keeping audio and skipping script and, when flagged, video tags.
				if (CommUtils.containsIgnoreCase(audioTypeTrim, "flv")) {
					int index = 0;
					playbackEngine.AACTimeLastStamp = 0L;
					// 查找"FLV"文件头
					while (!thread.isStopped()) {
						if (dis.read(ok) < 0) {
							s0.close();
							dis.close();
							os_send.close();
							return -1;
						}
						String strIn1 = new String(ok);
						// Matcher state: 1 after 'F', 2 after 'FL', and 'V' in state 2 ends the
						// search; any 'F' restarts it and other bytes leave the state as is.
						if (strIn1.equals("V") && index == 2) {
							break;
						}
						index = strIn1.equals("L") && index == 1 ? 2 : index;
						if (strIn1.equals("F")) {
							index = 1;
						}
					}
					// Skips the version byte; the flags byte is 5 when the header announces both
					// audio (4) and video (1), which turns on video-tag skipping below.
					dis.read();
					boolean audiostamp = dis.read() == 5 ? true : false;
					// The 9 bytes are the 4-byte header size, the 4-byte PreviousTagSize0 and the
					// first tag's type byte; the next three reads form that tag's data size.
					dis.readFully(new byte[9]);
					String hexTagLen = Integer.toHexString(dis.read());
					while (hexTagLen.length() < 2) {
						hexTagLen = "0" + hexTagLen;
					}
					String hexTimeStamp1 = Integer.toHexString(dis.read());
					while (hexTimeStamp1.length() < 2) {
						hexTimeStamp1 = "0" + hexTimeStamp1;
					}
					String hexTimeStamp2 = Integer.toHexString(dis.read());
					while (hexTimeStamp2.length() < 2) {
						hexTimeStamp2 = "0" + hexTimeStamp2;
					}
					// The three bytes as two-digit hex form the 24-bit size: 0x00, 0x01, 0x2C give
					// '00012c', which is 300.
					int taglen = Integer.valueOf(hexTagLen + hexTimeStamp1 + hexTimeStamp2, 16);
					if (taglen + 7 + 4 <= 0) {
						s0.close();
						dis.close();
						os_send.close();
						return -1;
					}

					// The first tag's 4 timestamp bytes are discarded; the zeroed array later
					// stands as the timestamp in the saved audio header.
					byte[] tmpTagsize = new byte[4];
					dis.readFully(tmpTagsize);
					tmpTagsize[0] = 0;
					tmpTagsize[1] = 0;
					tmpTagsize[2] = 0;
					tmpTagsize[3] = 0;

					// Adding 7 covers the 3-byte stream ID and the 4-byte PreviousTagSize, so the
					// whole first tag is skipped.
					taglen = taglen + 7;
					dis.readFully(new byte[taglen]);
					// Collects the first audio tag's header and body, later copied to flvRealFile.
					byte[] tmpBuffer = new byte[1000];
					int tmpSize = 0;
					playbackEngine.DemandSendMsgToUI(1000, 1, 3);
					while (!thread.isStopped())// 音频flv
					{
						int nTemp;
						if ((nTemp = dis.read()) < 0) {
							s0.close();
							dis.close();
							os_send.close();
							return -1;
						}

						// Tag type 18 (script data): after the 3 size bytes, size + 11 bytes
						// remain (4 timestamp, 3 stream ID, data, 4 PreviousTagSize) and are
						// skipped.
						if (nTemp == 18) {
							String hexTimeStamp = Integer.toHexString(dis.read());
							while (hexTimeStamp.length() < 2) {
								hexTimeStamp = "0" + hexTimeStamp;
							}
							String hexTimeStamp_3 = Integer.toHexString(dis.read());
							while (hexTimeStamp_3.length() < 2) {
								hexTimeStamp_3 = "0" + hexTimeStamp_3;
							}
							String hexTimeStamp_4 = Integer.toHexString(dis.read());
							while (hexTimeStamp_4.length() < 2) {
								hexTimeStamp_4 = "0" + hexTimeStamp_4;
							}
							int tagSize = Integer.valueOf(hexTimeStamp + hexTimeStamp_3 + hexTimeStamp_4, 16);
							if (tagSize + 7 + 4 <= 0) {
								s0.close();
								dis.close();
								os_send.close();
								return -1;
							}
							tagSize = tagSize + 7;
							dis.readFully(new byte[tagSize + 4]);
							continue;
						}
						// Tag type 9 (video) is skipped the same way, only when the flags byte was
						// 5.
						if (audiostamp == true && nTemp == 9) {
							String hexTimeStamp = Integer.toHexString(dis.read());
							while (hexTimeStamp.length() < 2) {
								hexTimeStamp = "0" + hexTimeStamp;
							}
							String hexTimeStamp_3 = Integer.toHexString(dis.read());
							while (hexTimeStamp_3.length() < 2) {
								hexTimeStamp_3 = "0" + hexTimeStamp_3;
							}
							nTemp = dis.read();
							String hexTimeStamp_4 = Integer.toHexString(nTemp);
							while (hexTimeStamp_4.length() < 2) {
								hexTimeStamp_4 = "0" + hexTimeStamp_4;
							}
							int tagSize = Integer.valueOf(hexTimeStamp + hexTimeStamp_3 + hexTimeStamp_4, 16);
							if (tagSize + 7 + 4 <= 0) {
								s0.close();
								dis.close();
								os_send.close();
								return -1;
							}
							tagSize = tagSize + 7;
							dis.readFully(new byte[tagSize + 4]);
						}

						// Tag type 8 (audio): until initFlag is set, each header byte read is also
						// copied into tmpBuffer.
						if (nTemp == 8) {
							if (thread.initFlag == 0) {
								tmpBuffer[tmpSize] = (byte) nTemp;
								tmpSize++;
							}

							int d1_0 = dis.read();
							String hexTimeStamp_3 = Integer.toHexString(d1_0);
							while (hexTimeStamp_3.length() < 2) {
								hexTimeStamp_3 = "0" + hexTimeStamp_3;
							}
							if (thread.initFlag == 0) {
								tmpBuffer[tmpSize] = (byte) d1_0;
								tmpSize++;
							}
							d1_0 = dis.read();
							String hexTimeStamp_4 = Integer.toHexString(d1_0);
							while (hexTimeStamp_4.length() < 2) {
								hexTimeStamp_4 = "0" + hexTimeStamp_4;
							}
							if (thread.initFlag == 0) {
								tmpBuffer[tmpSize] = (byte) d1_0;
								tmpSize++;
							}
							d1_0 = dis.read();
							String tempString4 = Integer.toHexString(d1_0);
							while (tempString4.length() < 2) {
								tempString4 = "0" + tempString4;
							}
							if (thread.initFlag == 0) {
								tmpBuffer[tmpSize] = (byte) d1_0;
								tmpSize++;
							}

							// 第4-6个字节：数据长度
							int hex = Integer.valueOf(hexTimeStamp_3 + hexTimeStamp_4 + tempString4, 16);

							// 时间戳，第4个字节为高位
							String time0 = Integer.toHexString(dis.read());
							while (time0.length() < 2) {
								time0 = "0" + time0;
							}
							String time1 = Integer.toHexString(dis.read());
							while (time1.length() < 2) {
								time1 = "0" + time1;
							}
							String time2 = Integer.toHexString(dis.read());
							while (time2.length() < 2) {
								time2 = "0" + time2;
							}
							String time3 = Integer.toHexString(dis.read());
							while (time3.length() < 2) {
								time3 = "0" + time3;
							}
							// The fourth timestamp byte is the extended high byte, so it goes
							// first: bytes 00 03 E8 with extension 00 give 0x000003E8, 1000 ms.
							playbackEngine.AACTimeStamp = Long.valueOf(time3 + time0 + time1 + time2, 16);

							// The first audio tag only records its timestamp; each later tag
							// stores the gap from the previous one in timeStamp, so tags at 1000
							// and 1023 ms give 23.
							if (playbackEngine.AACTimeLastStamp == 0L) {
								playbackEngine.AACTimeLastStamp = playbackEngine.AACTimeStamp;
								playbackEngine.AACTimeStamp = 0L;
							} else {
								playbackEngine.timeStamp = (int) (playbackEngine.AACTimeStamp - playbackEngine.AACTimeLastStamp);
								playbackEngine.AACTimeLastStamp = playbackEngine.AACTimeStamp;
							}
							byte[] b = new byte[3];
							dis.readFully(b); // stream id 3个字节
							// In the saved header the timestamp becomes four zero bytes, followed
							// by the real stream ID.
							if (thread.initFlag == 0) {
								tmpTagsize[0] = 0;
								tmpTagsize[1] = 0;
								tmpTagsize[2] = 0;
								tmpTagsize[3] = 0;
								System.arraycopy(tmpTagsize, 0, tmpBuffer, tmpSize, tmpTagsize.length);
								tmpSize = tmpSize + tmpTagsize.length;

								System.arraycopy(b, 0, tmpBuffer, tmpSize, b.length);
								tmpSize = tmpSize + b.length;
							}
							// A zero data size goes to the break below and ends the tag loop; a
							// stop request inside also reaches it.
							if (hex != 0) {
								int aacTagBody = dis.read();

								if (thread.initFlag == 0) {
									tmpBuffer[tmpSize] = (byte) aacTagBody;
									tmpSize++;
								}
								if (!thread.isStopped()) {
									// First audio tag: the flags byte's high nibble picks the
									// codec (0010 MP3, 1010 AAC); any other codec returns -2.
									if (thread.initFlag == 0) {
										thread.initFlag = 1;

										String tmpString = Integer.toBinaryString(aacTagBody);
										while (tmpString.length() < 8) {
											tmpString = "0" + tmpString;
										}
										String tmpString3 = tmpString.substring(0, 4);
										if (tmpString3.equals("0010")
												|| tmpString3.equals("1010")) // audiocodecId 2=mp3, 10=aac
										{
											playbackEngine.heartPara.container = "flv";
											if (tmpString3.equals("0010")) {
												playbackEngine.heartPara.audio_Content = "mp3";
												playbackEngine.m_audioMode = PlaybackEngine.MODE_FLV_MP3;
											}
											if (tmpString3.equals("1010")) {
												playbackEngine.heartPara.audio_Content = "aac";
												playbackEngine.m_audioMode = PlaybackEngine.MODE_AAC;
											}
											thread.setAudioMode(playbackEngine.m_audioMode);
										} else {
											s0.close();
											dis.close();
											os_send.close();
											return -2;
										}

										// For AAC the packet type and two AudioSpecificConfig
										// bytes follow; for a sequence header (type 0) bits 5-8
										// give the sample-rate index and bits 9-12 the channels,
										// otherwise 1 channel and index 7 are set.
										if (playbackEngine.m_audioMode == PlaybackEngine.MODE_AAC) {
											// aac的第2个字节为0时，后面是AAC配置信息
											int aacPacketType = dis.read();
											tmpBuffer[tmpSize] = (byte) aacPacketType;
											tmpSize++;
											int tempSub2 = dis.read();
											String hexTimeStamp = Integer.toBinaryString(tempSub2);
											while (hexTimeStamp.length() < 8) {
												hexTimeStamp = "0" + hexTimeStamp;
											}
											tmpBuffer[tmpSize] = (byte) tempSub2;
											tmpSize++;
											int tempSub3 = dis.read();
											String hexTimeStamp0 = Integer.toBinaryString(tempSub3);
											while (hexTimeStamp0.length() < 8) {
												hexTimeStamp0 = "0" + hexTimeStamp0;
											}
											tmpBuffer[tmpSize] = (byte) tempSub3;
											tmpSize++;
											String cbSize = hexTimeStamp + hexTimeStamp0;
											if (aacPacketType == 0) {
												// Config bytes 0x12 0x10 give '0001001000010000':
												// index '0100' is 4 and channels '0010' are 2.
												int aacSample_Index = Integer.valueOf(cbSize.substring(5, 9), 2);
												playbackEngine.nChannels = Integer.valueOf(cbSize.substring(9, 13), 2);
												playbackEngine.aacSample_Index = aacSample_Index;
											} else {
												playbackEngine.nChannels = 1;
												playbackEngine.aacSample_Index = 7;
											}

											AppLog.info(" playbackEngine.nChannels "
													+ playbackEngine.nChannels
													+ " playbackEngine.aacSample_Index "
													+ playbackEngine.aacSample_Index);
											playbackEngine.nChannels_decoder = playbackEngine.nChannels;

											// The rest of this first tag (data size minus the 4
											// bytes read) and its PreviousTagSize complete
											// flvRealFile; continue then skips the frame path, so
											// this tag is not queued as audio.
											if (hex - 4 > 0) {
												byte[] audiob = new byte[hex - 4];
												dis.readFully(audiob);
												System.arraycopy(audiob, 0, tmpBuffer, tmpSize, audiob.length);
												tmpSize = tmpSize + audiob.length;
											}

											byte[] nextByte = new byte[4];
											dis.readFully(nextByte);
											System.arraycopy(nextByte, 0, tmpBuffer, tmpSize, nextByte.length);
											tmpSize = tmpSize + nextByte.length;

											playbackEngine.flvRealFile = new byte[tmpSize];
											System.arraycopy(tmpBuffer, 0, playbackEngine.flvRealFile, 0, tmpSize);
											continue;
										}

										// For MP3 the rate, size and channel bits come from the
										// flags byte. The two rate bits are parsed as a decimal
										// number, so '00', '01', '10', '11' become 0, 1, 10, 11,
										// and '11' selects 44100.
										switch (CommUtils.parseInt(tmpString.substring(4, 6))) {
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

										if (CommUtils.parseInt(tmpString.substring(6, 7)) == 0) {
											playbackEngine.wBitsPerSample = 8;
										} else {
											playbackEngine.wBitsPerSample = 16;
										}

										if (CommUtils.parseInt(tmpString.substring(7, 8)) == 0) {
											playbackEngine.nChannels = 1; // 1为单声道, 2为立体声
										} else {
											playbackEngine.nChannels = 2;
										}
									}

									// Body sizes of 1 or less, or above 50000, give -1; the body
									// after the flags byte is hex - 1 bytes.
									if (hex - 1 <= 0) {
										s0.close();
										dis.close();
										os_send.close();
										return -1;
									}

									if (hex > 50000) {
										s0.close();
										dis.close();
										os_send.close();
										return -1;
									}

									if (!thread.isStopped()) {
										byte[] audioBody = new byte[hex - 1];
										dis.readFully(audioBody);
										AudioFrame tmpOnePacket = new AudioFrame();//从流中获取的数据包
										tmpOnePacket.data = audioBody;
										tmpOnePacket.offset = 0;
										playbackEngine.m_capacity += hex;
										playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
										// Frames of 16 bytes or less are dropped. MP3 frames get a
										// fixed time of 26, AAC frames the tag-timestamp gap when
										// it is not negative; the recorder gets body, size, flags
										// byte and time.
										if (tmpOnePacket.getLength() > 16) {
											if (thread.recordThread != null && thread.recordThread.isRecording()) {
												if (playbackEngine.m_audioMode == PlaybackEngine.MODE_FLV_MP3) {
													playbackEngine.timeStamp = 26;
												}
												thread.recordThread.writeRange(audioBody, hex, aacTagBody, playbackEngine.timeStamp);
											}

											if (playbackEngine.m_audioMode == PlaybackEngine.MODE_FLV_MP3) {
												tmpOnePacket.timeStamp = 26L;
											}
											if (playbackEngine.m_audioMode == PlaybackEngine.MODE_AAC && playbackEngine.timeStamp >= 0) {
												tmpOnePacket.timeStamp = playbackEngine.timeStamp;
											}

											thread.addFrame(tmpOnePacket);
										}

										if (!thread.isStopped()) {
											// The 4-byte PreviousTagSize closes each tag before
											// the next type byte.
											dis.readFully(new byte[4]);
											continue;
										}
									}
								}
								break;
							}
						}
					}
				}

				// These content types return -2 before the ASF scan.
				if (CommUtils.containsIgnoreCase(audioTypeTrim, "text/html")) {
					s0.close();
					dis.close();
					os_send.close();
					return -2;
				}

				if (CommUtils.containsIgnoreCase(audioTypeTrim, "video/x-ms-asf")) {
					s0.close();
					dis.close();
					os_send.close();
					return -2;
				}

				if (CommUtils.containsIgnoreCase(audioTypeTrim, "audio/x-scpls")) {
					s0.close();
					dis.close();
					os_send.close();
					return -2;
				}

				// 查找"$D"，其前面为wma头
				byte[] wmaHeaderBuf = new byte[20000];
				// ASF path: each byte is stored in wmaHeaderBuf until the pair '$D' appears; tag
				// is 1 when the previous byte was '$'.
				int tag = 0;
				int index = 0;
				while (!thread.isStopped()) {
					if (dis.read(ok) < 0) {
						s0.close();
						dis.close();
						os_send.close();
						return -1;
					}
					if (ok.length <= 0) {
						s0.close();
						dis.close();
						os_send.close();
						return -1;
					}
					wmaHeaderBuf[index] = ok[0];
					String b0 = new String(ok);
					if (tag == 1 && b0.equals("D")) {
						playbackEngine.wmaHeader = wmaHeaderBuf;
						// wmaHeaderLen is the index of the 'D', so it counts every byte before it,
						// '$' included. HttpGetPacketLen must succeed before packetLen is used.
						playbackEngine.wmaHeaderLen = index;
						if (playbackEngine.HttpGetPacketLen(playbackEngine.wmaHeader, playbackEngine.wmaHeaderLen) < 0) {
							s0.close();
							dis.close();
							os_send.close();
							return -1;
						}
						AppLog.debug("PlayEngineManager playbackEngine.packetLen " + playbackEngine.packetLen);
						// The packet buffer leaves out the three marker bytes read separately, so
						// packetLen 1500 reads 1497 bytes per packet.
						if (playbackEngine.packetLen - 3 <= 0) {
							s0.close();
							dis.close();
							os_send.close();
							return -1;
						}
						byte[] packet = new byte[playbackEngine.packetLen - 3];
						playbackEngine.DemandSendMsgToUI(1000, 1, 3);
						playbackEngine.heartPara.container = "asf";
						playbackEngine.heartPara.audio_Content = "wma";
						AudioFormatInfo tmpFormat = new AudioFormatInfo();
						// Scans for the marker 0x82 0x00 0x00 one byte at a time; a mismatch
						// restarts with the next unread byte, and EOF returns -1.
						while (!thread.isStopped()) {
							// 数据包以0x82 0x00 0x00开头
							int read1 = dis.read();
							if (read1 < 0) {
								s0.close();
								dis.close();
								os_send.close();
								return -1;
							}
							if (read1 != 130) {
								continue;
							}
							int read2 = dis.read();
							if (read2 < 0) {
								s0.close();
								dis.close();
								os_send.close();
								return -1;
							}
							if (read2 != 0) {
								continue;
							}
							int read3 = dis.read();
							if (read3 < 0) {
								s0.close();
								dis.close();
								os_send.close();
								return -1;
							}
							if (read3 != 0) {
								continue;
							}
							playbackEngine.m_capacity += playbackEngine.packetLen;
							playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
							dis.readFully(packet);
							// Packets whose payloadLen is 0 after AnalysePayloadJNI are skipped
							// without queueing.
							byte[] payload = playbackEngine.AnalysePayloadJNI(packet, playbackEngine.packetLen, 1);
							if (playbackEngine.payloadLen == 0) {
								continue;
							}
							// On the first usable packet the ASF header is analysed once, and the
							// format fields go into one AudioFormatInfo shared by every later
							// frame through tag.
							if (thread.initFlag == 0) {
								if (playbackEngine.AnalyseFromHeaderJNI(playbackEngine.wmaHeader,
										playbackEngine.wmaHeaderLen, playbackEngine.payloadLen) < 0) {
									s0.close();
									dis.close();
									os_send.close();
									return -1;
								}
								playbackEngine.m_recordPacketLen = playbackEngine.packetLen;
								tmpFormat.cbSize = playbackEngine.cbSize;
								tmpFormat.encodeOptPara = playbackEngine.encoudOptPara;
								tmpFormat.nAvgBytesPerSec = playbackEngine.nAvgBytesPerSec;
								tmpFormat.nBlockAlign = playbackEngine.nBlockAlign;
								tmpFormat.nChannels = playbackEngine.nChannels;
								tmpFormat.nSamplesPerSec = playbackEngine.nSamplesPerSec;
								tmpFormat.wBitsPerSample = playbackEngine.wBitsPerSample;
								tmpFormat.wFormatTag = playbackEngine.wFormatTag;
								thread.setAudioMode(playbackEngine.wFormatTag);
								if (thread.isStopped()) {
									break;
								}
								thread.initFlag = 1;
							}
							AudioFrame tmpCache = new AudioFrame();
							tmpCache.data = payload;
							tmpCache.offset = 0;
							tmpCache.tag = tmpFormat;
							// The recorder gets the marker bytes and the packet, keeping the
							// packet framing in the recording.
							if (thread.recordThread != null && thread.recordThread.isRecording()) {
								thread.recordThread.writeByte(130);
								thread.recordThread.writeByte(0);
								thread.recordThread.writeByte(0);
								thread.recordThread.writeBytes(packet);
							}
							if (thread.isStopped()) {
								break;
							}
							tmpCache.timeStamp = playbackEngine.timeStamp;
							thread.addFrame(tmpCache);
						}
						s0.close();
						dis.close();
						os_send.close();
						AppLog.debug("PlayEngineManager HttpProtocolThread run end ");
						return 0;
					}
					tag = b0.equals("$") ? 1 : 0;
					index++;
				}
				s0.close();
				dis.close();
				os_send.close();
				return 0;
			}

			// 逐个下载m3u8中的ts片段
			while (true) {
				// Segment phase: walks m3u8List from loop. At the end it saves the position in
				// segmentIndex, waits in waitForHls and returns 1003, so only entries added later
				// are fetched next time.
				if (loop >= thread.m3u8List.size()) {
					thread.segmentIndex = loop;
					s0.close();
					dis.close();
					os_send.close();
					AppLog.debug("hls 需要更新m3u8的内容url: " + playData.m_shoutcastUrl);
					playbackEngine.waitForHls();
					return 1003;
				}
				M3u8Segment item = thread.m3u8List.get(loop);
				// URL-choice entries have no fileId and are passed over.
				if (TextUtils.isEmpty(item.fileId)) {
					loop++;
					continue;
				}
				String totalUrlString;
				boolean useSocket;
				// Absolute segment URLs use HttpURLConnection; relative ones reuse the socket and
				// streams still open from the playlist request.
				if (CommUtils.containsIgnoreCase(item.fileId, "http://")) {
					totalUrlString = item.fileId;
					useSocket = false;
				} else {
					AppLog.debug("hls playData.m_shoutcastUrl " + playData.m_shoutcastUrl + " loop " + loop);
					String tempLivePath = "";
					if (TextUtils.isEmpty(playData.m_shoutcastUrl)) {
						int tempSub = playData.m_path.lastIndexOf("/");
						if (tempSub >= 0) {
							tempLivePath = playData.m_path.substring(0, tempSub);
						}
						if (item.fileId.indexOf("/") == 0) {
							totalUrlString = "http://" + playData.m_host + item.fileId;
						} else {
							String tmpStr = tempLivePath + "/" + item.fileId;
							totalUrlString = "http://" + playData.m_host + "/" + tmpStr;
						}
						AppLog.debug("hls totalUrlString 0" + totalUrlString);
						useSocket = true;
					} else {
						int tempSub = playData.m_shoutcastUrl.lastIndexOf("/");
						if (tempSub >= 0) {
							tempLivePath = playData.m_shoutcastUrl.substring(0, tempSub);
						}
						totalUrlString = tempLivePath + "/" + item.fileId;
						useSocket = true;
					}
				}
				AppLog.debug("hls totalUrlString " + totalUrlString + " useSocket " + useSocket);

				InputStream is = null;
				HttpURLConnection con = null;
				DataInputStream br = null;
				try {
					int rangeSize = 0;
					if (useSocket) {
						boolean redirected = false;
						String redirectHost = "";
						String redirectPort = "";
						requestLoop: while (true) {
							String urlNoScheme = totalUrlString.substring(7, totalUrlString.length());
							String path = urlNoScheme.substring(urlNoScheme.indexOf("/") + 1, urlNoScheme.length());
							String sendIPaddress;
							if (!redirected) {
								sendIPaddress = "GET /" + path + " HTTP/1.1\r\n"
										+ "Accept: */*\r\n"
										+ "User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.93 Safari/537.36\r\n"
										+ "Host: " + playData.m_host
										+ "\r\n"
										+ "Referer: http://bfq.cnr.cn/bfq2010/zgzs.html\r\n"
										+ "Pragma: no-cache,rate=1.000000,stream-time=0,stream-offset=4294967295:4294967295,request-context=2,max-duration=0\r\n"
										+ "Pragma: xPlayStrm=1\r\n"
										+ "Pragma: xClientGUID={3300AD50-2C39-46c0-AE0A-EB8774A38239}\r\n"
										+ "icy-metadata:1\r\n"
										+ "Connection:Keep-Alive\r\n"
										+ "Pragma: stream-switch-count=1\r\n"
										+ "Pragma: stream-switch-entry=ffff:1:0 \r\n"
										+ "\r\n";
							} else {
								// After a Location reply a new socket goes to redirectHost and
								// redirectPort, and its streams replace the old ones so later
								// closes reach the new connection.
								s0 = new Socket();
								AppLog.debug("hls PlayEngineManager Http_Protocol Domin " + playData.m_address
										+ " playData.m_port=" + playData.m_port
										+ " playData.m_host " + playData.m_host
										+ "playData.m_path " + playData.m_path);
								HostResolver hr = HostResolver.resolve(redirectHost);
								InetSocketAddress isa = new InetSocketAddress(hr.getAddress(),
										CommUtils.parseInt(redirectPort));
								AppLog.debug("hls PlayEngineManager connect start isa: " + isa);
								s0.connect(isa, 15000);
								AppLog.debug("hls PlayEngineManager connect end");
								s0.setSoTimeout(15000);
								s0.setKeepAlive(true);
								sendIPaddress = "GET /" + path + " HTTP/1.1\r\n"
										+ "Accept: */*\r\n"
										+ "User-Agent: Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/45.0.2454.93 Safari/537.36\r\n"
										+ "Host: " + redirectHost
										+ "\r\n"
										+ "Referer: http://bfq.cnr.cn/bfq2010/zgzs.html\r\n"
										+ "Pragma: no-cache,rate=1.000000,stream-time=0,stream-offset=4294967295:4294967295,request-context=2,max-duration=0\r\n"
										+ "Pragma: xPlayStrm=1\r\n"
										+ "Pragma: xClientGUID={3300AD50-2C39-46c0-AE0A-EB8774A38239}\r\n"
										+ "icy-metadata:1\r\n"
										+ "Connection:Keep-Alive\r\n"
										+ "Pragma: stream-switch-count=1\r\n"
										+ "Pragma: stream-switch-entry=ffff:1:0 \r\n"
										+ "\r\n";
								os_send = s0.getOutputStream();
								dis = new DataInputStream(TrafficStats.counted(s0.getInputStream()));
							}
							AppLog.debug("hls aac sendM" + sendIPaddress);
							os_send.write(sendIPaddress.getBytes());
							byte[] ok = new byte[1];
							StringBuffer sendM = new StringBuffer(1024);
							boolean bF = false;
							// Header read as in the playlist phase; EOF keeps segmentIndex on this
							// segment and returns 1003 so it is asked for again.
							while (true) {
								if (thread.isStopped()) {
									s0.close();
									dis.close();
									os_send.close();
									return 0;
								}
								int b = dis.read(ok);
								if (b < 0) {
									s0.close();
									dis.close();
									os_send.close();
									AppLog.debug("hls b" + b);
									thread.segmentIndex = loop;
									return 1003;
								}
								String strIn = new String(ok);
								sendM.append(strIn);
								if (bF == true && strIn.equals("\r")) {
									dis.read(ok);
									sendM.append(new String(ok));
									AppLog.debug("hls aac response" + sendM);
									// The first segment header switches the engine to AAC mode,
									// which the frame loop below waits for.
									if (thread.initFlag == 0) {
										playbackEngine.heartPara.container = "hls";
										playbackEngine.heartPara.audio_Content = "aac";
										playbackEngine.m_audioMode = PlaybackEngine.MODE_AAC;
										thread.setAudioMode(playbackEngine.m_audioMode);
										AppLog.debug("hls thread.hls_Flag " + thread.hls_Flag);
									}
									if (CommUtils.containsIgnoreCase(sendM.toString(), "location")) {
										int locationLocation = CommUtils.indexOfIgnoreCase(sendM.toString(), "location");
										String temMessage = sendM.toString()
												.substring(locationLocation, sendM.toString().length());
										String locationUrl = temMessage.substring(10, temMessage.indexOf("\r"));
										if (CommUtils.indexOfIgnoreCase(locationUrl, "http://") < 0) {
											s0.close();
											dis.close();
											os_send.close();
											return -1;
										}
										totalUrlString = locationUrl.substring(7, locationUrl.length());
										redirectHost = totalUrlString.substring(0, totalUrlString.indexOf("/"));
										int portIndex = redirectHost.indexOf(":");
										if (portIndex > 0) {
											portIndex++;
											redirectPort = redirectHost.substring(portIndex, redirectHost.length());
										} else {
											redirectPort = "80";
										}
										s0.close();
										dis.close();
										os_send.close();
										redirected = true;
										continue requestLoop;
									}
									// A reply without 200 keeps segmentIndex on this segment and
									// returns 1003.
									if (sendM.indexOf("200") < 0) {
										thread.segmentIndex = loop;
										AppLog.debug("hls response" + sendM);
										return 1003;
									}
									// Without Content-Length only a chunked reply gives a size,
									// its first hex chunk size; otherwise rangeSize stays 0 and
									// the size check returns 1003.
									if (!CommUtils.containsIgnoreCase(sendM.toString(), "content-length")) {
										int tag = 0;
										StringBuffer firstLine = new StringBuffer(1024);
										while (true) {
											if (thread.isStopped()) {
												s0.close();
												dis.close();
												os_send.close();
												return 0;
											}
											int b2 = dis.read(ok);
											if (b2 < 0 && tag == 0) {
												s0.close();
												dis.close();
												os_send.close();
												AppLog.debug("hls b<0 " + b2);
												return 1003;
											}
											if (b2 < 0 && tag > 0) {
												break;
											}
											String strIn2 = new String(ok);
											tag++;
											if (strIn2.equals("\r") || strIn2.equals("\n")) {
												break;
											}
											firstLine.append(strIn2);
										}
										String chunkHead = firstLine.toString();
										if (CommUtils.containsIgnoreCase(sendM.toString(), "chunked")) {
											rangeSize = CommUtils.parseIntRadix(chunkHead.replaceAll(" ", ""), 16);
											if (rangeSize <= 0) {
												s0.close();
												dis.close();
												os_send.close();
												thread.segmentIndex = loop;
												AppLog.debug("hls rangeSize<0 " + rangeSize);
												return 1003;
											}
										}
									} else {
										rangeSize = playbackEngine.GetContentLengthJNI(sendM.toString().getBytes());
										if (rangeSize < 0) {
											AppLog.debug("hls rangeSize<0 " + rangeSize);
											s0.close();
											dis.close();
											os_send.close();
											thread.segmentIndex = loop;
											return 1003;
										}
									}
									is = null;
									con = null;
									// The socket stream becomes the segment reader, so frames are
									// read right after the header.
									br = dis;
									break requestLoop;
								}
								bF = strIn.equals("\n") ? true : false;
							}
						}
					} else {
						// With proxy access allowed the connection goes through the configured
						// HTTP proxy with Basic credentials in Authorization; redirects are
						// followed by HttpURLConnection.
						URL url = new URL(totalUrlString);
						if (UnicomAccess.isAllowedNow()) {
							con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP,
									new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortHttp)));
							con.setRequestProperty("Authorization",
									"Basic " + android.util.Base64.encodeToString(UnicomAccess.credentials.getBytes(), android.util.Base64.NO_WRAP));
						} else {
							con = (HttpURLConnection) url.openConnection();
						}
						con.setInstanceFollowRedirects(true);
						int responseCode = con.getResponseCode();
						AppLog.debug("hls code " + responseCode);
						// Only 200 and 206 are accepted; other codes leave rangeSize 0, which
						// returns 1003 below.
						if (responseCode != 206 && responseCode != 200) {
							br = null;
							rangeSize = 0;
							is = null;
						} else {
							String range = con.getHeaderField("Content-Range");
							AppLog.debug("hls type " + con.getContentType());
							if (thread.initFlag == 0) {
								playbackEngine.heartPara.container = "hls";
								playbackEngine.heartPara.audio_Content = "aac";
								playbackEngine.m_audioMode = PlaybackEngine.MODE_AAC;
								thread.setAudioMode(playbackEngine.m_audioMode);
								AppLog.debug("hls thread.hls_Flag " + thread.hls_Flag);
							}
							// The size is the total after '/' in Content-Range ('bytes 0-999/5000'
							// gives 5000), else Content-Length, which is -1 when unknown.
							if (!TextUtils.isEmpty(range)) {
								String[] ranges = range.split("/");
								rangeSize = ranges.length >= 2 ? CommUtils.parseInt(ranges[1]) : 0;
							} else {
								rangeSize = con.getContentLength();
							}
							AppLog.debug("hls getContentLength " + rangeSize);
							is = TrafficStats.counted(con.getInputStream());
							br = new DataInputStream(is);
						}
					}

					AppLog.debug("hls aac rangeSize" + rangeSize);
					// A size of 0 or less returns with segmentIndex on this segment, so the next
					// call tries it again.
					if (rangeSize <= 0) {
						thread.segmentIndex = loop;
						AppLog.debug("hls rangeSize 小于0 =" + rangeSize);
						return 1003;
					}
					int getSize = 0;
					// Reads ADTS frames until getSize, the bytes taken from this segment, reaches
					// rangeSize.
					while (true) {
						// 等待切换为AAC模式
						while (playbackEngine.m_audioMode != PlaybackEngine.MODE_AAC) {
						}
						if (getSize >= rangeSize) {
							AppLog.debug("hls getSize >= rangeSize " + getSize + " rangeSize " + rangeSize);
							break;
						}
						// The first two bytes are tested for the 12-bit ADTS sync word, all ones,
						// as in 0xFF 0xF1.
						int b = br.read();
						String tempString = Integer.toBinaryString(b);
						while (tempString.length() < 8) {
							tempString = "0" + tempString;
						}
						int b0 = br.read();
						String tempString1 = Integer.toBinaryString(b0);
						while (tempString1.length() < 8) {
							tempString1 = "0" + tempString1;
						}
						String str = (tempString + tempString1).substring(0, 12);
						// headSize is the offset just past the two bytes read.
						int headSize = getSize + 2;
						// ADTS同步字
						if (!str.equals("111111111111")) {
							// Not a sync word: a third byte is read and scanning resumes three
							// bytes on. If the three spell 'ID3', the rest of the 10-byte ID3
							// header is read and the GetTagLenFromFile size minus 10 is skipped; 0
							// or less ends the segment.
							int b2 = br.read();
							getSize = headSize + 1;
							if (b == 73 && b0 == 68 && b2 == 51) {
								AppLog.debug("hls 存在ID3");
								byte[] id3Head = new byte[7];
								br.readFully(id3Head);
								int afterHead = getSize + 7;
								int id3Len = playbackEngine.GetTagLenFromFile(id3Head) - 10;
								AppLog.debug("hls id3len " + id3Len);
								if (id3Len <= 0) {
									break;
								}
								br.readFully(new byte[id3Len]);
								getSize = afterHead + id3Len;
							}
							continue;
						}
						String tempString2 = Integer.toBinaryString(br.read());
						while (tempString2.length() < 8) {
							tempString2 = "0" + tempString2;
						}
						String tempString3 = Integer.toBinaryString(br.read());
						while (tempString3.length() < 8) {
							tempString3 = "0" + tempString3;
						}
						// The third and fourth header bytes hold the sample-rate index (bits 2-5)
						// and the 3-bit channel setting (bits 7-9): 0x50 0x80 give index '0100',
						// 4, and channels '010', 2.
						String adtsHeader = tempString2 + tempString3;
						String sampleIndex = adtsHeader.substring(2, 6);
						int aacSample_Index = Integer.valueOf(sampleIndex, 2);
						String channelBits = adtsHeader.substring(7, 10);
						// On the first frame the channel count and index are stored and a 19-byte
						// FLV audio tag with an AAC sequence header is built, the shape the FLV
						// path also leaves in flvRealFile.
						if (thread.initFlag == 0) {
							thread.initFlag = 1;
							playbackEngine.nChannels = Integer.valueOf(channelBits, 2);
							playbackEngine.aacSample_Index = aacSample_Index;
							playbackEngine.nChannels_decoder = playbackEngine.nChannels;
							AppLog.debug("hls 音频参数nChannels: " + playbackEngine.nChannels
									+ " aacSample_Index " + playbackEngine.aacSample_Index);
							// 构造FLV音频tag头及AAC配置
							playbackEngine.flvRealFile = new byte[19];
							// Layout: type 8, 3-byte data size 4, seven zero bytes of timestamp
							// and stream ID, flags 175 (0xAF, high nibble 1010, the AAC code
							// checked in the FLV path), packet type 0, two config bytes, then
							// PreviousTagSize 15, the 11 header bytes plus 4 data bytes.
							playbackEngine.flvRealFile[0] = 8;
							byte[] dataSize = new byte[3];
							int sizeValue = 4;
							for (int k = dataSize.length - 1; k > -1; k--) {
								dataSize[k] = (byte) (sizeValue & 0xff);
								sizeValue >>= 8;
							}
							playbackEngine.flvRealFile[1] = dataSize[0];
							playbackEngine.flvRealFile[2] = dataSize[1];
							playbackEngine.flvRealFile[3] = dataSize[2];
							for (int k = 4; k < 11; k++) {
								playbackEngine.flvRealFile[k] = 0;
							}
							playbackEngine.flvRealFile[11] = (byte) 175;
							playbackEngine.flvRealFile[12] = 0;
							String flvChannel = Integer.toBinaryString(playbackEngine.nChannels);
							while (flvChannel.length() < 4) {
								flvChannel = "0" + flvChannel;
							}
							while (sampleIndex.length() < 4) {
								sampleIndex = "0" + sampleIndex;
							}
							// '00010' (object type 2), the 4-bit index, 4 channel bits and 3 zero
							// bits make 16 bits; index '0100' with 2 channels gives
							// 0001001000010000, bytes 0x12 and 0x10.
							String flvFlag = "00010" + sampleIndex + flvChannel + "000";
							AppLog.debug("hls sample_index " + sampleIndex + " flvChannel " + flvChannel + " flvFlag " + flvFlag);
							String second = flvFlag.substring(0, 8);
							String third = flvFlag.substring(8, 16);
							AppLog.debug("hls second " + second + " third " + third);
							int secondByte = Integer.valueOf(second, 2);
							int thirdByte = Integer.valueOf(third, 2);
							AppLog.debug("hls secondbyte " + secondByte + " thirdbyte " + thirdByte);
							playbackEngine.flvRealFile[13] = (byte) secondByte;
							playbackEngine.flvRealFile[14] = (byte) thirdByte;
							byte[] prevTagSize = new byte[4];
							int prevValue = 15;
							for (int k = prevTagSize.length - 1; k > -1; k--) {
								prevTagSize[k] = (byte) (prevValue & 0xff);
								prevValue >>= 8;
							}
							playbackEngine.flvRealFile[15] = prevTagSize[0];
							playbackEngine.flvRealFile[16] = prevTagSize[1];
							playbackEngine.flvRealFile[17] = prevTagSize[2];
							playbackEngine.flvRealFile[18] = prevTagSize[3];
						}
						String tempString4 = Integer.toBinaryString(br.read());
						while (tempString4.length() < 8) {
							tempString4 = "0" + tempString4;
						}
						String tempString5 = Integer.toBinaryString(br.read());
						while (tempString5.length() < 8) {
							tempString5 = "0" + tempString5;
						}
						// The 13-bit frame length spans the last 2 bits of the fourth byte, the
						// fifth byte and the top 3 bits of the sixth; it includes the 7-byte
						// header, so length 371 leaves a 364-byte payload. The seventh header byte
						// is read and dropped.
						int frameLen = Integer.valueOf((tempString3.substring(6) + tempString4 + tempString5).substring(0, 13), 2) - 7;
						br.read(); // 7th ADTS header byte
						if (frameLen < 0) {
							AppLog.debug("hls frameLen < 0");
							break;
						}
						byte[] frame = new byte[frameLen];
						br.readFully(frame);
						if (frameLen < 0) {
							AppLog.debug("hls frameLen < 0");
							break;
						}
						AudioFrame tmpCache = new AudioFrame();
						tmpCache.data = frame;
						tmpCache.offset = 0;
						// Each frame carries the timeStamp computed on the previous frame; the new
						// value is the EXTINF duration over rangeSize / (frameLen + 6) frames, so
						// 10 s, 60000 bytes and frameLen 594 give 100 frames and 100 ms.
						tmpCache.timeStamp = playbackEngine.timeStamp;
						playbackEngine.m_capacity += frameLen + 6;
						// getSize moves past the 7 header bytes and the payload: headSize + 5 +
						// frameLen.
						getSize = frameLen + 5 + headSize;
						playbackEngine.sendCapacityToUI(playbackEngine.m_capacity);
						int frameCount = rangeSize / (frameLen + 6);
						playbackEngine.timeStamp = (int) (item.duration * 1000.0 / frameCount);
						// Payloads of 16 bytes or less are not queued.
						if (frameLen > 16) {
							thread.addFrame(tmpCache);
						} else {
							AppLog.debug("hls  frameLen " + frameLen);
						}
					}
					// Only the HttpURLConnection path closes its streams here; the socket stays
					// open for the next relative segment.
					if (useSocket == false) {
						if (is != null) {
							is.close();
						}
						if (br != null) {
							br.close();
						}
						br.close();
						if (con != null) {
							con.disconnect();
						}
					}
				} catch (Exception e) {
					s0.close();
					dis.close();
					os_send.close();
					AppLog.debug("hls Exception e " + e);
					AppLog.error(e);
					// A failure during one segment closes the socket streams and sets segmentIndex
					// past that segment, so the next call does not fetch it again.
					thread.segmentIndex = loop + 1;
					return 1003;
				}
				loop++;
			}
		} catch (Exception e) {
			// Closes whatever was opened and returns -1; the streams are closed only when the
			// socket exists.
			if (s0 != null) {
				try {
					s0.close();
					if (dis != null) {
						dis.close();
					}
					if (os_send != null) {
						os_send.close();
					}
				} catch (IOException e0) {
					e0.printStackTrace();
				}
			}
			AppLog.debug("PlayEngineManager Exception e " + e);
			return -1;
		}
	}
}
