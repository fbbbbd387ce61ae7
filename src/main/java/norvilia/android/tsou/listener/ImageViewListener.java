package norvilia.android.tsou.listener;

/**
 * Told by OnClickImageView which position was clicked.
 */
public interface ImageViewListener {
	public void onClickImageView(int position);
}
