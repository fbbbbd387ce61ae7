/*
 * Checks the blog channel list and provides the helpers the other blog tests build on.
 * openBlogChannel reaches the list from the home pager's sixth tile, showList builds a
 * BlogListActivity from an intent and waits for its rows, and rowTitle reads a row's title. The
 * test checks the list's title, paging to fifteen posts, and the send button leading to BBSReport.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlogListActivityTest {

	/** Starts the app and taps the blog tile (商丘论坛, the sixth) on the home pager's first page. */
	static BlogListActivity openBlogChannel() {
		ChannelActivity tiles = ChannelActivityTest.tiles(0);
		tiles.findViewById(R.id.image_six).performClick();
		Intent intent = shadowOf(tiles).getNextStartedActivity();
		assertEquals(BlogListActivity.class.getName(), intent.getComponent().getClassName());
		// The tap also sets the static contentSign, which the screens opened later read.
		assertEquals("BlogListActivity", AdvDataShare.contentSign);
		return showList(intent);
	}

	static BlogListActivity showList(Intent intent) {
		BlogListActivity list = Robolectric.buildActivity(BlogListActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		// More than one row means posts have loaded, because the footer alone counts as one row.
		Phone.waitUntil("the posts", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		return list;
	}

	static String rowTitle(ListView rows, int position) {
		// Builds a fresh view for the position instead of using a visible child, so rows off
		// screen can be read.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.collection_item_title))
				.getText().toString();
	}

	@Test
	public void blogTileListsPostsPagedAndSendOpensTheForm() {
		Phone.setUp(true);
		BlogListActivity list = openBlogChannel();
		assertEquals("商丘论坛", ((TextView) list.findViewById(R.id.top_title_tv)).getText().toString());
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		// twelve posts, then the footer
		assertEquals(13, rows.getAdapter().getCount());
		// Twelve posts and then fifteen; a third load more gives the not_data toast.
		ChannelActivityTest.pages(list, rows, 12, 15);
		assertEquals("古城哪里的小吃最好吃", rowTitle(rows, 0));
		assertEquals("找工作经验分享", rowTitle(rows, 11));
		assertEquals("梁园老街改造意见征集", rowTitle(rows, 14));
		// 16 rows: fifteen posts and the footer, because the third load more added nothing.
		assertEquals(16, rows.getAdapter().getCount());

		list.findViewById(R.id.login_zc).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(BBSReport.class.getName(), intent.getComponent().getClassName());
		// The blog list's send button sets TAG to "BbsReport"; the feedback path reaches the same
		// form with other settings.
		assertEquals("BbsReport", AdvDataShare.TAG);
	}
}
