/*
 * Tracks how far the user drags upward at the end of the list, switching the footer hint between
 * normal and ready. A release while ready, or a tap on the footer, becomes one onLoadMore call.
 * Touch handling uses raw screen Y so the distance keeps adding up while the list scrolls. Pull
 * loading starts disabled, and a screen must call setPullLoadEnable(true) to show the footer and
 * accept loads.
 */
package norvilia.android.tsou.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import norvilia.android.tsou.activity.R;

/**
 * A ListView with a "load more" footer. Tapping the footer, or pulling the list up past its end
 * and letting go, calls onLoadMore; the screens show their own loading dialog for each page, so
 * the footer stays ready for the next try, also after the last page or a try offline.
 */
public class XListView extends ListView implements View.OnClickListener {
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	/** 上拉超过该距离(像素)松手即加载 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private View mFooterContent;
	private TextView mHintView;
	private boolean mEnablePullLoad;
	private int mState = STATE_NORMAL;
	/**
	 * -1 means no touch is being tracked. It is reset on up or cancel so the next move starts
	 * fresh.
	 */
	private float mLastY = -1;
	/**
	 * Upward drag in pixels, added up only while the last row is on screen.
	 */
	private float mPullDistance;

	public XListView(Context context) {
		super(context);
		initFooter(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	private void initFooter(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mHintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(this);
		// Not selectable, so a footer tap never reaches the screen's OnItemClickListener.
		addFooterView(footer, null, false);
		// This calls setFooterState, so mHintView must already be found above.
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(STATE_NORMAL);
	}

	/**
	 * Only resets the hint, because the footer has no separate loading state to end.
	 */
	public void stopLoadMore() {
		setFooterState(STATE_NORMAL);
	}

	@Override
	public void onClick(View v) {
		startLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// getCount includes the footer, so this holds only when the footer is showing.
			// Anywhere else the total drops back to zero.
			if (getLastVisiblePosition() == getCount() - 1) {
				// Moving the finger up lowers rawY, so the difference is positive. Going from 400
				// to 340 adds 60, which passes the 50-pixel threshold.
				mPullDistance += mLastY - ev.getRawY();
			} else {
				mPullDistance = 0;
			}
			mLastY = ev.getRawY();
			if (mEnablePullLoad) {
				setFooterState(mPullDistance > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			mLastY = -1;
			if (mState == STATE_READY) {
				// Only a real release loads. A cancel drops back to normal without calling the
				// listener.
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		}
		// The event is always passed on so that normal scrolling and item clicks still work.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		if (!mEnablePullLoad) {
			return;
		}
		// The hint is reset before calling out, so the footer is ready again even if the listener
		// throws or loads nothing.
		setFooterState(STATE_NORMAL);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterState(int state) {
		mState = state;
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/**
	 * 列表的刷新与加载更多回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
