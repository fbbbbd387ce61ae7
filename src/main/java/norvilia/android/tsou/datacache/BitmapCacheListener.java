/*
 * Callback that receives a bitmap looked up by its md5 identifier.
 */
package norvilia.android.tsou.datacache;

import android.graphics.Bitmap;

public interface BitmapCacheListener {
	public void onFinish(String id, Bitmap bitmap);
}
