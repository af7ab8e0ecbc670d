/*
 * Keeps one shared DAO over the stereo database: getInstance opens a writable database through
 * StereoDBHelper on first use, and release closes it and clears the instance. Hosts are stored by
 * MAC and scenes by bindkey plus stereomac; the save methods query for an existing row, then
 * update it or insert a new one. Readers turn cursor rows back into StereoConnect and StereoScene
 * objects. While the database is closed, each method skips its work, and those with results return
 * an empty list, null or true.
 */
package cn.soltetro.stereo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.soltetro.stereo.StereoUtils;
import cn.soltetro.stereo.data.StereoConnect;
import cn.soltetro.stereo.data.StereoScene;

import java.util.ArrayList;

public class StereoDao {
	private static StereoDao instance;
	/**
	 * Static, so it outlives any one instance; release closes and nulls it, and each method checks
	 * it before use.
	 */
	private static SQLiteDatabase database;

	private StereoDao(Context context) {
		StereoDBHelper db = new StereoDBHelper(context);
		database = db.getWritableDatabase();
	}

	/**
	 * The context matters only when no instance exists; later calls return the same instance
	 * whatever context they pass, until release clears it.
	 */
	public static StereoDao getInstance(Context context) {
		if (instance == null) {
			instance = new StereoDao(context);
		}
		return instance;
	}

	/**
	 * After this, getInstance builds a new helper and reopens the database.
	 */
	public static void release() {
		if (instance != null) {
			if (database != null) {
				database.close();
				database = null;
			}
			instance = null;
		}
	}

	/**
	 * 保存连接主机
	 * 
	 * @param mac
	 * @param name
	 * @param ip
	 * @param port
	 * @param automatic
	 */
	public void saveConnectFields(String mac, String name, String ip, String port,
			int automatic) {
		// A null or empty mac is skipped because it is the key for both the existence check and
		// the update.
		if (database != null && !TextUtils.isEmpty(mac)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("ip", ip);
			initialValues.put("mac", mac);
			initialValues.put("automatic", automatic);
			initialValues.put("name", name);
			initialValues.put("port", port);
			// A row with this mac has all five columns overwritten; otherwise a new row is added
			// with an autoincrement _id.
			if (connectExists(mac)) {
				database.update(
						StereoDBHelper.CONNECT_TABLE,
						initialValues,
						"mac=?",
						new String[] { mac });
			} else {
				database.insert(StereoDBHelper.CONNECT_TABLE, null,
						initialValues);
			}
		}
	}

