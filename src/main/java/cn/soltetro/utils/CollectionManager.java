package cn.soltetro.utils;

import InternetRadio.all.bean.CollectionBean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 收藏管理: radios ("radio") and albums ("album") the user collected, kept in the table
 * `collection` of AppDatabaseHelper. A removed entry keeps its row with lstact "delete", so a later
 * sync can tell the server; every query skips such rows. Listeners are told on the main thread
 * after each change.
 */
public class CollectionManager {
	public enum CollType {
		COLL_HAVE, COLL_NONE
	}

	public static final String ACT_ADD = "add";
	public static final String ACT_DELETE = "delete";

	private static CollectionManager instance = null;
	/**
	 * The list is static, so it is shared across the class and guarded by its own lock.
	 */
	private static final ArrayList<CollectionChangeListener> listeners = new ArrayList<CollectionChangeListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized CollectionManager getInstance() {
		if (instance == null) {
			instance = new CollectionManager();
		}
		return instance;
	}

	public void addListener(CollectionChangeListener l) {
		synchronized (listeners) {
			if (l != null && !listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	public static void removeListener(CollectionChangeListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	private void notifyListeners() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The list is copied before the calls so a listener can add or remove listeners
				// inside its callback.
				ArrayList<CollectionChangeListener> copy;
				synchronized (listeners) {
					copy = new ArrayList<CollectionChangeListener>(listeners);
				}
				for (CollectionChangeListener l : copy) {
					l.onCollectionChanged();
				}
			}
		});
	}

