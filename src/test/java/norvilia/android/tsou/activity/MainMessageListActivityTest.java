/*
 * Opens the comment list from an article's comment button, then checks paging, retrying a page
 * that got no reply, posting a comment, and the article's comment count after going back. The
 * adapter count always includes one footer row, so a first page of twelve comments counts as 12 +
 * 1.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import portal.PortalServer;
import welrono.protocol.Protocol;

@RunWith(RobolectricTestRunner.class)
public class MainMessageListActivityTest {

	@Test
	public void commentsArePagedCommentedAndBackRefreshesTheCount() throws Exception {
		MainMessage m = MainMessageTest.news(0);
		m.findViewById(R.id.btn_comments).performClick();
		// The list is started for a result, so its result can later be handed back to the article.
		IntentForResult asked = shadowOf(m).getNextStartedActivityForResult();
		MainMessageListActivity l = MainMessageTest.launch(asked.intent);
		ListView lv = (ListView) l.findViewById(R.id.mainmessage_list_listView);
		Phone.waitUntil("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12 + 1);
		TextView first = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.mainmessage_list_style_title);
		assertEquals("今年的旅游节节目很多。", first.getText().toString());
		// a page the server does not answer is asked for again by the next load more
		PortalServer.fail("NewsDis_List");
		l.findViewById(R.id.xlistview_footer_content).performClick();
		// Runs the failed reply on the main thread before the second load-more asks for the page
		// again.
		shadowOf(Looper.getMainLooper()).idle();
		l.findViewById(R.id.xlistview_footer_content).performClick();
		// The two comments left over after the first page bring 14 rows plus the footer.
		Phone.waitUntil("next page", () -> lv.getAdapter().getCount() == 14 + 1);

		AdvDataShare.userId = "1";
		l.findViewById(R.id.mainmessage_list_wirte).performClick();
		EditText box = (EditText) l.findViewById(R.id.mainmessage_list_comments);
		box.setText("人真多");
		assertEquals(l.getString(R.string.publishedSuccessfully), Phone.toastAfter(l, R.id.mainmessage_list_send));
		assertEquals("", box.getText().toString());
		assertTrue(Protocol.getJsonData("NewsDis_List?id=501").contains("人真多"));
		// After a post the list reloads from its first page, with the new comment on top.
		Phone.waitUntil("the list again", () -> lv.getAdapter().getCount() == 12 + 1);
		TextView newest = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.mainmessage_list_style_title);
		assertEquals("人真多", newest.getText().toString());

		l.findViewById(R.id.mainmessage_list_back).performClick();
		assertTrue(l.isFinishing());
		// Hands the list's result back to the article, as the system would; the count then reads
		// 15.
		shadowOf(m).receiveResult(asked.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
		assertEquals("15", ((TextView) m.findViewById(R.id.btn_comments)).getText().toString());
	}
}
