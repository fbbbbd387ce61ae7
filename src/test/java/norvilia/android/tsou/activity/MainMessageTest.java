/*
 * Walks from the home screen through a channel tile and a list row to the MainMessage article
 * screen, then tests the article's title, page, comment count, comment posting, face picker,
 * sharing and collecting. launch builds each started activity from its intent and keeps its
 * controller in screens. backHome tears these screens down from the newest to the oldest, and quit
 * calls it after each test before closing the app. The static helpers home, launch and news are
 * also used by other test classes.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import welrono.protocol.Protocol;

@RunWith(RobolectricTestRunner.class)
public class MainMessageTest {

	/**
	 * The tile ids in slot order, so slot 0 is image_one and slot 5 is image_six.
	 */
	private static final int[] TILES = { R.id.image_one, R.id.image_two, R.id.image_three, R.id.image_four,
			R.id.image_five, R.id.image_six };

	/** The screens opened from the home screen; closed in turn, as the back key would. */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** Starts the app, as a fresh process would; the home screen with its channel tiles loaded. */
	static MainHomeActivity home() {
		Phone.setUp(true);
		// infoTyoe is reset before start, so a value left by an earlier test is not carried over.
		AdvDataShare.infoTyoe = "";
		MainHomeActivity home = Phone.shown(Phone.start());
		// The first tile page exists once the local activity activity0 is registered.
		Phone.waitUntil("channels", () -> home.getLocalActivityManager().getActivity("activity0") != null);
		return home;
	}

	/** Taps the home tile in that slot of the first page; the list screen it opens. */
	static Activity tile(MainHomeActivity home, int slot) throws Exception {
		Activity page = home.getLocalActivityManager().getActivity("activity0");
		page.findViewById(TILES[slot]).performClick();
		// The tile's intent is started from the tile page, so it is read from that page's shadow.
		return launch(shadowOf(page).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) throws Exception {
		// The class comes from the intent's component name; the unchecked cast gives the caller
		// the type it expects.
		ActivityController<T> c = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
		screens.add(c.setup());
		return c.get();
	}

	/** Goes back to the home screen. */
	static void backHome() {
		while (!screens.isEmpty()) {
			// The newest screen is paused, stopped and destroyed first, as repeated back presses
			// would do.
			screens.remove(screens.size() - 1).pause().stop().destroy();
		}
	}

	@After
	public void quit() {
		backHome();
		Phone.closeApp();
	}

	/** Taps the row of a list screen (or the first image of it in a grid); the article it opens. */
	static MainMessage row(Activity list, int row) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.xListView);
		// More than row + 1 items means the row exists apart from the footer.
		Phone.waitUntil("rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > row + 1);
		// Grid-style rows open their article from the image and not from a row click.
		View image = lv.getAdapter().getView(row, null, lv).findViewById(R.id.imageViewList);
		if (image != null) {
			image.performClick();
		} else {
			lv.performItemClick(null, row, row);
		}
		return launch(shadowOf(list).getNextStartedActivity());
	}

	/** The article of that row of the channel news list 本地新闻 (tile 5). */
	static MainMessage news(int row) throws Exception {
		// Slot 4 is the fifth tile, the local news list.
		MainMessage m = row(tile(home(), 4), row);
		// The comment count arrives after the page, so the wait lasts until the button shows only
		// digits.
		Phone.waitUntil("count", () -> text(m, R.id.btn_comments).matches("\\d+"));
		return m;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String page(MainMessage m) {
		return shadowOf((WebView) m.findViewById(R.id.wv_web)).getLastLoadedUrl();
	}

	@Test
	public void articleShowsTitlePageAndCommentCount() throws Exception {
		MainMessage m = news(0);
		assertEquals("本地新闻", text(m, R.id.tv_title));
		assertEquals("http://portal.example/service/News_Page?id=501", page(m));
		assertEquals("14", text(m, R.id.btn_comments));
	}

	@Test
	public void eachListOpensItsOwnItem() throws Exception {
		MainHomeActivity home = home();
		MainMessage image = row(tile(home, 1), 0);
		Phone.waitUntil("count", () -> text(image, R.id.btn_comments).matches("\\d+"));
		assertEquals("http://portal.example/service/News_Page?id=201", page(image));
		assertEquals("1", text(image, R.id.btn_comments));

		backHome();
		MainMessage company = row(tile(home, 2), 0);
		Phone.waitUntil("page", () -> page(company) != null);
		assertEquals("http://portal.example/service/Company_Page?id=301", page(company));
		// For a company item the comments button holds the collection_title text, and the comment
		// bar is hidden.
		assertEquals(company.getString(R.string.collection_title), text(company, R.id.btn_comments));
		assertEquals(View.GONE, company.findViewById(R.id.relativeLayout3).getVisibility());
		AdvDataShare.userId = "1";
		// With a user set, tapping it collects; this item was already collected, so the toast is
		// delete_repeat.
		assertEquals(company.getString(R.string.delete_repeat), Phone.toastAfter(company, R.id.btn_comments));
		AdvDataShare.userId = "";

		backHome();
		MainMessage job = row(tile(home, 3), 0);
		Phone.waitUntil("count", () -> text(job, R.id.btn_comments).matches("\\d+"));
		assertEquals("http://portal.example/service/News_Page?id=401", page(job));
		assertEquals("1", text(job, R.id.btn_comments));

		backHome();
		// Tile 0 opens a tab group; the content of its second tab is the local activity named
		// activity.
		ActivityGroup menu = (ActivityGroup) tile(home, 0);
		RadioGroup tabs = (RadioGroup) menu.findViewById(R.id.buttom_radioGroup);
		Phone.waitUntil("tabs", () -> tabs.getChildCount() == 2);
		tabs.getChildAt(1).performClick();
		MainMessage city = row(menu.getLocalActivityManager().getActivity("activity"), 0);
		Phone.waitUntil("count", () -> text(city, R.id.btn_comments).matches("\\d+"));
		assertEquals("http://portal.example/service/News_Page?id=1201", page(city));
		assertEquals("1", text(city, R.id.btn_comments));

		backHome();
		((EditText) home.findViewById(R.id.search_EditText)).setText("公交");
		home.findViewById(R.id.search_button).performClick();
		MainMessage found = row(launch(shadowOf(home).getNextStartedActivity()), 0);
		Phone.waitUntil("count", () -> text(found, R.id.btn_comments).matches("\\d+"));
		assertEquals("http://portal.example/service/News_Page?id=504", page(found));
		assertEquals("0", text(found, R.id.btn_comments));
	}

	@Test
	public void commentNeedsLoginRefusesAnEmptyOneThenIsPublishedOnceOnly() throws Exception {
		MainMessage m = news(0);
		m.findViewById(R.id.iv_wirte).performClick();
		assertEquals(View.VISIBLE, m.findViewById(R.id.relativeLayout2).getVisibility());
		EditText box = (EditText) m.findViewById(R.id.et_comments);
		box.setText("好活动");
		// Without a user id the send opens the login screen instead of posting.
		m.findViewById(R.id.btn_send).performClick();
		assertEquals(LoadOrRegister.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		AdvDataShare.userId = "1";
		box.setText("");
		assertEquals(m.getString(R.string.publishFailed), Phone.toastAfter(m, R.id.btn_send));
		// The empty comment fails, and the server's count stays at 14.
		assertEquals("14", Protocol.getJsonData("News_DisCount?id=501"));

		box.setText("好活动");
		assertEquals(m.getString(R.string.publishedSuccessfully), Phone.toastAfter(m, R.id.btn_send));
		assertEquals("", box.getText().toString());
		Phone.waitUntil("new count", () -> text(m, R.id.btn_comments).equals("15"));
		assertTrue(Protocol.getJsonData("NewsDis_List?id=501").contains("好活动"));

		box.setText("好活动");
		// The same text a second time is refused as a duplicate, and the count stays at 15.
		assertEquals(m.getString(R.string.duplicatepublication), Phone.toastAfter(m, R.id.btn_send));
		assertEquals("15", Protocol.getJsonData("News_DisCount?id=501"));
	}

	@Test
	public void aTappedFaceGoesIntoTheBox() throws Exception {
		MainMessage m = news(0);
		GridView faces = (GridView) m.findViewById(R.id.gv_message_exfaces);
		m.findViewById(R.id.iv_wirte).performClick();
		m.findViewById(R.id.btn_expression).performClick();
		assertEquals(View.VISIBLE, faces.getVisibility());
		// Position 2 is the third face, which puts the code [f003] into the box together with one
		// ImageSpan that draws it.
		assertEquals(104, faces.getAdapter().getCount());
		faces.performItemClick(faces.getAdapter().getView(2, null, faces), 2, 2);
		Spanned text = ((EditText) m.findViewById(R.id.et_comments)).getText();
		assertEquals("[f003]", text.toString());
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
	}

	@Test
	public void shareNamesTheItemAndCollectNeedsLoginThenSucceedsOnce() throws Exception {
		MainMessage m = news(6);
		// The share text begins with the item's share address followed by a space.
		assertTrue(AdvDataShare.shareString, AdvDataShare.shareString.startsWith("http://portal.example/service/apk/view/6 "));
		m.findViewById(R.id.collect_bt).performClick();
		assertEquals(LoadOrRegister.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

		AdvDataShare.userId = "1";
		assertEquals(m.getString(R.string.collect_succeed), Phone.toastAfter(m, R.id.collect_bt));
		// Collecting adds infoid 507 to user 1's favourites; a second collect gets delete_repeat.
		assertTrue(Protocol.getJsonData("Fav_List?id=1").contains("\"infoid\":\"507\""));
		assertEquals(m.getString(R.string.delete_repeat), Phone.toastAfter(m, R.id.collect_bt));
	}
}
