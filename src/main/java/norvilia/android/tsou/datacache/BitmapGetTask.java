/*
 * Background task that finds one bitmap by md5. It first reads the file path the database records,
 * then falls back to a download when storage is available and the device is connected. Any result
 * goes to DataCacheManager and then to the listener. A downloaded image is flagged as new, so the
 * manager writes it to storage and records it; a bitmap read from storage only has its use time
 * refreshed.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import norvilia.android.tsou.database.DatabaseManager;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;
import norvilia.android.tsou.tuils.Utils;

import welrono.protocol.Protocol;

public class BitmapGetTask extends Task {

	private DatabaseManager databaseManager;
	private Context context;
	private String fileMd5;
	private BitmapCacheListener bitmapCacheListener;
	private static String TAG = "BitmapGetTask";
	
	public BitmapGetTask(Context context, int priority, String fileMd5, BitmapCacheListener bitmapCacheListener){
		super(priority);
		this.context = context;
		this.fileMd5 = fileMd5;
		databaseManager = DatabaseManager.getInstance(context);
		this.bitmapCacheListener = bitmapCacheListener; 
	}
	
	@Override
	public void doTask() {
		boolean isNewFile = false; //新文件, 标识需要更新数据库中的记录
		String  fileLocalPath = databaseManager.getBitmapLocal(fileMd5);
		Log.e(TAG,"fileLocalPath = "+fileLocalPath);
		Bitmap bitmap = null;
		if ((fileLocalPath != null) && CacheFileUtils.isSDCardAvaiable()) {
			bitmap = CacheFileUtils.readLocalCacheImage(context, fileLocalPath);
			// A recorded path that no longer yields a bitmap is dropped from the database, so the
			// download branch below can replace it.
			if(bitmap == null){
				databaseManager.deleteCacheBitmap(fileMd5); //发现数据库有记录,但是确无法读取,则删除该记录
			}
		}
		
		if((bitmap == null) && (CacheFileUtils.isSDCardAvaiable() && Utils.isConnect(context))) {
			// Cleanup is only queued here as its own task; this download does not wait for it.
			cleanOld();
			bitmap = Protocol.downLoadBitmap(fileMd5);
			if (bitmap != null) {
				isNewFile = true;
			}
		} 
		if (bitmap != null) {
			DataCacheManager imageCacheManager = DataCacheManager.getInstance();
			imageCacheManager.saveBitmap(fileMd5, bitmap, isNewFile);
			// The listener is called only when a bitmap was found; when both sources fail it gets
			// no callback.
			bitmapCacheListener.onFinish(fileMd5, bitmap);
		}
	}
	
	private void cleanOld(){
		if(DataCacheManager.isNeedCleanCache()){
			CleanCacheTask cleanCacheTask = new CleanCacheTask(TaskManager.DELETE_BITMAP_CACHE_PRIORITY, context);
			TaskManager.getInstance().submit(cleanCacheTask);
		}
	}
}
