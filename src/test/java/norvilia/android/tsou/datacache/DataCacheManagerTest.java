/*
 * Checks the image cache over a files directory on the card and a database table of key, path and
 * last-use time. The first test fetches an image once and then serves it from memory, and after a
 * restart while offline from its file. The second test runs CleanCacheTask with file counts and
 * free space around its limits. The third test checks the table's row rules. Each test resets the
 * DatabaseManager singleton first. The helpers create files, write use times directly with SQL,
 * and read rows in the order getAllChacheBitmap returns them.
 */
package norvilia.android.tsou.datacache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import norvilia.android.tsou.activity.Phone;
import norvilia.android.tsou.database.DatabaseHelper;
import norvilia.android.tsou.database.DatabaseManager;
import norvilia.android.tsou.task.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DataCacheManagerTest {

	@Test
	public void anImageFetchedOnceIsServedFromMemoryThenFromItsFileAndRow() throws Exception {
		Phone.setUp(true);
		freshDatabase();
		Phone.start();
		String key = "n205.jpg";
		Bitmap fetched = fetch(key);
		String path = CacheFileUtils.getCacheImagePath(key);
		assertTrue(new File(path).length() > 0);
		// The row maps the key to the very file the cache wrote.
		assertEquals(path, DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getBitmapLocal(key));
		// From memory the listener is called at once.
		final Bitmap[] memory = new Bitmap[1];
		DataCacheManager.getInstance().getBitmap(key, (id, bitmap) -> memory[0] = bitmap);
		assertSame(fetched, memory[0]);
		// Started again offline, with nothing in memory: from the card.
		Phone.setOnline(false);
		// Phone.start runs again while offline, so the bitmap has to come from the cached file.
		Phone.start();
		Bitmap fromFile = fetch(key);
		// A different instance with equal width and height shows the file was decoded again rather
		// than taken from memory.
		assertNotSame(fetched, fromFile);
		assertEquals(fetched.getWidth() + "x" + fetched.getHeight(), fromFile.getWidth() + "x" + fromFile.getHeight());
	}

	@Test
	public void cleanRemovesFilesWithoutRowsThenTheOldestBeyond200FilesOrLowSpace() throws Exception {
		Phone.setUp(true);
		DatabaseManager db = freshDatabase();
		DataCacheManager.init(RuntimeEnvironment.getApplication());
		// k0 is the newest, k201 the oldest.
		for (int i = 0; i < 199; i++) {
			cache(db, "k" + i, 1000 - i);
		}
		File orphan = new File(CacheFileUtils.getCacheImageRootPath(), "orphan");
		orphan.createNewFile();
		// 200 files with room on the card: nothing to clean, the file without a row stays.
		new CleanCacheTask(TaskManager.DELETE_BITMAP_CACHE_PRIORITY, RuntimeEnvironment.getApplication()).doTask();
		assertEquals(200, files());
		assertTrue(orphan.exists());

		// 203 files, then a new image is fetched: the file without a row and the three oldest go.
		for (int i = 199; i < 202; i++) {
			cache(db, "k" + i, 1000 - i);
		}
		// After the fetch there are 204 files. Removing the orphan and k201, k200 and k199 leaves
		// 200, with n201.jpg as the newest.
		fetch("n201.jpg");
		Phone.waitUntil("the clean", () -> files() == 200);
		assertFalse(orphan.exists());
		// Rows come back oldest first, so after k201 to k199 are gone the next oldest are k198,
		// k197 and k196.
		assertEquals("k198 k197 k196", oldest(db, 3));
		assertTrue(new File(CacheFileUtils.getCacheImagePath("n201.jpg")).exists());
		assertFalse(new File(CacheFileUtils.getCacheImagePath("k199")).exists());

		// 99 MB free of the 100 kept: the oldest go until 1 MB is freed.
		for (String key : new String[] { "k198", "k197" }) {
			try (RandomAccessFile file = new RandomAccessFile(CacheFileUtils.getCacheImagePath(key), "rw")) {
				file.setLength(600 * 1024);
			}
		}
		// With 4096-byte blocks, 99 × 256 free blocks are 99 MB. Deleting k198 frees 600 KB, which
		// is not enough, and deleting k197 brings it to 1200 KB, which covers the 1 MB. That
		// leaves 198 files.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 99 * 256, 99 * 256);
		new CleanCacheTask(TaskManager.DELETE_BITMAP_CACHE_PRIORITY, RuntimeEnvironment.getApplication()).doTask();
		assertEquals(198, files());
		assertEquals("k196", oldest(db, 1));
		assertNull(db.getBitmapLocal("k197"));
	}

	@Test
	public void rowsAreSavedOnePerImageAndUseRefreshesTheirTime() throws Exception {
		Phone.setUp(true);
		DatabaseManager db = freshDatabase();
		db.saveCacheBitmap("a", "/cache/a1");
		setTime("a", 1000);
		// Saving the same key again replaces its path and does not add a second row.
		db.saveCacheBitmap("a", "/cache/a2");
		assertRow(db, "a /cache/a2");
		setTime("a", 1000);
		// A read resets the use time to now, which assertRow checks by requiring a time within the
		// last minute.
		assertEquals("/cache/a2", db.getBitmapLocal("a"));
		assertRow(db, "a /cache/a2");
		setTime("a", 1000);
		db.updateCacheBitmapUseTime("a");
		// Refreshing a key that has no row does nothing and creates none.
		db.updateCacheBitmapUseTime("b");
		assertRow(db, "a /cache/a2");
		assertNull(db.getBitmapLocal("b"));
		db.deleteCacheBitmap("a");
		assertNull(db.getBitmapLocal("a"));
	}

	/** DatabaseManager keeps the context it first got, for the whole JVM: each test here gets its own. */
	private static DatabaseManager freshDatabase() throws Exception {
		Field instance = DatabaseManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		// Clearing the static instance makes the next getInstance build a manager on this test's
		// application.
		instance.set(null, null);
		return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
	}

	private static Bitmap fetch(String key) {
		final AtomicReference<Bitmap> got = new AtomicReference<Bitmap>();
		DataCacheManager.getInstance().getBitmap(key, (id, bitmap) -> got.set(bitmap));
		Phone.waitUntil(key, () -> got.get() != null);
		return got.get();
	}

	private static void cache(DatabaseManager db, String key, int usedTime) throws Exception {
		String path = CacheFileUtils.getCacheImagePath(key);
		new File(path).createNewFile();
		db.saveCacheBitmap(key, path);
		setTime(key, usedTime);
	}

	/**
	 * Writes the use time straight into the table, bypassing the manager, to set up ages. Times
	 * are in seconds, as assertRow compares them with currentTimeMillis()/1000.
	 */
	private static void setTime(String key, int usedTime) {
		ContentValues cv = new ContentValues();
		cv.put(DatabaseHelper.FIELD_BITMAP_RECENTLY_USED_TIME, usedTime);
		SQLiteDatabase sql = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		sql.update(DatabaseHelper.TABLE_BITMAP_CACHE, cv, DatabaseHelper.FIELD_BITMAP_MD5 + " = ?", new String[] { key });
		sql.close();
	}

	private static int files() {
		// Counts every entry in the cache directory, including files that have no row.
		return new File(CacheFileUtils.getCacheImageRootPath()).list().length;
	}

	/**
	 * Joins the keys of the first n rows with spaces, in the order the table returns them, which
	 * the tests expect to be oldest first.
	 */
	private static String oldest(DatabaseManager db, int n) {
		StringBuilder keys = new StringBuilder();
		List<CacheFIleInfo> rows = db.getAllChacheBitmap();
		for (int i = 0; i < n; i++) {
			keys.append(i == 0 ? "" : " ").append(rows.get(i).md5);
		}
		return keys.toString();
	}

	/** The table holds just this row, used within the last minute. */
	private static void assertRow(DatabaseManager db, String row) {
		List<CacheFIleInfo> rows = db.getAllChacheBitmap();
		assertEquals(1, rows.size());
		assertEquals(row, rows.get(0).md5 + " " + rows.get(0).path);
		assertTrue(rows.get(0).usedTime > System.currentTimeMillis() / 1000 - 60);
	}
}
