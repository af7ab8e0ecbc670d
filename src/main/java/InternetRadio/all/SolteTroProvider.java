package InternetRadio.all;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import cn.soltetro.utils.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SolteTroProvider extends ContentProvider{
	
	private static final String DB_NAME = "Provider_DB";
	private static final String TABLE_NAME = "Exc_Table";
	
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_TIME = "time";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_CONTENT = "content";
	
	private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (" +
													COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
													COLUMN_TIME + " TEXT," +
													COLUMN_NAME + " TEXT," +
													COLUMN_CONTENT + " TEXT)";
	private static final int MAX_ROWS = 500;
	private static final String AUTHORITY = "InternetRadio.all.SolteTroProvider";
	private static final int EXC_INFO_CODE = 1;
	
	
	private UriMatcher uriMatcher;  
	
	private static SqlHelper dbHelper = null;
	private static SQLiteDatabase pDb = null;
	/**
	 * Schema version 2. Upgrading from 1 only creates Exc_Table, and any other upgrade does
	 * nothing.
	 */
	private class SqlHelper extends SQLiteOpenHelper{
		public SqlHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			execSql(db, CREATE_TABLE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int oldVersion, int newVersion) {
			if(oldVersion == 1 && newVersion == 2){
				//升级到2的版本，建表Exc_Table
				execSql(arg0, CREATE_TABLE_SQL);
			}
		}
		
	}
	
	@Override
	public boolean onCreate() {
		// The helper and database are static and opened once per process, and all instances share
		// them.
		if(dbHelper == null){
			dbHelper = new SqlHelper(getContext(), SolteTroProvider.DB_NAME, null, 2);
		}
		
		if(pDb == null){
			pDb = dbHelper.getWritableDatabase();
		}

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);  
		uriMatcher.addURI(AUTHORITY, "ExcInfo", EXC_INFO_CODE);
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch(uriMatcher.match(uri)){
		case EXC_INFO_CODE:
			if (pDb != null) {
				pDb.delete(TABLE_NAME, selection, selectionArgs);
			}
			break;
		default:
			break;
		}
		// Always returns 0, whatever number of rows was deleted.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		AppLog.debug("query " + uri.toString() + " pDb: " + pDb);
		switch(uriMatcher.match(uri)){
		case EXC_INFO_CODE:
			if (pDb != null) {
				// Ignores projection, selection and sort, and returns every row. For an unknown
				// URI, or with no database, it returns null.
				cursor = pDb.query(TABLE_NAME, null, null, null, null, null, null);
			}
			break;
		default:
			break;
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}
	
	public static synchronized String currentTimestamp() {
		Date date = new Date();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
	/**
	 * 存储数据到数据库中，有固定条数限制
	 * @param values
	 * @return
	 */
	public static synchronized int insertLimited(ContentValues values){
		AppLog.debug("writeExcInDB in ");
		if(pDb == null){
			return -1;
		}
		
		Cursor cursor = pDb.query(TABLE_NAME, null, null, null, null, null, null);
		AppLog.debug("cursor.getCount() " + cursor.getCount());
		int rowsCount = cursor.getCount();
		// Trimming runs only when the count is already above 500, so the table can hold 501 rows
		// after the insert.
		if(rowsCount > MAX_ROWS){
			cursor.moveToFirst();
			//删除超出MAX_ROWS的数据
			while(rowsCount > MAX_ROWS){
				String time = cursor.getString(cursor.getColumnIndex(COLUMN_TIME));
				// Deletes by time string at one-second precision, so one step can remove several
				// rows that share a timestamp.
				pDb.delete(TABLE_NAME, COLUMN_TIME+"='"+time+"'", null);
				cursor.moveToNext();
				rowsCount--;
			}
		}

		cursor.close();
	
		// The time column is always set here, overwriting any time the caller put in values.
		values.put(COLUMN_TIME, currentTimestamp());
		long nResult = pDb.insert(TABLE_NAME, null, values);
		AppLog.debug("writeExcInDB pDb.insert " + nResult);
		return 0;
	}
	/**
	 * 存储默认名字的数据
	 * @param name
	 * @param content
	 * @return
	 */
	public static synchronized int insertEntry(String name, String content){
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_CONTENT, content);
		insertLimited(values);
		return 0;
	}
	
	public static int clearTable(){
		return pDb.delete(TABLE_NAME, null, null);
	}

    public static boolean tableExists(SQLiteDatabase db, String tableName)
    {
        boolean result = false;
        if(tableName == null){
            return false;
        }
        Cursor cursor = null;
        try {
            // Counts entries in sqlite_master with this table name. Errors are swallowed and give
            // false.
            String sql = "select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            cursor = db.rawQuery(sql, new String[] { tableName.trim() });
            if(cursor!=null) {
                if(cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if(count>0){
                        result = true;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }

        return result;
    }
    
    public static void execSql(SQLiteDatabase db, String sql) {
        try {
            // SQL errors are logged and not rethrown, so onCreate and onUpgrade never fail on a
            // bad statement.
            db.execSQL(sql);
        } catch (SQLException e) {
            AppLog.error(e);
        }
    }
}
