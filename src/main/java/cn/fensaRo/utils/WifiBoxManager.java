/*
 * Finds boxes on the local Wi-Fi through native discovery and provisioning calls, keeps a
 * MAC-keyed list of them, and controls the selected one over a TCP socket with JSON commands
 * framed as LEN:nnnn:body. Each public command builds its JSON on a new thread and passes it
 * through sendPacket and sendCommand, which connect on demand, write the frame and, when no reader
 * is running, turn the calling thread into the receiveLoop reader. receiveLoop maps each reply's
 * subtype to a MSG_* code, stores returned state in fields read through the getters, and posts a
 * copy of the Message to every registered Handler. A Timer started on connect sends
 * GET_DEVICE_VERSION as a heartbeat and is re-armed faster after read failures. Handlers must be
 * added before the replies they want arrive, and destroy() tears down the connection, the handlers
 * and the native receiver.
 */
package cn.fensaRo.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.net.HostResolver;
import cn.soltetro.utils.AppLog;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DebugLog;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usual order of use: construct with a Context, addHandler, startSearch, selectDevice with a found
 * MAC, then issue commands and read results through the getters when the matching MSG_* arrives;
 * call destroy() when done.
 */
public class WifiBoxManager {
	
	/**
	 * Used by startSearch and connectWifiBox to read the current SSID and IP and to show toasts.
	 */
	private Context appContext = null;
	
	static {
		// Binds the native methods declared at the end of the class; if either library is missing,
		// class initialisation fails with UnsatisfiedLinkError.
		System.loadLibrary("devDiscovery");
		System.loadLibrary("smartConfig");
	}
	
	/**
	 * Discovery results, at most one entry per MAC, added and updated by handleDeviceMessage.
	 */
	private ArrayList<DevInfo> devices =  new ArrayList<DevInfo>();
	
	
	private int heartbeatInterval = 120;
	private int connectAttempts = 0;
	/**
	 * Overwritten in place by each GET_DEVICE_STATE reply; listeners read it through
	 * getDeviceState() after MSG_DEVICE_STATE.
	 */
	private DeviceState deviceState = new DeviceState();
	
	// 消息处理
	private ArrayList<Handler> handlers = new ArrayList<Handler>();
	
	/**
	 * 加入一个消息处理句柄，如果需要接收相应消息输出的监听器请先调用此接口。
	 * @param handler
	 */
	public void addHandler(Handler handler) {
		// Null is ignored, but duplicates are kept, so a handler added twice receives every
		// message twice.
		if (null != handler) {
			handlers.add(handler);
		}
		
	}
	
	/**
	 * 删除一个消息处理句柄，如果不需要接收相应消息输出，请先调用此接口，然后再销毁句柄。
	 * @param handler
	 */
	public void removeHandler(Handler handler) {
		// Removing a handler that was never added changes nothing.
		handlers.remove(handler);
	}
	
	/**
	 * Each handler gets its own copy because a Message object can be queued only once; the
	 * caller's msg is never sent itself.
	 */
	private void dispatchMessage(Message msg) {
		for(int i = 0; i < handlers.size(); i++) {
			Message m = new Message();
			m.copyFrom(msg);
			Handler h = handlers.get(i);
			h.sendMessage(m);
		}
	}

	private boolean destroyed = false;
	public void destroy() {
		// Command threads that start after this point find getCurrentDevice() null and send
		// nothing.
		currentDevice = null;
		clearDevices();
		handlers.clear();
		destroyed = true;
		// Closing the socket wakes receiveLoop, which leaves without polling again once destroyed is set.
		disconnect();
		INSTANCE = null;
		// Stops the native notification receiver that startSearch left running.
		recvNotifiDestroy();
	}
	
	private static WifiBoxManager INSTANCE = null;
	/**
	 * The context is kept for the object's whole life, since startSearch and connectWifiBox read
	 * Wi-Fi details from it.
	 */
	public WifiBoxManager(Context context) {
		appContext = context;
		CommUtils.init();
	}
	
