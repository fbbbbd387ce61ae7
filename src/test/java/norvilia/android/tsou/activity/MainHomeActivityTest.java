/*
 * Tests the home screen: the banner slide show of three ads, the channel tile pages and their
 * dots, the weather, the search, the update offer and device report made at start, and starting
 * offline from cached data. Most tests call Phone.setUp and then loadedHome, which waits for the
 * pager, three banner dots, an ad title and weather text. The @After method closes the app after
 * each test. Images are compared by a single pixel against Protocol.downLoadBitmap of the same
 * logo. cache() writes cache files directly, so that a restart builds the screen from them. tick
 * advances the main looper by MainHomeActivity.timeSpan, which is what moves the banner.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.datacache.CacheFileUtils;
import norvilia.android.tsou.datacache.DataCacheManager;
import norvilia.android.tsou.mainTabManage.MainListViewAdapter;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;
import welrono.protocol.Protocol;
import welrono.widget.BannerGallery;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {

	/**
	 * The ad titles in the server's order; the index equals the gallery position taken mod 3.
	 */
	private static final String[] ADS = { "商丘古城文化旅游节开幕", "日月湖夏季音乐节", "商丘通手机客户端上线" };

	@Test
	public void bannerShowsTheAdsAndATapOpensTheAdPage() {
		Phone.setUp(true);
		MainHomeActivity home = loadedHome();
		BannerGallery gallery = (BannerGallery) home.findViewById(R.id.image_wall_gallery);
		assertEquals(3, points(home).getChildCount());
		// the logo, not the placeholder (bg_body) shown while it loads
		Phone.waitUntil("the banner image", () -> gallery.getSelectedView() != null
				&& bannerImage(gallery) instanceof BitmapDrawable && resId(bannerImage(gallery)) != R.drawable.bg_body);
		String before = adTitle(home);
		// The gallery position can run past the ad count, so mod 3 gives the ad index.
		int shown = gallery.getSelectedItemPosition() % 3;
		assertEquals(ADS[shown], before);
		// Pixel (3, 3) of the downloaded logo must equal the same pixel of the shown bitmap, so
		// the banner shows that ad's own logo.
		assertEquals(Protocol.downLoadBitmap(MainHomeActivity.advertisingBean.get(shown).getLogo()).getPixel(3, 3),
				((BitmapDrawable) bannerImage(gallery)).getBitmap().getPixel(3, 3));
		// One step of the slide show must change the shown title.
		tick();
		assertTrue(!before.equals(adTitle(home)));

		gallery.performItemClick(gallery.getSelectedView(), 1, 0);
		// The ad page is started from the application context, so the intent is read from the
		// application's shadow and not from home's.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WeiBoActivity.class.getName(), intent.getComponent().getClassName());
		WeiBoActivity page = Robolectric.buildActivity(WeiBoActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.weibo_wv);
		Phone.waitUntil("the ad page", () -> shadowOf(web).getLastLoadedUrl() != null);
		// The tap at position 1 must open the page of the ad with id 2.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/Adv_Page?id=2"));
	}

	@Test
	public void bannerWrapsAroundByAdCount() {
		Phone.setUp(true);
		MainHomeActivity home = loadedHome();
		BannerGallery gallery = (BannerGallery) home.findViewById(R.id.image_wall_gallery);
		// The slide show steps 0, 1, 2 and back to 0; the title and the lit dot follow the shown ad.
		boolean[] seen = new boolean[3];
		// Six ticks are two full rounds of three ads, so every index must be seen at least once.
		for (int i = 0; i < 6; i++) {
			tick();
			int shown = gallery.getSelectedItemPosition();
			assertTrue(shown >= 0 && shown < 3);
			assertEquals(ADS[shown], adTitle(home));
			// bt_roll2 is the lit dot; the dot at the shown index must carry it.
			assertEquals(R.drawable.bt_roll2, resId(points(home).getChildAt(shown).getBackground()));
			seen[shown] = true;
		}
		assertTrue(seen[0] && seen[1] && seen[2]);
		// A tap on a gallery position past the ads opens the ad it wraps to: 3 ads, position 7 is ad 1.
		gallery.performItemClick(gallery.getSelectedView(), 7, 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(1, intent.getIntExtra("position", -1));
		// Opening an ad also sets the shared content sign to advertisement.
		assertEquals("advertisement", AdvDataShare.contentSign);
	}

	@Test
	public void onlyTheBannerLoopMovesItAndClosingTheAppStopsIt() throws Exception {
		Phone.setUp(true);
		MainHomeActivity home = loadedHome();
		BannerGallery gallery = (BannerGallery) home.findViewById(R.id.image_wall_gallery);
		// timeThread is private, so reflection reads it; the test later checks that this thread
		// ends when the app closes.
		Field timeThread = MainHomeActivity.class.getDeclaredField("timeThread");
		timeThread.setAccessible(true);
		Thread watcher = (Thread) timeThread.get(home);
		// 6 s: the timer task's ticks (5 s, then every 4 s) no longer move it
		int shown = gallery.getSelectedItemPosition();
		// Wall-clock time passes here without any tick, so only a timer running on its own could
		// move the banner.
		long until = System.currentTimeMillis() + 6000;
		Phone.waitUntil("6 s", () -> System.currentTimeMillis() > until);
		assertEquals(shown, gallery.getSelectedItemPosition());
		tick();
		// One tick steps to the next ad, wrapping: from index 2 it goes to 0.
		assertEquals((shown + 1) % 3, gallery.getSelectedItemPosition());

		Phone.closeApp();
		String title = adTitle(home);
		// After closeApp a tick must leave the title unchanged.
		tick();
		assertEquals(title, adTitle(home));
		// The thread gets up to 5 s to end after the app has closed.
		watcher.join(5000);
		assertTrue(!watcher.isAlive());
	}

	@Test
	public void channelPagesShowSixTilesEachWithADotPerPage() {
		Phone.setUp(true);
		MainHomeActivity home = loadedHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_contains);
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.iv_image);
		// Seven channels at six per page give two pages, and one dot per page.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		// Each page is a local activity named activity plus its page index.
		ChannelActivity first = (ChannelActivity) home.getLocalActivityManager().getActivity("activity0");
		ChannelActivity second = (ChannelActivity) home.getLocalActivityManager().getActivity("activity1");
		Phone.waitUntil("the channel logos", () -> tile(first, R.id.image_six) instanceof BitmapDrawable
				&& tile(second, R.id.image_one) instanceof BitmapDrawable);
		// each tile shows its own channel's logo
		int[] slots = { R.id.image_one, R.id.image_two, R.id.image_three, R.id.image_four, R.id.image_five, R.id.image_six };
		// Channels 0 to 5 fill the six slots of the first page; channel 6 goes to slot 6 % 6 = 0
		// of the second page.
		for (int i = 0; i < 7; i++) {
			Drawable shown = tile(i < 6 ? first : second, slots[i % 6]);
			assertEquals(Protocol.downLoadBitmap(MainHomeActivity.channelBean.get(i).getLogo()).getPixel(3, 3),
					((BitmapDrawable) shown).getBitmap().getPixel(3, 3));
		}
		// The pagecount extra is the number of tiles on that page: 6 on the first page, 1 on the
		// second.
		assertEquals(6, first.getIntent().getIntExtra("pagecount", 0));
		assertEquals(1, second.getIntent().getIntExtra("pagecount", 0));
		// The second page has only one channel, so its second slot has no image.
		assertNull(tile(second, R.id.image_two));
		// The lit dot follows the pager: dot 0 at first, then dot 1 after moving to page 1, while
		// dot 0 goes back to bt_roll.
		assertEquals(R.drawable.bt_roll2, resId(dots.getChildAt(0).getBackground()));
		pager.setCurrentItem(1);
		assertEquals(R.drawable.bt_roll2, resId(dots.getChildAt(1).getBackground()));
		assertEquals(R.drawable.bt_roll, resId(dots.getChildAt(0).getBackground()));
	}

	@Test
	public void channelPageCountRoundsUp() {
		// channels, pages, tiles on the last page
		int[][] cases = { { 6, 1, 6 }, { 7, 2, 1 }, { 12, 2, 6 }, { 13, 3, 1 } };
		// For example, 13 channels give ceil(13 / 6) = 3 pages, and 13 - 12 = 1 tile on the last
		// page.
		for (int[] c : cases) {
			Phone.setUp(false);
			StringBuilder json = new StringBuilder("[");
			for (int i = 0; i < c[0]; i++) {
				// Every generated channel shares one logo; only the count matters here.
				json.append(i == 0 ? "" : ",").append("{\"chid\":\"").append(i + 1)
						.append("\",\"title\":\"频道").append(i + 1).append("\",\"logo\":\"ch1.png\",\"type\":\"txt\"}");
			}
			cache(DataCacheManager.CHANNEL_DATA, json.append("]").toString());
			// The restarted home screen must follow the channel list just written to the cache.
			MainHomeActivity home = Phone.shown(Phone.restart());
			ViewPager pager = (ViewPager) home.findViewById(R.id.vp_contains);
			Phone.waitUntil("the channel pages", () -> pager.getAdapter() != null);
			assertEquals(c[1], pager.getAdapter().getCount());
			assertEquals(c[1], ((LinearLayout) home.findViewById(R.id.iv_image)).getChildCount());
			// The last page is named activity plus (pages - 1), e.g. activity2 for three pages.
			ChannelActivity last = (ChannelActivity) home.getLocalActivityManager().getActivity("activity" + (c[1] - 1));
			assertEquals(c[2], last.getIntent().getIntExtra("pagecount", 0));
		}
	}

	@Test
	public void weatherShowsTemperatureCityAndIcon() {
		Phone.setUp(true);
		MainHomeActivity home = loadedHome();
		TextView weather = (TextView) home.findViewById(R.id.main_weather_text);
		ImageView icon = (ImageView) home.findViewById(R.id.main_weather_img);
		// The weather text is the temperature range, a line break, then the city name.
		assertEquals("15℃~5℃\n商丘", weather.getText().toString());
		// The icon is chosen as a background resource, so its resource id is compared.
		assertEquals(R.drawable.duoyun, resId(icon.getBackground()));
	}

	@Test
	public void homeSearchListsTheMatchingNewsAndOpensOne() {
		Phone.setUp(true);
		MainHomeActivity home = loadedHome();
		((TextView) home.findViewById(R.id.search_EditText)).setText("商丘");
		home.findViewById(R.id.search_button).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NotMenuNewsListActivity.class.getName(), intent.getComponent().getClassName());
		NotMenuNewsListActivity list = Robolectric.buildActivity(NotMenuNewsListActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.xListView);
		Phone.waitUntil("the results", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
		assertEquals(list.getString(R.string.grabble), ((TextView) list.findViewById(R.id.top_title_tv)).getText());
		// The static result list must hold only titles that contain the searched word.
		int found = MainListViewAdapter.datalist.size();
		assertTrue(found > 0);
		for (int i = 0; i < found; i++) {
			assertTrue(MainListViewAdapter.datalist.get(i).getTitle().contains("商丘"));
		}
		String title = MainListViewAdapter.datalist.get(1).getTitle();
		// Row 1 is tapped, so the article intent must carry that row's title and the position 1 as
		// count.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(MainMessage.class.getName(), open.getComponent().getClassName());
		assertEquals(title, open.getStringExtra("mainlistName"));
		assertEquals(1, open.getIntExtra("count", -1));

		// words with a space reach the server whole: nothing matches them
		((TextView) home.findViewById(R.id.search_EditText)).setText("日月湖 游船");
		// Clears earlier toasts, so the wait below sees only the toast from this search.
		ShadowToast.reset();
		home.findViewById(R.id.search_button).performClick();
		Robolectric.buildActivity(NotMenuNewsListActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		Phone.waitUntil("not_data", () -> ShadowToast.getLatestToast() != null);
		assertEquals(home.getString(R.string.not_data), ShadowToast.getTextOfLatestToast());
		// The server must receive the words unchanged, space included, in the request field str.
		assertTrue(PortalServer.received("News_SchAll").contains("\"str\":\"日月湖 游船\""));
	}

	@Test
	public void updateAtStartSavesTheApkAndOpensTheInstaller() {
		Phone.setUp(true);
		MainHomeActivity home = loadedHome();
		// The update offer is found as the dialog titled with the software_update string.
		AlertDialog offer = MainSettingActivityTest.dialog(home.getString(R.string.software_update));
		assertTrue(offer.isShowing());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "norvilia/update/norvilia1.0.apk");
		Intent[] install = new Intent[1];
		// A lambda cannot assign a local variable, so the one-element array carries the intent out
		// of the wait.
		Phone.waitUntil("the installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		// The saved file must have the same length as the stub APK the server sends.
		assertEquals(new File("stubs/data/norvilia1.0.apk").length(), apk.length());
	}

	@Test
	public void noUpdateOfferWhenTheServerHasNoNewerVersion() {
		Phone.setUp(true);
		// The server reports version code 1, and no update dialog may follow.
		PortalServer.setVerCode(1);
		loadedHome();
		// AsyncTasks run one after another: this one runs once the version check has ended.
		boolean[] done = new boolean[1];
		AsyncTask.execute(() -> done[0] = true);
		Phone.waitUntil("the version check", () -> done[0]);
		// Runs whatever the version check posted to the main thread, so a dialog it would show is
		// already up.
		shadowOf(Looper.getMainLooper()).idle();
		// The version request carries cid 3.
		assertEquals("{\"cid\":\"3\"}", PortalServer.received("Ver_Android"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void startReportsTheDeviceIdAndAppName() throws InterruptedException {
		Phone.setUp(true);
		// Each context has its own TelephonyManager: the task thread waits until the home screen's has an id.
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch go = new CountDownLatch(1);
		// This high-priority task keeps the task thread busy until go is counted down, so the
		// report cannot run before the device id is set.
		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_HEIGHT) {
			protected void doTask() {
				held.countDown();
				try {
					go.await(20, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		// Makes sure the blocking task is running before the home screen starts.
		assertTrue(held.await(20, TimeUnit.SECONDS));
		MainHomeActivity home = Phone.shown(Phone.start());
		// The id is set on the home screen's own TelephonyManager while the report is still held
		// back.
		shadowOf((TelephonyManager) home.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860123456789012");
		go.countDown();
		// received returns the string null until a request of that name has arrived.
		Phone.waitUntil("the device report", () -> !PortalServer.received("saveImei").equals("null"));
		String report = PortalServer.received("saveImei");
		assertTrue(report, report.contains("\"imei\":\"860123456789012\""));
		assertTrue(report, report.contains("\"soft\":\"商丘城市门户\""));
	}

	@Test
	public void offlineStartShowsTheCachedAdsAndChannels() throws IOException {
		Phone.setUp(true);
		loadedHome();
		Phone.setOnline(false);
		// the third channel's logo was never saved on the card
		String channels = new String(Files.readAllBytes(Paths.get(CacheFileUtils.getCacheStrPath(DataCacheManager.CHANNEL_DATA))),
				StandardCharsets.UTF_8);
		// In the cached channel list the third channel's logo is renamed, so no saved file matches
		// it.
		cache(DataCacheManager.CHANNEL_DATA, channels.replace("ch3.png", "ch3new.png"));
		// a new process: nothing loaded yet
		Phone.closeApp();
		// The static channel list and the bitmap list are cleared, so the start cannot reuse
		// images still held in memory.
		MainHomeActivity.channelBean = null;
		MainHomeActivity.bitmapLest.clear();
		MainHomeActivity home = Phone.shown(Phone.start());
		// Starting without a network shows the waiting_no_net toast first.
		assertEquals(home.getString(R.string.waiting_no_net), ShadowToast.getTextOfLatestToast());
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_contains);
		Phone.waitUntil("the cached home", () -> pager.getAdapter() != null && points(home).getChildCount() == 3
				&& adTitle(home).length() > 0);
		assertEquals(2, pager.getAdapter().getCount());
		ChannelActivity first = (ChannelActivity) home.getLocalActivityManager().getActivity("activity0");
		ChannelActivity second = (ChannelActivity) home.getLocalActivityManager().getActivity("activity1");
		// the tiles after the unsaved logo show their own
		Phone.waitUntil("the cached logos", () -> tile(first, R.id.image_one) instanceof BitmapDrawable
				&& tile(first, R.id.image_six) instanceof BitmapDrawable && tile(second, R.id.image_one) instanceof BitmapDrawable);
		// The third tile stays empty, while later tiles, such as the seventh channel on the second
		// page, still get their own cached logo.
		assertNull(tile(first, R.id.image_three));
		assertEquals(Protocol.downLoadBitmap("ch7.png").getPixel(3, 3),
				((BitmapDrawable) tile(second, R.id.image_one)).getBitmap().getPixel(3, 3));
	}

	@Test
	public void emptyOrEmptyListRepliesAreIgnored() {
		Phone.setUp(true);
		loadedHome();
		Phone.setOnline(false);
		// ads, channels: neither "" nor "[]" replaces the lists or draws anything
		String[][] cases = { { "[]", "" }, { "", "[]" } };
		for (String[] c : cases) {
			cache(DataCacheManager.ADVERTISING_DATA, c[0]);
			cache(DataCacheManager.CHANNEL_DATA, c[1]);
			MainHomeActivity home = Phone.shown(Phone.restart());
			// Lets the loading work end before the screen is checked.
			Phone.tasksDone();
			assertEquals(0, points(home).getChildCount());
			assertEquals("", adTitle(home));
			assertNull(((ViewPager) home.findViewById(R.id.vp_contains)).getAdapter());
			// The static lists still hold the 3 ads and 7 channels loaded before the cache was
			// overwritten.
			assertEquals(3, MainHomeActivity.advertisingBean.size());
			assertEquals(7, MainHomeActivity.channelBean.size());
		}
	}

	@After
	public void closeApp() {
		Phone.closeApp();
	}

	private MainHomeActivity loadedHome() {
		MainHomeActivity home = Phone.shown(Phone.start());
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_contains);
		TextView weather = (TextView) home.findViewById(R.id.main_weather_text);
		// The home screen counts as loaded once it has channel pages, all three banner dots, an ad
		// title and weather text.
		Phone.waitUntil("the home screen", () -> pager.getAdapter() != null && points(home).getChildCount() == 3
				&& adTitle(home).length() > 0 && weather.getText().length() > 0);
		return home;
	}

	private static void tick() {
		// Advances the main looper's clock by exactly one slide-show interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainHomeActivity.timeSpan));
	}

	private static LinearLayout points(MainHomeActivity home) {
		return (LinearLayout) home.findViewById(R.id.gallery_point_linear);
	}

	private static String adTitle(MainHomeActivity home) {
		return ((TextView) home.findViewById(R.id.advertiTitle)).getText().toString();
	}

	private static Drawable bannerImage(BannerGallery gallery) {
		return ((ImageView) gallery.getSelectedView().findViewById(R.id.home_banner_image)).getDrawable();
	}

	private static Drawable tile(ChannelActivity page, int id) {
		return ((ImageView) page.findViewById(id)).getDrawable();
	}

	private static int resId(Drawable drawable) {
		// Robolectric records the resource id a drawable was built from; this is how dots and
		// icons are told apart.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private static void cache(String name, String content) {
		// Overwrites the cache file for that name with UTF-8 text. The IOException is rethrown
		// unchecked, so callers need not declare it.
		try (FileOutputStream out = new FileOutputStream(CacheFileUtils.getCacheStrPath(name))) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
