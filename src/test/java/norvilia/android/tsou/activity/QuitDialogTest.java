package norvilia.android.tsou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import norvilia.android.tsou.bean.AdvDataShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The back key on the favourites, search, settings and personal tabs asks before it closes. */
@RunWith(RobolectricTestRunner.class)
public class QuitDialogTest {

	@Test
	public void backOnTheTabsAsksAndYesCloses() {
		Phone.setUp(true);
		AdvDataShare.userId = "1";
		MainTabhostActivity host = Phone.start();
		String shown = "";
		Activity tab = null;
		for (int position : new int[] { 1, 3, 4, 0 }) {
			MainTabhostActivity.mBtnList.get(position).setChecked(true);
			shadowOf(Looper.getMainLooper()).idle();
			tab = Phone.shown(host);
			shown += tab.getClass().getSimpleName() + ";";
			back(host).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(tab.isFinishing());
		}
		assertEquals("MainCollectionActivity;MainSearchActivity;MainSettingActivity;PersonalCenterActivity;", shown);
		back(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// On a phone the tab's finish() closes the group too; Robolectric marks only the tab.
		assertTrue(tab.isFinishing());
	}

	/** Presses back on the phone: the key goes to the tab host's window. */
	private static AlertDialog back(MainTabhostActivity host) {
		ShadowAlertDialog.reset();
		assertTrue(host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.quit), shadowOf(ask).getTitle().toString());
		assertEquals(host.getString(R.string.isQuit), shadowOf(ask).getMessage().toString());
		return ask;
	}
}
