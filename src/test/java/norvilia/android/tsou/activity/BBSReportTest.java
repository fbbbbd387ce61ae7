/*
 * Tests the BBSReport form, which is reached in two ways: the blog list's send button opens it for
 * a new post, and the settings feedback entry opens it for feedback. From settings the contact
 * block is visible; from the blog list it is hidden. submit fills the title and content and
 * returns the toast. In these tests a form that saves finishes itself, and a refused one stays
 * open.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BBSReportTest {

	/** Taps the blog list's send button and shows the form it opens. */
	private static BBSReport newPostForm(BlogListActivity list) {
		// login_zc is the blog list's send button; the intent it starts is built into the form.
		list.findViewById(R.id.login_zc).performClick();
		return Robolectric.buildActivity(BBSReport.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** Fills the form, taps submit and waits for the toast that answers it. */
	private static String submit(BBSReport form, String title, String content) {
		((EditText) form.findViewById(R.id.bbs_report_titleET)).setText(title);
		((EditText) form.findViewById(R.id.bbs_report_cotentET)).setText(content);
		return Phone.toastAfter(form, R.id.bbs_report_report);
	}

	@Test
	public void newPostAsksLoggedOutUserToLogInAndIsListedOnceSaved() {
		Phone.setUp(true);
		BlogListActivity list = BlogListActivityTest.openBlogChannel();
		BBSReport form = newPostForm(list);
		// The contact block is hidden when the form is opened for a new post.
		assertEquals(View.GONE, form.findViewById(R.id.contact).getVisibility());
		// Submitting while logged out starts LoadOrRegister instead of posting.
		form.findViewById(R.id.bbs_report_report).performClick();
		Intent login = shadowOf(form).getNextStartedActivity();
		assertEquals(LoadOrRegister.class.getName(), login.getComponent().getClassName());

		LoadOrRegister asked = Robolectric.buildActivity(LoadOrRegister.class, login).setup().get();
		((EditText) asked.findViewById(R.id.load_userName_edit)).setText("zhangsan");
		((EditText) asked.findViewById(R.id.load_userPw_edit)).setText("123456");
		asked.findViewById(R.id.userload_login).performClick();
		// The login screen finishes once the login is accepted. The form below it is still open
		// and now has a user.
		Phone.waitUntil("the login to close", () -> asked.isFinishing());
		// the same form posts after the login
		assertEquals("提交成功", submit(form, "南湖 新开了书店", "书店在南湖边，周末去看看。"));
		assertTrue(form.isFinishing());
		// Rebuilding the list from its original intent fetches it again, and the new post is row
		// 0.
		ListView rows = (ListView) BlogListActivityTest.showList(list.getIntent()).findViewById(R.id.xListView);
		assertEquals("南湖 新开了书店", BlogListActivityTest.rowTitle(rows, 0));
	}

	@Test
	public void feedbackFromSettingsIsSaved() {
		Phone.setUp(true);
		MainTabhostActivity host = Phone.start();
		// Bottom tab 4 shows the settings screen, which Phone.shown returns as
		// MainSettingActivity.
		MainTabhostActivity.mBtnList.get(4).performClick();
		MainSettingActivity settings = Phone.shown(host);
		settings.findViewById(R.id.personal_feedback_layout).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(BBSReport.class.getName(), intent.getComponent().getClassName());
		BBSReport form = Robolectric.buildActivity(BBSReport.class, intent).setup().get();
		assertEquals(View.VISIBLE, form.findViewById(R.id.contact).getVisibility());
		((EditText) form.findViewById(R.id.phone)).setText("13800000000");
		assertEquals("提交成功", submit(form, "希望增加 公交查询", "能不能加上公交线路查询？"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void formRefusesEmptyTextsAndWorksOnlyOnline() {
		Phone.setUp(true);
		AdvDataShare.userId = "1";
		BBSReport form = newPostForm(BlogListActivityTest.openBlogChannel());
		// An empty title is refused, and the form stays open for another try.
		assertEquals("提交失败", submit(form, "", "没有标题"));
		assertFalse(form.isFinishing());
		Phone.setOnline(false);
		// Offline, the submit gives the no-network toast.
		assertEquals("网络未连接，请检查网络设置", submit(form, "标题", "内容"));
		Phone.setOnline(true);
		AdvDataShare.TAG = "Feedback";
		// Built with no intent and TAG set to "Feedback"; in this setup an empty content is
		// refused too, and the form stays open.
		form = Robolectric.buildActivity(BBSReport.class).setup().get();
		assertEquals("提交失败", submit(form, "没有内容", ""));
		assertFalse(form.isFinishing());
	}
}
