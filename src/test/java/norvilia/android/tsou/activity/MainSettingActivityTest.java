/*
 * Checks the settings tab. Its About and Help labels come from the server's help list, and each
 * opens HelpWebActivity in the tab with its own page id. The return button goes back to settings.
 * The update check either offers a newer version or reports that none exists. The start helper
 * selects tab 4 before any settings view is touched. dialog polls Robolectric's latest alert until
 * one with the wanted title appears, and other tests in the package reuse it.
 */
package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

	@Test
	public void aboutAndHelpFromHelpListOpenInTheTabAndBackShowsSettings() {
		Phone.setUp(true);
		MainTabhostActivity host = start();
		MainSettingActivity setting = Phone.shown(host);
		final TextView about = (TextView) setting.findViewById(R.id.About_Us);
		final TextView help = (TextView) setting.findViewById(R.id.newHandHelp);
		// The layout's own texts are cleared before Help_List's reply is handled.
		about.setText("");
		help.setText("");
		// The labels count as loaded once the cleared help text is non-empty again.
		Phone.waitUntil("the labels", () -> help.getText().length() > 0);
		assertEquals("关于我们", about.getText().toString());
		assertEquals("新手帮助", help.getText().toString());

		setting.findViewById(R.id.personal_help_layout).performClick();
		// Help opens with page id 2, and its return button brings a new settings activity into the
		// tab.
		assertPage(host, "新手帮助", 2).findViewById(R.id.btn_return).performClick();
		final MainSettingActivity again = Phone.shown(host);
		// The settings shown after returning reloads its list. The test waits for mainSetBeanList
		// so that the About tap has data behind it.
		Phone.waitUntil("the list again", () -> again.mainSetBeanList != null);
		again.findViewById(R.id.personal_about_layout).performClick();
		assertPage(host, "关于我们", 1);
	}

	@Test
	public void updateCheckOffersTheNewerVersionOrSaysUpToDate() {
		Phone.setUp(true);
		MainTabhostActivity host = start();
		// The home screen checks at start too and offers the seed's version 2.
		dialog(host.getString(R.string.software_update));
		// Clearing the shadow's record means the next dialog() call cannot match the home screen's
		// offer and must wait for the one from the settings tap.
		ShadowAlertDialog.reset();
		MainSettingActivity setting = Phone.shown(host);
		setting.findViewById(R.id.personal_update_layout).performClick();
		// Accepting it is the home screen's update job (MainHomeActivityTest).
		dialog(host.getString(R.string.software_update)).dismiss();

		// With the server reporting version 1, the check offers nothing, so it shows the
		// check_update dialog with the no_update message.
		PortalServer.setVerCode(1);
		setting.findViewById(R.id.personal_update_layout).performClick();
		AlertDialog upToDate = dialog(host.getString(R.string.check_update));
		assertEquals(host.getString(R.string.no_update), shadowOf(upToDate).getMessage().toString());
	}

	private static MainTabhostActivity start() {
		MainTabhostActivity host = Phone.start();
		MainTabhostActivity.mBtnList.get(4).setChecked(true);
		return host;
	}

	/**
	 * The page must show the given title, and once loaded its WebView must hold the help page URL
	 * that ends with the given id.
	 */
	private static HelpWebActivity assertPage(MainTabhostActivity host, String title, int id) {
		HelpWebActivity page = Phone.shown(host);
		assertEquals(title, ((TextView) page.findViewById(R.id.help_web_title)).getText().toString());
		final WebView web = (WebView) page.findViewById(R.id.help_web);
		Phone.waitUntil("the page", () -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("http://appserver.example/app/Help_Page?id=" + id, shadowOf(web).getLastLoadedUrl());
		return page;
	}

	/** Waits for the alert dialog of that title. */
	static AlertDialog dialog(final String title) {
		// The title is compared through String.valueOf so that a dialog without a title gives
		// "null" and never throws. Polling continues until the newest dialog carries exactly this
		// title.
		Phone.waitUntil(title, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