	/**
	 * Opens the collection table at start-up (creating or upgrading it off the main thread) and
	 * tells the listeners, so counts shown before it was ready are refreshed.
	 */
	public void load() {
		new Thread() {
			@Override
			public void run() {
				try {
					AppDatabaseHelper helper = AppDatabaseHelper.getInstance(
							InternetRadio.all.lib.SolteTroApplication.mContext);
					// Opening the database runs any create or upgrade before the listeners are
					// told.
					helper.getReadableDatabase();
					notifyListeners();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public CollType getCollType(AppDatabaseHelper helper, String rid) {
		// A null rid is never reported as collected.
		if (rid == null) {
			return CollType.COLL_NONE;
		}
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select _id from collection where rid = ? and lstact != ?", new String[] { rid, ACT_DELETE });
		try {
			return c.getCount() > 0 ? CollType.COLL_HAVE : CollType.COLL_NONE;
		} finally {
			c.close();
		}
	}

	/** Number of live entries of one type ("radio" or "album"). */
	public int getCount(AppDatabaseHelper helper, String rtp) {
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select count(*) from collection where rtp = ? and lstact != ?", new String[] { rtp, ACT_DELETE });
		try {
			// count(*) always yields one row, so 0 is only a fallback.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Live rows of one rid; the caller closes the cursor. */
	public Cursor queryCollection(AppDatabaseHelper helper, String rid) {
		return helper.getReadableDatabase().rawQuery(
				"select * from collection where rid = ? and lstact != ?", new String[] { rid, ACT_DELETE });
	}

	public Cursor queryByRid(AppDatabaseHelper helper, String rid) {
		return queryCollection(helper, rid);
	}

	/** Live entries of one type, in the user's order (myindex), newest first otherwise. */
	public ArrayList<CollectionBean> getCollections(AppDatabaseHelper helper, String rtp) {
		ArrayList<CollectionBean> list = new ArrayList<CollectionBean>();
		Cursor c = helper.getReadableDatabase().rawQuery(
				"select * from collection where rtp = ? and lstact != ? order by myindex asc, _id desc",
				new String[] { rtp, ACT_DELETE });
		try {
			while (c.moveToNext()) {
				list.add(readBean(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static String str(Cursor c, String column) {
		int i = c.getColumnIndex(column);
		// A missing column or a NULL value reads as "".
		if (i < 0 || c.isNull(i)) {
			return "";
		}
		return c.getString(i);
	}

	private static CollectionBean readBean(Cursor c) {
		CollectionBean bean = new CollectionBean();
		bean._id = str(c, "_id");
		bean.id = str(c, "id");
		bean.rtp = str(c, "rtp");
		bean.rid = str(c, "rid");
		bean.rne = str(c, "rne");
		bean.rul = str(c, "rul");
		bean.curact = str(c, "curact");
		bean.sn = str(c, "sn");
		bean.lstact = str(c, "lstact");
		bean.act = str(c, "act");
		bean.name = str(c, "name");
		bean.ename = str(c, "ename");
		bean.author = str(c, "author");
		bean.url = str(c, "url");
		bean.logo = str(c, "logo");
		bean.newest_chap_name = str(c, "newest_chap_name");
		bean.newest_chap_time = str(c, "newest_chap_time");
		bean.newest_chap_id = str(c, "newest_chap_id");
		bean.index = str(c, "myindex");
		// The radio-style fields mirror the collection fields, so code written for either naming
		// can use the bean.
		bean.ChannelID = bean.rid;
		bean.ChannelName = bean.name;
		bean.ChannelEnName = bean.ename;
		bean.ChannelAddress = bean.url;
		bean.RadioLogo = bean.logo;
		bean.Type = bean.rtp;
		return bean;
	}

	/**
	 * act "add" collects the bean (a removed row comes back to life); act "delete" marks it
	 * removed. Returns the number of rows changed, or the new row id for a new entry; -1 on
	 * failure.
	 */
	public int updateCollection(AppDatabaseHelper helper, CollectionBean bean, String act) {
		if (bean == null) {
			return -1;
		}
		// The rid falls back to ChannelID, so radio beans can be collected too.
		String rid = bean.rid != null && bean.rid.length() > 0 ? bean.rid : bean.ChannelID;
		if (rid == null || rid.length() == 0) {
			return -1;
		}
		// A fixed locale keeps the stored timestamp format independent of the device language.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		int result;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			if (ACT_DELETE.equals(act)) {
				ContentValues v = new ContentValues();
				v.put("lstact", ACT_DELETE);
				v.put("act", ACT_DELETE);
				v.put("curact", now);
				// Only live rows are marked. Deleting twice changes nothing and returns 0, so
				// listeners aren't told a second time.
				result = db.update("collection", v, "rid = ? and lstact != ?", new String[] { rid, ACT_DELETE });
			} else {
				// rtp, logo, name and url each prefer one naming of the field and fall back to the
				// other when it is empty.
				String rtp = bean.rtp != null && bean.rtp.length() > 0 ? bean.rtp : bean.Type;
				ContentValues v = new ContentValues();
				v.put("id", bean.id);
				v.put("rtp", rtp);
				v.put("rid", rid);
				v.put("rne", bean.rne);
				v.put("rul", bean.rul);
				v.put("curact", now);
				v.put("sn", bean.sn);
				v.put("lstact", ACT_ADD);
				v.put("act", ACT_ADD);
				v.put("logo", bean.RadioLogo != null && bean.RadioLogo.length() > 0 ? bean.RadioLogo : bean.logo);
				v.put("name", bean.ChannelName != null && bean.ChannelName.length() > 0 ? bean.ChannelName : bean.name);
				v.put("ename", bean.ename);
				v.put("author", bean.author);
				v.put("url", bean.ChannelAddress != null && bean.ChannelAddress.length() > 0 ? bean.ChannelAddress : bean.url);
				v.put("updatetime", now);
				v.put("newest_chap_name", bean.newest_chap_name);
				v.put("newest_chap_time", bean.newest_chap_time);
				v.put("newest_chap_id", bean.newest_chap_id);
				// Older rows with the same rid are revived instead of adding a second row.
				result = db.update("collection", v, "rid = ?", new String[] { rid });
				if (result <= 0) {
					// Only new rows get myindex 0. A revived row keeps its old position, because
					// the update above leaves myindex alone.
					v.put("myindex", 0);
					long rowId = db.insert("collection", null, v);
					// For a new row, the result is its row id cast to int.
					result = rowId < 0 ? -1 : (int) rowId;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// Listeners are told only when at least one row changed or a row was inserted.
		if (result > 0) {
			notifyListeners();
		}
		return result;
	}
}
