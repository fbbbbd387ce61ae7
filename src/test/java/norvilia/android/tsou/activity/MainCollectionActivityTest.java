/*
 * Drives the favourites screen through the tab host against the portal server, and checks paging,
 * opening a row, deleting rows by long press and retrying requests that get no reply. setUp sets
 * user id 1, starts the tab host, taps its second tab button and waits until the list holds a
 * first page of twelve rows. Every test then works on that shared list. rows() and title() read
 * the adapter directly, so the counts leave out the footer row the list adds.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.listview.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;
import welrono.protocol.Protocol;

@RunWith(RobolectricTestRunner.class)
public class MainCollectionActivityTest {

	private MainCollectionActivity favs;
	private XListView list;

	@Before
	public void setUp() {
		Phone.setUp(true);
		AdvDataShare.userId = "1";
		MainTabhostActivity host = Phone.start();
		// The user id must be set before this tap, so the favourites request is made for user 1,
		// whose list later checks read as Fav_List?id=1.
		MainTabhostActivity.mBtnList.get(1).performClick();
		favs = Phone.shown(host);
		list = (XListView) favs.findViewById(R.id.xListView);
		// Later counts start from this state: an adapter exists and exactly twelve data rows are
		// shown.
		Phone.waitUntil("the first page", () -> list.getAdapter() != null && rows() == 12);
	}

	@Test
	public void favouritesArePagedTwelveAtATime() {
		ChannelActivityTest.pages(favs, list, 12, 13);
		assertEquals("古城文化旅游节今日开幕", title(0));
		// With twelve rows per page, 13 rows means the second page brought one more favourite.
		assertEquals(13, rows());
	}

	@Test
	public void aRowOpensMainMessageOnThatItem() {
		// Position 3 is the fourth row; its article must be the one with id 502.
		list.performItemClick(null, 3, 3);
		Intent intent = shadowOf(favs).getNextStartedActivity();
		assertEquals(MainMessage.class.getName(), intent.getComponent().getClassName());
		MainMessage page = Robolectric.buildActivity(MainMessage.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.wv_web);
		Phone.waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://portal.example/service/News_Page?id=502", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aLongPressAsksThenDeletesTheRow() throws Exception {
		// Taken before any delete, so that once the first three rows are gone this title must be
		// at the top.
		String fourth = title(3);
		// consumed, so the release opens no article
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否删除当前数据？", shadowOf(ask).getMessage().toString());
		// Confirms the first delete; the next dialogs are opened before its reply has come.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// a second delete before the first is answered, a third asked before the first two are answered
		delete(1).performClick();
		Button third = delete(2);
		// The first two deletes have taken effect; the third dialog, asked earlier, is only
		// confirmed now.
		Phone.waitUntil("the rows to go", () -> rows() == 10);
		third.performClick();
		Phone.waitUntil("the third row to go", () -> rows() == 9);
		assertEquals(fourth, title(0));
		// The server's own list must also have lost ids 1 to 3 and kept id 4. The closing quote in
		// each pattern keeps id 1 from matching 10 or 11.
		String left = Protocol.getJsonData("Fav_List?id=1");
		assertTrue(left, !left.contains("\"id\":\"1\",") && !left.contains("\"id\":\"2\",")
				&& !left.contains("\"id\":\"3\",") && left.contains("\"id\":\"4\","));
	}

	@Test
	public void aRequestWithNoReplyIsTriedAgain() {
		// The next list request gets no reply, so the first load-more brings no rows.
		PortalServer.fail("Fav_List");
		favs.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.tasksDone();
		// A second load-more must ask for the same page again: 13 rows prove the failed page was
		// not counted as loaded.
		favs.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.waitUntil("the second page", () -> rows() == 13);
		// A delete whose request gets no reply must leave the row in place, so the count stays at
		// 13.
		PortalServer.fail("Fav_Del");
		delete(0).performClick();
		Phone.tasksDone();
		assertEquals(13, rows());
	}

	/** Long-presses the row: the dialog's delete button. */
	private Button delete(int row) {
		// The listener is called directly, with the row as both position and id, so the dialog
		// taken is whichever was shown last.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		return ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
	}

	private int rows() {
		// The footer is subtracted, so a full first page counts as 12 and not 13.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private String title(int row) {
		// A new row view is built for the position instead of reading a shown child, so rows off
		// screen can be read too.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.collection_item_title)).getText().toString();
	}
}
