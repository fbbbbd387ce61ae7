/*
 * Background task that reads a named cached string from storage and passes it to the listener.
 */
package norvilia.android.tsou.datacache;

import android.content.Context;
import android.util.Log;

import norvilia.android.tsou.task.Task;

public class CacheStringGetTask extends Task {

	private String name;
	private Context context;
	private StringCacheListener stringCacheListener;
	private static String TAG = "BitmapGetTask";
	
	public CacheStringGetTask(Context context, int priority, String name, StringCacheListener stringCacheListener){
		super(priority);
		this.context = context;
		this.name = name;
		this.stringCacheListener = stringCacheListener;
	}
	
	@Override
	public void doTask() {
		String cacheStr = null;
		if (CacheFileUtils.isSDCardAvaiable()) {
			String cachePath = CacheFileUtils.getCacheStrPath(name);
			cacheStr = CacheFileUtils.readLocalCacheStr(context, cachePath);
		} 
		Log.e(TAG, "name = "+name + " cacheStr = "+cacheStr);		
		// The listener is called on every run; it receives null when storage is unavailable,
		// because cacheStr keeps its initial value.
		stringCacheListener.onFinish(cacheStr);
	}
}
