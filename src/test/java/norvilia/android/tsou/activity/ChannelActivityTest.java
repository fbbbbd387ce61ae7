/*
 * Checks that each tile on the home pager starts the screen for its channel type, with the page,
 * the slot and the static AdvDataShare values set. The test then walks each channel screen through
 * paging, tapping an item, and the MainMessage screen that item opens. tiles starts the app and
 * returns a channel page, and open taps a tile and builds the screen it starts. pages drives the
 * pattern of two pages and then no more data, and article checks the started intent and
 * contentSign. Adapter rows and AdvDataShare are static, so setUp clears them before each test.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import norvilia.android.tsou.adapter.EmploymentAdapter;
import norvilia.android.tsou.adapter.ImageCompanyAdapter;
import norvilia.android.tsou.adapter.ImageListAdapter;
import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.mainTabManage.MainListViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Jobs 9 to 13: a tile on the home pager opens the screen of its channel. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

	/** The home screen of the last start. */
	private static MainHomeActivity home;

	/** The list adapters' rows and the item type are statics that an earlier test's screens leave set. */
	@Before
	public void setUp() {
		// The adapters keep their rows in static lists, so rows left by an earlier test would
		// inflate the counts these tests check.
		Phone.setUp(true);
		ImageListAdapter.datalist.clear();
		ImageCompanyAdapter.datalist.clear();
		MainListViewAdapter.datalist.clear();
		EmploymentAdapter.datalist.clear();
		AdvDataShare.infoTyoe = "";
	}

	@Test
	public void menuChannelShowsATabPerSubChannelAndAnotherTabReloads() {
		MenuActivity menu = open(tiles(0), R.id.image_one, MenuActivity.class);
		assertEquals("魅力商丘", text(menu.getWindow().getDecorView(), R.id.top_title_tv));
		RadioGroup tabs = (RadioGroup) menu.findViewById(R.id.buttom_radioGroup);
		// There is one tab per sub-channel the server gives, two here.
		Phone.waitUntil("the tabs", () -> tabs.getChildCount() == 2);
		assertEquals("城市风光", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("城市动态", ((TextView) tabs.getChildAt(1)).getText().toString());
		ViewPager pager = (ViewPager) menu.findViewById(R.id.viewPager1);
		// The tab screens are held in the LocalActivityManager under the ids "imageListActivity"
		// and "activity".
		Activity images = menu.getLocalActivityManager().getActivity("imageListActivity");
		ListView imageRows = (ListView) images.findViewById(R.id.xListView);
		// The counts are rows, not images, because this list shows images two to a row.
		pages(images, imageRows, 6, 8);
		View first = row(imageRows, 0);
		// A row joins the captions of its two images.
		assertEquals("日月湖晨曦 南湖公园", text(first, R.id.textViewList) + " " + text(first, R.id.textViewList1));

		tabs.getChildAt(1).performClick();
		Activity news = menu.getLocalActivityManager().getActivity("activity");
		ListView newsRows = (ListView) news.findViewById(R.id.xListView);
		// Thirteen rows is twelve news items and the footer. The second tab's screen then becomes
		// the pager's child 0, taking the place of the image screen.
		Phone.waitUntil("the news tab", () -> newsRows.getCount() == 13);
		assertSame(news.getWindow().getDecorView(), pager.getChildAt(0));
		assertEquals("古城景区举办灯会", text(row(newsRows, 0), R.id.mainlist_title));
		newsRows.performItemClick(row(newsRows, 1), 1, 1);
		article(news, "日月湖开通游船", 1, "MainListViewAdapter");

		tabs.getChildAt(0).performClick();
		// Seven rows, six and the footer: going back to the image tab reloads its first page and
		// drops the second.
		Phone.waitUntil("the image tab again", () -> imageRows.getCount() == 7);
		assertSame(images.getWindow().getDecorView(), pager.getChildAt(0));
		// Tapping the image in row 0 opens article 0, with the sign set to "ImageListAdapter".
		row(imageRows, 0).findViewById(R.id.imageViewList).performClick();
		article(images, "日月湖晨曦", 0, "ImageListAdapter");
	}

	@Test
	public void imageChannelPagesTwoARowAndAnImageOpensMainMessage() {
		Activity list = open(tiles(0), R.id.image_two, NotMenuImageListActivity.class);
		assertEquals("图说商丘", text(list.getWindow().getDecorView(), R.id.top_title_tv));
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		pages(list, rows, 6, 8);
		assertEquals("三陵台", text(row(rows, 7), R.id.textViewList));
		// imageViewList1 is the second image of row 1. With two to a row, its index is 1 × 2 + 1 =
		// 3, the count checked next.
		row(rows, 1).findViewById(R.id.imageViewList1).performClick();
		Intent intent = article(list, "阏伯台", 3, "ImageListAdapter");
		assertEquals("image", AdvDataShare.infoTyoe);

		MainMessage message = Robolectric.buildActivity(MainMessage.class, intent).setup().get();
		WebView web = (WebView) message.findViewById(R.id.wv_web);
		Phone.waitUntil("the article page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The article URL is built from the item's id on the portal service.
		assertEquals("http://portal.example/service/News_Page?id=204", shadowOf(web).getLastLoadedUrl());
		assertEquals("图说商丘", text(message.getWindow().getDecorView(), R.id.tv_title));
		// fetch reads the page straight from the server, to show that the URL serves the article.
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("<h1>阏伯台</h1>"));
	}

	@Test
	public void companyChannelShowsLogosThreeARowAndALogoOpensItsPage() {
		ChannelActivity tiles = tiles(0);
		// opened offline: the dialog closes, and the first load more online asks for the first page
		Phone.setOnline(false);
		Activity list = open(tiles, R.id.image_three, NotMenuCompanyListActivity.class);
		Phone.waitUntil("no_net", () -> list.getString(R.string.waiting_no_net).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Phone.setOnline(true);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		assertEquals("企业名录", text(list.getWindow().getDecorView(), R.id.top_title_tv));
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		// With logos three to a row, twelve rows come first and then thirteen.
		pages(list, rows, 12, 13);
		row(rows, 1).findViewById(R.id.imageViewList2).performClick();
		// imageViewList2 is the third logo of row 1: 1 × 3 + 2 = 5.
		Intent intent = article(list, "应天文化传媒公司", 5, "ImageCompanyAdapter");
		MainMessage message = Robolectric.buildActivity(MainMessage.class, intent).setup().get();
		WebView web = (WebView) message.findViewById(R.id.wv_web);
		Phone.waitUntil("the company page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://portal.example/service/Company_Page?id=306", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void employmentChannelPagesAndARowOpensMainMessage() {
		Activity list = open(tiles(0), R.id.image_four, EmploymentActivity.class);
		assertEquals("招聘求职", text(list.getWindow().getDecorView(), R.id.top_title_tv));
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		pages(list, rows, 12, 15);
		assertEquals("商丘同城网络招聘客服", text(row(rows, 13), R.id.collection_item_title));
		// Row 13 is clicked with position and id 13, and the started intent carries count 13.
		rows.performItemClick(row(rows, 13), 13, 13);
		article(list, "商丘同城网络招聘客服", 13, "EmploymentActivity");
	}

	@Test
	public void newsChannelPagesAndARowOpensMainMessage() {
		Activity list = open(tiles(0), R.id.image_five, NotMenuNewsListActivity.class);
		assertEquals("本地新闻", text(list.getWindow().getDecorView(), R.id.top_title_tv));
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		// a load more tried offline leaves the footer ready for the next try
		Phone.waitUntil("the first page", () -> rows.getCount() == 13);
		Phone.setOnline(false);
		// An offline load more gives the no-network toast and leaves the footer ready for the next
		// try.
		assertEquals(list.getString(R.string.waiting_no_net), Phone.toastAfter(list, R.id.xlistview_footer_content));
		Phone.setOnline(true);
		// one the server does not answer closes the dialog, says so, and the next one asks for the same page
		PortalServer.fail("News_List");
		assertEquals(list.getString(R.string.waiting_no_net), Phone.toastAfter(list, R.id.xlistview_footer_content));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// pages still sees 13 rows and then 16, so the failed try did not move the page on.
		pages(list, rows, 12, 15);
		assertEquals("古城文化旅游节今日开幕", text(row(rows, 0), R.id.mainlist_title));
		rows.performItemClick(row(rows, 14), 14, 14);
		article(list, "商丘房产交易会举行", 14, "ChannelActivity");
	}

	@Test
	public void txtChannelOnTheSecondPageOpensWeiBoTitledWithTheChannel() {
		Activity weibo = open(tiles(1), R.id.image_one, WeiBoActivity.class);
		assertEquals("官方微博", text(weibo.getWindow().getDecorView(), R.id.top_title_tv));
		WebView web = (WebView) weibo.findViewById(R.id.weibo_wv);
		Phone.waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://weibo.cn", shadowOf(web).getLastLoadedUrl());
		// offline: the loading dialog closes with the no-network toast
		Phone.setOnline(false);
		Robolectric.buildActivity(WeiBoActivity.class, weibo.getIntent()).setup();
		assertEquals(weibo.getString(R.string.waiting_no_net), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aTileOpensTheScreenOfItsChannelTypeAtPageTimesSixPlusSlot() {
		ChannelActivity page0 = tiles(0);
		int[] tiles = { R.id.image_one, R.id.image_two, R.id.image_three, R.id.image_four, R.id.image_five,
				R.id.image_six };
		String[] screens = { "MenuActivity", "NotMenuImageListActivity", "NotMenuCompanyListActivity",
				"EmploymentActivity", "NotMenuNewsListActivity", "BlogListActivity" };
		String[] signs = { "", "", "", "EmploymentActivity", "ChannelActivity", "BlogListActivity" };
		// For slot i on page 0, the intent names the screen type and carries page 0 and num i, and
		// typeid becomes i. contentSign is cleared on each pass so that a value left by the
		// previous tile cannot pass the check.
		for (int i = 0; i < 6; i++) {
			AdvDataShare.contentSign = "";
			page0.findViewById(tiles[i]).performClick();
			Intent intent = shadowOf(page0).getNextStartedActivity();
			assertEquals(screens[i], intent.getComponent().getShortClassName().substring(1));
			assertEquals(0, intent.getIntExtra("page", -1));
			assertEquals(i, intent.getIntExtra("num", -1));
			assertEquals(i, AdvDataShare.typeid);
			assertEquals(signs[i], AdvDataShare.contentSign);
		}
		// After the six taps, infoTyoe reads "company".
		assertEquals("company", AdvDataShare.infoTyoe);
		ChannelActivity page1 = (ChannelActivity) home.getLocalActivityManager().getActivity("activity1");
		page1.findViewById(R.id.image_one).performClick();
		Intent intent = shadowOf(page1).getNextStartedActivity();
		// Page 1, slot 0 gives count 6, which is page × 6 + slot.
		assertEquals(6, intent.getIntExtra("count", -1));
		assertEquals("txt", AdvDataShare.contentSign);
		// the last page's empty slots open nothing
		page1.findViewById(R.id.image_two).performClick();
		page1.findViewById(R.id.image_six).performClick();
		assertNull(shadowOf(page1).getNextStartedActivity());
	}

	/** A list's first page of rows (then the footer), "load more" for the second, "load more" again gives not_data. */
	static void pages(Activity list, ListView rows, int first, int second) {
		// The count is first + 1, because the footer counts as a row.
		Phone.waitUntil("the first page", () -> rows.getCount() == first + 1);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		Phone.waitUntil("the second page", () -> rows.getCount() == second + 1);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// The third load more only toasts not_data, so the test waits on the toast, not on the row
		// count.
		Phone.waitUntil("not_data", () -> list.getString(R.string.not_data).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** MainMessage was asked for with the item's title and index, the list's sign set for it to read. */
	private Intent article(Activity list, String title, int count, String sign) {
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(MainMessage.class.getName(), intent.getComponent().getClassName());
		assertEquals(title, intent.getStringExtra("mainlistName"));
		assertEquals(count, intent.getIntExtra("count", -1));
		assertEquals(sign, AdvDataShare.contentSign);
		return intent;
	}

	private View row(ListView rows, int position) {
		// Unlike the blog helpers, this returns the real row on screen, so clicks on its image
		// views reach their listeners. setSelection scrolls the row into view.
		rows.setSelection(position);
		Phone.waitUntil("row " + position, () -> rows.getFirstVisiblePosition() <= position
				&& position <= rows.getLastVisiblePosition());
		// A ListView only holds children for the rows it shows, so the child index is the position
		// minus the first visible position.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private static String fetch(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// URL.openStream throws checked exceptions, so they are wrapped for callers that
			// declare none.
			throw new RuntimeException(e);
		}
	}

	/** Starts the app; the home's channel page (0 the first) once shown, its tiles to tap. */
	static ChannelActivity tiles(int page) {
		// Every call restarts the app and replaces home. The pages are reached through the
		// LocalActivityManager as "activity0", "activity1" and so on.
		home = Phone.shown(Phone.start());
		Phone.waitUntil("the channel pages", () -> home.getLocalActivityManager().getActivity("activity" + page) != null);
		return (ChannelActivity) home.getLocalActivityManager().getActivity("activity" + page);
	}

	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(ChannelActivity tiles, int tile, Class<T> screen) {
		tiles.findViewById(tile).performClick();
		Intent intent = shadowOf(tiles).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(screen, intent).setup().get();
	}
}
