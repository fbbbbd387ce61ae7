package norvilia.android.tsou.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import norvilia.android.tsou.bean.AdvDataShare;
import norvilia.android.tsou.task.Task;
import norvilia.android.tsou.task.TaskManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/**
 * Host setup for tests and the start: Robolectric is the device, set up like the phone the app expects
 * (network, SD card with free space), with the portal server stand-in running.
 */
public class Phone {

	/** The app started last, for closeApp. */
	private static ActivityController<MainTabhostActivity> app;

	public static void setUp(boolean online) {
		PortalServer.start();
		PortalServer.reset();
		setOnline(online);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 4096-byte blocks: 100000 free blocks are about 390 MB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 200000, 100000, 100000);
		AdvDataShare.userId = "";
		AdvDataShare.contentSign = "";
	}

	public static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	public static MainTabhostActivity start() {
		// Host setup: a phone starts the app in a fresh process, but here a launcher started before may
		// still live. Its tab buttons stay in mBtnList (only its onDestroy drops them), and a new home
		// would empty in place the ads list its banner still shows: both start as a fresh process has them.
		MainTabhostActivity.mBtnList.clear();
		MainHomeActivity.advertisingBean = null;
		app = Robolectric.buildActivity(MainTabhostActivity.class).setup();
		return app.get();
	}

	/** Closes the app started last and starts it again in the same process: the statics it loaded stay. */
	public static MainTabhostActivity restart() {
		closeApp();
		app = Robolectric.buildActivity(MainTabhostActivity.class).setup();
		return app.get();
	}

	/** Closes the app started last. */
	public static void closeApp() {
		if (app != null) {
			app.pause().stop().destroy();
			app = null;
		}
	}

	/** The activity shown in the tab content frame. */
	@SuppressWarnings("unchecked")
	public static <T> T shown(MainTabhostActivity host) {
		return (T) host.getLocalActivityManager().getCurrentActivity();
	}

	/** Taps the screen's view of that id and waits for the toast that answers: its text. */
	public static String toastAfter(Activity screen, int id) {
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		waitUntil("a toast", () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Waits until the task thread has run what was submitted before at normal or higher priority, then
	 * runs what it posted.
	 */
	public static void tasksDone() {
		boolean[] done = new boolean[1];
		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {
			protected void doTask() {
				done[0] = true;
			}
		});
		waitUntil("the tasks", () -> done[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper and waits, 20 s at most, until the condition holds. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
