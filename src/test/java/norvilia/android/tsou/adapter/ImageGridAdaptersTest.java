/*
 * Builds ImageListAdapter and ImageCompanyAdapter over JSON items on a plain activity with the
 * data cache set up. The first test checks row counts, which cells show, and what a tap opens,
 * including a short last row drawn into a recycled full row. The second test checks that image
 * loads still running when clearDownloadData is called finish without logging anything. Both
 * adapters keep their items in static datalist fields, so each test sets them first and empties
 * them at the end.
 */
package norvilia.android.tsou.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import norvilia.android.tsou.activity.Phone;
import norvilia.android.tsou.activity.R;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.bean.AdvertisingBean;
import norvilia.android.tsou.bean.CompanyImageBean;
import norvilia.android.tsou.bean.ImageListBean;
import norvilia.android.tsou.datacache.DataCacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The image lists' rows: two images a row (ImageListAdapter), three logos a row (ImageCompanyAdapter). */
@RunWith(RobolectricTestRunner.class)
public class ImageGridAdaptersTest {

	@Test
	public void rowsOfTwoAndOfThreeEndInAShortRow() {
		Phone.setUp(true);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		DataCacheManager.init(screen);
		ImageListAdapter images = new ImageListAdapter(screen, screen.getWindowManager());
		// datalist is static, so it is reset to an empty list and only these five items count.
		ImageListAdapter.datalist = new ArrayList<ImageListBean>();
		images.setList(new Gson().fromJson(items(5, "iid"), new TypeToken<ArrayList<ImageListBean>>() {
		}.getType()));
		// Five items at two per row give three rows: (0,1), (2,3) and (4).
		assertEquals(3, images.getCount());
		View row = images.getView(1, null, null);
		assertEquals("t2 t3", text(row, R.id.textViewList) + " " + text(row, R.id.textViewList1));
		row.findViewById(R.id.imageViewList1).performClick();
		assertOpened(screen, "t3", 3, "ImageListAdapter");
		// the short last row in the recycled view of a full one: its missing cell shows and opens nothing
		row = images.getView(2, row, null);
		assertEquals("t4", text(row, R.id.textViewList));
		assertEquals(View.INVISIBLE, ((View) row.findViewById(R.id.textViewList1).getParent()).getVisibility());
		row.findViewById(R.id.imageViewList1).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		row.findViewById(R.id.imageViewList).performClick();
		assertOpened(screen, "t4", 4, "ImageListAdapter");
		// Drawing row 1 again into the same view must make the second cell visible again, so a
		// hidden state does not carry over through recycling.
		row = images.getView(1, row, null);
		assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.textViewList1).getParent()).getVisibility());

		ImageCompanyAdapter logos = new ImageCompanyAdapter(screen, screen.getWindowManager());
		ImageCompanyAdapter.datalist = new ArrayList<CompanyImageBean>();
		logos.setList(new Gson().fromJson(items(7, "id"), new TypeToken<ArrayList<CompanyImageBean>>() {
		}.getType()));
		// Seven logos at three per row give three rows: (0,1,2), (3,4,5) and (6). The third cell
		// of row 1 is item 5.
		assertEquals(3, logos.getCount());
		row = logos.getView(1, null, null);
		row.findViewById(R.id.imageViewList2).performClick();
		assertOpened(screen, "t5", 5, "ImageCompanyAdapter");
		// Row 2 holds only item 6, so cells 1 and 2 are hidden and tapping them starts nothing.
		row = logos.getView(2, row, null);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.imageViewList1).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.imageViewList2).getVisibility());
		row.findViewById(R.id.imageViewList1).performClick();
		row.findViewById(R.id.imageViewList2).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		row.findViewById(R.id.imageViewList).performClick();
		assertOpened(screen, "t6", 6, "ImageCompanyAdapter");
		// The static lists are emptied so their items do not carry into other tests in the same
		// JVM.
		ImageListAdapter.datalist.clear();
		ImageCompanyAdapter.datalist.clear();
	}

	@Test
	public void aLoadThatEndsAfterClearDownloadDataIsDropped() {
		Phone.setUp(true);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		DataCacheManager.init(screen);
		ImageListAdapter.datalist = new Gson().fromJson(items(1, "iid"), new TypeToken<ArrayList<ImageListBean>>() {
		}.getType());
		ImageCompanyAdapter.datalist = new Gson().fromJson(items(1, "id"), new TypeToken<ArrayList<CompanyImageBean>>() {
		}.getType());
		BananerItemAdapter banner = new BananerItemAdapter(screen, new Gson().fromJson(items(1, "id"),
				new TypeToken<ArrayList<AdvertisingBean>>() {
				}.getType()));
		ImageListAdapter images = new ImageListAdapter(screen, screen.getWindowManager());
		ImageCompanyAdapter logos = new ImageCompanyAdapter(screen, screen.getWindowManager());
		// Each getView on a fresh view starts an image load for its item's logo. The clear calls
		// below follow before those loads can finish.
		banner.getView(0, null, null);
		images.getView(0, null, null);
		logos.getView(0, null, null);
		banner.clearDownloadData();
		images.clearDownloadData();
		logos.clearDownloadData();
		// one task thread: a later load of another image ends after theirs
		final boolean[] loaded = new boolean[1];
		DataCacheManager.getInstance().getBitmap("p9.png", (id, bitmap) -> loaded[0] = true);
		Phone.waitUntil("the loads", () -> loaded[0]);
		// The loads that end after the clear leave no entry under the TaskManager log tag. This is
		// how the test shows their results are dropped without error.
		assertEquals(0, ShadowLog.getLogsForTag("TaskManager").size());
		ImageListAdapter.datalist.clear();
		ImageCompanyAdapter.datalist.clear();
	}

	/**
	 * Builds a JSON array of n items with ids and titles numbered from 0. For example, items(1,
	 * "id") gives [{"id":"0","chid":"2","title":"t0","logo":"p0.png"}].
	 */
	private static String items(int n, String idKey) {
		StringBuilder json = new StringBuilder("[");
		for (int i = 0; i < n; i++) {
			json.append(i == 0 ? "" : ",").append("{\"" + idKey + "\":\"" + i + "\",\"chid\":\"2\",\"title\":\"t" + i
					+ "\",\"logo\":\"p" + i + ".png\"}");
		}
		return json.append("]").toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next intent the screen recorded. It must target MainMessage, carry the item's
	 * title as mainlistName and its number as count (-1 if absent), and have set contentSign to
	 * the adapter's name.
	 */
	private static void assertOpened(Activity screen, String title, int count, String sign) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals("norvilia.android.tsou.activity.MainMessage", intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("mainlistName"));
		assertEquals(count, intent.getIntExtra("count", -1));
		assertEquals(sign, AdvDataShare.contentSign);
	}
}
