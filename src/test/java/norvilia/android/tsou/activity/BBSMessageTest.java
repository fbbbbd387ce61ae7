/*
 * Covers the single post screen: opening it from the blog list's first row, showing the post's
 * title, date and body, and sending replies under the rules for login, empty text and the network.
 * Replies are read back from the portal with Protocol.getJsonData. openFirstPost and text are
 * reused by the reply list test. firstPostIntent is kept apart so that a test can change the
 * network or static state between getting the intent and building the screen.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;
import welrono.protocol.Protocol;

@RunWith(RobolectricTestRunner.class)
public class BBSMessageTest {

	/** Opens the blog channel and taps its first post. */
	static BBSMessage openFirstPost() {
		// The post is fetched after setup returns, so this waits for the title field to fill
		// before giving the screen back.
		BBSMessage post = Robolectric.buildActivity(BBSMessage.class, firstPostIntent()).setup().get();
		Phone.waitUntil("the post", () -> text(post, R.id.bbs_message_head).length() > 0);
		return post;
	}

	/** Opens the blog channel, taps its first post and gives the intent it starts. */
	private static Intent firstPostIntent() {
		BlogListActivity list = BlogListActivityTest.openBlogChannel();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		// Clicks row 0 using a freshly built row view; the list reacts by starting BBSMessage,
		// whose intent is taken on the next line.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(BBSMessage.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types the reply, taps send and waits for the toast that answers it. */
	private static String reply(BBSMessage post, String words) {
		((EditText) post.findViewById(R.id.bbs_message_comments)).setText(words);
		// Returns whatever Phone.toastAfter gives for the send button, and each test compares that
		// with the toast it expects.
		return Phone.toastAfter(post, R.id.bbs_message_send);
	}

	@Test
	public void postShowsTitleDateBodyAndTakesAReply() throws Exception {
		Phone.setUp(true);
		BBSMessage post = openFirstPost();
		assertEquals("古城哪里的小吃最好吃", text(post, R.id.bbs_message_head));
		assertEquals("2013-05-20 10:30", text(post, R.id.bbs_message_headDate));
		assertEquals("周末想去古城逛逛，大家推荐一下好吃的小吃吧。", text(post, R.id.bbs_message_body));

		AdvDataShare.userId = "1";
		assertEquals("发表成功", reply(post, "老街的胡辣汤 很好喝"));
		// A successful send empties the comment box.
		assertEquals("", text(post, R.id.bbs_message_comments));
		// Asks the server for a one-item first page of post 601's replies, and the sent text must
		// be in that page.
		assertTrue(Protocol.getJsonData("BlogRe_List?id=601&size=1&page=1").contains("老街的胡辣汤 很好喝"));
	}

	@Test
	public void replyNeedsLoginNetworkAndWordsAndTakesAnyTitle() throws Exception {
		Phone.setUp(true);
		// the newest post's title holds a space, as users' titles do
		assertEquals("1", Protocol.getJsonData("Blog_Add?obj.uid=1&obj.chid=6&obj.title=南湖+书店&obj.content=开业了"));
		BBSMessage post = openFirstPost();
		assertEquals("南湖 书店", text(post, R.id.bbs_message_head));
		// With AdvDataShare.userId not set yet, send starts LoadOrRegister and sets
		// AdvDataShare.TAG to "finish" instead of posting.
		post.findViewById(R.id.bbs_message_send).performClick();
		Intent login = shadowOf(post).getNextStartedActivity();
		assertEquals(LoadOrRegister.class.getName(), login.getComponent().getClassName());
		assertEquals("finish", AdvDataShare.TAG);

		AdvDataShare.userId = "1";
		// An empty reply is refused with the failure toast, even with a user set.
		assertEquals("发表失败", reply(post, ""));
		assertEquals("发表成功", reply(post, "恭喜开业"));
		// Offline, the reply is refused before it reaches the server. Post 616's replies hold the
		// online reply and lack the offline one.
		Phone.setOnline(false);
		assertEquals("网络未连接，请检查网络设置", reply(post, "没有网络"));
		String replies = Protocol.getJsonData("BlogRe_List?id=616");
		assertTrue(replies.contains("恭喜开业"));
		assertFalse(replies.contains("没有网络"));
	}

	@Test
	public void postOpenedOfflineOrUnansweredDropsItsLoadingDialogAndItsRepliesListBeforeItLoads() {
		Phone.setUp(true);
		Intent intent = firstPostIntent();
		Phone.setOnline(false);
		// Clearing the static post list makes the screen start with nothing loaded, as the comment
		// says.
		BBSMessage.blogBeanList = null; // no post loaded yet, as in a fresh process
		BBSMessage post = Robolectric.buildActivity(BBSMessage.class, intent).setup().get();
		// The latest dialog, the screen's loading dialog, must be closed again after the offline
		// start.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		Phone.setOnline(true);
		// Once back online, the reply count still opens a reply list that loads, even though this
		// post screen never showed a post.
		post.findViewById(R.id.bbs_message_num).performClick();
		BBSMessageList list = Robolectric.buildActivity(BBSMessageList.class, shadowOf(post).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.bbsmessage_list_listView);
		Phone.waitUntil("the replies", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		// a post the server does not give drops its loading dialog too
		PortalServer.fail("Blog_Json");
		Robolectric.buildActivity(BBSMessage.class, intent).setup();
		Phone.waitUntil("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
