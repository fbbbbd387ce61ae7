package norvilia.android.tsou.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import norvilia.android.tsou.util.UtilString;

/**
 * 表情适配器: one ImageView per face in UtilString.imgDrawable. Each view's tag is the text that
 * stands for the face in a message, its resource name in brackets, e.g. "[f001]".
 */
public class GridViewFaceAdapter extends BaseAdapter {
	/** Same size as the face spans the screens put into the text. */
	private static final int FACE_SIZE = 45;
	private Context mContext;

	public GridViewFaceAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return UtilString.imgDrawable.length;
	}

	@Override
	public Object getItem(int position) {
		return UtilString.imgDrawable[position];
	}

	/**
	 * The face's drawable id; the screens pass it to getDrawable.
	 */
	@Override
	public long getItemId(int position) {
		return UtilString.imgDrawable[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new GridView.LayoutParams(FACE_SIZE, FACE_SIZE));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		int id = UtilString.imgDrawable[position];
		imageView.setImageResource(id);
		imageView.setTag("[" + mContext.getResources().getResourceEntryName(id) + "]");
		return imageView;
	}
}
