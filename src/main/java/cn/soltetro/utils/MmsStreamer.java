package cn.soltetro.utils;

import android.text.TextUtils;


import InternetRadio.all.bean.AudioFrame;

import cn.soltetro.net.HostResolver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;

public class MmsStreamer {

	/**
	 * MMS播放线程
	 */
	public static int runMmsStream(PlaybackEngine engine, PlayEngineData playData, PlaybackControl playControl) {
		AppLog.debug("PlayEngineManager MMSThread run begin"+" playData.m_port "+playData.m_port);
		engine.mmsProtocol = 1;

		DataInputStream m_in;
		OutputStream m_out; 
		int len = 0;

		Socket s = null;
		m_in = null;
		m_out = null;
		CommUtils.prepareNetwork();
		try {
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication("", "".toCharArray());
				}
			});
			s = new Socket();
			engine.DemandSendMsgToUI(
					1000, 1, 1);// 连接

			if(engine.isFromSrvRadio() == false){
				AppLog.debug("PlayEngineManager MMS_Protocol 使用自定义电台");
				String outIP = PlaybackEngine.getIPbyServer(playData.m_address);
				if(!TextUtils.isEmpty(outIP)){
					playData.m_address = outIP;
					playData.m_host = outIP;
				}
			}
			if(UnicomAccess.isAllowedNow()){
				String userPassword = UnicomAccess.credentials;
				String encoding = android.util.Base64.encodeToString(userPassword.getBytes(), android.util.Base64.NO_WRAP);
				InetSocketAddress isa = new InetSocketAddress(UnicomAccess.proxyHost, UnicomAccess.proxyPortTcp);
				AppLog.debug("hls PlayEngineManager connect start isa: " + isa);
				s.connect(isa,15000);
				AppLog.debug("hls PlayEngineManager connect end");
				s.setSoTimeout(15000);
				s.setKeepAlive(true);
				AppLog.debug("hls 发送鉴权 PlayEngineManager Http_Protocol Domin "+playData.m_address+" playData.m_port="+playData.m_port+" playData.m_host "+playData.m_host+"playData.m_path "+playData.m_path);
				HostResolver resolver = HostResolver.resolve(playData.m_address);
				isa = new InetSocketAddress(resolver.getAddress(), CommUtils.parseInt(playData.m_port));
				String sendM = "CONNECT "+playData.m_host+":"+playData.m_port+" HTTP/1.1\r\nHost: "+playData.m_host+":"+playData.m_port+"\r\nProxy-Connection: Keep-Alive\r\n" +
						"Content-Length: 0\r\nProxy-Authorization: Basic "+encoding+"\r\n\r\n";
				AppLog.debug("hls sendM CONNECT "+playData.m_host+":"+playData.m_port);
				m_out = s.getOutputStream();
				m_in = new DataInputStream(TrafficStats.counted(s.getInputStream()));
				m_out.write(sendM.getBytes());
				byte content[]=null;int index = 0;
				content=new byte[1];
				int endl = 1024;
				StringBuffer response = new StringBuffer(endl);
				// 读到空行为止
				while(true){
					if(playControl.isStopped()){
						s.close();
						m_in.close();
						m_out.close();
						return 0;
					}
					len=m_in.read(content);//读取代理响应
					if(len<0){s.close();m_in.close();m_out.close();return -1;}
					String str = new String(content);
					response=response.append(str);
					if(index==1&&str.equals("\r")){
						len=m_in.read(content);
						response=response.append(new String(content));
						break;
					}	
					if(str.equals("\n")){
						index = 1;
					}else{
						index=0;
					}
				}
				AppLog.debug("hls PlayEngineManager response"+response);

			}else{
				AppLog.debug("hls PlayEngineManager Http_Protocol Domin "+playData.m_address+" playData.m_port="+playData.m_port+" playData.m_host "+playData.m_host+"playData.m_path "+playData.m_path);
				HostResolver resolver = HostResolver.resolve(playData.m_address);
				InetSocketAddress isa = new InetSocketAddress(resolver.getAddress(), CommUtils.parseInt(playData.m_port));
				AppLog.debug("hls PlayEngineManager connect start isa: " + isa);
				s.connect(isa,15000);
				AppLog.debug("hls PlayEngineManager connect end");
				s.setSoTimeout(15000);
				s.setKeepAlive(true);
			}
			engine.DemandSendMsgToUI(
					1000, 1, 2);// 已连接
			m_out = s.getOutputStream();
			m_in = new DataInputStream(TrafficStats.counted(s.getInputStream()));

			String smms2 = "\u001c\u0003NSPlayer/7.0.0.1956; {33715801-BAB3-9D85-24E9-03B90328270A}; Host: "
					+ playData.m_host;
			byte sss[] = smms2.getBytes();
			byte sendData[] = engine.stringutf16(sss, smms2.length());
			byte sms2[] = engine.SendCommand(sendData, 0, 1, 0,
					0x0004000b, 2 * smms2.length() + 2);
			m_out.write(sms2);

			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}
			byte sms22[] = new byte[255];
			len = m_in.read(sms22, 0, 255);
			if(len<0){s.close();m_in.close();m_out.close();return -1;}

			String smms4 = "\002\000\\\\192.168.0.1\\TCP\\1037";

			byte sms44[] = smms4.getBytes();
			byte smms5[] = engine.stringutf16(sms44, smms4.length());

			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}		
			byte smms3[] = engine.stringutf16f8(sms22, len, smms5,
					smms5.length);
			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}
			sendData = engine.SendCommand(smms3, 1, 2, 0,
					0x00000000, smms4.length() * 2 + 10);
			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}
			m_out.write(sendData);
			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}

			sms22 = new byte[255];
			len = m_in.read(sms22, 0, 255);
			if(len<0){s.close();m_in.close();m_out.close();return -1;}

			String smms5s = playData.m_path;
			byte sms55[] = smms5s.getBytes();
			byte smms58[] = engine.stringutf16(sms55, smms5s.length());

			byte smms6[] = engine.stringutf16f8(sms22, len, smms58,
					smms58.length);

			sendData = engine.SendCommand(smms6, 2, 5, 0, 0,
					smms5s.length() * 2 + 10);
			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}
			m_out.write(sendData);
			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}

			sms22 = new byte[255];
			len = m_in.read(sms22, 0, 255);
			if(len<0){s.close();m_in.close();m_out.close();return -1;}

			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}
			sms22 = engine.Get15SendString(smms6, smms6.length);
			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}
			sendData = engine.SendCommand(sms22, 3, 21, 1, 0,
					0x00000028);

			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}
			m_out.write(sendData);

			if(playControl.isStopped()){
				s.close();
				m_in.close();
				m_out.close();
				return 0;
			}

			int head = 0;
			while (true) {
				if(playControl.isStopped()){
					s.close();
					m_in.close();
					m_out.close();
					return 0;
				}
				sms22 = new byte[8];
				m_in.readFully(sms22);
				if (sms22[4] == 0x02) // mmsheader
				{
					if(playControl.isStopped()){
						s.close();
						m_in.close();
						m_out.close();
						return 0;
					}
					len = engine.GetPacketLen(sms22);
					if(len<0){s.close();m_in.close();m_out.close();return -1;}
					if (len > 50000) {
						s.close();
						m_in.close();
						m_out.close();
						return -1;
					}
					sms22 = new byte[len];
					if(playControl.isStopped()){
						s.close();
						m_in.close();
						m_out.close();
						return 0;
					}
					m_in.readFully(sms22);
					
					if(playControl.isStopped()){
						s.close();
						m_in.close();
						m_out.close();
						return 0;
					}
					engine.DealMMSHeader(sms22, len, head);
					head += len;

					byte h[] = engine.GetMMSASFHeader(head);
					if(playControl.isStopped()){
						s.close();
						m_in.close();
						m_out.close();
						return 0;
					}
					if (h[head - 1] == 1 && h[head - 2] == 1) {
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						h = engine.GetMMSASFHeader(head);
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						engine.interpheader(h, head, 0);
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						int streamid = engine.Getstreamids();
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						int streamSel = 0xffff | streamid << 16;
						sms22 = engine.Get33SendString(sendData, sendData.length);
						sendData = engine.SendCommand(sms22, 4,
								51, 1, streamSel, 0x00000002);
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						m_out.write(sendData);
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}

						engine.wmaHeader=h;
						engine.wmaHeaderLen=head;
						
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						sms22 = new byte[255];
						len = m_in.read(sms22, 0, 255);
						if(len<0){s.close();m_in.close();m_out.close();return -1;}
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}

						smms6 = engine.Get48SendString(sendData,
								sendData.length);
						streamid = engine.Getstreamids();
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						streamSel = 0xffff | streamid << 16;
						sms22 = engine.SendCommand(smms6, 5,
								7, 1, streamSel, 0x00000018);
						// 后续命令的序号
						int seq = 6;
						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						m_out.write(sms22);

						if(playControl.isStopped()){
							s.close();
							m_in.close();
							m_out.close();
							return 0;
						}
						engine.DemandSendMsgToUI(
								1000, 1, 3);// 播放
						
						engine.heartPara.container = "asf";
						engine.heartPara.audio_Content = "wma";

						
						AudioFormatInfo dataFormatBase = new AudioFormatInfo();
						
						byte fpd[] = null;
						
						while (true) {
							if(playControl.isStopped()){
								break;
							}
							sms22 = new byte[8];
							m_in.readFully(sms22);
							if (sms22[4] == 0x04) // audio packet
							{
								len = engine.GetPacketLen(sms22);
								if(len<0){s.close();m_in.close();m_out.close();return -1;}
								engine.m_capacity += len;
								engine.sendCapacityToUI(engine.m_capacity);
								if (len > 50000) {
									s.close();
									m_in.close();
									m_out.close();
									return -1;
								}
								engine.m_recordPacketLen = len;

								if (fpd == null || fpd.length != len) {
									fpd = new byte[len];
								}
								m_in.readFully(fpd);
								sms22 = engine.AnalysePayloadJNI(fpd, len, 0);
								
								if(engine.payloadLen==0){
									continue;
								}
								
								if (playControl.formatState == 0) {
									int out = engine.AnalyseFromHeaderJNI(engine.wmaHeader, engine.wmaHeaderLen, engine.payloadLen);
									if(out<0){s.close();m_in.close();m_out.close();return -1;}
									if(playControl.isStopped()){
										break;
									}

									dataFormatBase.cbSize = engine.cbSize;
									dataFormatBase.encoderOptionData = engine.encoudOptPara;
									dataFormatBase.nAvgBytesPerSec = engine.nAvgBytesPerSec;
									dataFormatBase.nBlockAlign = engine.nBlockAlign;
									dataFormatBase.nChannels = engine.nChannels;
									dataFormatBase.nSamplesPerSec = engine.nSamplesPerSec;
									dataFormatBase.wBitsPerSample = engine.wBitsPerSample;
									dataFormatBase.wFormatTag = engine.wFormatTag;

									playControl.setFormatTag(engine.wFormatTag);
									
									playControl.formatState = 1;

								}
								AudioFrame oneFrame = new AudioFrame();
								oneFrame.data = sms22;
								oneFrame.offset = 0;
								oneFrame.tag = dataFormatBase;
								oneFrame.timeStamp = engine.timeStamp;
								
								if(playControl.recordThread != null && playControl.recordThread.isRecording()){//录音
									playControl.recordThread.writeBytes(fpd);
								}
								
								if(playControl.isStopped()){
									break;
								}
								playControl.addFrame(oneFrame);
								
								if(playControl.isStopped()){
									break;
								}
								
							} else { // not audio packet, should be some data
								// packet
								if(playControl.isStopped()){
									break;
								}
								sms22 = new byte[4];
								if(playControl.isStopped()){
									break;
								}
								m_in.readFully(sms22);
								len = engine.get_32(sms22, 0) + 4;
								if(len<0){s.close();m_in.close();m_out.close();return -1;}
								if (len > 50000) {
									s.close();
									m_in.close();
									m_out.close();
									return -1;
								}
								sms22 = new byte[len];
								if(playControl.isStopped()){
									break;
								}
								m_in.readFully(sms22);
								if ((len >= 27)
										&& (((engine.get_32(sms22, 24)) & 0xFFFF) == 0x001b)) {
									sendData = engine.SendCommand(sms22, seq,
											0x1b, 0, 0, 0x00000000);
									seq++;
									m_out.write(sendData);
									
								}
							}
							
							
						}
						s.close();
						m_in.close();
						m_out.close();
						break;
					}
				} else {
					if(playControl.isStopped()){
						s.close();
						m_in.close();
						m_out.close();
						return 0;
					}
					sms22 = new byte[4];
					m_in.readFully(sms22);
					if(playControl.isStopped()){
						s.close();
						m_in.close();
						m_out.close();
						return 0;
					}
					len = engine.get_32(sms22, 0) + 4;
					if(len<0){s.close();m_in.close();m_out.close();return -1;}
					if (len > 50000) {
						s.close();
						m_in.close();
						m_out.close();
						return -1;
					}

					sms22 = new byte[len];
					if(playControl.isStopped()){
						s.close();
						m_in.close();
						m_out.close();
						return 0;
					}
					m_in.readFully(sms22);
					
				}

			}
		} catch (Exception e) {
			if (s != null) {
				try {
					s.close();

					if (m_in != null) {
						m_in.close();
					}

					if (m_out != null) {
						m_out.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			AppLog.debug("PlayEngineManager MMs_Protocol e " + e);
			return -1;

		}
		AppLog.debug("PlayEngineManager MMSThread run end ");
		return 0;
	}

}
