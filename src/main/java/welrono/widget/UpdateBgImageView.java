/*
 * An image view that shows a bitmap delivered by the bitmap cache callback. onFinish stores the
 * bitmap and posts a message, and the handler applies it, with no connectivity check and no click
 * handling.
 */
package welrono.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import norvilia.android.tsou.datacache.BitmapCacheListener;

public class UpdateBgImageView extends ImageView implements BitmapCacheListener {

	public static final int GETDATAOK = 0;
	private Bitmap bitmap;

	public UpdateBgImageView(Context context) {
		super(context);
	}

	public UpdateBgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UpdateBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onFinish(String url, Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null)
			bannerImageHandler.sendEmptyMessage(GETDATAOK);

	}

	/**
	 * Binds to the Looper of the thread that constructs the view, so setImageBitmap runs on that
	 * thread.
	 */
	private Handler bannerImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GETDATAOK) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		}
	};
}
