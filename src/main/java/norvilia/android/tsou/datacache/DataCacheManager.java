/*
 * Process-wide cache for bitmaps keyed by md5 and for small strings keyed by name. A bitmap lookup
 * checks memory first: a hard LRU map of recently used bitmaps, whose evicted entries move into a
 * map of soft references. Only on a miss is a BitmapGetTask queued to read storage or download.
 * Loaded bitmaps return through saveBitmap, which fills memory and then either writes a new PNG
 * and its database record or refreshes the use time. init must run before getInstance, which
 * otherwise returns null.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import norvilia.android.tsou.database.DatabaseManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

public class DataCacheManager{
	private final static String TAG = "package norvilia.android.tsou.datacache.DataCacheManager";

	private static final int HARD_CACHE_CAPACITY = 100;
	private final static int FREE_SD_SPACE_NEEDED_TO_CACHE = 100;
	private Context context;
	private DatabaseManager databaseManager;

	public static   String ADVERTISING_DATA = "advertisingdata";
	public static   String CHANNEL_DATA = "channeldata";
	/**
	 * Shared with CleanCacheTask: free space at or below this, or more than MAX_BITMAP_CACHE_COUNT
	 * files, triggers cleanup.
	 */
	public static int MIN_SDCARD_CACHE_SPACE = FREE_SD_SPACE_NEEDED_TO_CACHE; //存储卡保留空间大小
	public static int MAX_BITMAP_CACHE_COUNT = 200; 

	public static DataCacheManager INSTANCE;
	
	public TaskManager taskManager;

	private DataCacheManager(Context context) {
		this.context = context;
		taskManager = TaskManager.getInstance();
		databaseManager = DatabaseManager.getInstance(context);
	}

	public static void init(Context context){
		INSTANCE = new DataCacheManager(context);
	}
	
	public static DataCacheManager getInstance(){
		return INSTANCE;
	}
	
	/**
	 * The listener is called right away on a memory hit or a null md5; on a miss it is called
	 * later, when the queued task runs.
	 */
	public void getBitmap(String md5, BitmapCacheListener bitmapCacheListener){
		Log.e(TAG, "getBitmap md5 = "+md5);
		if (md5 != null) {
			Bitmap bitmap = getBitmapFromCache(md5);
			if (bitmap == null) {
				Log.e(TAG, "getBitmap md5 = "+md5+" get from local or server");
				BitmapGetTask bitmapGetTask = new BitmapGetTask(context, Task.TASK_PRIORITY_NORMAL, md5, bitmapCacheListener);
				taskManager.submit(bitmapGetTask);
			} else {
				Log.e(TAG, "getBitmap md5 = "+md5+" get from cache "+" RowBytes = "+bitmap.getRowBytes());
				bitmapCacheListener.onFinish(md5, bitmap);
			}
		} else {
			bitmapCacheListener.onFinish(md5, null);
		}
	}
	
	private Bitmap getBitmapFromCache(String md5){
		// First try the hard reference cache
		synchronized (mHardBitmapCache) {
			final Bitmap bitmap = mHardBitmapCache.get(md5);
			if (bitmap != null) {
				return bitmap;
			}
		}

		// Then try the soft reference cache
		synchronized (mSoftBitmapCache) {
			// Cleared soft references are removed, so the map does not keep keys whose bitmaps
			// were collected.
			final SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(md5);
			if (bitmapReference != null) {
				final Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					return bitmap;
				} else {
					mSoftBitmapCache.remove(md5);
				}
			}
		}

		return null;
	}

	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache =
		new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
	/**
	 * The third argument true makes the map access-ordered, so get moves an entry to the end and
	 * the eldest is the least recently used; that is why even reads hold the lock. With capacity
	 * 100, inserting a 101st entry moves the eldest into the soft cache.
	 */
	private final HashMap<String, Bitmap> mHardBitmapCache =
		new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				// Entries push-out of hard reference cache are transferred to soft reference cache
				mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else
				return false;
		}
	};

	/**
	 * isNewFile true means the bitmap was just downloaded: it is written to storage and recorded
	 * only if the write returned a path. Otherwise the existing record's use time is updated.
	 */
	public void saveBitmap(String md5, Bitmap bitmap, boolean isNewFile){
		saveBitmapToCache(md5, bitmap);
		if(isNewFile){
			String filePath = saveBitmapToSdcard(md5, bitmap);
			if(filePath != null){
				databaseManager.saveCacheBitmap(md5, filePath);
			}
		} else {
			databaseManager.updateCacheBitmapUseTime(md5);
		}
	}
	
	private void saveBitmapToCache(String md5, Bitmap bitmap){
		synchronized (mHardBitmapCache) {
			mHardBitmapCache.put(md5, bitmap);
		}
	}
	
	public String saveBitmapToSdcard(String md5, Bitmap bitmap) {
		String filePath = null;
		boolean hasError = true;
		
		// Refuses to write when free space is below 100. A refusal or any failure yields null, so
		// saveBitmap skips the database record.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > CacheFileUtils.freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
		} else if(CacheFileUtils.isSDCardAvaiable()) {
			filePath = CacheFileUtils.getCacheImagePath(md5);
			File file = new File(filePath);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				OutputStream outStream = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.flush();
				} finally {
					outStream.close();
				}
				hasError = false;
				Log.i(TAG, "Image saved to sd");
			} catch (FileNotFoundException e) {
				Log.w(TAG, "FileNotFoundException");
				hasError = true;
			} catch (IOException e) {
				Log.w(TAG, "IOException");
				hasError = true;
			}
		}
		
		if(hasError){
			filePath = null;
		}
		
		return filePath;
	}
	
	public static boolean isNeedCleanCache(){ 
		boolean isNeedCleanCache = false;
		int fileCount = 0;
		String cacheRootPath = CacheFileUtils.getCacheImageRootPath();
		File cacheFolder = new File(cacheRootPath);
		String[] files = cacheFolder.list();
		if (files != null) {
			fileCount = files.length;
		}
		// The space check is inclusive: exactly 100 free already counts as needing cleanup, while
		// saveBitmapToSdcard still writes at 100.
		if (CacheFileUtils.freeSpaceOnSd() <= MIN_SDCARD_CACHE_SPACE || fileCount > MAX_BITMAP_CACHE_COUNT) {
			isNeedCleanCache = true;
		}
		return isNeedCleanCache;
	}
	
	/**
	 * Writes content to the name's cache path with the same space and availability checks as
	 * bitmaps; errors are only logged, and the caller is not told.
	 */
	public void saveCacheStr(String cacheName, String content){
		Log.e(TAG, "saveCacheStr cacheName =  content = "+content);
		if (FREE_SD_SPACE_NEEDED_TO_CACHE > CacheFileUtils.freeSpaceOnSd()) {
			Log.w(TAG, "Low free space onsd, do not cache");
		} else if(CacheFileUtils.isSDCardAvaiable()) {
			String filePath = CacheFileUtils.getCacheStrPath(cacheName);
			File file = new File(filePath);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(file);
				try {
					// getBytes encodes with the platform default charset.
					outStream.write(content.getBytes());
				} finally {
					outStream.close();
				}
				Log.i(TAG, "Image saved to sd");
			} catch (FileNotFoundException e) {
				Log.w(TAG, "FileNotFoundException");
			} catch (IOException e) {
				Log.w(TAG, "IOException");
			}
		}		
	}
	
	/**
	 * The listener receives the result when the queued CacheStringGetTask runs.
	 */
	public void getCacheString(String name, StringCacheListener stringCacheListener){
		CacheStringGetTask cacheStringGetTask = new CacheStringGetTask(context, Task.TASK_PRIORITY_NORMAL, name, stringCacheListener);
		taskManager.submit(cacheStringGetTask);
	}
}