	public void startSearch() {
		final String wifiName = WifiUtils.getSsid(appContext);
		final String devIp = WifiUtils.getIpAddress(appContext);
		// Without both an SSID and an IP the search is not started; only a toast is shown.
		if(wifiName == null || devIp == null) {
			Toast.makeText(appContext, "请先开启wifi", Toast.LENGTH_LONG).show();
			return;
		}
		// The native calls block, so they run on their own thread: the search request goes out
		// first, then recvNotification waits for answers.
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppLog.error("smart sendDevSearch ");
				sendDevSearch(wifiName);
				recvNotification();
			}
		}).start();
	}
	
	/**
	 * Starts as an empty DevInfo, not null, so commands pass their null check even before
	 * selectDevice; disconnect and destroy set it to null.
	 */
	private DevInfo currentDevice = new DevInfo();
	public DevInfo getCurrentDevice() {
		return currentDevice;
	}
	
	/**
	 * Takes the first entry whose MAC matches; an unknown MAC leaves the current device unchanged,
	 * and deviceMac must not be null.
	 */
	public void selectDevice(String deviceMac) {
		for(int i = 0; i < devices.size(); i++) {
			DevInfo devInfo = devices.get(i);
			if(deviceMac.equals(devInfo.devMacString)) {
				currentDevice = devInfo;
				break;
			}
		}
	}
	
	/**
	 * Returns the live list, so later discovery updates and clearDevices() show through to the
	 * caller.
	 */
	public List<DevInfo> getDevices() {
		return devices;
	}

	public void clearDevices() {
		devices.clear();
	}
	
	/**
	 * The SSID comes from the phone's current Wi-Fi; password and security go to the native
	 * addEquipment, which runs on a worker thread because it blocks.
	 */
	public void connectWifiBox(final String password, final String security) {
		final String wifiName = WifiUtils.getSsid(appContext);
		if(wifiName == null) {
			Toast.makeText(appContext, "请先开启wifi", Toast.LENGTH_LONG).show();
			return;
		} else {
			Toast.makeText(appContext, "开始连接音箱", Toast.LENGTH_LONG).show();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				addEquipment(wifiName, password, security);
			}
		}).start();
	}
	
	public void cancelSmartConfig() {
		AppLog.error("@smart cancleSmartConfig");
        cancelConnect();
	}
	/**
	 * Discovery-side message codes; MSG_SMARTCONFIG_ACK carries the parsed JSONObject in obj.
	 */
	public static final int MSG_UNUSED_1 = 1;
	public static final int MSG_SMARTCONFIG_ACK = 2;
	public static final int MSG_DEVICE_LIST_CHANGED = 3;

	/**
	 * Parses one discovery notification; a JSONException from any missing field is printed and
	 * ends processing of that notification.
	 */
	private void handleDeviceMessage(String notification) {
		try {
			JSONObject jNo = new JSONObject(notification);
			String subType = jNo.getString("subtype");
			// The ack is dispatched before devMac is read, so listeners get it even if the rest of
			// the notification is incomplete.
			if(subType.equals("smartconfigAck")) {
				Message msg = new Message();
				msg.what = MSG_SMARTCONFIG_ACK;
				msg.obj = jNo;
				dispatchMessage(msg);
			}
			
			String devMacString = jNo.getString("devMac");
			
			if (devMacString != null) {
				Message msg = new Message();
				// Sent for every notification that has a MAC, whether or not the device is already
				// listed; obj is the MAC string.
				msg.what = MSG_DEVICE_FOUND;
				msg.obj = devMacString;
				dispatchMessage(msg);
			}
			
			boolean devChanged = false;
			boolean foundRec = false;
			for(int i = 0; i < devices.size(); i++) {
				DevInfo devInfo = devices.get(i);
				if(devInfo.devMacString.equals(devMacString)) {
				
					String devNameString = jNo.getString("devName");
					String devIPString = jNo.getString("devIP");
					String devPortString = jNo.getString("devPort");
					String devVersionString = jNo.getString("version");
					String devPropertyString = jNo.getString("property");
					
					// Any difference in the five fields overwrites all of them; an identical
					// repeat sets no flag and sends no list-changed message.
					if(!devInfo.devIPString.equals(devIPString)
							|| !devInfo.devNameString.equals(devNameString)
							|| !devInfo.devPortString.equals(devPortString)
							|| !devInfo.devVersionString.equals(devVersionString)
							|| !devInfo.devPropertyString.equals(devPropertyString)) {
						devInfo.devIPString = devIPString;
						devInfo.devPortString = devPortString;
						devInfo.devNameString = devNameString;
						devInfo.devVersionString = devVersionString;
						devInfo.devPropertyString = devPropertyString;
						devChanged = true;
					}
					foundRec = true;
					break;
					
				}
			}
			
			// An unknown MAC is appended and announced at once with MSG_DEVICE_LIST_CHANGED.
			if(!foundRec) {
				String devNameString = jNo.getString("devName");
				String devIPString = jNo.getString("devIP");
				String devPortString = jNo.getString("devPort");
				String devVersionString = jNo.getString("version");
				String devPropertyString = jNo.getString("property");
	
				DevInfo devInfo = new DevInfo();
				devInfo.devIPString = devIPString;
				devInfo.devMacString = devMacString;
				devInfo.devNameString = devNameString;
				devInfo.devPortString = devPortString;
				devInfo.devVersionString = devVersionString;
				devInfo.devPropertyString = devPropertyString;
				
				devices.add(devInfo);
				Message msg = new Message();
				msg.what = MSG_DEVICE_LIST_CHANGED;
				dispatchMessage(msg);
				
				AppLog.error("@ mac " + devInfo.devMacString + " devNameString " + devInfo.devNameString
						+ " devIPString " + devInfo.devIPString + " devPortString " + devInfo.devPortString);
			}
			
			if (devChanged) {
				Message msg = new Message();
				msg.what = MSG_DEVICE_LIST_CHANGED;
				dispatchMessage(msg);
			}
			
			
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used as the connect timeout, the socket read timeout and, through connectTimeout, the base
	 * heartbeat period, all in milliseconds.
	 */
	public static final int TIMEOUT_MS = 10000;
	/**
	 * receiveLoop divides this by errorCount to shorten the heartbeat period after read failures.
	 */
	private int connectTimeout = TIMEOUT_MS;
	private Timer heartbeatTimer = null;
	/**
	 * Consecutive failed reads; receiveLoop resets it to 0 on each complete frame.
	 */
	private int errorCount = 0;
	// 播放状态
	private boolean playing = false;
	
	/**
	 * Connection messages: MSG_CONNECTED carries the current DevInfo in its data Bundle under
	 * "CurDevInfo", and MSG_DEVICE_FOUND carries a MAC in obj.
	 */
	public static final int MSG_CONNECTED = 27;
	public static final int MSG_CONNECT_FAILED = 28;
	public static final int MSG_DEVICE_FOUND = 29;
	public static final int MSG_RECEIVE_ERROR = 30;
	/**
	 * sendCommand calls this while holding connectLock; it replaces socket and streams, announces
	 * the result and, on success, starts the heartbeat.
	 */
	public void connectSocket(String devIP, String devPort) {
		try {
			socket = new Socket();
			HostResolver hr = HostResolver.resolve(devIP); // 解析HostName --> IP
			InetSocketAddress isa = new InetSocketAddress(hr.getHost(), WifiUtils.parseInt(devPort));
			AppLog.error("hls PlayEngineManager connect start isa: " + isa);
			// Gives up after 10 s if the box does not accept the connection.
			socket.connect(isa, TIMEOUT_MS);
			
			// With this set, a box that stays silent for 10 s makes readFully throw
			// SocketTimeoutException, which receiveLoop counts as an error.
			socket.setSoTimeout(TIMEOUT_MS); // 设置读超时时间
			
			// 打开keepalive
			socket.setKeepAlive(true);
			
			outputStream = socket.getOutputStream();
			inputStream = new DataInputStream(socket.getInputStream());
			AppLog.error("socekt connect end");
			Message msg = new Message();
			msg.what = MSG_CONNECTED;
			Bundle b = new Bundle();
			// putSerializable needs a Serializable value, so DevInfo must stay Serializable; the
			// bundle holds currentDevice as it is at connect time.
			b.putSerializable("CurDevInfo", currentDevice);
			msg.setData(b);
			dispatchMessage(msg);
			// First heartbeat 1 s after connecting, then every 10000 ms.
			startPolling(connectTimeout);
		} catch (Exception e) {
			// On failure the previous outputStream and inputStream are left as they were; only the
			// new socket is closed and cleared.
			AppLog.error("hls PlayEngineManager connect  e: " + e);
			Message msg = new Message();
			msg.what = MSG_CONNECT_FAILED;
			dispatchMessage(msg);
			try {
				socket.close(); 
				socket = null;
			} catch (Exception e2) {
			}
		}
		
	}
	
	/**
	 * Closes the connection (when there is one), forgets the device and stops the heartbeat.
	 */
	public void disconnect() {
		// Closes the socket before the streams; if socket is null, the NullPointerException is
		// swallowed and the fields below are still reset.
		try {
			socket.close();
	        inputStream.close();
	        outputStream.close();
		} catch (Exception e) {
		}
		socket = null;
		currentDevice = null;
		stopPolling();
	}
	
	private Socket socket = null;
	private OutputStream outputStream = null;
	private DataInputStream inputStream = null;
	/**
	 * Set only by receiveLoop and read by sendCommand without a lock.
	 */
	private boolean receiving = false;
	/**
	 * Serialises the reconnect check so command threads running together do not each open a
	 * socket.
	 */
	private final Object connectLock = new Object();
	
	/**
	 * Ensures a connection, writes one already-framed packet, then makes sure a reader exists.
	 */
	private void sendCommand(String data, DevInfo devInfo) {
		try {
			synchronized(connectLock) {
				// Reconnects when there is no socket or it is closed or its input side is shut
				// down.
				if(socket == null || socket.isClosed() || socket.isInputShutdown()) {
					connectSocket(devInfo.devIPString, devInfo.devPortString);
				}
			}
			// The write happens outside the lock; any failure, including a missing stream after a
			// failed connect, is swallowed.
			outputStream.write(data.getBytes());
		} catch (Exception e) {
			
		}
		// The calling thread becomes the reader and does not return until the loop ends; since
		// receiveLoop is synchronized, a second thread that also saw receiving false waits for the
		// running loop to finish before starting its own.
		if(!receiving) {
			receiveLoop();
		}
	}
	
	
	/**
	 * Cancels any existing timer before making a new one, so at most one heartbeat runs; the first
	 * tick comes 1 s later, then every interval ms.
	 */
	private void startPolling(int interval) {
		if(heartbeatTimer != null) {
			heartbeatTimer.cancel();  
			heartbeatTimer = null;
		}
		if(heartbeatTimer == null) {
			heartbeatTimer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					// Each tick goes through sendCommand, so a heartbeat can reconnect a closed
					// socket and restart the reader.
					queryDeviceVersion();
				}
			};
			heartbeatTimer.schedule(task, 1000, interval);
		}
	}
	
	public void stopPolling() {
		if(heartbeatTimer != null) {
			heartbeatTimer.cancel();  
			heartbeatTimer = null;
		}
	}
	
	
	/**
	 * Reply message codes; only MSG_SOURCE_BIND_OK, MSG_SOURCE_LIST and MSG_ALARM_LIST carry obj,
	 * while the others leave results in fields read through the getters.
	 */
	public static final int MSG_PLAY_STATE = 17;
	public static final int MSG_PLAY_OK = 4;
	public static final int MSG_PLAY_FAILED = 5;
	public static final int MSG_PAUSE_OK = 6;
	public static final int MSG_PAUSE_FAILED = 7;
	public static final int MSG_DEVICE_STATE = 8;
	public static final int MSG_SET_VOLUME_OK = 9;
	public static final int MSG_SET_VOLUME_FAILED = 10;
	public static final int MSG_SOURCE_BIND_OK = 11;
	public static final int MSG_SOURCE_BIND_FAILED = 12;
	public static final int MSG_SOURCE_LIST = 13;
	public static final int MSG_UNUSED_14 = 14;
	public static final int MSG_DEVICE_VERSION = 15;
	public static final int MSG_DEVNAME_SET = 16;
	public static final int MSG_UNUSED_10001 = 10001;
	public static final int MSG_TIME_SET_OK = 18;
	public static final int MSG_TIME_SET_FAILED = 19;
	public static final int MSG_ALARM_SET_OK = 20;
	public static final int MSG_ALARM_SET_FAILED = 21;
	public static final int MSG_ALARM_LIST = 22;
	public static final int MSG_VOLUME = 23;
	public static final int MSG_SEEK_OK = 24;
	public static final int MSG_SEEK_FAILED = 25;
	public static final int MSG_POSITION = 26;
	/**
	 * Reads frames until destroyed is set or the connection ends, turning each reply into a
	 * dispatched message.
	 */
	private synchronized void receiveLoop() {
		receiving = true;
		try {
		while(!destroyed) {
			StringBuffer notification = new StringBuffer();
			try {
				// LEN:0135:
				byte[] buffer = new byte[9];
				// Blocks until exactly 9 header bytes arrive; it throws EOFException if the stream
				// ends first and SocketTimeoutException after 10 s of silence.
				inputStream.readFully(buffer);
				String proto = new String(buffer);
				proto = proto.trim();
				// A header that is only whitespace is skipped, and the next 9 bytes are read as a
				// new header.
				if(TextUtils.isEmpty(proto)) continue;
				// "LEN:0135:" splits into "LEN" and "0135" (the trailing empty part is dropped),
				// giving a body length of 135.
				String[] elems = proto.split(":");
				if(elems.length > 1) { 
					int bodyLen = Integer.valueOf(elems[1]);
					// The length counts bytes, matching encodePacket, and the whole body is read
					// in one readFully.
					byte[] bodyBuffer = new byte[bodyLen];
					notification = new StringBuffer(bodyLen);
					inputStream.readFully(bodyBuffer);
					notification.append(new String(bodyBuffer));
				} else {
					AppLog.error("RecvServerResponse can not get buffer length continue temp");
					continue;
				}
				
			} catch(IOException e) {
				e.printStackTrace();
				if(destroyed) break;
				
				// Every read failure counts, whether a timeout or a dropped connection.
				errorCount++;
				// The box closed the connection: no later read can succeed.
				if(e instanceof EOFException) errorCount = 3;
				// Example: the first timeout gives 10000/1 = 10000 ms, the second 5000 ms, the
				// third 3333 ms; an EOF goes straight to 3333 ms.
				int newInterval = connectTimeout/errorCount;
				startPolling(newInterval);
				// From the third consecutive failure on, every further failure dispatches
				// MSG_RECEIVE_ERROR again.
				if(errorCount >= 3) {
					Message msg = new Message();
					msg.what = MSG_RECEIVE_ERROR;
					dispatchMessage(msg);
				}
				// Timeouts on an open socket keep the loop waiting; a closed socket or EOF ends
				// it, and the finally block clears receiving.
				if(socket.isClosed() || e instanceof EOFException) break;
				continue;
			}
			


			try {
				// Reset as soon as a whole frame has arrived, even if its JSON then fails to
				// parse.
				errorCount = 0;
				JSONObject jNo = new JSONObject(notification.toString());
				// Every reply needs both subtype and value; if either is missing, the exception is
				// swallowed below and the frame is dropped.
				String subType = jNo.getString("subtype");
				String valueString = jNo.getString("value");
				// One Message per frame; a subtype not listed below dispatches nothing.
				Message msg = new Message();
			
				if (subType.equals("PLAY")) {
					DebugLog.logDebug("zhangsan","WifiBoxManager","Play response" + notification.toString());
					if (valueString.equals("OK")) {
						msg.what = MSG_PLAY_OK;
						dispatchMessage(msg);
					} else {
						msg.what = MSG_PLAY_FAILED;
						dispatchMessage(msg);
					}
				} else if(subType.equals("PAUSE")) {
					if (valueString.equals("OK")) {
						msg.what = MSG_PAUSE_OK;
						dispatchMessage(msg);
					} else {
						msg.what = MSG_PAUSE_FAILED;
						dispatchMessage(msg);
					}
					
				} else if(subType.equals("GET_DEVICE_STATE")) {
					// value is read as text, so structured replies are parsed a second time.
					JSONObject jValue = new JSONObject(valueString);
					deviceState.adapter = jValue.getString("adapter");
					deviceState.aux = jValue.getString("aux");
					deviceState.battery = jValue.getString("battery");
					deviceState.mute = jValue.getString("mute");
					deviceState.sd = jValue.getString("sd");
					deviceState.sleepMode = jValue.getString("sleepMode");
					deviceState.vol = jValue.getString("vol");
					deviceState.wifi = jValue.getString("wifi");
					// A vol that is not a number falls back to 10.
					try {
						volume = Integer.parseInt(deviceState.vol);
					} catch(Exception e) {
						volume = 10;
					}
					msg.what = MSG_DEVICE_STATE;
					dispatchMessage(msg);
				} else if(subType.equals("SET_VOLUME")) {
					if (valueString.equals("OK")) {
						msg.what = MSG_SET_VOLUME_OK;
						dispatchMessage(msg);
					} else {
						msg.what = MSG_SET_VOLUME_FAILED;
						dispatchMessage(msg);
					}
				} else if (subType.equals("GET_VOLUME")) {
					// A non-numeric value throws here, so no MSG_VOLUME is sent for that frame.
					volume = Integer.parseInt(valueString);
					msg.what = MSG_VOLUME;
					dispatchMessage(msg);
				} else if(subType.equals("SOURCE_BIND")) {
					// Success is judged by the value containing "SOURCE", and that value is passed
					// on in obj.
					if (valueString.contains("SOURCE")) {
						msg.what = MSG_SOURCE_BIND_OK;
						msg.obj = valueString;
						dispatchMessage(msg);
					} else {
						msg.what = MSG_SOURCE_BIND_FAILED;
						dispatchMessage(msg);
					}
				} else if(subType.equals("SOURCE_QUERY")) {
					// Each element's name is itself JSON text and pbType an int; one bad element
					// drops the whole list.
					List<BoxCommand> commands = new ArrayList<BoxCommand>();
					JSONArray jArray = new JSONArray(valueString);
					for(int i = 0; i < jArray.length(); i++) {
						JSONObject jChild = jArray.getJSONObject(i);
						BoxCommand cmd = new BoxCommand();
						cmd.data = new JSONObject(jChild.getString("name"));
						cmd.id = jChild.getString("id");
						cmd.type = jChild.getInt("pbType");
						cmd.bindKey = jChild.getString("source");
						cmd.url = jChild.getString("url");
						commands.add(cmd);
					} 
					msg.what = MSG_SOURCE_LIST;
					msg.obj = commands;
					dispatchMessage(msg);
				} else if(subType.equals("GET_DEVICE_VERSION")) {
					JSONObject jValue = new JSONObject(valueString);
					deviceVersion.mainVersion = jValue.getString("mainVersion");
					deviceVersion.mcuVersion = jValue.getString("mcuVersion");
					msg.what = MSG_DEVICE_VERSION;
					dispatchMessage(msg);
				} else if(subType.equals("SET_DEVICE_DEVNAME")) {
					// deviceName is taken from the box's reply, not from the argument given to
					// setDeviceName.
					deviceName = valueString;
					msg.what = MSG_DEVNAME_SET;
					dispatchMessage(msg);
				} else if(subType.equals("GET_PLAY_STATE")) {
					// The finally block sends MSG_PLAY_STATE even when parsing fails, so listeners
					// may see playState only partly updated.
					try {
						JSONObject jValue = new JSONObject(valueString);
						playState.source = jValue.getString("source");
						// For any other source only state changes, to "pause"; id, url and data
						// keep their earlier values.
						if(playState.source == null || playState.source.equals("LOCAL") || playState.source.contains("SOURCE")) {
							playState.id = jValue.getString("id");
							playState.state = jValue.getString("status");
							playState.url = jValue.getString("url");
							if(jValue.has("name")) {
								String nameString = jValue.getString("name");
								playState.data =  new JSONObject(nameString);
							}
						} else {
							playState.state = "pause";
						}
					} catch(Exception e) {
						
					} finally {
						msg.what = MSG_PLAY_STATE;
						dispatchMessage(msg);
					}
				} else if(subType.equals("SET_TIME")) {
					if (valueString.equals("OK")) {
						msg.what = MSG_TIME_SET_OK;
						dispatchMessage(msg);
					} else {
						msg.what = MSG_TIME_SET_FAILED;
						dispatchMessage(msg);
					}
				} else if(subType.equals("SET_ALARM")) {
					if (valueString.equals("OK")) {
						msg.what = MSG_ALARM_SET_OK;
						dispatchMessage(msg);
					} else {
						msg.what = MSG_ALARM_SET_FAILED;
						dispatchMessage(msg);
					}
				} else if(subType.equals("QUERY_ALARM")) {
					// Each element must be a string such as "1-1-85-0730-1": it yields bindKey
					// "1", repeatHex "85" and time "0730"; entries with fewer than four
					// dash-separated parts are skipped.
					JSONArray jArray = new JSONArray(valueString);
					List<AlarmItem> tmp = new ArrayList<AlarmItem>();
					for(int i = 0; i < jArray.length(); i++) {
						
						String tmpString = (String)jArray.get(i);
						AppLog.error("tmpString " + tmpString);
						String[] alarmString = tmpString.split("-");
						if(alarmString.length > 3) {
							AlarmItem alarm = new AlarmItem();
							alarm.bindKey = alarmString[1];
							alarm.repeatHex = alarmString[2];
							alarm.time = alarmString[3];
							// A repeat field of "0" marks the alarm as disabled, which matches
							// what setAlarms writes for a disabled alarm.
							alarm.enabled = !alarm.repeatHex.equals("0");
							alarm.date = decodeRepeatDays(alarm.repeatHex);
							tmp.add(alarm);
						}
					}
					msg.what = MSG_ALARM_LIST;
					// The list sent with MSG_ALARM_LIST is built new for each reply.
					msg.obj = tmp;
					dispatchMessage(msg);
				} else if(subType.equals("SEEK")) {
					if (valueString.equals("OK")) {
						msg.what = MSG_SEEK_OK;
						dispatchMessage(msg);
					} else {
						msg.what = MSG_SEEK_FAILED;
						dispatchMessage(msg);
					}
				} else if(subType.equals("GET_POSITION")) {
					JSONObject jValue = new JSONObject(valueString);
					position.total = jValue.getInt("total");
					position.current = jValue.getInt("curr");
					msg.what = MSG_POSITION;
					dispatchMessage(msg);
				}
			} catch(Exception e) {
				
			}
		}
		} finally {
			// Lets the next command start a new receive loop (for a new connection).
			receiving = false;
		}
	}
	
	// 播放地址
	private String currentUrl = "";
	/**
	 * Reflects the last play or pause call, not a state reported by the box.
	 */
	public boolean isPlaying() {
		return playing;
	}
	/**
	 * The last non-aux url passed to play.
	 */
	public String getCurrentUrl() {
		return currentUrl;
	}

	public DeviceState getDeviceState() {
		return deviceState;
	}
	
	/**
	 * Frames the JSON and sends it; exceptions are swallowed, so callers get no failure signal.
	 */
	private void sendPacket(String data, DevInfo devInfo) {
		try {
			String buffer = encodePacket(data);
			sendCommand(buffer, devInfo);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Example: a 135-byte body becomes "LEN:0135:" followed by the body.
	 */
	private String encodePacket(String content) {
		String proto = "";
		// Empty content, or content already starting with LEN, yields an empty string, so
		// sendCommand still connects but writes nothing.
		if(!TextUtils.isEmpty(content) && !content.startsWith("LEN")) {
			// The length is counted in bytes in the default charset and padded to four digits, so
			// the receiver's fixed 9-byte header holds bodies of at most 9999 bytes.
			String  bufferLen= String.format("%04d",content.getBytes().length); 
			proto ="LEN:" + bufferLen + ":" + content;
		}
		return proto;
	}

	
	/**
	 * 播放，播放某首歌/某个电台。
	 * @param url 要播放的歌曲/电台地址
	 */
	public void play(final JSONObject name, final String id, final String url, final int urlType, final boolean isAux) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set before the request is sent, without waiting for the box's PLAY reply.
				playing = true;
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "PLAY");
						JSONObject jPlay = new JSONObject();
						// For aux playback the url is sent as "none" and currentUrl keeps its old
						// value.
						if(isAux) {
							jPlay.put("url", "none");
						} else {
							jPlay.put("url", url);
							currentUrl = url;
						}
						// With urlType 2, name is sent as info directly; other types wrap name and
						// id in a new object.
						if(urlType == 2) {
							jPlay.put("info", name);
						} else {
							JSONObject jName = new JSONObject();
							jName.put("name", name);
							jName.put("id", id);
							jPlay.put("info", jName);
						}
						jPlay.put("urlType", urlType);
						jsonRequest.put("value", jPlay);
						String play= jsonRequest.toString();
						sendPacket(play, devInfo);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		}).start();
		
	}
	
	/**
	 * 暂停或者恢复播放。
	 * @param isPause
	 */
	public void pause(final String isPause) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// playing becomes false whatever isPause holds; isPause itself is sent as the
				// value.
				playing = false;
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "PAUSE");
						jsonRequest.put("value", isPause);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String pause = jsonRequest.toString();
					sendPacket(pause, devInfo);
				}
			}
		}).start();
		
	}
	
	/**
	 * 查询音箱状态。
	 */
	public void queryDeviceState() {
		// The reply fills deviceState and volume, then MSG_DEVICE_STATE is dispatched.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "GET_DEVICE_STATE");
						jsonRequest.put("value", "none");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String query = jsonRequest.toString();
					sendPacket(query, devInfo);
				}
			}
		}).start();
	}
	
	
	/**
	 * Local copy in the 0..15 range used by volumeUp and volumeDown, overwritten by GET_VOLUME and
	 * GET_DEVICE_STATE replies.
	 */
	private int volume = 10;
	public int getVolume() {
		return volume;
	}
	
	/**
	 * Changes the local value first, then sends it; at 15 the result is 16, which is clamped back,
	 * so 15 is sent again.
	 */
	public void volumeUp() {
		volume++;
		if(volume >= 15) {
			volume = 15;
		}
		setVolume(volume);
	}
	
	/**
	 * At 0 the result is -1, clamped back to 0, and 0 is sent again.
	 */
	public void volumeDown() {
		volume--;
		if(volume <= 0) {
			volume = 0;
		}
		setVolume(volume);
	}
	
	/**
	 * The parameter hides the field, so the worker sends the value captured at call time.
	 */
	private void setVolume(final int volume) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "SET_VOLUME");
						jsonRequest.put("value", volume);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String response = jsonRequest.toString();
					sendPacket(response, devInfo);
				}
			}
		}).start();
	}
	
	
	public void queryVolume() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "GET_VOLUME");
						// GET_VOLUME asks with "none", like the other queries.
						jsonRequest.put("value", "none");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String volume = jsonRequest.toString();
					sendPacket(volume, devInfo);
				}
			}
		}).start();
	}
	
	/**
	 * For type 2 the info object holds only name; other types also carry id.
	 */
	public void bindSource(final BoxCommand cmd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						JSONObject jValue = new JSONObject();
						jValue.put("url",  cmd.url);
						jValue.put("urlType",  cmd.type);
						jValue.put("source", cmd.bindKey); 
						
						JSONObject jInfo = new JSONObject();
						if(cmd.type == 2) {
							jInfo.put("name", cmd.data);
						} else {
							jInfo.put("id", cmd.id);
							jInfo.put("name", cmd.data);
						}
						
						jValue.put("info", jInfo);
						
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "SOURCE_BIND");
						jsonRequest.put("value", jValue);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String request = jsonRequest.toString();
					sendPacket(request, devInfo);
				}
			}
		}).start();
	}
	
	/**
	 * The reply arrives as MSG_SOURCE_LIST with a List of BoxCommand in obj.
	 */
	public void querySource(final int type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "SOURCE_QUERY");
						jsonRequest.put("value", type);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String request = jsonRequest.toString();
					sendPacket(request, devInfo);
				}
			}
		}).start();
	}

	private DeviceVersion deviceVersion = new DeviceVersion();

	public DeviceVersion getDeviceVersion() {
		return deviceVersion;
	}
	/**
	 * Also the heartbeat task; the reply fills deviceVersion and dispatches MSG_DEVICE_VERSION.
	 */
	public void queryDeviceVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "GET_DEVICE_VERSION");
						jsonRequest.put("value", "none");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					String versionString = jsonRequest.toString();
					sendPacket(versionString, devInfo);
				}
			}
		}).start();
	}

	// 设备名字
	private String deviceName = "";
	public String getDeviceName() {
		return deviceName;
	}
	
	/**
	 * getDeviceName() changes only when the box's SET_DEVICE_DEVNAME reply arrives.
	 */
	public void setDeviceName(final String devName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "SET_DEVICE_DEVNAME");
						jsonRequest.put("value", devName);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					String versionString = jsonRequest.toString();
					sendPacket(versionString, devInfo);
				}
			}
		}).start();
	}

	
	/**
	 * Filled by GET_PLAY_STATE replies and returned by getPlayState().
	 */
	private BoxState playState = new BoxState();
	public BoxState getPlayState() {
		return playState;
	}
	
	public void queryPlayState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "GET_PLAY_STATE");
						jsonRequest.put("value", "none");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					String versionString = jsonRequest.toString();
					sendPacket(versionString, devInfo);
				}
			}
		}).start();
	}

	/**
	 * The time string is sent unchanged; the reply gives MSG_TIME_SET_OK or MSG_TIME_SET_FAILED.
	 */
	public void setTime(final String time) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "SET_TIME");
						jsonRequest.put("value", time);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					String request = jsonRequest.toString();
					sendPacket(request, devInfo);
				}
			}
		}).start();
	}
	
	/**
	 * Sends ten "none" slots with SET_ALARM to the given device rather than currentDevice.
	 */
	public void clearAlarms(final DevInfo devInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				if(devInfo != null) {
					try {
						JSONArray jValue = new JSONArray();
						for(int i = 0; i < 10; i++) {
							jValue.put(i, "none");
						}
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "SET_ALARM");
						jsonRequest.put("value", jValue);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					String request = jsonRequest.toString();
					sendPacket(request, devInfo);
				}
			}
		}).start();
	}
	
	/**
	 * 
	 * @param alarms
	 * 1-1-81-1023-1
	 * 
	 */
	public void setAlarms(final List<AlarmItem> alarms, final DevInfo devInfo) {
		// Each alarm becomes "1-" + bindKey + "-" + repeat + "-" + time + "-1", where repeat is
		// "0" when disabled and otherwise a hex day mask.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				if(devInfo != null) {
					try {
						JSONArray jValue = new JSONArray();
						for(int i = 0; i < alarms.size(); i++) {
							 AlarmItem alarm = alarms.get(i);
							 StringBuffer alarmBuffer = new StringBuffer();
							 alarmBuffer.append("1-");
							 alarmBuffer.append(alarm.bindKey + "-");
							 if(!alarm.enabled) {
								alarmBuffer.append("0-");
							} else {
								// Each set day j adds 128 + 2^j to base and one to total.
								int total = 0;
								int base = 0;
								for(int j = 0; j < alarm.date.length; j++) {
									int day = alarm.date[j];
									if(day == 1) {
										switch(j) {
										case 0:
											total++;
											base += 129;
											break;
										case 1:
											total++;
											base += 130;
											break;
										case 2:
											total++;
											base += 132;
											break;
										case 3:
											total++;
											base += 136;
											break;
										case 4:
											total++;
											base += 144;
											break;
										case 5:
											total++;
											base += 160;
											break;
										case 6:
											total++;
											base += 192;
											break;
										default:
											break;
										}
									}
								}
								total--;
								// Subtracting (total-1)*128 leaves one 128 plus the day bits: days
								// 0 and 2 give base 129+132 = 261, total 1 after the decrement,
								// result 133, hex "85"; an enabled alarm with no day set gives 0 -
								// (-1)*128 = 128, hex "80".
								int result = (base - total*128);
								String repeatString = Integer.toHexString(result);
								alarmBuffer.append(repeatString + "-");
							}
							 alarmBuffer.append(alarm.time + "-1");
							 AppLog.error("alarmBuffer.toString() " + alarmBuffer.toString());
							 jValue.put(i, alarmBuffer.toString());
						}
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "SET_ALARM");
						jsonRequest.put("value", jValue);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					String request = jsonRequest.toString();
					sendPacket(request, devInfo);
				}
			}
		}).start();
	}
	
	private ArrayList<AlarmItem> alarms = new ArrayList<AlarmItem>();
	public ArrayList<AlarmItem> getAlarms() {
		return alarms;
	}
	
	
	
	
	/**
	 * The reply arrives as MSG_ALARM_LIST with a list of AlarmItem in obj.
	 */
	public void queryAlarms() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo  = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "QUERY_ALARM");
						jsonRequest.put("value", "none");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					String request = jsonRequest.toString();
					sendPacket(request, devInfo);
				}
			}
		}).start();
	}

	/**
	 * pos is sent as a number; the reply gives MSG_SEEK_OK or MSG_SEEK_FAILED.
	 */
	public void seek(final int pos) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo  = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "SEEK");
						jsonRequest.put("value", pos);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					String request = jsonRequest.toString();
					sendPacket(request, devInfo);
				}
			}
		}).start();
	}
	
	/**
	 * The reply fills position.total and position.current, then dispatches MSG_POSITION.
	 */
	public void queryPosition() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonRequest = new JSONObject();
				DevInfo devInfo  = getCurrentDevice();
				if(devInfo != null) {
					try {
						jsonRequest.put("version", devInfo.devVersionString);
						jsonRequest.put("property", devInfo.devPropertyString);
						jsonRequest.put("type", "devControl");
						jsonRequest.put("subtype", "GET_POSITION");
						jsonRequest.put("value", "none");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					String request = jsonRequest.toString();
					sendPacket(request, devInfo);
				}
			}
		}).start();
	}
	
	private PlayPosition position = new PlayPosition();
	public PlayPosition getPosition() {
		return position;
	}
	
	/**
	 * Turns a hex mask into seven 0/1 flags: "85" is 133, binary 10000101, giving day[0]=1,
	 * day[1]=0, day[2]=1 and zeros after that.
	 */
	public int[] decodeRepeatDays(String hex) {
		String str = Integer.toBinaryString(Integer.valueOf(hex, 16));
		// Padding to 8 digits keeps the top bit at index 0, so the low seven bits always land in
		// the same slots.
		while(str.length() < 8) {
		    str = "0" + str;
		}
		char[] chars = str.toCharArray();
		int[] day = new int[7];
		int index = 0;
		// Walks from the last character down to index 1, so the lowest bit fills day[0] and bit 7
		// is skipped.
		for (int i = chars.length - 1; i >= 1; i--) {
			day[index] = Integer.parseInt(String.valueOf(chars[i]));
			index++;
		}
		
		return day;
	}
	
	/**
	 * Implemented in the libraries loaded above; sendDevSearch receives the current SSID.
	 */
	private native int sendDevSearch(String fileName);
    private native int recvNotification();
    private native int recvNotifiDestroy();
    private native int addEquipment(String ssid, String password, String encrypt);
    private native int cancelConnect();
}
