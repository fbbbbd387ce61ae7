/*
 * An image view that reports clicks to a registered listener and shows a bitmap delivered by the
 * bitmap cache callback. onFinish stores the bitmap in a field and posts a message, and the
 * handler later applies that field. The handler sets the image only when Utils.isConnect reports a
 * connection; otherwise it shows a long toast instead.
 */
package welrono.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.datacache.BitmapCacheListener;
import norvilia.android.tsou.listener.ImageViewListener;
import norvilia.android.tsou.tuils.ToastUtil;
import norvilia.android.tsou.tuils.Utils;

public class OnClickImageView extends ImageView implements View.OnClickListener, BitmapCacheListener {

	public int count;

	public int position;

	private ImageViewListener imageViewListener;

	public static final int GETDATAOK = 0;

	private Bitmap bitmap;
	private Context context;

	public OnClickImageView(Context context) {
		super(context);
		this.context = context;
	}

	public OnClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setInteractiveClickListener(ImageViewListener imageViewListener) {
		this.imageViewListener = imageViewListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Wired only here, so instances built in code with the one-argument constructor get no
		// click handling from this line.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (imageViewListener != null) {
			// Passes whatever setPosition last stored, or 0 if it was never called.
			imageViewListener.onClickImageView(position);
		}
	}

	@Override
	public void onFinish(String url, Bitmap bitmap) {
		this.bitmap = bitmap;
		// A null bitmap posts nothing, so the image already shown stays.
		if (bitmap != null)
			bannerImageHandler.sendEmptyMessage(GETDATAOK);

	}

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the view and
	 * handleMessage runs there.
	 */
	private Handler bannerImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Utils.isConnect(context)) {
				if (msg.what == GETDATAOK) {
					// Reads the field when the message is handled, so if onFinish runs twice
					// first, only the latest bitmap is shown.
					if (bitmap != null) {
						setImageBitmap(bitmap);
						invalidate();
					}
				}
			} else
				ToastUtil.showUnConnectMessage(context, R.string.waiting_no_net,
						Toast.LENGTH_LONG);
		}
	};
}
