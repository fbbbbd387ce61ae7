package welrono.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The home banner. While a finger is on it the listener is told to stop the slide show, and to go
 * on when the finger is lifted.
 */
public class BannerGallery extends Gallery {
	private MoveListener moveListener;

	public BannerGallery(Context context) {
		super(context);
	}

	public BannerGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMoveListener(MoveListener moveListener) {
		this.moveListener = moveListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (moveListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				moveListener.onStopMove(this);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				moveListener.onStartMove(this);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface MoveListener {
		public void onStartMove(BannerGallery gallery);

		public void onStopMove(BannerGallery gallery);
	}
}
