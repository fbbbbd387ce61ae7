/*
 * Walks the reply list for the blog channel's first post from end to end. The post's reply count
 * starts BBSMessageList, which shows the first page of twelve replies and then the footer. The
 * test then sends a reply, lets one load more fail, and pages forward. State is shared through
 * statics: AdvDataShare.userId must be set before sending, and PortalServer.fail must be armed
 * before the load more it is meant to hit.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class BBSMessageListTest {

	/**
	 * Builds a fresh view for the position rather than reading a visible child, so rows off screen
	 * can be read too; position 0 holds the newest reply.
	 */
	private static String rowText(ListView rows, int position) {
		return ((TextView) rows.getAdapter().getView(position, null, rows)
				.findViewById(R.id.bbsmessage_list_style_title)).getText().toString();
	}

	@Test
	public void repliesPagedAndAReplyShowsInTheList() {
		Phone.setUp(true);
		BBSMessage post = BBSMessageTest.openFirstPost();
		post.findViewById(R.id.bbs_message_num).performClick();
		// Under Robolectric the tap only records the intent, so the reply screen is built from it
		// by hand on the next line.
		Intent intent = shadowOf(post).getNextStartedActivity();
		assertEquals(BBSMessageList.class.getName(), intent.getComponent().getClassName());
		BBSMessageList replies = Robolectric.buildActivity(BBSMessageList.class, intent).setup().get();
		ListView rows = (ListView) replies.findViewById(R.id.bbsmessage_list_listView);
		// A count above 1 means replies have arrived, because the footer alone counts as one row.
		Phone.waitUntil("the replies", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		// twelve replies, then the footer
		assertEquals(13, rows.getAdapter().getCount());
		assertEquals("古城的羊肉汤很地道。", rowText(rows, 0));
		// the reply's time in the date field, the post's title in the other
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("2013-05-20 12:14", ((TextView) row.findViewById(R.id.bbsmessage_list_style_date)).getText().toString());
		assertEquals("古城哪里的小吃最好吃", ((TextView) row.findViewById(R.id.bbsmessage_list_style_userName)).getText().toString());

		// Sending is checked against this static id, so the id is set directly instead of logging
		// in through the form.
		AdvDataShare.userId = "1";
		((EditText) replies.findViewById(R.id.bbsmessage_list_comments)).setText("夜市的烤串也不错");
		replies.findViewById(R.id.bbsmessage_list_send).performClick();
		Phone.waitUntil("the reply in the list", () -> "夜市的烤串也不错".equals(rowText(rows, 0)));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// Still 13 rows and not 14: after a reply the list reloads its first page, which is the
		// twelve newest replies, led by the new one, plus the footer.
		assertEquals(13, rows.getAdapter().getCount());

		// a page the server does not answer is asked for again by the next load more
		PortalServer.fail("BlogRe_List");
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		// Queues a marker task on AsyncTask's default serial executor. Tasks there run in order,
		// so once the flag is true, any load queued on that executor before the marker has had its
		// turn.
		boolean[] tried = new boolean[1];
		AsyncTask.execute(() -> tried[0] = true);
		Phone.waitUntil("the failed try", () -> tried[0]);
		// the second page, the last three of fifteen replies, under the first
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		// 16 rows: twelve replies from page one plus the last three of fifteen, and the footer.
		// Fifteen replies counts the one sent above.
		Phone.waitUntil("the second page", () -> rows.getAdapter().getCount() == 16);
		assertEquals("夜市的烤串也不错", rowText(rows, 0));
		assertEquals("吃完可以去城湖边走走。", rowText(rows, 12));
		assertEquals("收藏了，下周去试试。", rowText(rows, 14));
		// a reply posted there shows first, on the first page again
		((EditText) replies.findViewById(R.id.bbsmessage_list_comments)).setText("还有水煎包");
		replies.findViewById(R.id.bbsmessage_list_send).performClick();
		Phone.waitUntil("the first page again", () -> "还有水煎包".equals(rowText(rows, 0)));
		// Back to 13 rows, because the send reset the list to the first page and dropped page
		// two's three rows.
		assertEquals(13, rows.getAdapter().getCount());
	}
}
