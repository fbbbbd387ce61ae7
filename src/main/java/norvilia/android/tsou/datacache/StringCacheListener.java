/*
 * Callback that receives a string read from the cache, which may be null.
 */
package norvilia.android.tsou.datacache;

public interface StringCacheListener {
	public void onFinish(String cacheStr);
}