	/**
	 * 判断盒子是否已经存在
	 * 
	 * @param mac
	 * @return
	 */
	public boolean connectExists(String mac) {
		// Starts true, so the result is true with no open database and false only when the query
		// finds no row.
		boolean result = true;
		if (database != null) {
			Cursor cursor = database.query(StereoDBHelper.CONNECT_TABLE, null,
					"mac=?", new String[] { String.valueOf(mac) }, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				result = false;
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 保存连接
	 * 
	 * @param connect
	 */
	public void saveConnect(StereoConnect connect) {
		saveConnectFields(connect.mac, connect.name, connect.IPString,
				connect.PortString, connect.automatic);
	}

	/**
	 * 删除主机
	 * 
	 * @param connect
	 * @return
	 */
	public boolean deleteConnect(StereoConnect connect) {
		// Returns true when no row has this MAC or at least one row was deleted, and false when
		// the delete removes nothing or any step throws. With the database closed, it returns true
		// without doing anything.
		boolean iRet = true;
		Cursor cursor = null;
		try {
			String mac = connect.getMac();
			if (database != null) {
				cursor = database.query(StereoDBHelper.CONNECT_TABLE, null,
						"mac=?", new String[] { String.valueOf(mac) }, null, null, null);
				if (cursor == null || cursor.getCount() <= 0) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return true;
				}
				long r = database.delete(StereoDBHelper.CONNECT_TABLE,
						"mac=?", new String[] { String.valueOf(mac) });
				if (r <= 0) {
					if (cursor != null) {
						cursor.close();
						cursor = null;
					}
					return false;
				}
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			iRet = false;
			return iRet;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return iRet;
	}

	/**
	 * 获取连接主机
	 * 
	 * @param mac
	 * @return
	 */
	public StereoConnect getConnect(String mac) {
		// Stays null when mac is null, the database is closed, no row matches or reading throws.
		StereoConnect connect = null;
		try {
			if (mac != null && database != null) {

				Cursor cursor = database.query(StereoDBHelper.CONNECT_TABLE,
						null, "mac=?", new String[] { mac }, null, null, null);
				if (cursor != null) {
					// Only the first matching row is read; isplay and isSearch keep their defaults
					// because the table has no columns for them.
					if (cursor.moveToNext()) {
						connect = new StereoConnect();
						connect.mac = cursor.getString(cursor
								.getColumnIndex("mac"));
						connect.name = cursor.getString(cursor
								.getColumnIndex("name"));
						connect.IPString = cursor.getString(cursor
								.getColumnIndex("ip"));
						connect.PortString = cursor.getString(cursor
								.getColumnIndex("port"));
						connect.automatic = cursor.getInt(cursor
								.getColumnIndex("automatic"));
					}
					cursor.close();
					cursor = null;
				}
			}
		} catch (Exception e) {
		}
		return connect;
	}

	/**
	 * 获取所有连接设备
	 * 
	 * @return
	 */
	public ArrayList<StereoConnect> getConnects() {
		// Empty when the database is closed or the table has no rows; each row is mapped the same
		// way as in getConnect.
		ArrayList<StereoConnect> connects = new ArrayList<StereoConnect>();

		if (database != null) {
			Cursor cursor = database.query(StereoDBHelper.CONNECT_TABLE, null,
					null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					StereoConnect connect = new StereoConnect();
					connect.mac = cursor.getString(cursor
							.getColumnIndex("mac"));
					connect.name = cursor.getString(cursor
							.getColumnIndex("name"));
					connect.IPString = cursor.getString(cursor
							.getColumnIndex("ip"));
					connect.PortString = cursor.getString(cursor
							.getColumnIndex("port"));
					connect.automatic = cursor.getInt(cursor
							.getColumnIndex("automatic"));
					connects.add(connect);
				}
				cursor.close();
				cursor = null;
			}
		}
		return connects;
	}

	/**
	 * 获取所有情景模式
	 * 
	 * @return
	 */
	public ArrayList<StereoScene> getScenes() {
		ArrayList<StereoScene> stereoScenes = new ArrayList<StereoScene>();
		if (database != null) {
			Cursor cursor = database.query(StereoDBHelper.SCENE_TABLE, null,
					null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					StereoScene stereoScene = new StereoScene();
					stereoScene.setId(cursor.getString(cursor
							.getColumnIndex("myid")));
					stereoScene.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					stereoScene.setSceneimage(cursor.getString(cursor
							.getColumnIndex("sceneimage")));
					// The stored date must be non-empty and longer than five characters to be
					// parsed into a weekday array; otherwise date is null, matching the empty
					// string toAlarmValues writes for a short or null array.
					if (!TextUtils.isEmpty(cursor.getString(cursor
							.getColumnIndex("date")))
							&& cursor.getString(cursor.getColumnIndex("date"))
									.length() > 5) {
						stereoScene.setDate(StereoUtils.parseWeekArray(cursor
								.getString(cursor.getColumnIndex("date"))));
					} else {
						stereoScene.setDate(null);
					}
					stereoScene.setTime(cursor.getString(cursor
							.getColumnIndex("time")));
					stereoScene.setColumnname(cursor.getString(cursor
							.getColumnIndex("columnname")));
					stereoScene.setColumnurl(cursor.getString(cursor
							.getColumnIndex("columnurl")));
					stereoScene.setColumnlogo(cursor.getString(cursor
							.getColumnIndex("columnlogo")));
					stereoScene.columnId = cursor.getString(cursor
							.getColumnIndex("columnid"));
					stereoScene.column_playMode = cursor.getInt(cursor
							.getColumnIndex("columnplaymode"));
					stereoScene.setStereomac(cursor.getString(cursor
							.getColumnIndex("stereomac")));
					stereoScene
							.setIsradio(cursor.getInt(cursor
									.getColumnIndex("isradio")));
					// jsonName is set only when its column holds text, so an empty or null column
					// leaves the field null.
					try {
						if (!TextUtils.isEmpty(cursor.getString(cursor
								.getColumnIndex("jsonName")))) {
							try {
								stereoScene.setJsonName(cursor.getString(cursor
										.getColumnIndex("jsonName")));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					try {
						stereoScene.setBindkey(cursor.getString(cursor
								.getColumnIndex("bindkey")));
						stereoScene.alarmTimeStamp = (cursor.getLong(cursor.getColumnIndex("alarmTimeStamp")));
						// A scene with no weekday bits and an alarm timestamp before the start of
						// today counts as a passed one-off alarm. Its date is cleared in the
						// returned object only, not in the table; for example, a stored timestamp
						// of 0 is earlier than any day's start.
						long timestamp = StereoUtils.getTodayStartMillis();
						int flags = StereoUtils.weekdaysToBits(stereoScene.getDate());
						if (timestamp > stereoScene.alarmTimeStamp && flags <= 0) {
							stereoScene.setDate(null);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
					stereoScenes.add(stereoScene);
				}
				cursor.close();
				cursor = null;
			}
		}
		return stereoScenes;
	}

	/**
	 * 判断绑定key是否已经存在
	 * 
	 * @param bindkey
	 * @param stereomac
	 * @return
	 */
	public boolean sceneExists(String bindkey, String stereomac) {
		// Like connectExists, this is true when there is no database.
		boolean result = true;
		if (database != null) {
			Cursor cursor = database.query(StereoDBHelper.SCENE_TABLE,
					new String[] { "bindkey", "stereomac" },
					"bindkey=? and stereomac=?", new String[] { bindkey,
							stereomac }, null, null, null);
			if (cursor == null || cursor.getCount() <= 0) {
				result = false;
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * 保存情景模式
	 * 
	 * @param stereoScene
	 */
	public void saveScene(StereoScene stereoScene) {
		if (database != null && stereoScene != null) {
			// The whole scene: identity, column and alarm data.
			ContentValues initialValues = SceneValues.toContentValues(stereoScene);
			initialValues.putAll(SceneValues.toColumnValues(stereoScene));
			initialValues.putAll(SceneValues.toAlarmValues(stereoScene));
			// Checks the same bindkey and stereomac pair the update matches on, so an existing
			// pair has its row updated and a new pair inserts a row.
			if (sceneExists(stereoScene.bindkey, stereoScene.getStereomac())) {
				database.update(StereoDBHelper.SCENE_TABLE, initialValues,
						"bindkey=? and stereomac=?", new String[] { stereoScene.bindkey, stereoScene.getStereomac() });
			} else {
				database.insert(StereoDBHelper.SCENE_TABLE, null,
						initialValues);
			}
		}
	}
	
	/**
	 * Rewrites only time and date in rows matching the scene's bindkey and stereomac; if none
	 * matches, nothing is written and no row is created.
	 */
	public void updateAlarm(StereoScene stereoScene) {
		if (database != null && stereoScene != null) {
			ContentValues initialValues = SceneValues.toAlarmValues(stereoScene);
			database.update(StereoDBHelper.SCENE_TABLE, initialValues,
					"bindkey=? and stereomac=?", new String[] { stereoScene.bindkey, stereoScene.getStereomac() });
		}
	}
	
	/**
	 * Works like updateAlarm, but for the six column fields, including jsonName.
	 */
	public void updateColumn(StereoScene stereoScene) {
		if (database != null && stereoScene != null) {
			ContentValues initialValues = SceneValues.toColumnValues(stereoScene);
			database.update(StereoDBHelper.SCENE_TABLE, initialValues,
					"bindkey=? and stereomac=?", new String[] { stereoScene.bindkey, stereoScene.getStereomac() });
		}
	}
	
	
	/**
	 * Only rows whose bindkey is SOURCE-1 or SOURCE-2, the keys of the two seed rows, are moved:
	 * their bindkey becomes newkey and their stereomac becomes newStereoMac, whatever host they
	 * were bound to. Any other oldkey, or an empty oldkey or MAC, leaves the table unchanged.
	 */
	public void rebindScene(String newStereoMac, String oldkey, String newkey) {//老的key， 新的key
		if (database != null && !TextUtils.isEmpty(oldkey) && !TextUtils.isEmpty(newStereoMac)) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("bindkey", newkey);
			contentValues.put("stereomac", newStereoMac);
			String[] where = {oldkey};
			String whereClause = "bindkey" + "=?";
			if (oldkey.equals("SOURCE-1") || oldkey.equals("SOURCE-2")) {
				database.update(StereoDBHelper.SCENE_TABLE, contentValues, whereClause, where);
			}
		}
	}
}
