/*
 * Shows a short toast with the given text on the given context.
 */
package norvilia.android.tsou.activity;

import android.content.Context;
import android.widget.Toast;

public class MTToast {
	public static void toast(Context ctx,String content){
		Toast.makeText(ctx, content, Toast.LENGTH_SHORT).show();
	}
}
