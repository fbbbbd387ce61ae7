/*
 * Singleton access to the cache and payment tables defined by DatabaseHelper. Each method builds a
 * "column = ?" filter and passes the value as a bound argument. Under one static lock it opens the
 * database, runs its query or change, and closes the database before releasing the lock. Cache
 * rows are keyed by hash, and reads through getBitmapLocal or updateCacheBitmapUseTime stamp the
 * row with the current time in seconds. getAllChacheBitmap lists rows with the least recently used
 * first.
 */
package norvilia.android.tsou.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.datacache.CacheFIleInfo;

public class DatabaseManager {
	private static final String TAG = "DatabaseManager";
	/**
	 * Zero-length array used only as a monitor. Being static, it serialises every method, so one
	 * call's open, use and close sequence never overlaps another's close of the same helper
	 * database.
	 */
	private static byte[] synckey = new byte[0];
	private DatabaseHelper mOpenHelper;
	private static DatabaseManager mInstance;
	private Context mContext;

	private DatabaseManager(Context context) {
		mContext = context;
		mOpenHelper = new DatabaseHelper(mContext);
	}

	/**
	 * Lazily creates the single instance with the first context passed; contexts passed on later
	 * calls are ignored.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DatabaseManager(context);
		}
		return mInstance;
	}

	/**
	 * Returns the stored local path for md5, or null when no row matches or the query fails. On a
	 * hit it also writes the current time in seconds as the row's last use time.
	 */
	public String getBitmapLocal(String md5) {
		boolean hasRecord = false;
		String bitmapLocal = null;
		String[] columns = new String[] { DatabaseHelper.FIELD_BITMAP_LOCAL_PATH };

		StringBuffer whereBuffer = new StringBuffer();
		whereBuffer.append(DatabaseHelper.FIELD_BITMAP_MD5)
				.append(" = ").append("?");
		// String.valueOf turns a null md5 into the text "null", so a null key is looked up as that
		// text rather than failing.
		String[] whereArgs = new String[] { String.valueOf(md5) };

		synchronized (synckey) {
			// getReadableDatabase is also used for the update below; SQLiteOpenHelper normally
			// returns a writable database from it unless opening for writing fails.
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			try {
				Cursor cursor = db
						.query(DatabaseHelper.TABLE_BITMAP_CACHE, columns,
								whereBuffer.toString(), whereArgs, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {
					cursor.moveToFirst();
					bitmapLocal = cursor.getString(0);
					hasRecord = true;
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLException e) {
				Log.e(TAG, "getFolderFileCount" + e.toString());
			}

			if (hasRecord) {

				// Milliseconds divided by 1000 and cast to int; for example, 1,700,000,000,000 ms
				// becomes 1,700,000,000, below Integer.MAX_VALUE of 2,147,483,647.
				int useTime = (int) (System.currentTimeMillis() / 1000);
				ContentValues cv = new ContentValues();
				cv.put(DatabaseHelper.FIELD_BITMAP_RECENTLY_USED_TIME, useTime);
				db.update(DatabaseHelper.TABLE_BITMAP_CACHE, cv,
						whereBuffer.toString(), whereArgs);
			}

			// Closing releases the helper's database, and the next call reopens it through the
			// helper.
			db.close();
		}

		return bitmapLocal;
	}

	/**
	 * Removes only the cache row for fileMd5; no file on disk is touched here. A failing delete is
	 * logged, and the database is still closed.
	 */
	public void deleteCacheBitmap(String fileMd5) {
		Log.e(TAG, "deleteCacheBitmap fileMd5 = " + fileMd5);
		StringBuffer whereBuffer = new StringBuffer();
		whereBuffer.append(DatabaseHelper.FIELD_BITMAP_MD5)
				.append(" = ").append("?");
		String[] whereArgs = new String[] { String.valueOf(fileMd5) };
		synchronized (synckey) {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			try {
				db.delete(DatabaseHelper.TABLE_BITMAP_CACHE,
						whereBuffer.toString(), whereArgs);
			} catch (SQLException e) {
				Log.e(TAG, "deleteCacheBitmap" + e.toString());
			}

			db.close();
		}

	}

	/**
	 * Reads every cache row in ascending last use time, so index 0 is the least recently used.
	 * Returns an empty list when the table is empty or the query fails, and null only when the
	 * helper gives no database.
	 */
	public List<CacheFIleInfo> getAllChacheBitmap() {
		List<CacheFIleInfo> fileInfos = new ArrayList<CacheFIleInfo>();

		String[] columns = new String[] {
				DatabaseHelper.FIELD_BITMAP_LOCAL_PATH,
				DatabaseHelper.FIELD_BITMAP_MD5,
				DatabaseHelper.FIELD_BITMAP_RECENTLY_USED_TIME };

		Cursor cursor = null;
		synchronized (synckey) {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			if (db == null) {
				fileInfos = null;
			} else {
				try {
					String orderBy = DatabaseHelper.FIELD_BITMAP_RECENTLY_USED_TIME;
					cursor = db.query(DatabaseHelper.TABLE_BITMAP_CACHE,
							columns, null, null, null, null, orderBy);
				} catch (SQLException e) {
					Log.e(TAG, "getFiles " + e.toString());
				}

				if (null != cursor && cursor.getCount() > 0) {
					cursor.moveToFirst();
					try {
						while (!cursor.isAfterLast()) {
							CacheFIleInfo cacheFIleInfo = new CacheFIleInfo();
							cacheFIleInfo.path = cursor.getString(0);
							cacheFIleInfo.md5 = cursor.getString(1);
							// usedTime holds the seconds value written by getBitmapLocal,
							// saveCacheBitmap and updateCacheBitmapUseTime.
							cacheFIleInfo.usedTime = cursor.getInt(2);
							fileInfos.add(cacheFIleInfo);
							cursor.moveToNext();
						}

					} catch (Exception e) {
						Log.e(TAG, "getFiles " + e.toString());
						return fileInfos;
					}
				}
				if (null != cursor) {
					cursor.close();
				}

				db.close();
			}
		}

		return fileInfos;
	}

	/**
	 * Upserts the row for md5: if a row exists it updates its path and time, otherwise it inserts
	 * a new one.
	 */
	public void saveCacheBitmap(String md5, String filePath) {
		boolean hasRecord = false;
		String[] columns = new String[] { DatabaseHelper.FIELD_BITMAP_LOCAL_PATH };

		StringBuffer whereBuffer = new StringBuffer();
		whereBuffer.append(DatabaseHelper.FIELD_BITMAP_MD5)
				.append(" = ").append("?");
		String[] whereArgs = new String[] { String.valueOf(md5) };

		// The existence check and the write share one lock, so no other call through this class
		// can insert the same key in between.
		synchronized (synckey) {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			try {

				Cursor cursor = db
						.query(DatabaseHelper.TABLE_BITMAP_CACHE, columns,
								whereBuffer.toString(), whereArgs, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {
					hasRecord = true;
					cursor.moveToFirst();
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLException e) {
				Log.e(TAG, "getFolderFileCount" + e.toString());
			}
			int currentTime = getCurrentIntTime();

			if (hasRecord) {
				ContentValues cv = new ContentValues();
				cv.put(DatabaseHelper.FIELD_BITMAP_LOCAL_PATH, filePath);
				cv.put(DatabaseHelper.FIELD_BITMAP_RECENTLY_USED_TIME,
						currentTime);
				db.update(DatabaseHelper.TABLE_BITMAP_CACHE, cv,
						whereBuffer.toString(), whereArgs);
			} else {
				ContentValues cv = new ContentValues();
				cv.put(DatabaseHelper.FIELD_BITMAP_MD5, md5);
				cv.put(DatabaseHelper.FIELD_BITMAP_LOCAL_PATH, filePath);
				cv.put(DatabaseHelper.FIELD_BITMAP_RECENTLY_USED_TIME,
						currentTime);
				db.insert(DatabaseHelper.TABLE_BITMAP_CACHE, null, cv);

			}

			db.close();
		}
	}

	/**
	 * Deletes the payment row with this order id and logs how many rows were removed; 0 means no
	 * row matched.
	 */
	public void deletePayInfo(String orderId) {
		Log.e(TAG, "deletePayInfo orderId = " + orderId);
		StringBuffer whereBuffer = new StringBuffer();
		whereBuffer.append(DatabaseHelper.FIELD_PAY_USER_ORDER_ID)
				.append(" = ").append("?");
		String[] whereArgs = new String[] { String.valueOf(orderId) };
		synchronized (synckey) {
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			try {
				int deleteCount = db.delete(DatabaseHelper.TABLE_PAY_INFO,
						whereBuffer.toString(), whereArgs);
				Log.e(TAG, "deletePayInfo deleteCount = " + deleteCount);
			} catch (SQLException e) {
				Log.e(TAG, "deletePayInfo" + e.toString());
			}

			db.close();
		}

	}

	/**
	 * Same lookup as getBitmapLocal, but it only refreshes the last use time; a missing row stays
	 * absent and is not created.
	 */
	public void updateCacheBitmapUseTime(String md5) {
		boolean hasRecord = false;
		String[] columns = new String[] { DatabaseHelper.FIELD_BITMAP_LOCAL_PATH };

		StringBuffer whereBuffer = new StringBuffer();
		whereBuffer.append(DatabaseHelper.FIELD_BITMAP_MD5)
				.append(" = ").append("?");
		String[] whereArgs = new String[] { String.valueOf(md5) };
		synchronized (synckey) {

			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			try {

				Cursor cursor = db
						.query(DatabaseHelper.TABLE_BITMAP_CACHE, columns,
								whereBuffer.toString(), whereArgs, null, null, null);

				if (null != cursor && cursor.getCount() > 0) {
					hasRecord = true;
					cursor.moveToFirst();
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLException e) {
				Log.e(TAG, "getFolderFileCount" + e.toString());
			}
			int currentTime = getCurrentIntTime();

			if (hasRecord) {
				ContentValues cv = new ContentValues();
				cv.put(DatabaseHelper.FIELD_BITMAP_RECENTLY_USED_TIME,
						currentTime);
				db.update(DatabaseHelper.TABLE_BITMAP_CACHE, cv,
						whereBuffer.toString(), whereArgs);
			}
			db.close();
		}
	}

	/**
	 * Current time in whole seconds, the unit stored in the cache time column.
	 */
	private int getCurrentIntTime() {
		int currentTime = (int) (System.currentTimeMillis() / 1000);
		return currentTime;
	}

	/**
	 * Maps true to 1 and false to 0 for integer flag columns.
	 */
	private int getIntFromBoolean(boolean bValue) {
		int iValue = 0;
		if (bValue) {
			iValue = 1;
		}

		return iValue;
	}

	/**
	 * Any positive value gives true, so 1 maps back to true while 0 and negative values give
	 * false.
	 */
	private boolean getBooleanFromInt(int iValue) {
		boolean bValue = false;
		if (iValue > 0) {
			bValue = true;
		}

		return bValue;
	}

}
