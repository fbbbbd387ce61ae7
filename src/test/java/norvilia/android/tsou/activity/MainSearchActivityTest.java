/*
 * Exercises the search tab on a Robolectric device. It opens the tab, lets the hot-keyword list
 * load, and checks rows by building their views straight from the adapter. It then taps a keyword
 * and follows the search into the results screen. The helpers rows, assertRow and text read the
 * list only through its adapter, so they work whether or not the ListView has laid out those rows.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainSearchActivityTest {

	@Test
	public void hotKeywordsPageOnLoadMoreAndATappedWordIsSearched() {
		Phone.setUp(true);
		MainTabhostActivity host = Phone.start();
		// Tab index 3 is the one whose content frame then shows the MainSearchActivity used below.
		MainTabhostActivity.mBtnList.get(3).setChecked(true);
		final MainSearchActivity search = Phone.shown(host);
		final ListView list = (ListView) search.findViewById(R.id.xListView);
		// After this shared paging step the list is expected to hold 16 keyword rows, which the
		// count check below confirms.
		ChannelActivityTest.pages(search, list, 12, 16);
		assertRow(list, 0, "0 古城 986", R.drawable.bg_1);
		assertRow(list, 2, "2 日月湖 764", R.drawable.bg_1);
		assertRow(list, 3, "3 应天书院 652", R.drawable.bg_2);
		assertRow(list, 15, "15 公园 76", R.drawable.bg_2);
		assertEquals(16, rows(list));

		// Tapping row 4 puts its keyword into the search box. The search button then records an
		// intent, and the results screen is built from that intent because Robolectric starts
		// nothing by itself.
		shadowOf(list).performItemClick(4);
		assertEquals("芒砀山", ((TextView) search.findViewById(R.id.grabble_e)).getText().toString());
		search.findViewById(R.id.grabble_bt).performClick();
		NotMenuNewsListActivity results = Robolectric.buildActivity(NotMenuNewsListActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		final ListView found = (ListView) results.findViewById(R.id.xListView);
		// The results load asynchronously, so the test polls until the list has at least one row.
		Phone.waitUntil("the results", () -> rows(found) > 0);
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < rows(found); i++) {
			titles.append(text(found.getAdapter().getView(i, null, found), R.id.mainlist_title)).append(';');
		}
		assertEquals("芒砀山汉墓;芒砀山旅游招聘导游;芒砀山景区游客创新高;永城芒砀山;", titles.toString());
	}

	/**
	 * Footer views are subtracted so that a load-more footer is not counted as a row. With no
	 * adapter set yet the result is 0.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * A fresh view is built with no view to recycle, and its three texts are joined with single
	 * spaces, e.g. "0 古城 986". The image is checked by the resource id its drawable was created
	 * from.
	 */
	private static void assertRow(ListView list, int position, String texts, int mark) {
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(texts, text(row, R.id.hood_num) + " " + text(row, R.id.hood_str) + " " + text(row, R.id.hood_click));
		ImageView img = (ImageView) row.findViewById(R.id.hood_img);
		assertEquals(mark, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
