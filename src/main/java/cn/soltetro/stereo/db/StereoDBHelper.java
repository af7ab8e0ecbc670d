/*
 * Creates and migrates the local SQLite database that holds hosts (soltetroBox) and scenes
 * (stereoscene). A new database gets both tables, and the scene table is seeded with two preset
 * rows. Upgrades step through the versions one at a time; only the step to version 8 acts,
 * rebuilding the scene table, which discards its saved rows and restores the presets.
 */
package cn.soltetro.stereo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StereoDBHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "stereo.db";
	/**
	 * An existing database below this version runs onUpgrade; a version with no case in
	 * migrateVersion changes nothing.
	 */
	public static final int DB_VERSION = 8;
	// 主机
	public static final String CONNECT_TABLE = "soltetroBox";
	public static final String SCENE_TABLE = "stereoscene";

	public StereoDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase
				.execSQL("CREATE TABLE IF NOT EXISTS "
						+ CONNECT_TABLE
						+ "(_id integer primary key autoincrement , name VARCHAR(200),mac VARCHAR(100),automatic INTEGER,ip VARCHAR,port VARCHAR)");
		createSceneTable(sqLiteDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
		int currVersion = oldVersion;
		// Runs each intermediate version in turn; for example, going from 6 to 8 calls
		// migrateVersion(7) and then migrateVersion(8).
		while (currVersion < newVersion) {
			currVersion += 1;
			migrateVersion(sqLiteDatabase, currVersion);
		}
	}

	private void migrateVersion(SQLiteDatabase sqLiteDatabase, int version) {
		switch (version) {
		// Drops and recreates the scene table, which loses saved scenes and restores the two seed
		// rows; the host table is untouched.
		case 8:
			dropSceneTable(sqLiteDatabase);
			createSceneTable(sqLiteDatabase);
			break;
		}
	}

	public void createSceneTable(SQLiteDatabase sqLiteDatabase) {
		try {
			// 创建scene表
			sqLiteDatabase
					.execSQL("CREATE TABLE IF NOT EXISTS "
							+ SCENE_TABLE
							+ "(_id integer primary key autoincrement,myid VARCHAR(200), name VARCHAR(200), sceneimage VARCHAR(100),date VARCHAR(100),time VARCHAR(100),columnname VARCHAR(100),columnurl VARCHAR(100),columnlogo VARCHAR(100),columnid VARCHAR(100),columnplaymode INTEGER,stereomac VARCHAR(100),isradio INTEGER,jsonName Text,alarmTimeStamp INTEGER,bindkey VARCHAR(100))");
			// Seed values follow column order: null _id, myid, name, sceneimage, null date and
			// time, column name, url, logo and id, play mode 0, empty stereomac, isradio 0,
			// jsonName, alarmTimeStamp 0, and then the bindkey that rebindScene looks for.
			sqLiteDatabase
					.execSQL("INSERT INTO "
							+ SCENE_TABLE
							+ " VALUES(null,'12345','卧室-清晨问候','##image1##',null,null,'"
							+ "中国之声" + "'" + "," + "'"
							+ "http://live.stream.example/10.163.209.145/radios/100001/index_100001.m3u8"
							+ "'" + "," + "'"
							+ "http://pics.cdn.example/api_html/conf/recommendtriple/auto/zhongguozhisheng.jpg"
							+ "'" + "," + "'" + "100001" + "'"
							+ ",0," + "'"
							+ ""
							+ "'" + ",0," + "'"
							+ "{ \"cli\": \"live\",\"cid\": \"100001\", \"ctp\": \"radio\",\"cnm\": \"中国之声\"}" + "'" +  ",0,'SOURCE-1')");
			sqLiteDatabase
					.execSQL("INSERT INTO "
							+ SCENE_TABLE
							+ " VALUES(null,'12545','卧室-睡前暖心','##image2##',null,null,'"
							+ "音乐之声" + "'" + "," + "'" + "http://s.stream.example/10.163.209.145/radios/100003/index_100003.m3u8" + "'"
							+ "," + "'" + "http://image.stream.example/api_html/web/reclogo/100003.jpg" + "'"
							+ "," + "'"
							+ "100003" + "'"
							+ ",0," + "'"
							+ ""
							+ "'" + ",0," + "'"
							+ "{\"cli\":\"live\",\"cid\":\"100003\",\"ctp\":\"radio\",\"cnm\":\"音乐之声\"}" + "'" + ",0,'SOURCE-2')");
		} catch (Exception e) {
			// Failures are printed and not rethrown, so onCreate and upgrades carry on without the
			// table or its seed rows.
			e.printStackTrace();
		}
	}

	public void dropSceneTable(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + SCENE_TABLE);
	}
}
